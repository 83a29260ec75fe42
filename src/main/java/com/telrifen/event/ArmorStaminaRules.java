package com.telrifen.event;

public enum ArmorStaminaRules {
    HELMET(2, 2.25),
    CHESTPLATE(5, 3.75),
    LEGGINGS(3, 3.75),
    BOOTS(2, 2.25);

    private final int freeArmor;
    private final double maximumCost;

    ArmorStaminaRules(int freeArmor, double maximumCost) {
        this.freeArmor = freeArmor;
        this.maximumCost = maximumCost;
    }

    /** Armor up to the free point is free; each higher point costs 0.75, capped at the maximum cost. */
    public double penalty(double armorPoints) {
        // NaN or infinite armor gives no penalty.
        if (!Double.isFinite(armorPoints)) return 0.0D;
        // A negative result reduces stamina. Chestplate at 8 armor: (8-5)*0.75 = 2.25. At 12 it
        // would be 5.25, which is capped to 3.75.
        return -Math.min(maximumCost,
                Math.max(0.0D, armorPoints - freeArmor) * 0.75D);
    }
}
