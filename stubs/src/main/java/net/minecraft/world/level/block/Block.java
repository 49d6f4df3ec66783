// Stand-in for Minecraft's Block: a kind of block, its states, sounds and hardness.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new java.util.IdentityHashMap<>();

    private final SoundType soundType;
    private final float hardness;
    private final List<BlockState> states = new ArrayList<>();
    private BlockState defaultState;
    private VoxelShape shape = VoxelShape.block();
    private boolean hasCollision = true;
    private boolean replaceable;

    public Block(SoundType soundType, float hardness, Property<?>... properties) {
        this.soundType = soundType;
        this.hardness = hardness;
        addStates(properties, 0, new LinkedHashMap<>());
        defaultState = states.get(0);
    }

    private void addStates(Property<?>[] properties, int index, LinkedHashMap<Property<?>, Comparable<?>> values) {
        if (index == properties.length) {
            BlockState state = new BlockState(this, new LinkedHashMap<>(values));
            states.add(state);
            synchronized (STATE_IDS) {
                IDS.put(state, STATE_IDS.size());
                STATE_IDS.add(state);
            }
            return;
        }
        for (Comparable<?> value : properties[index].m_6908_()) {
            values.put(properties[index], value);
            addStates(properties, index + 1, values);
        }
    }

    /** getId: the number of a state, the same on the server and the client. */
    public static int m_49956_(BlockState state) {
        Integer id = state == null ? null : IDS.get(state);
        return id == null ? 0 : id;
    }

    /** stateById. */
    public static BlockState m_49803_(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_();
    }

    /** defaultBlockState: every property at its first value (false, the lowest, the first direction) unless the block registered another. */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** registerDefaultState. */
    protected final void m_49959_(BlockState state) {
        defaultState = state;
    }

    /** box: a box given in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return VoxelShape.of(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    /** getDescriptionId: block.namespace.path. */
    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Properties.noCollission: entities walk through it (it still has a shape). */
    public Block noCollision() {
        hasCollision = false;
        return this;
    }

    /** Properties.replaceable: placing a block replaces it (air, water, lava). */
    public Block replaceable() {
        replaceable = true;
        return this;
    }

    /** The shape of every state (a full cube unless set). */
    public Block shape(VoxelShape shape) {
        this.shape = shape;
        return this;
    }

    /** getShape: the outline of that state. */
    public VoxelShape getShape(BlockState state) {
        return shape;
    }

    /** getCollisionShape: what entities bump into; it also carries the faces other blocks rest on. */
    public VoxelShape getCollisionShape(BlockState state) {
        return hasCollision ? getShape(state) : VoxelShape.empty();
    }

    /** isSolid: a collision shape at least 0.73 on average or a full block high, as the game computes it. */
    public boolean isSolid(BlockState state) {
        AABB bounds = getCollisionShape(state).bounds();
        if (bounds == null) {
            return false;
        }
        double size = (bounds.f_82291_ - bounds.f_82288_ + bounds.f_82292_ - bounds.f_82289_ + bounds.f_82293_ - bounds.f_82290_) / 3.0;
        return size >= 0.7291666666666666 || bounds.f_82292_ - bounds.f_82289_ >= 1.0;
    }

    public boolean canBeReplaced(BlockState state) {
        return replaceable;
    }

    public FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    /** canSurvive: whether it can stand at that place (what it rests on); true for most blocks. */
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /** updateShape: the state after a neighbour changed; air when it can no longer stand there. */
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, Level level, BlockPos pos, BlockPos neighbourPos) {
        return canSurvive(state, level, pos) ? state : Blocks.f_50016_.m_49966_();
    }

    public List<BlockState> states() {
        return states;
    }

    public SoundType soundType() {
        return soundType;
    }

    /** destroyTime: the hardness; negative for a block that can't be mined. */
    public float hardness() {
        return hardness;
    }

    /** Ticks a player needs to mine it by hand; negative for a block that can't be mined. */
    public int miningTicks() {
        return hardness < 0 ? -1 : Math.max(1, Math.round(hardness * 30));
    }

    public boolean isAir() {
        return false;
    }

    /** What a player's right click does to the block; false when it does nothing. */
    public boolean use(Level level, BlockPos pos, BlockState state, Player player) {
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256975_.m_7981_(this));
    }
}
