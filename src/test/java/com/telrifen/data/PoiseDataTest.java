/*
 * Checks how JSON poise damage profiles are parsed and how the loaded set answers lookups. The
 * first test parses rules directly and feeds them Hit records of attack, damage type and direct
 * entity. The second test first shows which entries parse refuses. It then pushes a broken map
 * through the registered listener's apply and reads the result through the static
 * PoiseDamageProfiles.get. Both apply and reloadFromClasspath replace what get returns, so the
 * finally block reloads the data pack before any later test reads the cow profile.
 */
package com.telrifen.data;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrifen.TestGame;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.junit.jupiter.api.Test;

/** Data-pack poise profiles (job #3): entry order, selectors, bad files and the reload. */
class PoiseDataTest {
    private static final ResourceLocation COW = ResourceLocation.withDefaultNamespace("cow");
    /**
     * A hit with only a damage type set, as a mob's melee has. It is checked against both the
     * parsed rule and the shipped cow profile.
     */
    private static final PoiseDamageRule.Hit COW_MELEE = new PoiseDamageRule.Hit(null, "minecraft:mob_attack", null);

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Takes the profile listener the loader registered rather than building one, and orElseThrow
     * fails the test if none is registered.
     */
    private static PoiseDamageProfiles loaded() {
        return TestGame.LOADER.reloadListeners().stream().filter(PoiseDamageProfiles.class::isInstance)
                .map(PoiseDamageProfiles.class::cast).findFirst().orElseThrow();
    }

    @Test
    void firstMatchingEntryWinsAndUnsetSelectorsMatchAnything() {
        PoiseDamageRule rule = PoiseDamageProfiles.parse(json("""
                {"attacks": [
                  {"attack": "mod:slam", "poise_damage": 80},
                  {"damage_type": "minecraft:mob_attack", "direct_entity": "minecraft:arrow", "poise_damage": 5},
                  {"damage_type": "minecraft:mob_attack", "poise_damage": 20},
                  {"damage_type": "minecraft:mob_attack", "poise_damage": 99}
                ]}"""));
        // Entries are tried in order, so "mod:slam" takes the first entry's 80 even though its
        // damage type would also match the third entry.
        assertEquals(80.0, rule.damage(new PoiseDamageRule.Hit("mod:slam", "minecraft:mob_attack", null)));
        // The second entry needs both its damage type and its direct entity, and here both are
        // present, so 5 wins before the 20 and 99 entries are reached.
        assertEquals(5.0, rule.damage(new PoiseDamageRule.Hit(null, "minecraft:mob_attack", "minecraft:arrow")));
        // With no direct entity the second entry's set selector fails, so the third entry gives 20
        // and the fourth (99) is never reached.
        assertEquals(20.0, rule.damage(COW_MELEE));
        // No entry accepts this attack and damage type, so the rule falls back to 0.
        assertEquals(0.0, rule.damage(new PoiseDamageRule.Hit("mod:other", "minecraft:arrow", null)));
        assertEquals(0.0, rule.damage(new PoiseDamageRule.Hit(null, null, null)), "unknown values pass no set selector");

        // With "enabled": false the rule answers 0 even for a hit its only entry would match.
        PoiseDamageRule off = PoiseDamageProfiles.parse(json("""
                {"enabled": false, "attacks": [{"attack": "mod:slam", "poise_damage": 80}]}"""));
        assertEquals(0.0, off.damage(new PoiseDamageRule.Hit("mod:slam", null, null)));
        // When the first flag is false and the rule is disabled, the given 40 is not passed
        // through: the result is 0.
        assertEquals(0.0, PoiseDamageRule.outgoing(false, off, COW_MELEE, 40));
        assertEquals(0.0, PoiseDamageRule.outgoing(true, rule, COW_MELEE, 0), "an Epic Fight attacker keeps its own 0");
    }

    @Test
    void badEntriesDisableTheFileAndTheLoaderReloadReadsTheDataPackAgain() {
        // Four entries that parse must refuse: an attack id without a namespace, an entry with no
        // selector, one without poise_damage, and a negative poise_damage.
        for (String bad : new String[] {
                "{\"attacks\": [{\"attack\": \"slam\", \"poise_damage\": 5}]}",
                "{\"attacks\": [{\"poise_damage\": 5}]}",
                "{\"attacks\": [{\"attack\": \"mod:slam\"}]}",
                "{\"attacks\": [{\"attack\": \"mod:slam\", \"poise_damage\": -1}]}"}) {
            assertThrows(RuntimeException.class, () -> PoiseDamageProfiles.parse(json(bad)), bad);
        }

        PoiseDamageProfiles profiles = loaded();
        assertEquals(15.0, PoiseDamageProfiles.get(COW).damage(COW_MELEE), "test data: data/minecraft/<modid>/poise_damage/cow.json");
        // The cow file becomes a JSON array instead of an object, and husk gets an entry with no
        // selector, so both files are bad.
        Map<ResourceLocation, JsonElement> broken = Map.of(COW, JsonParser.parseString("[1, 2]"),
                ResourceLocation.withDefaultNamespace("husk"), json("{\"attacks\": [{\"poise_damage\": 5}]}"));
        try {
            profiles.apply(broken, ResourceManager.EMPTY, ProfilerFiller.EMPTY);
            // A bad file still leaves an entry under its id, but a disabled one, not the earlier
            // profile that gave 15.
            assertFalse(PoiseDamageProfiles.get(COW).enabled(), "a bad file keeps no older value");
            assertEquals(0.0, PoiseDamageProfiles.get(COW).damage(COW_MELEE));
            assertFalse(PoiseDamageProfiles.get(ResourceLocation.withDefaultNamespace("husk")).enabled());
        } finally {
            // In finally, so a failed assertion above does not leave the broken profiles in place
            // for later tests.
            profiles.reloadFromClasspath();
        }
        assertEquals(15.0, PoiseDamageProfiles.get(COW).damage(COW_MELEE));
        // After the reload husk has no entry at all: get returns null for an id without a data
        // file, unlike the disabled entry a bad file leaves.
        assertNull(PoiseDamageProfiles.get(ResourceLocation.withDefaultNamespace("husk")));
    }
}
