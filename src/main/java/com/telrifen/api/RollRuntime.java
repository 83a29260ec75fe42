/*
 * Holds per-tier roll timing profiles in ticks, and picks a roll animation by tier and direction
 * for NPCs and players. Timing queries only apply to MediumRollAnimation instances; any other
 * animation gives a null profile, -1 elapsed ticks, or a refused jump.
 */
package com.telrifen.api;

import com.telrifen.animation.MediumRollAnimation;
import com.telrifen.animation.MediumRollAnimations;
import com.telrifen.animation.MediumRollAttackGate;
import com.telrifen.animation.RollSelection;
import com.telrifen.skill.PoiseRollSkills;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Runtime rules shared by the addon-owned roll animations and the roll skills.
 */
public final class RollRuntime {
    private RollRuntime() {
    }

    /**
     * Roll timings in ticks.
     */
    public record Profile(
            int entryTicks,
            int invulnerableTicks,
            int actionTicks,
            int movementTicks,
            int attackTicks,
            int guardTicks,
            int repeatTicks,
            int jumpTicks,
            int secondaryAttackTicks) {

        /**
         * Uses the attack tick as the secondary attack tick.
         */
        public Profile(
                int entry,
                int invulnerable,
                int action,
                int movement,
                int attack,
                int guard,
                int repeat,
                int jump) {
            // The secondary attack tick copies the attack tick, so MEDIUM has 16 for both.
            this(entry, invulnerable, action, movement,
                    attack, guard, repeat, jump, attack);
        }

        /**
         * Converts the ticks after the entry ticks to seconds, never negative; for MEDIUM
         * jumpTicks 14, (14 - 2) / 20 gives 0.6 s.
         */
        public float clipTime(int totalTicks) {
            return Math.max(0, totalTicks - entryTicks) / 20.0F;
        }

        /**
         * A half-open window starting at begin; for MEDIUM with begin 100, ticks 100 to 108 are
         * invulnerable and tick 109 is not.
         */
        public boolean invulnerable(long begin, long now) {
            return now >= begin
                    && now - begin < invulnerableTicks;
        }
    }

    public static final Profile MEDIUM = new Profile(2, 9, 14, 15, 16, 17, 14, 14);

    public static final Profile LIGHT = new Profile(
            2, 9, 12, 15, 12, 17, 14, 14, 13);

    public static final Profile HEAVY = new Profile(
            2, 8, 16, 20, 16, 18, 19, 18, 16);

    /** Picks the roll tier from the entity's max stamina, 18 when it has none. */
    public static AssetAccessor<? extends StaticAnimation> selectNpc(
            LivingEntityPatch<?> patch, int direction, boolean lightArmor) {
        LivingEntity entity = patch == null ? null : patch.getOriginal();
        AttributeInstance stamina = entity == null ? null
                : entity.getAttribute(EpicFightAttributes.MAX_STAMINA);
        // An entity without the max-stamina attribute is treated as having 18 stamina when
        // choosing the tier.
        double maxStamina = stamina == null ? 18.0D : stamina.getValue();
        return selectAvailable(
                RollSelection.npc(maxStamina, lightArmor), direction);
    }

    public static AssetAccessor<? extends StaticAnimation> selectPlayer(
            PlayerPatch<?> patch, int direction) {
        return selectAvailable(PoiseRollSkills.requestedTier(patch), direction);
    }

    private static AssetAccessor<? extends StaticAnimation> selectAvailable(
            RollSelection.Tier tier, int direction) {
        return MediumRollAnimations.select(tier, direction);
    }

    public static Profile profile(StaticAnimation animation) {
        return animation instanceof MediumRollAnimation roll ? roll.timing() : null;
    }

    public static long elapsedTicks(LivingEntityPatch<?> patch,
                                    StaticAnimation animation) {
        // Returns -1 when there is no patch or the animation is not an addon roll.
        return patch == null || !(animation instanceof MediumRollAnimation roll)
                ? -1L
                : roll.elapsedTicks(patch.getOriginal());
    }

    /**
     * False for non-roll animations and during link animations; otherwise the elapsed time must
     * reach clipTime(jumpTicks), with a 1e-5 tolerance. For LIGHT that is (14 - 2) / 20 = 0.6 s.
     */
    public static boolean jumpAllowed(StaticAnimation animation, float elapsed,
                                      boolean link) {
        Profile timing = profile(animation);
        return timing != null
                && !link
                && elapsed + 1.0E-5F >= timing.clipTime(timing.jumpTicks());
    }

    public static boolean secondaryAttackBlocked(LivingEntity entity) {
        return MediumRollAttackGate.secondaryBlocked(entity);
    }
}
