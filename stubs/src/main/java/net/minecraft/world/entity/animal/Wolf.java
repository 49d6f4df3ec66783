// Stand-in for Minecraft's Wolf: a tamable animal; a tame wolf has 20 health.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_7105_(boolean tame) {
        super.m_7105_(tame);
        m_21051_(Attributes.f_22276_).m_22100_(tame ? 20.0 : 8.0);
        m_21153_(m_21233_());
    }
}
