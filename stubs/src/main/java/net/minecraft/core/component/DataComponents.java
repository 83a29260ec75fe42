// Stand-in for net.minecraft.core.component.DataComponents: the component types the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("minecraft:attribute_modifiers");

    private DataComponents() {
    }
}
