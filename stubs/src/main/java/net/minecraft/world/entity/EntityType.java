// Stand-in for net.minecraft.world.entity.EntityType: a registered entity kind with a factory, size and default attributes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final List<EntityType<?>> ALL = new ArrayList<>();

    /**
     * Creates a ServerPlayer on a server level; in vanilla the player type has no factory, and
     * create gives null.
     */
    public static final EntityType<Player> PLAYER = register("player", (type, level) ->
            level instanceof ServerLevel server ? new ServerPlayer(server, "Player") : null, 0.6F, 1.8F, 1.62F,
            a -> mob(a, 20.0, 0.1, 1.0, 0.0).put(Attributes.ATTACK_SPEED, 4.0));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 1.74F,
            a -> mob(a, 20.0, 0.23, 3.0, 2.0));
    public static final EntityType<Husk> HUSK = register("husk", Husk::new, 0.6F, 1.95F, 1.74F,
            a -> mob(a, 20.0, 0.23, 3.0, 2.0));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F, 1.74F,
            a -> mob(a, 20.0, 0.25, 2.0, 0.0));
    public static final EntityType<Cow> COW = register("cow", Cow::new, 0.9F, 1.4F, 1.3F,
            a -> mob(a, 10.0, 0.2, 0.0, 0.0));
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, 0.13F, null);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, 0.5F, 0.5F, 0.13F, null);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final Consumer<Map<Holder<Attribute>, Double>> defaults;
    private Map<Holder<Attribute>, Double> attributes;

    public EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight, Consumer<Map<Holder<Attribute>, Double>> defaults) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.defaults = defaults;
    }

    /** Registers a type under minecraft:name; a null attribute filler means a non-living type. */
    public static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height,
                                                            float eyeHeight, Consumer<Map<Holder<Attribute>, Double>> defaults) {
        return register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, width, height, eyeHeight, defaults));
    }

    public static <T extends Entity> EntityType<T> register(ResourceLocation id, EntityType<T> type) {
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        ALL.add(type);
        return type;
    }

    /**
     * Every living type gets follow range 32 and only these attributes. Vanilla attribute sets
     * also hold attributes such as step height and gravity, and vanilla zombies have follow range
     * 35.
     */
    private static Map<Holder<Attribute>, Double> mob(Map<Holder<Attribute>, Double> a, double health, double speed, double damage, double armor) {
        a.put(Attributes.MAX_HEALTH, health);
        a.put(Attributes.MOVEMENT_SPEED, speed);
        a.put(Attributes.ARMOR, armor);
        a.put(Attributes.ARMOR_TOUGHNESS, 0.0);
        a.put(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        a.put(Attributes.FOLLOW_RANGE, 32.0);
        a.put(Attributes.ATTACK_KNOCKBACK, 0.0);
        if (damage > 0) a.put(Attributes.ATTACK_DAMAGE, damage);
        return a;
    }

    /** Every registered type whose entities are living (have default attributes). */
    public static List<EntityType<?>> livingTypes() {
        return ALL.stream().filter(EntityType::isLiving).toList();
    }

    public boolean isLiving() { return defaults != null; }

    /** The attribute set new entities of this type get: base values by attribute (filled on first use). */
    public synchronized Map<Holder<Attribute>, Double> getDefaultAttributes() {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
            if (defaults != null) defaults.accept(attributes);
        }
        return attributes;
    }

    /** Adds (or re-bases) an attribute new entities of this type carry (EntityAttributeModificationEvent). */
    public void addAttribute(Holder<Attribute> attribute, double base) {
        getDefaultAttributes().put(attribute, base);
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }

    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id != null && tag.contains(id);
    }

    public String toShortString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "unregistered" : id.getPath();
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
