// Stand-in for yesman.epicfight.api.utils.AttackResult: the outcome of an attack on an entity and the damage it deals.
package yesman.epicfight.api.utils;

public class AttackResult {
    public final ResultType resultType;
    public final float damage;

    public AttackResult(ResultType resultType, float damage) {
        this.resultType = resultType;
        this.damage = damage;
    }

    public static AttackResult success(float damage) {
        return new AttackResult(ResultType.SUCCESS, damage);
    }

    public enum ResultType {
        SUCCESS, MISSED, BLOCKED
    }
}
