// Stand-in for yesman.epicfight.api.client.input.action.MinecraftInputAction: the vanilla key actions.
package yesman.epicfight.api.client.input.action;

public enum MinecraftInputAction implements InputAction {
    USE, SPRINT
}
