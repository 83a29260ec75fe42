package com.telrifen.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.particle.AnimationTrailParticle;

/** Read access to the animation field of Epic Fight's trail particle. */
@Mixin(value = AnimationTrailParticle.class, remap = false)
public interface PoiseAnimationTrailAccessor {

    /**
     * Must match the particle's field name exactly. Remap = false keeps the name from being
     * remapped.
     */
    @Accessor(value = "animation", remap = false)
    AssetAccessor<? extends StaticAnimation> epicfight_poise$animation();
}
