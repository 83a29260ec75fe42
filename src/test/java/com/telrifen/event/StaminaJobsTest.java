/*
 * Tests the server player's stamina rules and the expiry of dodge invulnerability against the
 * shared TestGame world. Each test changes state through equipment, attribute modifiers, animation
 * calls or ticks, runs at least one TestGame.tick, and only then reads attribute values, effects
 * or the patch's stamina. The cases cover stamina bases reset at login and on dimension change,
 * guard class and damage multipliers chosen from the held items, the max-stamina floor of 4 and
 * the too_heavy_gear threshold below 9, how long regen is held after an attack and its cap, and
 * when dodge i-frames expire.
 */
package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.MediumRollAnimations;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModEffects;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.registry.entries.EpicFightItems;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.gamerule.EpicFightGameRules;

/** Jobs #5 (a server player's stamina rules) and #6 (dodge i-frames end after dodge.iframe_seconds). */
class StaminaJobsTest {
    /**
     * Tolerance for attribute values built from non-terminating products such as 110 × 4 / 3.
     */
    private static final double EPS = 1e-6;

    @BeforeEach
    void clear() {
        TestGame.clear();
    }

    private static PlayerPatch<?> patch(ServerPlayer player) {
        return EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
    }

    private static void equip(ServerPlayer player, EquipmentSlot slot, net.minecraft.world.item.Item item) {
        // A null item writes ItemStack.EMPTY, which clears the slot.
        player.setItemSlot(slot, item == null ? ItemStack.EMPTY : new ItemStack(item));
    }

    @Test
    void serverPlayerStaminaRules() {
        assertEquals(0, EpicFightGameRules.WEIGHT_PENALTY.getRuleValue(TestGame.level()), "forced at server start");

        // A player whose saved attributes carry other stamina bases gets the mod's bases at login.
        ServerPlayer player = new ServerPlayer(TestGame.level(), "Stamina");
        // Adding non-default bases before placeNewPlayer mimics saved attributes, and the login
        // path must overwrite them.
        player.getAttributes().add(EpicFightAttributes.MAX_STAMINA, 20.0);
        player.getAttributes().add(EpicFightAttributes.STAMINA_REGEN, 3.0);
        TestGame.LOADER.server().placeNewPlayer(player);
        assertEquals(15.0, player.getAttribute(EpicFightAttributes.MAX_STAMINA).getBaseValue());
        assertEquals(1.0, player.getAttribute(EpicFightAttributes.STAMINA_REGEN).getBaseValue());

        // Sword, empty offhand: SWORD guard class, two-handing x4/3 poise and x1.2 stance damage (tier 110 / 6).
        equip(player, EquipmentSlot.MAINHAND, Items.IRON_SWORD);
        TestGame.tick(1);
        // An iron sword with an empty offhand counts as two-handed: poise damage is 110 × 4/3 ≈
        // 146.67 and stance damage is 6 × 1.2 = 7.2.
        assertEquals(0.40, player.getAttributeValue(ModAttributes.GUARD_BOOST), EPS);
        assertEquals(0.55, player.getAttributeValue(ModAttributes.GUARD_EFFECTIVENESS), EPS);
        assertEquals(110.0 * 4 / 3, player.getAttributeValue(ModAttributes.POISE_DAMAGE), EPS);
        assertEquals(6.0 * 1.2, player.getAttributeValue(ModAttributes.STANCE_DAMAGE), EPS);

        // A shield in the offhand: its class wins, two-handing ends; 15 - 4 = 11 max stamina.
        equip(player, EquipmentSlot.OFFHAND, Items.SHIELD);
        TestGame.tick(1);
        assertEquals(0.65, player.getAttributeValue(ModAttributes.GUARD_BOOST), EPS);
        // The shield ends two-handing, so poise damage falls back to the plain tier value of 110.
        assertEquals(110.0, player.getAttributeValue(ModAttributes.POISE_DAMAGE), EPS);
        assertFalse(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));

        // Greatsword and shield: 15 - 3 - 4 = 8 < 9 gives too_heavy_gear; back to the sword removes it.
        equip(player, EquipmentSlot.MAINHAND, EpicFightItems.IRON_GREATSWORD.get());
        TestGame.tick(1);
        // 15 − 3 (greatsword) − 4 (shield) = 8, which is below 9, so the effect is applied.
        assertEquals(8.0, patch(player).getMaxStamina(), EPS);
        assertTrue(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));
        equip(player, EquipmentSlot.MAINHAND, Items.IRON_SWORD);
        TestGame.tick(1);
        assertFalse(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));

        // An attack with the sword (speed 1.6) holds regen for 1.85 / 1.6 s = 23 ticks.
        PlayerPatch<?> patch = patch(player);
        // Stamina is set to 5, below the sword's max of 11, so any regen shows as a rise above 5.
        patch.setStamina(5.0F);
        patch.attack(TestGame.spawn(EntityType.ZOMBIE, 1, 0, 0), Animations.SWORD_AUTO1);
        // 1.85 / 1.6 = 1.15625 s, which is 23.125 ticks at 20 per second and rounds down to 23, so
        // stamina is still exactly 5 here and only rises on the 24th tick.
        TestGame.tick(23);
        assertEquals(5.0F, patch.getStamina());
        TestGame.tick(1);
        assertTrue(patch.getStamina() > 5.0F);

        // Changing dimension sets the bases again.
        player.getAttribute(EpicFightAttributes.MAX_STAMINA).setBaseValue(30.0);
        player.getAttribute(EpicFightAttributes.STAMINA_REGEN).setBaseValue(2.0);
        // The bases are changed first, so the 15 and 1 read afterwards must come from the
        // dimension change.
        player.changeDimension(Level.NETHER);
        assertEquals(15.0, player.getAttribute(EpicFightAttributes.MAX_STAMINA).getBaseValue());
        assertEquals(1.0, player.getAttribute(EpicFightAttributes.STAMINA_REGEN).getBaseValue());
    }

    @Test
    void maxStaminaFloorKeepsOtherModifiersAndHeavyGearStartsBelowNine() {
        ServerPlayer player = TestGame.player("Floor", 0, 0, 0);
        AttributeInstance max = player.getAttribute(EpicFightAttributes.MAX_STAMINA);
        ResourceLocation load = ResourceLocation.fromNamespaceAndPath("test", "load");
        // Vanilla applies the operations in order: 15 − 12 = 3, then 3 + 3 × 0.5 = 4.5, then 4.5 ×
        // (1 − 0.5) = 2.25.
        max.addTransientModifier(new AttributeModifier(load, -12.0, Operation.ADD_VALUE));
        max.addTransientModifier(new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "base"), 0.5, Operation.ADD_MULTIPLIED_BASE));
        max.addTransientModifier(new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "total"), -0.5, Operation.ADD_MULTIPLIED_TOTAL));
        TestGame.tick(1);
        // (15 - 12) x 1.5 x 0.5 = 2.25 is lifted to the floor of 4 by one added amount; the others stay.
        assertEquals(4.0, max.getValue(), EPS);
        // Four modifiers means the three test ones plus a single modifier for the floor.
        assertEquals(4, max.getModifiers().size());
        assertTrue(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));

        // Without the load, 15 x 1.5 x 0.5 = 11.25: the floor's modifier is gone.
        max.removeModifier(load);
        TestGame.tick(1);
        // The value equals the raw 11.25, which shows the floor adds nothing once the value is
        // above 4.
        assertEquals(11.25, max.getValue(), EPS);
        assertFalse(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));

        // (15 - 3) x 0.75 = exactly 9 is not too heavy; just below is.
        max.addTransientModifier(new AttributeModifier(load, -3.0, Operation.ADD_VALUE));
        TestGame.tick(1);
        // (15 − 3) × 1.5 × 0.5 = 9.0 sits exactly on the threshold, so the comparison is strictly
        // below 9.
        assertEquals(9.0, max.getValue(), EPS);
        assertFalse(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));
        // The same id cannot be applied twice, so the −3 modifier is removed before −3.02 is
        // added.
        max.removeModifier(load);
        max.addTransientModifier(new AttributeModifier(load, -3.02, Operation.ADD_VALUE));
        TestGame.tick(1);
        // (15 − 3.02) × 0.75 = 8.985, which is just under 9.
        assertTrue(player.hasEffect(ModEffects.TOO_HEAVY_GEAR));
    }

    @Test
    void guardClassFromMainHandUnlessOffhandShieldAndPowerstanceCompounds() {
        // This anonymous Style defines nothing but its toString value, so that string is all that
        // marks it as powerstance.
        Style powerstance = new Style() {
            @Override public String toString() { return "er_animations:powerstance"; }
        };
        // The iron sword is swapped for an uchigatana-category capability that always reports
        // powerstance.
        EpicFightCapabilities.setItemCapability(Items.IRON_SWORD,
                new CapabilityItem(CapabilityItem.WeaponCategories.UCHIGATANA, Map.of()) {
                    @Override public Style getStyle(yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> p) {
                        return powerstance;
                    }
                });
        // The finally block clears the override even when an assertion fails, so later tests see
        // the default sword.
        try {
            ServerPlayer player = TestGame.player("Style", 0, 0, 0);
            equip(player, EquipmentSlot.MAINHAND, Items.IRON_SWORD);
            TestGame.tick(1);
            // Katana guard class; two-handing and powerstance multiply: x(4/3)^2 poise, x1.2 x1.4 stance.
            assertEquals(-0.05, player.getAttributeValue(ModAttributes.GUARD_RECOVERY), EPS);
            // Two-handing and powerstance each multiply poise damage by 4/3: 110 × 16/9 ≈ 195.56.
            // Stance damage is 6 × 1.2 × 1.4 = 6 × 1.68 = 10.08.
            assertEquals(110.0 * 16 / 9, player.getAttributeValue(ModAttributes.POISE_DAMAGE), EPS);
            assertEquals(6.0 * 1.68, player.getAttributeValue(ModAttributes.STANCE_DAMAGE), EPS);

            // A non-shield in the offhand: still the main hand's class, only powerstance remains.
            equip(player, EquipmentSlot.OFFHAND, Items.STICK);
            // A stick in the offhand ends two-handing but keeps the katana guard class, so only
            // powerstance's 4/3 and 1.4 remain.
            TestGame.tick(1);
            assertEquals(-0.05, player.getAttributeValue(ModAttributes.GUARD_RECOVERY), EPS);
            assertEquals(110.0 * 4 / 3, player.getAttributeValue(ModAttributes.POISE_DAMAGE), EPS);
            assertEquals(6.0 * 1.4, player.getAttributeValue(ModAttributes.STANCE_DAMAGE), EPS);
        } finally {
            EpicFightCapabilities.setItemCapability(Items.IRON_SWORD, null);
        }
    }

    @Test
    void regenWaitWithoutAttackIsCappedAtDodgeDelay() {
        ServerPlayer player = TestGame.player("Wait", 0, 0, 0);
        patch(player).resetActionTick();
        // 0.75 s × 20 = 15 ticks.
        TestGame.tick(1);
        // 30 ticks of wait are cut to 0.75 s = 15, then the patch's own tick counts one down.
        assertEquals(14, patch(player).getStaminaRegenAwaitTicks());
    }

    @Test
    void dodgeIFramesEndAfterConfiguredSeconds() {
        ServerPlayer player = TestGame.player("Dodger", 0, 0, 0);
        PlayerPatch<?> patch = patch(player);
        patch.playAnimationInstantly(Animations.BIPED_ROLL_FORWARD);
        // As DodgeIFrameMixin at the tail of StaticAnimation.begin.
        PoiseEventHandler.onAnimationBegin(player, Animations.BIPED_ROLL_FORWARD.get());
        TestGame.tick(10);
        assertFalse(PoiseEventHandler.isDodgeIFrameExpired(patch));
        TestGame.tick(1);
        // 0.55 s × 20 = 11 ticks, so the i-frames are still active after tick 10 and expired after
        // tick 11.
        assertTrue(PoiseEventHandler.isDodgeIFrameExpired(patch), "0.55 s = 11 ticks");

        // Once the dodge gives way to another clip, nothing is expired.
        patch.playAnimationInstantly(Animations.SWORD_AUTO1);
        // Expiry is judged only while the dodge clip is the current one.
        assertFalse(PoiseEventHandler.isDodgeIFrameExpired(patch));
    }

    @Test
    void mediumRollsAreNotCappedAsDodges() {
        ServerPlayer player = TestGame.player("Roller", 0, 0, 0);
        PlayerPatch<?> patch = patch(player);
        patch.playAnimationInstantly(MediumRollAnimations.FORWARD);
        PoiseEventHandler.onAnimationBegin(player, MediumRollAnimations.FORWARD.get());
        // Twelve ticks is past the 11-tick dodge limit, yet the medium roll is still playing and
        // is not reported as expired.
        TestGame.tick(12);
        assertSame(MediumRollAnimations.FORWARD.get(), patch.getAnimator().getPlayerFor(null).getRealAnimation().get());
        assertFalse(PoiseEventHandler.isDodgeIFrameExpired(patch));
    }
}
