// Stand-in for net.minecraft.world.level.Level: entities, game time and a flat floor at y = 0 (no blocks).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public abstract class Level {
    /** The stand-in world is an endless flat floor: boxes below this height collide. */
    public static final double FLOOR_Y = 0.0;
    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));
    public static final net.minecraft.resources.ResourceKey<Level> NETHER = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.withDefaultNamespace("the_nether"));
    public final boolean isClientSide;
    public final Random random = new Random();
    private final Map<Integer, Entity> entities;
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;

    protected Level(boolean isClientSide) {
        this(isClientSide, null);
    }

    /** A level that sees the same entity table as another (a client level mirroring the integrated server's). */
    protected Level(boolean isClientSide, Level shareEntitiesWith) {
        this.isClientSide = isClientSide;
        this.entities = shareEntitiesWith != null ? shareEntitiesWith.entities : new LinkedHashMap<>();
    }

    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public DamageSources damageSources() { return damageSources; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public MinecraftServer getServer() { return null; }
    /**
     * Every position counts as loaded here; the game answers false where the chunk is not loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }

    /** True when the box is above the floor (no blocks exist besides it). */
    public boolean noCollision(AABB box) { return box.minY >= FLOOR_Y; }
    /**
     * The entity argument is ignored; the game uses it to skip the entity itself and to test the
     * world border and other entities.
     */
    public boolean noCollision(Entity entity, AABB box) { return noCollision(box); }

    // ---- entities ----
    /** Adds the entity, attaches its Epic Fight patch, then applies its equipment's attribute modifiers. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        EpicFightCapabilities.attach(entity);
        if (entity instanceof LivingEntity living) living.refreshEquipmentModifiers();
        return true;
    }

    /** Called when an entity is removed: drops it and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.getId()) != entity) return;
        entities.remove(entity.getId());
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities.values()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = getEntitiesOfClass(Entity.class, box, filter);
        out.remove(except);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }

    /**
     * Plays and sends nothing here, unlike a game server level, which sends the sound to nearby
     * players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- ticking ----
    /** Advances game time and ticks the entities. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved() && e.level() == this) tickEntity(e);
        }
    }

    /** EntityTickEvent.Pre (cancel = skip), PlayerTickEvent.Pre, tick(), PlayerTickEvent.Post, EntityTickEvent.Post. */
    public void tickEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        entity.tick();
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }
}
