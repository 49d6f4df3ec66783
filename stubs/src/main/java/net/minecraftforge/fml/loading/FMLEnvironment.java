// Stand-in for Forge's FMLEnvironment: the physical side the game runs on.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Fixed to CLIENT in this stub; Forge sets it from the physical side the game was launched on.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
