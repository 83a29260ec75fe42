/*
 * Runs on the client after DodgeSkill.gatherArguments. For managed skills it reads the movement
 * keys and turns them into a roll direction with MediumRollTiming.direction. The result is stored
 * in the argument tag, which MediumRollSkillMixin decodes on the server.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollTiming;
import com.telrifen.skill.PoiseRollSkills;

import net.minecraft.client.player.Input;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.MovementDirection;
import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.dodge.DodgeSkill;

/** Adds the player's movement input direction, tagged with a marker, to managed dodge-skill arguments. */
@Mixin(value = DodgeSkill.class, remap = false)
public abstract class MediumRollInputMixin {
    @Inject(method = "gatherArguments", at = @At("RETURN"), require = 1)
    private void epicfight_poise$fourDirections(SkillContainer container, ControlEngine controlEngine, CompoundTag arguments, CallbackInfo ci) {
        // Arguments of unmanaged dodge skills are left untouched.
        if (!PoiseRollSkills.isManaged((Skill) (Object) this)) return;
        Input input = container.getClientExecutor().getOriginal().input;
        MovementDirection direction = MovementDirection.fromInputState(InputManager.getInputState(input));
        int rollDirection = MediumRollTiming.direction(direction.vertical(), direction.horizontal());
        // OR-ing in PACKET_MARKER keeps a written direction apart from a missing key, because
        // CompoundTag.getInt returns 0 for a key that is absent.
        arguments.putInt("bk_medium_roll_direction", MediumRollTiming.PACKET_MARKER | rollDirection);
    }
}
