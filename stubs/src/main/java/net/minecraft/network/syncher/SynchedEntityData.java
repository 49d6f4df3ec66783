// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, kept in the entity (ids numbered per class
// hierarchy as the game does).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next id of that class, after those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id = -1;
            for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
                if (LAST_ID.containsKey(type)) {
                    id = LAST_ID.get(type);
                    break;
                }
            }
            LAST_ID.put(owner, ++id);
            return new EntityDataAccessor<>(id);
        }
    }

    /** define: the entry's first value; an id defined twice is an error. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id)) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id + " in " + entity.getClass().getSimpleName());
        }
        values.put(accessor.id, value);
    }

    /** set: a new value replaces the old one. */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(m_135370_(accessor), value)) {
            values.put(accessor.id, value);
        }
    }

    /** get: an entry that was never defined is an error. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id)) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id + " for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(accessor.id);
    }
}
