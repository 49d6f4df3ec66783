// Stand-in for Minecraft's LightningBolt: a flash with its thunder, heard across the level, gone after its flashes;
// the stand-in has no fire, so a visual-only bolt differs only by its flag.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        flashes = random.m_188503_(3) + 1;
    }

    /** setVisualOnly: no fire, no damage. */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void m_8119_() {
        f_19797_++;
        if (life == 2) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.WEATHER, 10000.0F, 0.8F);
        }
        if (--life < 0) {
            if (flashes == 0) {
                m_146870_();
            } else if (life < -random.m_188503_(10)) {
                flashes--;
                life = 1;
            }
        }
    }
}
