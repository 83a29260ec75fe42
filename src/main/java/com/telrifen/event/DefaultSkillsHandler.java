/*
 * Makes sure each player on the server has the basic Epic Fight skills learned and equipped after
 * logging in or respawning. The work waits one tick and is skipped if the player has left in the
 * meantime. apply then learns Guard, Parrying, Roll and Step where missing, equips Parrying in an
 * empty guard slot or once in place of Guard, and equips Roll in an empty dodge slot. A persisted
 * flag marks the Guard-to-Parrying switch as done.
 */
package com.telrifen.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPAddLearnedSkill;
import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.skill.PlayerSkills;

public final class DefaultSkillsHandler {
    /**
     * Key under the PlayerPersisted compound; once it is true, a Guard in the guard slot is left
     * alone.
     */
    private static final String UPGRADED_FLAG = "epicfight_poise.parry_default_v1";

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        schedule(event.getEntity());
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        schedule(event.getEntity());
    }

    private static void schedule(Player player) {
        if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
        // Runs on the next server tick rather than inside the event handler; the removal and
        // disconnect checks cover a player who left before it runs.
        sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 1, () -> {
            if (!sp.isRemoved() && !sp.hasDisconnected()) apply(sp);
        }));
    }

    static void apply(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return;
        PlayerSkills skills = patch.getPlayerSkills();
        if (skills == null) return;

        // Only newly learned skills are collected, so the client gets one packet for just those,
        // and none if nothing changed.
        List<Holder<Skill>> learnedNow = new ArrayList<>();
        for (Holder<Skill> holder : List.of(
                EpicFightSkills.GUARD, EpicFightSkills.PARRYING, EpicFightSkills.ROLL, EpicFightSkills.STEP)) {
            Skill skill = holder.value();
            if (skill != null && !skills.hasLearned(skill)) {
                skills.addLearnedSkill(skill);
                learnedNow.add(holder);
            }
        }
        if (!learnedNow.isEmpty())
            EpicFightNetworkManager.sendToPlayer(new SPAddLearnedSkill(learnedNow), player);

        // One-time switch from Guard to Parrying, recorded in persisted data so it
        // is not repeated and a later choice of Guard stays.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        boolean upgraded = persisted.getBoolean(UPGRADED_FLAG);
        SkillContainer guard = skills.getSkillContainerFor(SkillSlots.GUARD);
        // Example: with the flag unset and Guard equipped, Parrying is equipped; with the flag
        // set, Guard stays, but an empty slot is always filled.
        if (guard != null && (guard.getSkill() == null
                || !upgraded && guard.getSkill() == EpicFightSkills.GUARD.value()))
            equip(player, skills, guard, SkillSlots.GUARD, EpicFightSkills.PARRYING.value());
        // The flag is set on the first run whether or not a switch happened, so a player who had
        // another guard skill is not switched later.
        if (!upgraded) {
            persisted.putBoolean(UPGRADED_FLAG, true);
            // Put back because getCompound returns a new empty tag for a missing key, which would
            // not otherwise be stored.
            player.getPersistentData().put("PlayerPersisted", persisted);
        }

        SkillContainer dodge = skills.getSkillContainerFor(SkillSlots.DODGE);
        if (dodge != null && dodge.getSkill() == null)
            equip(player, skills, dodge, SkillSlots.DODGE, EpicFightSkills.ROLL.value());
    }

    private static void equip(ServerPlayer player, PlayerSkills skills, SkillContainer container,
            SkillSlot slot, Skill skill) {
        // A false result from setSkill skips learning and syncing.
        if (skill != null && container.setSkill(skill)) {
            if (skill.getCategory().learnable()) skills.addLearnedSkill(skill);
            // The owner and the players tracking them get separate sync packets.
            EpicFightNetworkManager.sendToPlayer(container.createSyncPacketToLocalPlayer(), player);
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(container.createSyncPacketToRemotePlayer(), player);
        }
    }
}
