/*
 * Defines a dodge roll whose timing comes from a RollRuntime.Profile. The constructor converts the
 * profile's tick counts into state windows. begin opens MediumRollAttackGate and records the
 * roll's start game time for each entity, and end removes that record. getStatesMap adds attack
 * and projectile results that dodge hits only while the profile reports invulnerability for the
 * current game time. elapsedTicks gives the number of ticks since the roll started.
 */
package com.telrifen.animation;

import com.telrifen.api.RollRuntime;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.DodgeAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class MediumRollAnimation extends DodgeAnimation {
    /**
     * One map per animation instance, keyed by entity. With weak keys an entry disappears when its
     * entity is collected, even if end never ran, and keys are compared by identity.
     */
    private final Map<LivingEntity, Long> invulnerabilityStarts =
        new MapMaker().weakKeys().makeMap();
    private final RollRuntime.Profile timing;

    public RollRuntime.Profile timing() {
        return timing;
    }

    public MediumRollAnimation(
            AnimationManager.AnimationAccessor<? extends DodgeAnimation> accessor) {
        this(RollRuntime.MEDIUM, accessor);
    }

    public MediumRollAnimation(RollRuntime.Profile timing,
            AnimationManager.AnimationAccessor<? extends DodgeAnimation> accessor) {
        // Profile ticks become seconds through division by 20; for example, 4 entry ticks give 0.2
        // s.
        super(timing.entryTicks() / 20f, accessor, 0.6f, 0.8f, Armatures.BIPED);
        this.timing = timing;
        // Each lock window starts at 0 and ends at the clipped time of its profile tick count.
        // Turning is locked in two separate windows, 0.1–0.7 and 1–2.
        stateSpectrumBlueprint.clear().newTimePair(0f, Float.MAX_VALUE)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.INACTION, true)
                .newTimePair(0f, timing.clipTime(timing.movementTicks()))
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .newTimePair(0f, timing.clipTime(timing.attackTicks()))
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .newTimePair(0f, timing.clipTime(timing.actionTicks()))
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .newTimePair(0f, timing.clipTime(timing.jumpTicks()))
                .addState(EntityState.CAN_USE_ITEM, false)
                .addState(EntityState.CAN_SWITCH_HAND_ITEM, false)
                .newTimePair(0.1f, 0.7f).addState(EntityState.TURNING_LOCKED, true)
                .newTimePair(1f, 2f).addState(EntityState.TURNING_LOCKED, true);
        addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, false);
        addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, false);
        addEvents(AnimationEvent.InTimeEvent.create(0.05f,
                Animations.ReusableSources.PLAY_SOUND,
                AnimationEvent.Side.CLIENT)
                .params(EpicFightSounds.ROLL.get()));
    }

    @Override
    public void begin(LivingEntityPatch<?> patch) {
        // The attack gate opens before the start time is recorded and before the base animation
        // begins.
        MediumRollAttackGate.begin(patch.getOriginal(), timing);
        invulnerabilityStarts.put(patch.getOriginal(),
                patch.getOriginal().level().getGameTime());
        super.begin(patch);
    }

    @Override
    public void end(LivingEntityPatch<?> patch,
                    AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        // The start record is removed before super.end, so invulnerability ends together with the
        // animation.
        invulnerabilityStarts.remove(patch.getOriginal());
        super.end(patch, nextAnimation, isEnd);
    }

    public long elapsedTicks(LivingEntity entity) {
        if (entity == null) return -1L;
        Long start = invulnerabilityStarts.get(entity);
        long now = entity.level().getGameTime();
        // Returns -1 for a null entity, an entity that is not rolling, or a clock earlier than the
        // start; a start at 100 with now at 107 gives 7.
        return start == null || now < start ? -1L : now - start;
    }

    private boolean invulnerable(LivingEntityPatch<?> patch) {
        Long start = invulnerabilityStarts.get(patch.getOriginal());
        // With no recorded start there is no invulnerability. Otherwise the profile decides from
        // the start time and the current game time.
        return start != null && timing.invulnerable(start,
                patch.getOriginal().level().getGameTime());
    }

    @Override
    public ParameterizedHashMap<EntityState.StateFactor<?>> getStatesMap(LivingEntityPatch<?> patch,
                                                                         float time) {
        ParameterizedHashMap<EntityState.StateFactor<?>> states = new ParameterizedHashMap<>();
        // The overrides go into a new map on top of the base dodge states.
        states.putAll(super.getStatesMap(patch, time));
        // invulnerable is checked when each hit arrives, not when the map is built, so the window
        // follows the game time at impact.
        Function<DamageSource, AttackResult.ResultType> attackResult = source -> invulnerable(patch)
                ? DODGEABLE_SOURCE_VALIDATOR.apply(source)
                : EntityState.ATTACK_RESULT.defaultValue().apply(source);
        // Projectiles are handled the same way: all are ignored while invulnerable, and the
        // default impact rule applies otherwise.
        EntityState.ProjectileHitPredicate projectileResult = (projectile, target) -> invulnerable(patch)
                ? IGNORE_ALL_PROJECTILES.test(projectile, target)
                : EntityState.PROJECTILE_IMPACT_RESULT.defaultValue().test(projectile, target);
        states.put(EntityState.ATTACK_RESULT, attackResult);
        states.put(EntityState.PROJECTILE_IMPACT_RESULT, projectileResult);
        return states;
    }

    @Override
    public <T> T getState(EntityState.StateFactor<T> stateFactor, LivingEntityPatch<?> patch,
                          float time) {
        // Like getStatesMap, each lookup builds new result functions for this entity.
        return getStatesMap(patch, time).getOrDefault(stateFactor);
    }
}
