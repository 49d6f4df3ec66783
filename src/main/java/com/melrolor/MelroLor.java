/*
 * Registers the watcher mob type, its attributes, the network channel and the horror subsystems at
 * mod construction, then builds the chat commands that drive them. /voiceconsent on|off lets any
 * command source toggle voice consent. /twr has a permission check and turns every entry of the
 * PLAYER_COMMANDS table into a subcommand that runs on the caller or on a named player. Each
 * entry's result passes through answer, which prints one line and turns the value into the
 * command's integer result. The logout listener hands the leaving player's id to the voice bridge.
 */
package com.melrolor;

import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.event.CommandRegistrationCallback;
import com.melrolor.forge.network.ServerPlayNetworking;
import com.melrolor.horror.FamiliarUneaseManager;
import com.melrolor.horror.GroupHorrorDirector;
import com.melrolor.horror.PersistentHorrorManager;
import com.melrolor.horror.SensoryHorror;
import com.melrolor.horror.UneasePacing;
import com.melrolor.horror.WatcherDirector;
import com.melrolor.voice.VoiceMimicBridge;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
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

/**
 * The mod id string is repeated as a literal in id(), in the deferred register and in the entity's
 * id, so changing it means changing all four places together.
 */
@Mod("the_world_remembers")
public final class MelroLor {
    /**
     * Every packet id goes through id(), so all channels share the mod's namespace and differ only
     * by path.
     */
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

    /**
     * Entries added here reach the game registry only after register(modBus) runs in the
     * constructor, so WATCHER.get() is usable only once registration has happened on the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "the_world_remembers");
    /**
     * Watcher hitbox of 0.6 by 1.8, in the CREATURE category, built through the supplier so
     * construction waits for the registry event.
     */
    public static final RegistryObject<EntityType<WatcherEntity>> WATCHER = ENTITY_TYPES.register("watcher",
        () -> EntityType.Builder.m_20704_(WatcherEntity::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.8F)
            .m_20712_("the_world_remembers:watcher"));

    // The /twr subcommands that take a player: each runs one entry point that only a command can reach.
    private static final Map<String, Function<ServerPlayer, Object>> PLAYER_COMMANDS = new LinkedHashMap<>();

    static {
        // Returns whatever spawnFor returns, passing true as its second argument. answer then
        // formats it: a Boolean becomes "it happened" or "nothing happened".
        PLAYER_COMMANDS.put("spawn_for", player -> WatcherDirector.spawnFor(player, true));
        // Methods with no return value are wrapped in done, so the command prints "done" and
        // returns 1.
        PLAYER_COMMANDS.put("select_target", done(WatcherDirector::selectTarget));
        // These two pass a value taken from the player rather than the player, so the chosen
        // player only selects what the director acts on.
        PLAYER_COMMANDS.put("target_switch", done(player -> WatcherDirector.forceTargetSwitch(player.m_284548_())));
        PLAYER_COMMANDS.put("shared_event", done(player -> WatcherDirector.triggerSharedEvent(player.m_284548_())));
        PLAYER_COMMANDS.put("presence", done(WatcherDirector::triggerPresence));
        // Entries that are bare method references must return a value: Boolean, Integer or
        // anything else, each handled differently by answer.
        PLAYER_COMMANDS.put("occupancy_trace", WatcherDirector::triggerOccupancyTrace);
        PLAYER_COMMANDS.put("fake_player_behavior", done(WatcherDirector::triggerFakePlayerBehavior));
        PLAYER_COMMANDS.put("human_mistake", WatcherDirector::triggerHumanMistake);
        PLAYER_COMMANDS.put("friendship_step", WatcherDirector::triggerFriendshipStep);
        PLAYER_COMMANDS.put("replacement_step", WatcherDirector::triggerReplacementStep);
        PLAYER_COMMANDS.put("private_instruction", WatcherDirector::triggerPrivateInstruction);
        PLAYER_COMMANDS.put("invisible_conversation", WatcherDirector::triggerInvisibleConversation);
        PLAYER_COMMANDS.put("perspective_theft", WatcherDirector::triggerPerspectiveTheft);
        PLAYER_COMMANDS.put("mining_echo", WatcherDirector::triggerMiningEcho);
        PLAYER_COMMANDS.put("missing_time", WatcherDirector::triggerMissingTime);
        PLAYER_COMMANDS.put("frozen_witness", WatcherDirector::triggerFrozenWitness);
        PLAYER_COMMANDS.put("approaching_map_marker", WatcherDirector::triggerApproachingMapMarker);
        PLAYER_COMMANDS.put("impossible_subtitle", WatcherDirector::triggerImpossibleSubtitle);
        PLAYER_COMMANDS.put("respawn_disagreement", WatcherDirector::triggerRespawnDisagreement);
        PLAYER_COMMANDS.put("chunk_avoidance", WatcherDirector::triggerChunkAvoidance);
        PLAYER_COMMANDS.put("false_disconnect_freeze", WatcherDirector::triggerFalseDisconnectFreeze);
        PLAYER_COMMANDS.put("death_duplicate", WatcherDirector::triggerDeathDuplicate);
        PLAYER_COMMANDS.put("ghost_blocks", WatcherDirector::triggerGhostBlocks);
        PLAYER_COMMANDS.put("fake_logout", WatcherDirector::triggerFakeLogout);
        PLAYER_COMMANDS.put("arm_fake_pause_menu", WatcherDirector::armFakePauseMenu);
        PLAYER_COMMANDS.put("sleep_paralysis", WatcherDirector::triggerSleepParalysis);
        PLAYER_COMMANDS.put("evidence_disagreement", WatcherDirector::triggerEvidenceDisagreement);
        PLAYER_COMMANDS.put("reconstruct_room", WatcherDirector::reconstructRoom);
        PLAYER_COMMANDS.put("generate_permanent_mystery", WatcherDirector::generatePermanentMystery);
        PLAYER_COMMANDS.put("possession", WatcherDirector::forcePossession);
        PLAYER_COMMANDS.put("fake_attack", WatcherDirector::triggerFakeAttack);
        PLAYER_COMMANDS.put("false_rescue", WatcherDirector::triggerFalseRescue);
        PLAYER_COMMANDS.put("chat_takeover", WatcherDirector::triggerChatTakeover);
        PLAYER_COMMANDS.put("take_watched_photo", WatcherDirector::takeWatchedPhoto);
        PLAYER_COMMANDS.put("take_landmark_photo", WatcherDirector::takeLandmarkPhoto);
        PLAYER_COMMANDS.put("take_impossible_photo", WatcherDirector::takeImpossiblePhoto);
        PLAYER_COMMANDS.put("take_false_memory_photo", WatcherDirector::takeFalseMemoryPhoto);
        PLAYER_COMMANDS.put("extra_step", SensoryHorror::forceExtraStep);
        PLAYER_COMMANDS.put("delayed_action_echo", SensoryHorror::forceDelayedActionEcho);
        PLAYER_COMMANDS.put("invisible_following", SensoryHorror::forceInvisibleFollowing);
        // The "is_" prefix makes answer print a Boolean as "true" or "false" instead of the
        // happened wording.
        PLAYER_COMMANDS.put("is_invisible_follower_active", SensoryHorror::isInvisibleFollowerActive);
        PLAYER_COMMANDS.put("replay", VoiceMimicBridge::forceReplay);
        // Passes the id taken from the player, the same call the logout listener uses to key the
        // voice bridge.
        PLAYER_COMMANDS.put("stored_clip_count", player -> VoiceMimicBridge.storedClipCount(player.m_20148_()));
        PLAYER_COMMANDS.put("anticipation", FamiliarUneaseManager::forceAnticipation);
        PLAYER_COMMANDS.put("familiarity_corruption", FamiliarUneaseManager::forceFamiliarityCorruption);
        PLAYER_COMMANDS.put("pet_avoidance", FamiliarUneaseManager::forcePetAvoidance);
        PLAYER_COMMANDS.put("one_missing_person", GroupHorrorDirector::forceOneMissingPerson);
        PLAYER_COMMANDS.put("returned_item_test", PersistentHorrorManager::forceReturnedItemTest);
        PLAYER_COMMANDS.put("return_due", PersistentHorrorManager::forceReturnDue);
        PLAYER_COMMANDS.put("pending_return_count", PersistentHorrorManager::pendingReturnCount);
        PLAYER_COMMANDS.put("persistent_stranger", PersistentHorrorManager::forcePersistentStranger);
        PLAYER_COMMANDS.put("stranger_summary", PersistentHorrorManager::strangerSummary);
        // Ignores the player, so the optional player argument has no effect on this entry.
        PLAYER_COMMANDS.put("is_available", player -> VoiceMimicBridge.isAvailable());
    }

    /**
     * The constructor runs once when the mod loads; the lines below must all be in place before
     * any world or player exists.
     */
    public MelroLor() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        // The watcher type needs attributes; the supplier is delivered by the mod-bus attribute
        // event handled in onAttributeCreation.
        modBus.addListener(MelroLor::onAttributeCreation);
        // The channel must exist on both sides before any player connects.
        ServerPlayNetworking.register();
        // The subsystems are initialized in this fixed order before command registration, so a
        // command can never reach one that has not been set up.
        UneasePacing.initialize();
        SensoryHorror.initialize();
        WatcherDirector.initialize();
        FamiliarUneaseManager.initialize();
        GroupHorrorDirector.initialize();
        PersistentHorrorManager.initialize();
        // Commands are built through the project's own callback, which supplies the dispatcher,
        // build context and selection to registerCommands.
        CommandRegistrationCallback.EVENT.register(MelroLor::registerCommands);
        // The logout event is a game event, so it goes on the global Forge bus, not the mod bus
        // used above.
        MinecraftForge.EVENT_BUS.addListener(MelroLor::onPlayerLogout);
    }

    /**
     * Builds an id in the mod's namespace, e.g. id("map_marker") gives
     * the_world_remembers:map_marker.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("the_world_remembers", path);
    }

    // A method that gives no answer: the command tells that it ran.
    private static Function<ServerPlayer, Object> done(Consumer<ServerPlayer> method) {
        // Returning null is what answer reads as "done", with a command result of 1.
        return player -> {
            method.accept(player);
            return null;
        };
    }

    /**
     * Starts from the Mob base attribute builder, sets two attributes to 0.3 and 48.0 and adds a
     * third at its default, then builds the supplier for the watcher type.
     */
    private static void onAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(WATCHER.get(), Mob.m_21552_()
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22266_(Attributes.f_22281_)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22265_());
    }

    /**
     * Releases the voice bridge's per-player state keyed by the leaving player's id, whatever
     * chapter or mode that player was in.
     */
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        VoiceMimicBridge.disconnect(event.getEntity().m_20148_());
    }

    private static void registerCommands(
        CommandDispatcher<CommandSourceStack> dispatcher,
        CommandBuildContext buildContext,
        Commands.CommandSelection selection
    ) {
        // Open to any source, with no permission check; the command result is 1 when setConsent
        // reports true and 0 otherwise.
        dispatcher.register(Commands.m_82127_("voiceconsent")
            .then(Commands.m_82127_("on")
                .executes(context -> VoiceMimicBridge.setConsent(context.getSource().m_81375_(), true) ? 1 : 0))
            .then(Commands.m_82127_("off")
                .executes(context -> VoiceMimicBridge.setConsent(context.getSource().m_81375_(), false) ? 1 : 0)));

        // Every /twr subcommand inherits this requirement, since all of them are attached as
        // children of this node.
        LiteralArgumentBuilder<CommandSourceStack> twr = Commands.m_82127_("twr").requires(source -> source.m_6761_(2));
        // Each table entry yields two executes: bare "/twr name" runs on the player behind the
        // source, and "/twr name <player>" runs on the selected player. Both capture name and
        // method from this iteration.
        PLAYER_COMMANDS.forEach((name, method) -> twr.then(Commands.m_82127_(name)
            .executes(context -> answer(context.getSource(), name, method.apply(context.getSource().m_81375_())))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> answer(context.getSource(), name, method.apply(EntityArgument.m_91474_(context, "player")))))));
        // The parser accepts only chapters 0 to 4, so out-of-range input is rejected before
        // setChapter runs.
        twr.then(Commands.m_82127_("set_chapter").then(Commands.m_82129_("chapter", IntegerArgumentType.integer(0, 4))
            .executes(context -> setChapter(context, context.getSource().m_81375_()))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> setChapter(context, EntityArgument.m_91474_(context, "player"))))));
        // Registered last so the node carries every child attached above.
        dispatcher.register(twr);
    }

    /**
     * Calls setChapter on the player and returns the chapter as the command result, because answer
     * passes an Integer through. For example, set_chapter 3 prints "twr set_chapter: 3" and
     * returns 3, while chapter 0 returns 0.
     */
    private static int setChapter(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        int chapter = IntegerArgumentType.getInteger(context, "chapter");
        WatcherDirector.setChapter(player, chapter);
        return answer(context.getSource(), "set_chapter", chapter);
    }

    // One line: whether the event happened (the method's boolean), or the value the method returns.
    private static int answer(CommandSourceStack source, String name, Object result) {
        // Traces: null gives "done"; Boolean false from human_mistake gives "nothing happened";
        // Boolean true from is_available gives "true"; an Integer 5 gives "5"; a String is printed
        // as it stands.
        String text = result == null ? "done"
            : result instanceof Boolean happened && !name.startsWith("is_")
            ? happened ? "it happened" : "nothing happened"
            : String.valueOf(result);
        // Sends the line as command feedback; the true flag also broadcasts it beyond the caller.
        source.m_288197_(() -> Component.m_237113_("twr " + name + ": " + text), true);
        // Booleans map to 1 or 0 and an Integer is returned as is, so a count of 0 reads as a
        // failed command and a negative count passes straight through. Everything else, including
        // null, returns 1.
        return result instanceof Boolean happened ? happened ? 1 : 0 : result instanceof Integer value ? value : 1;
    }
}
