/*
 * Registers eight ranged attributes in the epicfight_poise namespace and adds every one of them to
 * each living entity type. Each has a default of 0 and is marked syncable, and RangedAttribute
 * clamps any value to its bounds. register must be called on the mod bus, since the holders
 * resolve only once that registration has run. The modification listener then attaches the same
 * eight attributes to every type that the event reports.
 */
package com.telrifen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Syncable attributes under the {@code epicfight_poise} namespace, added to every
 * living entity type.
 */
public class ModAttributes {
	/**
	 * Each holder below stays unresolved until this register has been attached to the mod bus.
	 */
	public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "epicfight_poise");

	public static final DeferredHolder<Attribute, Attribute> POISE = ATTRIBUTES.register("poise", () ->
			(new RangedAttribute("attribute.epicfight_poise.poise", 0.0D, 0.0D, 1024.0D)).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> POISE_DAMAGE = ATTRIBUTES.register("poise_damage", () ->
			(new RangedAttribute("attribute.epicfight_poise.poise_damage", 0.0D, 0.0D, 1024.0D)).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> STANCE_DAMAGE = ATTRIBUTES.register("stance_damage", () ->
			(new RangedAttribute("attribute.epicfight_poise.stance_damage", 0.0D, 0.0D, 1024.0D)).setSyncable(true));

	/**
	 * Max stance is capped at 10000, while the damage-style attributes stop at 1024.
	 */
	public static final DeferredHolder<Attribute, Attribute> MAX_STANCE = ATTRIBUTES.register("max_stance", () ->
			(new RangedAttribute("attribute.epicfight_poise.max_stance", 0.0D, 0.0D, 10000.0D)).setSyncable(true));

	/**
	 * The range is 0 to 2, so with the default of 0 a value of 1 sits midway.
	 */
	public static final DeferredHolder<Attribute, Attribute> GUARD_EFFECTIVENESS = ATTRIBUTES.register("guard_effectiveness", () ->
			(new RangedAttribute("attribute.epicfight_poise.guard_effectiveness", 0.0D, 0.0D, 2.0D)).setSyncable(true));

	/**
	 * Clamped to the range 0 to 1.
	 */
	public static final DeferredHolder<Attribute, Attribute> GUARD_BOOST = ATTRIBUTES.register("guard_boost", () ->
			(new RangedAttribute("attribute.epicfight_poise.guard_boost", 0.0D, 0.0D, 1.0D)).setSyncable(true));

	public static final DeferredHolder<Attribute, Attribute> STAMINA_GUARD_DAMAGE = ATTRIBUTES.register("stamina_guard_damage", () ->
			(new RangedAttribute("attribute.epicfight_poise.stamina_guard_damage", 0.0D, 0.0D, 1024.0D)).setSyncable(true));

	/** Ranges from -1.0 to 1.0. */
	public static final DeferredHolder<Attribute, Attribute> GUARD_RECOVERY = ATTRIBUTES.register("guard_recovery", () ->
			(new RangedAttribute("attribute.epicfight_poise.guard_recovery", 0.0D, -1.0D, 1.0D)).setSyncable(true));

	/**
	 * This both registers the attributes and listens for the modification event, so one call from
	 * the mod constructor sets up both.
	 */
	public static void register(IEventBus modBus) {
		ATTRIBUTES.register(modBus);
		modBus.addListener(ModAttributes::onEntityAttributeModification);
	}

	/** Give every living entity type the attributes. */
	private static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
		// Every listed type receives all eight attributes, so any living entity can be queried for
		// them without a missing-attribute case.
		for (EntityType<? extends LivingEntity> type : event.getTypes()) {
			event.add(type, POISE);
			event.add(type, POISE_DAMAGE);
			event.add(type, STANCE_DAMAGE);
			event.add(type, MAX_STANCE);
			event.add(type, GUARD_EFFECTIVENESS);
			event.add(type, GUARD_BOOST);
			event.add(type, STAMINA_GUARD_DAMAGE);
			event.add(type, GUARD_RECOVERY);
		}
	}
}
