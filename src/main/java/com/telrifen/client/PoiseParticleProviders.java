package com.telrifen.client;

import com.telrifen.registry.ModParticles;

import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client wiring: binds the parry spark particle type to its provider.
 */
public final class PoiseParticleProviders {

    private PoiseParticleProviders() {}

    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // The provider is built from the registered sprite set.
        event.registerSpriteSet(ModParticles.PARRY_SPARK.get(), ParrySparkParticle.Provider::new);
    }
}
