// Stand-in for Minecraft's PathNavigation: walks a mob along a path at a speed (its movement speed times the speed
// asked for), turning toward each node, jumping up a block where the path climbs, and giving up when stuck.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Path path;
    private double speedModifier;
    private Vec3 lastProgressPos = Vec3.f_82478_;
    private int ticksWithoutProgress;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** The path to that point, from the mob's own block as near as it goes; null when the mob is not in a level. */
    protected abstract Path createPath(double x, double y, double z, int accuracy);

    /** moveTo(x, y, z, speed): whether a path there was found. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    /** moveTo(entity, speed). */
    public boolean m_5624_(Entity entity, double speed) {
        return moveTo(m_6570_(entity, 1), speed);
    }

    /** createPath(entity, accuracy). */
    public Path m_6570_(Entity entity, int accuracy) {
        return createPath(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), accuracy);
    }

    private boolean moveTo(Path newPath, double speed) {
        if (newPath == null || newPath.m_77392_()) {
            m_26573_();
            return false;
        }
        path = newPath;
        speedModifier = speed;
        lastProgressPos = mob.m_20182_();
        ticksWithoutProgress = 0;
        return true;
    }

    /** Whether a path reaches that block. */
    public boolean canReach(BlockPos pos) {
        Path found = createPath(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0);
        return found != null && found.canReach();
    }

    /** getPath: the path followed now, or null. */
    public Path m_26570_() {
        return path;
    }

    /** isDone. */
    public boolean m_26571_() {
        return path == null || path.m_77392_();
    }

    /** stop. */
    public void m_26573_() {
        path = null;
        mob.setSpeed(0.0F);
    }

    public void tick() {
        if (m_26571_()) {
            return;
        }
        double reach = mob.m_20205_() > 0.75F ? mob.m_20205_() / 2.0 : 0.75 - mob.m_20205_() / 2.0;
        while (!path.m_77392_() && horizontalDistance(path.m_77400_()) < reach && Math.abs(mob.m_20186_() - path.m_77400_().m_123342_()) < 1.0) {
            path.m_77374_();
        }
        if (path.m_77392_()) {
            m_26573_();
            return;
        }
        if (mob.m_20182_().m_82557_(lastProgressPos) > 0.25 * 0.25) {
            lastProgressPos = mob.m_20182_();
            ticksWithoutProgress = 0;
        } else if (++ticksWithoutProgress > 60) {
            m_26573_();
            return;
        }
        BlockPos node = path.m_77400_();
        double dx = node.m_123341_() + 0.5 - mob.m_20185_();
        double dz = node.m_123343_() + 0.5 - mob.m_20189_();
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.m_146922_(mob.m_146908_() + Mth.m_14036_(Mth.m_14177_(yaw - mob.m_146908_()), -90.0F, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.m_21133_(Attributes.f_22279_)));
        boolean climbs = node.m_123342_() > mob.m_20186_() + 0.5;
        if (climbs && mob.m_20096_() && (dx * dx + dz * dz < 2.25 || mob.f_19862_)) {
            mob.m_21569_().m_24901_();
        }
    }

    private double horizontalDistance(BlockPos node) {
        double dx = node.m_123341_() + 0.5 - mob.m_20185_();
        double dz = node.m_123343_() + 0.5 - mob.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
