// Stand-in for yesman.epicfight.api.client.input.action.InputAction: an action bound to a key.
package yesman.epicfight.api.client.input.action;

public interface InputAction {
    String name();
}
