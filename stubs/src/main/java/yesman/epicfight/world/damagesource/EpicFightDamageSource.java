// Stand-in for yesman.epicfight.world.damagesource.EpicFightDamageSource: damage carrying its attack animation, stun and impact.
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class EpicFightDamageSource extends DamageSource {
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private StunType stunType = StunType.SHORT;
    private float impact = 0.5F;
    private Vec3 initialPosition;

    /** Copies the type and entities of a vanilla source. */
    public EpicFightDamageSource(DamageSource source) {
        super(source.typeHolder(), source.getDirectEntity(), source.getEntity());
        this.initialPosition = source.getEntity() == null ? null : source.getEntity().position();
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() { return animation; }
    public StunType getStunType() { return stunType; }
    public float getImpact() { return impact; }
    public Vec3 getInitialPosition() { return initialPosition; }

    public EpicFightDamageSource setAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        return this;
    }

    public EpicFightDamageSource setStunType(StunType stunType) {
        this.stunType = stunType;
        return this;
    }

    public EpicFightDamageSource setImpact(float impact) {
        this.impact = impact;
        return this;
    }

    public EpicFightDamageSource setInitialPosition(Vec3 initialPosition) {
        this.initialPosition = initialPosition;
        return this;
    }
}
