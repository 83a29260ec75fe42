// Stand-in for yesman.epicfight.api.event.types.entity.TakeDamageEvent: fired when a patched entity is hurt.
package yesman.epicfight.api.event.types.entity;

import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class TakeDamageEvent extends CancelableEvent {
    private final LivingEntityPatch<?> entityPatch;
    private final DamageSource damageSource;
    private float damage;

    protected TakeDamageEvent(LivingEntityPatch<?> entityPatch, DamageSource damageSource, float damage) {
        this.entityPatch = entityPatch;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    public LivingEntityPatch<?> getEntityPatch() { return entityPatch; }
    public DamageSource getDamageSource() { return damageSource; }
    public float getDamage() { return damage; }
    public void setDamage(float damage) { this.damage = damage; }

    /** Before the damage lands: cancelling it stops the damage. */
    public static class Income extends TakeDamageEvent {
        private boolean parried;

        public Income(LivingEntityPatch<?> entityPatch, DamageSource damageSource, float damage) {
            super(entityPatch, damageSource, damage);
        }

        public boolean isParried() { return parried; }
        public void setParried(boolean parried) { this.parried = parried; }
    }
}
