// Stand-in for net.minecraft.sounds.SoundEvents: the sounds the mod falls back to, registered.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Defines only the attack sweep sound, unlike the game's class, which defines every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        SoundEvent sound = new SoundEvent(id);
        BuiltInRegistries.SOUND_EVENT.register(id, sound);
        return sound;
    }
}
