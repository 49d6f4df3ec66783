/*
 * Plays a sound chosen by the server at a given position, and can spawn a few block dust particles
 * from a floor block state as footprints. The receiver reads the fields in buffer order and defers
 * play to the client thread, where the ordinal, volume and pitch are clamped before use.
 */
package com.melrolor.client;

import com.melrolor.MelroLor;
import com.melrolor.forge.network.ClientPlayNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SensoryCueClient {
    private SensoryCueClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(MelroLor.SENSORY_CUE_PACKET, (client, handler, buffer, responseSender) -> {
            ResourceLocation soundId = buffer.m_130281_();
            int sourceOrdinal = buffer.m_130242_();
            Vec3 position = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            float volume = buffer.readFloat();
            float pitch = buffer.readFloat();
            int floorStateId = buffer.m_130242_();
            int footprints = buffer.m_130242_();
            client.execute(() -> play(client, soundId, sourceOrdinal, position, volume, pitch, floorStateId, footprints));
        });
    }

    private static void play(Minecraft client, ResourceLocation soundId, int sourceOrdinal, Vec3 position,
                             float volume, float pitch, int floorStateId, int footprints) {
        if (client.f_91073_ == null) {
            return;
        }

        // An id with no registered sound drops the whole cue, particles included.
        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundId);
        if (sound == null) {
            return;
        }

        SoundSource[] sources = SoundSource.values();
        // Out-of-range ordinals are clamped to the nearest source: -3 picks the first, 99 the
        // last.
        SoundSource source = sources[Mth.m_14045_(sourceOrdinal, 0, sources.length - 1)];
        // Volume is clamped to 0 to 4 and pitch to 0.25 to 2.
        client.f_91073_.m_7785_(position.f_82479_, position.f_82480_, position.f_82481_,
                sound, source, Mth.m_14036_(volume, 0.0F, 4.0F), Mth.m_14036_(pitch, 0.25F, 2.0F), false);

        if (footprints <= 0) {
            return;
        }

        // An air floor state gives no particles.
        BlockState floor = Block.m_49803_(floorStateId);
        if (floor.m_60795_()) {
            return;
        }

        // At most six particles, each within 0.16 blocks of the position horizontally and 0.025 to
        // 0.06 above it, drifting slowly upward.
        for (int i = 0; i < Math.min(6, footprints); ++i) {
            double offsetX = (client.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.32D;
            double y = position.f_82480_ + 0.025D + client.f_91073_.f_46441_.m_188500_() * 0.035D;
            double offsetZ = (client.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.32D;
            client.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, floor),
                    position.f_82479_ + offsetX, y, position.f_82481_ + offsetZ,
                    0.0D, 0.015D, 0.0D);
        }
    }
}
