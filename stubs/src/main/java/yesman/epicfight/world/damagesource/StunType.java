// Stand-in for yesman.epicfight.world.damagesource.StunType: the kinds of stun an attack applies.
package yesman.epicfight.world.damagesource;

public enum StunType {
    NONE, SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE, FALL
}
