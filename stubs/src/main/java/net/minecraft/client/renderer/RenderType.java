// Stand-in for Minecraft's RenderType: a kind of batch (shader and draw state) with its texture, and the vertex
// elements each of its vertices must carry.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture, int format) {
    public static final int POSITION = 1;
    public static final int COLOR = 2;
    public static final int UV = 4;
    public static final int OVERLAY = 8;
    public static final int LIGHT = 16;
    public static final int NORMAL = 32;
    private static final int ENTITY = POSITION | COLOR | UV | OVERLAY | LIGHT | NORMAL;
    private static final int TEXT = POSITION | COLOR | UV | LIGHT;

    /** entityCutoutNoCull: the usual batch of a living entity's model. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture, ENTITY);
    }

    /** entityCutout. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture, ENTITY);
    }

    /** entityTranslucent: the player model's batch (its skin's second layer may be see-through). */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture, ENTITY);
    }

    /** armorCutoutNoCull. */
    public static RenderType m_110431_(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull", texture, ENTITY);
    }

    /** text. */
    public static RenderType m_110497_(ResourceLocation texture) {
        return new RenderType("text", texture, TEXT);
    }

    /** textSeeThrough: text drawn through walls. */
    public static RenderType m_110500_(ResourceLocation texture) {
        return new RenderType("text_see_through", texture, TEXT);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
