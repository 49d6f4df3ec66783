// Stand-in for Minecraft's ParticleOptions: a particle type with its parameters, as sent to the clients.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
