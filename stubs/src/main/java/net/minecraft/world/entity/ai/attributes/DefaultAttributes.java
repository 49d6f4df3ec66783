// Stand-in for Minecraft's DefaultAttributes: the attributes of each living entity type: the game's own, and those
// mods give theirs.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;

public final class DefaultAttributes {
    /** The game's, then those of the EntityAttributeCreationEvent while mods load. */
    public static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Only these eleven types get attributes, where the game's own table covers every living
        // type it has; any other type makes the lookup below throw.
        SUPPLIERS.put(EntityType.f_20532_, LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22281_, 1.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20501_, Monster.m_33035_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20558_, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
        SUPPLIERS.put(EntityType.f_20479_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
        SUPPLIERS.put(EntityType.f_20554_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 12.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
        SUPPLIERS.put(EntityType.f_20566_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 7.0).m_22268_(Attributes.f_22277_, 64.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20549_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 6.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20499_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 2.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20553_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 3.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
        SUPPLIERS.put(EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0).m_22265_());
    }

    private DefaultAttributes() {
    }

    /** getSupplier. */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes for " + type + ": spawning it would crash the game");
        }
        return supplier;
    }
}
