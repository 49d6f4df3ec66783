// Stand-in for Simple Voice Chat's Entity: the API's handle on a Minecraft entity.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class Entity {
    private final net.minecraft.world.entity.Entity entity;

    public Entity(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public UUID getUuid() {
        return entity.m_20148_();
    }

    /** The Minecraft entity. */
    public Object getEntity() {
        return entity;
    }
}
