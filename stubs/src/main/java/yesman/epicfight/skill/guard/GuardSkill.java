// Stand-in for yesman.epicfight.skill.guard.GuardSkill: the guard skill kind.
package yesman.epicfight.skill.guard;

import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.Skill;

public class GuardSkill extends Skill {
    public GuardSkill(SkillBuilder<?> builder) {
        super(builder);
    }

    /** How a hit was met: guard broken, guarded, or parried (advanced guard). */
    public enum BlockType {
        GUARD_BREAK, GUARD, ADVANCED_GUARD
    }
}
