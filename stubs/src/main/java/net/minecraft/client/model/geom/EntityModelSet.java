// Stand-in for Minecraft's EntityModelSet: bakes model layers from their definitions, the vanilla player layers
// and those the mods register (Forge keeps them from EntityRenderersEvent.RegisterLayerDefinitions).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new LinkedHashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    static {
        register(ModelLayers.f_171162_, () -> LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        register(ModelLayers.f_171166_, () -> LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        register(ModelLayers.f_171164_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F), 64, 32));
        register(ModelLayers.f_171165_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32));
    }

    /** A layer's definition, made when the layer is first baked. */
    public static void register(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        if (DEFINITIONS.putIfAbsent(layer, definition) != null) {
            throw new IllegalStateException("Duplicate registration for " + layer);
        }
    }

    /** bakeLayer: a new model part tree of that layer. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) {
            Supplier<LayerDefinition> supplier = DEFINITIONS.get(layer);
            if (supplier == null) {
                throw new IllegalArgumentException("No model for layer " + layer);
            }
            definition = supplier.get();
            roots.put(layer, definition);
        }
        return definition.m_171564_();
    }
}
