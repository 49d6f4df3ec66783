// Stand-in for Minecraft's TextureManager: the textures made at run time, by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    /** register(String, DynamicTexture): under minecraft:dynamic/NAME_N, N counting up per name. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int count = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", String.format(Locale.ROOT, "dynamic/%s_%d", name, count));
        DynamicTexture old = byPath.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
        return id;
    }

    /** release: forgets the texture and frees its image. */
    public void m_118513_(ResourceLocation id) {
        DynamicTexture texture = byPath.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
