// Stand-in for Minecraft's ModelLayers: the vanilla model layers the stand-in bakes (the player's).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    /** PLAYER. */
    public static final ModelLayerLocation f_171162_ = main("player");
    /** PLAYER_INNER_ARMOR. */
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "inner_armor");
    /** PLAYER_OUTER_ARMOR. */
    public static final ModelLayerLocation f_171165_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "outer_armor");
    /** PLAYER_SLIM. */
    public static final ModelLayerLocation f_171166_ = main("player_slim");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), "main");
    }
}
