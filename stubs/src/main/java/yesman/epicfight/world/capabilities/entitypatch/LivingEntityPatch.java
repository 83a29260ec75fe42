// Stand-in for yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch: animator, entity state and hit handling.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.EventHook;
import yesman.epicfight.api.event.types.entity.ApplyStunEvent;
import yesman.epicfight.api.event.types.entity.StunnedEvent;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public class LivingEntityPatch<T extends LivingEntity> extends HurtableEntityPatch<T> {
    protected final Animator animator;
    protected final EntityEventListener eventListener = new EntityEventListener();
    protected EntityState state = EntityState.DEFAULT_STATE;

    public LivingEntityPatch(T original) {
        super(original);
        this.animator = original.level().isClientSide ? new ClientAnimator(this) : new ServerAnimator(this);
    }

    @Override
    public void tick() {
        animator.tick();
        updateEntityState();
    }

    public Animator getAnimator() {
        return animator;
    }

    public ServerAnimator getServerAnimator() {
        return animator instanceof ServerAnimator server ? server : null;
    }

    public EntityEventListener getEventListener() {
        return eventListener;
    }

    /** Runs the hook's global listeners and this patch's own. */
    public <E extends CancelableEvent> E fireEvent(EventHook<E> hook, E event) {
        return hook.post(event, eventListener);
    }

    /**
     * This stub only plays the clip on this side's own animator and sends nothing, unlike Epic
     * Fight, whose synchronized play also makes clients play the clip.
     */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        animator.playAnimation(animation, transitionTimeModifier);
    }

    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> animation) {
        animator.playAnimationInstantly(animation);
    }

    public void stopPlaying(AssetAccessor<? extends DynamicAnimation> animation) {
        animator.stopPlaying(animation);
    }

    /** Reads the state spectrum of the playing animation at its elapsed time. */
    public void updateEntityState() {
        AnimationPlayer player = animator.getPlayerFor(null);
        state = player.isEmpty() || player.isEnd() ? EntityState.DEFAULT_STATE
                : new EntityState(player.getAnimation().get().getStatesMap(this, player.getElapsedTime()));
    }

    public EntityState getEntityState() {
        updateEntityState();
        return state;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return switch (stunType) {
            case SHORT, HOLD -> Animations.BIPED_HIT_SHORT;
            case LONG -> Animations.BIPED_HIT_LONG;
            case KNOCKDOWN -> Animations.BIPED_KNOCKDOWN;
            case NEUTRALIZE -> Animations.BIPED_COMMON_NEUTRALIZED;
            default -> null;
        };
    }

    @Override
    public boolean applyStun(StunType stunType, float stunTime) {
        ApplyStunEvent stun = new ApplyStunEvent(this, stunType, getHitAnimation(stunType), 0.0F);
        if (stun.getAnimation() == null) return false;
        playAnimationSynchronized(stun.getAnimation(), stun.getTransitionTimeModifier());
        return true;
    }

    /** What the entity's state makes of the hit (e.g. MISSED during dodge frames). */
    public AttackResult tryHurt(DamageSource source, float amount) {
        return new AttackResult(getEntityState().attackResult(source), amount);
    }

    /**
     * Called by the world when damage is about to land (LivingIncomingDamageEvent). Returns false to
     * stop it: a cancelled TAKE_DAMAGE_INCOME or an attack result other than SUCCESS (e.g. a dodge).
     * Epic Fight damage then fires ON_STUNNED and, unless that is cancelled, applies its stun.
     */
    public boolean onIncomingDamage(DamageSource source, float amount) {
        if (fireEvent(EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME, new TakeDamageEvent.Income(this, source, amount)).isCanceled()) {
            return false;
        }
        if (tryHurt(source, amount).resultType != AttackResult.ResultType.SUCCESS) return false;
        if (source instanceof EpicFightDamageSource epic && !fireEvent(EpicFightEventHooks.Entity.ON_STUNNED,
                new StunnedEvent(this, epic.getStunType(), epic.getImpact(), epic)).isCanceled()) {
            applyStun(epic.getStunType(), epic.getImpact());
        }
        return true;
    }
}
