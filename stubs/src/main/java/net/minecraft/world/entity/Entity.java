// Stand-in for net.minecraft.world.entity.Entity: id, UUID, type, position, rotations, motion, box and data attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

public class Entity implements IAttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean sprinting;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean wasTouchingWater;
    public boolean inLava;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level instanceof ServerLevel server ? server.getServer() : null; }
    public DamageSources damageSources() { return level.damageSources(); }
    /**
     * This is always the UUID text here; vanilla gives the custom name or the entity type's name.
     */
    public Component getName() { return Component.literal(getScoreboardName()); }
    public String getScoreboardName() { return uuid.toString(); }

    // ---- position and motion ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }

    /** Moves the entity; standing on the stand-in world's floor (y <= 0) counts as on ground. */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.getWidth() / 2, h = type.getHeight();
        bb = new AABB(x - w, y, z - w, x + w, y + h, z + w);
        onGround = y <= Level.FLOOR_Y;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, position.y + getEyeHeight(), position.z); }
    /**
     * Ignores partialTick; vanilla interpolates between the previous and the current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    // ---- state ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    /**
     * Only the entity's own ride is ended; vanilla also makes its passengers stop riding it.
     */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isSpectator() { return false; }
    /**
     * Always false here, with none of vanilla's scoreboard team check.
     */
    public boolean isAlliedTo(Entity other) { return false; }
    /**
     * Always false here; vanilla reads the entity's invisible flag.
     */
    public boolean isInvisible() { return false; }
    public boolean isInvisibleTo(Player player) { return isInvisible(); }
    public boolean shouldShowName() { return false; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInWaterOrBubble() { return wasTouchingWater; }
    public boolean isInLava() { return inLava; }

    // ---- riding ----
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }

    /**
     * Fails while already riding, whereas vanilla first dismounts from the old vehicle; no
     * canRide, canAddPassenger or mount event checks run here.
     */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- data ----
    /** NeoForge's per-entity persistent tag. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    @Override
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** Copies the attachments marked copyOnDeath (or all, when not a death) to another entity. */
    public void copyAttachmentsTo(Entity other, boolean death) {
        // Puts the same value objects on the other entity; NeoForge instead copies each attachment
        // through its copy handler.
        attachments.forEach((type, value) -> {
            if (!death || type.copyOnDeath()) other.attachments.put(type, value);
        });
    }

    // ---- ticking ----
    /** One game tick: remembers the old position and rotation and counts timers. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = position.x; yo = position.y; zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /** Moves by the motion, stopping on the floor (y = Level.FLOOR_Y). */
    public void move(Vec3 motion) {
        // Only the floor stops movement here; vanilla collides with block shapes on every axis.
        double y = position.y + motion.y;
        boolean landed = y <= Level.FLOOR_Y;
        setPos(position.x + motion.x, landed ? Level.FLOOR_Y : y, position.z + motion.z);
        if (landed && deltaMovement.y < 0) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getScoreboardName() + "'/" + id + ", x=" + position.x + ", y=" + position.y + ", z=" + position.z + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
