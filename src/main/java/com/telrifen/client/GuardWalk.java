package com.telrifen.client;

import com.telrifen.event.GuardHandler;

import java.lang.reflect.Field;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;

/**
 * Client half of the guard speed system.
 *
 * <p>While guarding with an Epic Fight {@link GuardSkill}, drops sprint and scales the
 * movement input down so the player walks at a fraction of normal speed.
 */
public final class GuardWalk {

    private GuardWalk() {}

    /**
     * Cached reflective handle; null when the lookup failed.
     */
    private static Field sprintTriggerTime;
    /**
     * Set even when the lookup fails, so it is attempted only once.
     */
    private static boolean lookedUp;

    /**
     * Registers the movement-input handler for the given guard skill.
     */
    public static void install(SkillContainer container, GuardSkill self,
                               EntityEventListener eventListener) {
        eventListener.registerEvent(EpicFightClientEventHooks.Control.MAPPED_MOVEMENT_INPUT_UPDATE,
                event -> {
                    // Acts only while this exact guard skill is the one held and its container is
                    // active.
                    if (container.isActivated() && container.getExecutor().getHoldingSkill() == self) {
                        // Client-only handler, so the executor's entity is the local player.
                        LocalPlayer player = (LocalPlayer) container.getExecutor().getOriginal();
                        // Sprint is cut at three points: the entity flag, vanilla's double-tap
                        // timer and Epic Fight's sprint key state. Leaving any of them lets sprint
                        // resume.
                        player.setSprinting(false);
                        cancelSprintTrigger(player);
                        ControlEngine.setSprintingKeyStateNotDown();
                        // Both axes are scaled so strafing slows too. Example: a factor of 0.3
                        // turns a forward impulse of 1.0 into 0.3.
                        float factor = GuardHandler.guardMoveFactor();
                        PlayerInputState current = event.getInputState();
                        InputManager.setInputState(current.withForwardImpulse(current.forwardImpulse() * factor)
                                                          .withLeftImpulse(current.leftImpulse() * factor));
                    }
                }, self);
    }

    /**
     * Resets vanilla's double-tap sprint timer through reflection so guarding cannot
     * start a sprint. The field is looked up once.
     */
    private static void cancelSprintTrigger(LocalPlayer player) {
        if (!lookedUp) {
            // Marked before trying, so a failed lookup is not retried every tick.
            lookedUp = true;
            try {
                sprintTriggerTime = ObfuscationReflectionHelper.findField(
                        LocalPlayer.class, "sprintTriggerTime");
            } catch (RuntimeException e) {
                sprintTriggerTime = null;
            }
        }
        if (sprintTriggerTime == null) {
            return;
        }
        try {
            // A value of -1 keeps a forward tap from completing a double-tap sprint.
            sprintTriggerTime.setInt(player, -1);
        } catch (IllegalAccessException | RuntimeException e) {
            // Best effort; a failed write is ignored.
        }
    }
}
