/*
 * Runs /twr commands in a TestHost game and checks what they leave in the host log, in block
 * entities and in sent payloads. Each check works only on the lines its commands produced: run
 * notes the log length, runs the commands and returns the new lines, which answered, first and pos
 * then search and parse. Random outcomes are sampled by repeating a command, with a cap, until
 * every wanted case has shown up. Lasting state is tested by opening a second TestHost on the same
 * run directory and expecting the saved stage or the once-per-world mark to still be there.
 */
package com.melrolor.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.TestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the world remembering: traces, signs, rooms, avoided chunks, the fake friend and its social scripts. */
class WorldRemembersTest {
    @TempDir
    Path runDirectory;

    /**
     * Returns a copy of the lines written by these commands alone, so earlier output cannot
     * satisfy a check on them.
     */
    private static List<String> run(TestHost game, String... lines) {
        int start = game.logLines();
        game.run(lines);
        return new ArrayList<>(game.linesSince(start));
    }

    /**
     * Matches the exact system line Dev gets for a command, with happened choosing between the two
     * possible answers.
     */
    private static boolean answered(List<String> lines, String command, boolean happened) {
        return lines.contains("[system -> Dev] twr " + command + ": " + (happened ? "it happened" : "nothing happened"));
    }

    /** The block of a "[block] overworld x y z = ..." or "[sign] overworld x y z ..." line. */
    private static BlockPos pos(String line) {
        // "[block] overworld 4 63 -2 = minecraft:stone" splits into words whose third to fifth are
        // 4, 63 and -2; a line with another prefix, such as "[sign -> Dev] ...", has other words
        // there.
        String[] words = line.split(" ");
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static String first(List<String> lines, String part) {
        // Returns the first line containing part, failing with that part as the message when none
        // does.
        return lines.stream().filter(line -> line.contains(part)).findFirst().orElseThrow(() -> new AssertionError(part));
    }

    private static ServerLevel world(TestHost game) {
        return game.host.server().m_129783_();
    }

    private static List<String> texts(TestHost game, String receiver, ResourceLocation channel) {
        // Turns each payload's readable bytes into UTF-8 text without moving its reader index.
        return game.payloads(receiver, channel).stream().map(payload -> {
            byte[] bytes = new byte[payload.readableBytes()];
            payload.getBytes(payload.readerIndex(), bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }).toList();
    }

    @Test
    void occupancyTraceLeavesFilledBarrelsAndNeverRepeatsTheLastKinds() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // a cave and a lake, so that every kind of the first chapter finds its place
            game.run("/twr set_chapter 0", "/fill -30 57 -30 30 58 30 air", "/fill 20 63 -50 50 63 50 water");
            List<Set<String>> kinds = new ArrayList<>();
            // Up to 30 calls are made, and calls that did nothing are skipped, until nine traces
            // have been seen.
            for (int call = 0; call < 30 && kinds.size() < 9; call++) {
                List<String> lines = run(game, "/twr occupancy_trace");
                if (!answered(lines, "occupancy_trace", true)) {
                    continue;
                }
                // A trace's kind is the sorted set of what it placed; the regex keeps only the
                // block id, so "... = minecraft:barrel[facing=up] (by the mod)" gives
                // minecraft:barrel.
                Set<String> kind = new TreeSet<>();
                for (String line : lines) {
                    if (line.endsWith("(by the mod)")) {
                        kind.add(line.replaceAll(".* = ([a-z_:]+).*", "$1"));
                        if (line.contains("minecraft:barrel")) {
                            Container barrel = (Container) world(game).m_7702_(pos(line));
                            // Every barrel a trace places must hold something in at least one
                            // slot, checked from slot 0 up to m_6643_.
                            assertTrue(Stream.iterate(0, slot -> slot + 1).limit(barrel.m_6643_()).anyMatch(slot -> !barrel.m_8020_(slot).m_41619_()));
                        }
                    } else if (line.startsWith("[entity+]")) {
                        kind.add(line.replaceAll(" at .*", "")); // the boat
                    }
                }
                // A kind may not match any of the eight before it: with eight kinds recorded,
                // subList(0, 8) covers all of them when the ninth is compared.
                assertFalse(kinds.subList(Math.max(0, kinds.size() - 8), kinds.size()).contains(kind), "again among the last eight: " + kind);
                kinds.add(kind);
            }
            assertEquals(9, kinds.size());
        }
    }

    @Test
    void delayedFurnaceIsFoundColdAndVanishingWorkbenchGoesOnceSeen() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            game.run("/twr set_chapter 3");
            BlockPos furnace = null;
            BlockPos bench = null;
            // Chapter 3's traces are searched, up to 250 calls, for a furnace and for a crafting
            // table placed on its own.
            for (int call = 0; call < 250 && (furnace == null || bench == null); call++) {
                List<String> placed = run(game, "/twr occupancy_trace").stream().filter(line -> line.endsWith("(by the mod)")).toList();
                for (String line : placed) {
                    // A furnace counts only when its slot 0 passes m_41619_, so a trace whose
                    // furnace already holds something there is skipped.
                    if (line.contains("minecraft:furnace[") && ((Container) world(game).m_7702_(pos(line))).m_8020_(0).m_41619_()) {
                        furnace = pos(line);
                    }
                }
                // The bench must be the only block its call placed, so a table that is part of a
                // larger trace is not taken.
                if (placed.size() == 1 && placed.get(0).contains("minecraft:crafting_table")) {
                    bench = pos(placed.get(0));
                }
            }
            // Coming within three blocks brings the furnace to lit=false with a crackle, and
            // afterwards slot 1 must pass m_41619_ while slot 2 holds three of Items.f_42416_.
            List<String> lines = run(game, "/tp " + furnace.m_7918_(0, 0, 3), "tick 1");
            assertTrue(lines.contains("[block] overworld " + furnace + " = minecraft:furnace[facing=north,lit=false] (by the mod)"));
            assertTrue(lines.contains("[sound -> Dev] minecraft:block.furnace.fire_crackle at " + furnace));
            Container smelted = (Container) world(game).m_7702_(furnace);
            assertTrue(smelted.m_8020_(1).m_41619_() && smelted.m_8020_(2).m_150930_(Items.f_42416_) && smelted.m_8020_(2).m_41613_() == 3);

            String near = bench.m_7918_(0, 0, 2).toString();
            // Dev is sent 300 blocks away before Bob comes within two blocks, so Bob's visit alone
            // must leave the bench standing.
            game.run("/tp 300 64 300", "join Bob", "/tp Bob " + near, "tick 1");
            assertEquals(Blocks.f_50091_, world(game).m_8055_(bench).m_60734_(), "nobody it was left for has seen it yet");
            // Dev sees the bench first and Bob comes back second; only after that order does it
            // turn to air.
            game.run("/tp Bob 300 64 300", "/tp " + near, "tick 1", "/tp Bob " + near, "tick 1");
            assertTrue(world(game).m_8055_(bench).m_60795_(), "gone when someone else comes to check");

            // one left in the nether waits there, whatever the overworld holds at that place
            game.run("/execute in the_nether run tp 0.5 64 0.5", "/fill -50 60 -50 50 63 50 stone");
            ServerLevel nether = game.host.server().m_6846_().m_11255_("Dev").m_284548_();
            furnace = null;
            for (int call = 0; call < 250 && furnace == null; call++) {
                for (String line : run(game, "/twr occupancy_trace")) {
                    if (line.contains("minecraft:furnace[") && line.endsWith("(by the mod)") && ((Container) nether.m_7702_(pos(line))).m_8020_(0).m_41619_()) {
                        furnace = pos(line);
                    }
                }
            }
            assertTrue(run(game, "/execute in the_nether run tp " + furnace.m_7918_(0, 0, 3), "tick 1")
                .contains("[block] the_nether " + furnace + " = minecraft:furnace[facing=north,lit=false] (by the mod)"));
        }
    }

    @Test
    void evidenceSignIsBlankInTheWorldAndEachClientReadsOtherLines() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            List<String> lines = run(game, "join Bob", "/tp Bob 3 64 0", "/twr evidence_disagreement", "tick 1");
            assertTrue(answered(lines, "evidence_disagreement", true));
            BlockPos sign = pos(first(lines, "minecraft:oak_sign"));
            // All four front lines of the sign in the world must be empty, compared in the same
            // quoted form the log uses.
            assertEquals("\"\" \"\" \"\" \"\"", Stream.of(((SignBlockEntity) world(game).m_7702_(sign)).m_277142_().lines())
                .map(line -> "\"" + line + "\"").collect(Collectors.joining(" ")), "blank in the world");
            // Dev's view is taken from the log line with everything up to "front: " cut off; Bob's
            // comes from his private sign payload, read as a position and then four lines.
            String devSees = first(lines, "[sign -> Dev] overworld " + sign + " front: ").replaceAll(".*front: ", "");
            FriendlyByteBuf bobs = game.payloads("Bob", MelroLor.PRIVATE_SIGN_PACKET).get(0);
            assertEquals(sign, bobs.m_130135_());
            // The four lines are read in order and each wrapped in quotes to match Dev's form, so
            // the two strings differ only if the texts do.
            String bobSees = Stream.generate(bobs::m_130277_).limit(4).map(line -> "\"" + line + "\"").collect(Collectors.joining(" "));
            assertNotEquals(devSees, bobSees);
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[block -> Dev]") && line.endsWith("(this client only)")), "ghost blocks");
            assertTrue(texts(game, "Bob", MelroLor.FAKE_PLAYER_CHAT_PACKET).stream().anyMatch(text -> text.contains("tell them the wall was always there")));
            assertTrue(texts(game, "Dev", MelroLor.FAKE_PLAYER_CHAT_PACKET).isEmpty());

            // Resending is checked by counting Dev's private sign payloads before and after 100
            // ticks.
            int sent = game.payloads("Dev", MelroLor.PRIVATE_SIGN_PACKET).size();
            game.run("tick 100");
            assertTrue(game.payloads("Dev", MelroLor.PRIVATE_SIGN_PACKET).size() > sent, "its text is sent again");

            // The stone box from -9 62 -9 to 9 66 9 fills both floor and air around Dev, and the
            // command then reports nothing.
            assertTrue(answered(run(game, "/fill -9 62 -9 9 66 9 stone", "/twr evidence_disagreement"), "evidence_disagreement", false),
                "walled in: no floor for a sign, no air for a wall");
        }
    }

    @Test
    void reconstructedRoomIsBuiltFarBelowWithItsBedUnlessNothingBelowIsLoaded() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            List<String> lines = run(game, "/twr reconstruct_room");
            assertTrue(answered(lines, "reconstruct_room", true));
            // The room's sign text finds the sign; the centre lies one below it and two lower in
            // z, and the checks that follow use offsets from that centre.
            BlockPos center = pos(first(lines, "front: \"I REMEMBERED\" \"THE ROOM\" \"DIFFERENTLY\"")).m_7918_(0, -1, -2);
            // With the player at y 64, the room must sit 18 to 35 blocks lower, at y 29 to 46.
            assertTrue(center.m_123342_() <= 64 - 18 && center.m_123342_() >= 64 - 35);
            ServerLevel level = world(game);
            // Each block type is expected at a fixed offset from the centre, so moving any part of
            // the room's layout breaks one of these checks.
            assertEquals(Blocks.f_50108_, level.m_8055_(center.m_7918_(-1, 1, 1)).m_60734_());
            assertEquals(Blocks.f_50041_, level.m_8055_(center.m_7918_(-1, 1, 2)).m_60734_());
            assertEquals(Blocks.f_50618_, level.m_8055_(center.m_7918_(2, 1, -1)).m_60734_());
            assertTrue(level.m_8055_(center.m_7918_(0, 2, -3)).m_60795_() && !level.m_8055_(center.m_7918_(1, 2, -3)).m_60795_(), "a doorway in the wall");

            assertTrue(answered(run(game, "/tp 0.5 400 0.5", "/twr reconstruct_room"), "reconstruct_room", false), "above the build limit");
        }
    }

    @Test
    void permanentMysteryHappensOncePerWorldEvenAfterARestart() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // One tick after the first call the chat line has been shown, and the barrel it placed
            // lies more than 16 blocks below y 64, with "localhost" as author on its slot 0 item.
            List<String> lines = run(game, "/twr generate_permanent_mystery", "tick 1");
            assertTrue(answered(lines, "generate_permanent_mystery", true));
            assertTrue(lines.contains("[chat shown -> Dev] <localhost> one room was here before either of us"));
            BlockPos barrel = pos(first(lines, "minecraft:barrel"));
            assertTrue(barrel.m_123342_() < 64 - 16);
            assertEquals("localhost", ((Container) world(game).m_7702_(barrel)).m_8020_(0).m_41783_().m_128461_("author"));
            assertTrue(answered(run(game, "/twr generate_permanent_mystery"), "generate_permanent_mystery", false));
        }
        // The same run directory opens the same world again, so a fresh host must still find the
        // mystery used.
        try (TestHost game = new TestHost(runDirectory)) {
            assertTrue(answered(run(game, "/twr generate_permanent_mystery"), "generate_permanent_mystery", false), "read back from its saved data");
        }
    }

    @Test
    void avoidedChunkSendsOrdinaryMobsOutButTamedNamedAndVillagersStay() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Dev at 8 64 8 stands in chunk 0,0, and all five mobs are placed inside it, at x 3 to
            // 12 and z 3 to 12.
            game.run("/tp 8 64 8", "/summon minecraft:creeper 4 64 4", "/summon minecraft:spider 12 64 10", "/summon minecraft:wolf 5 64 5 tamed",
                "/summon minecraft:villager 3 64 3", "/summon minecraft:creeper 6 64 12 named Kevin", "/twr chunk_avoidance", "tick 200");
            // Every entity is checked both ways: tamed ones, villagers and those passing m_8077_
            // must be in chunk 0,0, and all others outside it; shifting by 4 gives the chunk, so x
            // 12 gives 0 and x 16 gives 1.
            for (Entity mob : world(game).entities()) {
                boolean stays = mob instanceof TamableAnimal || mob instanceof Villager || mob.m_8077_();
                assertEquals(stays, mob.m_20183_().m_123341_() >> 4 == 0 && mob.m_20183_().m_123343_() >> 4 == 0, mob.toString());
            }

            game.run("/execute in the_nether run tp 8 64 8", "/fill -30 63 -30 45 63 45 stone", "/summon minecraft:creeper 4 64 4",
                "/twr chunk_avoidance", "tick 200");
            // The creeper is taken as the first Monster among the entities of the level Dev is in
            // after the nether teleport.
            BlockPos creeper = game.host.server().m_6846_().m_11255_("Dev").m_284548_().entities().stream()
                .filter(mob -> mob instanceof Monster).findFirst().orElseThrow().m_20183_();
            assertFalse(creeper.m_123341_() >> 4 == 0 && creeper.m_123343_() >> 4 == 0, "in the nether too");
        }
    }

    @Test
    void fakeFriendGoesStageByStageAndKeepsItsStageAcrossARestart() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Two steps 60 ticks apart give the first two stages: the watcher with its two chat
            // lines, then bread dropped as an item.
            List<String> lines = run(game, "/twr friendship_step", "tick 60", "/twr friendship_step", "tick 1");
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[entity+] the_world_remembers:watcher")));
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[chat shown -> Dev]") && line.endsWith("> sry. wrong path")));
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[chat shown -> Dev]") && line.endsWith("> unless this is your base")));
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[entity+] minecraft:item minecraft:bread")), "the second stage offers bread");
            // The failed step at y 400 must not move the stage, since after the restart the next
            // step is the third.
            assertTrue(answered(run(game, "/tp 0.5 400 0.5", "/twr friendship_step"), "friendship_step", false), "nowhere for it to stand");
        }
        try (TestHost game = new TestHost(runDirectory)) {
            List<String> lines = run(game, "/tp 0.5 64 0.5", "/twr friendship_step", "tick 60");
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[chat shown -> Dev]") && line.endsWith("> wrong tool")), "the third stage");
        }
    }

    @Test
    void replacementArcReachesTheWitnessAndKeepsItsStageAcrossARestart() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Bob stands 30 blocks away as the witness; three steps bring a copy named Dev and
            // tell Bob he saw Dev leave.
            game.run("join Bob", "/tp Bob 30 64 30", "/twr replacement_step", "/twr replacement_step", "/twr replacement_step", "tick 1");
            assertTrue(game.logged("[entity+] the_world_remembers:watcher Dev at "), "a copy with the player's name");
            assertTrue(texts(game, "Bob", MelroLor.FAKE_PLAYER_CHAT_PACKET).stream().anyMatch(text -> text.contains("did you just see me leave your base")));
            // Steps four and five, with 120 ticks, send Bob three more lines, each of which must
            // be found among all his chat payloads.
            game.run("/twr replacement_step", "/twr replacement_step", "tick 120");
            List<String> told = texts(game, "Bob", MelroLor.FAKE_PLAYER_CHAT_PACKET);
            for (String said : List.of("dont listen to the other me", "which one is the other one", "the one standing next to you")) {
                assertTrue(told.stream().anyMatch(text -> text.contains(said)), said);
            }
        }
        try (TestHost game = new TestHost(runDirectory)) {
            // After the restart the sixth step brings a watcher named localhost and a line shown
            // to Dev.
            List<String> lines = run(game, "/twr replacement_step", "tick 60");
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("[entity+] the_world_remembers:watcher localhost at ")));
            assertTrue(lines.contains("[chat shown -> Dev] <localhost> they recognize this one now"));
            assertTrue(answered(run(game, "/tp 0.5 400 0.5", "/twr replacement_step"), "replacement_step", false));
        }
    }

    @Test
    void privateInstructionObeyedBringsAReplyAndIgnoredBringsIWaited() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // by day and without a torch the order is to face north or to walk somewhere; standing still ignores it
            game.run("/twr set_chapter 0", "/twr private_instruction", "tick 3001");
            // The record is fetched once and checked again at the end, so the test expects its
            // counters to change on this same object.
            SocialHorrorData.Record record = SocialHorrorData.get(world(game)).record(game.host.localPlayer().m_20148_());
            // 3001 ticks of standing still ignore the order, so the reply is "i waited" and the
            // ignored count is one.
            assertTrue(game.logged("> i waited"));
            assertEquals(1, record.instructionsIgnored);

            // A torch, a bed at 2 64 0 and night make the torch and sleep orders possible beside
            // face north and come alone.
            game.run("/give torch", "/setblock 2 64 0 red_bed", "/time set night");
            Set<String> obeyed = new HashSet<>();
            int orders = 0;
            for (; orders < 40 && obeyed.size() < 4; orders++) {
                // Each order starts with Dev at 0.5 64 0.5 facing yaw 0, and its kind is the first
                // two words after "> ": "<x> come alone to 12 -7" gives come alone.
                String order = first(run(game, "/tp 0.5 64 0.5 0 0", "/twr private_instruction", "tick 1"), "[chat shown -> Dev]");
                String kind = order.replaceAll(".*> (\\w+ \\w+).*", "$1");
                List<String> after = switch (kind) {
                    // Yaw 180 faces north, and the sneak key is pressed and released around the 80
                    // ticks.
                    case "face north" -> run(game, "/tp 0.5 64 0.5 180 0", "key sneak", "tick 80", "key sneak");
                    // The target is cut from the two words after " to ", so "to 12 -7" becomes the
                    // tp argument "12 64 -7".
                    case "come alone" -> run(game, "/tp " + order.replaceAll(".* to (\\S+) (\\S+)", "$1 64 $2"), "tick 80");
                    // Yaw -90 faces east toward the bed at x 2, and pitch 30 looks down onto it;
                    // after 101 ticks night is set again for the next order.
                    case "sleep before" -> run(game, "/tp 0.5 64 0.5 -90 30", "key use", "tick 101", "/time set night");
                    default -> run(game, "tick 80"); // a torch in hand, standing still
                };
                // Whichever order was given, one of four replies must follow it.
                assertTrue(after.stream().anyMatch(line -> line.matches("\\[chat shown -> Dev] <[^>]+> (good|you listened|dont tell them|i knew you would)")), order);
                obeyed.add(kind);
            }
            assertEquals(Set.of("face north", "hold a", "come alone", "sleep before"), obeyed);
            // Every loop turn obeys one order, so the obeyed count on the record must equal the
            // number of turns.
            assertEquals(orders, record.instructionsObeyed);
        }
    }

    @Test
    void invisibleConversationReachesOnlyThatPlayerAndWaitsForItsLines() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // The second call comes while the first conversation is still going and is refused;
            // after 150 ticks a third call starts a new one.
            List<String> lines = run(game, "join Bob", "/twr invisible_conversation", "/twr invisible_conversation", "tick 150",
                "/twr invisible_conversation");
            assertEquals(List.of(true, false, true), lines.stream().filter(line -> line.contains("twr invisible_conversation: "))
                .map(line -> line.endsWith("it happened")).toList());
            assertTrue(lines.stream().filter(line -> line.startsWith("[chat shown -> Dev]")).count() >= 3);
            // Bob receives no fake chat payload at all, though he is in the game.
            assertTrue(game.payloads("Bob", MelroLor.FAKE_PLAYER_CHAT_PACKET).isEmpty());

            // 150 more ticks let the third conversation end before the nether try.
            game.run("tick 150");
            lines = run(game, "/execute in the_nether run tp 0.5 64 0.5", "/twr invisible_conversation", "tick 150");
            assertTrue(lines.stream().filter(line -> line.startsWith("[chat shown -> Dev]")).count() >= 3, "in the nether too");
        }
    }

    @Test
    void swallowedDeathMessageBringsConflictingRespawnAccounts() throws Exception {
        try (TestHost game = new TestHost(runDirectory)) {
            // Only the [red] accounts are kept, with everything before the tag removed, and Dev
            // and Bob must get two different ones.
            List<String> red = run(game, "join Bob", "/twr respawn_disagreement").stream().filter(line -> line.contains("] [red] "))
                .map(line -> line.replaceAll(".*\\[red] ", "")).toList();
            assertEquals(2, new HashSet<>(red).size(), "each player is told another account");

            game.run("/kill", "tick 1"); // whatever an earlier death left behind is settled
            boolean swallowed = false;
            for (int death = 0; death < 30 && !swallowed; death++) {
                // A death counts as swallowed when Bob does not get Dev's death line, and exactly
                // then Bob must get a [red] account.
                List<String> lines = run(game, "/kill", "tick 1");
                swallowed = !lines.contains("[system -> Bob] Dev was killed");
                assertEquals(swallowed, lines.stream().anyMatch(line -> line.startsWith("[system -> Bob] [red] ")));
            }
            assertTrue(swallowed, "about one death message in three is swallowed");

            // a zombie's blow kills in the middle of a tick: its message still comes before the death is confirmed
            game.run("/tp Bob 300 64 300", "/summon zombie");
            swallowed = false;
            // Up to 3000 windows of 20 ticks are run, and only a window holding Dev's respawn is
            // judged, the same way as the /kill deaths.
            for (int window = 0; window < 3000 && !swallowed; window++) {
                List<String> lines = run(game, "tick 20");
                if (lines.stream().anyMatch(line -> line.startsWith("[respawn] Dev"))) {
                    swallowed = !lines.contains("[system -> Bob] Dev was slain by Zombie");
                    assertEquals(swallowed, lines.stream().anyMatch(line -> line.startsWith("[system -> Bob] [red] ")));
                }
            }
            assertTrue(swallowed);
        }
    }
}
