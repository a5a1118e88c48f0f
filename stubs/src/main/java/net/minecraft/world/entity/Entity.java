/* Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, motion, tick count, riding, synched data and a move
   that stops at block collision boxes (SRG names as the mod calls them). */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean invulnerable;
    public int f_19797_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19789_;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Map<ResourceLocation, ICapabilityProvider> capabilities;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return entityData;
    }

    /** move: the motion is cut where the bounding box would enter a block's collision box, Y first, then X, then Z */
    public void m_6478_(MoverType mover, Vec3 motion) {
        // Only the boxes from level.collisionBoxes stop the motion; unlike vanilla, there is no
        // step-up, no entity or world border collision, and no collision flags or fall handling.
        AABB box = m_20191_();
        List<AABB> walls = level.collisionBoxes(new AABB(box.f_82288_ + Math.min(0, motion.f_82479_), box.f_82289_ + Math.min(0, motion.f_82480_),
                box.f_82290_ + Math.min(0, motion.f_82481_), box.f_82291_ + Math.max(0, motion.f_82479_), box.f_82292_ + Math.max(0, motion.f_82480_),
                box.f_82293_ + Math.max(0, motion.f_82481_)));
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] move = {motion.f_82479_, motion.f_82480_, motion.f_82481_};
        // The axis order is always Y, X, Z here; vanilla moves along Z before X when the Z motion
        // is larger, so a corner hit can end at a different place.
        for (int axis : new int[]{1, 0, 2}) {
            for (AABB wall : walls) {
                double[] wlo = {wall.f_82288_, wall.f_82289_, wall.f_82290_};
                double[] whi = {wall.f_82291_, wall.f_82292_, wall.f_82293_};
                boolean overlaps = true;
                for (int other = 0; other < 3; other++) {
                    if (other != axis && (hi[other] <= wlo[other] || lo[other] >= whi[other])) {
                        overlaps = false;
                    }
                }
                if (overlaps && move[axis] > 0 && hi[axis] <= wlo[axis]) {
                    move[axis] = Math.min(move[axis], wlo[axis] - hi[axis]);
                } else if (overlaps && move[axis] < 0 && lo[axis] >= whi[axis]) {
                    move[axis] = Math.max(move[axis], whi[axis] - lo[axis]);
                }
            }
            lo[axis] += move[axis];
            hi[axis] += move[axis];
        }
        m_6034_(position.f_82479_ + move[0], position.f_82480_ + move[1], position.f_82481_ + move[2]);
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setLevel */
    public void m_284535_(Level level) {
        this.level = level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /** tick */
    public void m_8119_() {
        f_19790_ = position.f_82479_;
        f_19791_ = position.f_82480_;
        f_19792_ = position.f_82481_;
        f_19797_++;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public double m_20189_() {
        return position.f_82481_;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    /** onGround: the feet rest on the ground surface of their column */
    public boolean m_20096_() {
        BlockPos feet = m_20183_();
        // This is computed from the MOTION_BLOCKING heightmap on each call, where vanilla keeps a
        // flag that move sets; so any Y at or below the column's surface counts, even underground.
        return level != null && position.f_82480_ <= level.m_6924_(Heightmap.Types.MOTION_BLOCKING, feet.m_123341_(), feet.m_123343_());
    }

    /** getBoundingBox: a 0.6 x 1.8 box at the feet unless a subclass sizes it */
    public AABB m_20191_() {
        double half = m_20205_() / 2.0D;
        return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
                position.f_82479_ + half, position.f_82480_ + m_20206_(), position.f_82481_ + half);
    }

    /** getBbWidth */
    public float m_20205_() {
        return type == null ? 0.6F : type.width();
    }

    /** getBbHeight */
    public float m_20206_() {
        return type == null ? 1.8F : type.height();
    }

    /** getEyeHeight */
    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return position.m_82520_(0, m_20192_(), 0);
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot */
    public void m_146922_(float value) {
        yRot = value;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot */
    public void m_146926_(float value) {
        xRot = value;
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        // Only the flag is set here; vanilla's remove also tells the level to drop the entity.
        removed = true;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** isAlliedTo(Entity): allies share a team, and there are no teams here */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** startRiding */
    public boolean m_20329_(Entity vehicle) {
        // An entity that is already riding is refused here, where vanilla dismounts it first and
        // then mounts the new vehicle; the vehicle's passenger limit is not checked either.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isSwimming */
    public boolean m_6069_() {
        return false;
    }

    /** isVehicle */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** Forge's getCapability: from the providers AttachCapabilitiesEvent gave this entity (gathered when first asked) */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        // Forge gathers capabilities in the entity constructor; here the event fires on the first
        // query only, and never for an entity that is not asked.
        if (capabilities == null) {
            AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(this);
            MinecraftForge.EVENT_BUS.post(event);
            capabilities = event.getCapabilities();
        }
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, null);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }
}
