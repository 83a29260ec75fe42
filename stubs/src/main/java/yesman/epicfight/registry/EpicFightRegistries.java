// Stand-in for yesman.epicfight.registry.EpicFightRegistries: Epic Fight's registry keys and registered entries.
package yesman.epicfight.registry;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;

public final class EpicFightRegistries {
    public static final Registry<Skill> SKILL = BuiltInRegistries.byKey(Keys.SKILL);

    private EpicFightRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Skill>> SKILL =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("epicfight", "skill"));

        private Keys() {
        }
    }

    /** Registers the value as epicfight:path. */
    public static <T> Entry<T> register(Registry<T> registry, String path, T value) {
        // This registers into the registry at once, when the class loads. Epic Fight instead
        // registers its entries through NeoForge's deferred registration.
        return new Entry<>(registry.register(ResourceLocation.fromNamespaceAndPath("epicfight", path), value));
    }

    /** A registered value, read with get() or value(). */
    public static final class Entry<T> implements Holder<T> {
        private final Holder<T> holder;

        public Entry(Holder<T> holder) {
            this.holder = holder;
        }

        public T get() {
            return holder.value();
        }

        @Override
        public T value() {
            return holder.value();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return holder.unwrapKey();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Entry<?> entry ? holder.equals(entry.holder) : holder.equals(o);
        }

        @Override
        public int hashCode() {
            return holder.hashCode();
        }
    }
}
