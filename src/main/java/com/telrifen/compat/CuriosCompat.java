/*
 * Binds the Poise Ring item to Curios: register() must run before Curios can treat the ring as an
 * accessory. While the ring is worn, Curios applies one additive +20 modifier to the POISE
 * attribute. canEquip allows at most one ring to be worn, by letting the ring into a slot only
 * when no other slot already holds one.
 */
package com.telrifen.compat;

import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModItems;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Registers the Poise Ring as a Curios accessory: its +20 poise modifier and its one-ring equip rule.
 */
public class CuriosCompat implements ICurioItem {
    /**
     * The same id is used for the modifier in every slot, so its identity does not depend on where
     * the ring is worn.
     */
    private static final ResourceLocation MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("epicfight_poise", "poise_ring");

    public static void register() {
        CuriosApi.registerCurio(ModItems.POISE_RING.get(), new CuriosCompat());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        // ADD_VALUE adds the flat 20 to the attribute before any multiplying modifiers apply.
        map.put(ModAttributes.POISE,
                new AttributeModifier(MODIFIER_ID, 20.0D, AttributeModifier.Operation.ADD_VALUE));
        return map;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();

        // With no wearer, or with no Curios inventory further down, the rule cannot be checked, so
        // equipping is allowed.
        if (wearer == null) {
            return true;
        }

        Optional<ICuriosItemHandler> inv = CuriosApi.getCuriosInventory(wearer);

        if (inv.isEmpty()) {
            return true;
        }

        // The search is by item rather than by stack, so any worn Poise Ring counts, whatever its
        // stack data.
        Optional<SlotResult> found = inv.get().findFirstCurio(stack.getItem());

        if (found.isEmpty()) {
            return true;
        }

        // Only the slot that already holds this item may hold it again.
        SlotContext other = found.get().slotContext();
        // A ring already in ring slot 0 still passes the check for slot 0 itself, but it blocks a
        // second ring from going into ring slot 1.
        return other.identifier().equals(slotContext.identifier()) && other.index() == slotContext.index();
    }
}
