// Stand-in for com.alrex.parcool.api.action.ParCoolActionEvent: events around a player's ParCool action.
package com.alrex.parcool.api.action;

import com.alrex.parcool.common.action.Action;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ParCoolActionEvent extends Event {
    private final Player player;
    private final Action action;

    protected ParCoolActionEvent(Player player, Action action) {
        this.player = player;
        this.action = action;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Action getAction() {
        return this.action;
    }

    /** Posted before an action starts; cancelling it keeps the action from starting. */
    public static class TryToStart extends ParCoolActionEvent implements ICancellableEvent {
        public TryToStart(Player player, Action action) {
            super(player, action);
        }
    }
}
