// Stand-in for net.minecraft.tags.TagKey: a named tag whose entries come from classpath tag JSON and code.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<String>> FILES = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> ADDED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** True if the id is in this tag (classpath JSON, code-added entries, nested #tags). */
    public boolean contains(ResourceLocation id) {
        return values().contains(id);
    }

    /** Adds an entry from code. */
    public void add(ResourceLocation id) {
        ADDED.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(id);
    }

    /** Removes an entry added from code. */
    public void remove(ResourceLocation id) {
        Set<ResourceLocation> added = ADDED.get(this);
        if (added != null) added.remove(id);
    }

    public Set<ResourceLocation> values() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        collect(out, new HashSet<>());
        return out;
    }

    /** Forgets what was read from JSON, so the next lookup reads the files again. */
    public static void reloadFiles() {
        FILES.clear();
    }

    private void collect(Set<ResourceLocation> out, Set<TagKey<?>> seen) {
        if (!seen.add(this)) return;
        out.addAll(ADDED.getOrDefault(this, Set.of()));
        // Tag files come from every class path resource at the tag's path and are cached until
        // reloadFiles; the game's TagKey holds no entries, as tag contents are bound to registry
        // holders when data loads.
        for (String entry : FILES.computeIfAbsent(this, TagKey::read)) {
            if (entry.startsWith("#")) {
                new TagKey<>(registry, ResourceLocation.parse(entry.substring(1))).collect(out, seen);
            } else {
                out.add(ResourceLocation.parse(entry));
            }
        }
    }

    private static Set<String> read(TagKey<?> tag) {
        ResourceLocation reg = tag.registry.location();
        String dir = reg.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
        String name = "data/" + tag.location.getNamespace() + "/tags/" + dir + "/" + tag.location.getPath() + ".json";
        Set<String> entries = new LinkedHashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader != null ? loader : TagKey.class.getClassLoader()).getResources(name);
            for (URL url : Collections.list(urls)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        // An object entry gives its id even when it is marked as not required, and
                        // no entry is checked against a registry, whereas the game drops optional
                        // entries that are missing.
                        entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
