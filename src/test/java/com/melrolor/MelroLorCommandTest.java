/*
 * Drives a TestHost with console lines and checks what lands in its log for the mod's chat
 * commands. It covers two cases: turning voice consent on is refused when voice chat is absent,
 * and the twr debug command turns away a non-operator and rejects an unknown player name. The twr
 * answers for a missing feature read false or nothing happened.
 */
package com.melrolor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.forge.network.TestHost;
import com.melrolor.voice.VoiceMimicBridge;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MelroLorCommandTest {
    @TempDir
    Path runDirectory;

    @Test
    void voiceConsentStaysOffWithoutVoiceChat() throws Exception {
        // Each test gets a fresh host in the temporary run directory, and try-with-resources stops
        // it even when an assertion fails.
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/voiceconsent on");
            assertTrue(game.logged("[system -> Dev] [red] Simple Voice Chat is not available, so voice mimicry remains disabled."));
            // Consent is looked up by the local player's m_20148_ value, so the refusal must leave
            // nothing stored, not just print the red message.
            assertFalse(VoiceMimicBridge.hasConsent(game.host.localPlayer().m_20148_()));

            game.run("/voiceconsent off", "/twr is_available", "/twr replay");
            assertTrue(game.logged("[system -> Dev] [green] Voice mimicry OFF."));
            assertTrue(game.logged("twr is_available: false"));
            assertTrue(game.logged("twr replay: nothing happened"));
        }
    }

    @Test
    void twrIsForOperatorsAndNeedsARealPlayer() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // A line starting with "as Bob" runs as that joined player, who, unlike Dev, gets
            // Unknown command, so no twr answer may appear at all.
            game.run("join Bob", "as Bob /twr extra_step");
            assertTrue(game.logged("[system -> Bob] [red] Unknown command"));
            assertFalse(game.logged("twr extra_step:"));

            // Run as Dev again: the trailing name picks the target player, and a name nobody
            // joined with is rejected before the effect runs.
            game.run("/twr extra_step Nobody");
            assertTrue(game.logged("[system -> Dev] [red] No player was found"));
        }
    }
}
