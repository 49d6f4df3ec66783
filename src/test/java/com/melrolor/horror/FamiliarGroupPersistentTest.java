/*
 * Checks server-side effects on blocks, pets, other players, the inventory and saved state. They
 * cover door opening, block corruption and its restoration, pets shying from a door, a missing
 * player replaced by a walking copy, taken items coming back, and a recurring stranger. Tests
 * drive a TestHost, then read the log, the server's entities and the hide packets each player
 * received. Several close a host and start a new one on the same run directory, so saved state
 * must survive, and they read the log after close() because stopping writes lines too.
 */
package com.melrolor.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.TestHost;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FamiliarGroupPersistentTest {
    @TempDir
    Path runDirectory;

    /**
     * Exact match on a whole line from since onward, so an answer logged earlier does not count.
     */
    private static boolean answered(TestHost game, int since, String answer) {
        return game.linesSince(since).contains("[system -> Dev] twr " + answer);
    }

    /** The block the mod changed last to that block, as "x y z". */
    private static String changedTo(TestHost game, String block) {
        // Only changes the mod logged as its own count; the position is the third part of a
        // three-way split on spaces, cut at " = ", so two words are expected before x, and "none"
        // means no such change yet.
        List<String> lines = game.linesSince(0).stream().filter(line -> line.endsWith(" = " + block + " (by the mod)")).toList();
        return lines.isEmpty() ? "none" : lines.get(lines.size() - 1).split(" ", 3)[2].split(" = ")[0];
    }

    /**
     * Reads the server's m_129783_ level directly and keeps Watchers whose m_5446_ text is exactly
     * name, e.g. "Alex" for a copy of Alex or "localhost" for the stranger.
     */
    private static List<WatcherEntity> watchers(TestHost game, String name) {
        return game.host.server().m_129783_().entities().stream().filter(entity -> entity instanceof WatcherEntity
            && entity.m_5446_().getString().equals(name)).map(WatcherEntity.class::cast).toList();
    }

    @Test
    void anticipationOpensTheNearestClosedWoodenDoorTrapdoorOrGate() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Among wooden ones, from 0.5 64 0.5 the door at 3 64 0 is nearest, the gate at -4 64
            // 0 next and the trapdoor at 0 64 5 last; the iron door and trapdoor are nearer still
            // but must be skipped.
            game.run("/setblock 3 64 0 oak_door", "/setblock 0 64 5 oak_trapdoor", "/setblock -4 64 0 oak_fence_gate",
                "/setblock 1 64 2 iron_door", "/setblock 2 65 -1 iron_trapdoor", "/tp 0.5 64 0.5 0 0", "/twr anticipation");
            assertTrue(game.logged("3 64 0 = minecraft:oak_door[facing=north,half=lower,open=true,powered=false] (by the mod)"));
            assertTrue(game.logged("[sound -> Dev] minecraft:block.wooden_door.open at 3 64 0"));

            // Three more tries open the gate, then the trapdoor, then find nothing closed.
            game.run("/twr anticipation", "/twr anticipation", "/twr anticipation");
            assertTrue(game.logged("[sound -> Dev] minecraft:block.fence_gate.open at -4 64 0"), "the gate is nearer than the trapdoor");
            assertTrue(game.logged("[sound -> Dev] minecraft:block.wooden_trapdoor.open at 0 64 5"));
            assertTrue(game.logged("twr anticipation: nothing happened"), "all open, iron ones are not touched");
            assertFalse(game.logged("iron_door[facing=north,half=lower,open=true"));
        }
    }

    @Test
    void anticipationReachesTwelveBlocksAndThreeUpOrDown() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // 13 blocks along x and 4 above the player's y are each just out of reach, so nothing
            // opens; 12 along z and 3 above is within reach.
            game.run("/setblock 13 64 0 oak_door", "/setblock 0 68 0 oak_trapdoor", "/tp 0.5 64 0.5", "/twr anticipation");
            assertTrue(game.logged("twr anticipation: nothing happened"));
            game.run("/setblock 0 67 -12 oak_trapdoor", "/twr anticipation");
            assertTrue(game.logged("0 67 -12 = minecraft:oak_trapdoor[facing=north,open=true,powered=false] (by the mod)"));
        }
    }

    @Test
    void familiarBlockIsCorruptedThenPutBackWhenDueOrWhenTheServerStops() throws Exception {
        // Not in try-with-resources, because close() is called midway and its log is read
        // afterwards.
        TestHost game = new TestHost(runDirectory);
        // A 19 by 19 stone brick floor under the player gives the corruption a familiar block; the
        // second request while one is pending must be refused.
        game.run("/fill -9 63 -9 9 63 9 stone_bricks", "/tp 0.5 64 0.5", "/twr familiarity_corruption", "/twr familiarity_corruption");
        String corrupted = changedTo(game, "minecraft:cracked_stone_bricks");
        assertTrue(game.logged("twr familiarity_corruption: it happened"));
        assertTrue(game.logged("twr familiarity_corruption: nothing happened"), "one corruption at a time");

        // 18000 ticks is 900 s at 20 ticks a second, the top of the 300-900 s window, so the
        // restore must have happened.
        game.run("tick 18000");
        assertEquals(corrupted, changedTo(game, "minecraft:stone_bricks"), "put back within 300-900 s");

        game.run("/twr familiarity_corruption");
        String again = changedTo(game, "minecraft:cracked_stone_bricks");
        // Stopping the server must put the pending block back before it ends.
        game.close();
        assertEquals(again, changedTo(game, "minecraft:stone_bricks"), "put back when the server stops");

        // after twenty places walked through, a new one where the player settles becomes familiar too (in the nether,
        // where the Watcher's own events leave the quiet periods to it)
        try (TestHost walker = new TestHost(runDirectory.resolve("walker"))) {
            walker.run("/execute in the_nether run tp 0.5 64 0.5", "/fill 190 63 300 850 63 300 stone");
            // Twenty stops 32 blocks apart along the stone strip, from x 200.5 to 808.5, each held
            // for 400 ticks.
            for (int place = 0; place < 20; place++) {
                walker.run("/execute in the_nether run tp " + (200.5 + place * 32) + " 64 300.5", "tick 400");
            }
            // Then the player settles on new stone bricks at the origin for 1400 ticks and steps
            // along a stone strip to x 40.5, 40 blocks away.
            walker.run("/fill -9 63 -9 9 63 9 stone_bricks", "/fill 10 63 0 45 63 0 stone", "/execute in the_nether run tp 0.5 64 0.5",
                "tick 1400", "/execute in the_nether run tp 40.5 64 0.5");
            // Up to 30 waits of 2400 ticks, stopping as soon as a crack has been logged.
            for (int wait = 0; wait < 30 && changedTo(walker, "minecraft:cracked_stone_bricks").equals("none"); wait++) {
                walker.run("tick 2400");
            }
            assertFalse(changedTo(walker, "minecraft:cracked_stone_bricks").equals("none"), "changed while the player is away");
        }
    }

    @Test
    void corruptionOutOfLoadedChunksIsKeptAcrossARestartAndALaterChangeIsLeftAlone() throws Exception {
        String corrupted;
        try (TestHost game = new TestHost(runDirectory)) {
            // Time runs 18000 ticks first; the corruption is made in mossy cobblestone 1000 blocks
            // out and the player leaves at once, so that area is not loaded at stop.
            game.run("tick 18000", "/tp 1000.5 64 1000.5", "/fill 991 63 991 1009 63 1009 mossy_cobblestone",
                "/twr familiarity_corruption", "/tp 0.5 64 0.5");
            corrupted = changedTo(game, "minecraft:cobblestone");
            game.close();
            // No restore may be logged at close, so the pending corruption must be what is kept
            // for the next start.
            assertFalse(game.logged(corrupted + " = minecraft:mossy_cobblestone (by the mod)"), "not loaded when the server stopped");
        }
        try (TestHost game = new TestHost(runDirectory)) {
            // The second host on the same directory loads the saved corruption, refuses a new one,
            // and puts the saved one back within 18000 ticks.
            game.run("/tp 1000.5 64 1000.5", "/twr familiarity_corruption", "tick 18000");
            assertTrue(game.logged("twr familiarity_corruption: nothing happened"), "the saved one is still pending");
            assertEquals(corrupted, changedTo(game, "minecraft:mossy_cobblestone"), "put back 300-900 s after it was made");

            game.run("/twr familiarity_corruption");
            String again = changedTo(game, "minecraft:cobblestone");
            // Overwriting the corrupted block with stone means it is no longer what the mod left,
            // so at close it must not be turned back.
            game.run("/setblock " + again + " stone");
            game.close();
            assertFalse(game.logged(again + " = minecraft:mossy_cobblestone (by the mod)"), "changed since: left alone");
        }
    }

    @Test
    void petsOfThePlayerShyAwayFromADoorButOthersAreLeftAlone() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Alex is joined so the next step can ask for pets of a player who owns none.
            game.run("join Alex", "/summon minecraft:wolf 3 64 3", "/tp 0.5 64 0.5", "/twr pet_avoidance");
            assertTrue(game.logged("twr pet_avoidance: nothing happened"), "a wild wolf is nobody's pet");

            // The wolf and cat summoned with tamed are Dev's, as the later requests show; asking
            // for Alex's pets finds none.
            game.run("/summon minecraft:wolf 0 64 -2 tamed", "/summon minecraft:cat -3 64 3 tamed", "/setblock 0 64 -5 oak_door",
                "/twr pet_avoidance Alex");
            assertTrue(game.logged("twr pet_avoidance: nothing happened"), "not Alex's pets");

            // Each request picks the nearest pet not already shying: the wolf first, then the cat.
            game.run("/twr pet_avoidance", "/twr pet_avoidance");
            assertTrue(game.logged("[sound -> Dev] minecraft:entity.wolf.whine at 0.50 64.00 -1.50"), "the nearest pet first");
            assertTrue(game.logged("[sound -> Dev] minecraft:entity.cat.hiss at -2.50 64.00 3.50"), "then one not shying yet");

            game.run("tick 200");
            Vec3 door = new Vec3(0.5, 64.5, -4.5);
            Entity pet = game.host.server().m_129783_().entities().stream()
                .filter(entity -> entity instanceof Wolf wolf && wolf.m_21824_()).findFirst().orElseThrow();
            // The bound 81.0 is 9 squared, for the 9 blocks in the message.
            assertTrue(pet.m_20182_().m_82557_(door) > 81.0, "from 3 blocks it went 9 away from the door");
        }
    }

    /** Whom each hide packet to that receiver was about, and for how long (0: shown again). */
    private static List<String> hides(TestHost game, String receiver) {
        // Each entry is the value read with m_130259_ and the one read with m_130242_ joined by a
        // space, so it can be matched against an id prefix or "id 0".
        return game.payloads(receiver, MelroLor.HIDE_PLAYER_PACKET).stream().map(hide -> hide.m_130259_() + " " + hide.m_130242_()).toList();
    }

    private static String lastHide(TestHost game, String receiver) {
        // The newest hide packet to that receiver; fails if none was received.
        return hides(game, receiver).get(hides(game, receiver).size() - 1);
    }

    @Test
    void missingFriendIsReplacedForTheWitnessByACopyWalkingTheirPath() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("join Alex", "/tp 0.5 64 0.5 -90 0");
            // Alex moves one block a step along x 30 from z -12 to 0, 40 ticks each, laying down
            // the path the copy replays.
            for (int z = -12; z <= 0; z++) {
                game.run("/tp Alex 30 64 " + z, "tick 40");
            }
            game.run("/twr one_missing_person");
            assertTrue(game.logged("twr one_missing_person: nothing happened"), "two players are not a group");

            // With Sam joined, Dev becomes the witness and Alex the one missing.
            game.run("join Sam", "/twr one_missing_person", "tick 1");
            assertTrue(game.logged("twr one_missing_person: it happened"));
            WatcherEntity copy = watchers(game, "Alex").get(0);
            UUID alex = game.host.player("Alex").m_20148_();
            // The witness is told to hide the real Alex while Sam and Alex are told to hide the
            // copy, so only Dev sees it.
            assertTrue(lastHide(game, "Dev").startsWith(alex + " "), "Alex is hidden from the witness");
            assertTrue(lastHide(game, "Sam").startsWith(copy.m_20148_() + " "), "the copy from everyone else");
            assertTrue(lastHide(game, "Alex").startsWith(copy.m_20148_() + " "));
            assertTrue(game.logged("[drawn] the_world_remembers:watcher Alex"));
            double startZ = copy.m_20189_();

            int start = game.logLines();
            game.run("tick 100");
            // The copy replays the recorded path from its start, so after 100 ticks its z has
            // grown by over a block.
            assertTrue(copy.m_20189_() > startZ + 1.0, "it walks where Alex walked");
            assertTrue(game.logged("[drawn] no longer: minecraft:player Alex"), "gone from the witness's world");
            assertFalse(game.linesSince(start).stream().anyMatch(line -> line.startsWith("[drawn] minecraft:player Alex")));

            // By 520 ticks in all, the copy's m_213877_ must be true and a hide of 0 for Alex sent
            // to Dev.
            game.run("tick 420");
            assertTrue(copy.m_213877_(), "over within 25 s");
            assertTrue(hides(game, "Dev").contains(alex + " 0"), "shown again");
            assertTrue(game.linesSince(start).stream().anyMatch(line -> line.startsWith("[drawn] minecraft:player Alex")));
        }
    }

    @Test
    void missingFriendEpisodeEndsWhenTheyMeetOrAnyoneComesGoesOrChangesDimension() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("join Alex", "join Sam", "/tp Alex 30 64 0", "/twr one_missing_person");
            assertTrue(game.logged("twr one_missing_person: nothing happened"), "Alex has no path to replay yet");
            int start = game.logLines();
            // After 520 ticks Alex has a path, but Dev at x 22 is 8 blocks from Alex at 30, inside
            // the 10-block limit.
            game.run("tick 520", "/tp 22 64 0", "/twr one_missing_person");
            assertTrue(answered(game, start, "one_missing_person: nothing happened"), "Alex is less than 10 blocks away");
            String alexShown = game.host.player("Alex").m_20148_() + " 0";
            // Each way to end the episode is tried in turn: Dev moving within 4 blocks of Alex, a
            // new player joining, Sam going to the nether, and Alex leaving.
            for (String end : new String[] {"/tp 26 64 0", "join Kim", "/execute in the_nether run tp Sam 0 64 0", "leave Alex"}) {
                // Counts earlier show-again packets for Alex so each end must add exactly one.
                int shown = (int) hides(game, "Dev").stream().filter(alexShown::equals).count();
                // Back at the origin, 29.5 blocks from Alex, a new episode must start with exactly
                // one copy.
                game.run("/tp 0.5 64 0.5", "/twr one_missing_person", "tick 1");
                assertEquals(1, watchers(game, "Alex").size(), end);
                game.run(end, "tick 1");
                assertTrue(watchers(game, "Alex").isEmpty(), end);
                assertEquals(shown + 1, hides(game, "Dev").stream().filter(alexShown::equals).count(), end);
            }
        }
    }

    @Test
    void takenItemComesBackIntoItsOldSlot() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // key 2 selects hotbar slot 1 holding the pickaxe; the test takes it, emptying that
            // slot and leaving one return pending.
            game.run("/give apple", "/give iron_pickaxe", "tick 1", "key 2", "/twr returned_item_test", "/twr pending_return_count");
            assertTrue(game.logged("[inventory -> Dev] slot 1 = empty"));
            assertTrue(game.logged("twr pending_return_count: 1"));

            // key 1 selects slot 0, the apple is dropped and left behind by the teleport, so slot
            // 0 is free, yet the pickaxe must come back into slot 1.
            game.run("key 1", "key drop", "/tp 20 64 20", "tick 40", "/twr pending_return_count");
            assertTrue(game.logged("[inventory -> Dev] slot 1 = 1 minecraft:iron_pickaxe"), "not into the first free slot, 0");
            assertTrue(game.logged("twr pending_return_count: 0"));
            game.run("/twr returned_item_test");
            assertTrue(game.logged("twr returned_item_test: nothing happened"), "nothing in hand");
        }
    }

    @Test
    void returnMergesIntoTheStackOrWaitsForRoomAcrossARestart() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Five apples in slot 0: the first test takes one, the second is refused, the first
            // return_due merges it back and the second has nothing to do.
            game.run("/give apple 5", "/twr returned_item_test", "/twr returned_item_test", "/twr return_due", "/twr return_due");
            assertTrue(game.logged("twr returned_item_test: nothing happened"), "one item at a time");
            assertTrue(game.logged("[inventory -> Dev] slot 0 = 5 minecraft:apple"), "merged back into the stack");
            assertTrue(game.logged("twr return_due: nothing happened"), "nothing left to return");

            // 35 unstackable swords plus the apples fill all 36 slots; slot 1's sword is taken and
            // another given sword fills that slot, so the return has no room.
            game.run("/give iron_sword 35", "key 2", "/twr returned_item_test", "/give iron_sword", "/twr return_due");
            assertTrue(game.logged("twr return_due: nothing happened"));
        }
        try (TestHost game = new TestHost(runDirectory)) {
            // The new host on the same directory still has the return pending after 600 ticks
            // because every slot is still full.
            game.run("tick 600", "/twr pending_return_count");
            assertTrue(game.logged("twr pending_return_count: 1"), "remembered across the restart, and still no room");
            int start = game.logLines();
            // Dropping the held sword from slot 1 and moving away frees that slot, and the waiting
            // sword comes back there.
            game.run("key drop", "/tp 20 64 20", "tick 600");
            assertTrue(game.linesSince(start).contains("[inventory -> Dev] slot 1 = 1 minecraft:iron_sword"));
        }
    }

    @Test
    void persistentStrangerWalksItsRoutineAndItsEncountersAreCounted() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Before any encounter the summary gives name, preferred item, routine number and
            // encounter count.
            game.run("/twr stranger_summary", "/twr persistent_stranger", "tick 1");
            assertTrue(game.logged("twr stranger_summary: localhost / minecraft:iron_sword / routine 2 / encounters 0"));
            assertTrue(game.logged("twr persistent_stranger: it happened"));
            WatcherEntity stranger = watchers(game, "localhost").get(0);
            Vec3 start = stranger.m_20182_();
            game.run("tick 200");
            assertTrue(game.logged("[drawn] the_world_remembers:watcher localhost texture=minecraft:textures/block/black_concrete.png"));
            assertTrue(game.logged("also=minecraft:textures/item/iron_sword.png"), "it holds its preferred item");
            // Over 200 ticks it must move more than 25.0 by m_82557_ from where it was placed.
            assertTrue(stranger.m_20182_().m_82557_(start) > 25.0, "it walks its routine");
            assertTrue(game.logged("= minecraft:cobblestone (by the mod)"), "routine 2 places a block");
        }
        try (TestHost game = new TestHost(runDirectory)) {
            // After the restart the count of 4 is the first run's encounter carried over plus
            // three more here, and one request must be refused.
            game.run("/twr persistent_stranger", "/twr persistent_stranger", "/twr persistent_stranger", "/twr persistent_stranger",
                "/twr stranger_summary");
            assertTrue(game.logged("twr persistent_stranger: nothing happened"), "no more than three at once");
            assertTrue(game.logged("twr stranger_summary: localhost / minecraft:iron_sword / routine 2 / encounters 4"));
        }
    }
}
