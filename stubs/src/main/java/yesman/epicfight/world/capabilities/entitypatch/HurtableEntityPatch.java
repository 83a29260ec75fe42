// Stand-in for yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch: stuns and knockback of a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.damagesource.StunType;

public abstract class HurtableEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    /** How heavy the entity counts for knockback; a player-sized body weighs 40. */
    protected float weight = 40.0F;

    protected HurtableEntityPatch(T original) {
        super(original);
    }

    public float getWeight() {
        return weight;
    }

    /** The clip a stun of this type plays, or null when there is none. */
    public AssetAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return null;
    }

    /** Plays the hit animation of the stun type. True when a stun went ahead. */
    public abstract boolean applyStun(StunType stunType, float stunTime);

    /** Knocks the entity back away from the source position. */
    public void knockBackEntity(Vec3 sourceLocation, float power) {
        original.knockback(power, sourceLocation.x - original.getX(), sourceLocation.z - original.getZ());
    }
}
