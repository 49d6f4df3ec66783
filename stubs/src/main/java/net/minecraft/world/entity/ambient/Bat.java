// Stand-in for Minecraft's Bat: it flutters about without falling, toward a new random spot now and then.
package net.minecraft.world.entity.ambient;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The real Bat also roosts, hanging still beneath a solid block until disturbed; this one never
 * rests and is always flying.
 */
public class Bat extends Mob {
    private BlockPos targetPosition;

    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (targetPosition == null || !level.m_8055_(targetPosition).m_60795_() || random.m_188503_(30) == 0
                || Vec3.m_82512_(targetPosition).m_82557_(m_20182_()) < 4.0) {
            targetPosition = BlockPos.m_274561_(m_20185_() + random.m_188503_(7) - random.m_188503_(7),
                    m_20186_() + random.m_188503_(6) - 2.0, m_20189_() + random.m_188503_(7) - random.m_188503_(7));
        }
        double dx = targetPosition.m_123341_() + 0.5 - m_20185_();
        double dy = targetPosition.m_123342_() + 0.1 - m_20186_();
        double dz = targetPosition.m_123343_() + 0.5 - m_20189_();
        Vec3 motion = m_20184_();
        m_20256_(motion.m_82520_((Math.signum(dx) * 0.5 - motion.f_82479_) * 0.1, (Math.signum(dy) * 0.7 - motion.f_82480_) * 0.1,
                (Math.signum(dz) * 0.5 - motion.f_82481_) * 0.1));
        m_146922_(m_146908_() + Mth.m_14177_((float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * 180.0 / Math.PI) - 90.0F - m_146908_()));
    }

    @Override
    public void m_7023_(Vec3 input) {
        move(m_20184_());
        m_20256_(m_20184_().m_82490_(0.91));
    }
}
