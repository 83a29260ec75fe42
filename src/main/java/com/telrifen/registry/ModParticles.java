/*
 * Registers the parry_spark particle type, with no extra particle data, under the epicfight_poise
 * namespace.
 */
package com.telrifen.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom particle types. {@code parry_spark} is the parry spark particle.
 */
public class ModParticles {
	/**
	 * The holder below resolves only after register has attached this to the mod bus.
	 */
	public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "epicfight_poise");

	/** The parry spark. */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PARRY_SPARK =
			PARTICLES.register("parry_spark", () -> new SimpleParticleType(false));

	/**
	 * Must run during mod setup, before the particle is spawned.
	 */
	public static void register(IEventBus modBus) {
		PARTICLES.register(modBus);
	}
}
