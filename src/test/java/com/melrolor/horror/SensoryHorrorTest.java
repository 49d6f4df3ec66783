/*
 * Drives a TestHost game through console commands, key presses and ticks, then decodes each
 * sensory cue packet sent to the player named Dev to check which sound played, in which category
 * and where. Cues are scheduled rather than sent at once, so each test runs ticks before reading
 * them and compares a cue's z with the way the player faces. The last test lowers the shared
 * SensoryHorror.TUNING values to force a natural step and puts them back in a finally block, so
 * later tests see the normal tuning.
 */
package com.melrolor.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.TestHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SensoryHorrorTest {
    @TempDir
    Path runDirectory;

    /**
     * read takes the fields in the order the payload carries them, and finds the category by its
     * ordinal in SoundSource.values().
     */
    record Cue(String sound, SoundSource source, double x, double y, double z, float volume) {
        static Cue read(FriendlyByteBuf buffer) {
            return new Cue(buffer.m_130281_().toString(), SoundSource.values()[buffer.m_130242_()],
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat());
        }
    }

    /**
     * Decodes every cue payload sent to Dev so far, so an empty list means no cue has arrived yet.
     */
    private static List<Cue> cues(TestHost game) {
        return game.payloads("Dev", MelroLor.SENSORY_CUE_PACKET).stream().map(Cue::read).toList();
    }

    @Test
    void extraStepSoundsBehindThePlayer() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Yaw 0 faces the player south, toward +z, so a step behind the player at z 0.5 lands
            // at a lower z.
            game.run("/tp 0.5 64 0.5 0 0", "/twr extra_step");
            assertTrue(game.logged("twr extra_step: it happened"));
            // The command sends nothing at once, and the step is there within the next ten ticks.
            assertTrue(cues(game).isEmpty());

            game.run("tick 10");
            Cue cue = cues(game).get(0);
            assertEquals("minecraft:block.grass.step", cue.sound());
            assertEquals(SoundSource.PLAYERS, cue.source());
            assertTrue(cue.z() < -0.5, "behind a player who faces south");
            // The cue travels inside the shared play_payloads envelope, with sensory_cue named as
            // its logical channel.
            assertTrue(game.logged("[packet -> Dev] the_world_remembers:play_payloads ClientboundEnvelope(logicalChannel=the_world_remembers:sensory_cue"));
        }
    }

    @Test
    void delayedEchoRepeatsTheDoorThePlayerUsed() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Pitch 20 tilts the view down onto the door at z 3, and the use key opens it as Dev,
            // which the next assertion confirms.
            game.run("/setblock 0 64 3 oak_door", "/tp 0.5 64 0.5 0 20", "key use");
            assertTrue(game.logged("0 64 3 = minecraft:oak_door[facing=north,half=lower,open=true,powered=false] (Dev)"));

            // With the echo due 20 ticks after the command, 19 ticks must still show nothing and
            // 21 must show the echo.
            game.run("/twr delayed_action_echo", "tick 19");
            assertTrue(cues(game).isEmpty(), "the echo comes 20 ticks later");
            game.run("tick 2");
            Cue cue = cues(game).get(0);
            assertEquals("minecraft:block.wooden_door.open", cue.sound(), "the sound of the click the player made");
            assertEquals(SoundSource.BLOCKS, cue.source());
            // 3.5 is the centre of the door's block at z 3.
            assertEquals(3.5, cue.z());
        }
    }

    @Test
    void delayedEchoRepeatsABrokenBlockOrTheFloorButNotInTheAir() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Holding attack for 70 ticks breaks the cobblestone in front of the player, and that
            // break becomes the action the echo repeats.
            game.run("/setblock 0 64 2 cobblestone", "/tp 0.5 64 0.5 0 20", "key attack", "tick 70");
            assertTrue(game.logged("0 64 2 = minecraft:air (broken by Dev)"));
            game.run("/twr delayed_action_echo", "tick 21");
            assertEquals("minecraft:block.stone.break", cues(game).get(0).sound());
        }
        try (TestHost game = new TestHost(runDirectory)) {
            // At y 100 the player is in the air, so the command reports nothing; after the
            // 200-tick fall the player stands on the ground and the echo falls back to the floor's
            // break sound.
            game.run("/tp 0.5 100 0.5", "/twr delayed_action_echo");
            assertTrue(game.logged("twr delayed_action_echo: nothing happened"));

            game.run("tick 200", "/twr delayed_action_echo", "tick 21");
            assertEquals("minecraft:block.grass.break", cues(game).get(0).sound(), "landed: the floor is echoed");
        }
    }

    @Test
    void invisibleFollowerWalksBehindThenStops() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The query before and after starting the follower reports it off and then on, so both
            // answers must be in the log.
            game.run("/twr is_invisible_follower_active", "/twr invisible_following", "/twr is_invisible_follower_active");
            assertTrue(game.logged("twr is_invisible_follower_active: false"));
            assertTrue(game.logged("twr is_invisible_follower_active: true"));

            game.run("tick 60");
            List<Cue> steps = cues(game);
            assertFalse(steps.isEmpty());
            // Every footstep cue of the 60 ticks must have a negative z.
            assertTrue(steps.stream().allMatch(step -> step.z() < 0), "always behind the player");

            game.run("tick 500", "/twr is_invisible_follower_active");
            assertTrue(game.logged("twr is_invisible_follower_active: false"));
        }
    }

    @Test
    void naturalExtraStepAfterAWalkThenQuietPacing() throws Exception {
        // TUNING is one static object shared by every test in the run, so the five fields changed
        // below are saved first and restored in the finally block.
        SensoryHorror.Tuning tuning = SensoryHorror.TUNING;
        int[] saved = {tuning.extraStepInitialMin, tuning.extraStepInitialMax, tuning.extraStepNaturalRoll,
            tuning.extraStepCooldownMin, tuning.extraStepCooldownMax};
        tuning.extraStepInitialMin = tuning.extraStepInitialMax = 0;
        tuning.extraStepNaturalRoll = 1;
        // With the initial delay and the cooldown at zero, a missing cue after the second walk
        // cannot come from these two values.
        tuning.extraStepCooldownMin = tuning.extraStepCooldownMax = 0;
        try (TestHost game = new TestHost(runDirectory)) {
            // Each pair of forward-key commands brackets a 30-tick walk, and the 25 ticks after it
            // give the step that follows the walk's end time to arrive.
            game.run("key forward", "tick 30", "key forward", "tick 25");
            assertEquals(1, cues(game).size(), "a step after the walk stopped");

            game.run("key forward", "tick 30", "key forward", "tick 25");
            // The count covers all cues so far, so staying at 1 means the second walk brought no
            // new one.
            assertEquals(1, cues(game).size(), "UneasePacing keeps the next natural cue minutes away");
        } finally {
            tuning.extraStepInitialMin = saved[0];
            tuning.extraStepInitialMax = saved[1];
            tuning.extraStepNaturalRoll = saved[2];
            tuning.extraStepCooldownMin = saved[3];
            tuning.extraStepCooldownMax = saved[4];
        }
    }
}
