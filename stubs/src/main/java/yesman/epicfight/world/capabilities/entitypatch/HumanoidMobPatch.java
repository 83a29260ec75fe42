// Stand-in for yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch: the patch of a humanoid mob.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Mob;

public class HumanoidMobPatch<T extends Mob> extends LivingEntityPatch<T> {
    public HumanoidMobPatch(T original) {
        super(original);
    }
}
