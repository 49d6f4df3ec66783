package com.melrolor;

import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.event.CommandRegistrationCallback;
import com.melrolor.forge.network.ServerPlayNetworking;
import com.melrolor.horror.SensoryHorror;
import com.melrolor.horror.UneasePacing;
import com.melrolor.voice.VoiceMimicBridge;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("the_world_remembers")
public final class MelroLor {
    public static final ResourceLocation CHAT_TAKEOVER_PACKET = id("chat_takeover");
    public static final ResourceLocation CLIENT_HORROR_PACKET = id("client_horror");
    public static final ResourceLocation FAKE_PLAYER_CHAT_PACKET = id("fake_player_chat");
    public static final ResourceLocation FROZEN_WITNESS_PACKET = id("frozen_witness");
    public static final ResourceLocation HIDE_PLAYER_PACKET = id("hide_player");
    public static final ResourceLocation IMPOSSIBLE_SUBTITLE_PACKET = id("impossible_subtitle");
    public static final ResourceLocation MAP_MARKER_PACKET = id("map_marker");
    public static final ResourceLocation MINING_ECHO_PACKET = id("mining_echo");
    public static final ResourceLocation PERSPECTIVE_THEFT_PACKET = id("perspective_theft");
    public static final ResourceLocation POSSESSION_CONTROL_PACKET = id("possession_control");
    public static final ResourceLocation PRIVATE_SIGN_PACKET = id("private_sign");
    public static final ResourceLocation SCREEN_BLACKOUT_PACKET = id("screen_blackout");
    public static final ResourceLocation SENSORY_CUE_PACKET = id("sensory_cue");
    public static final ResourceLocation WATCHED_PHOTO_PACKET = id("watched_photo");

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "the_world_remembers");
    public static final RegistryObject<EntityType<WatcherEntity>> WATCHER = ENTITY_TYPES.register("watcher",
        () -> EntityType.Builder.m_20704_(WatcherEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.8F)
            .m_20712_("the_world_remembers:watcher"));

    // The /twr subcommands that take a player: each runs one entry point that only a command can reach.
    private static final Map<String, Function<ServerPlayer, Object>> PLAYER_COMMANDS = new LinkedHashMap<>();

    static {
        PLAYER_COMMANDS.put("extra_step", SensoryHorror::forceExtraStep);
        PLAYER_COMMANDS.put("delayed_action_echo", SensoryHorror::forceDelayedActionEcho);
        PLAYER_COMMANDS.put("invisible_following", SensoryHorror::forceInvisibleFollowing);
        PLAYER_COMMANDS.put("is_invisible_follower_active", SensoryHorror::isInvisibleFollowerActive);
        PLAYER_COMMANDS.put("replay", VoiceMimicBridge::forceReplay);
        PLAYER_COMMANDS.put("stored_clip_count", player -> VoiceMimicBridge.storedClipCount(player.m_20148_()));
        PLAYER_COMMANDS.put("is_available", player -> VoiceMimicBridge.isAvailable());
    }

    public MelroLor() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        modBus.addListener(MelroLor::onAttributeCreation);
        // The channel must exist on both sides before any player connects.
        ServerPlayNetworking.register();
        UneasePacing.initialize();
        SensoryHorror.initialize();
        CommandRegistrationCallback.EVENT.register(MelroLor::registerCommands);
        MinecraftForge.EVENT_BUS.addListener(MelroLor::onPlayerLogout);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("the_world_remembers", path);
    }

    private static void onAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(WATCHER.get(), Mob.m_21552_()
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22266_(Attributes.f_22281_)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22265_());
    }

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        VoiceMimicBridge.disconnect(event.getEntity().m_20148_());
    }

    private static void registerCommands(
        CommandDispatcher<CommandSourceStack> dispatcher,
        CommandBuildContext buildContext,
        Commands.CommandSelection selection
    ) {
        dispatcher.register(Commands.m_82127_("voiceconsent")
            .then(Commands.m_82127_("on")
                .executes(context -> VoiceMimicBridge.setConsent(context.getSource().m_81375_(), true) ? 1 : 0))
            .then(Commands.m_82127_("off")
                .executes(context -> VoiceMimicBridge.setConsent(context.getSource().m_81375_(), false) ? 1 : 0)));

        LiteralArgumentBuilder<CommandSourceStack> twr = Commands.m_82127_("twr").requires(source -> source.m_6761_(2));
        PLAYER_COMMANDS.forEach((name, method) -> twr.then(Commands.m_82127_(name)
            .executes(context -> answer(context.getSource(), name, method.apply(context.getSource().m_81375_())))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> answer(context.getSource(), name, method.apply(EntityArgument.m_91474_(context, "player")))))));
        dispatcher.register(twr);
    }

    // One line: whether the event happened (the method's boolean), or the value the method returns.
    private static int answer(CommandSourceStack source, String name, Object result) {
        String text = result instanceof Boolean happened && !name.startsWith("is_")
            ? happened ? "it happened" : "nothing happened"
            : String.valueOf(result);
        source.m_288197_(() -> Component.m_237113_("twr " + name + ": " + text), true);
        return result instanceof Boolean happened ? happened ? 1 : 0 : result instanceof Integer value ? value : 1;
    }
}
