// Stand-in for yesman.epicfight.gameasset.Animations: stock clips as plain stand-in clips with epicfight ids.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DodgeAnimation;
import yesman.epicfight.api.animation.types.GuardAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    public static final EmptyAnimation EMPTY_ANIMATION = new EmptyAnimation();
    private static final AnimationManager.AnimationBuilder EPICFIGHT = new AnimationManager.AnimationBuilder("epicfight");

    public static final AnimationAccessor<StaticAnimation> BIPED_IDLE = EPICFIGHT.nextAccessor("biped/living/idle",
            a -> timed(new StaticAnimation(0.1F, true, a, Armatures.BIPED), 2.0F));
    public static final AnimationAccessor<DodgeAnimation> BIPED_ROLL_FORWARD = dodge("biped/skill/roll_forward", 0.6F);
    public static final AnimationAccessor<DodgeAnimation> BIPED_ROLL_BACKWARD = dodge("biped/skill/roll_backward", 0.6F);
    public static final AnimationAccessor<DodgeAnimation> BIPED_STEP_FORWARD = dodge("biped/skill/step_forward", 0.45F);
    public static final AnimationAccessor<DodgeAnimation> BIPED_STEP_BACKWARD = dodge("biped/skill/step_backward", 0.45F);
    public static final AnimationAccessor<HitAnimation> BIPED_HIT_SHORT = hit("biped/combat/hit_short", 0.45F);
    public static final AnimationAccessor<HitAnimation> BIPED_HIT_LONG = hit("biped/combat/hit_long", 0.85F);
    public static final AnimationAccessor<HitAnimation> BIPED_KNOCKDOWN = hit("biped/combat/knockdown", 2.2F);
    public static final AnimationAccessor<HitAnimation> BIPED_COMMON_NEUTRALIZED = hit("biped/skill/guard_break1", 2.0F);
    public static final AnimationAccessor<HitAnimation> GREATSWORD_GUARD_BREAK = hit("biped/skill/guard_break2", 2.0F);
    public static final AnimationAccessor<HitAnimation> LONGSWORD_GUARD_ACTIVE_HIT1 = hit("biped/skill/guard_longsword_active_hit1", 0.5F);
    public static final AnimationAccessor<HitAnimation> LONGSWORD_GUARD_ACTIVE_HIT2 = hit("biped/skill/guard_longsword_active_hit2", 0.5F);
    public static final AnimationAccessor<GuardAnimation> BIPED_HIT_SHIELD = EPICFIGHT.nextAccessor("biped/skill/guard_shield_hit",
            a -> timed(new GuardAnimation(0.05F, 0.4F, a, Armatures.BIPED), 0.4F));
    public static final AnimationAccessor<ComboAttackAnimation> FIST_AUTO1 = combo("biped/combat/fist_auto1", 0.5F);
    public static final AnimationAccessor<ComboAttackAnimation> SWORD_AUTO1 = combo("biped/combat/sword_auto1", 0.65F);

    private Animations() {
    }

    /**
     * Each clip gets a fixed length set here. Epic Fight instead takes a clip's length from the
     * animation data it loads for that clip.
     */
    private static <T extends StaticAnimation> T timed(T animation, float totalTime) {
        animation.setTotalTime(totalTime);
        return animation;
    }

    private static AnimationAccessor<DodgeAnimation> dodge(String path, float time) {
        return EPICFIGHT.nextAccessor(path, a -> timed(new DodgeAnimation(0.1F, a, 0.6F, 0.8F, Armatures.BIPED), time));
    }

    private static AnimationAccessor<HitAnimation> hit(String path, float time) {
        return EPICFIGHT.nextAccessor(path, a -> timed(new HitAnimation(0.05F, a, Armatures.BIPED), time));
    }

    private static AnimationAccessor<ComboAttackAnimation> combo(String path, float time) {
        return EPICFIGHT.nextAccessor(path, a -> timed(new ComboAttackAnimation(0.1F, a, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, 0.1F, 0.15F, 0.25F, time - 0.2F, Float.MAX_VALUE,
                        InteractionHand.MAIN_HAND, Armatures.BIPED.get().toolR, null)), time));
    }

    public static final class ReusableSources {
        /** Plays params[0] as a sound; the stand-in has no audio, so it does nothing. */
        public static final AnimationEvent.EventFunction PLAY_SOUND = (patch, animation, params) -> {
        };

        private ReusableSources() {
        }
    }

    /** The animation of an idle player: both the clip and its own accessor. */
    public static final class EmptyAnimation extends StaticAnimation implements AnimationAccessor<EmptyAnimation> {
        private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("epicfight", "empty");

        private EmptyAnimation() {
            super(0.0F, false, null, Armatures.BIPED);
            setTotalTime(0.0F);
        }

        @Override
        public EmptyAnimation get() {
            return this;
        }

        @Override
        public ResourceLocation registryName() {
            return ID;
        }

        @Override
        public int id() {
            return -1;
        }

        @Override
        public AnimationAccessor<EmptyAnimation> getAccessor() {
            return this;
        }
    }
}
