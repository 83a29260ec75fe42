// Stand-in for yesman.epicfight.network.client.CPChangeSkill: the client asks to put a skill in a slot (from a skill book).
package yesman.epicfight.network.client;

import net.minecraft.core.Holder;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlot;

/** skillBookSlotIndex: the inventory slot of the book to use up, or -1. */
public record CPChangeSkill(SkillSlot skillSlot, Holder<Skill> skill, int skillBookSlotIndex) {
}
