/*
 * Registers the light roll under the epicfight_poise namespace. It also offers helpers that tell
 * whether a skill is one of the managed rolls, whether a player has learned the light roll, and
 * which roll tier a player requests. SKILLS must be attached to an event bus through register for
 * LIGHT_ROLL to resolve.
 */
package com.telrifen.skill;

import com.telrifen.animation.RollSelection;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Roll skills registered by this addon. */
public final class PoiseRollSkills {
    public static final DeferredRegister<Skill> SKILLS = DeferredRegister.create(
            EpicFightRegistries.Keys.SKILL, "epicfight_poise");

    /**
     * The light roll reuses the standard biped forward and backward roll animations.
     */
    public static final DeferredHolder<Skill, Skill> LIGHT_ROLL = SKILLS.register("light_roll", key -> {
        DodgeSkill.Builder<?> builder = DodgeSkill.createDodgeBuilder(LightRollSkill::new);
        builder.setAnimations(Animations.BIPED_ROLL_FORWARD, Animations.BIPED_ROLL_BACKWARD);
        return builder.build(key);
    });

    private PoiseRollSkills() {}

    public static void register(IEventBus bus) {
        SKILLS.register(bus);
    }

    public static Skill light() {
        return LIGHT_ROLL.get();
    }

    public static boolean isManaged(Skill skill) {
        return skill == EpicFightSkills.ROLL.get() || skill instanceof LightRollSkill;
    }

    public static boolean learned(PlayerPatch<?> patch) {
        // A null patch yields false.
        return patch != null && light() != null && patch.getPlayerSkills().hasLearned(light());
    }

    public static RollSelection.Tier requestedTier(PlayerPatch<?> patch) {
        // With no player patch the tier defaults to MEDIUM; otherwise the player's maximum stamina
        // and whether the light roll is learned decide it.
        return patch == null ? RollSelection.Tier.MEDIUM
                : RollSelection.player(patch.getMaxStamina(), learned(patch));
    }
}
