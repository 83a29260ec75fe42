/*
 * Decides on the server whether a player may put the light roll into the dodge slot. The player
 * either uses a matching skill book or, once the skill is learned, needs no book. An accepted
 * request swaps the dodge skill, records it as learned, spends the book when due and syncs the
 * change.
 */
package com.telrifen.skill;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPAddLearnedSkill;
import yesman.epicfight.registry.entries.EpicFightItems;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.gamerule.EpicFightGameRules;
import yesman.epicfight.world.item.SkillBookItem;

/** Server-side learning and equipping of the light roll. */
public final class LightRollLearning {
    private LightRollLearning() {}

    /**
     * Builds a single skill book that holds the light roll.
     */
    public static ItemStack book() {
        ItemStack result = new ItemStack(EpicFightItems.SKILLBOOK.get());
        SkillBookItem.setContainingSkill(PoiseRollSkills.LIGHT_ROLL, result);
        return result;
    }

    /** Returns false for skills other than the light roll so they are handled normally. */
    public static boolean handle(Skill skill, SkillSlot slot, int bookSlot, ServerPlayerPatch executor) {
        if (!(skill instanceof LightRollSkill)) {
            return false;
        }
        ServerPlayer player = executor.getOriginal();
        SkillContainer dodge = executor.getSkill(SkillSlots.DODGE);
        // Any other slot, or a player without a dodge container, is swallowed: true comes back and
        // nothing changes.
        if (slot != SkillSlots.DODGE || dodge == null) {
            return true;
        }

        boolean learned = PoiseRollSkills.learned(executor);
        // A negative bookSlot means no book was used, and an index past the inventory likewise
        // yields an empty stack.
        ItemStack book = bookSlot >= 0 && bookSlot < player.getInventory().getContainerSize()
                ? player.getInventory().getItem(bookSlot) : ItemStack.EMPTY;
        boolean matchingBook = book.getItem() instanceof SkillBookItem
                && SkillBookItem.getContainSkill(book).map(h -> h.value() == skill).orElse(false);
        // Precedence reads as (learned and no book) or a matching book. Example: a learned player
        // with bookSlot -1 and a running replace cooldown gets the cooldown message, while an
        // unlearned player with bookSlot -1 has no matching book and gets the requires-book
        // message. A matching book skips the cooldown check.
        String rejection = learned && bookSlot < 0 || matchingBook
                ? (bookSlot < 0 && dodge.onReplaceCooldown() ? "message.epicfight_poise.light_roll_cooldown" : null)
                : "message.epicfight_poise.light_roll_requires_book";
        if (rejection != null) {
            player.displayClientMessage(Component.translatable(rejection), true);
            // Resends the unchanged dodge container so the client's slot matches the server again.
            EpicFightNetworkManager.sendToPlayer(dodge.createSyncPacketToLocalPlayer(), player);
            return true;
        }
        if (!dodge.setSkill(skill)) {
            return true;
        }
        executor.getPlayerSkills().addLearnedSkill(skill);
        // The book is spent only on first learning outside creative mode; a player who already
        // learned the skill keeps the book.
        if (!learned && !player.isCreative()) {
            book.shrink(1);
        }
        dodge.setReplaceCooldown(EpicFightGameRules.SKILL_REPLACE_COOLDOWN.getRuleValue(player.level()));
        EpicFightNetworkManager.sendToPlayer(new SPAddLearnedSkill(List.of(PoiseRollSkills.LIGHT_ROLL)), player);
        EpicFightNetworkManager.sendToPlayer(dodge.createSyncPacketToLocalPlayer(), player);
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(dodge.createSyncPacketToRemotePlayer(), player);
        player.inventoryMenu.broadcastChanges();
        return true;
    }
}
