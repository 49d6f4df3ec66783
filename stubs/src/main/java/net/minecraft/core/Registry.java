// Stand-in for Minecraft's Registry: ids to game objects and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    /** The host's registration of a game object under its id. */
    public <V extends T> V register(String id, V value) {
        ResourceLocation location = new ResourceLocation(id);
        byId.put(location, value);
        byValue.put(value, location);
        return value;
    }

    /** get: the object of that id, or null. */
    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    /** getKey. */
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /** asLookup: finds this registry's entries by id. */
    public HolderGetter<T> m_255303_() {
        return this::m_7745_;
    }
}
