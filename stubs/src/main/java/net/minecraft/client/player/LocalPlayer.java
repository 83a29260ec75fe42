// Stand-in for net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public Input input = new Input();
    /** Ticks left to complete a double-tap sprint. */
    protected int sprintTriggerTime;

    /** Same name as the server player gives the same UUID; the host sets the id to match. */
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
