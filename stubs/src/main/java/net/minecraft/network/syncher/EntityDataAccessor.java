// Stand-in for Minecraft's EntityDataAccessor: the id of one synced entry of an entity class.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
