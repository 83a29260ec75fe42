package com.telrifen.registry;

import com.telrifen.config.PoiseConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The natural poise config entries ({@code entity_id=value}) parsed into an
 * {@code EntityType -> poise} map.
 */
public class NaturalPoiseRegistry {
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Replaced wholesale with an immutable copy. Volatile lets readers on any thread see either
	 * the old map or the new one, never a half-built map.
	 */
	private static volatile Map<EntityType<?>, Double> REGISTRY = Map.of();

	/** Rebuild the registry from the loaded config. Safe to call repeatedly. */
	public static void reload() {
		// Before the config is loaded, the previous map stays in place, and unlisted types get 70.
		if (!PoiseConfig.SPEC.isLoaded()) {
			return;
		}

		Map<EntityType<?>, Double> entries = new HashMap<>();
		for (String entry : PoiseConfig.NATURAL_POISE_ENTRIES.get()) {
			try {
				// Limit 2 splits on the first '=' only. "minecraft:zombie=12.5" gives the id and
				// "12.5"; "a=b=c" gives the value "b=c", which fails to parse and is logged.
				String[] parts = entry.split("=", 2);
				if (parts.length != 2) {
					continue;
				}

				ResourceLocation id = ResourceLocation.parse(parts[0].trim());
				double value = Double.parseDouble(parts[1].trim());
				// `parseDouble` accepts "NaN"/"Infinity"; reject them.
				if (!Double.isFinite(value)) {
					LOGGER.warn("[TelriFen] Non-finite natural poise entry: {}", entry);
					continue;
				}
				EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
				if (type != null) {
					// A duplicate entity id overwrites the earlier one, so the last entry wins.
					entries.put(type, value);
				} else {
					LOGGER.warn("[TelriFen] Unknown entity type in natural poise config: {}", id);
				}
			} catch (Exception e) {
				LOGGER.warn("[TelriFen] Malformed natural poise entry: \"{}\" — {}", entry, e.getMessage());
			}
		}

		REGISTRY = Map.copyOf(entries);
		LOGGER.info("[TelriFen] Loaded {} natural poise entries.", entries.size());
	}

	/**
	 * The configured natural poise for a type, or 70 when not listed.
	 */
	public static double get(EntityType<?> type) {
		Double configured = REGISTRY.get(type);
		return configured != null ? configured : 70.0D;
	}
}
