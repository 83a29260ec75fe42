// Stand-in for yesman.epicfight.skill.SkillSlots: the stock skill slots.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    BASIC_ATTACK, AIR_ATTACK, DODGE, GUARD, WEAPON_INNATE, WEAPON_PASSIVE, MOVER, PASSIVE1, PASSIVE2, PASSIVE3, IDENTITY
}
