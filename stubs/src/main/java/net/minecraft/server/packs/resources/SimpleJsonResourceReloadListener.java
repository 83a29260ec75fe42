// Stand-in for net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: hands the JSON files of a data folder to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> input, ResourceManager resources, ProfilerFiller profiler);

    /** Reads data/<ns>/<directory>/**.json from the class path's directories and calls apply. */
    public void reloadFromClasspath() {
        Map<ResourceLocation, JsonElement> input = new LinkedHashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list((loader != null ? loader : getClass().getClassLoader()).getResources("data"))) {
                // Only data folders that sit in directories on the class path are read, so data
                // inside jar files is skipped, and apply gets empty resource-manager and profiler
                // handles, unlike the game, which lists these files through the resource manager
                // of the loaded packs.
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                    for (Path ns : namespaces.toList()) read(ns, input);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        apply(input, ResourceManager.EMPTY, ProfilerFiller.EMPTY);
    }

    private void read(Path namespace, Map<ResourceLocation, JsonElement> input) throws IOException {
        Path root = namespace.resolve(directory);
        if (!Files.isDirectory(root)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            String rel = root.relativize(file).toString().replace('\\', '/');
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                    rel.substring(0, rel.length() - ".json".length()));
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                input.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (JsonParseException e) {
                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, file, e);
            }
        }
    }
}
