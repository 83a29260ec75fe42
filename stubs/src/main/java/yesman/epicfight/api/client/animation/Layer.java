// Stand-in for yesman.epicfight.api.client.animation.Layer: one animation player and the play/tick/end sequence.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Layer {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();

    /** Plays the clip after a link lasting its convert time plus the modifier (none when that is 0 or less). */
    public void playAnimation(AssetAccessor<? extends DynamicAnimation> next, LivingEntityPatch<?> patch, float convertTimeModifier) {
        play(next, patch, next.get().getConvertTime() + convertTimeModifier);
    }

    public void playAnimationInstantly(AssetAccessor<? extends DynamicAnimation> next, LivingEntityPatch<?> patch) {
        play(next, patch, 0.0F);
    }

    private void play(AssetAccessor<? extends DynamicAnimation> next, LivingEntityPatch<?> patch, float linkTime) {
        if (!animationPlayer.isEmpty() && !animationPlayer.isEnd()) {
            animationPlayer.getAnimation().get().end(patch, next, false);
        }
        DynamicAnimation target = next.get();
        if (linkTime > 0.0F && target.getRealAnimation() != null) {
            animationPlayer.setPlayAnimation(new LinkAnimation(target.getRealAnimation(), linkTime));
        } else {
            animationPlayer.setPlayAnimation(next);
        }
        target.begin(patch);
        patch.updateEntityState();
    }

    /** Ends the clip (into the empty animation) when it is the one playing. */
    public void stopPlaying(AssetAccessor<? extends DynamicAnimation> animation, LivingEntityPatch<?> patch) {
        if (animationPlayer.isEmpty() || animationPlayer.getRealAnimation().get() != animation.get()) return;
        if (!animationPlayer.isEnd()) animationPlayer.getAnimation().get().end(patch, Animations.EMPTY_ANIMATION, false);
        animationPlayer.setPlayAnimation(Animations.EMPTY_ANIMATION);
        patch.updateEntityState();
    }

    public void tick(LivingEntityPatch<?> patch) {
        if (animationPlayer.isEmpty() || animationPlayer.isEnd()) return;
        DynamicAnimation current = animationPlayer.getAnimation().get();
        boolean ended = animationPlayer.tick(patch);
        current.tick(patch);
        if (!ended || animationPlayer.getAnimation().get() != current) return;
        if (current.isLinkAnimation()) {
            animationPlayer.setPlayAnimation(current.getRealAnimation());
        } else {
            current.end(patch, Animations.EMPTY_ANIMATION, true);
        }
        patch.updateEntityState();
    }

    public static class BaseLayer extends Layer {
    }

    public enum LayerType {
        BASE_LAYER, COMPOSITE_LAYER
    }

    public enum Priority {
        LOWEST, LOW, MIDDLE, HIGH, HIGHEST
    }
}
