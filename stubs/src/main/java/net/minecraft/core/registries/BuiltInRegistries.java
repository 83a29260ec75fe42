// Stand-in for net.minecraft.core.registries.BuiltInRegistries: the global registries, one per key.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new ConcurrentHashMap<>();
    /**
     * Made without a default value, unlike Minecraft's item and entity type registries, which fall
     * back to air and pig.
     */
    public static final Registry<Item> ITEM = byKey(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = byKey(Registries.ENTITY_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = byKey(Registries.ATTRIBUTE);
    public static final Registry<MobEffect> MOB_EFFECT = byKey(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = byKey(Registries.PARTICLE_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = byKey(Registries.CREATIVE_MODE_TAB);
    public static final Registry<SoundEvent> SOUND_EVENT = byKey(Registries.SOUND_EVENT);

    static {
        // Classes whose constants register themselves: loading them fills the registries above.
        for (String name : new String[] {"net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not part of this stand-in
            }
        }
    }

    private BuiltInRegistries() {
    }

    /** The registry of a key; an empty one is made for keys not seen before. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<?>> key) {
        // Makes an empty registry for any new key, unlike Minecraft's, whose registries are a
        // fixed set frozen after bootstrap.
        return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<Object>>) k));
    }
}
