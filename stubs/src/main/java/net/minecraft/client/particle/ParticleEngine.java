// Stand-in for Minecraft's ParticleEngine: the particles the local client shows; the host logs them once a tick, by kind.
package net.minecraft.client.particle;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;

import standin.HostLog;

public class ParticleEngine {
    private final Minecraft minecraft;
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final Map<String, String> firstAt = new LinkedHashMap<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** createParticle: one more particle of that kind there. */
    public void m_107370_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        String kind = String.valueOf(particle);
        counts.merge(kind, 1, Integer::sum);
        firstAt.putIfAbsent(kind, String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z));
    }

    /** tick: the particles shown since the last tick, a host line for each kind. */
    public void m_107388_() {
        counts.forEach((kind, count) -> HostLog.line("particles -> " + minecraft.playerName(), count + " " + kind + " around " + firstAt.get(kind)));
        counts.clear();
        firstAt.clear();
    }
}
