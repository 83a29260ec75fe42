// Stand-in for yesman.epicfight.network.EpicFightServerBoundPayloadHandler: the server's handling of Epic Fight client packets.
package yesman.epicfight.network;

import net.minecraft.world.item.ItemStack;
import yesman.epicfight.network.client.CPChangeSkill;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public interface EpicFightServerBoundPayloadHandler {
    /** Learns the skill, equips it in the slot and uses up the book in the given inventory slot (if any). */
    static void handleChangeSkill(CPChangeSkill payload, ServerPlayerPatch executor) {
        Skill skill = Skill.skillOrNull(payload.skill());
        SkillContainer container = executor.getSkill(payload.skillSlot());
        if (skill == null || container == null) return;
        executor.getPlayerSkills().addLearnedSkill(skill);
        container.setSkill(skill);
        if (payload.skillBookSlotIndex() >= 0) {
            ItemStack book = executor.getOriginal().getInventory().getItem(payload.skillBookSlotIndex());
            book.shrink(1);
        }
    }
}
