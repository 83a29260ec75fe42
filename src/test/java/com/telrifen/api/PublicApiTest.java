/*
 * Checks that calls another mod makes into the public API change the poise, stance, stun and roll
 * results on the next hit, roll or tick. Each test starts from a cleared game where the player
 * Alex holds an iron sword. It spawns zombies at separate x positions so each call lands on its
 * own target, and ticks once before calling the API. The helpers then read the poise or stance
 * each target lost, or the clip it is playing. The game is cleared again after each test.
 */
package com.telrifen.api;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.MediumRollAnimations;
import com.telrifen.animation.MediumRollTiming;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;
import com.telrifen.data.MeleeImpact;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModEffects;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** JOBS #17: another mod's calls of the public API change what the mod computes on the next hit or roll. */
class PublicApiTest {
    /**
     * Every accessor below is built under the "othermod" namespace, so the registrations in these
     * tests come from a mod other than this one.
     */
    private static final AnimationManager.AnimationBuilder OTHER_MOD = new AnimationManager.AnimationBuilder("othermod");
    /**
     * The five attacks share one identical phase and differ only in their id. Any difference in
     * what they cost a target must therefore come from the multipliers registered against that id.
     */
    private static final AnimationManager.AnimationAccessor<ComboAttackAnimation> SLASH = attack("slash"),
            CLEAVE = attack("cleave"), THRUST = attack("thrust"), STAB = attack("stab"), BASH = attack("bash");
    /**
     * This is a non-attack clip. It only serves as the windup that a poise bonus and hyper armor
     * are registered against.
     */
    private static final AnimationManager.AnimationAccessor<StaticAnimation> WINDUP =
            OTHER_MOD.nextAccessor("biped/windup", a -> new StaticAnimation(0.0F, true, a, Armatures.BIPED));
    /** An attack id the test data pack's cow profile rates at 60 poise. */
    private static final ResourceLocation COW_CHARGE = ResourceLocation.fromNamespaceAndPath("epicfight_poise", "test/cow_charge");

    /**
     * Builds a combo attack with a single main-hand phase on the right-hand tool joint, using the
     * same timings for every name.
     */
    private static AnimationManager.AnimationAccessor<ComboAttackAnimation> attack(String name) {
        return OTHER_MOD.nextAccessor("biped/" + name, a -> new ComboAttackAnimation(0.1F, a, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, 0.1F, 0.15F, 0.25F, 0.4F, Float.MAX_VALUE, InteractionHand.MAIN_HAND,
                        Armatures.BIPED.get().toolR, null)));
    }

    /**
     * Ids for the context providers, kept in the other mod's namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("othermod", path);
    }

    private ServerPlayer alex;
    private PlayerPatch<?> alexPatch;

    /**
     * The game is cleared before Alex is spawned. The patch is fetched after the sword is equipped
     * so that it reflects the held item.
     */
    @BeforeEach
    void setUp() {
        TestGame.clear();
        alex = TestGame.player("Alex", 0, 0, 0);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        alexPatch = EpicFightCapabilities.getEntityPatch(alex, PlayerPatch.class);
    }

    @AfterEach
    void tearDown() {
        TestGame.clear();
    }

    private static Zombie zombie(double x) {
        return TestGame.sturdyZombie(x, 2);
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    /**
     * Each helper throws if the capability is absent, so a target that never got one fails the
     * test instead of reading zero.
     */
    private static double maxPoise(LivingEntity entity) {
        return PoiseCapability.of(entity).orElseThrow().getMaxPoise();
    }

    /**
     * Returns max minus current, so an untouched target reads 0.
     */
    private static double poiseLost(LivingEntity entity) {
        return maxPoise(entity) - PoiseCapability.of(entity).orElseThrow().getCurrentPoise();
    }

    private static double stanceLost(LivingEntity entity) {
        StanceCapability stance = StanceCapability.of(entity).orElseThrow();
        return stance.getMaxStance() - stance.getCurrentStance();
    }

    /**
     * Returns the clip actually playing, which the tests compare by identity with Epic Fight's
     * stun clips.
     */
    private static Object playing(LivingEntity entity) {
        return patch(entity).getAnimator().getPlayerFor(null).getRealAnimation();
    }

    @Test
    void externalHitsCostPoiseAndStanceAndStun() {
        Zombie scaled = zombie(-3), longStun = zombie(-1), shortStun = zombie(1), status = zombie(3);
        // One tick lets the spawned zombies and Alex's attributes settle before the attribute
        // values are read.
        TestGame.tick(1);
        double poiseDamage = alex.getAttributeValue(ModAttributes.POISE_DAMAGE);
        double stanceDamage = alex.getAttributeValue(ModAttributes.STANCE_DAMAGE);
        assertTrue(poiseDamage > 0 && stanceDamage > 0);
        // Scales Alex's own poise damage by 0.5 and his stance damage by 2.0. If poise damage were
        // 10 and stance damage 5, the zombie would lose 5 poise and 10 stance.
        ExternalHitPoise.weaponScaled(scaled, alex, 0.5, 2.0);
        assertEquals(poiseDamage * 0.5, poiseLost(scaled), 1e-9);
        assertEquals(stanceDamage * 2.0, stanceLost(scaled), 1e-9);
        // Fixed damage that breaks poise stuns: long when asked for, else short.
        ExternalHitPoise.fixed(longStun, alex, 5000, 0, true, alex.position());
        assertSame(Animations.BIPED_HIT_LONG, playing(longStun));
        ExternalHitPoise.fixed(shortStun, alex, 5000, 0, false, null);
        assertSame(Animations.BIPED_HIT_SHORT, playing(shortStun));
        // Status poise is a fixed 200, halved under hyper armor.
        assertFalse(ExternalHitPoise.statusBreak(status, alex));
        assertEquals(200, poiseLost(status), 1e-9);
        status.addEffect(new MobEffectInstance(ModEffects.HYPER_ARMOR, 40));
        ExternalHitPoise.statusBreak(status, alex);
        assertEquals(300, poiseLost(status), 1e-9);
    }

    @Test
    void attackIdsPickTheDataPackProfileOfAnAttackerWithoutEpicFight() {
        Cow cow = TestGame.spawn(EntityType.COW, 0, 0, 4);
        Zombie marked = zombie(-2), bound = zombie(0), unbound = zombie(2);
        TestGame.tick(1);
        ExternalHitPoise.beginAttack(cow, COW_CHARGE, 20);
        // The weapon scales of 1 and 1 leave the profile's 60 unchanged.
        ExternalHitPoise.weaponScaled(marked, cow, 1, 1);
        assertEquals(60, poiseLost(marked), 1e-9);
        // Closed: the hit names no attack and no damage type, so the profile has nothing for it.
        ExternalHitPoise.endAttack(cow);
        ExternalHitPoise.weaponScaled(marked, cow, 1, 1);
        assertEquals(60, poiseLost(marked), 1e-9);
        // A projectile bound to the attack: its hit counts as the charge (queued, applied next tick).
        Arrow arrow = TestGame.spawn(EntityType.ARROW, 0, 1, 3);
        ExternalHitPoise.bindAttack(arrow, COW_CHARGE);
        bound.hurt(cow.damageSources().arrow(arrow, cow), 1.0F);
        unbound.hurt(cow.damageSources().arrow(TestGame.spawn(EntityType.ARROW, 2, 1, 3), cow), 1.0F);
        // Bound projectile hits are queued, so one tick must pass before the poise loss shows.
        TestGame.tick(1);
        // 60, less one tick of regeneration (0.5 % of max).
        assertEquals(60, poiseLost(bound), maxPoise(bound) * 0.005 + 1e-9);
        assertEquals(0, poiseLost(unbound), 1e-9);
    }

    @Test
    void animationPoiseBonusesRaisePoiseAndGrantHyperArmor() {
        Zombie winding = zombie(-2), blessed = zombie(2);
        TestGame.tick(1);
        double natural = maxPoise(winding);
        AnimationPoiseBonuses.registerBonus(WINDUP.registryName(), 40, true);
        patch(winding).playAnimationInstantly(WINDUP);
        UUID id = blessed.getUUID();
        AnimationPoiseBonuses.registerContext(id("blessing"),
                e -> e.getUUID().equals(id) ? new AnimationPoiseBonuses.Bonus(15, false) : AnimationPoiseBonuses.NONE);
        AnimationPoiseBonuses.registerExactContext(id("ward"),
                e -> e.getUUID().equals(id) ? new AnimationPoiseBonuses.Bonus(5, false) : AnimationPoiseBonuses.NONE);
        // A provider that throws is passed over; the others still count.
        AnimationPoiseBonuses.registerContext(id("broken"), e -> {
            throw new IllegalStateException("broken provider");
        });
        // Bonuses are applied on the tick, so max poise is read only afterwards.
        TestGame.tick(1);
        assertEquals(natural + 40, maxPoise(winding), 1e-9);
        assertTrue(winding.hasEffect(ModEffects.HYPER_ARMOR));
        assertEquals(natural + 20, maxPoise(blessed), 1e-9);
        assertFalse(blessed.hasEffect(ModEffects.HYPER_ARMOR));
        // Hyper armor from the windup halves the fixed 20 to 10.
        ExternalHitPoise.fixed(winding, alex, 20, 0, false, null);
        assertEquals(10, poiseLost(winding), 1e-9);
    }

    @Test
    void attackMultipliersAndMeleeImpactScaleTheNextEpicFightHit() {
        Zombie[] targets = {zombie(-4), zombie(-2), zombie(0), zombie(2), zombie(4)};
        TestGame.tick(1);
        PoiseAttackMultipliers.register(CLEAVE, 2.0);
        StanceAttackMultipliers.register(CLEAVE, 3.0);
        PoiseAttackMultipliers.registerMultiplier(THRUST.registryName(), 0.5);
        StanceAttackMultipliers.registerFlat(THRUST.registryName(), 10);
        PoiseAttackMultipliers.registerContext(id("stab"),
                (attacker, animation) -> animation == STAB.get() ? 3.0 : null);
        StanceAttackMultipliers.registerContext(id("stab"),
                (attacker, animation) -> animation == STAB.get() ? 0.5 : null);
        MeleeHitPoise.registerContext(id("bash"),
                (attacker, animation) -> animation == BASH.get() ? new MeleeImpact(5, 1, false) : null);

        AnimationManager.AnimationAccessor<?>[] attacks = {SLASH, CLEAVE, THRUST, STAB, BASH};
        for (int i = 0; i < attacks.length; i++) {
            // The array erases the generic type, so each accessor is cast back to an attack
            // accessor before attack is called.
            assertTrue(alexPatch.attack(targets[i], (AnimationManager.AnimationAccessor<? extends AttackAnimation>) attacks[i]));
        }
        double poise = poiseLost(targets[0]), stance = stanceLost(targets[0]);
        assertTrue(poise > 0 && stance > 0);
        assertEquals(2.0 * poise, poiseLost(targets[1]), 1e-9);
        assertEquals(3.0 * stance, stanceLost(targets[1]), 1e-9);
        assertEquals(0.5 * poise, poiseLost(targets[2]), 1e-9);
        assertEquals(10, stanceLost(targets[2]), 1e-9);
        assertEquals(3.0 * poise, poiseLost(targets[3]), 1e-9);
        assertEquals(0.5 * stance, stanceLost(targets[3]), 1e-9);
        assertEquals(5, poiseLost(targets[4]), 1e-9);
        assertEquals(1, stanceLost(targets[4]), 1e-9);
    }

    @Test
    void weaponStaggerDefaultsGradeAnItemByItsEpicFightCategory() {
        assertNull(WeaponStaggerDefaults.forItem(new ItemStack(Items.STICK)));
        EpicFightCapabilities.setItemCapability(Items.STICK, new CapabilityItem(CapabilityItem.WeaponCategories.GREATSWORD, Map.of()));
        try {
            assertEquals("medium", WeaponStaggerDefaults.forItem(new ItemStack(Items.STICK)));
        } finally {
            EpicFightCapabilities.setItemCapability(Items.STICK, null);
        }
        // A category from another namespace with unusual casing still grades as long. The wand
        // category has no grade.
        assertEquals("long", WeaponStaggerDefaults.forCategory("othermod:Colossal-Sword"));
        assertNull(WeaponStaggerDefaults.forCategory("othermod:wand"));
    }

    @Test
    void rollRuntimePicksTheNpcRollThatDodgesTheNextHit() {
        Zombie zombie = zombie(0);
        TestGame.tick(1);
        LivingEntityPatch<?> patch = patch(zombie);
        assertSame(MediumRollAnimations.LIGHT_LEFT, RollRuntime.selectNpc(patch, MediumRollTiming.LEFT, true));
        assertSame(MediumRollAnimations.FORWARD, RollRuntime.selectPlayer(alexPatch, MediumRollTiming.FORWARD));
        zombie.getAttribute(EpicFightAttributes.MAX_STAMINA).setBaseValue(5.0);
        assertSame(MediumRollAnimations.HEAVY_BACKWARD, RollRuntime.selectNpc(patch, MediumRollTiming.BACKWARD, true));
        zombie.getAttribute(EpicFightAttributes.MAX_STAMINA).setBaseValue(15.0);

        // With false as the last argument, forward still selects the standard medium roll, whose
        // profile supplies the invulnerable window used below.
        AssetAccessor<? extends StaticAnimation> roll = RollRuntime.selectNpc(patch, MediumRollTiming.FORWARD, false);
        assertSame(MediumRollAnimations.FORWARD, roll);
        assertSame(RollRuntime.MEDIUM, RollRuntime.profile(roll.get()));
        patch.playAnimationSynchronized(roll, 0.0F);
        TestGame.tick(3);
        // Three ticks after the roll starts synchronized, 3 of its 9 invulnerable ticks have
        // elapsed, and secondary attacks stay blocked.
        assertEquals(3, RollRuntime.elapsedTicks(patch, roll.get()));
        assertTrue(RollRuntime.secondaryAttackBlocked(zombie));
        float health = zombie.getHealth();
        alexPatch.attack(zombie, SLASH);
        assertEquals(health, zombie.getHealth());
        // The medium roll's 9 invulnerable ticks are over: the next hit lands.
        TestGame.tick(6);
        // Vanilla's hurt cooldown from the blocked SLASH is cleared, so only the roll could still
        // stop CLEAVE.
        zombie.invulnerableTime = 0;
        alexPatch.attack(zombie, CLEAVE);
        assertTrue(zombie.getHealth() < health);
    }
}
