// Stand-in for yesman.epicfight.skill.SkillCategories: the stock skill kinds.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
    BASIC_ATTACK(false), AIR_ATTACK(false), DODGE(true), GUARD(true), WEAPON_INNATE(false), WEAPON_PASSIVE(false),
    MOVER(true), PASSIVE(true), IDENTITY(true);

    private final boolean learnable;

    SkillCategories(boolean learnable) {
        this.learnable = learnable;
    }

    @Override
    public boolean learnable() {
        return learnable;
    }
}
