// Stand-in for Minecraft's DamageSource: what hurt an entity (its kind, and the entity behind it).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity entity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.entity = entity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    /** getMsgId: the death message is death.attack.&lt;msgId&gt;. */
    public String m_19385_() {
        return msgId;
    }

    /** getEntity: who caused it, or null. */
    public Entity m_7639_() {
        return entity;
    }

    /** Whether it hurts invulnerable entities too (the kill command does). */
    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    @Override
    public String toString() {
        return entity == null ? msgId : msgId + " by " + entity;
    }
}
