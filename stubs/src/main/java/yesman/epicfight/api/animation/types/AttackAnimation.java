// Stand-in for yesman.epicfight.api.animation.types.AttackAnimation: an action clip made of hit phases.
package yesman.epicfight.api.animation.types;

import net.minecraft.world.InteractionHand;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;

public class AttackAnimation extends ActionAnimation {
    public final Phase[] phases;

    public AttackAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor,
            AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(convertTime, accessor, armature);
        this.phases = phases;
        float recovery = phases.length == 0 ? 0.0F : phases[phases.length - 1].recovery;
        stateSpectrumBlueprint.clear().newTimePair(0.0F, recovery)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.CAN_BASIC_ATTACK, false)
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .addState(EntityState.INACTION, true);
        for (Phase phase : phases) {
            stateSpectrumBlueprint.newTimePair(phase.antic, phase.recovery).addState(EntityState.ATTACKING, true);
        }
    }

    /** The phase whose [start, end) holds the time; past every phase, the last one. */
    public Phase getPhaseByTime(float time) {
        for (Phase phase : phases) {
            if (time >= phase.start && time < phase.end) return phase;
        }
        return phases.length == 0 ? null : phases[phases.length - 1];
    }

    public static class Phase {
        public final float start, antic, preDelay, contact, recovery, end;
        public final InteractionHand hand;
        public final Armature.Joint joint;
        public final Collider collider;

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                InteractionHand hand, Armature.Joint joint, Collider collider) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
            this.hand = hand;
            this.joint = joint;
            this.collider = collider;
        }
    }
}
