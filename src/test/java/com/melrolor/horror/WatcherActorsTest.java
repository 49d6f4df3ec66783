/*
 * Spawns WatcherEntity actors in a TestHost game, either directly with a hand-built routine or
 * through /twr commands and BelievablePlayerRoutines, and checks what they do through the host
 * log, their held items, names and positions. The helpers work together: level and watchers find
 * the local player's ServerLevel and the watchers in a box around the origin, copiesOf narrows
 * them by display name, and actor and step build a routine tied to the local player. Some
 * assertions search the whole log with game.logged, others only the lines written since a saved
 * count. Several tests repeat a command or run ticks up to a cap, because the outcome is random or
 * comes at an unknown tick.
 */
package com.melrolor.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.entity.WatcherEntity.RoutineAction;
import com.melrolor.entity.WatcherEntity.RoutineMovement;
import com.melrolor.entity.WatcherEntity.RoutineReaction;
import com.melrolor.entity.WatcherEntity.RoutineStep;
import com.melrolor.forge.network.TestHost;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatcherActorsTest {
    @TempDir
    Path runDirectory;

    private static ServerLevel level(TestHost game) {
        return game.host.localPlayer().m_284548_();
    }

    /**
     * Only watchers with x and z from -64 to 64 and y from 0 to 128 are found; one that walks
     * farther out drops from the list.
     */
    private static List<WatcherEntity> watchers(TestHost game) {
        return level(game).m_45976_(WatcherEntity.class, new AABB(-64, 0, -64, 64, 128, 64));
    }

    /**
     * Only WatcherEntity instances are searched, so "Bob" finds watcher copies with that name and
     * never the player Bob himself.
     */
    private static List<WatcherEntity> copiesOf(TestHost game, String name) {
        return watchers(game).stream().filter(watcher -> watcher.m_7755_().getString().equals(name)).toList();
    }

    /**
     * Builds an actor at y 64 bound to the local player; the reaction decides how it answers a
     * player who comes near, as the FREEZE, FLEE and IGNORE tests show.
     */
    private static WatcherEntity actor(TestHost game, double x, double z, RoutineReaction reaction, RoutineStep... steps) {
        WatcherEntity actor = MelroLor.WATCHER.get().m_20615_(level(game));
        actor.m_7678_(x, 64, z, 0, 0);
        actor.setRoutine(game.host.localPlayer(), List.of(steps), reaction);
        level(game).m_7967_(actor);
        return actor;
    }

    /**
     * Every step stands at y 64 and is reached by walking; a null held item becomes
     * ItemStack.f_41583_, and the second stack is always that same value.
     */
    private static RoutineStep step(int x, int z, BlockPos focus, RoutineAction action, int ticks, Item held) {
        return new RoutineStep(new BlockPos(x, 64, z), focus, action, ticks,
            held == null ? ItemStack.f_41583_ : new ItemStack(held), ItemStack.f_41583_, RoutineMovement.WALK);
    }

    @Test
    void fakePlayerBehaviourShowsSomeoneAtWorkNearby() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The chest, furnace, water pool, stone wall and ripe wheat on farmland give a fake
            // player things to work on near the origin.
            game.run("/setblock 4 64 4 chest", "/setblock -4 64 4 furnace", "/fill 6 63 -6 8 63 -4 water",
                "/fill 3 64 -8 5 65 -8 stone", "/setblock -5 63 -5 farmland", "/setblock -5 64 -5 wheat[age=7]");
            // Each of the three runs must show, in its own new lines, a watcher appearing, a block
            // change or particles, after 100 ticks for the fake player to act.
            for (int run = 0; run < 3; run++) {
                int before = game.logLines();
                game.run("/twr fake_player_behavior", "tick 100");
                assertTrue(game.linesSince(before).stream().anyMatch(line -> line.startsWith("[entity+] the_world_remembers:watcher")
                    || line.startsWith("[block]") || line.startsWith("[particles]")), "a fake player, or what one did");
            }
            assertTrue(game.logged("twr fake_player_behavior: done"));
        }
    }

    @Test
    void routineActorUsesDoorsAndContainersMinesPlacesEatsThenLeaves() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/setblock 10 64 3 oak_door", "/setblock 6 64 7 barrel", "/setblock 4 64 3 stone");
            BlockPos door = new BlockPos(10, 64, 3);
            // The waits of the seven steps add up to 190 ticks (20 + 30 + 20 + 40 + 40 + 30 + 10)
            // before any walking time, all inside the 200 + 300 ticks run below.
            WatcherEntity actor = actor(game, 6.5, 1.5, RoutineReaction.FREEZE,
                step(9, 3, door, RoutineAction.OPEN_DOOR, 20, null),
                step(7, 6, new BlockPos(6, 64, 7), RoutineAction.CONTAINER, 30, null),
                step(9, 3, door, RoutineAction.CLOSE_DOOR, 20, null),
                step(5, 3, new BlockPos(4, 64, 3), RoutineAction.MINE, 40, Items.f_42385_),
                step(5, 3, null, RoutineAction.EAT, 40, Items.f_42406_),
                step(5, 3, new BlockPos(5, 63, 1), RoutineAction.PLACE, 30, Items.f_42594_),
                step(10, 12, null, RoutineAction.WAIT, 10, null));
            game.run("tick 200");
            List<String> doorChanges = HostLog.lines().stream().filter(line -> line.startsWith("[block] overworld 10 64 3")).toList();
            // The first door line is the /setblock itself, and the OPEN_DOOR and CLOSE_DOOR steps
            // make the second and third, so any extra change to the door breaks the count.
            assertEquals(3, doorChanges.size(), "set, opened, closed: " + doorChanges);
            assertTrue(doorChanges.get(1).contains("open=true") && doorChanges.get(2).contains("open=false"));
            assertTrue(game.logged("[sound -> Dev] minecraft:block.barrel.open at 6 64 7"));
            assertTrue(game.logged("6 64 7 = minecraft:barrel[open=false] (by the mod)"), "closed again before it goes on");
            game.run("tick 300");
            assertTrue(game.logged("[block] overworld 4 64 3 = minecraft:air (destroyed by localhost)"));
            assertTrue(game.logged("[sound -> Dev] minecraft:entity.generic.eat at"), "the bread eaten");
            // The PLACE step's focus is 5 63 1, and the held block goes one above it, at 5 64 1.
            assertTrue(game.logged("[block] overworld 5 64 1 = minecraft:cobblestone (by the mod)"), "the held block goes on the focus");
            assertTrue(actor.m_213877_(), "gone at the end of its steps");
        }
    }

    @Test
    void aNearPlayerSendsAFleeingActorOffWhileAnIgnoringOneWorksOn() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Both actors share the same steps: a 300-tick wait at 3,2 and then a walk to 30,2, so
            // after 150 ticks an actor keeping to its routine is still at the first spot.
            RoutineStep[] steps = {step(3, 2, null, RoutineAction.WAIT, 300, null), step(30, 2, null, RoutineAction.WAIT, 10, null)};
            // The two actors start five blocks apart in z and equally far from x 3, so only their
            // reaction tells them apart.
            WatcherEntity fleeing = actor(game, 8.5, 2.5, RoutineReaction.FLEE, steps);
            WatcherEntity ignoring = actor(game, 8.5, -2.5, RoutineReaction.IGNORE, steps);
            game.run("tick 150");
            assertTrue(fleeing.m_213877_(), "it ran to its exit and was gone");
            assertFalse(ignoring.m_213877_());
            assertTrue(ignoring.m_20182_().m_82557_(new Vec3(3.5, 64, 2.5)) < 4.0, "still waiting where it was going");
        }
    }

    @Test
    void routinesFollowTheirHintByDayTurnToPatrolsAtNightAndStopAtThree() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            ServerLevel level = level(game);
            // The cap is reached at three: each of the first three trySpawn calls returns true and
            // the fourth returns false.
            for (int i = 0; i < 3; i++) {
                assertTrue(BelievablePlayerRoutines.trySpawn(level, game.host.localPlayer(), 0, 0));
            }
            assertFalse(BelievablePlayerRoutines.trySpawn(level, game.host.localPlayer(), 0, 0), "never a crowd of three");
            game.run("tick 1");
            assertTrue(watchers(game).stream().allMatch(actor -> actor.m_21205_().m_150930_(Items.f_42522_)),
                "by day with nothing around, the hinted surface scout, compass in hand");

            game.run("/time set midnight");
            // A torch at night comes only now and then, so up to ten rounds call m_146870_ on
            // every watcher and spawn three new ones until one holds Items.f_42000_.
            for (int round = 0; round < 10 && watchers(game).stream().noneMatch(actor -> actor.m_21205_().m_150930_(Items.f_42000_)); round++) {
                watchers(game).forEach(WatcherEntity::m_146870_);
                for (int i = 0; i < 3; i++) {
                    BelievablePlayerRoutines.trySpawn(level, game.host.localPlayer(), 0, 0);
                }
                game.run("tick 1");
            }
            assertTrue(watchers(game).stream().anyMatch(actor -> actor.m_21205_().m_150930_(Items.f_42000_)),
                "at night, now and then a patrol starts with a torch");
        }
    }

    @Test
    void humanMistakeCobblestoneIsPutBackAfter55TicksUnlessTouched() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The mistake is undone 55 ticks after it was placed: after 54 the air line is absent,
            // and after one more it is there.
            String spot = placedCobblestone(game, "overworld");
            game.run("tick 54");
            assertFalse(game.logged("[block] overworld " + spot + " = minecraft:air (by the mod)"));
            game.run("tick 1");
            assertTrue(game.logged("[block] overworld " + spot + " = minecraft:air (by the mod)"), "put back as it was");

            // A second cobblestone overwritten with stone by command must stay through 60 ticks.
            spot = placedCobblestone(game, "overworld");
            game.run("/setblock " + spot + " stone", "tick 60");
            assertFalse(game.logged("[block] overworld " + spot + " = minecraft:air (by the mod)"), "someone touched it: left alone");

            game.run("/execute in the_nether run tp 0.5 64 0.5", "/fill -8 63 -8 8 63 8 stone");
            spot = placedCobblestone(game, "the_nether");
            game.run("tick 55");
            assertTrue(game.logged("[block] the_nether " + spot + " = minecraft:air (by the mod)"), "put back in its own dimension");
        }
    }

    /**
     * Runs human_mistake up to 40 times and returns the coordinates text of the first cobblestone
     * the mod places in the given dimension, retrying on any other outcome; the line "[block]
     * overworld 3 64 -2 = minecraft:cobblestone (by the mod)" gives "3 64 -2".
     */
    private static String placedCobblestone(TestHost game, String dimension) {
        Pattern placed = Pattern.compile("\\[block\\] " + dimension + " (-?\\d+ \\d+ -?\\d+) = minecraft:cobblestone \\(by the mod\\)");
        for (int attempt = 0; attempt < 40; attempt++) {
            int before = game.logLines();
            // Only the lines of this attempt are searched, so an earlier placement is never
            // returned a second time.
            game.run("/twr human_mistake");
            assertTrue(game.logged("twr human_mistake: it happened"));
            for (String line : game.linesSince(before)) {
                Matcher matcher = placed.matcher(line);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        }
        throw new AssertionError("no cobblestone mistake in 40 tries");
    }

    @Test
    void fakeAttackIsACopyOfAnotherPlayerWithTheirWeaponThatHitsTheTarget() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Later Bob joins holding only a stone axe, so the second attack copy takes his name
            // and that weapon.
            game.run("/twr fake_attack");
            assertTrue(game.logged("[entity+] the_world_remembers:watcher Dev"), "alone: a copy of the target");
            game.run("/kill the_world_remembers:watcher", "tick 20", "join Bob", "/give Bob stone_axe", "/twr fake_attack");
            assertTrue(game.logged("twr fake_attack: it happened"));
            // The blow comes at an unknown tick, so up to 300 ticks run in steps of 10 until the
            // log shows the watcher named Bob attacking.
            for (int ticks = 0; ticks < 300 && !game.logged("(mob by the_world_remembers:watcher Bob at "); ticks += 10) {
                game.run("tick 10");
            }
            assertTrue(game.logged("(mob by the_world_remembers:watcher Bob at "), "it came at Dev");
            assertTrue(game.logged("[hurt] minecraft:player Dev at "));
            WatcherEntity copy = copiesOf(game, "Bob").get(0);
            assertTrue(copy.m_21205_().m_150930_(Items.f_42428_), "Bob's own axe: he has no sword");

            // In spectator mode Dev is no target any more, and within 110 ticks the copy must be
            // gone.
            game.run("/gamemode spectator", "tick 110");
            assertTrue(copy.m_213877_(), "nobody left to hurt: it runs off");
        }
    }

    @Test
    void falseRescueKillsANearMonsterAsAnotherPlayerThenLeaves() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Bob stands at 3 64 3 so the rescuer can take his name; with no monster around, the
            // command does nothing.
            game.run("join Bob", "/tp Bob 3 64 3", "/twr false_rescue");
            assertTrue(game.logged("twr false_rescue: nothing happened"));
            // The zombie 20 blocks out is killed right after the attempt so it cannot be the one
            // rescued from later.
            game.run("/summon minecraft:zombie ~ ~ ~20", "/twr false_rescue", "/kill minecraft:zombie");
            assertFalse(game.logged("twr false_rescue: it happened"), "20 blocks is too far to be saved from");

            // The ~ offsets put this zombie at 0.50 64.00 8.50, the place in the death line, and
            // the crit sound plays at its block, 0 64 8.
            game.run("/summon minecraft:zombie ~ ~ ~8", "/twr false_rescue");
            assertTrue(game.logged("twr false_rescue: it happened"));
            assertTrue(game.logged("[death] minecraft:zombie Zombie at 0.50 64.00 8.50: Zombie was slain by Bob"));
            assertTrue(game.logged("[sound -> Dev] minecraft:entity.player.attack.crit at 0 64 8"));
            game.run("tick 200");
            assertTrue(copiesOf(game, "Bob").isEmpty(), "the rescuer leaves once all is calm");
        }
    }

    @Test
    void possessionWalksTheTargetToTheOtherPlayerAndStrikesUntilTheLeaseEnds() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Both the call before Bob joins and the call with Bob 30 blocks away must fail.
            game.run("/twr possession", "join Bob", "/tp Bob 30 64 0", "/twr possession");
            assertFalse(game.logged("twr possession: it happened"), "alone, or the other player beyond 24 blocks");

            // At 8 64 6 Bob is about 9.3 blocks from Dev at 0.5 64 0.5, the square root of 7.5² +
            // 5.5², well inside 24.
            game.run("/tp Bob 8 64 6", "/twr possession", "tick 40");
            assertTrue(game.logged("twr possession: it happened"));
            assertTrue(game.logged("[chat shown -> Dev] <localhost> let me use your hands"));
            assertTrue(game.host.localPlayer().m_20270_(game.host.player("Bob")) < 3.5, "Dev's client walked Dev there");
            assertTrue(game.logged("[hurt] minecraft:player Bob at "));
            assertTrue(game.logged("(player by minecraft:player Dev at "));
            assertFalse(game.logged("[entity+] minecraft:zombie"), "the hidden path finder is never seen");

            // 40 + 360 = 400 ticks after the command, the lease has run out and the release line
            // is shown.
            game.run("tick 360");
            assertTrue(game.logged("[chat shown -> Dev] <localhost> that was your hand"));
            // The first control payload takes the body and the last hands it back, each carrying
            // its state as one boolean.
            List<FriendlyByteBuf> control = game.payloads("Dev", MelroLor.POSSESSION_CONTROL_PACKET);
            assertTrue(control.get(0).readBoolean());
            assertFalse(control.get(control.size() - 1).readBoolean(), "released");
            Vec3 released = game.host.localPlayer().m_20182_();
            // Once released, Dev's position barely changes over 20 more ticks, so the client no
            // longer walks Dev anywhere.
            game.run("tick 20");
            assertTrue(game.host.localPlayer().m_20182_().m_82557_(released) < 0.01, "the body is Dev's again");
        }
    }

    @Test
    void deathDuplicateStandsWhereThePlayerWasWithTheirGearUntilItsTime() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The second death_duplicate call must discard the first copy, logged at 5.50 64.00
            // 5.50, leaving one; the tp yaw of 90 is the facing the copy keeps.
            game.run("/give iron_sword", "/tp 5 64 5 90 0", "/twr death_duplicate", "/twr death_duplicate", "tick 1");
            assertTrue(game.logged("[entity-] the_world_remembers:watcher Dev at 5.50 64.00 5.50 (discarded)"), "one copy at a time");
            List<WatcherEntity> copies = copiesOf(game, "Dev");
            assertEquals(1, copies.size());
            WatcherEntity copy = copies.get(0);
            assertEquals(game.host.localPlayer().m_20148_(), copy.getDeathDuplicateOwner());
            assertEquals(game.host.localPlayer().m_20148_(), copy.getMimicPlayer());
            assertTrue(copy.m_21205_().m_150930_(Items.f_42383_));
            assertEquals(90.0F, copy.m_146908_(), 0.01F);
            // With the tick 1 above, the copy has lived 11999 ticks and must still be there; two
            // more make 12001, past 12000 ticks, which at 20 per second are the 600 seconds of ten
            // minutes.
            game.run("tick 11998");
            assertFalse(copy.m_213877_());
            game.run("tick 2");
            assertTrue(copy.m_213877_(), "gone after ten minutes");
        }
    }

    @Test
    void aDeadPlayerSometimesLeavesADuplicateAtTheDeathSpot() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // A duplicate is left only at some deaths, so Dev dies up to 30 times, each time at x
            // = death + 3 and z 9, until one appears.
            for (int death = 0; death < 30 && copiesOf(game, "Dev").isEmpty(); death++) {
                game.run("/tp " + (death + 3) + " 64 9", "/kill", "tick 1");
            }
            WatcherEntity copy = copiesOf(game, "Dev").get(0);
            assertEquals(game.host.localPlayer().m_20148_(), copy.getDeathDuplicateOwner());
            // z 9.5 is the centre of the row where every death happens, and every death place has
            // x from 3 to 32, which the second check relies on.
            assertEquals(9.5, copy.m_20189_(), 0.01, "where Dev died, not where Dev came back");
            assertTrue(copy.m_20185_() > 3.0);
        }
    }
}
