// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's item-use actions.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    /** Ends the player's current item use (the integrated server shares the entity). */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
    }
}
