// Stand-in for Minecraft's ParticleTypes: the particle types the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** ASH. */
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("ash");
    /** BLOCK. */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");

    private ParticleTypes() {
    }
}
