// Stand-in for Minecraft's EntityDataAccessor: the id of one synced entry of an entity class, with its kind.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    final int id;
    final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
