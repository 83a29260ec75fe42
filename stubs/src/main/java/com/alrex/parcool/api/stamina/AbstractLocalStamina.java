// Stand-in for com.alrex.parcool.api.stamina.AbstractLocalStamina: a player's stamina as ParCool (modern) sees it.
package com.alrex.parcool.api.stamina;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractLocalStamina {
    protected final Player owner;
    private boolean dirty;

    protected AbstractLocalStamina(Player owner) {
        this.owner = owner;
    }

    public abstract double max();

    public abstract double value();

    public abstract boolean isExhausted();

    /** Whether being exhausted slows the player. */
    public abstract boolean imposePenalty();

    public abstract boolean showHud();

    public abstract void setValue(double value);

    public abstract void recover(double recovery);

    public abstract void consume(double consumption);

    public abstract void tick();

    /** Creative players spend no stamina. */
    public boolean isInfinite() {
        return owner.isCreative();
    }

    /** Marks the value changed (to be synced). */
    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
