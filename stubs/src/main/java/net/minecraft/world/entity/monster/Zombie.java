// Stand-in for Minecraft's Zombie: a monster that hunts the nearest player it sees within its follow range, walks to
// them and hits them once a second.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Gives the zombie only a swim goal and a goal that hunts the nearest visible player, so, unlike
 * Minecraft's Zombie, it never targets villagers, iron golems or turtles and does not wander or
 * look around when it has no target.
 */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new HuntGoal());
    }

    /** Finds the nearest player in sight, walks to them (a new path every 10 ticks) and attacks within reach. */
    private final class HuntGoal extends Goal {
        private int ticks;
        private int attackCooldown;

        @Override
        public boolean m_8036_() {
            LivingEntity target = m_5448_();
            if (target == null || !target.m_6084_() || target.m_9236_() != m_9236_() || !huntable(target)) {
                m_6710_(nearestPlayer());
            }
            return m_5448_() != null;
        }

        @Override
        public void m_8041_() {
            m_6710_(null);
            m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (ticks++ % 10 == 0) {
                m_21573_().m_5624_(target, 1.0);
            }
            double reach = m_20205_() * 2.0 * m_20205_() * 2.0 + target.m_20205_();
            if (attackCooldown > 0) {
                attackCooldown--;
            } else if (m_20280_(target) <= reach && m_142582_(target)) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_7327_(target);
                attackCooldown = 20;
            }
        }

        private Player nearestPlayer() {
            double range = m_21133_(Attributes.f_22277_);
            Player nearest = null;
            for (Player player : m_9236_().m_6907_()) {
                if (huntable(player) && m_20280_(player) < range * range && m_142582_(player)
                        && (nearest == null || m_20280_(player) < m_20280_(nearest))) {
                    nearest = player;
                }
            }
            return nearest;
        }

        private boolean huntable(LivingEntity entity) {
            return entity.m_6084_() && !(entity instanceof ServerPlayer player && (player.m_5833_() || player.m_7500_()));
        }
    }
}
