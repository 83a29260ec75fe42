// Stand-in for yesman.epicfight.api.animation.types.DodgeAnimation: an action clip during which attacks miss.
package yesman.epicfight.api.animation.types;

import java.util.function.Function;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.AttackResult;

public class DodgeAnimation extends ActionAnimation {
    /** Attacks from an entity miss; damage that bypasses invulnerability still lands. */
    public static final Function<DamageSource, AttackResult.ResultType> DODGEABLE_SOURCE_VALIDATOR = source ->
            source.getEntity() != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    ? AttackResult.ResultType.MISSED : AttackResult.ResultType.SUCCESS;
    public static final EntityState.ProjectileHitPredicate IGNORE_ALL_PROJECTILES = (projectile, target) -> true;

    protected final float width;
    protected final float height;

    public DodgeAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends DodgeAnimation> accessor,
            float width, float height, AssetAccessor<? extends Armature> armature) {
        super(convertTime, accessor, armature);
        this.width = width;
        this.height = height;
        stateSpectrumBlueprint.clear().newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.CAN_BASIC_ATTACK, false)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .addState(EntityState.INACTION, true)
                .addState(EntityState.ATTACK_RESULT, DODGEABLE_SOURCE_VALIDATOR)
                .addState(EntityState.PROJECTILE_IMPACT_RESULT, IGNORE_ALL_PROJECTILES);
    }
}
