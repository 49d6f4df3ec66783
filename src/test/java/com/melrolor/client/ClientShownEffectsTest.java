/*
 * Exercises effects shown on the local client by sending console lines to a TestHost, advancing
 * ticks and reading the log lines it records. The effects are photos, camera takeovers, blackouts,
 * ghost blocks, map markers, subtitles, chat takeover and faked player departures. Several tests
 * note logLines() before the step under test and search only linesSince that index, so earlier
 * output cannot satisfy an assertion. Positions are read straight from the local player through z,
 * and packet contents through payloads, and compared against what was drawn.
 */
package com.melrolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.client.mixin.ChatScreenAccessor;
import com.melrolor.forge.network.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientShownEffectsTest {
    @TempDir
    Path runDirectory;

    /**
     * Substring match rather than equality, because log lines carry coordinates and names after
     * the fixed prefix being searched for.
     */
    private static boolean any(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Gives the first line containing text, or -1 when none does; the photo test compares these
     * indices to prove the order of camera, screenshot and camera return.
     */
    private static int indexOf(List<String> lines, String text) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists the file names in the screenshots/localhost folder of the run directory, closing the
     * stream through try; Files.list throws if that folder was never created.
     */
    private List<String> photos() throws Exception {
        try (Stream<Path> files = Files.list(runDirectory.resolve("screenshots/localhost"))) {
            return files.map(file -> file.getFileName().toString()).toList();
        }
    }

    /**
     * The local player's z as read through m_20189_; tests face yaw 0, so walking forward raises
     * it, e.g. from 0.5 to above 0.6.
     */
    private static double z(TestHost game) {
        return game.host.localPlayer().m_20189_();
    }

    @Test
    void photoIsTakenFromThePhotographersSpotThenTheCameraComesBack() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // key f5 switches to third_person_back, which is why the camera's return line below
            // expects that mode and not first_person.
            game.run("/tp 0.5 64 0.5 0 0", "key f5", "tick 1");
            int start = game.logLines();
            // The impossible photo is asked for while the watched one is still pending, so it must
            // be dropped; three ticks let the pending shot finish.
            game.run("/twr take_watched_photo", "/twr take_impossible_photo", "tick 3");
            List<String> lines = game.linesSince(start);
            int away = indexOf(lines, "[camera] Dev sees through minecraft:armor_stand");
            int shot = indexOf(lines, "[screenshot] screenshots/localhost/seen_");
            int back = indexOf(lines, "[camera] Dev sees through minecraft:player Dev at 0.50 64.00 0.50 facing 0.0 0.0, third_person_back, fov 70");
            // All three indices must exist and be in order: the first_person armor stand view,
            // then the screenshot, then the player's own view; if shot or back were -1 a
            // comparison fails, and the joined lines become the failure message.
            assertTrue(away >= 0 && lines.get(away).contains("first_person") && away < shot && shot < back, String.join("\n", lines));
            assertTrue(any(lines, "[open] screenshots/localhost/seen_"), "handed to the platform's file opener");
            // Each name is cut after its first underscore, so a lone seen_… file gives [seen_];
            // any second file would make the list longer.
            assertEquals(List.of("seen_"), photos().stream().map(name -> name.substring(0, name.indexOf('_') + 1)).toList(),
                "a second photo while one is pending is dropped");

            // After a 200-tick wait, each kind of photo is requested with three ticks to be saved
            // before the next; the loop then needs one .png per prefix.
            game.run("tick 200", "/twr take_landmark_photo", "tick 3", "/twr take_impossible_photo", "tick 3", "/twr take_false_memory_photo", "tick 3");
            for (String prefix : List.of("landmark_", "impossible_", "memory_")) {
                assertTrue(photos().stream().anyMatch(name -> name.startsWith(prefix) && name.endsWith(".png")), prefix);
            }
        }
    }

    @Test
    void perspectiveTheftLooksOutOfTheWatcherWithTheControlsLocked() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Up at y 100 the first try must fail; the second, at ground level with forward and
            // attack held, must take the camera for 80 ticks.
            game.run("/tp 0.5 100 0.5", "/twr perspective_theft");
            assertTrue(game.logged("twr perspective_theft: nothing happened"), "no floor for the Watcher within reach");

            game.run("/tp 0.5 64 0.5 0 0", "/twr perspective_theft", "key forward", "key attack", "tick 80");
            assertTrue(game.logged("[camera] Dev sees through the_world_remembers:watcher localhost"));
            // With a 1e-6 tolerance, z must stay exactly at the teleport spot 0.5 while forward is
            // held through those 80 ticks.
            assertEquals(0.5, z(game), 1e-6, "held keys do nothing while the camera is away");
            // The 81st tick hands the camera back in first_person, since this test never pressed
            // f5.
            game.run("tick 1");
            assertTrue(game.logged("[camera] Dev sees through minecraft:player Dev at 0.50 64.00 0.50 facing 0.0 0.0, first_person, fov 70"));
            game.run("tick 5");
            // Five ticks of held forward must carry z past 0.6, more than 0.1 blocks from 0.5.
            assertTrue(z(game) > 0.6, "controls come back after 80 ticks");
        }
    }

    @Test
    void miningEchoCracksTheBlockBehindTheMinedOne() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Facing level, the block attacked is the stone at 0 65 2 with air behind it, so no
            // crack is sent and the effect stays armed for the next dig.
            game.run("/tp 0.5 64 0.5 0 0", "/setblock 0 65 2 stone", "/twr mining_echo", "tick 1", "key attack", "tick 5");
            assertFalse(game.logged("[block cracks -> Dev]"), "air behind the mined block: no echo, still armed");

            // Pitch 30 looks down onto the grass at 0 63 3; the echo lands one block further along
            // the facing at 0 63 4, sounds at that block's centre (+0.5 on x and z) and is cleared
            // within the 40 ticks.
            game.run("/tp 0.5 64 0.5 0 30", "key attack", "tick 40");
            assertTrue(game.logged("[block cracks -> Dev] 0 63 4 stage 0"), "one step behind the grass at 0 63 3, along the facing");
            assertTrue(game.logged("[hear -> Dev] minecraft:block.grass.hit at 0.50 63.50 4.50"));
            assertTrue(game.logged("[block cracks -> Dev] 0 63 4 cleared"));
        }
    }

    @Test
    void missingTimeBlacksOutAndMovesThePlayerWhileACopyWalksTheirPath() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Walking forward first gives the copy a recorded path to walk.
            game.run("/tp 0.5 64 0.5 0 0", "key forward", "tick 20", "key forward", "tick 5");
            int start = game.logLines();
            // Forward is pressed one tick into the effect and moved captures z then, so any later
            // change would mean the held key still worked.
            game.run("/twr missing_time", "tick 1", "key forward");
            double moved = z(game);
            game.run("tick 30");
            List<String> lines = game.linesSince(start);
            assertTrue(any(lines, "[tp] Dev to ") && any(lines, "[entity+] the_world_remembers:watcher Dev at"), String.join("\n", lines));
            // A 427 by 240 fill in colour #ff000000, fully opaque black, covering what the host
            // counts as the whole screen.
            assertTrue(any(lines, "[screen] fill 0 0 427 240 #ff000000"), "black over the whole screen");
            assertEquals(moved, z(game), 1e-6, "controls locked in the dark");
            game.run("tick 30");
            // Thirty plus thirty ticks after the command, the log must report that nothing is
            // drawn.
            assertTrue(game.linesSince(start).contains("[screen] nothing drawn"), "the blackout ends after 60 ticks");
        }
    }

    @Test
    void frozenWitnessHoldsACapturedFrameWithTheControlsLocked() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // At 1 + 78 = 79 ticks the frozen frame is still blitted and z is unchanged; the two
            // further ticks below pass the 80-tick hold.
            game.run("/tp 0.5 64 0.5 0 0", "/twr frozen_witness", "tick 1", "key forward", "tick 78");
            assertTrue(game.logged("[screen] blit minecraft:dynamic/localhost_frozen_"));
            assertTrue(game.logged("[entity+] the_world_remembers:watcher Dev"), "a replay copy");
            assertEquals(0.5, z(game), 1e-6);
            int start = game.logLines();
            game.run("tick 2");
            assertTrue(game.linesSince(start).contains("[screen] nothing drawn"), "released after 80 ticks");
        }
    }

    @Test
    void approachingMarkerMovesTowardHomeOnTheHeldMap() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr approaching_map_marker");
            assertTrue(game.logged("twr approaching_map_marker: nothing happened"), "no map in hand");

            // key use with the map in hand opens it, so a map_0 exists before the marker effect is
            // asked for.
            game.run("/give map", "/tp 0.5 64 0.5 0 0", "key use", "tick 1", "/twr approaching_map_marker", "tick 1");
            FriendlyByteBuf payload = game.payloads("Dev", MelroLor.MAP_MARKER_PACKET).get(0);
            // The first two values are read with m_130242_ and the next two doubles are skipped,
            // so the last two doubles are the target, doubled to be compared in map pixels.
            payload.m_130242_();
            payload.m_130242_();
            payload.readDouble();
            payload.readDouble();
            double targetX = payload.readDouble() * 2;
            double targetZ = payload.readDouble() * 2;
            game.run("tick 750");
            // Each RED_MARKER line for localhost is split on spaces, and words 5 and 6 are its
            // coordinates: "... \"localhost\" at 12.0 -40.0" gives 12.0 and -40.0.
            List<double[]> markers = game.linesSince(0).stream().filter(line -> line.startsWith("[map] map_0: RED_MARKER \"localhost\" at "))
                .map(line -> line.split(" ")).map(words -> new double[] {Double.parseDouble(words[5]), Double.parseDouble(words[6])}).toList();
            double first = Math.hypot(markers.get(0)[0] - targetX, markers.get(0)[1] - targetZ);
            double last = Math.hypot(markers.get(markers.size() - 1)[0] - targetX, markers.get(markers.size() - 1)[1] - targetZ);
            // The first marker must start over 100 pixels from the target and the last, after 750
            // ticks, be under 60% of that, e.g. 150 falling below 90.
            assertTrue(first > 100 && last < first * 0.6, first + " -> " + last + " map pixels from home");
        }
    }

    @Test
    void impossibleSubtitleShowsOnlyWithSubtitlesOn() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // With subtitles not yet turned on in this host, the first request must show nothing.
            game.run("/twr impossible_subtitle", "tick 1");
            assertFalse(game.logged("[subtitle -> Dev]"));
            game.run("subtitles on", "/twr impossible_subtitle", "tick 1");
            assertTrue(game.logged("[subtitle -> Dev] \""));
        }
    }

    @Test
    void ghostWallIsOnTheLocalClientOnlyAndGoesAway() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Standing at 0.5 64 0.5 facing along z, the wall goes up at 0 65 4 on this client
            // only.
            game.run("/tp 0.5 64 0.5 0 0", "/twr ghost_blocks", "tick 1");
            assertTrue(game.logged("[block -> Dev] overworld 0 65 4 = minecraft:dark_oak_planks (this client only)"));
            BlockPos wall = new BlockPos(0, 65, 4);
            // The same m_60795_ check must be true on the level reached from the server-side
            // player and false on the client's f_91073_.
            assertTrue(game.host.localPlayer().m_284548_().m_8055_(wall).m_60795_(), "the server's world is unchanged");
            assertFalse(game.host.client().f_91073_.m_8055_(wall).m_60795_());
            game.run("tick 100");
            assertTrue(game.logged("[block -> Dev] overworld 0 65 4 = minecraft:air (as on the server again)"));

            // Stone across x -1 to 1 and y 64 to 66 at z 4 leaves no air for the wall, so the
            // effect is refused.
            game.run("/fill -1 64 4 1 66 4 stone", "/twr ghost_blocks");
            assertTrue(game.logged("twr ghost_blocks: nothing happened"), "no air left where the wall would stand");
        }
    }

    @Test
    void sleepParalysisSlowsThePlayerAndAWatcherVisits() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // paralysed is how far z moved from 0.5 while forward was held between the two key
            // forward lines under the effect.
            game.run("/tp 0.5 64 0.5 0 0", "/twr sleep_paralysis", "key forward", "tick 20", "key forward");
            double paralysed = z(game) - 0.5;
            assertTrue(game.logged("[chat shown -> Dev] <localhost> do not wake up yet"));
            assertTrue(game.logged("[entity+] the_world_remembers:watcher localhost"));
            // After 130 more ticks the same 20-tick walk from the same spot is repeated at normal
            // speed; the slowed distance must be under three quarters of it.
            game.run("tick 130", "/tp 0.5 64 0.5 0 0", "key forward", "tick 20");
            assertTrue(paralysed < 0.75 * (z(game) - 0.5), paralysed + " blocks paralysed against " + (z(game) - 0.5));
        }
    }

    @Test
    void chatTakeoverTypesItselfAndSendsNothing() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr chat_takeover", "tick 1");
            // The packet's string, read with a length limit of 256, is the text the chat types by
            // itself.
            String message = game.payloads("Dev", MelroLor.CHAT_TAKEOVER_PACKET).get(0).m_130136_(256);
            // escape, typing zz and enter stand for the player trying to cancel or type; after 1 +
            // 5 = 6 ticks at one character every 3 ticks, exactly two characters must be in the
            // box.
            game.run("tick 5", "key escape", "type zz", "key enter");
            assertTrue(game.logged("[screen] text \"" + message.substring(0, 2) + "\" at "), "a character every 3 ticks");
            // The box is read through the mixin accessor on the open screen f_91080_, not from the
            // log.
            assertEquals(message.substring(0, 2), ((ChatScreenAccessor) game.host.client().f_91080_).melroLor$getInput().m_94155_(),
                "the player's own keys do nothing");
            // Three ticks per character plus 100 to spare, so the whole message is typed and the
            // screen closed.
            game.run("tick " + (message.length() * 3 + 100));
            assertTrue(game.logged("[screen] text \"" + message + "\" at "));
            assertTrue(game.logged("[screen] nothing drawn"), "closed");
            assertFalse(game.logged("[chat -> "), "nothing is sent");
        }
    }

    @Test
    void fakeLogoutLeavesOnlyLocalhostAndYou() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr fake_logout");
            assertTrue(game.logged("twr fake_logout: nothing happened"), "alone");

            // Bob joins and Dev turns to yaw -90; holding tab draws the player list, so its names
            // appear as screen text.
            game.run("join Bob", "/tp 0.5 64 0.5 -90 0", "tick 1");
            int start = game.logLines();
            game.run("/twr fake_logout", "key tab", "tick 2");
            List<String> lines = game.linesSince(start);
            // Both the fake leave message and Bob's entity no longer being drawn must appear after
            // start.
            assertTrue(lines.contains("[system -> Dev] [yellow] Bob left the game") && lines.contains("[drawn] no longer: minecraft:player Bob"));
            assertTrue(any(lines, "[screen] text \"Dev\"") && !any(lines, "[screen] text \"Bob\""), "Bob gone from the tab list");
            game.run("tick 200");
            // Searching from start again, Bob's name is drawn in the tab list once more after 200
            // ticks.
            assertTrue(any(game.linesSince(start), "[screen] text \"Bob\""), "back after 200 ticks");
        }
    }

    @Test
    void falseDisconnectHidesTheOtherPlayerUntilTheyRejoin() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr false_disconnect_freeze");
            assertTrue(game.logged("twr false_disconnect_freeze: nothing happened"), "nobody to see it");

            game.run("join Bob", "/tp 0.5 64 0.5 -90 0", "tick 1");
            int start = game.logLines();
            // The attack two ticks in tests that Bob can't be hit while hidden, so no hurt line
            // may appear.
            game.run("/twr false_disconnect_freeze Bob", "key tab", "tick 2", "key attack");
            assertTrue(game.logged("[system -> Dev] [yellow] Bob left the game") && game.logged("[drawn] no longer: minecraft:player Bob"));
            assertFalse(game.logged("[screen] text \"Bob\""), "nor in the tab list");
            assertFalse(game.logged("[hurt] minecraft:player Bob"), "nor under the crosshair");

            // After 200 ticks Bob is announced as joining again and the same attack now reaches
            // him.
            game.run("tick 200", "key attack");
            assertTrue(game.linesSince(start).contains("[system -> Dev] [yellow] Bob joined the game"));
            assertTrue(game.logged("[screen] text \"Bob\"") && game.logged("[hurt] minecraft:player Bob"));
            assertTrue(game.logged("[screen] blit minecraft:textures/block/black_concrete.png"), "localhost's black face in the tab list");
        }
    }
}
