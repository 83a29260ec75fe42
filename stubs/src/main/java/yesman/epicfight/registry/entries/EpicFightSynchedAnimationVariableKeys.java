// Stand-in for yesman.epicfight.registry.entries.EpicFightSynchedAnimationVariableKeys: the stock animation variable keys.
package yesman.epicfight.registry.entries;

import net.minecraft.core.Holder;
import yesman.epicfight.api.animation.AnimationVariables;
import yesman.epicfight.registry.EpicFightRegistries;

public final class EpicFightSynchedAnimationVariableKeys {
    /** Ticks a charged attack was held for. */
    public static final EpicFightRegistries.Entry<AnimationVariables.VariableKey<Integer>> CHARGING_TICKS =
            new EpicFightRegistries.Entry<>(Holder.direct(new AnimationVariables.VariableKey<>()));

    private EpicFightSynchedAnimationVariableKeys() {
    }
}
