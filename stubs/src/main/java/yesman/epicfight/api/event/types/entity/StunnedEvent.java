// Stand-in for yesman.epicfight.api.event.types.entity.StunnedEvent: fired before a stun plays; cancel to stop it.
package yesman.epicfight.api.event.types.entity;

import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public class StunnedEvent extends CancelableEvent {
    private final LivingEntityPatch<?> entityPatch;
    private final StunType stunType;
    private final float stunTime;
    private final EpicFightDamageSource damageSource;

    public StunnedEvent(LivingEntityPatch<?> entityPatch, StunType stunType, float stunTime, EpicFightDamageSource damageSource) {
        this.entityPatch = entityPatch;
        this.stunType = stunType;
        this.stunTime = stunTime;
        this.damageSource = damageSource;
    }

    public LivingEntityPatch<?> getEntityPatch() { return entityPatch; }
    public StunType getStunType() { return stunType; }
    public float getStunTime() { return stunTime; }
    /** The Epic Fight damage behind the stun, or null for a stun applied directly. */
    public EpicFightDamageSource getDamageSource() { return damageSource; }
}
