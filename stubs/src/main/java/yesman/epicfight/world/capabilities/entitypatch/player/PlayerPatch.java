// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch: a player's stamina, skills and Epic Fight attack.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.skill.PlayerSkills;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /** Max stamina when the player carries no MAX_STAMINA attribute (the attribute's default). */
    public static final float DEFAULT_MAX_STAMINA = 15.0F;
    /** Ticks stamina waits before it regenerates after an action. */
    public static final int ACTION_REGEN_DELAY = 30;

    protected final PlayerSkills playerSkills = new PlayerSkills(this);
    protected float stamina;
    protected int staminaRegenAwaitTicks;
    protected boolean epicFightMode = true;
    protected Skill holdingSkill;
    protected float modelYRot;
    protected boolean useModelYRot;
    public LivingMotion currentLivingMotion = LivingMotions.IDLE;

    public PlayerPatch(T original) {
        super(original);
    }

    @Override
    public void onJoinWorld() {
        stamina = getMaxStamina();
    }

    /** Ticks the animator, skill cooldowns and stamina regen (after the await ticks run out). */
    @Override
    public void tick() {
        super.tick();
        playerSkills.tick();
        if (staminaRegenAwaitTicks > 0) {
            staminaRegenAwaitTicks--;
        } else if (stamina < getMaxStamina()) {
            AttributeInstance regen = original.getAttribute(EpicFightAttributes.STAMINA_REGEN);
            setStamina(stamina + 0.05F * (regen == null ? 1.0F : (float) regen.getValue()));
        }
    }

    public float getMaxStamina() {
        AttributeInstance max = original.getAttribute(EpicFightAttributes.MAX_STAMINA);
        return max == null ? DEFAULT_MAX_STAMINA : (float) max.getValue();
    }

    public float getStamina() {
        return stamina;
    }

    public void setStamina(float value) {
        stamina = Math.max(0.0F, Math.min(getMaxStamina(), value));
    }

    public int getStaminaRegenAwaitTicks() {
        return staminaRegenAwaitTicks;
    }

    public void setStaminaRegenAwaitTicks(int ticks) {
        staminaRegenAwaitTicks = ticks;
    }

    /** An action happened: stamina regen waits ACTION_REGEN_DELAY ticks again. */
    public void resetActionTick() {
        staminaRegenAwaitTicks = ACTION_REGEN_DELAY;
    }

    public PlayerSkills getPlayerSkills() {
        return playerSkills;
    }

    public SkillContainer getSkill(SkillSlot slot) {
        return playerSkills.getSkillContainerFor(slot);
    }

    public boolean isEpicFightMode() {
        return epicFightMode;
    }

    public void setEpicFightMode(boolean epicFightMode) {
        this.epicFightMode = epicFightMode;
    }

    public Skill getHoldingSkill() {
        return holdingSkill;
    }

    public boolean isHoldingSkill(Skill skill) {
        return holdingSkill != null && holdingSkill == skill;
    }

    public void setHoldingSkill(Skill skill) {
        holdingSkill = skill;
    }

    public ClientAnimator getClientAnimator() {
        return animator instanceof ClientAnimator client ? client : null;
    }

    /** Picks the living motion from the player's horizontal movement. */
    public void updateMotion(boolean considerInaction) {
        if (considerInaction && getEntityState().inaction()) return;
        currentLivingMotion = original.getDeltaMovement().horizontalDistanceSqr() > 1.0E-6 ? LivingMotions.WALK : LivingMotions.IDLE;
    }

    public void setModelYRot(float yRot, boolean sync) {
        modelYRot = yRot;
        useModelYRot = true;
    }

    public void disableModelYRot(boolean sync) {
        useModelYRot = false;
    }

    public void setYRotO(float yRot) {
        original.yRotO = yRot;
    }

    /**
     * An Epic Fight basic attack: fires COMBO_ATTACK (cancel stops it), plays the clip unless it
     * is already playing (a clip that has ended is played again), and hurts the target for the
     * ATTACK_DAMAGE value with an EpicFightDamageSource (animation, SHORT stun, IMPACT value). The target's patch applies the stun while the damage
     * lands. Returns whether the target was hurt.
     */
    public boolean attack(LivingEntity target, AnimationManager.AnimationAccessor<? extends AttackAnimation> animation) {
        if (fireEvent(EpicFightEventHooks.Player.COMBO_ATTACK, new ComboAttackEvent(this, animation)).isCanceled()) return false;
        AnimationPlayer current = animator.getPlayerFor(null);
        if (current.isEnd() || current.getRealAnimation().get() != animation.get()) playAnimationInstantly(animation);
        AttributeInstance impact = original.getAttribute(EpicFightAttributes.IMPACT);
        EpicFightDamageSource source = new EpicFightDamageSource(original.damageSources().playerAttack(original))
                .setAnimation(animation).setStunType(StunType.SHORT)
                .setImpact(impact == null ? 0.5F : (float) impact.getValue())
                .setInitialPosition(original.position());
        return target.hurt(source, (float) original.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
}
