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
import java.util.Arrays;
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

    /**
     * A value the spec refuses (another type, out of its range, an unknown enum name, a list with an
     * element its validator refuses) is corrected to the default; values the file lacks stay as they are.
     */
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
            if (raw == null) continue;
            Object current = v.getDefault(), value = raw;
            // Enum names from the file must match a constant's name exactly here. By default the
            // library's defineEnum matches names case-insensitively.
            if (raw instanceof Number n && current instanceof Double) value = n.doubleValue();
            else if (raw instanceof Number n && current instanceof Integer) value = n.intValue();
            else if (current instanceof Enum<?> e) value = Arrays.stream(e.getDeclaringClass().getEnumConstants())
                    .filter(c -> c.name().equals(raw.toString())).findFirst().orElse(null);
            data.put(v.key, value != null && v.validator.test(value) ? value : current);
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

        /**
         * The comment text is dropped, whereas the library keeps it for the config file it writes.
         */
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
            return add(new BooleanValue(key(List.of(name)), () -> defaultValue, o -> o instanceof Boolean));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(List.of(name)), () -> defaultValue, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(List.of(name)), () -> defaultValue, o -> o instanceof Double d && d >= min && d <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(key(List.of(name)), () -> defaultValue, o -> true));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> names,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(names), defaultSupplier, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(List.of(name)), () -> defaultValue,
                    o -> o instanceof List<?> l && !l.isEmpty() && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed push: " + path);
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String key;
        private final Supplier<T> defaultSupplier;
        /** Whether a value read from the file stands; a refused one is corrected to the default. */
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(String key, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.key = key;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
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
        BooleanValue(String key, Supplier<Boolean> def, Predicate<Object> validator) { super(key, def, validator); }

        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, Supplier<Integer> def, Predicate<Object> validator) { super(key, def, validator); }

        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, Supplier<Double> def, Predicate<Object> validator) { super(key, def, validator); }

        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String key, Supplier<T> def, Predicate<Object> validator) { super(key, def, validator); }
    }
}
