/*
 * Hooks ParryingSkill so that GuardHandler drives each guard. At the head of guard the damage
 * event goes to GuardHandler.beginGuard, which therefore runs before the decision and cost hooks
 * later in that same call. Inside guard the first integer data read is replaced by
 * GuardHandler.decideParry, and the stamina amount given to consumeForSkill is passed through
 * GuardHandler.staminaCost. Separately, getGuardMotion for an advanced guard returns
 * GuardHandler's parry motion, or the plain guard motion when there is none.
 */
package com.telrifen.mixin;

import com.telrifen.event.GuardHandler;

import net.neoforged.neoforge.registries.DeferredHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillDataManager;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.skill.guard.ParryingSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Routes the parry decision, the guard stamina cost and the parry motion of ParryingSkill
 * through GuardHandler.
 */
@Mixin(value = ParryingSkill.class, remap = false)
public abstract class ParryingSkillMixin {

    /** Shadow of the protected guard motion lookup, used as fallback. */
    @Shadow(remap = false)
    protected abstract AnimationManager.AnimationAccessor<? extends StaticAnimation> getGuardMotion(
            SkillContainer container, PlayerPatch<?> playerpatch, CapabilityItem itemCapability, GuardSkill.BlockType blockType);

    /**
     * require = 1 makes the mixin fail to apply if this head injection finds no match in guard.
     */
    @Inject(method = "guard", at = @At("HEAD"), remap = false, require = 1)
    private void epicfight_poise$beginGuard(
            SkillContainer container, CapabilityItem item, ServerPlayerPatch playerPatch,
            TakeDamageEvent.Income event, float knockback, float impact, boolean advanced,
            CallbackInfo ci) {
        // Called before any code in guard runs.
        GuardHandler.beginGuard(event);
    }

    /** The first getDataValue call in guard(): an integer value is replaced by GuardHandler's parry decision. */
    @Redirect(
            method = "guard",
            at = @At(value = "INVOKE",
                    target = "Lyesman/epicfight/skill/SkillDataManager;getDataValue(Lnet/neoforged/neoforge/registries/DeferredHolder;)Ljava/lang/Object;",
                    ordinal = 0),
            remap = false,
            require = 1)
    private Object epicfight_poise$parryDecision(SkillDataManager manager, DeferredHolder key) {
        // The real lookup still runs, so the manager is read exactly as before; only the returned
        // value may change.
        Object real = manager.getDataValue(key);
        // Only the first getDataValue call in guard is redirected (ordinal 0), and only when its
        // value is an Integer.
        if (real instanceof Integer lastActive) {
            // Example: a stored value of 120 becomes whatever decideParry(120) returns, and guard
            // then uses that in place of 120.
            return GuardHandler.decideParry(lastActive);
        }
        return real; // non-integer values pass through unchanged
    }

    /** Stamina amount passed to consumeForSkill, adjusted by GuardHandler. */
    @ModifyArg(
            method = "guard",
            at = @At(value = "INVOKE",
                    target = "Lyesman/epicfight/world/capabilities/entitypatch/player/ServerPlayerPatch;consumeForSkill(Lyesman/epicfight/skill/Skill;Lyesman/epicfight/skill/Skill$Resource;F)Z"),
            index = 2,
            remap = false,
            require = 1)
    private float epicfight_poise$staminaCost(float amount) {
        // Index 2 is the float amount; an amount of 3.0 becomes staminaCost(3.0), and that is what
        // consumeForSkill charges.
        return GuardHandler.staminaCost(amount);
    }

    /** Advanced guard motion from GuardHandler, falling back to the normal guard motion. */
    @Inject(
            method = "getGuardMotion",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private void epicfight_poise$parryMotion(
            SkillContainer container, PlayerPatch<?> playerpatch, CapabilityItem itemCapability,
            GuardSkill.BlockType blockType, CallbackInfoReturnable<AnimationManager.AnimationAccessor<? extends StaticAnimation>> cir) {
        // GUARD and every other block type return without setting a value, so the original
        // getGuardMotion body runs for them.
        if (blockType != GuardSkill.BlockType.ADVANCED_GUARD) return;
        // A null result means GuardHandler has no parry motion for this player.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> motion = GuardHandler.parryMotion(playerpatch);
        // The fallback calls getGuardMotion with GUARD, which enters this injector again but stops
        // at the type check above, so it cannot loop.
        if (motion != null) cir.setReturnValue(motion);
        else cir.setReturnValue(getGuardMotion(container, playerpatch, itemCapability, GuardSkill.BlockType.GUARD));
    }
}
