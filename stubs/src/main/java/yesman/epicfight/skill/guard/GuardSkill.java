// Stand-in for yesman.epicfight.skill.guard.GuardSkill: the guard skill kind.
package yesman.epicfight.skill.guard;

import yesman.epicfight.skill.Skill;

public class GuardSkill extends Skill {
    public GuardSkill(Skill.Builder builder) {
        super(builder);
    }
}
