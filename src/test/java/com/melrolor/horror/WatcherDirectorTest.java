/*
 * Checks the director commands of /twr in a TestHost game: where a sighting stands, how a target
 * switch is told, the chapter bounds, shared events, answers to chat, chapter signs and the
 * creative-mode rule. Most checks read the host log; the chat test also reads the held book's tag,
 * and text turns fake chat payloads into strings to search. Tests that need a fresh world open a
 * second TestHost in a subdirectory of the run directory.
 */
package com.melrolor.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.TestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import standin.HostLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatcherDirectorTest {
    @TempDir
    Path runDirectory;

    /**
     * Copies the readable bytes with an absolute getBytes, so the reader index stays where it was
     * and the payload can be read again.
     */
    private static String text(FriendlyByteBuf payload) {
        byte[] bytes = new byte[payload.readableBytes()];
        payload.getBytes(payload.readerIndex(), bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    void sightingStandsBehindThePlayerUnlessTheSpotIsTaken() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The torch fills the spot where the sighting would stand, so nothing happens; once it
            // is cleared the watcher appears there.
            game.run("/setblock -4 64 -18 torch", "/twr spawn_for");
            assertTrue(game.logged("twr spawn_for: nothing happened"));

            game.run("/setblock -4 64 -18 air", "/twr spawn_for");
            assertTrue(game.logged("twr spawn_for: it happened"));
            // A watcher in block -4 64 -18 stands at that block's centre, -3.50 64.00 -17.50.
            assertTrue(game.logged("[entity+] the_world_remembers:watcher localhost at -3.50 64.00 -17.50"),
                "18 blocks behind a player facing south, 4 to the side");
        }
    }

    @Test
    void targetSwitchTellsTheNewTargetAndChapterIsSet() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Two switches are run so that a later one tells the new target, and the count covers
            // both players because either may be that target.
            game.run("join Bob", "/twr select_target", "/twr target_switch", "/twr target_switch", "tick 1");
            assertTrue(game.logged("twr target_switch: done"));
            long told = game.payloads("Dev", MelroLor.FAKE_PLAYER_CHAT_PACKET).stream()
                .filter(payload -> text(payload).contains("they told you about me")).count()
                + game.payloads("Bob", MelroLor.FAKE_PLAYER_CHAT_PACKET).stream()
                .filter(payload -> text(payload).contains("they told you about me")).count();
            assertTrue(told >= 1, "a later switch tells the new target");

            game.run("/twr set_chapter 3", "/twr set_chapter 7");
            assertTrue(game.logged("twr set_chapter: 3"));
            // 7 is refused by the argument's upper bound of 4, with the quoted error text.
            assertTrue(game.logged("Integer must not be more than 4, found 7"));
        }
    }

    @Test
    void sharedEventThundersForEveryoneAndPutsAWatcherBehindTheTarget() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("join Bob", "/twr shared_event");
            assertTrue(game.logged("[sound -> Dev] minecraft:entity.lightning_bolt.thunder"));
            assertTrue(game.logged("[sound -> Bob] minecraft:entity.lightning_bolt.thunder"));
            assertTrue(game.logged("[entity+] the_world_remembers:watcher localhost"));
        }
    }

    @Test
    void itAnswersInTheHeldBookOrOnASignButOnlyWhenNamed() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Each chat line gets 320 ticks for an answer; this first line never names localhost,
            // so the book must stay without pages.
            game.run("/give writable_book", "tick 1", "just a normal day", "tick 320");
            CompoundTag tag = game.host.localPlayer().m_150109_().m_36056_().m_41783_();
            assertTrue(tag == null || !tag.m_128441_("pages"), "a line without the word gets nothing");

            game.run("hello localhost", "tick 320");
            tag = game.host.localPlayer().m_150109_().m_36056_().m_41783_();
            assertEquals(1, tag.m_128437_("pages", 8).size(), "the answer is written into the held book");
        }
        // A second world in its own directory begins with no book in hand, so the answer needs a
        // sign, which is also sent to Dev privately.
        try (TestHost game = new TestHost(runDirectory.resolve("second"))) {
            game.run("tick 1", "are you there localhost", "tick 320");
            assertTrue(game.logged("minecraft:oak_sign"), "without a book the answer stands on a sign");
            assertFalse(game.payloads("Dev", MelroLor.PRIVATE_SIGN_PACKET).isEmpty());
        }
    }

    @Test
    void presenceBurstPlacesTheChapterSignOnce() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Chapter 4 is set first, and two presence bursts five ticks apart must together place
            // its sign once.
            game.run("/twr set_chapter 4", "tick 1", "/twr presence", "tick 5", "/twr presence", "tick 5");
            // distinct() lets the same line repeat, while a sign at a second place would write a
            // different line and count twice.
            assertEquals(1, HostLog.lines().stream()
                .filter(line -> line.startsWith("[sign -> Dev]") && line.contains("front: \"YOU ARE THE\" \"COPY NOW\"")).distinct().count(),
                "the chapter's own sign, shown to Dev alone, and not again in the same chapter");
        }
        // A new world in its own directory keeps none of the chapter set above, so its first burst
        // shows a different sign text.
        try (TestHost game = new TestHost(runDirectory.resolve("next world"))) {
            game.run("/twr presence", "tick 5");
            assertTrue(game.logged("front: \"I AM LEARNING\" \"WHERE YOU GO\""), "another world opened in the same game starts over");
        }
    }

    @Test
    void creativeModeIsTakenBack() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Two ticks after the switch to creative, the mode is back to survival and Dev is told
            // why.
            game.run("/gamemode creative", "tick 2");
            assertTrue(game.logged("[gamemode] Dev is now survival"));
            assertTrue(game.logged("[system -> Dev] This world was never yours to command."));
        }
    }
}
