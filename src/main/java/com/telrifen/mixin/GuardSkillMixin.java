/*
 * Hooks GuardSkill at several points so GuardHandler, ShieldParry and GuardWalk follow each guard.
 * Inside guard, GuardHandler first gets the incoming damage event and then sets the stamina amount
 * for that guard. startHolding begins the shield parry window, and getGuardMotion later reads it
 * to choose the shield-hit animation. dealEvent tells GuardHandler about each blocked hit, and the
 * availability check makes parry follow ordinary guard.
 */
package com.telrifen.mixin;

import com.telrifen.client.GuardWalk;
import com.telrifen.event.GuardHandler;
import com.telrifen.event.ShieldParry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Loading fails on any injector that finds no target, because each one uses require = 1.
 */
@Mixin(value = GuardSkill.class, remap = false)
public abstract class GuardSkillMixin {

    /** Notifies {@link GuardHandler} at the start of every guard. */
    @Inject(method = "guard", at = @At("HEAD"), remap = false, require = 1)
    private void epicfight_poise$beginGuard(SkillContainer container, CapabilityItem itemCapability,
                                            ServerPlayerPatch playerPatch,
                                            TakeDamageEvent.Income event,
                                            float knockback, float impact, boolean powerful, CallbackInfo ci) {
        // HEAD runs before the consumeForSkill call in the same guard body, so beginGuard sees the
        // event before staminaCost is asked for that guard.
        GuardHandler.beginGuard(event);
    }

    /** Scales the stamina amount the guard passes to {@code consumeForSkill}. */
    @ModifyArg(method = "guard",
            at = @At(value = "INVOKE",
                     target = "Lyesman/epicfight/world/capabilities/entitypatch/player/ServerPlayerPatch;consumeForSkill(Lyesman/epicfight/skill/Skill;Lyesman/epicfight/skill/Skill$Resource;F)Z"),
            index = 2, remap = false, require = 1)
    private float epicfight_poise$staminaCost(float amount) {
        // index = 2 selects the float, the third argument after Skill and Resource. Whatever
        // GuardHandler returns is the amount consumeForSkill actually receives.
        return GuardHandler.staminaCost(amount);
    }

    /**
     * Advanced Guard (parry) is available whenever a normal guard is: the
     * ADVANCED_GUARD check answers with the GUARD check's result.
     */
    @Inject(method = "isHoldingWeaponAvailable", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void epicfight_poise$anyGuardCanParry(PlayerPatch<?> playerpatch,
                                                  CapabilityItem itemCapability,
                                                  GuardSkill.BlockType blockType,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Only ADVANCED_GUARD is rerouted. Other block types run the original check.
        if (blockType == GuardSkill.BlockType.ADVANCED_GUARD) {
            // The call re-enters this same method, so the injector fires again. With GUARD it does
            // not match, so the original body runs and there is no endless recursion.
            cir.setReturnValue(isHoldingWeaponAvailable(playerpatch, itemCapability, GuardSkill.BlockType.GUARD));
        }
    }

    /**
     * Shadowed so the injector above can call the target's own method. It is abstract because the
     * body stays in GuardSkill.
     */
    @Shadow(remap = false)
    public abstract boolean isHoldingWeaponAvailable(PlayerPatch<?> playerpatch,
                                                     CapabilityItem itemCapability,
                                                     GuardSkill.BlockType blockType);

    /**
     * TAIL runs after Epic Fight's own startHolding logic has finished.
     */
    @Inject(method = "startHolding", at = @At("TAIL"), remap = false, require = 1)
    private void epicfight_poise$guardAtTheChain(SkillContainer container, CallbackInfo ci) {
        // The attack tail is cancelled on the executor first, and the parry window opens after
        // that.
        GuardHandler.cancelAttackTail(container.getExecutor());
        // marks the start of the shield parry window
        ShieldParry.onGuardStarted(container);
    }

    /** Installs the guard walk-speed handling ({@link GuardWalk}) on the logical client. */
    @Inject(method = "onInitiate", at = @At("TAIL"), remap = false, require = 1)
    private void epicfight_poise$guardWalkSpeed(SkillContainer container,
                                                EntityEventListener eventListener, CallbackInfo ci) {
        // On the logical server nothing is installed.
        if (!container.getExecutor().isLogicalClient()) return;

        // The skill's event listener is passed on so GuardWalk can attach its handling to this
        // container.
        GuardWalk.install(container, (GuardSkill)(Object)this, eventListener);
    }

    /** Notifies {@link GuardHandler} of a blocked hit before the skill's own handling. */
    @Inject(method = "dealEvent", at = @At("HEAD"), remap = false, require = 1)
    private void epicfight_poise$onBlock(PlayerPatch<?> playerpatch,
                                         TakeDamageEvent.Income event,
                                         boolean advanced, CallbackInfo ci) {
        // Nothing is cancelled here, so the skill's own dealEvent always runs after the
        // notification.
        GuardHandler.onBlock(playerpatch, event);
    }

    /** Shield Parry: a normal guard during an active shield parry plays the
     *  shield-hit animation. */
    @Inject(method = "getGuardMotion", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void epicfight_poise$shieldHit(SkillContainer container, PlayerPatch<?> playerpatch,
                                           CapabilityItem itemCapability, GuardSkill.BlockType blockType,
                                           CallbackInfoReturnable<AnimationManager.AnimationAccessor<? extends StaticAnimation>> cir) {
        // An advanced guard, or a normal guard with no active shield parry, keeps Epic Fight's
        // chosen motion.
        if (blockType == GuardSkill.BlockType.GUARD && ShieldParry.isActive(playerpatch)) {
            // Setting the return value on a cancellable HEAD injection skips the original method.
            cir.setReturnValue(Animations.BIPED_HIT_SHIELD);
        }
    }
}
