// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer from what renderers share.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create. */
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Holds fewer shared parts than Minecraft's Context, which also hands out the item renderer,
     * block render dispatcher and resource manager.
     */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemInHandRenderer itemInHandRenderer;
        private final EntityModelSet modelSet;
        private final ModelManager modelManager;
        private final Font font;

        public Context(EntityRenderDispatcher dispatcher, ItemInHandRenderer itemInHandRenderer, EntityModelSet modelSet,
                ModelManager modelManager, Font font) {
            this.dispatcher = dispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.modelSet = modelSet;
            this.modelManager = modelManager;
            this.font = font;
        }

        /** getEntityRenderDispatcher. */
        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        /** getItemInHandRenderer. */
        public ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }

        /** getModelManager. */
        public ModelManager m_266367_() {
            return modelManager;
        }

        /** bakeLayer: a new model part tree of that layer. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }

        /** getFont. */
        public Font m_174028_() {
            return font;
        }
    }
}
