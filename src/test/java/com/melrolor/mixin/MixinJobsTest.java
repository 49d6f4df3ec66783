/*
 * Runs the game through TestHost with console-style commands and checks two behaviours: apples the
 * mod remembers after they are dropped, and a pause menu that shows its own buttons once armed.
 * dropUntilRemembered drops apples until the /twr pending count reports one remembered item. One
 * drop test then moves away and waits past despawn, and the other stays put so the apple is picked
 * up. Each test gets its own temporary run directory.
 */
package com.melrolor.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.forge.network.TestHost;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixinJobsTest {
    @TempDir
    Path runDirectory;

    // Drops one apple a tick until the mod marks one (it picks one drop in twelve).
    private static int dropUntilRemembered(TestHost game) {
        int start = game.logLines();
        // At most 64 drops, which is the stack that both drop tests give before calling this.
        for (int drops = 0; drops < 64; drops++) {
            // The wait alternates between 1 and 2 ticks: the first drop waits 1 tick, the second
            // 2, the third 1, and so on.
            game.run("key drop", "tick " + (1 + drops % 2), "/twr pending_return_count");
            // linesSince(start) covers every drop so far, so a count of 1 logged after any earlier
            // drop also ends the loop.
            if (game.linesSince(start).contains("[system -> Dev] twr pending_return_count: 1")) {
                return drops;
            }
        }
        throw new AssertionError("no dropped item was remembered");
    }

    @Test
    void droppedItemThatDespawnsIsRememberedAndComesBack() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/give apple 64", "/tp 0.5 64 0.5 0 0");
            dropUntilRemembered(game);

            // The player moves 40 blocks away, then 6001 ticks pass, one more than Minecraft's
            // 6000-tick item despawn time.
            game.run("/tp 40 64 0", "tick 6001", "/twr pending_return_count", "/twr return_due");
            assertTrue(game.logged("minecraft:item minecraft:apple"));
            // The last 40 log lines are taken after the commands, so the pending count answered
            // above falls inside them.
            List<String> after = game.linesSince(game.logLines() - 40);
            assertTrue(after.contains("[system -> Dev] twr pending_return_count: 1"), "still remembered once it despawned");
            assertTrue(game.logged("twr return_due: it happened"), "its despawn was confirmed, so it can come back");
        }
    }

    @Test
    void droppedItemPickedUpAgainIsForgotten() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Pitch 90 looks straight down, so the apple falls at the player's feet; 60 ticks
            // outlast the usual 40-tick pickup delay of a player's drop.
            game.run("/give apple 64", "/tp 0.5 64 0.5 0 90");
            dropUntilRemembered(game);

            int start = game.logLines();
            game.run("tick 60", "/twr pending_return_count");
            assertTrue(game.linesSince(start).contains("[system -> Dev] twr pending_return_count: 0"));
        }
    }

    @Test
    void armedPauseMenuSpeaksForHimOnce() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr arm_fake_pause_menu", "tick 1", "key escape", "tick 1");
            assertTrue(game.logged("[screen] text \"RETURN TO HIS WORLD\""));
            assertTrue(game.logged("[screen] text \"SETTINGS HE ALLOWS\""));
            assertTrue(game.logged("[screen] text \"LEAVE WHILE ALLOWED\""));

            int start = game.logLines();
            // Escape closes the armed menu and escape again reopens it; this second menu must be
            // the normal one with "Back to Game".
            game.run("key escape", "tick 1", "key escape", "tick 1");
            assertTrue(game.linesSince(start).stream().anyMatch(line -> line.contains("\"Back to Game\"")));
        }
    }
}
