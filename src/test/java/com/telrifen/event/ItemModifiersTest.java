/*
 * Checks that equipping weapons, shields and armour on a player changes the attribute values that
 * tier and class rules derive, and that weapon tiers resolve in a fixed order. Three test items
 * are registered once, when the class loads, through the static fields below. Tag membership is
 * changed directly on the shared tag keys. Every test that adds a tag removes it again in a
 * finally block, so later tests see the tags unchanged. Tier resolution is checked by calling
 * WeaponImpactConfig.resolveTier directly, while the other checks read the equipped player's
 * attribute values.
 */
package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.config.WeaponImpactConfig;
import com.telrifen.config.WeaponTier;
import com.telrifen.registry.ModAttributes;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.registry.entries.EpicFightItems;

/** Job #7: item attribute modifiers through ItemAttributeModifierEvent, and the class/tier rules under them. */
class ItemModifiersTest {
    /**
     * Tolerance for every floating-point attribute comparison.
     */
    private static final double EPS = 1e-6;
    /**
     * Plain item with no modifiers of its own, so any shield class it gets comes only from the
     * tags a test adds.
     */
    private static final Item BUCKLER = register("test:buckler", new Item(new Item.Properties().stacksTo(1)));
    /**
     * Carries 12 chest armour through its attribute component, well above the 5 the cap arithmetic
     * allows for free, so both the stamina cap and the poise cap are reached.
     */
    private static final Item HEAVY_CHESTPLATE = register("test:heavy_chestplate", new ArmorItem(EquipmentSlot.CHEST,
            new Item.Properties().stacksTo(1).component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(ResourceLocation.withDefaultNamespace("armor.chest"), 12.0,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST).build())));
    /**
     * No tag marks this id as a greatsword, yet the tier test expects GREATSWORD even after the
     * dagger tag is added, so its id is expected to take precedence over tier tags.
     */
    private static final Item CRESCENT_MOON = register("efn:crescent_moon", new Item(new Item.Properties().stacksTo(1)));

    /**
     * Runs during static initialisation and returns the item so it can initialise a field in one
     * expression.
     */
    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), item);
        return item;
    }

    @BeforeEach
    void clear() {
        // Runs before every test, so each one creates its own players.
        TestGame.clear();
    }

    /**
     * Adds or removes the item's registry key on the tag; the tests pair every add with a remove
     * in finally.
     */
    private static void tag(TagKey<Item> tag, Item item, boolean add) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (add) tag.add(id);
        else tag.remove(id);
    }

    @Test
    void heldWeaponShieldAndWornArmorGiveTheirModifiers() {
        ServerPlayer player = TestGame.player("Gear", 0, 0, 0);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(EpicFightItems.IRON_GREATSWORD.get()));
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));

        // Greatsword tier: -3 stamina, 200 poise damage, 10 stance damage. The table shows 10.5 damage and
        // 1.0 speed, and its movement penalty is gone.
        assertEquals(200.0, player.getAttributeValue(ModAttributes.POISE_DAMAGE), EPS);
        assertEquals(10.0, player.getAttributeValue(ModAttributes.STANCE_DAMAGE), EPS);
        assertEquals(10.5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), EPS);
        assertEquals(1.0, player.getAttributeValue(Attributes.ATTACK_SPEED), EPS);
        assertEquals(0.1, player.getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);
        // Medium shield: -4 stamina, 30 poise. Chestplate of 6 armor: -(6 - 5) x 0.75 stamina, 6 x 4 poise.
        assertEquals(15.0 - 3.0 - 4.0 - 0.75, player.getAttributeValue(EpicFightAttributes.MAX_STAMINA), EPS);
        assertEquals(30.0 + 24.0, player.getAttributeValue(ModAttributes.POISE), EPS);
    }

    @Test
    void heaviestShieldTagWinsAfterThePinnedId() {
        ServerPlayer player = TestGame.player("Shields", 0, 0, 0);
        tag(WeaponImpactConfig.LIGHT_SHIELDS, BUCKLER, true);
        tag(WeaponImpactConfig.MEDIUM_SHIELDS, BUCKLER, true);
        // The vanilla shield is also tagged light, to show later that its fixed class overrides a
        // tag.
        tag(WeaponImpactConfig.LIGHT_SHIELDS, Items.SHIELD, true);
        try {
            // Light and medium tags: a medium shield (-4 stamina, 30 poise, guard boost 0.65).
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(BUCKLER));
            // A single tick passes before the first reads; the later swaps are read without one.
            TestGame.tick(1);
            // 15 - 4 = 11: medium, the heavier of the two tags, is used instead of light.
            assertEquals(11.0, player.getAttributeValue(EpicFightAttributes.MAX_STAMINA), EPS);
            assertEquals(30.0, player.getAttributeValue(ModAttributes.POISE), EPS);
            assertEquals(0.65, player.getAttributeValue(ModAttributes.GUARD_BOOST), EPS);

            // With the colossal tag too: colossal (-8 stamina, 100 poise, 4 armor).
            tag(WeaponImpactConfig.COLOSSAL_SHIELDS, BUCKLER, true);
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(BUCKLER));
            // 15 - 8 = 7, so swapping in the new stack replaces the medium shield's -4 instead of
            // adding to it.
            assertEquals(7.0, player.getAttributeValue(EpicFightAttributes.MAX_STAMINA), EPS);
            assertEquals(100.0, player.getAttributeValue(ModAttributes.POISE), EPS);
            assertEquals(4.0, player.getAttributeValue(Attributes.ARMOR), EPS);

            // The vanilla shield's pinned class comes before its light tag.
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            // 30 poise is the medium value from the first test, not anything from the light tag.
            assertEquals(30.0, player.getAttributeValue(ModAttributes.POISE), EPS);
        } finally {
            // The colossal tag added inside the try is removed here as well.
            for (TagKey<Item> t : List.of(WeaponImpactConfig.LIGHT_SHIELDS, WeaponImpactConfig.MEDIUM_SHIELDS,
                    WeaponImpactConfig.COLOSSAL_SHIELDS)) tag(t, BUCKLER, false);
            tag(WeaponImpactConfig.LIGHT_SHIELDS, Items.SHIELD, false);
        }
    }

    @Test
    void weaponTierResolutionOrder() {
        Item greatsword = EpicFightItems.IRON_GREATSWORD.get();
        // Epic Fight category before attack speed (0.8 alone would be colossal); speed 1.6 is a sword.
        assertEquals(WeaponTier.GREATSWORD, WeaponImpactConfig.resolveTier(new ItemStack(greatsword)));
        assertEquals(WeaponTier.SWORD, WeaponImpactConfig.resolveTier(new ItemStack(Items.IRON_SWORD)));
        // An axe tag on the greatsword is expected to override its Epic Fight category.
        tag(WeaponTier.AXE.tag(), greatsword, true);
        tag(WeaponTier.DAGGER.tag(), CRESCENT_MOON, true);
        try {
            // A tier tag before the category; a pinned id before a tier tag.
            assertEquals(WeaponTier.AXE, WeaponImpactConfig.resolveTier(new ItemStack(greatsword)));
            // The dagger tag is present, but the id's GREATSWORD result is expected to win.
            assertEquals(WeaponTier.GREATSWORD, WeaponImpactConfig.resolveTier(new ItemStack(CRESCENT_MOON)));
        } finally {
            tag(WeaponTier.AXE.tag(), greatsword, false);
            tag(WeaponTier.DAGGER.tag(), CRESCENT_MOON, false);
        }
    }

    @Test
    void armorIsFreeUpToItsSlotAmountAndCapped() {
        ServerPlayer player = TestGame.player("Armor", 0, 0, 0);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(HEAVY_CHESTPLATE));
        // Helmet 2 armor: free, 8 poise. Chestplate 12: (12 - 5) x 0.75 capped at 3.75, 48 poise capped at 40.
        assertEquals(15.0 - 3.75, player.getAttributeValue(EpicFightAttributes.MAX_STAMINA), EPS);
        assertEquals(8.0 + 40.0, player.getAttributeValue(ModAttributes.POISE), EPS);
    }
}
