// Stand-in for yesman.epicfight.world.capabilities.entitypatch.CustomHumanoidMobPatch: a humanoid mob patch set up from data.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Mob;

public class CustomHumanoidMobPatch<T extends Mob> extends HumanoidMobPatch<T> {
    public CustomHumanoidMobPatch(T original) {
        super(original);
    }
}
