// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource genericKill = new DamageSource("genericKill", null, true);

    /** mobAttack. */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, false);
    }

    /** playerAttack. */
    public DamageSource m_269075_(Player player) {
        return new DamageSource("player", player, false);
    }

    /** genericKill: the kill command's. */
    public DamageSource m_287172_() {
        return genericKill;
    }
}
