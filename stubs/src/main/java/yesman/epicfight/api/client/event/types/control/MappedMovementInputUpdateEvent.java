// Stand-in for yesman.epicfight.api.client.event.types.control.MappedMovementInputUpdateEvent: the local player's movement input was read this tick.
package yesman.epicfight.api.client.event.types.control;

import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class MappedMovementInputUpdateEvent extends CancelableEvent {
    private final LocalPlayerPatch playerPatch;
    private final PlayerInputState inputState;

    public MappedMovementInputUpdateEvent(LocalPlayerPatch playerPatch, PlayerInputState inputState) {
        this.playerPatch = playerPatch;
        this.inputState = inputState;
    }

    public LocalPlayerPatch getPlayerPatch() { return playerPatch; }
    /** The input as read; listeners change it through InputManager.setInputState. */
    public PlayerInputState getInputState() { return inputState; }
}
