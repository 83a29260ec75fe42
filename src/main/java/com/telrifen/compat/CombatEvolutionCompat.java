package com.telrifen.compat;

import com.telrifen.api.ExecutionSignal;
import com.telrifen.config.PoiseConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

public final class CombatEvolutionCompat {
    public static final String MOD_ID = "combat_evolution";

    private static final ResourceLocation FULL_STUN_IMMUNITY =
        ResourceLocation.fromNamespaceAndPath(MOD_ID, "full_stun_immunity");
    /**
     * Null means the mod has not been checked yet. A call made before ModList exists caches false
     * for good.
     */
    private static Boolean present;
    private static Holder<MobEffect> fullStunImmunityCache;

    private CombatEvolutionCompat() {}

    public static boolean isPresent() {
        if (present == null) {
            present = ModList.get() != null && ModList.get().isLoaded(MOD_ID);
        }

        return present;
    }

    public static boolean handoffActive() {
        // If the setting cannot be read, the handoff stays on whenever Combat Evolution is loaded.
        return isPresent() && PoiseConfig.getOr(PoiseConfig.CE_HANDOFF, true);
    }

    public enum Result {
        /** Handed to Epic Fight's neutralize stun. */
        HANDED_OFF,
        /** Epic Fight ran no neutralize stun; applyStun declined it. */
        DECLINED,
        /** Epic Fight exposed no neutralize animation for the target. */
        UNSUPPORTED
    }

    /**
     * Hands a confirmed guard break to Epic Fight's neutralize stun.
     */
    public static Result beginGuardBreak(LivingEntity target) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);

        if (patch == null) {
            return Result.UNSUPPORTED;
        }

        // Without a neutralize animation, applyStun is never attempted.
        if (patch.getHitAnimation(StunType.NEUTRALIZE) == null) {
            return Result.UNSUPPORTED;
        }

        /*
         * applyStun decides on its own whether the stun goes through; false means it was declined.
         */
        if (!patch.applyStun(StunType.NEUTRALIZE, 0.0F)) {
            return Result.DECLINED;
        }

        return Result.HANDED_OFF;
    }

    /*
     * Combat Evolution's execution damage type tag.
     */
    private static final TagKey<DamageType> CE_EXECUTION =
        TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, "execution"));

    /** Caps Combat Evolution execution damage at the configured multiple of the attacker's attack damage. */
    public static void capExecutionDamage(LivingDamageEvent.Pre event) {
        if (!isPresent() || !event.getSource().is(CE_EXECUTION)) {
            return;
        }

        // Non-positive multipliers leave execution damage uncapped. Example: attack 10 times 2.0,
        // with a signal multiplier of 1.5, caps at 30 before resistance.
        double mult = PoiseConfig.getOr(PoiseConfig.CE_EXECUTION_DAMAGE,
                PoiseConfig.DEFAULT_CE_EXECUTION_DAMAGE);

        if (mult <= 0.0d) {
            return;
        }

        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            double attack = attacker.getAttributeValue(Attributes.ATTACK_DAMAGE);
            mult *= ExecutionSignal.damageMultiplier(attacker);
            float intended = applyResistance(event.getEntity(), event.getSource(), (float) (attack * mult));

            // This only ever lowers the damage; a smaller incoming amount is kept as it is.
            if (event.getNewDamage() > intended) {
                event.setNewDamage(intended);
            }
        }
    }

    /**
     * Identifies Combat Evolution's execution damage by its damage type tag.
     */
    public static boolean isExecutionDamage(DamageSource source) {
        return isPresent() && source != null && source.is(CE_EXECUTION);
    }

    /**
     * Identifies a real Combat Evolution execution by its damage type and rescales its damage.
     * Returns whether the damage is an execution at all.
     */
    public static boolean rescaleExecutionDamage(LivingIncomingDamageEvent event) {
        if (!isPresent()) {
            return false;
        }

        if (!event.getSource().is(CE_EXECUTION)) {
            return false;
        }

        double mult = PoiseConfig.getOr(PoiseConfig.CE_EXECUTION_DAMAGE,
                PoiseConfig.DEFAULT_CE_EXECUTION_DAMAGE);

        // This still reports an execution but leaves the amount untouched.
        if (mult <= 0.0d) {
            return true;
        }

        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            double attack = attacker.getAttributeValue(Attributes.ATTACK_DAMAGE);
            mult *= ExecutionSignal.damageMultiplier(attacker);

            /*
             * Resistance is not applied here: vanilla damage handling applies it after this event.
             */
            float amount = (float) (attack * mult);
            event.setAmount(amount);
            return true;
        }

        // Without a living attacker there is no attack damage to scale from, so the amount stays
        // as dealt.
        return true;
    }

    private static float applyResistance(LivingEntity target, DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            return amount;
        }

        MobEffectInstance effect =
            target.getEffect(MobEffects.DAMAGE_RESISTANCE);

        if (effect == null) {
            return amount;
        }

        // Each Resistance level is 5 of 25 points. Amplifier 0 leaves 20/25 = 80%, and amplifier 4
        // leaves 0. Higher amplifiers would go negative, so they are clamped to 0.
        int points = (effect.getAmplifier() + 1) * 5;
        return Math.max(amount * (25 - points) / 25.0f, 0.0f);
    }

    /**
     * Cached lookup of Combat Evolution's full stun immunity effect; null while it is not registered.
     */
    private static Holder<MobEffect> fullStunImmunity() {
        // Only a found holder is cached. While the effect is unregistered, every call looks it up
        // again.
        if (fullStunImmunityCache == null) {
            fullStunImmunityCache = BuiltInRegistries.MOB_EFFECT.getHolder(FULL_STUN_IMMUNITY).orElse(null);
        }
        return fullStunImmunityCache;
    }

    /**
     * Asks Combat Evolution's own full-stun-immunity effect directly.
     */
    public static boolean isStunProtected(LivingEntity entity) {
        if (entity == null || !isPresent()) {
            return false;
        }

        Holder<MobEffect> effect = fullStunImmunity();
        return effect != null && entity.hasEffect(effect);
    }

    /**
     * Whether the entity is currently playing Epic Fight's neutralize animation.
     */
    public static boolean isInGuardBreak(LivingEntityPatch<?> patch, DynamicAnimation currentAnimation) {
        if (patch == null || currentAnimation == null) {
            return false;
        }

        AssetAccessor<? extends StaticAnimation> neutralize = patch.getHitAnimation(StunType.NEUTRALIZE);
        // Identity comparison: the running animation must be the very object Epic Fight returns
        // for neutralize.
        return neutralize != null && neutralize.get() == currentAnimation;
    }
}
