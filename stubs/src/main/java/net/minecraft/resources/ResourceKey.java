// Stand-in for Minecraft's ResourceKey: an id inside a named registry (dimensions, for one).
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create: the one key of that id in that registry. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registry, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry.location + " / " + location,
                ignored -> new ResourceKey<>(registry.location, location));
    }

    /** createRegistryKey. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135788_(ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent("minecraft:root / " + location,
                ignored -> new ResourceKey<>(new ResourceLocation("root"), location));
    }

    /** location. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
