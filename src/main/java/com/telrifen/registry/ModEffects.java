/*
 * Registers the hyper_armor and too_heavy_gear mob effects under the epicfight_poise namespace.
 * Their behaviour is in the effect classes that the holders construct.
 */
package com.telrifen.registry;

import com.telrifen.effect.HyperArmorEffect;
import com.telrifen.effect.TooHeavyGearEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mob effects: {@code hyper_armor} and {@code too_heavy_gear}.
 */
public class ModEffects {
	/**
	 * The effect holders resolve only after register has attached this to the mod bus.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "epicfight_poise");

	/** Hyper Armor. See {@link HyperArmorEffect}. */
	public static final DeferredHolder<MobEffect, MobEffect> HYPER_ARMOR = EFFECTS.register("hyper_armor", HyperArmorEffect::new);

	/** Too Heavy Gear. See {@link TooHeavyGearEffect}. */
	public static final DeferredHolder<MobEffect, MobEffect> TOO_HEAVY_GEAR = EFFECTS.register("too_heavy_gear", TooHeavyGearEffect::new);

	/**
	 * Must run on the mod bus during setup, before either holder's get is used.
	 */
	public static void register(IEventBus modBus) {
		EFFECTS.register(modBus);
	}
}
