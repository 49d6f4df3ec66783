// Stand-in for Minecraft's ParticleType: a kind of particle, named by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(String id) {
        this.id = new ResourceLocation(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
