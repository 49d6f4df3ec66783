package com.melrolor.horror;
import com.melrolor.MelroLor;
import com.melrolor.forge.network.PacketByteBufs;
import com.melrolor.forge.network.ServerPlayNetworking;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {
    private static final Map<UUID, Memory> MEMORIES = new HashMap<>();

    private static void sendPrivateMessage(ServerPlayer player) {
        String[] messages = {
                "they cannot see what i changed",
                "ask them what the sign says",
                "you are the only one still calling this yours",
                "they will say the chest was always empty",
                "nobody else heard that",
                "your hotbar was arranged differently",
                "i put one thing back",
                "the tunnel beside yours is nearly finished",
                "one of the names above you is borrowed",
                "i remember the armor you stopped wearing",
                "the bell was not close enough to hear",
                "someone is using your skin",
                "count the torches on the way back",
                "i only moved the blocks you would notice",
                "do not follow the red torches",
                "your friend received a different message",
                "the footsteps stopped when you stopped",
                "i know which slot you reach for first",
                "the item has always had that name",
                "you passed me twice",
                "the cave is wider behind you",
                "i can make them blame you",
                "the next sound will be closer",
                "i left the door closed this time"
        };
        sendLocalhostChat(player, messages[player.m_217043_().m_188503_(messages.length)]);
    }

    private static void sendUnreliableCoordinates(ServerLevel level, ServerPlayer target) {
        BlockPos origin = target.m_20183_();
        for (ServerPlayer player : level.m_6907_()) {
            int x = origin.m_123341_() + level.f_46441_.m_188503_(401) - 200;
            int z = origin.m_123343_() + level.f_46441_.m_188503_(401) - 200;
            sendLocalhostChat(player, "i left something at " + x + " " + z);
        }
    }

    private static String chooseResponse(String message) {
        if (message.contains("who are you") || message.contains("who is this")) {
            return "i was already logged in";
        }
        if (message.contains("where are you")) {
            return "where you keep returning";
        }
        if (message.contains("why")) {
            return "because you kept calling it yours";
        }
        if (message.contains("what do you want")) {
            return "the world you keep changing";
        }
        if (message.contains("are you real") || message.contains("are you here")) {
            return "check what is missing";
        }
        if (message.contains("my world") || message.contains("this is mine")) {
            return "you were allowed to build here";
        }
        if (message.contains("hello") || message.contains("hi ")) {
            return "you noticed";
        }

        String[] replies = {
                "i heard you the first time",
                "you are speaking inside my world",
                "leave another book open",
                "you keep asking for permission too late",
                "i know which room you call yours",
                "your friends are receiving different answers",
                "check the names of the items you carry",
                "i borrowed the path you walked earlier",
                "you already found the sign once",
                "the other tunnel is not finished",
                "i can reach the chest while you are looking at it",
                "the animals noticed before you did",
                "your footsteps are useful",
                "i kept the armor you abandoned",
                "you cannot compare what each player sees",
                "the screenshot was the second attempt",
                "i was standing where the torch went out",
                "ask who rang the bell",
                "you moved the item. i only returned it",
                "there is another route to your base",
                "i know when you stop looking behind you",
                "someone else is wearing your name",
                "i have been practicing your movements",
                "keep talking. the signs need new words"
        };
        return replies[Math.floorMod(message.hashCode(), replies.length)];
    }
    private static void deliverResponse(ServerLevel level, ServerPlayer player, Memory memory) {
        String response = memory.pendingResponse;
        memory.pendingResponse = null;
        if (!writeHeldBook(player, response)) {
            placeSignWithMessage(level, player, response);
        }
        memory.presenceUntil = level.m_46467_() + 200L;
    }

    private static boolean writeHeldBook(ServerPlayer player, String response) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) {
                writeBook(stack, response);
                return true;
            }
        }
        return false;
    }

    private static boolean changeRandomBook(ServerPlayer player) {
        List<ItemStack> books = new ArrayList<>();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) {
                books.add(stack);
            }
        }
        if (books.isEmpty()) {
            return false;
        }
        String[] changes = {
                "this was not what you wrote",
                "they will remember different words",
                "i read this while you were gone",
                "the previous pages belonged to you",
                "keep writing. i need your version"
        };
        writeBook(books.get(player.m_217043_().m_188503_(books.size())),
                changes[player.m_217043_().m_188503_(changes.length)]);
        return true;
    }

    private static void writeBook(ItemStack stack, String response) {
        CompoundTag tag = stack.m_41784_();
        ListTag pages = new ListTag();
        if (stack.m_150930_(Items.f_42615_)) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(response))));
            tag.m_128359_("title", "localhost");
            tag.m_128359_("author", "localhost");
            tag.m_128379_("resolved", true);
        } else {
            pages.add(StringTag.m_129297_(response));
        }
        tag.m_128365_("pages", pages);
        stack.m_41714_(Component.m_237113_("localhost"));
    }

    private static void makeAnimalsStare(ServerLevel level, ServerPlayer player) {
        for (Animal animal : level.m_45976_(Animal.class, player.m_20191_().m_82400_(24.0))) {
            animal.m_21563_().m_24960_(player, 180.0F, 180.0F);
        }
    }

    public static boolean triggerChatTakeover(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.CHAT_TAKEOVER_PACKET)) {
            return false;
        }
        String[] warnings = {
                "while you are here, this is no longer your world.",
                "you can keep playing. you cannot keep calling it yours.",
                "every block you place teaches me how to replace you.",
                "you are only visiting now.",
                "i do not need to send this. you already read it.",
                "your hands still move, but the world stopped listening to you.",
                "stay as long as you want. ownership has already changed.",
                "you opened my world and mistook permission for control.",
                "the save belongs to whoever remembers it longest.",
                "when you leave, i will still be here changing things.",
                "you are not the host anymore.",
                "this message does not need to enter chat to be true."
        };
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130070_(warnings[player.m_217043_().m_188503_(warnings.length)]);
        ServerPlayNetworking.send(player, MelroLor.CHAT_TAKEOVER_PACKET, buffer);
        return true;
    }

    public static boolean takeWatchedPhoto(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        Vec3 camera = null;
        Vec3 feet = player.m_20182_().m_82520_(0.0, 0.18, 0.0);
        Vec3 torso = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 eyes = player.m_20182_().m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        boolean farShot = level.f_46441_.m_188503_(3) == 0;
        boolean selectedFar = false;
        for (int attempt = 0; attempt < 192; attempt++) {
            boolean useFar = farShot && attempt < 96;
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = useFar ? 20.0 + level.f_46441_.m_188500_() * 15.0
                    : 3.5 + level.f_46441_.m_188500_() * 7.5;
            double verticalOffset = useFar
                    ? 0.5 + level.f_46441_.m_188500_() * 4.0
                    : 0.15 + level.f_46441_.m_188500_() * 2.3;
            Vec3 candidate = torso.m_82520_(
                    Math.cos(angle) * distance,
                    verticalOffset,
                    Math.sin(angle) * distance
            );
            AABB cameraSpace = new AABB(
                    candidate.f_82479_ - 0.4, candidate.f_82480_ - 0.4, candidate.f_82481_ - 0.4,
                    candidate.f_82479_ + 0.4, candidate.f_82480_ + 0.4, candidate.f_82481_ + 0.4
            );
            // The camera must be in a loaded, empty spot with an unobstructed view of eyes, torso and feet.
            if (level.m_46805_(BlockPos.m_274446_(candidate))
                    && level.m_45756_(null, cameraSpace)
                    && hasClearPhotoSight(level, player, candidate, eyes)
                    && hasClearPhotoSight(level, player, candidate, torso)
                    && hasClearPhotoSight(level, player, candidate, feet)) {
                camera = candidate;
                selectedFar = useFar;
                break;
            }
        }
        if (camera == null) {
            return false;
        }
        sendPhotoPacket(player, camera, torso, selectedFar ? 18 : 52, true, false);
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        memory.photosSincePlayerShot = 0;
        return true;
    }

    private static boolean takeBalancedPhoto(ServerPlayer player, Memory memory) {
        if (memory.photosSincePlayerShot > 0 || player.m_217043_().m_188503_(4) != 0) {
            return takeWatchedPhoto(player);
        }
        return takeLandmarkPhoto(player, memory) || takeWatchedPhoto(player);
    }

    private static boolean hasClearPhotoSight(ServerLevel level, ServerPlayer player, Vec3 camera, Vec3 target) {
        HitResult sight = level.m_45547_(new ClipContext(
                camera, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));
        return sight.m_6662_() == HitResult.Type.MISS;
    }

    public static boolean takeLandmarkPhoto(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        return takeLandmarkPhoto(player, memory);
    }

    private static boolean takeLandmarkPhoto(ServerPlayer player, Memory memory) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        BlockPos landmark = memory.chooseLandmark(level, player);
        if (landmark == null) {
            return takeWatchedPhoto(player);
        }

        Vec3 focus = Vec3.m_82539_(landmark).m_82520_(0.0, 1.8, 0.0);
        Vec3 camera = null;
        boolean wideShot = level.f_46441_.m_188499_();
        for (int attempt = 0; attempt < 160; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = wideShot
                    ? 24.0 + level.f_46441_.m_188500_() * 18.0
                    : 13.0 + level.f_46441_.m_188500_() * 12.0;
            double height = 2.0 + level.f_46441_.m_188500_() * (wideShot ? 8.0 : 5.0);
            Vec3 candidate = focus.m_82520_(
                    Math.cos(angle) * distance,
                    height,
                    Math.sin(angle) * distance
            );
            BlockPos cameraPos = BlockPos.m_274446_(candidate);
            if (!level.m_46805_(cameraPos)) {
                continue;
            }

            AABB space = new AABB(
                    candidate.f_82479_ - 0.55, candidate.f_82480_ - 0.55, candidate.f_82481_ - 0.55,
                    candidate.f_82479_ + 0.55, candidate.f_82480_ + 0.55, candidate.f_82481_ + 0.55
            );
            if (!level.m_45756_(null, space)) {
                continue;
            }
            HitResult sight = level.m_45547_(new ClipContext(
                    candidate, focus, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
            ));
            // Reject cameras whose view is blocked within four blocks of the lens.
            if (sight.m_6662_() == HitResult.Type.BLOCK && sight.m_82450_().m_82557_(candidate) < 16.0) {
                continue;
            }
            camera = candidate;
            break;
        }
        if (camera == null) {
            return false;
        }
        sendPhotoPacket(player, camera, focus, wideShot ? 46 : 58, false, false);
        memory.photosSincePlayerShot++;
        return true;
    }

    public static boolean takeImpossiblePhoto(ServerPlayer player) {
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Vec3 feet = player.m_20182_().m_82520_(0.0, 0.18, 0.0);
        Vec3 focus = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 eyes = player.m_20182_().m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        Vec3 camera = null;
        for (int attempt = 0; attempt < 240; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 3.0 + level.f_46441_.m_188500_() * 7.0;
            double height = 2.2 + level.f_46441_.m_188500_() * 6.0;
            Vec3 candidate = focus.m_82520_(Math.cos(angle) * distance, height, Math.sin(angle) * distance);
            if (!level.m_46805_(BlockPos.m_274446_(candidate))) {
                continue;
            }
            AABB space = new AABB(
                    candidate.f_82479_ - 0.35, candidate.f_82480_ - 0.35, candidate.f_82481_ - 0.35,
                    candidate.f_82479_ + 0.35, candidate.f_82480_ + 0.35, candidate.f_82481_ + 0.35
            );
            if (level.m_45756_(null, space)
                    && hasClearPhotoSight(level, player, candidate, eyes)
                    && hasClearPhotoSight(level, player, candidate, focus)
                    && hasClearPhotoSight(level, player, candidate, feet)) {
                camera = candidate;
                break;
            }
        }
        if (camera == null) {
            return takeWatchedPhoto(player);
        }
        sendPhotoPacket(player, camera, focus, 50, true, true);
        memory.photosSincePlayerShot = 0;
        return true;
    }

    // Photographs the player standing at a nearby spot that is absent from their movement history.
    public static boolean takeFalseMemoryPhoto(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, MelroLor.WATCHED_PHOTO_PACKET)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Memory memory = MEMORIES.computeIfAbsent(player.m_20148_(), ignored -> new Memory(player.m_20183_()));
        Vec3 phantomFeet = null;
        for (int attempt = 0; attempt < 120; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 7.0 + level.f_46441_.m_188500_() * 11.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            for (int dy = 5; dy >= -6; dy--) {
                BlockPos feet = new BlockPos(x, player.m_20183_().m_123342_() + dy, z);
                if (!level.m_46805_(feet)
                        || !level.m_8055_(feet).m_60795_()
                        || !level.m_8055_(feet.m_7494_()).m_60795_()
                        || !level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) {
                    continue;
                }
                Vec3 candidateFeet = Vec3.m_82539_(feet);
                boolean actuallyVisited = memory.movementHistory.stream().anyMatch(frame ->
                        frame.position().m_82557_(candidateFeet) < 12.25);
                if (!actuallyVisited) {
                    phantomFeet = candidateFeet;
                    break;
                }
            }
            if (phantomFeet != null) {
                break;
            }
        }
        if (phantomFeet == null) {
            return false;
        }
        Vec3 phantomTorso = phantomFeet.m_82520_(0.0, player.m_20206_() * 0.54, 0.0);
        Vec3 phantomEyes = phantomFeet.m_82520_(0.0, player.m_20192_() - 0.08, 0.0);
        Vec3 phantomAnkles = phantomFeet.m_82520_(0.0, 0.18, 0.0);
        Vec3 camera = null;
        for (int attempt = 0; attempt < 180; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 4.0 + level.f_46441_.m_188500_() * 8.0;
            Vec3 candidate = phantomTorso.m_82520_(
                    Math.cos(angle) * distance,
                    0.4 + level.f_46441_.m_188500_() * 3.4,
                    Math.sin(angle) * distance
            );
            if (!level.m_46805_(BlockPos.m_274446_(candidate))) {
                continue;
            }
            AABB space = new AABB(
                    candidate.f_82479_ - 0.4, candidate.f_82480_ - 0.4, candidate.f_82481_ - 0.4,
                    candidate.f_82479_ + 0.4, candidate.f_82480_ + 0.4, candidate.f_82481_ + 0.4
            );
            if (level.m_45756_(null, space)
                    && hasClearPhotoSight(level, player, candidate, phantomEyes)
                    && hasClearPhotoSight(level, player, candidate, phantomTorso)
                    && hasClearPhotoSight(level, player, candidate, phantomAnkles)) {
                camera = candidate;
                break;
            }
        }
        if (camera == null) {
            return false;
        }
        sendPhotoPacket(player, camera, phantomTorso, 48, true, false, true, phantomFeet);
        return true;
    }

    private static void sendPhotoPacket(
            ServerPlayer player,
            Vec3 camera,
            Vec3 target,
            int fov,
            boolean includePlayer,
            boolean impossible
    ) {
        sendPhotoPacket(player, camera, target, fov, includePlayer, impossible, false, player.m_20182_());
    }

    private static void sendPhotoPacket(
            ServerPlayer player,
            Vec3 camera,
            Vec3 target,
            int fov,
            boolean includePlayer,
            boolean impossible,
            boolean falseMemory,
            Vec3 renderPlayerPosition
    ) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.writeDouble(camera.f_82479_);
        buffer.writeDouble(camera.f_82480_);
        buffer.writeDouble(camera.f_82481_);
        buffer.writeInt(fov);
        buffer.writeDouble(target.f_82479_);
        buffer.writeDouble(target.f_82480_);
        buffer.writeDouble(target.f_82481_);
        buffer.writeBoolean(includePlayer);
        buffer.writeBoolean(impossible);
        buffer.writeBoolean(falseMemory);
        buffer.writeDouble(renderPlayerPosition.f_82479_);
        buffer.writeDouble(renderPlayerPosition.f_82480_);
        buffer.writeDouble(renderPlayerPosition.f_82481_);
        ServerPlayNetworking.send(player, MelroLor.WATCHED_PHOTO_PACKET, buffer);
    }

    private static boolean placeMessageSign(ServerLevel level, ServerPlayer player) {
        String[] lines = SIGN_MESSAGES[level.f_46441_.m_188503_(SIGN_MESSAGES.length)];
        return placeSign(level, player, lines);
    }

    private static boolean placeSignWithMessage(ServerLevel level, ServerPlayer player, String message) {
        return placeSign(level, player, wrapForSign(message));
    }
}
