/*
 * Loads per-entity-type poise damage rules from JSON datapack files under
 * epicfight_poise/poise_damage on each reload and publishes them as an immutable map that get
 * reads. apply parses every file into a fresh map, records a disabled rule for any file that fails
 * to parse, then swaps in the whole map with one volatile write. Readers therefore see either the
 * old set or the new one. parse reads an optional enabled flag, defaulting to true, and an
 * optional attacks array whose selectors must be namespaced IDs.
 */
package com.telrifen.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class PoiseDamageProfiles
        extends SimpleJsonResourceReloadListener {

    /**
     * Replaced whole on each reload rather than changed in place; volatile makes the new map
     * visible to threads calling get.
     */
    private static volatile Map<ResourceLocation, PoiseDamageRule>
            profiles = Map.of();

    public PoiseDamageProfiles() {
        super(new Gson(), "epicfight_poise/poise_damage");
    }

    /**
     * Returns null for an entity type with no loaded profile; keys are the resource IDs derived
     * from the JSON file paths.
     */
    public static PoiseDamageRule get(ResourceLocation entityTypeId) {
        return profiles.get(entityTypeId);
    }

    @Override
    protected void apply(
            Map<ResourceLocation, JsonElement> input,
            ResourceManager resources,
            ProfilerFiller profiler) {

        Map<ResourceLocation, PoiseDamageRule> next =
                new HashMap<>();

        input.forEach((id, json) -> {
            try {
                next.put(
                        id,
                        parse(json.getAsJsonObject()));
            } catch (RuntimeException error) {
                // A malformed profile must not make a whole
                // datapack reload fail, but the entity must
                // not accidentally retain an older value.
                next.put(
                        id,
                        new PoiseDamageRule(
                                false,
                                List.of()));

                LogUtils.getLogger().warn(
                        "Invalid poise attack profile {}: {}",
                        id,
                        error.getMessage());
            }
        });

        // Copied into an immutable map before publishing, so the map readers see is never changed
        // afterwards.
        profiles = Map.copyOf(next);
    }

    public static PoiseDamageRule parse(JsonObject json) {
        boolean enabled = !json.has("enabled") ||
                json.get("enabled").getAsBoolean();

        ArrayList<PoiseDamageRule.Attack> attacks =
                new ArrayList<>();

        if (json.has("attacks")) {
            for (JsonElement element :
                    json.getAsJsonArray("attacks")) {

                JsonObject attack =
                        element.getAsJsonObject();

                // A missing poise_damage makes attack.get return null and the call throw, which
                // apply turns into a disabled rule.
                attacks.add(new PoiseDamageRule.Attack(
                        id(attack, "attack"),
                        id(attack, "damage_type"),
                        id(attack, "direct_entity"),
                        attack.get("poise_damage")
                                .getAsDouble()));
            }
        }

        return new PoiseDamageRule(enabled, attacks);
    }

    private static String id(JsonObject object, String field) {
        if (!object.has(field)) {
            return null;
        }

        String text = object.get(field).getAsString();
        ResourceLocation id =
                ResourceLocation.tryParse(text);

        // Requires an explicit namespace: text without a colon is rejected even though tryParse
        // would accept it under the default namespace.
        if (!text.contains(":") || id == null) {
            throw new JsonParseException(
                    field + " needs a namespaced ID");
        }

        return id.toString();
    }
}
