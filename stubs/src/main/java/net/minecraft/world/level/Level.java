/* Stand-in for Minecraft's Level: a dimension key, game time, the entities in it, and a flat world (stone below a floor
   height, air above, blocks set on top of that) with its collisions, ray casts, world border and the sounds played. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private final int minY;
    private final int maxY;
    private final int floorY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final List<PlayedSound> sounds = new ArrayList<>();

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 pos, float volume, float pitch) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, -64, 320, 64);
    }

    /** A flat level from minY (inclusive) to maxY (exclusive), stone below floorY. */
    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int maxY, int floorY) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.maxY = maxY;
        this.floorY = floorY;
    }

    public int floorY() {
        return floorY;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return minY;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return maxY;
    }

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return border;
    }

    /** hasChunkAt: every chunk of a client level the host mirrors is there */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) {
            return set;
        }
        return pos.m_123342_() >= minY && pos.m_123342_() < floorY ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /** Every block collision box overlapping the area, in world coordinates. */
    public List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(area.f_82288_, area.f_82289_, area.f_82290_),
                BlockPos.m_274561_(area.f_82291_, area.f_82292_, area.f_82293_))) {
            AABB shape = m_8055_(pos).block().collision();
            if (shape != null) {
                AABB box = shape.m_82383_(new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                if (box.m_82381_(area)) {
                    out.add(box);
                }
            }
        }
        return out;
    }

    /** getBlockCollisions */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB area) {
        return collisionBoxes(area).stream().map(VoxelShape::new).toList();
    }

    /** noCollision(entity, box): no block in the way and inside the world border */
    public boolean m_45756_(Entity entity, AABB area) {
        // Entity collisions, such as with boats or shulkers, are not checked here, unlike
        // Minecraft's noCollision.
        return collisionBoxes(area).isEmpty() && border.m_61935_(area);
    }

    /** containsAnyLiquid */
    public boolean m_46855_(AABB area) {
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(area.f_82288_, area.f_82289_, area.f_82290_),
                BlockPos.m_274561_(Math.ceil(area.f_82291_) - 1, Math.ceil(area.f_82292_) - 1, Math.ceil(area.f_82293_) - 1))) {
            if (m_8055_(pos).block().liquid()) {
                return true;
            }
        }
        return false;
    }

    /** clip: the first block box the segment enters, or a miss at its end */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 d = to.m_82546_(from);
        double best = Double.MAX_VALUE;
        boolean hit = false;
        for (AABB box : collisionBoxes(new AABB(from, to).m_82400_(1.0E-7D))) {
            double near = 0.0D;
            double far = 1.0D;
            double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
            double[] v = {d.f_82479_, d.f_82480_, d.f_82481_};
            double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_};
            double[] hi = {box.f_82291_, box.f_82292_, box.f_82293_};
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (Math.abs(v[axis]) < 1.0E-12D) {
                    if (o[axis] < lo[axis] || o[axis] > hi[axis]) {
                        near = 2.0D;
                    }
                    continue;
                }
                double t1 = (lo[axis] - o[axis]) / v[axis];
                double t2 = (hi[axis] - o[axis]) / v[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far && near < best) {
                best = near;
                hit = true;
            }
        }
        if (!hit) {
            return new BlockHitResult(to, true);
        }
        // The hit carries only a location, with no face or block position as Minecraft's
        // BlockHitResult has, and ClipContext's block mode plays no part.
        return new BlockHitResult(from.m_82549_(d.m_82490_(best)), false);
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded: the except player is ignored and nothing reaches any client, unlike
        // Minecraft, which sends the sound to nearby players other than except.
        sounds.add(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    /** playSound(except, pos, sound, source, volume, pitch) */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** Every sound played in this level, in order. */
    public List<PlayedSound> playedSounds() {
        return sounds;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getHeight: one above the column's highest block with a collision box or liquid (the floor height unless blocks are set) */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: blocks with neither collision nor liquid, such as fire or
        // sweet berry bushes, never count, though Minecraft's WORLD_SURFACE counts every non-air
        // block.
        for (int y = maxY - 1; y >= minY; y--) {
            Block block = m_8055_(new BlockPos(x, y, z)).block();
            if (block.collision() != null || block.liquid()) {
                return y + 1;
            }
        }
        return minY;
    }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getEntity(int) */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** addFreshEntity: joins the level unless a join listener cancels it */
    public boolean m_7967_(Entity entity) {
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // There is no removed-entity or duplicate-UUID check as in Minecraft's ServerLevel; an
        // entity whose id is already present replaces the earlier one in the map.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Takes an entity out of the level, as unloading or removal does. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Every entity in the level, in join order. */
    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** getPlayerByUUID */
    public Player m_46003_(java.util.UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    /** One game tick: every entity ticks, removed ones leave, then game time advances. */
    public void tickEntities() {
        for (Entity entity : allEntities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
            if (entity.m_213877_()) {
                removeEntity(entity);
            }
        }
        // Time advances after the entities tick, whereas Minecraft's server level advances it
        // before they tick.
        gameTime++;
    }

    protected void setGameTime(long time) {
        gameTime = time;
    }
}
