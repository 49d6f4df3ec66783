// Stand-in for Minecraft's ExperienceOrb: experience lying in the world; it falls and slides, a player touching it
// takes it, and it despawns after 6000 ticks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++age >= 6000) {
            m_146870_();
        }
    }

    @Override
    public void m_6123_(Player player) {
        if (!m_213877_() && player.m_6084_() && !player.m_5833_()) {
            player.m_7938_(this, value);
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Value", value);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        value = tag.m_128451_("Value");
        age = tag.m_128451_("Age");
    }
}
