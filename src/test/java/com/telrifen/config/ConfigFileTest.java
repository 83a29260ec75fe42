package com.telrifen.config;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.registry.NaturalPoiseRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/** The common config file is read, and the update policy decides whether its values stand. */
class ConfigFileTest {
    private static final Path FILE = Path.of("config", "epicfight_poise-common.toml");

    private static void load(String mode, int version) throws Exception {
        Files.writeString(FILE, "[config]\nupdate_mode = \"" + mode + "\"\nconfig_version = " + version
                + "\n[natural_poise]\nentries = [\"minecraft:zombie=150\"]\n");
        TestGame.LOADER.reloadConfigs();
    }

    @Test
    void fileValuesStandUnlessTheyComeFromOlderDefaults() throws Exception {
        TestGame.clear();
        List<? extends String> entries = PoiseConfig.NATURAL_POISE_ENTRIES.get();
        Files.createDirectories(FILE.getParent());
        try {
            load("ON_UPDATE", PoiseConfig.CURRENT_CONFIG_VERSION);
            assertEquals(150.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
            // A value the spec refuses is corrected to its default; the rest of the file stands.
            load("SOMETIMES", PoiseConfig.CURRENT_CONFIG_VERSION);
            assertEquals(PoiseConfig.UpdateMode.ON_UPDATE, PoiseConfig.UPDATE_MODE.get());
            assertEquals(150.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
            load("NEVER", 1);
            assertEquals(150.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
            assertEquals(1, PoiseConfig.CONFIG_VERSION.get());
            // A file written from older defaults gets this version's back, and its version stamped.
            load("ON_UPDATE", 1);
            assertEquals(70.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
            assertEquals(PoiseConfig.CURRENT_CONFIG_VERSION, PoiseConfig.CONFIG_VERSION.get());
        } finally {
            Files.deleteIfExists(FILE);
            PoiseConfig.UPDATE_MODE.set(PoiseConfig.UpdateMode.ON_UPDATE);
            PoiseConfig.CONFIG_VERSION.set(PoiseConfig.CURRENT_CONFIG_VERSION);
            PoiseConfig.NATURAL_POISE_ENTRIES.set(entries);
            TestGame.LOADER.reloadConfigs();
        }
    }
}
