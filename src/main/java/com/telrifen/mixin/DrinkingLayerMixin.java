/*
 * Cancels Epic Fight's four built-in equip and unequip animations, main hand and offhand, while
 * DrinkingRuntime reports an active drink for the layer's entity. Every other animation plays
 * normally. The checks run cheapest first: drinking state, then animation lookup, then namespace,
 * then path.
 */
package com.telrifen.mixin;

import com.telrifen.api.DrinkingRuntime;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * While drinking is active, Epic Fight's equip/unequip animations are not
 * played, so they cannot replace the drinking animation.
 */
@Mixin(value = Layer.class, remap = false)
public abstract class DrinkingLayerMixin {
    /**
     * With require = 1 and allow = 1, loading fails unless this hooks exactly one playAnimation
     * method.
     */
    @Inject(method = "playAnimation", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bk$keepDrinkDuringEquip(AssetAccessor<? extends StaticAnimation> accessor,
            LivingEntityPatch<?> patch, float convertTimeModifier, CallbackInfo ci) {
        // Most calls stop here, because the entity is not drinking and nothing else is looked up.
        if (!DrinkingRuntime.active(patch.getOriginal())) return;
        // A null accessor, or one that yields no animation, is let through unchanged rather than
        // cancelled.
        StaticAnimation animation = accessor == null ? null : accessor.get();
        if (animation == null || animation.getAccessor() == null) return;
        ResourceLocation id = animation.getRegistryName();
        // Only the epicfight namespace is filtered, so another mod's animation with the same path,
        // such as a biped/living/equip_item of its own, still plays.
        if (id == null || !"epicfight".equals(id.getNamespace())) return;
        // The switch has no default, so any path outside these four falls through and the
        // animation plays.
        switch (id.getPath()) {
            case "biped/living/equip_item",
                    "biped/living/unequip_item",
                    "biped/living/equip_item_offhand",
                    "biped/living/unequip_item_offhand" -> ci.cancel();
        }
    }
}
