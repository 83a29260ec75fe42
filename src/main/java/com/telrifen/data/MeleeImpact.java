/*
 * Describes a contact's poise and stance override, validated as finite and nonnegative, and
 * resolves each against a native weapon value either by replacing it or by taking the larger.
 */
package com.telrifen.data;

public record MeleeImpact(
        double poise,
        double stance,
        boolean retainWeaponMaximum) {
    public MeleeImpact {
        if (!Double.isFinite(poise) || poise < 0.0
                || !Double.isFinite(stance) || stance < 0.0) {
            throw new IllegalArgumentException(
                    "Contact impact must be finite and nonnegative");
        }
    }

    /**
     * With {@code retainWeaponMaximum} the override can only raise the native
     * value; otherwise it replaces it.
     */
    public double poise(double nativeValue) {
        // Example: native 3.0 with override 2.0 gives 3.0 when retaining the maximum, else 2.0.
        return retainWeaponMaximum
                ? Math.max(nativeValue, poise)
                : poise;
    }

    public double stance(double nativeValue) {
        return retainWeaponMaximum
                ? Math.max(nativeValue, stance)
                : stance;
    }

    /**
     * Both values are taken as maxima, so merging never lowers either one; retainWeaponMaximum is
     * kept if either side has it.
     */
    public MeleeImpact merge(MeleeImpact other) {
        return new MeleeImpact(
                Math.max(poise, other.poise),
                Math.max(stance, other.stance),
                retainWeaponMaximum || other.retainWeaponMaximum);
    }
}
