/*
 * Checks how the client draws the Watcher and where it plays sensory cues, by summoning or
 * triggering effects through TestHost console lines. It then matches drawn, heard and particle
 * lines in the log.
 */
package com.melrolor.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.forge.network.TestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientSideTest {
    @TempDir
    Path runDirectory;

    @Test
    void watcherIsDrawnWithItsModelTextureAndNameTag() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Summoned 3 blocks ahead with no player to mimic, it is drawn in black concrete; 288
            // vertices are 12 boxes of 24, six faces of four each.
            game.run("/summon the_world_remembers:watcher ~ ~ ~3", "tick 2");
            assertTrue(game.logged("[drawn] the_world_remembers:watcher localhost texture=minecraft:textures/block/black_concrete.png vertices=288"),
                "no mimicked player: the renderer's own texture, on the 12 boxes of the Watcher's model");
            // The first summon gives no name, so no name tag may be logged.
            assertFalse(game.logged("nametag=\"localhost\""), "an unnamed entity has no name tag");

            // With Bob joined, fake_attack makes a copy of Bob; turning to yaw 90 and two ticks
            // let it be drawn with his skin and name tag.
            game.run("join Bob", "/twr fake_attack", "/tp 0.5 64 0.5 90 0", "tick 2"); // it comes from the west
            assertTrue(game.logged("[drawn] the_world_remembers:watcher Bob texture=minecraft:textures/entity/player/slim/makena.png"),
                "a copy of Bob wears Bob's skin");
            assertTrue(game.logged("nametag=\"Bob\""));
        }
    }

    @Test
    void sensoryCuesArePlayedWhereTheyAreSent() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Facing +z from 0.5 64 0.5, the extra step sounds behind the player at z -1.05, just
            // above the floor at y 64.02.
            game.run("/tp 0.5 64 0.5 0 0", "/twr extra_step", "tick 10");
            assertTrue(game.logged("[hear -> Dev] minecraft:block.grass.step at 0.50 64.02 -1.05"));

            // 480 ticks give the following effect time to leave a footprint of the grass block
            // underneath, seen as two block particles.
            game.run("/twr invisible_following", "tick 480");
            assertTrue(game.logged("[particles -> Dev] 2 minecraft:block minecraft:grass_block"),
                "now and then a footprint of the floor block");
        }
    }
}
