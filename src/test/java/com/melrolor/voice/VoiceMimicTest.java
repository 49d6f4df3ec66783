/*
 * Tests voice mimicry through TestHost using fake mic input read from hex frame files,
 * /voiceconsent toggles and /twr queries. It checks which clips are stored for each player, and
 * that a replay streams a clip only to consenting listeners through a watcher named after the
 * speaker. It also checks that playback stops or waits depending on consent and distance. answer
 * returns the value of the first "twr " line logged after a command, and mimicOf finds the watcher
 * by its name among the entities of the server level.
 */
package com.melrolor.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.entity.WatcherEntity;
import com.melrolor.forge.network.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostLog;

class VoiceMimicTest {
    @TempDir
    Path runDirectory;

    /** A file for the console's mic command: that many frames, one a line in hex. */
    private String frames(int count) throws Exception {
        Path file = Files.createTempFile(runDirectory, "mic", ".hex");
        Files.writeString(file, IntStream.range(0, count).mapToObj(i -> String.format("%04x", i)).collect(Collectors.joining("\n")));
        return file.toString();
    }

    /** The one-line answer of a /twr command. */
    private static String answer(TestHost game, String command) {
        int start = game.logLines();
        game.run(command);
        // The greedy ".*: " strips everything up to the last ": ", so "[system -> Dev] twr
        // stored_clip_count Bob: 12" gives "12"; it throws if no line contains "twr ".
        return game.linesSince(start).stream().filter(line -> line.contains("twr ")).findFirst().orElseThrow().replaceAll(".*: ", "");
    }

    private static WatcherEntity mimicOf(TestHost game, String speaker) {
        // Throws NoSuchElementException when no watcher carries that name.
        return game.host.server().m_129783_().entities().stream().filter(entity -> entity instanceof WatcherEntity
            && entity.m_7755_().getString().equals(speaker)).map(WatcherEntity.class::cast).findFirst().orElseThrow();
    }

    @Test
    void onlyConsentingVoicesAreKeptInClipsOfFifteenToTwoHundredFramesTwelveAtMost() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            assertEquals("true", answer(game, "/twr is_available"));
            // Ten frames are sent before consent and ten after; the later ten are still below the
            // 15-frame minimum, so no clip is kept.
            game.run("join Bob", "mic Bob " + frames(10), "tick 5", "as Bob /voiceconsent on", "mic Bob " + frames(10), "tick 20");
            assertTrue(game.logged("[system -> Bob] [yellow] Voice mimicry ON"));
            assertEquals("0", answer(game, "/twr stored_clip_count Bob"), "the 10 frames before the consent were not kept");

            game.run("mic Bob " + frames(15), "tick 20");
            assertEquals("1", answer(game, "/twr stored_clip_count Bob"), "15 frames (300 ms) make a clip");
            // 2600 frames at 20 ms each last 52 s, or 1040 ticks, so 1050 ticks take in all 13
            // full clips; with the earlier clip that makes 14, and the count caps at 12.
            game.run("mic Bob " + frames(13 * 200), "tick 1050");
            assertEquals("12", answer(game, "/twr stored_clip_count Bob"), "a clip ends at 200 frames (4 s); 12 are kept");

            game.run("as Bob /voiceconsent off");
            assertTrue(game.logged("[system -> Bob] [green] Voice mimicry OFF"));
            assertEquals("0", answer(game, "/twr stored_clip_count Bob"));

            // After rejoining, Bob sends 15 frames without renewing consent, so nothing is stored.
            game.run("as Bob /voiceconsent on", "mic Bob " + frames(15), "tick 20", "leave Bob", "join Bob", "mic Bob " + frames(15), "tick 20");
            assertEquals("0", answer(game, "/twr stored_clip_count Bob"), "logging out deletes the clips and ends the consent");
        }
    }

    @Test
    void replayStreamsAnotherPlayersClipFromAWatcherCopyingThemToConsentingPlayersOnly() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("join Bob", "join Carol", "as Bob /voiceconsent on", "mic Bob " + frames(20), "tick 20");
            assertEquals("nothing happened", answer(game, "/twr replay"), "Dev has not consented");
            assertEquals("nothing happened", answer(game, "/twr replay Bob"), "nobody hears their own voice");
            game.run("/voiceconsent on");
            assertEquals("it happened", answer(game, "/twr replay"));

            WatcherEntity mimic = mimicOf(game, "Bob");
            // The bounds leave half a block of slack around the 6 to 16 blocks named in the
            // message.
            double distance = mimic.m_20270_(game.host.localPlayer());
            assertTrue(distance >= 5.5 && distance <= 17, "6-16 blocks from the listener: " + distance);
            assertTrue(mimic.isVoiceMimicSpeaking());
            // Yaw that turns Dev, standing at 0.5, 0.5, toward the watcher, using Minecraft's
            // atan2(-dx, dz) convention; a watcher straight along +x gives -90.
            double yaw = Math.toDegrees(Math.atan2(-(mimic.m_20185_() - 0.5), mimic.m_20189_() - 0.5));
            game.run("/tp 0.5 64 0.5 " + yaw + " 0", "tick 1");
            assertTrue(game.logged("nametag=\"Bob\" also=minecraft:default/0,voicechat:textures/icons/speaker.png"), "Dev sees it speak");

            // The clip of 20 frames lasts 400 ms, or 8 ticks, so 40 ticks is well past its end.
            game.run("tick 40");
            assertFalse(mimic.isVoiceMimicSpeaking(), "it stops when the clip is over");
            assertTrue(game.logged("[voice -> Dev, Bob] frame 20 (2 bytes) from the_world_remembers:watcher Bob"));
            assertTrue(game.logged("[voice -> Dev, Bob] end of audio"));
            assertFalse(game.logged("Carol] frame"), "Carol has not consented");
        }
    }

    @Test
    void playbackStopsWhenTheSpeakerWithdrawsConsent() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // 200 frames make 4 s, or 80 ticks, so after 90 ticks the whole clip is stored; Bob
            // withdraws 2 ticks into playback, and the end of audio must follow within 20 ticks,
            // long before the clip would run out.
            game.run("join Bob", "/voiceconsent on", "as Bob /voiceconsent on", "mic Bob " + frames(200), "tick 90", "/twr replay", "tick 2",
                "as Bob /voiceconsent off", "tick 20");
            assertTrue(game.logged("[voice -> Dev] end of audio"), "4 s of audio, cut short");
        }
    }

    @Test
    void naturalReplayWaitsUntilTheSpeakerIsOutOfReach() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("join Bob", "/voiceconsent on", "as Bob /voiceconsent on", "mic Bob " + frames(20), "tick 19300");
            assertFalse(game.logged("[voice -> "), "Bob stands in sight, 2 blocks away");
            game.run("/tp Bob 40 64 0", "tick 19300");
            // Reads HostLog directly and only requires the recipient list to start with Dev, since
            // other recipients may follow.
            assertTrue(HostLog.lines().stream().anyMatch(line -> line.startsWith("[voice -> Dev")
                && line.contains("] frame 20 (2 bytes) from the_world_remembers:watcher Bob")), "Bob's voice, from near Dev");
        }
    }
}
