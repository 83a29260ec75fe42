// Stand-in for net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() { return 41; }
    public ItemStack getSelected() { return items.get(selected); }

    /** Slots 0-35 main, 36-39 armour (feet..head), 40 off hand. */
    public ItemStack getItem(int slot) {
        // Any slot above 40 reads the off hand here, where the game's inventory gives an empty
        // stack.
        if (slot < 36) return items.get(slot);
        return slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(0, stack);
    }

    /** Puts the stack into the first empty main slot. */
    public boolean add(ItemStack stack) {
        // Never merges into a matching stack as the game's inventory does; only a whole stack goes
        // into a free slot.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
