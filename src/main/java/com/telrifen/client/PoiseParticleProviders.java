package com.telrifen.client;

import com.telrifen.registry.ModParticles;

import net.minecraft.core.particles.ParticleType;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client wiring: binds the parry spark particle type to its provider.
 */
public final class PoiseParticleProviders {

    private PoiseParticleProviders() {}

    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // Raw cast so the registered supplier's type fits registerSpriteSet. The provider is built
        // from the resulting sprite set.
        event.registerSpriteSet((ParticleType) ModParticles.PARRY_SPARK.get(), ParrySparkParticle.Provider::new);
    }
}
