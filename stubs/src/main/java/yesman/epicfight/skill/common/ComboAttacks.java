// Stand-in for yesman.epicfight.skill.common.ComboAttacks: the basic combo attack skill.
package yesman.epicfight.skill.common;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;

public class ComboAttacks extends Skill {
    public ComboAttacks(SkillBuilder<?> builder) {
        super(builder);
    }

    public static SkillBuilder<?> createComboAttackBuilder() {
        return new Skill.Builder(SkillCategories.BASIC_ATTACK);
    }

    /** Whether the executor can pay for the next attack: only a stamina resource needs some stamina left. */
    protected boolean checkConsumption(SkillContainer container, boolean dashAttack, boolean airAttack) {
        return resource != Resource.STAMINA || container.getExecutor().getStamina() > 0.0F;
    }
}
