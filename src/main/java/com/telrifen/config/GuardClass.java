/*
 * Defines fixed guard profiles for weapon and shield classes, plus the shared timing and parry
 * constants used with them. Each constant holds a boost, an effectiveness, a recovery modifier, a
 * poise damage and a shield flag. The methods combine these with a parry flag or a recovery
 * attribute. They return clamped effectiveness and boost, a lockout duration, and the poise and
 * stance damage that a guarded hit deals.
 */
package com.telrifen.config;

public enum GuardClass {
    SWORD           (0.40, 0.55, 0.00, 10.0, false),
    KATANA          (0.40, 0.55, -0.05, 10.0, false),
    GREATSWORD      (0.55, 0.75, 0.00, 10.0, false),
    COLOSSAL_SWORD  (0.60, 1.00, 0.00, 10.0, false),
    LIGHT_SHIELD    (0.60, 1.00, -0.05, 10.0, true),
    MEDIUM_SHIELD   (0.65, 1.00, 0.00, 25.0, true),
    GREAT_SHIELD    (0.75, 1.00, 0.05, 45.0, true),
    COLOSSAL_SHIELD (0.80, 1.00, 0.10, 60.0, true);

    // Base guard knobs (each GuardClass constant carries all four)
    public final double guardBoost;
    public final double guardEffectiveness;
    public final double guardRecoveryModifier;
    public final double guardPoiseDamage;

    public static final double BASE_LOCKOUT_SECONDS = 0.35;
    public static final double STAGGER_SECONDS = 0.70;

    // Parry bonuses
    public static final double PARRY_BOOST_BONUS = 0.15;
    public static final double PARRY_EFFECTIVENESS_BONUS = 0.50;

    public static final double PARRY_POISE_DAMAGE = 40.0;
    public static final double PARRY_STANCE_DAMAGE = 8.0;
    public static final double PARRY_STAMINA_DAMAGE = 2.25;
    public static final double PVE_POISE_MULTIPLIER = 1.5;
    public static final double DEFAULT_STAMINA_GUARD_DAMAGE = 6.0;

    private final boolean shield;

    GuardClass(double guardBoost, double guardEffectiveness,
               double guardRecoveryModifier, double guardPoiseDamage, boolean shield) {
        this.guardBoost = guardBoost;
        this.guardEffectiveness = guardEffectiveness;
        this.guardRecoveryModifier = guardRecoveryModifier;
        this.guardPoiseDamage = guardPoiseDamage;
        this.shield = shield;
    }

    public boolean isShield() { return shield; }

    // Effective boost and effectiveness: base plus parry bonus, clamped to [0, 1].
    public double effectiveEffectiveness(boolean inParryWindow) {
        // Example: GREATSWORD in a parry window gives 0.75 + 0.50 = 1.25, clamped to 1.0. Since
        // the lowest base is 0.55, every class reaches 1.0 while parrying.
        double v = guardEffectiveness + (inParryWindow ? PARRY_EFFECTIVENESS_BONUS : 0);
        return Math.min(1.0, Math.max(0.0, v));
    }
    public double effectiveBoost(boolean inParryWindow) {
        double v = guardBoost + (inParryWindow ? PARRY_BOOST_BONUS : 0);
        return Math.min(1.0, Math.max(0.0, v));
    }

    // Lockout is base + recovery modifier, floored at zero.
    public static double lockoutSeconds(double guardRecoveryAttribute) {
        // The argument is added to 0.35 s. For example, -0.05 gives 0.30 s, and any value at or
        // below -0.35 gives zero.
        return Math.max(0.0, BASE_LOCKOUT_SECONDS + guardRecoveryAttribute);
    }

    // Poise and stance damage dealt on a guarded hit; parries add flat bonuses.
    public double poiseDamageDealt(boolean parried) {
        // Example: MEDIUM_SHIELD deals 25 poise damage on a plain guard and 65 on a parry.
        return guardPoiseDamage + (parried ? PARRY_POISE_DAMAGE : 0.0);
    }
    public double stanceDamageDealt(boolean parried) {
        // Stance damage comes only from parries, at a flat 8 whatever the class.
        return parried ? PARRY_STANCE_DAMAGE : 0.0;
    }
}
