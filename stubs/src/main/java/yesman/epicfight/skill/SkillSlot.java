// Stand-in for yesman.epicfight.skill.SkillSlot: a slot a player equips one skill in.
package yesman.epicfight.skill;

public interface SkillSlot {
    String name();
}
