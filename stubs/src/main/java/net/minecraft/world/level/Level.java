// Stand-in for Minecraft's Level: the blocks of one dimension over a flat terrain, its clock and random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public abstract class Level {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER. */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END. */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int GRASS_Y = 63;

    /** random. */
    public final RandomSource f_46441_;
    /** isClientSide: a client's view of the level, not the server's. */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Integer, String> breakProgress = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this(dimension, seed, false);
    }

    protected Level(ResourceKey<Level> dimension, long seed, boolean clientSide) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.f_46441_ = RandomSource.m_216335_(seed ^ dimension.m_135782_().hashCode());
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime. */
    public abstract long m_46467_();

    /** players. */
    public abstract List<? extends Player> m_6907_();

    /** getMinBuildHeight. */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getMaxBuildHeight. */
    public int m_151558_() {
        return MAX_Y;
    }

    /** isLoaded: within the build height, in a chunk at most 12 chunks (the view distance) from one of the level's players, or 11 from the spawn chunk in the overworld. */
    public boolean m_46805_(BlockPos pos) {
        int x = pos.m_123341_() >> 4;
        int z = pos.m_123343_() >> 4;
        boolean near = dimension == f_46428_ && Math.max(Math.abs(x), Math.abs(z)) <= 11 || m_6907_().stream().anyMatch(player ->
                Math.max(Math.abs((Mth.m_14107_(player.m_20185_()) >> 4) - x), Math.abs((Mth.m_14107_(player.m_20189_()) >> 4) - z)) <= 12);
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y && near;
    }

    /** getBlockState: what was placed there, or the flat terrain (only the overworld has one). */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.m_123342_();
        if (dimension != f_46428_ || y < MIN_Y || y > GRASS_Y) {
            return Blocks.f_50016_.m_49966_();
        }
        Block block = y == MIN_Y ? Blocks.BEDROCK : y < GRASS_Y - 3 ? Blocks.f_50069_ : y < GRASS_Y ? Blocks.f_50493_ : Blocks.f_50440_;
        return block.m_49966_();
    }

    /** getHeight: the y just above the highest block of that column that blocks motion or holds a fluid (MIN_Y for none). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            if (state.isSolid() || !state.m_60819_().m_76178_()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** getSeaLevel: the overworld's. */
    public int m_5736_() {
        return GRASS_Y;
    }

    /** canSeeSky: nothing above that blocks motion or holds a fluid. */
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    /** getFluidState. */
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** getBlockEntity: the one that came with the block there, or null. */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_7949_());
    }

    /** getChunkAt: blocks are read and placed in any chunk of the stand-in, so there is nothing to load. */
    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk();
    }

    /** getWorldBorder. */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** noCollision(box): no block's collision shape overlaps it. */
    public boolean m_45772_(AABB box) {
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_ - 1.0E-7, box.f_82289_ - 1.0E-7, box.f_82290_ - 1.0E-7),
                BlockPos.m_274561_(box.f_82291_ + 1.0E-7, box.f_82292_ + 1.0E-7, box.f_82293_ + 1.0E-7))) {
            if (m_8055_(pos).m_60812_(this, pos).overlaps(pos, box)) {
                return false;
            }
        }
        return true;
    }

    /** noCollision(entity, box): the blocks only (no entity in the stand-in collides hard). */
    public boolean m_45756_(Entity entity, AABB box) {
        return m_45772_(box);
    }

    /** noCollision(entity): where it stands. */
    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    /** addFreshEntity: it joins this level (one host line unless invisible); false when it was removed or one with its UUID is here. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entity.m_9236_() != this || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        if (!entity.m_20145_()) {
            HostLog.line("entity+", entity.toString());
        }
        return true;
    }

    /** A removed entity leaves the level (one host line with the reason unless invisible). */
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entities.remove(entity.m_20148_(), entity) && !entity.m_20145_()) {
            HostLog.line("entity-", entity + " (" + reason.name().toLowerCase(Locale.ROOT) + ")");
        }
    }

    /** The entities in this level, players aside, in the order they came. */
    public Collection<Entity> entities() {
        return entities.values();
    }

    /** getEntitiesOfClass: those of that class (players too) whose box touches the area. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, entity -> true);
    }

    /** getEntitiesOfClass(type, area, filter). */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        List<Entity> all = new ArrayList<>(m_6907_());
        all.addAll(entities.values());
        for (Entity entity : all) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** getEntity(id): by the number clients know it by, players too; or null. */
    public Entity m_6815_(int id) {
        for (Player player : m_6907_()) {
            if (player.m_19879_() == id) {
                return player;
            }
        }
        return entities.values().stream().filter(entity -> entity.m_19879_() == id).findFirst().orElse(null);
    }

    /** getPlayerByUUID: a player in this level, or null. */
    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** destroyBlockProgress: cracks (stage 0-9, else none) a breaker puts on a block, seen by players within 32 blocks. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        String cracks = pos + (progress >= 0 && progress < 10 ? " stage " + progress : " cleared");
        if (cracks.equals(breakProgress.put(breakerId, cracks))) {
            return;
        }
        List<String> seenBy = new ArrayList<>();
        for (Player player : m_6907_()) {
            if (player.m_19879_() != breakerId && player.m_20182_().m_82557_(Vec3.m_82512_(pos)) < 32.0 * 32.0) {
                seenBy.add(player.m_7755_().getString());
            }
        }
        if (!seenBy.isEmpty()) {
            HostLog.line("block cracks", cracks + " seen by " + String.join(", ", seenBy));
        }
    }

    /** damageSources. */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** setBlock: a change the mod makes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, "by the mod");
    }

    /** destroyBlock: air (the fluid stays), with the break effect; the stand-in drops nothing. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        return destroyBlock(pos, "destroyed by the mod", 512);
    }

    /** destroyBlock(pos, drop, entity): as above, by that entity. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) {
        return destroyBlock(pos, "destroyed by " + (entity == null ? "the mod" : entity.m_7755_().getString()), 512);
    }

    /** blockEvent: a block's animation on the clients (a chest's lid); the stand-in draws no blocks. */
    public void m_7696_(BlockPos pos, Block block, int type, int data) {
    }

    /** sendBlockUpdated: the clients read this level directly, so there is nothing to send. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** levelEvent: 2001 is a block's break effect (its break sound near players). */
    public void m_46796_(int type, BlockPos pos, int data) {
        if (type == 2001) {
            playSound(pos, Block.m_49803_(data).m_60827_().m_56775_());
        }
    }

    /** clip: walks the ray block by block; the first non-air block stops it, else a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        BlockPos start = new BlockPos(x, y, z);
        if (!m_8055_(start).m_60795_() && d.m_82556_() >= 1.0E-7) {
            Direction facing = Direction.m_122372_((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_);
            return new BlockHitResult(from.m_82549_(d.m_82490_(0.001)), facing.m_122424_(), start, true);
        }
        int stepX = (int) Math.signum(d.f_82479_);
        int stepY = (int) Math.signum(d.f_82480_);
        int stepZ = (int) Math.signum(d.f_82481_);
        double deltaX = stepX / d.f_82479_;
        double deltaY = stepY / d.f_82480_;
        double deltaZ = stepZ / d.f_82481_;
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : deltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : deltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : deltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        while (true) {
            double t;
            Direction face;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (!(t <= 1.0)) {
                break;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos, false);
            }
        }
        Vec3 back = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122372_((float) back.f_82479_, (float) back.f_82480_, (float) back.f_82481_), BlockPos.m_274446_(to));
    }

    /** The blocks set in this level over its terrain, each as its state and packed position, to be saved with the world. */
    public ListTag savedBlocks() {
        ListTag saved = new ListTag();
        placed.forEach((pos, state) -> {
            CompoundTag tag = NbtUtils.m_129202_(state);
            tag.m_128356_("Pos", pos.m_121878_());
            saved.add(tag);
        });
        return saved;
    }

    /** Puts back, quietly, the blocks savedBlocks wrote (their block entities new, without their contents). */
    public void loadBlocks(ListTag saved) {
        for (int index = 0; index < saved.size(); index++) {
            BlockPos pos = BlockPos.m_122022_(saved.m_128728_(index).m_128454_("Pos"));
            BlockState state = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), saved.m_128728_(index));
            placed.put(pos, state);
            BlockEntity created = state.m_60734_() instanceof EntityBlock block ? block.m_142194_(pos, state) : null;
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
    }

    /** Sets a block as the host's commands and a player's hand do, and logs it. */
    public void setBlockByHost(BlockPos pos, BlockState state, String cause) {
        setBlock(pos, state, 3, cause);
    }

    /**
     * The one path of every block change: the state, its block entity (kept while the block stays the same, else
     * removed, and made for a new block that has one), one host line with the cause, then the neighbours' shape
     * updates unless the flags hold 16 (a neighbour that can no longer stand there breaks). False when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, String cause) {
        return setBlock(pos, state, flags, cause, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, String cause, int recursionLeft) {
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (at.m_123342_() < MIN_Y || at.m_123342_() >= MAX_Y || old == state) {
            return false;
        }
        placed.put(at, state);
        BlockEntity entity = blockEntities.get(at);
        if (entity != null && old.m_60734_() == state.m_60734_()) {
            entity.setBlockState(state);
        } else {
            blockEntities.remove(at);
            BlockEntity created = state.m_60734_() instanceof EntityBlock block ? block.m_142194_(at, state) : null;
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(at, created);
            }
        }
        HostLog.line("block", dimension.m_135782_().m_135815_() + " " + at + " = " + state + " (" + cause + ")");
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = at.m_121945_(direction);
                BlockState neighbour = m_8055_(neighbourPos);
                BlockState updated = neighbour.m_60734_().updateShape(neighbour, direction.m_122424_(), m_8055_(at), this, neighbourPos, at);
                if (updated.m_60795_() && !neighbour.m_60795_()) {
                    destroyBlock(neighbourPos, cause + ", shape update", recursionLeft - 1);
                } else if (updated != neighbour) {
                    setBlock(neighbourPos, updated, flags & ~33, cause + ", shape update", recursionLeft - 1);
                }
            }
        }
        return true;
    }

    private boolean destroyBlock(BlockPos pos, String cause, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        m_46796_(2001, pos, Block.m_49956_(state));
        BlockState rest = state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : state;
        return setBlock(pos, rest, 3, cause, recursionLeft);
    }

    /** getMapData: a map's data by its id (map_N); the server's level keeps them, a client's asks it. */
    public MapItemSavedData m_7489_(String id) {
        return null;
    }

    /** A sound at that block for every player within 16 blocks. */
    public void playSound(BlockPos pos, SoundEvent sound) {
        m_5594_(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** playSound(except, pos, ...): from the centre of that block. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        hear(except, Vec3.m_82512_(pos), pos.toString(), sound, volume);
    }

    /** playSound(except, x, y, z, ...). */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Vec3 at = new Vec3(x, y, z);
        hear(except, at, at.toString(), sound, volume);
    }

    /** Every player but the excepted one (whose own client plays it) within 16 blocks, 16 x volume when louder, hears it. */
    private void hear(Player except, Vec3 at, String where, SoundEvent sound, float volume) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (Player player : m_6907_()) {
            if (player != except && player.m_20182_().m_82557_(at) <= range * range) {
                HostLog.line("sound -> " + player.m_7755_().getString(), sound + " at " + where);
            }
        }
    }
}
