// Stand-in for net.minecraft.core.Registry: an id <-> value table handing out holders.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private T defaultValue;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Registers (or replaces) the value under id; the holder's value() is the value. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // Replaces an id that is already registered, unlike Minecraft's registries, which throw on
        // a duplicate id.
        Holder.Reference<T> old = byId.get(id);
        if (old != null) byValue.remove(old.value());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** The value get() returns for unknown ids (null unless set). */
    public void setDefaultValue(T value) {
        this.defaultValue = value;
    }

    public synchronized T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null ? ref.value() : defaultValue;
    }

    public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : null;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(getKey(value)).map(id -> ResourceKey.create(key, id));
    }

    public synchronized Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    public synchronized Optional<Holder<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The registered holder of the value, else a direct one. */
    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public synchronized Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value).toList().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
