// Stand-in for Minecraft's SoundManager: plays sounds for the local player (the host logs what it hears).
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public class SoundManager {
    private final Minecraft minecraft;

    public SoundManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** play(SimpleSoundInstance): a sound at a place, heard within 16 blocks (16 x volume when louder) of the camera. */
    public void play(SoundEvent sound, SoundSource source, Vec3 at, float volume, float pitch) {
        Vec3 ear = minecraft.f_91063_.m_109153_().m_90583_();
        double range = 16.0 * Math.max(1.0F, volume);
        if (volume > 0.0F && ear.m_82557_(at) <= range * range) {
            HostLog.line("hear -> " + minecraft.playerName(), String.format(Locale.ROOT, "%s at %.2f %.2f %.2f", sound, at.f_82479_, at.f_82480_, at.f_82481_));
        }
    }

    /** stop: every sound playing stops. */
    public void m_120405_() {
        HostLog.line("hear -> " + minecraft.playerName(), "every sound stops");
    }
}
