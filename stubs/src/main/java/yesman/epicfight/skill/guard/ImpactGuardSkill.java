// Stand-in for yesman.epicfight.skill.guard.ImpactGuardSkill: a guard that blocks with impact.
package yesman.epicfight.skill.guard;

import yesman.epicfight.skill.SkillBuilder;

public class ImpactGuardSkill extends GuardSkill {
    public ImpactGuardSkill(SkillBuilder<?> builder) {
        super(builder);
    }
}
