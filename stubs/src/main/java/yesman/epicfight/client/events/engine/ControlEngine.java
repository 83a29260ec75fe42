// Stand-in for yesman.epicfight.client.events.engine.ControlEngine: turns the local player's input into Epic Fight input each tick.
package yesman.epicfight.client.events.engine;

import net.minecraft.client.player.Input;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.control.MappedMovementInputUpdateEvent;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.api.client.input.action.MinecraftInputAction;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class ControlEngine {
    private LocalPlayerPatch playerpatch;

    public LocalPlayerPatch getPlayerPatch() {
        return playerpatch;
    }

    public void setPlayerPatch(LocalPlayerPatch playerpatch) {
        this.playerpatch = playerpatch;
    }

    /**
     * Reads the input, fires MAPPED_MOVEMENT_INPUT_UPDATE on the player's patch (listeners may replace the
     * state through InputManager.setInputState), writes the result back into the input and returns it.
     */
    public PlayerInputState inputTick(Input input) {
        PlayerInputState state = InputManager.getInputState(input);
        InputManager.setInputState(state);
        if (playerpatch != null) {
            playerpatch.fireEvent(EpicFightClientEventHooks.Control.MAPPED_MOVEMENT_INPUT_UPDATE,
                    new MappedMovementInputUpdateEvent(playerpatch, state));
        }
        InputManager.applyTo(input);
        return InputManager.getCurrentInputState();
    }

    /** Releases the sprint key until it is pressed again. */
    public static void setSprintingKeyStateNotDown() {
        InputManager.setActionPhysicallyActive(MinecraftInputAction.SPRINT, false);
    }
}
