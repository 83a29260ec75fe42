package com.telrifen.mixin;

import com.telrifen.client.FirstPersonTrailScope;
import com.telrifen.config.PoiseConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/**
 * Poise: hides the camera entity's own standard {@link AnimationTrailParticle}
 * in first person, when {@link FirstPersonTrailScope} says the trail should be
 * hidden for its animation and particle namespaces.
 */
@Mixin(value = AbstractTrailParticle.class, remap = false)
public abstract class AbstractTrailParticleMixin {
    /**
     * Null for some particles; the hook below checks it before any use.
     */
    @Shadow(remap = false) @Final protected EntityPatch<?> owner;
    /** The trail settings this particle was spawned from. */
    @Shadow(remap = false) @Final protected TrailInfo trailInfo;

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void epicfight_poise$hideOwnFirstPersonTrail(VertexConsumer consumer, Camera camera,
                                                         float partial, CallbackInfo ci) {
        // true is the fallback passed to getOr, so hiding stays on when the option has no value.
        if (!PoiseConfig.getOr(PoiseConfig.HIDE_OWN_TRAIL_FIRST_PERSON, true)) return;
        // first person = the camera is not detached from its entity
        if (camera.isDetached() || this.owner == null) return;

        // only the standard trail class, and only when it belongs to the camera entity
        if (!AnimationTrailParticle.class.equals(this.getClass())) return;
        // A reference comparison: only the entity the camera is attached to loses its trail, not
        // other players with the same animation.
        if (this.owner.getOriginal() != camera.getEntity()) return;

        // Reached only for exact AnimationTrailParticle instances, because of the class check
        // above.
        AssetAccessor<? extends StaticAnimation> animation = ((PoiseAnimationTrailAccessor)(Object)this).epicfight_poise$animation();
        ResourceLocation animationId = animation != null ? animation.registryName() : null;
        ResourceLocation particleId = (this.trailInfo != null && this.trailInfo.particle() != null)
                ? BuiltInRegistries.PARTICLE_TYPE.getKey(this.trailInfo.particle()) : null;
        // An unknown animation or particle id passes a null namespace, and hides decides what that
        // means.
        if (FirstPersonTrailScope.hides(true, false, true, true, animationId != null ? animationId.getNamespace() : null,
                particleId != null ? particleId.getNamespace() : null)) {
            // Cancelling at HEAD skips drawing for this frame only; the particle itself is not
            // removed.
            ci.cancel();
        }
    }
}
