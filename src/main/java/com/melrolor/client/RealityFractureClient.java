/*
 * Runs timed client-side effects started by server packets: borrowing another entity's camera, a
 * fading blackout, a frozen still frame, a phantom block crack, a moving map marker and injected
 * subtitles. Each receiver defers its work to the client thread, where durations go into static
 * counters. onClientTick counts these down and ends effects, and onRenderGui takes the pending
 * screenshot and draws the blackout and frozen frame. All effects share static fields, which reset
 * clears when the level or player is gone or on disconnect. shouldLockControls and ownsCamera
 * expose the running state to other code.
 */
package com.melrolor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrolor.MelroLor;
import com.melrolor.client.mixin.GuiAccessor;
import com.melrolor.client.mixin.SubtitleOverlayAccessor;
import com.melrolor.forge.network.ClientPlayNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.SubtitleOverlay;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class RealityFractureClient {
    /**
     * Breaker id for the phantom crack's destruction progress; the same id must be used to set and
     * to clear it.
     */
    private static final int PHANTOM_BREAKER_ID = -1873219;
    /**
     * Also used as the map decoration's label and as the prefix of the frozen-frame texture name.
     */
    private static final String MAP_MARKER_NAME = "localhost";

    /**
     * Camera entity and camera type saved when perspective theft first switches the view; null
     * means there is nothing to restore.
     */
    private static Entity originalCamera;
    private static CameraType originalCameraType;
    /**
     * perspectiveTicks is the remaining theft time; perspectiveWaitTicks counts down while the
     * target entity is not found in the client level.
     */
    private static int perspectiveEntityId = -1;
    private static int perspectiveTicks;
    private static int perspectiveWaitTicks;
    private static int blackoutTicks;
    /**
     * Keeps the starting length so the fade can be worked out from the remaining count.
     */
    private static int blackoutTotal;
    private static int frozenTicks;
    /**
     * Set when a frozen frame is requested; the screenshot is taken on the next GUI render, not in
     * the packet handler.
     */
    private static boolean capturePending;
    private static DynamicTexture frozenTextureObject;
    private static ResourceLocation frozenTexture;
    private static int frozenWidth;
    private static int frozenHeight;
    /**
     * Ticks left during which holding the key can start a phantom crack.
     */
    private static int miningEchoArmedTicks;
    private static BlockPos phantomCrack;
    private static int phantomCrackTicks;
    /**
     * Map id -1 means no marker; the start and target fields are world X and Z coordinates.
     */
    private static int markerMapId = -1;
    private static int markerTicks;
    private static int markerTotal;
    private static double markerStartX;
    private static double markerStartZ;
    private static double markerTargetX;
    private static double markerTargetZ;
    /**
     * Map data and decoration worked out on the last tick and read by appendMapMarker; both are
     * null whenever the marker should not show.
     */
    private static MapItemSavedData activeMapData;
    private static MapDecoration activeMapDecoration;

    private RealityFractureClient() {
    }

    public static void initialize() {
        // Each handler reads its payload in buffer order, then passes the state change to
        // client.execute, so the static fields change on the client thread and not the network
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.PERSPECTIVE_THEFT_PACKET, (client, handler, buffer, responseSender) -> {
            int entityId = buffer.m_130242_();
            int ticks = buffer.m_130242_();
            client.execute(() -> beginPerspective(entityId, ticks));
        });
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.SCREEN_BLACKOUT_PACKET, (client, handler, buffer, responseSender) -> {
            int ticks = buffer.m_130242_();
            client.execute(() -> {
                // At least one tick, so a zero or negative value still shows one frame.
                blackoutTicks = Math.max(1, ticks);
                blackoutTotal = blackoutTicks;
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.FROZEN_WITNESS_PACKET, (client, handler, buffer, responseSender) -> {
            int ticks = buffer.m_130242_();
            client.execute(() -> beginFrozenFrame(client, ticks));
        });
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.MINING_ECHO_PACKET, (client, handler, buffer, responseSender) -> {
            int ticks = buffer.m_130242_();
            // Keeps the longer arming window, so a shorter packet cannot cut an armed echo short.
            client.execute(() -> miningEchoArmedTicks = Math.max(miningEchoArmedTicks, ticks));
        });
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.MAP_MARKER_PACKET, (client, handler, buffer, responseSender) -> {
            int mapId = buffer.m_130242_();
            int ticks = buffer.m_130242_();
            double startX = buffer.readDouble();
            double startZ = buffer.readDouble();
            double targetX = buffer.readDouble();
            double targetZ = buffer.readDouble();
            client.execute(() -> beginMapMarker(mapId, ticks, startX, startZ, targetX, targetZ));
        });
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.IMPOSSIBLE_SUBTITLE_PACKET, (client, handler, buffer, responseSender) -> {
            Component component = buffer.m_130238_();
            Vec3 position = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            client.execute(() -> addImpossibleSubtitle(client, component, position));
        });
    }

    public static void onClientTick(Minecraft client) {
        tick(client);
    }

    public static void onRenderGui(GuiGraphics graphics, float tickDelta) {
        renderOverlay(graphics, tickDelta);
    }

    public static void onDisconnect(Minecraft client) {
        reset(client);
    }

    private static void beginPerspective(int entityId, int ticks) {
        Minecraft client = Minecraft.m_91087_();
        // Ends any running theft first, so the camera saved next is the player's own and not the
        // previous target.
        restorePerspective(client);
        perspectiveEntityId = entityId;
        perspectiveTicks = Math.max(1, ticks);
        // The target has 40 ticks to appear in the client level before the theft is abandoned.
        perspectiveWaitTicks = 40;
    }

    private static void beginFrozenFrame(Minecraft client, int ticks) {
        // Drops any earlier frame and its texture before arming a new capture.
        releaseFrozenTexture(client);
        frozenTicks = Math.max(1, ticks);
        capturePending = true;
    }

    private static void beginMapMarker(int mapId, int ticks, double startX, double startZ, double targetX, double targetZ) {
        markerMapId = mapId;
        markerTicks = Math.max(1, ticks);
        markerTotal = markerTicks;
        markerStartX = startX;
        markerStartZ = startZ;
        markerTargetX = targetX;
        markerTargetZ = targetZ;
        // Cleared so a decoration from the previous marker is not shown before the next tick works
        // it out again.
        activeMapData = null;
        activeMapDecoration = null;
    }

    private static void addImpossibleSubtitle(Minecraft client, Component component, Vec3 position) {
        // Does nothing when the client option checked here is false.
        if (!client.f_91066_.m_231825_().m_231551_()) {
            return;
        }

        SubtitleOverlay overlay = ((GuiAccessor) client.f_91065_).melroLor$getSubtitleOverlay();
        List<SubtitleOverlay.Subtitle> subtitles = ((SubtitleOverlayAccessor) overlay).melroLor$getSubtitles();
        // Subtitles with the same text are removed, so a repeated packet replaces the entry
        // instead of stacking a duplicate.
        subtitles.removeIf(subtitle -> subtitle.m_94655_().getString().equals(component.getString()));
        subtitles.add(new SubtitleOverlay.Subtitle(component, position));
    }

    private static void tick(Minecraft client) {
        // With no level or player, for example after leaving a world, no effect can run, so all
        // state is cleared.
        if (client.f_91073_ == null || client.f_91074_ == null) {
            reset(client);
            return;
        }

        tickPerspective(client);

        if (blackoutTicks > 0) {
            --blackoutTicks;
        }

        // When the frozen frame's count reaches zero, its texture is freed in the same tick.
        if (frozenTicks > 0 && --frozenTicks == 0) {
            releaseFrozenTexture(client);
        }

        if (miningEchoArmedTicks > 0) {
            --miningEchoArmedTicks;
        }

        tickMiningEcho(client);
        tickMapMarker(client);
    }

    private static void tickPerspective(Minecraft client) {
        if (perspectiveTicks <= 0) {
            return;
        }

        // While a watched photo is active the theft pauses: no counter moves and the camera is not
        // switched.
        if (WatchedPhotoClient.isActive()) {
            return;
        }

        Entity target = client.f_91073_.m_6815_(perspectiveEntityId);
        if (target == null) {
            // For a missing target only the wait counter moves, and after 40 missing ticks the
            // theft ends; that counter is not refilled once the target is found.
            if (--perspectiveWaitTicks <= 0) {
                restorePerspective(client);
            }
            return;
        }

        if (client.m_91288_() != target) {
            // The original camera is saved only once, so switching back to the target after
            // something else moved the camera does not overwrite it with the target.
            if (originalCamera == null) {
                originalCamera = client.m_91288_();
                originalCameraType = client.f_91066_.m_92176_();
            }
            client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            client.m_91118_(target);
        }

        // Ends when the duration runs out or the target is no longer alive; a duration of 3 gives
        // three ticks of borrowed view.
        if (--perspectiveTicks <= 0 || !target.m_6084_()) {
            restorePerspective(client);
        }
    }

    private static void restorePerspective(Minecraft client) {
        // Switches back only if a camera was saved, but all perspective fields are cleared either
        // way, which makes ownsCamera and the perspective part of shouldLockControls false.
        if (originalCamera != null) {
            client.m_91118_(originalCamera);
            if (originalCameraType != null) {
                client.f_91066_.m_92157_(originalCameraType);
            }
        }
        originalCamera = null;
        originalCameraType = null;
        perspectiveEntityId = -1;
        perspectiveTicks = 0;
        perspectiveWaitTicks = 0;
    }

    private static void tickMiningEcho(Minecraft client) {
        if (phantomCrack != null) {
            // Looking straight at the phantom crack removes it and disarms the echo.
            if (client.f_91077_ instanceof BlockHitResult lookedAt && lookedAt.m_82425_().equals(phantomCrack)) {
                clearPhantomCrack(client);
                miningEchoArmedTicks = 0;
                return;
            }

            ++phantomCrackTicks;
            // The stage grows one step every 4 ticks and stops at 8: ticks 1 to 3 give 0, tick 4
            // gives 1, and tick 32 onward gives 8.
            int stage = Math.min(8, phantomCrackTicks / 4);
            client.f_91073_.m_6801_(PHANTOM_BREAKER_ID, phantomCrack, stage);
            // A sound from the block's own sound type plays on ticks 1, 9, 17, 25 and 33, before
            // the crack is cleared at tick 36.
            if (phantomCrackTicks % 8 == 1) {
                BlockState state = client.f_91073_.m_8055_(phantomCrack);
                client.f_91073_.m_7785_(phantomCrack.m_123341_() + 0.5, phantomCrack.m_123342_() + 0.5, phantomCrack.m_123343_() + 0.5,
                        state.m_60827_().m_56778_(), SoundSource.BLOCKS, 0.72F, 0.62F, false);
            }
            if (phantomCrackTicks >= 36) {
                clearPhantomCrack(client);
            }
            return;
        }

        // A new crack needs an armed window, the key mapping checked here held down, and a block
        // under the crosshair.
        if (miningEchoArmedTicks <= 0 || !client.f_91066_.f_92096_.m_90857_()) {
            return;
        }

        if (!(client.f_91077_ instanceof BlockHitResult hit)) {
            return;
        }

        // The block one step further along the player's facing, behind the one being mined
        BlockPos behind = hit.m_82425_().m_121945_(client.f_91074_.m_6350_());
        // The block behind must not be air and must not have a negative destroy speed, which marks
        // unbreakable blocks; an immutable copy of the position is stored, and the echo is
        // disarmed after one crack.
        if (!client.f_91073_.m_8055_(behind).m_60795_()
                && !(client.f_91073_.m_8055_(behind).m_60800_(client.f_91073_, behind) < 0.0F)) {
            phantomCrack = behind.m_7949_();
            phantomCrackTicks = 1;
            miningEchoArmedTicks = 0;
        }
    }

    private static void clearPhantomCrack(Minecraft client) {
        if (client.f_91073_ != null && phantomCrack != null) {
            // A progress of -1 removes the crack overlay for this breaker id.
            client.f_91073_.m_6801_(PHANTOM_BREAKER_ID, phantomCrack, -1);
        }
        phantomCrack = null;
        phantomCrackTicks = 0;
    }

    private static void tickMapMarker(Minecraft client) {
        if (markerTicks <= 0) {
            activeMapData = null;
            activeMapDecoration = null;
            return;
        }

        --markerTicks;
        // The main-hand map is checked before the off-hand one; with neither, the empty stack
        // fails the next check.
        ItemStack held = client.f_91074_.m_21205_().m_41720_() instanceof MapItem
                ? client.f_91074_.m_21205_()
                : client.f_91074_.m_21206_().m_41720_() instanceof MapItem
                ? client.f_91074_.m_21206_()
                : ItemStack.f_41583_;
        // The marker shows only while a map with the expected id is held, but the counter still
        // runs down otherwise.
        if (held.m_41619_() || !Integer.valueOf(markerMapId).equals(MapItem.m_151131_(held))) {
            activeMapData = null;
            activeMapDecoration = null;
            return;
        }

        MapItemSavedData data = MapItem.m_151128_(markerMapId, client.f_91073_);
        // With no data for this map yet, the earlier result is kept and the lookup is tried again
        // next tick.
        if (data == null) {
            return;
        }

        activeMapData = data;
        // Progress goes from 0 to 1 as ticks run out: with markerTotal 100 and 75 ticks left it is
        // 0.25, which smoothstep turns into 0.15625, so the marker starts and stops slowly.
        double progress = 1.0D - markerTicks / (double) Math.max(1, markerTotal);
        // smoothstep easing
        progress = progress * progress * (3.0D - 2.0D * progress);
        double worldX = Mth.m_14139_(progress, markerStartX, markerTargetX);
        double worldZ = Mth.m_14139_(progress, markerStartZ, markerTargetZ);
        // Decoration coordinates use two units per map pixel, and each pixel covers 2^scale
        // blocks; at scale 0, a point 40 blocks east of the centre gives mapX 80, while 70 blocks
        // gives 140, which is off the map.
        int scale = 1 << data.f_77890_;
        int mapX = Mth.m_14107_((worldX - data.f_256718_) * 2.0D / scale);
        int mapZ = Mth.m_14107_((worldZ - data.f_256789_) * 2.0D / scale);
        // Past 127 units the off-map icon is used, and the position is clamped to the map's edge
        // so the byte cast cannot wrap.
        MapDecoration.Type type = Math.abs(mapX) <= 127 && Math.abs(mapZ) <= 127
                ? MapDecoration.Type.RED_MARKER
                : MapDecoration.Type.PLAYER_OFF_MAP;
        byte x = (byte) Mth.m_14045_(mapX, -127, 127);
        byte z = (byte) Mth.m_14045_(mapZ, -127, 127);
        // Rotation steps through 16 directions, one step every 5 ticks, so the marker turns as it
        // moves.
        byte rotation = (byte) (markerTicks / 5 & 15);
        activeMapDecoration = new MapDecoration(type, x, z, rotation, Component.m_237113_(MAP_MARKER_NAME));
    }

    public static Iterable<MapDecoration> appendMapMarker(MapItemSavedData data, Iterable<MapDecoration> original) {
        // Only the data instance matched on the last tick gets the marker, and the decorations are
        // copied into a new list, so the original iterable is left unchanged.
        if (data != activeMapData || activeMapDecoration == null || markerTicks <= 0) {
            return original;
        }

        List<MapDecoration> result = new ArrayList<>();
        original.forEach(result::add);
        result.add(activeMapDecoration);
        return result;
    }

    private static void renderOverlay(GuiGraphics graphics, float tickDelta) {
        Minecraft client = Minecraft.m_91087_();
        // The screenshot is taken here, on the first GUI render after the request, and is held off
        // while a watched photo is active.
        if (capturePending && client.f_91073_ != null && !WatchedPhotoClient.isActive()) {
            capturePending = false;
            NativeImage image = Screenshot.m_92279_(client.m_91385_());
            frozenWidth = image.m_84982_();
            frozenHeight = image.m_85084_();
            frozenTextureObject = new DynamicTexture(image);
            // Later draw and release calls use the registered location.
            frozenTexture = client.m_91097_().m_118490_(MAP_MARKER_NAME + "_frozen", frozenTextureObject);
        }

        int width = client.m_91268_().m_85445_();
        int height = client.m_91268_().m_85446_();
        if (blackoutTicks > 0) {
            // Fades in over the first 15% of the blackout, stays opaque, then fades out over the
            // last 15%; with blackoutTotal 200 and 199 ticks left, progress 0.005 gives alpha 8.
            float progress = 1.0F - blackoutTicks / (float) Math.max(1, blackoutTotal);
            int alpha = progress < 0.15F
                    ? Mth.m_14143_(progress / 0.15F * 255.0F)
                    : progress > 0.85F ? Mth.m_14143_((1.0F - progress) / 0.15F * 255.0F) : 255;
            // The alpha goes in the top byte of the colour, so the fill is black at that opacity.
            graphics.m_280509_(0, 0, width, height, Mth.m_14045_(alpha, 0, 255) << 24);
        }

        if (frozenTicks > 0 && frozenTexture != null) {
            // The captured frame is stretched over the whole GUI area and drawn after the
            // blackout, so it sits on top.
            graphics.m_280411_(frozenTexture, 0, 0, width, height, 0.0F, 0.0F, frozenWidth, frozenHeight,
                    frozenWidth, frozenHeight);
        }
    }

    private static void releaseFrozenTexture(Minecraft client) {
        // Also cancels a capture not yet taken and ends the frozen frame by zeroing its counter.
        capturePending = false;
        if (frozenTexture != null) {
            // Released through the texture manager that registered it.
            client.m_91097_().m_118513_(frozenTexture);
        }
        frozenTexture = null;
        frozenTextureObject = null;
        frozenHeight = 0;
        frozenWidth = 0;
        frozenTicks = 0;
    }

    private static void reset(Minecraft client) {
        restorePerspective(client);
        releaseFrozenTexture(client);
        blackoutTotal = 0;
        blackoutTicks = 0;
        miningEchoArmedTicks = 0;
        clearPhantomCrack(client);
        markerMapId = -1;
        markerTotal = 0;
        markerTicks = 0;
        activeMapData = null;
        activeMapDecoration = null;
    }

    public static boolean shouldLockControls() {
        // True while any of the three effects runs, including a perspective theft still waiting
        // for its target.
        return blackoutTicks > 0 || frozenTicks > 0 || perspectiveTicks > 0;
    }

    public static boolean ownsCamera() {
        // Only true once the camera has actually been switched, not while waiting for the target.
        return perspectiveTicks > 0 && originalCamera != null;
    }
}
