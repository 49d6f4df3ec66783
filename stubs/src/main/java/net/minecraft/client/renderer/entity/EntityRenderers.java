// Stand-in for Minecraft's EntityRenderers: the renderer provider of each entity type (mods add theirs through
// Forge's EntityRenderersEvent.RegisterRenderers), and the two player renderers.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    /** register. */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** createEntityRenderers. */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        return renderers;
    }

    /** createPlayerRenderers: by skin model, "default" (wide arms) and "slim". */
    public static Map<String, EntityRenderer<? extends Player>> m_174051_(EntityRendererProvider.Context context) {
        return Map.of("default", new PlayerRenderer(context, false), "slim", new PlayerRenderer(context, true));
    }
}
