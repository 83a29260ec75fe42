/*
 * Reads the mixin config resource, checks that its plugin entry names PoiseMixinPlugin and that no
 * name appears twice across the mixins and client arrays, then scans the compiled mixin package
 * for classes carrying the Mixin annotation. The test passes only when that scanned set equals the
 * listed set. Classes are read as bytecode with ASM, so none of them is loaded while checking.
 */
package com.telrifen.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/** The mixin config lists every @Mixin class of the build once, and nothing else. */
class MixinConfigTest {
    @Test
    void configListsEveryMixinOfTheBuild() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getResourceAsStream("/epicfight_poise.mixins.json")) {
            // A missing resource gives a null stream, and the test then fails here with a
            // NullPointerException rather than an assertion message.
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        assertEquals(PoiseMixinPlugin.class.getName(), config.get("plugin").getAsString());
        List<String> listed = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            config.getAsJsonArray(side).forEach(e -> listed.add(pkg + "." + e.getAsString()));
        }
        // A TreeSet drops repeats, so any size difference means some name is listed twice,
        // possibly once in each array.
        assertEquals(listed.size(), new TreeSet<>(listed).size(), "a mixin is listed twice");

        // The code source location must be a directory of compiled classes for the resolved
        // package path to be listable; a jar would make Files.list fail.
        Path dir = Path.of(PoiseMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(pkg.replace('.', '/'));
        Set<String> mixins = new TreeSet<>();
        try (var files = Files.list(dir)) {
            for (Path file : files.toList()) {
                ClassNode node = new ClassNode();
                // SKIP_CODE drops method bodies, but class annotations are still read into the
                // node.
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                // Only invisible annotations are searched, the list that ASM fills with
                // annotations kept in the class file but not at run time.
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))) {
                    mixins.add(node.name.replace('/', '.'));
                }
            }
        }
        assertEquals(mixins, new TreeSet<>(listed));
    }
}
