// Stand-in for yesman.epicfight.api.utils.AttackResult: the outcome kinds of an attack on an entity.
package yesman.epicfight.api.utils;

public class AttackResult {
    public enum ResultType {
        SUCCESS, MISSED, BLOCKED
    }
}
