package com.telrifen.api;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.DrinkTimeline;
import com.telrifen.animation.DrinkTimeline.Phase;
import com.telrifen.animation.DrinkingAnimations;
import com.telrifen.network.DrinkingSyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** JOBS #14: another mod's drink for a player, its phases, its ends and its sync to the client. */
class DrinkingTest {
    private static final ResourceLocation POTION = ResourceLocation.withDefaultNamespace("potion");
    private static final List<DrinkRecoveryEvent> RECOVERED = new ArrayList<>();

    static {
        TestGame.level();
        NeoForge.EVENT_BUS.addListener(DrinkRecoveryEvent.class, RECOVERED::add);
    }

    private ServerPlayer alex;
    private LocalPlayer client;
    private int sips;
    private int finished;
    private boolean flaskFull;

    @BeforeEach
    void setUp() {
        TestGame.clear();
        RECOVERED.clear();
        join();
    }

    @AfterEach
    void tearDown() {
        TestGame.clear();
        TestGame.leaveClient();
    }

    /** Alex logs in at the origin and his client joins; the counters start over. */
    private void join() {
        alex = TestGame.player("Alex", 0, 0, 0);
        client = TestGame.client(alex);
        sips = finished = 0;
        flaskFull = true;
    }

    /** The other mod's drink: each consume counts a sip and succeeds while the flask is full. */
    private boolean drink(double speed) {
        return DrinkingRuntime.startWithVisual(alex, () -> { sips++; return flaskFull; }, () -> speed,
                () -> finished++, POTION);
    }

    private static AssetAccessor<? extends StaticAnimation> playing(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class).getAnimator()
                .getPlayerFor(null).getRealAnimation();
    }

    @Test
    void anotherModsDrinkPlaysSipsRecoversAndTheClientFollowsTheServer() {
        assertTrue(drink(2.0));
        UUID id = DrinkingRuntime.currentRecoveryId(alex);
        assertSame(DrinkingAnimations.DRINK, playing(alex));
        // The sync payload reached Alex's client: its copy plays the clip and shows the visual item.
        assertSame(DrinkingAnimations.DRINK, playing(client));
        assertEquals(POTION, DrinkingRuntime.visualItem(client));
        assertTrue(DrinkingRuntime.displayItem(client).is(Items.POTION));

        // At speed 2 a tick is 0.1 s of drink: the consume point (0.6 + 16/60 s) is passed on tick 9.
        TestGame.tick(8);
        assertEquals(0, sips);
        TestGame.tick(1);
        assertEquals(1, sips);
        // LOWER begins at 1.6 s; actions unlock 0.2 s into it. The client's view runs at the
        // server's speed (its own guess before the first payload is speed 1).
        TestGame.tick(8);
        assertFalse(DrinkingRuntime.actionAllowed(client));
        TestGame.tick(1);
        assertTrue(DrinkingRuntime.actionAllowed(client));
        assertTrue(DrinkingRuntime.active(client));

        // LOWER ends at 0.6 + 1.0 + 4/3 s = 2.93 s, on tick 30: the recovery event and the callback.
        TestGame.tick(11);
        assertTrue(RECOVERED.isEmpty());
        assertEquals(0, finished);
        TestGame.tick(1);
        assertEquals(1, RECOVERED.size());
        assertSame(alex, RECOVERED.get(0).getPlayer());
        assertEquals(id, RECOVERED.get(0).getRecoveryId());
        assertEquals(1, finished);
        assertEquals(1, sips);
        assertNull(DrinkingRuntime.currentRecoveryId(alex));
        assertNotSame(DrinkingAnimations.DRINK, playing(alex));
        assertFalse(DrinkingRuntime.active(client));
        assertNotSame(DrinkingAnimations.DRINK, playing(client));
    }

    @Test
    void aRepeatAddsASipOrRestartsTheDrinkFromLower() {
        // Asked during SIP: the sip ends at 0.6 s and a second one starts (consume on tick 30).
        assertTrue(drink(1.0));
        UUID id = DrinkingRuntime.currentRecoveryId(alex);
        TestGame.tick(20);
        assertTrue(DrinkingRuntime.requestRepeat(alex));
        TestGame.tick(9);
        assertEquals(1, sips);
        TestGame.tick(1);
        assertEquals(2, sips);
        // 1.2 s to the second sip, then 1.0 s of sip and 4/3 s of LOWER: recovery on tick 71, once.
        TestGame.tick(40);
        assertTrue(RECOVERED.isEmpty());
        TestGame.tick(1);
        assertEquals(List.of(id), RECOVERED.stream().map(DrinkRecoveryEvent::getRecoveryId).toList());
        assertEquals(1, finished);

        // Asked in LOWER once actions unlock (0.2 s in, tick 36): a fresh drink with a new identity.
        RECOVERED.clear();
        sips = finished = 0;
        assertTrue(drink(1.0));
        UUID first = DrinkingRuntime.currentRecoveryId(alex);
        TestGame.tick(35);
        assertTrue(DrinkingRuntime.requestRepeat(alex));
        assertEquals(first, DrinkingRuntime.currentRecoveryId(alex));
        TestGame.tick(1);
        assertTrue(DrinkingRuntime.requestRepeat(alex));
        UUID second = DrinkingRuntime.currentRecoveryId(alex);
        assertNotEquals(first, second);
        TestGame.tick(58);
        assertTrue(RECOVERED.isEmpty());
        TestGame.tick(1);
        assertEquals(List.of(second), RECOVERED.stream().map(DrinkRecoveryEvent::getRecoveryId).toList());
        assertEquals(2, sips);
        assertEquals(1, finished);
        assertFalse(DrinkingRuntime.requestRepeat(alex));
    }

    @Test
    void attacksWaitForTheCancelWindowAndEveryEndInterruptsWithoutRecovery() {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 1, 0, 0);
        float health = zombie.getHealth();
        assertTrue(drink(1.0));
        TestGame.tick(20);
        // Walking only in SIP: sprinting is stopped; an attack is refused and the drink goes on.
        alex.setSprinting(true);
        alex.attack(zombie);
        TestGame.tick(1);
        assertFalse(alex.isSprinting());
        assertEquals(health, zombie.getHealth());
        assertTrue(DrinkingRuntime.active(alex));
        // LOWER from tick 32, actions from tick 36: the attack lands and ends the drink.
        TestGame.tick(15);
        alex.attack(zombie);
        assertTrue(zombie.getHealth() < health);
        assertFalse(DrinkingRuntime.active(alex));
        assertEquals(1, finished);

        ResourceKey<Registry<Level>> dimension = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
        ResourceKey<Level> overworld = ResourceKey.create(dimension, ResourceLocation.withDefaultNamespace("overworld"));
        ResourceKey<Level> nether = ResourceKey.create(dimension, ResourceLocation.withDefaultNamespace("the_nether"));
        Map<String, Consumer<ServerPlayer>> ends = Map.of(
                "cancel", DrinkingRuntime::cancel,
                "death", p -> p.hurt(p.damageSources().genericKill(), 1000.0F),
                "logout", p -> TestGame.LOADER.server().getPlayerList().remove(p),
                "dimension change", p -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, overworld, nether)),
                // Moving once spells and jumps unlock in LOWER (0.3 s in).
                "movement", p -> { TestGame.tick(24); p.setDeltaMovement(new Vec3(0.2, 0, 0)); TestGame.tick(1); },
                "failed consume", p -> { flaskFull = false; TestGame.tick(18); });
        ends.forEach((what, end) -> {
            TestGame.clear();
            join();
            RECOVERED.clear();
            assertTrue(drink(1.0), what);
            TestGame.tick(14);
            end.accept(alex);
            assertFalse(DrinkingRuntime.active(alex), what);
            assertEquals(1, finished, what);
            // The client got INTERRUPTED: its view and clip are gone.
            assertFalse(DrinkingRuntime.active(client), what);
            assertNotSame(DrinkingAnimations.DRINK, playing(client), what);
            TestGame.tick(60);
            assertTrue(RECOVERED.isEmpty(), what);
            assertEquals(1, finished, what);
        });
    }

    @Test
    void onlyAnIdlePlayerOnTheServerStandingOnTheGroundCanStart() {
        alex.setPos(0, 2, 0);
        assertFalse(drink(1.0));
        alex.setPos(0, 0, 0);
        alex.setGameMode(GameType.SPECTATOR);
        assertFalse(drink(1.0));
        alex.setGameMode(GameType.SURVIVAL);
        assertFalse(DrinkingRuntime.start(client, () -> true, () -> 1.0, () -> { }));
        EpicFightCapabilities.getEntityPatch(alex, LivingEntityPatch.class).playAnimationSynchronized(Animations.BIPED_HIT_LONG, 0.0F);
        assertFalse(drink(1.0));
        TestGame.tick(40);
        assertTrue(drink(1.0));
        assertFalse(drink(1.0));
        assertEquals(0, finished);
    }

    @Test
    void aPlayerWhoStartsTrackingTheDrinkerGetsItsState() {
        TestGame.spawn(EntityType.ZOMBIE, 3, 0, 0);
        assertTrue(drink(1.5));
        TestGame.tick(10);
        PacketDistributor.clearSent();
        ServerPlayer bea = TestGame.player("Bea", 4, 0, 0);
        List<PacketDistributor.Sent> drinks = PacketDistributor.sent().stream()
                .filter(s -> s.payload() instanceof DrinkingSyncPacket).toList();
        assertEquals(1, drinks.size());
        assertSame(bea, drinks.get(0).to());
        DrinkingSyncPacket packet = (DrinkingSyncPacket) drinks.get(0).payload();
        assertEquals(alex.getId(), packet.entityId());
        assertEquals(Phase.SIP, packet.snapshot().phase());
        assertEquals(0.15, packet.snapshot().elapsed(), 1e-6);
        assertEquals(1.5, packet.speed());
        assertEquals(POTION, packet.visualItem());
    }

    @Test
    void timelineWindowsAndPhases() {
        DrinkTimeline clock = new DrinkTimeline(false);
        // RAISE: walking only from 7/30 s; regen slows from 0.2 s.
        clock.advance(0.2, 1.0, () -> true);
        assertFalse(clock.walkingOnly());
        assertEquals(0.4, clock.staminaRegenMultiplier());
        clock.advance(0.05, 1.0, () -> true);
        assertTrue(clock.walkingOnly());
        // One step may cross phases: 0.6 s RAISE, consume at 16/60 s into SIP, LOWER at 1.6 s.
        int[] consumed = {0};
        assertFalse(clock.advanceAndCheckRecovery(0.7, 1.0, () -> ++consumed[0] > 0));
        assertEquals(Phase.SIP, clock.phase());
        assertEquals(1, consumed[0]);
        assertEquals(0.2, clock.staminaRegenMultiplier());
        assertFalse(clock.actionCancelable());
        clock.advance(0.8, 1.0, () -> true);
        assertEquals(Phase.LOWER, clock.phase());
        // LOWER: actions at 0.2 s, spells and jumps at 0.3 s, walking free and full regen after.
        assertEquals(1.75, clock.poseTime(), 1e-9);
        assertFalse(clock.actionCancelable());
        clock.advance(0.05, 1.0, () -> true);
        assertTrue(clock.actionCancelable());
        assertFalse(clock.spellOrJumpCancelable());
        assertTrue(clock.walkingOnly());
        clock.advance(0.1, 1.0, () -> true);
        assertTrue(clock.spellOrJumpCancelable());
        assertFalse(clock.walkingOnly());
        assertEquals(1.0, clock.staminaRegenMultiplier());
        // A repeat is only taken in RAISE or SIP.
        int revision = clock.revision();
        clock.requestRepeat();
        assertEquals(revision, clock.revision());
        assertTrue(clock.advanceAndCheckRecovery(0.55, 2.0, () -> true));
        assertEquals(Phase.FINISHED, clock.phase());
        assertEquals(1, consumed[0]);

        // A repeat asked after 0.6 s of sip ends the sip at once; only one can be pending.
        DrinkTimeline repeat = new DrinkTimeline(false);
        repeat.advance(1.0, 1.25, () -> true);
        repeat.requestRepeat();
        revision = repeat.revision();
        repeat.requestRepeat();
        assertEquals(revision, repeat.revision());
        repeat.advance(0.05, 1.0, () -> true);
        assertEquals(Phase.SIP, repeat.phase());
        assertEquals(0.05, repeat.elapsed(), 1e-9);
        assertFalse(repeat.snapshot().repeatRequested());

        // A failed consume empties the flask: EMPTY, then FINISHED without recovery.
        DrinkTimeline dry = new DrinkTimeline(false);
        assertFalse(dry.advanceAndCheckRecovery(0.9, 1.0, () -> false));
        assertEquals(Phase.EMPTY, dry.phase());
        assertFalse(dry.advanceAndCheckRecovery(1.0, 3.0, () -> true));
        assertEquals(Phase.FINISHED, dry.phase());

        // Interrupt ends a running clock; snapshots carry the state and reject impossible ones.
        DrinkTimeline copy = DrinkTimeline.restore(repeat.snapshot());
        assertEquals(repeat.snapshot(), copy.snapshot());
        copy.interrupt();
        assertEquals(Phase.INTERRUPTED, copy.phase());
        assertTrue(copy.actionCancelable());
        assertThrows(IllegalArgumentException.class, () -> new DrinkTimeline.Snapshot(Phase.SIP, 3.5, false, false, false, 0));
        assertThrows(IllegalArgumentException.class, () -> repeat.advance(0.05, 0.0, () -> true));
    }
}
