// Stand-in for yesman.epicfight.api.animation.types.EntityState: an entity's action flags read from its animation.
package yesman.epicfight.api.animation.types;

import java.util.function.Function;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;

public class EntityState {
    public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turning_locked", false);
    public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movement_locked", false);
    public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("update_living_motion", true);
    public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("can_basic_attack", true);
    public static final StateFactor<Boolean> COMBO_ATTACKS_DOABLE = new StateFactor<>("combo_attacks_doable", true);
    public static final StateFactor<Boolean> SKILL_EXECUTABLE = new StateFactor<>("skill_executable", true);
    public static final StateFactor<Boolean> CAN_USE_ITEM = new StateFactor<>("can_use_item", true);
    public static final StateFactor<Boolean> CAN_SWITCH_HAND_ITEM = new StateFactor<>("can_switch_hand_item", true);
    public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
    public static final StateFactor<Boolean> ATTACKING = new StateFactor<>("attacking", false);
    public static final StateFactor<Integer> HURT_LEVEL = new StateFactor<>("hurt_level", 0);
    public static final StateFactor<Function<DamageSource, AttackResult.ResultType>> ATTACK_RESULT =
            new StateFactor<>("attack_result", source -> AttackResult.ResultType.SUCCESS);
    public static final StateFactor<ProjectileHitPredicate> PROJECTILE_IMPACT_RESULT =
            new StateFactor<>("projectile_impact_result", (projectile, target) -> false);

    public static final EntityState DEFAULT_STATE = new EntityState(new ParameterizedHashMap<>());

    private final ParameterizedHashMap<StateFactor<?>> states;

    public EntityState(ParameterizedHashMap<StateFactor<?>> states) {
        this.states = states;
    }

    public ParameterizedHashMap<StateFactor<?>> getStateMap() {
        return states;
    }

    public <T> T getState(StateFactor<T> factor) {
        return states.getOrDefault(factor);
    }

    public boolean turningLocked() { return getState(TURNING_LOCKED); }
    public boolean movementLocked() { return getState(MOVEMENT_LOCKED); }
    public boolean updateLivingMotion() { return getState(UPDATE_LIVING_MOTION); }
    public boolean canBasicAttack() { return getState(CAN_BASIC_ATTACK); }
    public boolean canComboAttack() { return getState(COMBO_ATTACKS_DOABLE); }
    public boolean canUseSkill() { return getState(SKILL_EXECUTABLE); }
    public boolean canUseItem() { return getState(CAN_USE_ITEM); }
    public boolean canSwitchHoldingItem() { return getState(CAN_SWITCH_HAND_ITEM); }
    public boolean inaction() { return getState(INACTION); }
    public boolean attacking() { return getState(ATTACKING); }
    public int hurtLevel() { return getState(HURT_LEVEL); }
    public boolean hurt() { return hurtLevel() > 0; }

    public AttackResult.ResultType attackResult(DamageSource source) {
        return getState(ATTACK_RESULT).apply(source);
    }

    /** True when the projectile passes through the target. */
    public boolean ignoresProjectile(Entity projectile, LivingEntity target) {
        return getState(PROJECTILE_IMPACT_RESULT).test(projectile, target);
    }

    public record StateFactor<T>(String name, T defaultValue) implements ParameterizedHashMap.ParameterizedKey<T> {
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }

    @FunctionalInterface
    public interface ProjectileHitPredicate {
        boolean test(Entity projectile, LivingEntity target);
    }
}
