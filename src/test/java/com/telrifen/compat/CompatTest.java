/*
 * Checks each bridge to another mod twice: once with that mod absent and once inside withMods,
 * which makes the game report it as loaded. withMods adds the ids to ModList and clears every
 * static Boolean field of the four compat classes to null, so their cached presence checks run
 * again, and it restores both in a finally block. setUp gives each test a fresh server player, and
 * tearDown clears the game and leaves the client. Tests cover a Curios poise ring, ParCool stamina
 * through its older and newer APIs, ParCool action timing, Combat Evolution executions, weapon
 * classes read from Armaments, cdmoveset executions and passive damage.
 */
package com.telrifen.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.alrex.parcool.api.action.ParCoolActionEvent;
import com.alrex.parcool.api.unstable.action.ParCoolActionEvent.StartEvent;
import com.alrex.parcool.common.action.Action;
import com.alrex.parcool.common.action.impl.Dodge;
import com.alrex.parcool.common.attachment.common.ReadonlyStamina;
import com.alrex.parcool.common.network.payload.StaminaProcessOnServerPayload;
import com.alrex.parcool.config.ParCoolConfig;
import com.alrex.parcool.extern.epicfight.EpicFightStaminaConsumePacket;
import com.er.gameasset.AssembledWeapons;
import com.er.gameasset.ERWeapons;
import com.er.weapon.ColossalGreatsword;
import com.er.weapon.DeclaredWeaponIdentity;
import com.telrifen.TestGame;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.api.ExecutionSignal;
import com.telrifen.api.ExternalHitPoise;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.compat.parcool.*;
import com.telrifen.config.PoiseConfig;
import com.telrifen.config.WeaponTier;
import com.telrifen.event.PassiveDamage;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModItems;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.corruptdog.cdm.api.animation.types.ExecutedAnimation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

/** JOBS #18: the bridges to other mods, with the other mod loaded and without it. */
public class CompatTest {
    /** A clip of cdmoveset's executions (its base class is a fake under src/test/java). */
    private static final AnimationManager.AnimationAccessor<ExecutedAnimation> EXECUTED = new AnimationManager
            .AnimationBuilder("cdmoveset").nextAccessor("biped/executed", a -> new ExecutedAnimation(0.0F, a, Armatures.BIPED));
    /**
     * The damage type id the Combat Evolution test registers if it is missing; that test also
     * creates a damage type tag with the same id.
     */
    private static final ResourceLocation EXECUTION = ResourceLocation.fromNamespaceAndPath("combat_evolution", "execution");

    /**
     * Like Runnable but allowed to throw checked exceptions, so a test body can call methods that
     * declare Exception.
     */
    public interface Body {
        void run() throws Exception;
    }

    /**
     * Runs the body as a game with these mods loaded would: ModList lists them and the compat
     * classes' cached presence probes (filled once in a game, with ModList complete) start unprobed.
     * Both are put back afterwards.
     */
    public static void withMods(Body body, String... modIds) throws Exception {
        // Kept in step with saved: the field at each index is restored to the value at the same
        // index.
        List<Field> probes = new ArrayList<>();
        List<Object> saved = new ArrayList<>();
        for (Class<?> c : List.of(ParCoolCompat.class, ParCoolStaminaBridge.class, CombatEvolutionCompat.class,
                ResurrectionCompat.class)) {
            for (Field f : c.getDeclaredFields()) {
                // Only boxed Boolean fields are probe caches, where null means not yet checked;
                // primitive booleans and every other field are left alone.
                if (f.getType() != Boolean.class) continue;
                f.setAccessible(true);
                probes.add(f);
                // Saved before being nulled, so the finally block restores whatever the game had
                // cached.
                saved.add(f.get(null));
                f.set(null, null);
            }
        }
        // Ids that ModList already reports are dropped, so only added ids are removed afterwards;
        // withMods(body, "parcool") with ParCool really loaded adds and removes nothing.
        List<String> added = new ArrayList<>(List.of(modIds));
        added.removeIf(ModList.get()::isLoaded);
        ModList.get().add(added.toArray(String[]::new));
        try {
            body.run();
        } finally {
            added.forEach(ModList.get()::remove);
            // Runs after the ids are removed, leaving each probe with its cached value from before
            // the call.
            for (int i = 0; i < probes.size(); i++) probes.get(i).set(null, saved.get(i));
        }
    }

    private ServerPlayer alex;

    @BeforeEach
    void setUp() {
        TestGame.clear();
        alex = TestGame.player("Alex", 0, 0, 0);
    }

    @AfterEach
    void tearDown() {
        TestGame.clear();
        TestGame.leaveClient();
    }

    private static Zombie zombie(double x) {
        return TestGame.sturdyZombie(x, 3);
    }

    private static double poiseLost(LivingEntity entity) {
        PoiseCapability poise = PoiseCapability.of(entity).orElseThrow();
        // Lost poise is max minus current, so 0 means the hit cost no poise at all.
        return poise.getMaxPoise() - poise.getCurrentPoise();
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    private static Object playing(LivingEntity entity) {
        // The real animation, so a link animation blending into a clip does not hide which clip is
        // running.
        return patch(entity).getAnimator().getPlayerFor(null).getRealAnimation();
    }

    @Test
    void curiosPoiseRingAddsTwentyPoiseAndOnlyOneIsWorn() throws Exception {
        Item ring = ModItems.POISE_RING.get();
        // Without Curios listed, the ring is not a curio.
        assertTrue(CuriosApi.getCurio(new ItemStack(ring)).isEmpty());
        withMods(() -> {
            // The game's common setup with Curios loaded.
            TestGame.LOADER.modBus().post(new FMLCommonSetupEvent()).runEnqueuedWork();
            TestGame.tick(1);
            PoiseCapability poise = PoiseCapability.of(alex).orElseThrow();
            // Max poise before any ring, the base for the +20 check.
            double bare = poise.getMaxPoise();
            ICuriosItemHandler curios = CuriosApi.getCuriosInventory(alex).orElseThrow();
            assertTrue(curios.setEquippedCurio("ring", 0, new ItemStack(ring)));
            // A second ring slot is refused while slot 0 holds a ring, so only one ring counts.
            assertFalse(curios.setEquippedCurio("ring", 1, new ItemStack(ring)));
            // Equipping slot 0 again replaces the ring there and is accepted.
            assertTrue(curios.setEquippedCurio("ring", 0, new ItemStack(ring)));
            TestGame.tick(1);
            assertEquals(bare + 20, poise.getMaxPoise());
            // Emptying the slot takes the 20 poise away again after the next tick.
            assertTrue(curios.setEquippedCurio("ring", 0, ItemStack.EMPTY));
            TestGame.tick(1);
            assertEquals(bare, poise.getMaxPoise());
        }, "curios");
    }

    @Test
    void parCoolLegacyHandlerShowsAndSpendsEpicFightStamina() throws Exception {
        LocalPlayer client = TestGame.client(alex);
        // No link while ParCool is not listed.
        assertFalse(ParCoolStaminaBridge.linkActiveFor(client));
        withMods(() -> {
            // StaminaTypeMixin gives a linked player this handler instead of ParCool's own.
            assertTrue(ParCoolStaminaBridge.linkActiveFor(client));
            EpicFightStaminaHandler handler = new EpicFightStaminaHandler();
            ReadonlyStamina shown = handler.initializeStamina(client, new ReadonlyStamina(false, 0, 0));
            // The handler reports 600 of 600 whatever values it is given.
            assertEquals(new ReadonlyStamina(false, 600, 600), shown);
            assertFalse(handler.shouldShowHUD(client));
            PacketDistributor.clearSent();
            handler.consume(client, shown, 80);
            // The tick sends the booked cost to the server as a payload, read back below.
            handler.onTick(client, shown);
            // ParCool's server side hands the amount to the player's own handler.
            int sent = ((StaminaProcessOnServerPayload) PacketDistributor.sent().get(0).payload()).value();
            new EpicFightStaminaHandler().processOnServer(alex, sent);
            PlayerPatch<?> server = EpicFightCapabilities.getEntityPatch(alex, PlayerPatch.class);
            // The modern test below sends 2.0 Epic Fight stamina for the same 80-point cost; 13.0
            // is what the server player has once it is applied.
            assertEquals(13.0F, server.getStamina(), 1e-4);
            // Spending through ParCool delays stamina regeneration, as an Epic Fight action does.
            assertEquals(PlayerPatch.ACTION_REGEN_DELAY, server.getStaminaRegenAwaitTicks());
            PoiseConfig.PARCOOL_EF_STAMINA.set(false);
            try {
                // Turning the config option off removes the link even with ParCool listed.
                assertFalse(ParCoolStaminaBridge.linkActiveFor(client));
            } finally {
                PoiseConfig.PARCOOL_EF_STAMINA.set(true);
            }
        }, "parcool");
        withMods(() -> {
            // EPGPC redirecting stamina to the paraglider takes the local player's link only.
            ParCoolConfig.Value<Object> type = ParCoolConfig.Client.getInstance().StaminaType;
            Object kept = type.get();
            assertTrue(ParCoolStaminaBridge.linkActiveFor(client));
            // With the paraglider stamina type, the local player loses the link but the server
            // player keeps it.
            type.set("PARAGLIDER");
            try {
                assertFalse(ParCoolStaminaBridge.linkActiveFor(client));
                assertTrue(ParCoolStaminaBridge.linkActiveFor(alex));
            } finally {
                type.set(kept);
            }
        }, "parcool", "epicfightparaglidercompat");
        withMods(() -> {
            // With the Epic Fight ParCool add-on, a dodge started in Epic Fight mode is not charged twice.
            EpicFightStaminaHandler handler = new EpicFightStaminaHandler();
            ReadonlyStamina shown = handler.initializeStamina(client, null);
            // Starting a dodge marks the next cost as already paid through Epic Fight.
            ParCoolStaminaBridge.onParCoolActionStart(new StartEvent(client, new Dodge()));
            PacketDistributor.clearSent();
            handler.consume(client, shown, 40);
            handler.onTick(client, shown);
            // The first cost after the dodge sends nothing.
            assertTrue(PacketDistributor.sent().isEmpty());
            handler.consume(client, shown, 40);
            handler.onTick(client, shown);
            // The mark covers one cost only; the next one is sent.
            assertEquals(1, PacketDistributor.sent().size());
        }, "parcool", "epicparcool");
    }

    @Test
    void parCoolModernProviderShowsAndSpendsEpicFightStamina() throws Exception {
        LocalPlayer client = TestGame.client(alex);
        // Without ParCool the provider books nothing, so its value stays at 600 after an 80-point
        // cost.
        ParCool4Stamina unlinked = ParCool4Stamina.PROVIDER.get(client, null);
        unlinked.consume(80);
        assertEquals(600.0, unlinked.value());
        withMods(() -> {
            // ParCool4ProviderMixin's condition for handing ParCool this provider.
            assertTrue(ParCoolCompat.modernApiPresent() && ParCoolCompat.configEnabled());
            ParCool4Stamina stamina = ParCool4Stamina.PROVIDER.get(client, null);
            assertEquals(600.0, stamina.max());
            assertFalse(stamina.showHud());
            stamina.consume(80);
            // The cost lowers the local value at once: 600 - 80 = 520.
            assertEquals(520.0, stamina.value());
            PacketDistributor.clearSent();
            stamina.tick();
            // The tick sends the 80 points as 2.0 Epic Fight stamina, and the shown value is back
            // at 600 afterwards.
            assertEquals(new EpicFightStaminaConsumePacket(2.0F), PacketDistributor.sent().get(0).payload());
            assertEquals(600.0, stamina.value());
            // A cost is booked only up to the stamina left.
            stamina.consume(100000);
            // A cost of 100000 brings the value only down to 0, and the provider then reports
            // itself exhausted.
            assertEquals(0.0, stamina.value());
            assertTrue(stamina.isExhausted());
        }, "parcool");
    }

    /** Whether ParCool4Actions cancels the action ParCool tries to start for Alex. */
    private boolean refused(Action action) {
        ParCoolActionEvent.TryToStart event = new ParCoolActionEvent.TryToStart(alex, action);
        // Passes the event straight to the handler, without the event bus.
        ParCool4Actions.starting(event);
        return event.isCanceled();
    }

    @Test
    void parCoolActionsWaitForTheReactionTiming() {
        // An action of no particular kind, used as a generic action such as a vault.
        Action vault = new Action() {};
        // A dodge is allowed while no reaction is playing.
        assertFalse(refused(new Dodge()));
        patch(alex).playAnimationSynchronized(ReactionAnimations.CLIPS.get("stagger_long_01"), 0.0F);
        AnimationPlayer player = patch(alex).getAnimator().getPlayerFor(null);
        // Ticks while the dodge is refused; the vault must be refused too, and the 40-tick cap
        // fails the test rather than looping forever.
        for (int ticks = 0; refused(new Dodge()); ticks++) {
            assertTrue(refused(vault) && ticks < 40);
            TestGame.tick(1);
        }
        // Dodge and walk timings of stagger_long_01 are 0.9 s; actions may start 0.05 s early.
        assertFalse(player.getAnimation().get().isLinkAnimation());
        // 0.9 s minus the 0.05 s allowance gives 0.85 s, within one tick (0.025 s either side).
        assertEquals(0.85F, player.getElapsedTime(), 0.025F);
        assertFalse(refused(vault));
    }

    @Test
    void combatEvolutionRescalesExecutionsAndTakesStanceBreaks() throws Exception {
        // Registered only when missing, so running the test again does not register the id twice.
        if (!BuiltInRegistries.byKey(Registries.DAMAGE_TYPE).containsKey(EXECUTION)) {
            BuiltInRegistries.byKey(Registries.DAMAGE_TYPE).register(EXECUTION, new DamageType("execution"));
        }
        TagKey<DamageType> executions = TagKey.create(Registries.DAMAGE_TYPE, EXECUTION);
        // Adds the execution type to its own tag, so hits of this type count as executions.
        executions.add(EXECUTION);
        alex.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5.0);
        DamageSource execution = alex.damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, EXECUTION), alex);
        try {
            Zombie plain = zombie(-2);
            plain.hurt(execution, 3.0F);
            // Without Combat Evolution listed, the 3.0 hit takes a full-health zombie from 20 to
            // 17.
            assertEquals(17.0F, plain.getHealth());
            // A stance hit of 1000 breaks the stance at once.
            ExternalHitPoise.fixed(plain, alex, 0, 1000, false, null);
            TestGame.tick(1);
            assertSame(StanceAnimations.STANCE_BROKEN, playing(plain));
            // Without Combat Evolution the mod's own stance break plays and the mob's AI is
            // switched off.
            assertTrue(plain.isNoAi());
            withMods(() -> {
                // Attack 5 x execution damage 2.0 x the attacker's execution signal 1.5.
                ExecutionSignal.setDamageMultiplier(alex, 1.5F);
                Zombie executed = zombie(0), resisting = zombie(2), broken = zombie(4);
                executed.hurt(execution, 3.0F);
                // 5 x 2.0 x 1.5 = 15 damage, leaving 20 - 15 = 5.
                assertEquals(5.0F, executed.getHealth(), 1e-4);
                resisting.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
                resisting.hurt(execution, 3.0F);
                // Resistance at amplifier 0 cuts the 15 by 20% to 12, leaving 8.
                assertEquals(8.0F, resisting.getHealth(), 1e-4);
                // A stance break goes to Epic Fight's neutralize stun; the mod neither holds nor freezes the mob.
                ExternalHitPoise.fixed(broken, alex, 0, 1000, false, null);
                TestGame.tick(1);
                assertSame(Animations.BIPED_COMMON_NEUTRALIZED, playing(broken));
                assertFalse(broken.isNoAi());
            }, "combat_evolution");
        } finally {
            // Removed in finally so the tag and the multiplier do not reach other tests.
            executions.remove(EXECUTION);
            ExecutionSignal.clearDamageMultiplier(alex);
        }
    }

    /** The poise damage modifier the held item's weapon tier gives (WeaponImpactHandler), null for no weapon. */
    private AttributeModifier weaponPoiseDamage(Item item) {
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // One tick lets the weapon handler set the modifier for the new item.
        TestGame.tick(1);
        return alex.getAttribute(ModAttributes.POISE_DAMAGE)
                .getModifier(ResourceLocation.fromNamespaceAndPath("epicfight_poise", "weapon_poise_damage"));
    }

    @Test
    void armamentsItemsClassifyThroughArmamentsCompat() {
        // Armaments' lists, as its (fake) classes report them.
        DeclaredWeaponIdentity.MELEE.add(Items.STICK);
        AssembledWeapons.TIERS.put(Items.STICK, "ASSEMBLY_POLEARM");
        ERWeapons.TACHIS.add(Items.IRON_AXE);
        ColossalGreatsword.ITEMS.add(Items.IRON_SWORD);
        try {
            assertEquals(WeaponTier.ASSEMBLY_POLEARM.baseDamage, weaponPoiseDamage(Items.STICK).amount());
            // An item on the tachi list gets the greatsword tier's poise damage.
            assertEquals(WeaponTier.GREATSWORD.baseDamage, weaponPoiseDamage(Items.IRON_AXE).amount());
            assertEquals(WeaponTier.COLOSSAL.baseDamage, weaponPoiseDamage(Items.IRON_SWORD).amount());
        } finally {
            // Lists are emptied in finally so no item keeps a tier after the test.
            DeclaredWeaponIdentity.MELEE.clear();
            AssembledWeapons.TIERS.clear();
            ERWeapons.TACHIS.clear();
            ColossalGreatsword.ITEMS.clear();
        }
        // With the lists emptied, the stick is no weapon and gives no modifier.
        assertNull(weaponPoiseDamage(Items.STICK));
    }

    @Test
    void cdmovesetExecutionsCountAsStanceLocks() throws Exception {
        Zombie free = zombie(-2);
        patch(free).playAnimationInstantly(EXECUTED);
        TestGame.tick(1);
        ExternalHitPoise.fixed(free, alex, 30, 0, false, null);
        // Without cdmoveset the execution clip is an ordinary animation, and the hit costs the
        // full 30 poise.
        assertEquals(30, poiseLost(free), 1e-9);
        withMods(() -> {
            Zombie executed = zombie(2);
            patch(executed).playAnimationInstantly(EXECUTED);
            TestGame.tick(1);
            ExternalHitPoise.fixed(executed, alex, 30, 0, false, null);
            // With cdmoveset listed, the executed mob counts as stance-locked and loses no poise.
            assertEquals(0, poiseLost(executed));
            executed.knockback(1.0, 0, 1);
            // Knockback leaves its horizontal motion at 0 too.
            assertEquals(0.0, executed.getDeltaMovement().horizontalDistanceSqr());
        }, "cdmoveset");
    }

    @Test
    void passiveDamageCausesNoImpact() {
        Zombie hurt = zombie(-2), bled = zombie(0), struck = zombie(2);
        TestGame.tick(1);
        hurt.hurt(alex.damageSources().source(DamageTypes.MAGIC, alex), 1.0F);
        // SimplyBleedPassiveMixin passes Simply Swords' bleed source through PassiveDamage.mark.
        bled.hurt(PassiveDamage.mark(alex.damageSources().source(DamageTypes.MAGIC, alex)), 1.0F);
        TestGame.tick(1);
        // Unmarked magic damage costs poise.
        assertTrue(poiseLost(hurt) > 0);
        // The same damage, marked as passive, costs none.
        assertEquals(0, poiseLost(bled));
        // A marked Epic Fight hit: no poise cost and no stun.
        struck.hurt(PassiveDamage.mark(new EpicFightDamageSource(alex.damageSources().playerAttack(alex))
                .setStunType(StunType.LONG)), 1.0F);
        assertEquals(0, poiseLost(struck));
        // The long stun the source asks for is not played.
        assertNotSame(Animations.BIPED_HIT_LONG, playing(struck));
    }
}
