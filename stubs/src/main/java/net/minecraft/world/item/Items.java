// Stand-in for net.minecraft.world.item.Items: a few game items, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STICK = register("stick", Item::new, new Item.Properties());
    public static final Item POTION = register("potion", PotionItem::new, new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", SwordItem::new, weapon(5.0, -2.4));
    public static final Item DIAMOND_SWORD = register("diamond_sword", SwordItem::new, weapon(6.0, -2.4));
    /**
     * A plain Item here, not the game's AxeItem.
     */
    public static final Item IRON_AXE = register("iron_axe", Item::new, weapon(8.0, -3.1));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().stacksTo(1));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().stacksTo(1));
    public static final Item CROSSBOW = register("crossbow", CrossbowItem::new, new Item.Properties().stacksTo(1));
    public static final Item IRON_HELMET = armor("iron_helmet", EquipmentSlot.HEAD, 2);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST, 6);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", EquipmentSlot.LEGS, 5);
    public static final Item IRON_BOOTS = armor("iron_boots", EquipmentSlot.FEET, 2);

    static {
        BuiltInRegistries.ITEM.setDefaultValue(AIR);
    }

    private Items() {
    }

    /** Main-hand attack damage and speed added to the wielder's base values. */
    private static Item.Properties weapon(double damage, double speed) {
        // Gives only a stack size and the modifiers; the game's swords and axes also carry
        // durability and a tool component.
        return new Item.Properties().stacksTo(1).lazyComponent(DataComponents.ATTRIBUTE_MODIFIERS, () -> ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
    }

    private static Item armor(String name, EquipmentSlot slot, double defense) {
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + group.name().toLowerCase());
        return register(name, p -> new ArmorItem(slot, p), new Item.Properties().stacksTo(1).lazyComponent(DataComponents.ATTRIBUTE_MODIFIERS, () -> ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), group).build()));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Item item = factory.apply(properties);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
