// The game's own commands that the console uses to set up a world by hand: /setblock, /fill, /give, /tp (also as
// /execute in <dimension> run tp), /time, /weather, /gamemode, /summon and /kill, for players with operator rights.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class GameCommands {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown entity '" + id + "'"));
    private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final DynamicCommandExceptionType UNKNOWN_DIMENSION = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown dimension '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    private GameCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the bare form exists here, whereas the game's /setblock also takes a trailing
        // replace, destroy or keep mode.
        dispatcher.register(op("setblock").then(position("pos", Commands.m_82129_("block", new BlockArgument()).executes(context -> {
            setBlock(context, position(context, "pos"), context.getArgument("block", BlockState.class));
            return 1;
        }))));
        dispatcher.register(op("fill").then(position("from", position("to", Commands.m_82129_("block", new BlockArgument()).executes(context -> {
            BlockState state = context.getArgument("block", BlockState.class);
            int count = 0;
            for (BlockPos pos : BlockPos.m_121940_(position(context, "from"), position(context, "to"))) {
                setBlock(context, pos, state);
                // Every position in the box is counted, whether or not setBlock changed it, and
                // there is no limit on the box's size; the game's /fill counts only the blocks it
                // changed and refuses regions above its block limit.
                count++;
            }
            return count;
        })))));
        // The target may be left out here, which gives to the player running the command, whereas
        // the game's /give always takes its targets first.
        dispatcher.register(op("give").then(itemAndCount(context -> context.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(itemAndCount(context -> EntityArgument.m_91474_(context, "target")))));
        dispatcher.register(op("tp").then(teleport(context -> context.getSource().m_81375_()))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(teleport(context -> EntityArgument.m_91474_(context, "target")))));
        dispatcher.register(op("execute").then(Commands.m_82127_("in").then(Commands.m_82129_("dimension", new TargetsArgument())
                .then(Commands.m_82127_("run").then(Commands.m_82127_("tp").then(teleport(context -> context.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(teleport(context -> EntityArgument.m_91474_(context, "target")))))))));
        LiteralArgumentBuilder<CommandSourceStack> time = Commands.m_82127_("set");
        for (String name : new String[] {"day", "noon", "night", "midnight"}) {
            long value = switch (name) {
                case "day" -> 1000L;
                case "noon" -> 6000L;
                case "night" -> 13000L;
                default -> 18000L;
            };
            time.then(Commands.m_82127_(name).executes(context -> setTime(context, value)));
        }
        // Only /time set exists, and it takes a bare tick count, whereas the game's /time also has
        // add and query and reads units such as 1d or 20s.
        time.then(Commands.m_82129_("time", IntegerArgumentType.integer(0)).executes(context -> setTime(context, IntegerArgumentType.getInteger(context, "time"))));
        dispatcher.register(op("time").then(time));
        LiteralArgumentBuilder<CommandSourceStack> weather = op("weather");
        for (String name : new String[] {"clear", "rain", "thunder"}) {
            // There is no duration argument here, whereas the game's /weather takes an optional
            // one.
            weather.then(Commands.m_82127_(name).executes(context -> {
                context.getSource().m_81377_().m_129783_().setWeather(!name.equals("clear"), name.equals("thunder"));
                return 1;
            }));
        }
        dispatcher.register(weather);
        LiteralArgumentBuilder<CommandSourceStack> gamemode = op("gamemode");
        for (GameType type : GameType.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);
            gamemode.then(Commands.m_82127_(name).executes(context -> setMode(context.getSource().m_81375_(), type))
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(context -> setMode(EntityArgument.m_91474_(context, "target"), type))));
        }
        dispatcher.register(gamemode);
        RequiredArgumentBuilder<CommandSourceStack, Coordinate> summonZ = Commands.m_82129_("z", new CoordinateArgument());
        summonZ.executes(context -> summon(context, true, false)).then(Commands.m_82127_("tamed").executes(context -> summon(context, true, true)));
        summonZ.then(Commands.m_82127_("named").then(Commands.m_82129_("name", StringArgumentType.word()).executes(context -> summon(context, true, false, StringArgumentType.getString(context, "name")))));
        dispatcher.register(op("summon").then(Commands.m_82129_("type", new EntityTypeArgument()).executes(context -> summon(context, false, false))
                .then(Commands.m_82129_("x", new CoordinateArgument()).then(Commands.m_82129_("y", new CoordinateArgument()).then(summonZ)))));
        dispatcher.register(op("kill").executes(context -> kill(context, List.of(context.getSource().m_81375_())))
                .then(Commands.m_82129_("targets", new TargetsArgument()).executes(context -> kill(context, killTargets(context)))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, boolean placed, boolean tamed) throws CommandSyntaxException {
        return summon(context, placed, tamed, null);
    }

    /** /summon type [x y z [tamed|named NAME]]: a new entity of that type (at the player without a place); tamed to the player, or named. */
    private static int summon(CommandContext<CommandSourceStack> context, boolean placed, boolean tamed, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ServerLevel level = player.m_284548_();
        Entity entity = context.getArgument("type", EntityType.class).m_20615_(level);
        if (entity == null || tamed && !(entity instanceof TamableAnimal)) {
            throw SUMMON_FAILED.create();
        }
        double x = placed ? context.getArgument("x", Coordinate.class).resolve(player.m_20185_(), true) : player.m_20185_();
        double y = placed ? context.getArgument("y", Coordinate.class).resolve(player.m_20186_(), false) : player.m_20186_();
        double z = placed ? context.getArgument("z", Coordinate.class).resolve(player.m_20189_(), true) : player.m_20189_();
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        if (entity instanceof TamableAnimal pet && tamed) {
            pet.m_7105_(true);
            pet.m_21816_(player.m_20148_());
        }
        if (name != null) {
            entity.m_6593_(Component.m_237113_(name));
        }
        if (!level.m_7967_(entity)) {
            throw SUMMON_FAILED.create();
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_5446_().getString()), true);
        return 1;
    }

    /** A player's name, @s, @p, @e (every other entity of the player's level) or an entity type (every one of them there). */
    private static List<Entity> killTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String target = context.getArgument("targets", String.class);
        ServerLevel level = context.getSource().m_81375_().m_284548_();
        ResourceLocation id = ResourceLocation.m_135820_(target);
        EntityType<?> type = target.startsWith("@") || id == null ? null : BuiltInRegistries.f_256780_.m_7745_(id);
        // An entity type id counts as a target only with a colon, so minecraft:wolf gives every
        // wolf in the level, while plain wolf goes on to be looked up as a player name; the game
        // has no bare type target and writes this as @e[type=wolf].
        if (target.equals("@e") || type != null && target.contains(":")) {
            return level.entities().stream().filter(entity -> type == null || entity.m_6095_() == type).toList();
        }
        return List.of(EntityArgument.m_91474_(context, "targets"));
    }

    /** /kill [targets]: each dies as the game's kill does it. */
    private static int kill(CommandContext<CommandSourceStack> context, List<? extends Entity> targets) throws CommandSyntaxException {
        if (targets.isEmpty()) {
            throw NO_ENTITY.create();
        }
        for (Entity entity : targets) {
            entity.m_6074_();
        }
        String who = targets.size() == 1 ? targets.get(0).m_5446_().getString() : targets.size() + " entities";
        context.getSource().m_288197_(() -> Component.m_237113_("Killed " + who), true);
        return targets.size();
    }

    private static LiteralArgumentBuilder<CommandSourceStack> op(String name) {
        return Commands.m_82127_(name).requires(source -> source.m_6761_(2));
    }

    private static int setMode(ServerPlayer player, GameType type) {
        player.m_143403_(type);
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> context, long time) {
        context.getSource().m_81377_().setDayTime(time);
        HostLog.line("time", "set to " + time);
        return 1;
    }

    private static void setBlock(CommandContext<CommandSourceStack> context, BlockPos pos, BlockState state) throws CommandSyntaxException {
        ServerLevel level = context.getSource().m_81375_().m_284548_();
        level.setBlockByHost(pos, state, "/" + context.getInput().split(" ")[0]);
    }

    /** item [count] for the player that the function picks. */
    private static RequiredArgumentBuilder<CommandSourceStack, Item> itemAndCount(PlayerPicker picker) {
        return Commands.m_82129_("item", new ItemArgument()).executes(context -> give(context, picker, 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(context -> give(context, picker, IntegerArgumentType.getInteger(context, "count"))));
    }

    /** Into the player's inventory in stacks as large as the item allows; what does not fit is lost (nothing is dropped). */
    private static int give(CommandContext<CommandSourceStack> context, PlayerPicker picker, int count) throws CommandSyntaxException {
        ServerPlayer player = picker.pick(context);
        Item item = context.getArgument("item", Item.class);
        int lost = 0;
        for (int left = count; left > 0; left -= item.m_41459_()) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.m_41459_()));
            player.m_150109_().m_36054_(stack);
            // Whatever m_36054_ leaves in the stack is counted as lost here, whereas the game's
            // /give drops the rest at the player's feet.
            lost += stack.m_41613_();
        }
        String name = player.m_36316_().getName();
        HostLog.line("give", count + " " + item + " to " + name + (lost > 0 ? " (" + lost + " did not fit)" : ""));
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + item + "] to " + name), false);
        return count;
    }

    /** x y z [yaw pitch] for the player that the function picks. */
    private static RequiredArgumentBuilder<CommandSourceStack, Coordinate> teleport(PlayerPicker picker) {
        RequiredArgumentBuilder<CommandSourceStack, Coordinate> z = Commands.m_82129_("z", new CoordinateArgument());
        z.executes(context -> moveTo(context, picker, false));
        z.then(Commands.m_82129_("yaw", new CoordinateArgument()).then(Commands.m_82129_("pitch", new CoordinateArgument())
                .executes(context -> moveTo(context, picker, true))));
        RequiredArgumentBuilder<CommandSourceStack, Coordinate> y = Commands.m_82129_("y", new CoordinateArgument());
        return Commands.m_82129_("x", new CoordinateArgument()).then(y.then(z));
    }

    private static int moveTo(CommandContext<CommandSourceStack> context, PlayerPicker picker, boolean rotate) throws CommandSyntaxException {
        ServerPlayer player = picker.pick(context);
        double x = context.getArgument("x", Coordinate.class).resolve(player.m_20185_(), true);
        double y = context.getArgument("y", Coordinate.class).resolve(player.m_20186_(), false);
        double z = context.getArgument("z", Coordinate.class).resolve(player.m_20189_(), true);
        ServerLevel destination = destination(context, player);
        if (destination != player.m_284548_()) {
            // Across levels only the position is used: any yaw and pitch that were given are
            // replaced by the player's current ones, and no tp host line is written, whereas the
            // game's teleport applies a given rotation in either case.
            player.m_8999_(destination, x, y, z, player.m_146908_(), player.m_146909_());
            context.getSource().m_288197_(() -> Component.m_237113_("Teleported " + player.m_36316_().getName()), false);
            return 1;
        }
        player.m_6034_(x, y, z);
        if (rotate) {
            player.m_146922_((float) context.getArgument("yaw", Coordinate.class).resolve(player.m_146908_(), false));
            player.m_146926_((float) context.getArgument("pitch", Coordinate.class).resolve(player.m_146909_(), false));
        }
        HostLog.line("tp", player.m_36316_().getName() + " to " + player.m_20182_() + " facing " + player.m_146908_() + " " + player.m_146909_());
        context.getSource().m_288197_(() -> Component.m_237113_("Teleported " + player.m_36316_().getName()), false);
        return 1;
    }

    /** The level /execute in names (overworld, the_nether, the_end), else the player's own. */
    private static ServerLevel destination(CommandContext<CommandSourceStack> context, ServerPlayer player) throws CommandSyntaxException {
        if (!context.getInput().startsWith("execute")) {
            return player.m_284548_();
        }
        String id = context.getArgument("dimension", String.class);
        for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
            if (level.m_46472_().m_135782_().equals(ResourceLocation.m_135820_(id))) {
                return level;
            }
        }
        throw UNKNOWN_DIMENSION.create(id);
    }

    /** x y z of a block, then what follows. */
    private static RequiredArgumentBuilder<CommandSourceStack, Coordinate> position(String name,
            RequiredArgumentBuilder<CommandSourceStack, ?> next) {
        return Commands.m_82129_(name, new CoordinateArgument()).then(Commands.m_82129_(name + "_y", new CoordinateArgument())
                .then(Commands.m_82129_(name + "_z", new CoordinateArgument()).then(next)));
    }

    private static BlockPos position(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        return BlockPos.m_274561_(
                context.getArgument(name, Coordinate.class).resolve(player.m_20185_(), false),
                context.getArgument(name + "_y", Coordinate.class).resolve(player.m_20186_(), false),
                context.getArgument(name + "_z", Coordinate.class).resolve(player.m_20189_(), false));
    }

    @FunctionalInterface
    private interface PlayerPicker {
        ServerPlayer pick(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    /** A number, or ~ with an optional offset from the player's own value. */
    private record Coordinate(boolean relative, double value) {
        double resolve(double own, boolean centerWholeNumbers) {
            if (relative) {
                return own + value;
            }
            return centerWholeNumbers && value == Math.floor(value) ? value + 0.5 : value;
        }
    }

    private static final class CoordinateArgument implements ArgumentType<Coordinate> {
        @Override
        public Coordinate parse(StringReader reader) throws CommandSyntaxException {
            // Only plain numbers and ~ forms are read, so a caret coordinate such as ^5 ends in
            // the "Expected a coordinate" error, whereas the game accepts ^ as local coordinates.
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) {
                reader.skip();
            }
            if (relative && (!reader.canRead() || reader.peek() == ' ')) {
                return new Coordinate(true, 0.0);
            }
            String number = reader.readUnquotedString();
            try {
                return new Coordinate(relative, Double.parseDouble(number));
            } catch (NumberFormatException invalid) {
                throw new DynamicCommandExceptionType(text -> new LiteralMessage("Expected a coordinate, found '" + text + "'")).createWithContext(reader, number);
            }
        }
    }

    /** A registered item: apple, minecraft:iron_pickaxe. */
    private static final class ItemArgument implements ArgumentType<Item> {
        @Override
        public Item parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String id = reader.getString().substring(start, reader.getCursor());
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Item item = location == null ? null : BuiltInRegistries.f_257033_.m_7745_(location);
            if (item == null || item == Items.f_41852_) {
                throw UNKNOWN_ITEM.createWithContext(reader, id);
            }
            return item;
        }
    }

    /** A block with optional properties: oak_door[open=true]. */
    /** Whom a command is for: a player's name, a selector, or an entity type's id (up to the next space). */
    private static final class TargetsArgument implements ArgumentType<String> {
        @Override
        public String parse(StringReader reader) {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            return reader.getString().substring(start, reader.getCursor());
        }
    }

    /** An entity type's id: minecraft:wolf, the_world_remembers:watcher. */
    private static final class EntityTypeArgument implements ArgumentType<EntityType<?>> {
        @Override
        public EntityType<?> parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String id = reader.getString().substring(start, reader.getCursor());
            ResourceLocation location = ResourceLocation.m_135820_(id);
            EntityType<?> type = location == null ? null : BuiltInRegistries.f_256780_.m_7745_(location);
            if (type == null) {
                throw UNKNOWN_ENTITY.createWithContext(reader, id);
            }
            return type;
        }
    }

    private static final class BlockArgument implements ArgumentType<BlockState> {
        @Override
        public BlockState parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String text = reader.getString().substring(start, reader.getCursor());
            String id = text.contains("[") ? text.substring(0, text.indexOf('[')) : text;
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Block block = location == null ? null : BuiltInRegistries.f_256975_.m_7745_(location);
            if (block == null) {
                throw UNKNOWN_BLOCK.createWithContext(reader, id);
            }
            BlockState state = block.m_49966_();
            if (text.contains("[")) {
                // Properties are read between the first [ and the text's last character, with no
                // NBT part, whereas the game's block argument also takes {…} block-entity data
                // after the properties.
                for (String pair : text.substring(text.indexOf('[') + 1, text.length() - 1).split(",")) {
                    String[] keyValue = pair.split("=", 2);
                    state = withProperty(state, keyValue[0], keyValue.length > 1 ? keyValue[1] : "", reader);
                }
            }
            return state;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static BlockState withProperty(BlockState state, String name, String value, StringReader reader) throws CommandSyntaxException {
            for (Property property : state.properties()) {
                Comparable parsed = property.m_61708_().equals(name) ? property.parse(value) : null;
                if (parsed != null) {
                    return state.m_61124_(property, parsed);
                }
            }
            throw UNKNOWN_BLOCK.createWithContext(reader, state.m_60734_() + "[" + name + "=" + value + "]");
        }
    }
}
