// Stand-in for net.minecraft.world.item.Item: an item kind with its default components.
package net.minecraft.world.item;

import com.google.common.base.Suppliers;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final Map<DataComponentType<?>, Supplier<?>> components;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.maxStackSize = properties.maxStackSize;
    }

    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /**
     * The stack limit is a field set only by stacksTo, so a MAX_STACK_SIZE default given through
     * component() does not change it here; in the game that component is the limit.
     */
    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** The item's default value of a component (stacks fall back to it). */
    @SuppressWarnings("unchecked")
    public <T> T getDefaultComponent(DataComponentType<T> type) {
        Supplier<?> value = components.get(type);
        return value != null ? (T) value.get() : null;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    /**
     * Always NONE here; the game's base Item gives EAT when the stack has a food component.
     */
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id.toString() : super.toString();
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Supplier<?>> components = new HashMap<>();
        private int maxStackSize = 64;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            return lazyComponent(type, () -> value);
        }

        /** A default made on first use (lets item constants name registry entries still loading). */
        public <T> Properties lazyComponent(DataComponentType<T> type, Supplier<T> value) {
            components.put(type, Suppliers.memoize(value::get));
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }
    }
}
