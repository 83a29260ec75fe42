// Stand-in for net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent: a blocking entity's shield takes a hit.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalBlockedDamage;
    private float blockedDamage;
    private boolean blocked;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageSource source, float originalBlockedDamage, boolean blocked) {
        super(blocker);
        this.source = source;
        this.originalBlockedDamage = originalBlockedDamage;
        this.blockedDamage = originalBlockedDamage;
        this.blocked = blocked;
    }

    public DamageSource getDamageSource() { return source; }
    public float getOriginalBlockedDamage() { return originalBlockedDamage; }
    public float getBlockedDamage() { return blockedDamage; }
    public void setBlockedDamage(float blockedDamage) { this.blockedDamage = Math.max(0, blockedDamage); }
    public boolean getBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
}
