// Stand-in for yesman.epicfight.registry.entries.EpicFightSounds: Epic Fight's sounds, registered.
package yesman.epicfight.registry.entries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import yesman.epicfight.registry.EpicFightRegistries;

/**
 * Only the roll sound is registered here, while Epic Fight registers many more.
 */
public final class EpicFightSounds {
    public static final EpicFightRegistries.Entry<SoundEvent> ROLL = EpicFightRegistries.register(BuiltInRegistries.SOUND_EVENT,
            "sfx.roll", SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("epicfight", "sfx.roll")));

    private EpicFightSounds() {
    }
}
