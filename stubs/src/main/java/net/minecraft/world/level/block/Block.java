// Stand-in for Minecraft's Block: a kind of block, its states, sounds and hardness.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new java.util.IdentityHashMap<>();

    private final SoundType soundType;
    private final float hardness;
    private final List<BlockState> states = new ArrayList<>();

    public Block(SoundType soundType, float hardness, Property<?>... properties) {
        this.soundType = soundType;
        this.hardness = hardness;
        addStates(properties, 0, new LinkedHashMap<>());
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

    /** defaultBlockState: every property at its first value (false, the lowest, the first direction). */
    public BlockState m_49966_() {
        return states.get(0);
    }

    public List<BlockState> states() {
        return states;
    }

    public SoundType soundType() {
        return soundType;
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
