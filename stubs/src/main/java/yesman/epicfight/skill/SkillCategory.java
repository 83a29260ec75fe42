// Stand-in for yesman.epicfight.skill.SkillCategory: a kind of skill.
package yesman.epicfight.skill;

public interface SkillCategory {
    boolean learnable();
}
