// Stand-in for top.theillusivec4.curios.api.CuriosApi: curio items and each wearer's curio slots.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    public static final String MODID = "curios";
    private static final Map<Item, ICurioItem> CURIOS = new LinkedHashMap<>();
    /**
     * Inventories live only in this weak map and are never saved; Curios stores them with the
     * entity.
     */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(ItemStack stack) {
        return Optional.ofNullable(CURIOS.get(stack.getItem()));
    }

    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, Inventory::new));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        Inventory(LivingEntity wearer) {
            this.wearer = wearer;
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Item item) {
            for (Map.Entry<String, List<ItemStack>> e : this.slots.entrySet()) {
                for (int i = 0; i < e.getValue().size(); i++) {
                    ItemStack stack = e.getValue().get(i);
                    if (!stack.isEmpty() && stack.getItem() == item) {
                        return Optional.of(new SlotResult(context(e.getKey(), i), stack));
                    }
                }
            }
            return Optional.empty();
        }

        @Override
        public ItemStack getStackInSlot(String identifier, int index) {
            List<ItemStack> list = this.slots.get(identifier);
            return list == null || index >= list.size() ? ItemStack.EMPTY : list.get(index);
        }

        @Override
        public boolean setEquippedCurio(String identifier, int index, ItemStack stack) {
            SlotContext context = context(identifier, index);
            ItemStack old = getStackInSlot(identifier, index);
            if (!old.isEmpty() && !getCurio(old).map(c -> c.canUnequip(context, old)).orElse(true)) return false;
            if (!stack.isEmpty() && !getCurio(stack).map(c -> c.canEquip(context, stack)).orElse(true)) return false;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MODID, identifier + "/" + index);
            // Modifiers swap at once and no equip hook runs; Curios makes these changes when it
            // ticks the wearer.
            getCurio(old).ifPresent(c -> c.getAttributeModifiers(context, id, old).forEach((attribute, modifier) -> {
                AttributeInstance instance = this.wearer.getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            }));
            // Any identifier gets a slot list here, grown to fit the index; Curios holds only the
            // slots its slot types give the wearer.
            List<ItemStack> list = this.slots.computeIfAbsent(identifier, k -> new ArrayList<>());
            while (list.size() <= index) list.add(ItemStack.EMPTY);
            list.set(index, stack);
            getCurio(stack).ifPresent(c -> c.getAttributeModifiers(context, id, stack).forEach((attribute, modifier) -> {
                AttributeInstance instance = this.wearer.getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            }));
            return true;
        }

        private SlotContext context(String identifier, int index) {
            return new SlotContext(identifier, this.wearer, index, false, true);
        }
    }
}
