/*
 * Exercises shouldApplyMixin in two ways. Three mod-gated mixins are refused until the test adds
 * the invincible and parcool mods to ModList, and are then accepted. Other mixins are accepted or
 * refused by whether their target class can be found. The finally block removes both mods again,
 * so other tests start without them.
 */
package com.telrifen.mixin;

import static org.junit.jupiter.api.Assertions.*;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/** PoiseMixinPlugin skips mixins whose mod or target class is absent. */
class PoiseMixinPluginTest {
    private final PoiseMixinPlugin plugin = new PoiseMixinPlugin();

    @Test
    void modGatedMixinsNeedTheirMod() {
        String comboTarget = "com.p1nero.invincible.skill.ComboBasicAttack";
        String staminaType = "com.alrex.parcool.common.stamina.StaminaType";
        assertFalse(plugin.shouldApplyMixin(comboTarget, "com.telrifen.mixin.ComboBasicAttackMixin"));
        assertFalse(plugin.shouldApplyMixin(staminaType, "com.telrifen.mixin.StaminaTypeMixin"));
        assertFalse(plugin.shouldApplyMixin(staminaType, "com.telrifen.mixin.ExhaustionPenaltyMixin"));
        ModList.get().add("invincible", "parcool");
        try {
            // Only the mod is checked for the combo mixin: its target class is not on the class path.
            assertTrue(plugin.shouldApplyMixin(comboTarget, "com.telrifen.mixin.ComboBasicAttackMixin"));
            assertTrue(plugin.shouldApplyMixin(staminaType, "com.telrifen.mixin.StaminaTypeMixin"));
            // ExhaustionPenaltyMixin is accepted here with a different target than the StaminaType
            // it was refused with above, which shows only the mod decides for it.
            assertTrue(plugin.shouldApplyMixin("com.alrex.parcool.common.action.ActionProcessor",
                    "com.telrifen.mixin.ExhaustionPenaltyMixin"));
        } finally {
            ModList.get().remove("invincible").remove("parcool");
        }
    }

    @Test
    void otherMixinsNeedTheirTargetClass() {
        // The same mixin is accepted for a target class that exists and refused for a class name
        // that cannot be found.
        assertTrue(plugin.shouldApplyMixin("yesman.epicfight.skill.guard.GuardSkill", "com.telrifen.mixin.GuardSkillMixin"));
        assertFalse(plugin.shouldApplyMixin("yesman.epicfight.skill.guard.RemovedSkill", "com.telrifen.mixin.GuardSkillMixin"));
    }
}
