// Stand-in for yesman.epicfight.api.client.input.InputManager: the client's current movement input and physical key states.
package yesman.epicfight.api.client.input;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.player.Input;
import yesman.epicfight.api.client.input.action.InputAction;

public final class InputManager {
    private static final Set<InputAction> PHYSICALLY_ACTIVE = new HashSet<>();
    private static PlayerInputState inputState = PlayerInputState.EMPTY;

    private InputManager() {
    }

    /** Reads the vanilla input's keys and impulses. */
    public static PlayerInputState getInputState(Input input) {
        return new PlayerInputState(input.leftImpulse, input.forwardImpulse, input.up, input.down, input.left, input.right,
                input.jumping, input.shiftKeyDown);
    }

    public static PlayerInputState getCurrentInputState() {
        return inputState;
    }

    public static void setInputState(PlayerInputState state) {
        inputState = state;
    }

    /** Writes the impulses and jump of the current state back into the vanilla input. */
    public static void applyTo(Input input) {
        input.leftImpulse = inputState.leftImpulse();
        input.forwardImpulse = inputState.forwardImpulse();
        input.jumping = inputState.jumping();
    }

    /** Whether the action's key is held down right now (set by the host's key handling). */
    public static boolean isActionPhysicallyActive(InputAction action) {
        return PHYSICALLY_ACTIVE.contains(action);
    }

    public static void setActionPhysicallyActive(InputAction action, boolean active) {
        if (active) PHYSICALLY_ACTIVE.add(action);
        else PHYSICALLY_ACTIVE.remove(action);
    }
}
