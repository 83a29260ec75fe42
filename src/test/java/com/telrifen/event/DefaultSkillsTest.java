/*
 * Checks the skills the mod gives a player one server tick after login or respawn. After a login
 * tick the player has learned Guard, Parrying, Roll and Step, Parrying sits in the guard slot in
 * place of Guard, and Roll fills an empty dodge slot. The switch to Parrying happens only once,
 * and a flag keeps it across respawn. A chosen dodge skill is kept, an emptied guard slot is
 * refilled, and a player gone before the tick is skipped. Respawn returns a new player object, so
 * later checks read that one.
 */
package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.skill.PlayerSkills;

/** Job #10: default skills on login and respawn, and the one-time switch from Guard to Parrying. */
class DefaultSkillsTest {
    /**
     * Fetched once for the class and compared by identity with what the slots hold.
     */
    private static final Skill GUARD = EpicFightSkills.GUARD.get();
    private static final Skill PARRYING = EpicFightSkills.PARRYING.get();

    @BeforeEach
    void clear() {
        TestGame.clear();
    }

    private static PlayerSkills skills(ServerPlayer player) {
        // The learned set and the slot containers both come from this PlayerSkills.
        return EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).getPlayerSkills();
    }

    private static Skill slot(ServerPlayer player, SkillSlots slot) {
        return skills(player).getSkillContainerFor(slot).getSkill();
    }

    @Test
    void loginAndRespawnTeachDefaultsAndSwitchGuardOnce() {
        ServerPlayer player = TestGame.player("Learner", 0, 0, 0);
        // The player's saved skills have Guard equipped.
        skills(player).getSkillContainerFor(SkillSlots.GUARD).setSkill(GUARD);
        // Right after login nothing has changed yet.
        assertFalse(skills(player).hasLearned(PARRYING), "applied on the next server tick");
        TestGame.tick(1);
        for (Skill skill : new Skill[] {GUARD, PARRYING, EpicFightSkills.ROLL.get(), EpicFightSkills.STEP.get()}) {
            assertTrue(skills(player).hasLearned(skill), skill.toString());
        }
        // Guard in the guard slot is switched to Parrying.
        assertSame(PARRYING, slot(player, SkillSlots.GUARD));
        // An empty dodge slot gets Roll.
        assertSame(EpicFightSkills.ROLL.get(), slot(player, SkillSlots.DODGE));

        // The player picks Guard again; after a respawn the persisted flag keeps it.
        skills(player).getSkillContainerFor(SkillSlots.GUARD).setSkill(GUARD);
        // Respawn gives a new player object, so the check below reads respawned.
        ServerPlayer respawned = TestGame.LOADER.server().getPlayerList().respawn(player, false);
        TestGame.tick(1);
        // The switch flag survived the respawn, so the Guard picked again is left alone.
        assertSame(GUARD, slot(respawned, SkillSlots.GUARD));
    }

    @Test
    void emptyGuardSlotAlwaysGetsParryingDodgeIsKeptAndLeftPlayersAreSkipped() {
        ServerPlayer player = TestGame.player("Stepper", 0, 0, 0);
        // Step is chosen before the first tick runs.
        skills(player).getSkillContainerFor(SkillSlots.DODGE).setSkill(EpicFightSkills.STEP.get());
        TestGame.tick(1);
        // The chosen dodge skill is kept rather than replaced by Roll.
        assertSame(EpicFightSkills.STEP.get(), slot(player, SkillSlots.DODGE));

        // Already switched once, an emptied guard slot is still filled.
        skills(player).getSkillContainerFor(SkillSlots.GUARD).setSkill(null);
        ServerPlayer respawned = TestGame.LOADER.server().getPlayerList().respawn(player, false);
        TestGame.tick(1);
        // Even after the one-time switch, an empty guard slot is refilled with Parrying.
        assertSame(PARRYING, slot(respawned, SkillSlots.GUARD));

        // A player who logs out before the next tick is left alone.
        ServerPlayer leaver = TestGame.player("Leaver", 0, 0, 0);
        TestGame.LOADER.server().getPlayerList().remove(leaver);
        TestGame.tick(1);
        // The player left before the tick, so nothing was learned.
        assertTrue(skills(leaver).getLearnedSkills().isEmpty());
    }
}
