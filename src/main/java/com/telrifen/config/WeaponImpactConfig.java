/*
 * Sorts items for the poise system: it decides whether an item is a melee weapon, which WeaponTier
 * a stack belongs to, and which GuardClass it blocks as. Tier lookup tries a fixed chain and the
 * first hit wins: ArmamentsCompat checks, the id table, WeaponTier tags, the Epic Fight weapon
 * category, and finally attack speed worked out from the item's main-hand modifiers. Guard lookup
 * uses a similar chain and calls resolveTier when it cannot decide on its own. isWeapon and
 * defaultAttackSpeed both read modifiers through attributesOf, and the class holds no mutable
 * state.
 */
package com.telrifen.config;

import com.telrifen.compat.ArmamentsCompat;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

public class WeaponImpactConfig {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Attack speed the calculation starts from, so an item whose only speed modifier is ADD_VALUE
     * -2.4 works out to 1.6.
     */
    private static final double PLAYER_BASE_SPEED = 4.0;

    /**
     * Keys are matched against ResourceLocation.toString(), i.e. "namespace:path". An entry here
     * overrides any tier tag, because this table is checked before tags.
     */
    private static final Map<String, WeaponTier> MANUAL_TIER = Map.ofEntries(
            Map.entry("er_animations:colossal_greatsword", WeaponTier.COLOSSAL),
            Map.entry("efn:ruinsgreatsword",              WeaponTier.GREATSWORD),
            Map.entry("efn:crescent_moon",                WeaponTier.GREATSWORD),
            Map.entry("efn:nf_shortsword",                WeaponTier.DAGGER),
            Map.entry("efn:nf_shortsword_2",              WeaponTier.DAGGER),
            Map.entry("efn:nf_dual_sword",                WeaponTier.DAGGER),
            Map.entry("efn:thornwheel",                   WeaponTier.COLOSSAL),
            Map.entry("efn:air_tachi",                    WeaponTier.SWORD),
            Map.entry("efn:broadblade",                   WeaponTier.SWORD),
            Map.entry("efn:co_tachi",                     WeaponTier.SWORD),
            Map.entry("efn:crimson_moon",                 WeaponTier.SWORD),
            Map.entry("efn:exsiliumgladius",              WeaponTier.SWORD),
            Map.entry("efn:fire_exsiliumgladius",         WeaponTier.SWORD),
            Map.entry("efn:hf_blade",                     WeaponTier.SWORD),
            Map.entry("efn:hf_murasama",                  WeaponTier.SWORD),
            Map.entry("efn:kusabimaru",                   WeaponTier.SWORD),
            Map.entry("efn:meen_spear",                   WeaponTier.SWORD),
            Map.entry("efn:nf_claw",                      WeaponTier.SWORD),
            Map.entry("efn:sword_of_pioneer",             WeaponTier.SWORD),
            Map.entry("efn:yamato_dmc",                   WeaponTier.SWORD),
            Map.entry("efn:yamato_dmc4",                  WeaponTier.SWORD),
            Map.entry("efn:yamato_dmc4_in_sheath",        WeaponTier.SWORD),
            Map.entry("efn:yamato_dmc_in_sheath",         WeaponTier.SWORD)
    );

    /**
     * Prefers the stack's ATTRIBUTE_MODIFIERS component. Only an empty component falls through to
     * the item's own default modifiers, so items that supply modifiers just through that method
     * are still read.
     */
    private static ItemAttributeModifiers attributesOf(Item item) {
        ItemStack plain = item.getDefaultInstance();

        ItemAttributeModifiers declared = plain.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (!declared.modifiers().isEmpty()) return declared;

        return item.getDefaultAttributeModifiers(plain);
    }

    /**
     * Anything ArmamentsCompat does not declare counts only if its main-hand modifiers touch both
     * attack damage and attack speed, so an item with damage alone returns false.
     */
    public static boolean isWeapon(Item item) {
        if (ArmamentsCompat.isDeclaredMelee(item)) return true;

        boolean hasDamage = false;
        boolean hasSpeed = false;
        try {
            for (ItemAttributeModifiers.Entry e : attributesOf(item).modifiers()) {
                // Entries for other slot groups, such as armor slots, are ignored.
                if (!e.slot().test(EquipmentSlot.MAINHAND)) continue;
                if (e.attribute().equals(Attributes.ATTACK_DAMAGE)) hasDamage = true;
                else if (e.attribute().equals(Attributes.ATTACK_SPEED)) hasSpeed = true;
            }
        } catch (Exception e) {
            // A throwing item is logged and treated as a non-weapon, so one bad item cannot abort
            // the scan.
            LOGGER.warn("[Epic Fight: Poise] Item {} threw while reading attribute modifiers — skipping: {}",
                    BuiltInRegistries.ITEM.getKey(item), e.toString());
            return false;
        }
        return hasDamage && hasSpeed;
    }

    public static WeaponTier resolveTier(ItemStack stack) {
        WeaponTier assembled = ArmamentsCompat.assemblyTier(stack.getItem());
        if (assembled != null) return assembled;

        // This runs before the category lookup, which would otherwise map the TACHI category to
        // SWORD.
        if (ArmamentsCompat.isTachi(stack.getItem())) return WeaponTier.GREATSWORD;

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            WeaponTier pinned = MANUAL_TIER.get(id.toString());
            if (pinned != null) return pinned;
        }

        // Runs after the id table, so a pinned id still beats this check.
        if (ArmamentsCompat.isColossalGreatsword(stack.getItem())) return WeaponTier.COLOSSAL;

        // Walks tiers in declaration order, so a stack in both the SWORD and GREATSWORD tags
        // resolves to SWORD.
        for (WeaponTier tier : WeaponTier.values()) {
            if (stack.is(tier.tag())) return tier;
        }

        // Categories that tierForCategory does not map return null and fall through to the speed
        // fallback.
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
        if (cap != null) {
            WeaponTier byCategory = tierForCategory(cap.getWeaponCategory());
            if (byCategory != null) return byCategory;
        }

        // Always yields a tier, so resolveTier never returns null.
        return tierForSpeed(defaultAttackSpeed(stack.getItem()));
    }

    private static final Map<String, GuardClass> MANUAL_GUARD_CLASS = Map.ofEntries(
            Map.entry("minecraft:shield", GuardClass.MEDIUM_SHIELD)
    );

    /**
     * Tags live under epicfight_poise:shields/<class>, e.g. epicfight_poise:shields/great.
     */
    public static final TagKey<Item> LIGHT_SHIELDS    = shieldTag("light");
    public static final TagKey<Item> MEDIUM_SHIELDS   = shieldTag("medium");
    public static final TagKey<Item> GREAT_SHIELDS    = shieldTag("great");
    public static final TagKey<Item> COLOSSAL_SHIELDS = shieldTag("colossal");

    private static TagKey<Item> shieldTag(String shieldClass) {
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath("epicfight_poise", "shields/" + shieldClass));
    }

    public static boolean isShield(ItemStack stack) {
        return stack.getItem() instanceof ShieldItem
                || stack.is(LIGHT_SHIELDS) || stack.is(MEDIUM_SHIELDS)
                || stack.is(GREAT_SHIELDS) || stack.is(COLOSSAL_SHIELDS);
    }

    /**
     * Same first-hit-wins chain as resolveTier, with shield tags in place of weapon tags.
     */
    public static GuardClass resolveGuardClass(ItemStack stack) {
        if (ArmamentsCompat.isTachi(stack.getItem())) return GuardClass.GREATSWORD;

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            GuardClass pinned = MANUAL_GUARD_CLASS.get(id.toString());
            if (pinned != null) return pinned;
        }

        // Checked heaviest first, so a stack tagged both great and light gets GREAT_SHIELD.
        if (stack.is(COLOSSAL_SHIELDS))           return GuardClass.COLOSSAL_SHIELD;
        if (stack.is(GREAT_SHIELDS))              return GuardClass.GREAT_SHIELD;
        if (stack.is(MEDIUM_SHIELDS))             return GuardClass.MEDIUM_SHIELD;
        if (stack.is(LIGHT_SHIELDS))              return GuardClass.LIGHT_SHIELD;
        // A ShieldItem with no shield tag guards as a medium shield.
        if (stack.getItem() instanceof ShieldItem) return GuardClass.MEDIUM_SHIELD;

        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
        if (cap != null) {
            WeaponCategory category = cap.getWeaponCategory();
            if (category == CapabilityItem.WeaponCategories.SHIELD) return GuardClass.MEDIUM_SHIELD;
            if (category == CapabilityItem.WeaponCategories.UCHIGATANA
                    || category == CapabilityItem.WeaponCategories.TACHI) return GuardClass.KATANA;
            if (category == CapabilityItem.WeaponCategories.GREATSWORD) {
                // Only here does a greatsword-category item need its tier, to split colossal
                // blades from ordinary ones.
                return resolveTier(stack) == WeaponTier.COLOSSAL ? GuardClass.COLOSSAL_SWORD : GuardClass.GREATSWORD;
            }
        }
        // Only ASSEMBLY_POLEARM joins GREATSWORD as a greatsword guard. AXE, LIGHT_GREATSWORD and
        // the other tiers guard as SWORD.
        return switch (resolveTier(stack)) {
            case COLOSSAL                         -> GuardClass.COLOSSAL_SWORD;
            case GREATSWORD, ASSEMBLY_POLEARM     -> GuardClass.GREATSWORD;
            default                               -> GuardClass.SWORD;
        };
    }

    /**
     * Maps just these categories, with TACHI and LONGSWORD both treated as SWORD. Any other
     * category gives null.
     */
    private static WeaponTier tierForCategory(WeaponCategory category) {
        if (category == CapabilityItem.WeaponCategories.DAGGER) return WeaponTier.DAGGER;
        if (category == CapabilityItem.WeaponCategories.SWORD
                || category == CapabilityItem.WeaponCategories.TACHI
                || category == CapabilityItem.WeaponCategories.LONGSWORD) return WeaponTier.SWORD;
        if (category == CapabilityItem.WeaponCategories.AXE) return WeaponTier.AXE;
        if (category == CapabilityItem.WeaponCategories.GREATSWORD) return WeaponTier.GREATSWORD;

        return null;
    }

    /**
     * Bounds are strict: 1.6 is not above 1.6 and lands in SWORD, while 2.0 lands in SHORTSWORD.
     * LIGHT_GREATSWORD and the ASSEMBLY tiers never come from here.
     */
    private static WeaponTier tierForSpeed(double speed) {
        if (speed > 2.0) return WeaponTier.DAGGER;
        if (speed > 1.6) return WeaponTier.SHORTSWORD;
        if (speed > 1.35) return WeaponTier.SWORD;
        if (speed > 1.1) return WeaponTier.AXE;
        if (speed > 0.9) return WeaponTier.GREATSWORD;
        return WeaponTier.COLOSSAL;
    }

    /**
     * Follows the vanilla attribute order: ADD_VALUE sums, then ADD_MULTIPLIED_BASE, then
     * ADD_MULTIPLIED_TOTAL. Example: -2.4 gives 1.6, a base multiplier of 0.25 adds 0.4 to reach
     * 2.0, and a total multiplier of 0.1 gives 2.2.
     */
    private static double defaultAttackSpeed(Item item) {
        double speed = PLAYER_BASE_SPEED;
        try {
            List<ItemAttributeModifiers.Entry> modifiers = attributesOf(item).modifiers();

            for (ItemAttributeModifiers.Entry e : modifiers) {
                if (e.slot().test(EquipmentSlot.MAINHAND)
                        && e.attribute().equals(Attributes.ATTACK_SPEED)
                        && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                    speed += e.modifier().amount();
                }
            }

            // Snapshot taken so that several base multipliers each scale the same post-additive
            // value instead of compounding.
            double additive = speed;
            for (ItemAttributeModifiers.Entry e : modifiers) {
                if (e.slot().test(EquipmentSlot.MAINHAND)
                        && e.attribute().equals(Attributes.ATTACK_SPEED)
                        && e.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                    speed += additive * e.modifier().amount();
                }
            }

            for (ItemAttributeModifiers.Entry e : modifiers) {
                if (e.slot().test(EquipmentSlot.MAINHAND)
                        && e.attribute().equals(Attributes.ATTACK_SPEED)
                        && e.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                    // Each total multiplier compounds on the running value.
                    speed *= 1.0 + e.modifier().amount();
                }
            }
        } catch (Exception e) {
            // Speed keeps whatever was accumulated before the throw, 4.0 if reading failed at
            // once.
            LOGGER.warn("[Epic Fight: Poise] Item {} threw while reading attack speed — using default: {}",
                    BuiltInRegistries.ITEM.getKey(item), e.toString());
        }
        // Floor of 0.1, so ADD_VALUE -5.0 gives 0.1 rather than -1.0, which still maps to
        // COLOSSAL.
        return Math.max(0.1, speed);
    }
}
