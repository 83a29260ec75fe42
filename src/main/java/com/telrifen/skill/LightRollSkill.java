/*
 * Dodge skill type for the light roll, which shows the standard Roll skill's icon rather than a
 * texture of its own.
 */
package com.telrifen.skill;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.dodge.DodgeSkill;

/** A light dodge that reuses the standard Roll icon. */
public final class LightRollSkill extends DodgeSkill {
    public LightRollSkill(DodgeSkill.Builder<?> builder) {
        super(builder);
    }

    @Override
    public ResourceLocation getSkillTexture() {
        return EpicFightSkills.ROLL.get().getSkillTexture();
    }
}
