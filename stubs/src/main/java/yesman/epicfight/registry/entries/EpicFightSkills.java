// Stand-in for yesman.epicfight.registry.entries.EpicFightSkills: the stock skills, registered.
package yesman.epicfight.registry.entries;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.skill.guard.ParryingSkill;

/**
 * Only four of Epic Fight's stock skills are registered here, each from a builder with only a name
 * and category set.
 */
public final class EpicFightSkills {
    public static final EpicFightRegistries.Entry<Skill> GUARD = register("guard",
            new GuardSkill(new Skill.Builder(SkillCategories.GUARD).setRegistryName(id("guard"))));
    public static final EpicFightRegistries.Entry<Skill> PARRYING = register("parrying",
            new ParryingSkill(new Skill.Builder(SkillCategories.GUARD).setRegistryName(id("parrying"))));
    public static final EpicFightRegistries.Entry<Skill> ROLL = register("roll", DodgeSkill.createDodgeBuilder(DodgeSkill::new)
            .setAnimations(Animations.BIPED_ROLL_FORWARD, Animations.BIPED_ROLL_BACKWARD).build(id("roll")));
    public static final EpicFightRegistries.Entry<Skill> STEP = register("step", DodgeSkill.createDodgeBuilder(DodgeSkill::new)
            .setAnimations(Animations.BIPED_STEP_FORWARD, Animations.BIPED_STEP_BACKWARD).build(id("step")));

    private EpicFightSkills() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicfight", path);
    }

    private static EpicFightRegistries.Entry<Skill> register(String path, Skill skill) {
        return EpicFightRegistries.register(EpicFightRegistries.SKILL, path, skill);
    }
}
