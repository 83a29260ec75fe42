/*
 * Holds a mob in place by adding a -100% total multiplier to its movement speed. The multiplier
 * applies while the mob's server animator plays an unfinished PoiseStaggerAnimation whose entity
 * state locks movement. tick keeps the modifier in step with that check: it adds the modifier only
 * when absent and removes it once the condition fails. release strips the modifier directly on the
 * server. Both use one fixed id, so repeated ticks never stack it.
 */
package com.telrifen.event;

import com.telrifen.animation.PoiseStaggerAnimation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Roots a staggered mob by zeroing its movement speed while a movement-locking stagger animation plays.
 */
public final class StaggerRoot {
    /**
     * Single id shared by tick and release, so either one can find and remove the modifier the
     * other added.
     */
    private static final ResourceLocation ROOT_ID = ResourceLocation.fromNamespaceAndPath("epicfight_poise", "stagger_root");

    private StaggerRoot() {}

    public static void release(LivingEntity mob) {
        // Only Mob instances are ever rooted by tick, and client-side entities are skipped so only
        // the server copy's attribute is changed.
        if (!(mob instanceof Mob) || mob.level().isClientSide) return;
        AttributeInstance attribute = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute != null) attribute.removeModifier(ROOT_ID);
    }

    static void tick(LivingEntity mob) {
        if (!(mob instanceof Mob)) return;
        AttributeInstance attribute = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute == null) return;

        boolean active = rooted(mob);
        boolean present = attribute.getModifier(ROOT_ID) != null;
        if (active && !present) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final speed by (1 + -1.0) = 0, so a
            // 0.25 speed becomes 0 whatever other modifiers add.
            attribute.addTransientModifier(new AttributeModifier(ROOT_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!active && present) {
            attribute.removeModifier(ROOT_ID);
        }
    }

    /**
     * Any missing patch, animator or animation player counts as not rooted, which makes tick
     * remove a leftover modifier.
     */
    private static boolean rooted(LivingEntity mob) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(mob, LivingEntityPatch.class);
        if (patch == null || patch.getServerAnimator() == null) return false;
        AnimationPlayer animationPlayer = patch.getServerAnimator().animationPlayer;
        return animationPlayer != null && !animationPlayer.isEmpty() && !animationPlayer.isEnd()
                && animationPlayer.getAnimation().get() instanceof PoiseStaggerAnimation
                && patch.getEntityState().movementLocked();
    }
}
