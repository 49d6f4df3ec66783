// Stand-in for Minecraft's Boat: a boat of some wood, lying where it is put (the stand-in has no riding).
package net.minecraft.world.entity.vehicle;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** setVariant. */
    public void m_28464_(Type variant) {
        this.variant = variant;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Type", variant.name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        for (Type type : Type.values()) {
            if (type.name().toLowerCase(Locale.ROOT).equals(tag.m_128461_("Type"))) {
                variant = type;
            }
        }
    }

    /** Type: the wood of a boat. */
    public enum Type {
        OAK
    }
}
