// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Only seven shared properties are defined here, whereas Minecraft's class defines many more.
 */
public final class BlockStateProperties {
    /** OPEN. */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** LIT. */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    /** POWERED. */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** HORIZONTAL_FACING. */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61546_("facing", Direction.Plane.HORIZONTAL);
    /** DOUBLE_BLOCK_HALF. */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** AGE_7. */
    public static final IntegerProperty f_61409_ = IntegerProperty.m_61631_("age", 0, 7);
    /** LEVEL_CAULDRON. */
    public static final IntegerProperty f_61418_ = IntegerProperty.m_61631_("level", 1, 3);

    private BlockStateProperties() {
    }
}
