// Stand-in for yesman.epicfight.skill.guard.ParryingSkill: a guard that can parry.
package yesman.epicfight.skill.guard;

import yesman.epicfight.skill.SkillBuilder;

public class ParryingSkill extends GuardSkill {
    public ParryingSkill(SkillBuilder<?> builder) {
        super(builder);
    }
}
