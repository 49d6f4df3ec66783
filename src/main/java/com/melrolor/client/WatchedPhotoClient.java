/*
 * Takes a server packet that describes a camera spot, a field of view and a point to look at, and
 * takes a snapshot from there. On the client thread it saves the player's camera entity,
 * perspective and FOV, then moves the view to an invisible, gravity-free armor stand that faces
 * the target. While the countdown is pending, renderRealPlayerForPhoto can draw the local player
 * into the scene. captureIfReady counts frames down, saves and opens a screenshot, then calls
 * restore to put the saved view back. All state is static and shared across these calls.
 */
package com.melrolor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import java.io.File;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

public final class WatchedPhotoClient {
    private static Entity originalCamera;
    private static CameraType originalCameraType;
    /**
     * Boxed so that null means no FOV was saved, which restore checks before writing it back.
     */
    private static Integer originalFov;
    private static ArmorStand observer;
    /**
     * Set to 2 when a photo is armed. While it is above zero, new requests are rejected and the
     * player render hook is active.
     */
    private static int framesUntilCapture;
    /**
     * The three photo-kind flags pick the screenshot filename prefix, with memory checked first,
     * then impossible, then landmark, and "seen" as the fallback.
     */
    private static boolean landmarkPhoto;
    private static boolean impossiblePhoto;
    private static boolean falseMemoryPhoto;
    private static boolean renderPlayer;
    /**
     * World position used to draw the player; for false-memory photos it stays at the value from
     * the packet.
     */
    private static double renderPlayerX;
    private static double renderPlayerY;
    private static double renderPlayerZ;

    private WatchedPhotoClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.WATCHED_PHOTO_PACKET,
                (client, handler, buffer, responseSender) -> {
                    // The read order must match the writer exactly: camera xyz, FOV int, target
                    // xyz, three flags, then render xyz.
                    double x = buffer.readDouble();
                    double y = buffer.readDouble();
                    double z = buffer.readDouble();
                    int fov = buffer.readInt();
                    double targetX = buffer.readDouble();
                    double targetY = buffer.readDouble();
                    double targetZ = buffer.readDouble();
                    boolean includePlayer = buffer.readBoolean();
                    boolean impossible = buffer.readBoolean();
                    boolean falseMemory = buffer.readBoolean();
                    double renderX = buffer.readDouble();
                    double renderY = buffer.readDouble();
                    double renderZ = buffer.readDouble();
                    // Hands the work to the client's main thread so the world, options and camera
                    // are only touched there.
                    client.execute(() -> armCamera(client, x, y, z, fov, targetX, targetY, targetZ,
                            includePlayer, impossible, falseMemory, renderX, renderY, renderZ));
                });
    }

    private static void armCamera(Minecraft client, double x, double y, double z, int fov,
                                  double targetX, double targetY, double targetZ, boolean includePlayer,
                                  boolean impossible, boolean falseMemory,
                                  double renderX, double renderY, double renderZ) {
        // A request is dropped with no world or player, while a capture is pending (arming again
        // would save the observer as the "original" camera), or while RealityFractureClient holds
        // the camera.
        if (client.f_91073_ == null || client.f_91074_ == null || framesUntilCapture > 0 || RealityFractureClient.ownsCamera()) {
            return;
        }

        originalCamera = client.m_91288_();
        originalCameraType = client.f_91066_.m_92176_();
        originalFov = client.f_91066_.m_231837_().m_231551_();
        // A photo is a landmark only when the player is excluded and neither special flag is set.
        landmarkPhoto = !includePlayer && !impossible && !falseMemory;
        impossiblePhoto = impossible;
        falseMemoryPhoto = falseMemory;
        renderPlayer = includePlayer;
        renderPlayerX = renderX;
        renderPlayerY = renderY;
        renderPlayerZ = renderZ;
        // For a normal photo that includes the player, the packet's target and render position are
        // replaced by the live player. The aim point is 0.54 of the player's height above the
        // feet, e.g. height 1.8 gives 0.972.
        if (includePlayer && !falseMemory) {
            targetX = client.f_91074_.m_20185_();
            targetY = client.f_91074_.m_20186_() + client.f_91074_.m_20206_() * 0.54D;
            targetZ = client.f_91074_.m_20189_();
            renderPlayerX = client.f_91074_.m_20185_();
            renderPlayerY = client.f_91074_.m_20186_();
            renderPlayerZ = client.f_91074_.m_20189_();
        }

        double dx = targetX - x;
        double dy = targetY - y;
        double dz = targetZ - z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Yaw is zero when facing +Z. For a target straight along +Z (dx 0, dz 1), atan2 gives
        // 90°, and minus 90 gives yaw 0.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        // The sign is flipped so a target above gives negative pitch. For example dy 1 and
        // horizontal 1 gives -45.
        float pitch = (float) -(Math.atan2(dy, horizontal) * (180.0D / Math.PI));

        observer = new ArmorStand(client.f_91073_, x, y, z);
        observer.m_6842_(true);
        observer.m_20242_(true);
        observer.m_146922_(yaw);
        observer.m_146926_(pitch);
        // The computed yaw is written into every rotation field set here, so the stand's view
        // direction does not depend on fields left at their defaults.
        observer.f_20885_ = yaw;
        observer.f_20886_ = yaw;
        observer.f_20883_ = yaw;
        observer.f_20884_ = yaw;
        // The stand is placed lower than y by the m_20192_ offset, rather than at y itself.
        observer.m_6034_(x, y - observer.m_20192_(), z);
        observer.m_146867_();
        observer.f_19859_ = yaw;
        observer.f_19860_ = pitch;

        client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        client.f_91066_.m_231837_().m_231514_(fov);
        client.m_91118_(observer);
        // captureIfReady takes 2→1 on its first call and captures on the second, so at least one
        // call passes with the new view before the shot.
        framesUntilCapture = 2;
    }

    /**
     * Draws the local player at camera-relative coordinates while a photo with the player is
     * pending. False-memory photos use the stored fixed position; others blend the previous and
     * current positions by tickDelta.
     */
    public static void renderRealPlayerForPhoto(PoseStack poseStack, Camera camera, float tickDelta) {
        if (framesUntilCapture <= 0 || !renderPlayer) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }
        double playerX = falseMemoryPhoto ? renderPlayerX
                : Mth.m_14139_(tickDelta, client.f_91074_.f_19790_, client.f_91074_.m_20185_());
        double playerY = falseMemoryPhoto ? renderPlayerY
                : Mth.m_14139_(tickDelta, client.f_91074_.f_19791_, client.f_91074_.m_20186_());
        double playerZ = falseMemoryPhoto ? renderPlayerZ
                : Mth.m_14139_(tickDelta, client.f_91074_.f_19792_, client.f_91074_.m_20189_());
        Vec3 cameraPos = camera.m_90583_();
        EntityRenderDispatcher dispatcher = client.m_91290_();
        int light = dispatcher.m_114394_(client.f_91074_, tickDelta);
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        dispatcher.m_114384_(client.f_91074_, playerX - cameraPos.f_82479_, playerY - cameraPos.f_82480_,
                playerZ - cameraPos.f_82481_, client.f_91074_.m_146908_(), tickDelta, poseStack, buffers, light);
        // The buffer source is flushed right away so the player is drawn within this pass.
        buffers.m_109911_();
    }

    public static void captureIfReady() {
        if (framesUntilCapture <= 0) {
            return;
        }
        // The pre-decrement means that only the call that reaches zero goes on to capture.
        if (--framesUntilCapture > 0) {
            return;
        }

        Minecraft client = Minecraft.m_91087_();
        File folder = new File(client.f_91069_, "screenshots/localhost");
        // The localhost subfolder is made first because the filename written below points into it.
        folder.mkdirs();
        // Example name: "localhost/impossible_<millis>.png". It is written relative to the
        // screenshots folder, which is why output rebuilds the same path.
        String filename = "localhost/" + (falseMemoryPhoto ? "memory_"
                : impossiblePhoto ? "impossible_" : landmarkPhoto ? "landmark_" : "seen_")
                + System.currentTimeMillis() + ".png";
        File output = new File(new File(client.f_91069_, "screenshots"), filename);
        // The callback opens the saved image on the main thread, and only if the file exists by
        // then.
        Screenshot.m_92295_(client.f_91069_, filename, client.m_91385_(), message ->
                client.execute(() -> {
                    if (output.isFile()) {
                        Util.m_137581_().m_137644_(output);
                    }
                }));
        // Restore runs right after the screenshot call, without waiting for its callback.
        restore(client);
    }

    /**
     * Falls back to the local player when no camera was saved, and restores perspective and FOV
     * only if they were saved. It clears every field, so isActive turns false once the countdown
     * is also zero.
     */
    private static void restore(Minecraft client) {
        client.m_91118_(originalCamera != null ? originalCamera : client.f_91074_);
        if (originalCameraType != null) {
            client.f_91066_.m_92157_(originalCameraType);
        }
        if (originalFov != null) {
            client.f_91066_.m_231837_().m_231514_(originalFov);
        }
        observer = null;
        originalCamera = null;
        originalCameraType = null;
        originalFov = null;
        landmarkPhoto = false;
        impossiblePhoto = false;
        falseMemoryPhoto = false;
        renderPlayer = false;
        renderPlayerX = 0.0D;
        renderPlayerY = 0.0D;
        renderPlayerZ = 0.0D;
    }

    public static boolean isActive() {
        return framesUntilCapture > 0 || observer != null;
    }
}
