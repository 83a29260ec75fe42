// Stand-in for yesman.epicfight.registry.entries.EpicFightItems: Epic Fight's items, registered.
package yesman.epicfight.registry.entries;

import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.item.SkillBookItem;

/**
 * The greatsword here is a plain Item with fixed attribute modifiers, whereas Epic Fight uses its
 * own greatsword item class tied to a material tier.
 */
public final class EpicFightItems {
    public static final EpicFightRegistries.Entry<Item> SKILLBOOK = EpicFightRegistries.register(BuiltInRegistries.ITEM,
            "skillbook", new SkillBookItem(new Item.Properties().stacksTo(1)));
    /** A greatsword: main-hand attack damage and speed and a movement-speed penalty. */
    public static final EpicFightRegistries.Entry<Item> IRON_GREATSWORD = EpicFightRegistries.register(BuiltInRegistries.ITEM,
            "iron_greatsword", new Item(new Item.Properties().stacksTo(1).lazyComponent(DataComponents.ATTRIBUTE_MODIFIERS,
                    () -> ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 9.0,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -3.2,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("epicfight", "greatsword_speed"),
                                    -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND)
                            .build())));

    static {
        // Epic Fight gives its greatswords the greatsword category.
        EpicFightCapabilities.setItemCapability(IRON_GREATSWORD.get(),
                new CapabilityItem(CapabilityItem.WeaponCategories.GREATSWORD, Map.of()));
    }

    private EpicFightItems() {
    }
}
