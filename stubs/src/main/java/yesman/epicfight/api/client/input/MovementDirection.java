// Stand-in for yesman.epicfight.api.client.input.MovementDirection: the held movement keys as -1/0/1 axes.
package yesman.epicfight.api.client.input;

/** vertical: +1 forward, -1 backward; horizontal: +1 left, -1 right. */
public record MovementDirection(int vertical, int horizontal) {
    public static MovementDirection fromInputState(PlayerInputState state) {
        return new MovementDirection((state.up() ? 1 : 0) - (state.down() ? 1 : 0), (state.left() ? 1 : 0) - (state.right() ? 1 : 0));
    }
}
