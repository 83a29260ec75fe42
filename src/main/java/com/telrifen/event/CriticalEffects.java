/*
 * Plays server-side feedback at a wound point on a critical hit's target: impact plays a whoosh
 * sound, and withdraw sprays six blood particles away from the wound. The wound point sits at 55%
 * of the target's height, shifted 0.16 blocks along the yaw direction, forward for a front hit and
 * backward otherwise. Sound and particle IDs are looked up in the registries with fallbacks.
 */
package com.telrifen.event;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Sound and particle feedback for critical hits. */
final class CriticalEffects {
    private CriticalEffects() {
    }

    static void impact(LivingEntity target, float yaw, boolean front) {
        // Only a server level can broadcast sounds and particles; elsewhere both calls do nothing.
        if (!(target.level() instanceof ServerLevel level)) return;
        Vec3 center = wound(target, yaw, front);
        sound(level, center, "epicfight:entity.weapon.whoosh",
                SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 1.0F);
    }

    /** Falls back to Epic Fight's blood particle when the bleeding particle is missing. */
    static void withdraw(LivingEntity target, float yaw, boolean front, boolean first) {
        if (!(target.level() instanceof ServerLevel level)) return;
        Vec3 center = wound(target, yaw, front);
        SimpleParticleType bleeding = particle("er_animations:bleeding");
        if (bleeding == null) bleeding = particle("epicfight:blood");
        if (bleeding == null) return;
        double radians = Math.toRadians(yaw);
        // The spray direction flips with front so that drops leave on the same side as the wound
        // offset.
        double outward = front ? 1.0D : -1.0D;
        for (int i = 0; i < 6; i++) {
            double speed = 0.05D + level.random.nextDouble() * 0.09D;
            // Count 0 makes sendParticles use the dx, dy and dz arguments as a velocity scaled by
            // the final speed, so each drop gets its own direction.
            level.sendParticles(bleeding,
                    center.x + (level.random.nextDouble() - 0.5D) * 0.12D,
                    center.y + (level.random.nextDouble() - 0.5D) * 0.12D,
                    center.z, 0, -Math.sin(radians) * outward * speed,
                    0.025D + level.random.nextDouble() * 0.05D,
                    Math.cos(radians) * outward * speed, 1.0D);
        }
    }

    private static Vec3 wound(LivingEntity target, float yaw, boolean front) {
        double radians = Math.toRadians(yaw);
        double outward = front ? 0.16D : -0.16D;
        // Example: yaw 0 gives direction (0, 0, 1), so a front wound sits 0.16 blocks toward +z.
        return target.position().add(-Math.sin(radians) * outward,
                target.getBbHeight() * 0.55D, Math.cos(radians) * outward);
    }

    private static SimpleParticleType particle(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Checked first so a missing ID returns null instead of the registry's default entry.
        if (!BuiltInRegistries.PARTICLE_TYPE.containsKey(key)) return null;
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(key);
        return type instanceof SimpleParticleType result ? result : null;
    }

    private static void sound(ServerLevel level, Vec3 center, String id,
            SoundEvent fallback, float volume, float pitch) {
        ResourceLocation key = ResourceLocation.parse(id);
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.containsKey(key)
                ? BuiltInRegistries.SOUND_EVENT.get(key) : fallback;
        level.playSound(null, center.x, center.y, center.z, sound,
                SoundSource.PLAYERS, volume, pitch);
    }
}
