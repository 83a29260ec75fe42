/*
 * Answers item attribute queries by appending flat ADD_VALUE modifiers chosen by item kind.
 * Shields get stamina and poise in both hands, and colossal shields also get armour. Weapons get
 * tier-based stamina plus poise and stance damage in the main hand. The six Epic Fight greatswords
 * have attack speed, damage and movement speed replaced. Equipable armour gets a stamina penalty
 * and slot-capped poise derived from its own armour modifiers. The branches run in sequence, so
 * one stack can collect modifiers from several of them. Amounts come from PoiseConfig with
 * fallbacks written inline.
 */
package com.telrifen.event;

import com.telrifen.config.GuardClass;
import com.telrifen.config.PoiseConfig;
import com.telrifen.config.WeaponImpactConfig;
import com.telrifen.config.WeaponTier;
import com.telrifen.registry.ModAttributes;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

import yesman.epicfight.registry.entries.EpicFightAttributes;

/** Adds Poise/Poise-damage/Stance-damage and stamina modifiers from weapons, shields and worn armour. */
public class WeaponImpactHandler {

    /**
     * Builds ids under the epicfight_poise namespace so they are distinct from modifier ids in
     * other namespaces.
     */
    private static ResourceLocation id(String p) {
        return ResourceLocation.fromNamespaceAndPath("epicfight_poise", p);
    }

    // Config-driven tier/shield/armour modifiers.
    private static final ResourceLocation WEAPON_STAMINA_ID   = id("weapon_stamina_modifier");

    // Normalization for Epic Fight greatswords (they use the vanilla weapon-modifier ids).
    private static final ResourceLocation GS_DAMAGE_ID = Item.BASE_ATTACK_DAMAGE_ID;
    /**
     * Reusing the vanilla base weapon ids lets the tooltip show these values as the item's base
     * attack damage and speed, with the player's base value added in.
     */
    private static final ResourceLocation GS_SPEED_ID  = Item.BASE_ATTACK_SPEED_ID;

    /**
     * One id per armour slot keeps pieces worn in different slots from sharing a modifier id on
     * the same attribute.
     */
    private static final ResourceLocation ARMOR_STAMINA_HEAD  = id("armor_stamina_head");
    private static final ResourceLocation ARMOR_STAMINA_CHEST = id("armor_stamina_chest");
    private static final ResourceLocation ARMOR_STAMINA_LEGS  = id("armor_stamina_legs");
    private static final ResourceLocation ARMOR_STAMINA_FEET  = id("armor_stamina_feet");

    /**
     * Each shield bonus needs a main-hand and an off-hand id because the same amount is registered
     * for both slot groups.
     */
    private static final ResourceLocation SHIELD_STAMINA_MAIN = id("shield_stamina_main");
    private static final ResourceLocation SHIELD_STAMINA_OFF  = id("shield_stamina_off");
    private static final ResourceLocation SHIELD_POISE_MAIN   = id("shield_poise_main");
    private static final ResourceLocation SHIELD_POISE_OFF    = id("shield_poise_off");
    private static final ResourceLocation SHIELD_ARMOR_MAIN   = id("shield_armor_main");
    private static final ResourceLocation SHIELD_ARMOR_OFF    = id("shield_armor_off");

    // Tier-driven weapon poise/stance damage.
    private static final ResourceLocation WEAPON_POISE_DMG_ID  = id("weapon_poise_damage");
    private static final ResourceLocation WEAPON_STANCE_DMG_ID = id("weapon_stance_damage");

    // Per-piece armour Poise, capped per slot.
    private static final ResourceLocation ARMOR_POISE_HEAD  = id("armor_poise_head");
    private static final ResourceLocation ARMOR_POISE_CHEST = id("armor_poise_chest");
    private static final ResourceLocation ARMOR_POISE_LEGS  = id("armor_poise_legs");
    private static final ResourceLocation ARMOR_POISE_FEET  = id("armor_poise_feet");
    /**
     * Public so other code can recognise armour poise modifiers by id.
     */
    public static final Set<ResourceLocation> ARMOR_POISE_IDS = Set.of(
            ARMOR_POISE_HEAD, ARMOR_POISE_CHEST, ARMOR_POISE_LEGS, ARMOR_POISE_FEET);

    /**
     * Target tooltip damage per greatsword; its key set also serves as the greatsword membership
     * test.
     */
    private static final Map<String, Double> EF_GREATSWORD_DAMAGE = Map.of(
            "epicfight:wooden_greatsword",  9.5,
            "epicfight:stone_greatsword",   10.0,
            "epicfight:iron_greatsword",    10.5,
            "epicfight:golden_greatsword",  11.0,
            "epicfight:diamond_greatsword", 11.5,
            "epicfight:netherite_greatsword", 12.0
    );

    private static final Set<String> EF_GREATSWORDS = EF_GREATSWORD_DAMAGE.keySet();

    @SubscribeEvent
    public void onItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();

        // --- Shields -------------------------------------------------------------
        if (WeaponImpactConfig.isShield(stack)) {
            GuardClass guard = WeaponImpactConfig.resolveGuardClass(stack);

            // A zero amount, whether from config or from a guard class outside the four shield
            // cases, adds no modifier.
            double stamina = shieldStamina(guard);
            if (stamina != 0) {
                add(event, EpicFightAttributes.MAX_STAMINA, SHIELD_STAMINA_MAIN, stamina, EquipmentSlotGroup.MAINHAND);
                add(event, EpicFightAttributes.MAX_STAMINA, SHIELD_STAMINA_OFF,  stamina, EquipmentSlotGroup.OFFHAND);
            }

            double poise = shieldPoise(guard);
            if (poise != 0) {
                add(event, ModAttributes.POISE, SHIELD_POISE_MAIN, poise, EquipmentSlotGroup.MAINHAND);
                add(event, ModAttributes.POISE, SHIELD_POISE_OFF,  poise, EquipmentSlotGroup.OFFHAND);
            }

            // Only colossal shields add armour, held in either hand.
            if (guard == GuardClass.COLOSSAL_SHIELD) {
                double armor = PoiseConfig.getOr(PoiseConfig.ARMOR_SHIELD_COLOSSAL, 4.0);
                if (armor != 0) {
                    add(event, Attributes.ARMOR, SHIELD_ARMOR_MAIN, armor, EquipmentSlotGroup.MAINHAND);
                    add(event, Attributes.ARMOR, SHIELD_ARMOR_OFF,  armor, EquipmentSlotGroup.OFFHAND);
                }
            }
        }

        // --- Weapons (tier-driven stamina + poise/stance damage) -----------------
        if (WeaponImpactConfig.isWeapon(stack.getItem())) {
            WeaponTier tier = WeaponImpactConfig.resolveTier(stack);

            double staminaMod = staminaForTier(tier);
            if (staminaMod != 0) {
                add(event, EpicFightAttributes.MAX_STAMINA, WEAPON_STAMINA_ID, staminaMod, EquipmentSlotGroup.MAINHAND);
            }

            // Poise and stance damage are added unconditionally, even when the tier value is zero.
            add(event, ModAttributes.POISE_DAMAGE, WEAPON_POISE_DMG_ID, tier.baseDamage, EquipmentSlotGroup.MAINHAND);
            add(event, ModAttributes.STANCE_DAMAGE, WEAPON_STANCE_DMG_ID, tier.stanceDamage, EquipmentSlotGroup.MAINHAND);
        }

        // --- Epic Fight greatswords: replace speed/damage, drop movement speed ---
        if (isEFGreatsword(stack)) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // The 10.5 fallback is not reached here, since isEFGreatsword matched the same id
            // string against these keys.
            double desiredTooltipDamage = EF_GREATSWORD_DAMAGE.getOrDefault(String.valueOf(itemId), 10.5);
            // All existing speed, damage and movement speed modifiers are cleared so only the
            // values below remain; movement speed gets no replacement.
            event.removeAllModifiersFor(Attributes.ATTACK_SPEED);
            event.removeAllModifiersFor(Attributes.ATTACK_DAMAGE);
            event.removeAllModifiersFor(Attributes.MOVEMENT_SPEED);
            // -3.0 on the player's base attack speed of 4.0 gives 1.0 attacks per second.
            add(event, Attributes.ATTACK_SPEED, GS_SPEED_ID, -3.0, EquipmentSlotGroup.MAINHAND);
            // The player's base attack damage of 1.0 is added on top, so subtracting 1 makes the
            // shown total match the table, e.g. iron: 10.5 − 1.0 = 9.5.
            add(event, Attributes.ATTACK_DAMAGE, GS_DAMAGE_ID, desiredTooltipDamage - 1.0, EquipmentSlotGroup.MAINHAND);
        }

        // --- Armour (stamina penalty + capped Poise) -----------------------------
        if (stack.getItem() instanceof Equipable equipable) {
            EquipmentSlot slot = equipable.getEquipmentSlot();
            ResourceLocation staminaId = armorStaminaId(slot);
            // Non-armour slots end the handler here; since this is the last branch, nothing else
            // is skipped.
            if (staminaId == null) return;

            // Armour is read from the modifiers already on the event, so pieces with no positive
            // flat armour get neither a stamina penalty nor poise.
            double armorVal = getArmorValue(event, slot);
            if (armorVal > 0) {
                EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);

                double staminaPenalty = switch (slot) {
                    case HEAD  -> ArmorStaminaRules.HELMET.penalty(armorVal);
                    case CHEST -> ArmorStaminaRules.CHESTPLATE.penalty(armorVal);
                    case LEGS  -> ArmorStaminaRules.LEGGINGS.penalty(armorVal);
                    case FEET  -> ArmorStaminaRules.BOOTS.penalty(armorVal);
                    default    -> 0.0;
                };
                if (staminaPenalty != 0) {
                    add(event, EpicFightAttributes.MAX_STAMINA, staminaId, staminaPenalty, group);
                }

                // Poise is four per armour point up to the slot cap, e.g. a chestplate with 8
                // armour gives min(32, 40) = 32, while 12 armour caps at 40.
                double armorPoise = Math.min(4.0 * armorVal, armorPoiseCap(slot));
                add(event, ModAttributes.POISE, armorPoiseId(slot), armorPoise, group);
            }
        }
    }

    /**
     * Every modifier this handler adds is flat, so its amount adds straight to the attribute's
     * base before any multipliers.
     */
    private static void add(ItemAttributeModifierEvent event, Holder<Attribute> attribute,
                            ResourceLocation id, double amount, EquipmentSlotGroup group) {
        event.addModifier(attribute, new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE), group);
    }

    private static boolean isEFGreatsword(ItemStack s) {
        return isEFGreatsword(s.getItem());
    }

    /**
     * Public overload for callers holding only an Item; a null registry key counts as not a
     * greatsword.
     */
    public static boolean isEFGreatsword(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && EF_GREATSWORDS.contains(id.toString());
    }

    /**
     * Returns null for hand and other non-armour slots, which the caller uses to stop.
     */
    private static ResourceLocation armorStaminaId(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> ARMOR_STAMINA_HEAD;
            case CHEST -> ARMOR_STAMINA_CHEST;
            case LEGS  -> ARMOR_STAMINA_LEGS;
            case FEET  -> ARMOR_STAMINA_FEET;
            default    -> null;
        };
    }

    /**
     * The null default is not reached from onItemAttributes, because armorStaminaId has already
     * rejected the same slots.
     */
    private static ResourceLocation armorPoiseId(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> ARMOR_POISE_HEAD;
            case CHEST -> ARMOR_POISE_CHEST;
            case LEGS  -> ARMOR_POISE_LEGS;
            case FEET  -> ARMOR_POISE_FEET;
            default    -> null;
        };
    }

    /**
     * A full set can reach 100 poise from armour (15 + 40 + 30 + 15).
     */
    private static double armorPoiseCap(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> 15.0;
            case CHEST -> 40.0;
            case LEGS  -> 30.0;
            case FEET  -> 15.0;
            default    -> 0.0;
        };
    }

    /**
     * entry.slot().test(slot) also counts modifiers whose slot group covers this slot, such as
     * ARMOR or ANY, not only the exact slot.
     */
    private static double getArmorValue(ItemAttributeModifierEvent event, EquipmentSlot slot) {
        double armor = 0;
        // Sums the item's flat, finite armor modifiers that apply to this slot.
        for (ItemAttributeModifiers.Entry entry : event.getModifiers()) {
            if (entry.attribute().equals(Attributes.ARMOR)
                    && entry.slot().test(slot)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                double amount = entry.modifier().amount();
                if (Double.isFinite(amount)) {
                    armor += amount;
                }
            }
        }
        return armor;
    }

    // --- config lookups -------------------------------------------------------

    private static double staminaForTier(WeaponTier tier) {
        // Tiers share config entries in pairs, and the switch has no default, so every WeaponTier
        // constant must be listed for it to compile. The second argument is the fallback passed to
        // PoiseConfig.getOr.
        return switch (tier) {
            case DAGGER, ASSEMBLY_DAGGER     -> PoiseConfig.getOr(PoiseConfig.STAMINA_FAST, 0.0);
            case SHORTSWORD, ASSEMBLY_LIGHT  -> PoiseConfig.getOr(PoiseConfig.STAMINA_SHORTSWORD, 0.0);
            case SWORD, LIGHT_GREATSWORD     -> PoiseConfig.getOr(PoiseConfig.STAMINA_MEDIUM_FAST, 0.0);
            case AXE, ASSEMBLY_MEDIUM        -> PoiseConfig.getOr(PoiseConfig.STAMINA_MEDIUM, -1.5);
            case GREATSWORD, ASSEMBLY_POLEARM-> PoiseConfig.getOr(PoiseConfig.STAMINA_MEDIUM_SLOW, -3.0);
            case COLOSSAL                    -> PoiseConfig.getOr(PoiseConfig.STAMINA_SLOW, -4.5);
        };
    }

    /**
     * Guard classes other than the four shields yield 0.0, so the caller adds no stamina modifier.
     */
    private static double shieldStamina(GuardClass guard) {
        return switch (guard) {
            case LIGHT_SHIELD   -> PoiseConfig.getOr(PoiseConfig.STAMINA_SHIELD_LIGHT, -2.0);
            case MEDIUM_SHIELD  -> PoiseConfig.getOr(PoiseConfig.STAMINA_SHIELD_MEDIUM, -4.0);
            case GREAT_SHIELD   -> PoiseConfig.getOr(PoiseConfig.STAMINA_SHIELD_GREAT, -6.0);
            case COLOSSAL_SHIELD-> PoiseConfig.getOr(PoiseConfig.STAMINA_SHIELD_COLOSSAL, -8.0);
            default             -> 0.0;
        };
    }

    /**
     * Guard classes other than the four shields yield 0.0, so the caller adds no poise modifier.
     */
    private static double shieldPoise(GuardClass guard) {
        return switch (guard) {
            case LIGHT_SHIELD   -> PoiseConfig.getOr(PoiseConfig.POISE_SHIELD_LIGHT, 10.0);
            case MEDIUM_SHIELD  -> PoiseConfig.getOr(PoiseConfig.POISE_SHIELD_MEDIUM, 30.0);
            case GREAT_SHIELD   -> PoiseConfig.getOr(PoiseConfig.POISE_SHIELD_GREAT, 60.0);
            case COLOSSAL_SHIELD-> PoiseConfig.getOr(PoiseConfig.POISE_SHIELD_COLOSSAL, 100.0);
            default             -> 0.0;
        };
    }
}
