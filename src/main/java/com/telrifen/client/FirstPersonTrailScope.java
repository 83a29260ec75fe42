package com.telrifen.client;

/** Pure predicates for the first-person trail scope. */
public final class FirstPersonTrailScope {

    private FirstPersonTrailScope() {}

    /**
     * True only for the namespaces whose first-person trails this mod may suppress.
     */
    public static boolean owns(String namespace) {
        // Exact, case-sensitive match. A null namespace returns false because equals is called on
        // the literal.
        return "er_animations".equals(namespace)
                || "bks_weapon_arts".equals(namespace)
                || "bks_spellcraft".equals(namespace)
                || "epicfight_poise".equals(namespace);
    }

    /**
     * Whether a trail should be hidden in first person. Requires the feature to be
     * enabled, the camera not detached, the camera owner and a standard trail particle.
     *
     * <p>The ownership test covers both ends of the vfx lookup: the animation's
     * namespace must be owned, and the particle's namespace must be absent,
     * {@code epicfight}, or owned as well.
     */
    public static boolean hides(boolean enabled, boolean detached,
                                boolean cameraOwner, boolean standardParticle,
                                String animationNamespace, String particleNamespace) {
        // A null particle namespace is accepted, but a null animation namespace always fails
        // through owns. Every flag must be true before any namespace is checked.
        return enabled && !detached && cameraOwner && standardParticle
                && owns(animationNamespace)
                && (particleNamespace == null || "epicfight".equals(particleNamespace)
                    || owns(particleNamespace));
    }
}
