// Stand-in for net.neoforged.neoforge.common.ModConfigSpec: a config spec whose values hold defaults until a TOML file or set() changes them.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, Object> data = new HashMap<>();
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    @Override
    public void load(Path file) {
        data.clear();
        values.forEach(v -> data.put(v.key, v.getDefault()));
        loaded = true;
        read(file);
    }

    /** A value of the file's type that does not fit the default's type keeps the current value. */
    @Override
    public void read(Path file) {
        if (!Files.exists(file)) return;
        Config toml;
        try (Reader reader = Files.newBufferedReader(file)) {
            toml = new TomlParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> v : values) {
            Object raw = toml.get(v.getPath());
            Object current = v.getDefault();
            if (raw instanceof Number n && current instanceof Double) data.put(v.key, n.doubleValue());
            else if (raw instanceof Number n && current instanceof Integer) data.put(v.key, n.intValue());
            else if (raw != null && current instanceof Enum<?> e) data.put(v.key, Enum.valueOf(e.getDeclaringClass(), raw.toString()));
            else if (raw != null && current != null && current.getClass().isInstance(raw)) data.put(v.key, raw);
            else if (raw instanceof List<?> && current instanceof List<?>) data.put(v.key, raw);
        }
    }

    @Override
    public boolean isLoaded() { return loaded; }

    /** No file is written: the values stay as set, in memory. */
    public void save() {
        if (!loaded) throw new IllegalStateException("Cannot save config value before config is loaded");
    }

    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) { return this; }

        public Builder push(String name) {
            path.addAll(List.of(name.split("\\.")));
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " levels of " + path);
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String key(List<String> names) {
            List<String> full = new ArrayList<>(path);
            full.addAll(names);
            return String.join(".", full);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(List.of(name)), () -> defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(List.of(name)), () -> defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(List.of(name)), () -> defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(key(List.of(name)), () -> defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> names,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(names), defaultSupplier));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(List.of(name)), () -> defaultValue));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed push: " + path);
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String key;
        private final Supplier<T> defaultSupplier;
        private ModConfigSpec spec;

        ConfigValue(String key, Supplier<T> defaultSupplier) {
            this.key = key;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() { return List.of(key.split("\\.")); }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + key);
            return (T) spec.data.get(key);
        }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T value) {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded: " + key);
            spec.data.put(key, value);
        }

        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, Supplier<Boolean> def) { super(key, def); }

        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, Supplier<Integer> def) { super(key, def); }

        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, Supplier<Double> def) { super(key, def); }

        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String key, Supplier<T> def) { super(key, def); }
    }
}
