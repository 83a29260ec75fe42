// Stand-in for top.theillusivec4.curios.api.type.capability.ICurioItem: an item's curio behaviour.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        return LinkedHashMultimap.create();
    }

    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * Always true in this stub; the Curios default refuses to unequip a stack that bears the Curse
     * of Binding.
     */
    default boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return true;
    }
}
