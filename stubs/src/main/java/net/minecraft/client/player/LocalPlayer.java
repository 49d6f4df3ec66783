// Stand-in for Minecraft's LocalPlayer: the player of the local client. It copies the server's player each tick,
// reads its movement input from the held keys, and hands the input and its turns back to the server's player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** connection. */
    public final ClientPacketListener f_108617_;
    /** input. */
    public Input f_108618_;
    private Vec3 copiedMotion = Vec3.f_82478_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer source) {
        super(level, source);
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void copyFromServer() {
        super.copyFromServer();
        copiedMotion = m_20184_();
    }

    /** The movement part of aiStep: the keys are read (slowed while crouching), then Forge's MovementInputUpdateEvent. */
    public void readInput() {
        f_108618_.m_214106_(m_6047_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
    }

    /** What the client sends its server after reading the input: the input, how the player turned, sprinting. */
    public void sendInput() {
        source.f_20902_ = f_108618_.f_108567_;
        source.f_20900_ = f_108618_.f_108566_;
        source.setJumping(f_108618_.f_108572_);
        source.m_20260_(f_108618_.f_108573_);
        source.m_146922_(m_146908_());
        source.m_146926_(m_146909_());
        source.f_20885_ = f_20885_;
        source.f_20883_ = f_20883_;
        source.m_6858_(m_20142_());
    }

    /** drop: throws the selected item (the whole stack with control held), as the server's player. */
    public boolean m_108700_(boolean fullStack) {
        return source.m_182294_(fullStack);
    }

    /** The motion the client changed during its tick, which the server's player takes over. */
    public void sendMotion() {
        if (m_20184_() != copiedMotion) {
            source.m_20256_(m_20184_());
        }
    }
}
