/*
 * Decides how much poise damage a hit deals. An ordered list of attack selectors is checked
 * against a hit's attack ID, damage type and direct entity, and the first match supplies the
 * damage. outgoing keeps an Epic Fight attacker's native value and otherwise defers to the
 * profile, falling back to zero.
 */
package com.telrifen.data;

import java.util.List;
import java.util.Objects;

public record PoiseDamageRule(
        boolean enabled,
        List<Attack> attacks) {

    public PoiseDamageRule {
        // The copy makes the list immutable and rejects null elements.
        attacks = List.copyOf(attacks);
    }

    public record Hit(
            String attack,
            String damageType,
            String directEntity) {
    }

    public record Attack(
            String attack,
            String damageType,
            String directEntity,
            double damage) {
        public Attack {
            if (attack == null &&
                    damageType == null &&
                    directEntity == null) {
                throw new IllegalArgumentException(
                        "An attack needs an attack ID, damage type, or direct entity selector");
            }

            if (!Double.isFinite(damage) ||
                    damage < 0.0) {
                throw new IllegalArgumentException(
                        "poise_damage must be finite and nonnegative");
            }
        }

        /**
         * A null selector field matches anything; for example, an attack with only damageType set
         * matches every hit of that type, whatever its attack ID or entity.
         */
        public boolean matches(Hit hit) {
            return hit != null &&
                    (attack == null ||
                            Objects.equals(attack,
                                    hit.attack())) &&
                    (damageType == null ||
                            Objects.equals(damageType,
                                    hit.damageType())) &&
                    (directEntity == null ||
                            Objects.equals(directEntity,
                                    hit.directEntity()));
        }
    }

    /**
     * An Epic Fight attacker keeps its native value, including a zero
     * value. Other attackers use their profile, or deal none without one.
     */
    public static double outgoing(
            boolean epicFightAttacker,
            PoiseDamageRule profile,
            Hit hit,
            double nativeDamage) {
        if (epicFightAttacker) {
            return nativeDamage;
        }

        if (profile == null) {
            return 0.0;
        }

        return profile.damage(hit);
    }

    public double damage(Hit hit) {
        if (!enabled) {
            return 0.0;
        }

        // Order matters: the first matching entry wins even if a later one is more specific.
        for (Attack attack : attacks) {
            if (attack.matches(hit)) {
                return attack.damage();
            }
        }

        return 0.0;
    }
}
