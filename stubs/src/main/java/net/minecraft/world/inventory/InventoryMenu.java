// Stand-in for net.minecraft.world.inventory.InventoryMenu: a player's inventory screen handler (syncing is a no-op).
package net.minecraft.world.inventory;

public class InventoryMenu {
    public void broadcastChanges() {
    }
}
