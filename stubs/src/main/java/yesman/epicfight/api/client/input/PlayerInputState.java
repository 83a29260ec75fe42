// Stand-in for yesman.epicfight.api.client.input.PlayerInputState: one tick's movement input, as an immutable value.
package yesman.epicfight.api.client.input;

public record PlayerInputState(float leftImpulse, float forwardImpulse, boolean up, boolean down, boolean left,
        boolean right, boolean jumping, boolean shiftKeyDown) {
    public static final PlayerInputState EMPTY = new PlayerInputState(0.0F, 0.0F, false, false, false, false, false, false);

    public PlayerInputState withLeftImpulse(float value) {
        return new PlayerInputState(value, forwardImpulse, up, down, left, right, jumping, shiftKeyDown);
    }

    public PlayerInputState withForwardImpulse(float value) {
        return new PlayerInputState(leftImpulse, value, up, down, left, right, jumping, shiftKeyDown);
    }

    public PlayerInputState withJumping(boolean value) {
        return new PlayerInputState(leftImpulse, forwardImpulse, up, down, left, right, value, shiftKeyDown);
    }
}
