// Stand-in for com.alrex.parcool.api.unstable.action.ParCoolActionEvent: legacy ParCool action events.
package com.alrex.parcool.api.unstable.action;

import com.alrex.parcool.common.action.Action;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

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

    public static class StartEvent extends ParCoolActionEvent {
        public StartEvent(Player player, Action action) {
            super(player, action);
        }
    }
}
