// Stand-in for Minecraft's DefaultRandomPos: random ground positions a mob can walk to.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /** getPosAway: a ground spot in that range, on the side away from the point, that a path reaches (ten tries); or null. */
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        RandomSource random = mob.m_217043_();
        Level level = mob.m_9236_();
        Vec3 away = mob.m_20182_().m_82546_(avoid);
        double heading = Math.atan2(away.f_82481_, away.f_82479_);
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = heading + (random.m_188500_() - 0.5) * Math.PI;
            double distance = 1.0 + random.m_188500_() * (horizontal - 1);
            BlockPos pos = BlockPos.m_274561_(mob.m_20185_() + Math.cos(angle) * distance,
                    mob.m_20186_() + random.m_188503_(2 * vertical + 1) - vertical, mob.m_20189_() + Math.sin(angle) * distance);
            for (int down = 0; down < 2 * vertical && level.m_8055_(pos.m_7495_()).m_60795_(); down++) {
                pos = pos.m_7495_();
            }
            for (int up = 0; up < 2 * vertical && !level.m_8055_(pos).m_60795_(); up++) {
                pos = pos.m_7494_();
            }
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_() && mob.m_21573_().canReach(pos)) {
                return Vec3.m_82539_(pos);
            }
        }
        return null;
    }
}
