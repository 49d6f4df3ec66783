/*
 * Lets the server steer the local player's movement under a short lease. A control packet either
 * stops control or supplies a waypoint with moving, sprint and jump flags, and each update renews
 * an eight-tick lease that onClientTick counts down, so control lapses unless packets keep coming.
 * While the lease lasts, applyMovement overwrites the movement input event's values and turns the
 * player toward the waypoint.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;

public final class PossessionClient {
    /**
     * Client ticks that one control packet keeps steering alive.
     */
    private static final int LEASE_TICKS = 8;

    private static Vec3 waypoint = Vec3.f_82478_;
    private static int leaseTicks;
    private static boolean moving;
    private static boolean sprint;
    private static boolean jump;

    private PossessionClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                MelroLor.POSSESSION_CONTROL_PACKET,
                (client, handler, buffer, responseSender) -> {
                    // A false flag ends the packet; no waypoint follows.
                    boolean active = buffer.readBoolean();
                    if (!active) {
                        client.execute(PossessionClient::stop);
                        return;
                    }
                    Vec3 nextWaypoint = new Vec3(
                            buffer.readDouble(),
                            buffer.readDouble(),
                            buffer.readDouble()
                    );
                    boolean nextMoving = buffer.readBoolean();
                    boolean nextSprint = buffer.readBoolean();
                    boolean nextJump = buffer.readBoolean();
                    client.execute(() -> update(nextWaypoint, nextMoving, nextSprint, nextJump));
                }
        );
    }

    private static void update(Vec3 nextWaypoint, boolean nextMoving, boolean nextSprint, boolean nextJump) {
        waypoint = nextWaypoint;
        moving = nextMoving;
        sprint = nextSprint;
        jump = nextJump;
        leaseTicks = LEASE_TICKS;
    }

    public static void applyMovement(MovementInputUpdateEvent event) {
        Minecraft client = Minecraft.m_91087_();
        // Acts only during a live lease and only on the event for the local player.
        if (leaseTicks <= 0 || client.f_91074_ == null || event.getEntity() != client.f_91074_) {
            return;
        }

        Input input = event.getInput();
        input.f_108567_ = moving ? 1.0f : 0.0f;
        input.f_108566_ = 0.0f;
        input.f_108568_ = moving;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108573_ = false;
        // Jumps only while moving and on the ground, and then only if the jump flag is set,
        // f_19862_ is set, or the waypoint is more than 0.35 above the player's y.
        input.f_108572_ = moving
                && client.f_91074_.m_20096_()
                && (jump || client.f_91074_.f_19862_
                || waypoint.f_82480_ > client.f_91074_.m_20186_() + 0.35);

        double offsetX = waypoint.f_82479_ - client.f_91074_.m_20185_();
        double offsetZ = waypoint.f_82481_ - client.f_91074_.m_20189_();
        // While moving, the aim height adds the player's m_20192_ to the waypoint's y; otherwise
        // the waypoint's y is used as it is.
        double eyeY = moving ? waypoint.f_82480_ + client.f_91074_.m_20192_() : waypoint.f_82480_;
        double offsetY = eyeY - client.f_91074_.m_20188_();
        double horizontalDistance = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);

        // 0.0025 is 0.05 squared, so yaw is left unchanged within 0.05 blocks horizontally of the
        // waypoint.
        if (offsetX * offsetX + offsetZ * offsetZ > 0.0025) {
            // The m_14136_ result is turned from radians into degrees and shifted by 90 degrees
            // before being blended into the current yaw.
            float targetYaw = (float) (Mth.m_14136_(offsetZ, offsetX)
                    * (180.0D / Math.PI)) - 90.0f;
            float yaw = Mth.m_14189_(0.72f, client.f_91074_.m_146908_(), targetYaw);
            client.f_91074_.m_146922_(yaw);
            client.f_91074_.f_20885_ = yaw;
            client.f_91074_.f_20883_ = Mth.m_14189_(0.45f, client.f_91074_.f_20883_, yaw);
        }

        if (horizontalDistance > 0.001 || Math.abs(offsetY) > 0.001) {
            float targetPitch = (float) -(Mth.m_14136_(offsetY, horizontalDistance)
                    * (180.0D / Math.PI));
            // The pitch target is clamped to between -80 and 80 degrees before being blended by
            // 0.55.
            client.f_91074_.m_146926_(Mth.m_14179_(
                    0.55f,
                    client.f_91074_.m_146909_(),
                    Mth.m_14036_(targetPitch, -80.0f, 80.0f)
            ));
        }
        client.f_91074_.m_6858_(moving && sprint);
    }

    public static void onClientTick(Minecraft client) {
        // Decrements only while positive, so stop runs once, on the tick the lease reaches zero.
        if (leaseTicks > 0 && --leaseTicks == 0) {
            stop();
        }
        if (client.f_91073_ == null || client.f_91074_ == null) {
            stop();
        }
    }

    public static void stop() {
        leaseTicks = 0;
        moving = false;
        sprint = false;
        jump = false;
        waypoint = Vec3.f_82478_;
    }
}
