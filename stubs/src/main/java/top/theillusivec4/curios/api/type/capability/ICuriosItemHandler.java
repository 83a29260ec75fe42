// Stand-in for top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: a wearer's curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    Optional<SlotResult> findFirstCurio(Item item);

    ItemStack getStackInSlot(String identifier, int index);

    /** Puts a stack in a slot as Curios does: canEquip must allow it; the old stack's modifiers go, the new one's apply. */
    boolean setEquippedCurio(String identifier, int index, ItemStack stack);
}
