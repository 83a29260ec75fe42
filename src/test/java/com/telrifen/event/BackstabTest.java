/*
 * Drives backstabs and front criticals through the running game. Each test places zombies and
 * sword-holding players at set coordinates and yaws and starts an Epic Fight combo swing. It then
 * advances ticks and checks the clip each side plays, where the attacker was moved, health,
 * invulnerability and body collision. The entities live in TestGame's shared world, so clear runs
 * before every test and again before each sub-scene inside a test. BackstabController.owns tells
 * whether an entity is still held by a critical, and the geometry test calls the BackstabGeometry
 * checks directly with positions and yaws.
 */
package com.telrifen.event;

import static com.telrifen.TestGame.clip;
import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.BackstabAnimations;
import com.telrifen.capability.StanceCapability;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job 9: backstab and front critical (BackstabEvents → BackstabController) in the loader-started game. */
class BackstabTest {
    /**
     * Each test starts from an empty world, so no entity or capture from an earlier test can still
     * be held.
     */
    @BeforeEach
    void clear() {
        TestGame.clear();
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        // Every helper that reads a clip or plays an animation goes through this Epic Fight patch.
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    private static AnimationPlayer animator(LivingEntity entity) {
        // The server-side player of the animator, whose elapsed time the tests poll and set.
        return patch(entity).getServerAnimator().animationPlayer;
    }

    /** The clip the entity plays (through a link, the clip it leads to). */
    private static Zombie zombie(double x, double z, float yaw, float health) {
        // Spawns at ground level at the origin height. The capture test fails a check by changing
        // only yBodyRot, so the body yaw is set along with the head yaw.
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, x, 0, z);
        zombie.setYRot(yaw);
        zombie.yBodyRot = yaw;
        // The maximum is raised before setHealth, because vanilla clamps health to the maximum.
        // 200 keeps a zombie alive through a strike, while 20 lets the critical kill it.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth(health);
        return zombie;
    }

    private static ServerPlayer swordsman(String name, double x, double z, float yaw) {
        ServerPlayer player = TestGame.player(name, x, 0, z);
        player.setYRot(yaw);
        // The sword matters: the "no weapon" scene shows that an empty hand starts nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        return player;
    }

    /** An Epic Fight combo swing starts; the mod looks at it on the next tick. */
    private static void swing(ServerPlayer player) {
        // Starts the first sword combo clip at once. The test then looks at whether the mod
        // replaced it after a tick.
        patch(player).playAnimationInstantly(Animations.SWORD_AUTO1);
    }

    private static void assertAt(double x, double z, LivingEntity entity) {
        // A tolerance of 1e-6, because the capture offsets are floating-point results.
        assertEquals(x, entity.getX(), 1e-6);
        assertEquals(z, entity.getZ(), 1e-6);
    }

    /** A player behind a zombie (yaw 0), swung and captured: the paired clips play from this tick. */
    private static ServerPlayer capturedBehind(Zombie zombie) {
        // Same layout as the main backstab test: 1.5 behind the zombie on -z, facing the same way.
        // Five ticks cover the attempt's first tick and the four until capture.
        ServerPlayer player = swordsman("Stabber", zombie.getX(), zombie.getZ() - 1.5, 0);
        swing(player);
        TestGame.tick(5);
        assertSame(BackstabAnimations.ATTACKER.get(), clip(player));
        return player;
    }

    @Test
    void backstabFromBehindCapturesTeleportsAndStrikesAtItsTick() {
        // Yaw 0 faces +z, so a player at z -1.5 with yaw 0 looks straight at the zombie's back.
        Zombie zombie = zombie(0, 0, 0, 200);
        ServerPlayer player = swordsman("Stabber", 0, -1.5, 0);
        // Read before the swing so the expected damage can be given as a multiple of the attack
        // value.
        float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        swing(player);
        TestGame.tick(1);
        // One tick after the swing, the swing clip has been replaced by the attempt clip.
        assertSame(BackstabAnimations.ATTEMPT.get(), clip(player));
        TestGame.tick(3);
        // Four ticks into the attempt there has been no capture, so the player has not moved.
        assertAt(0, -1.5, player);

        // Capture on the attempt's 4th tick: moved 1.21521 behind and 0.28507 aside, paired clips.
        TestGame.tick(1);
        assertAt(0.28507, -1.21521, player);
        // The capture keeps the attacker's yaw, so it still faces the zombie's back.
        assertEquals(0F, player.getYRot());
        assertSame(BackstabAnimations.ATTACKER.get(), clip(player));
        assertSame(BackstabAnimations.VICTIM.get(), clip(zombie));
        assertTrue(CriticalBodyCollision.active(player) && CriticalBodyCollision.active(zombie));
        // A zombie not in the critical has no body collision change.
        assertFalse(CriticalBodyCollision.active(zombie(5, 5, 0, 20)));

        // Both take no damage while their clips run.
        assertFalse(zombie.hurt(player.damageSources().playerAttack(player), 5));
        // Both hurt calls return false: while the paired clips run, neither side takes damage from
        // the other.
        assertFalse(player.hurt(zombie.damageSources().mobAttack(zombie), 5));
        // Twelve ticks after the capture the strike has not landed.
        TestGame.tick(12);
        assertEquals(200F, zombie.getHealth());
        TestGame.tick(1);
        // The strike lands on the 13th tick. For example, an attack value of 6 would leave 200 -
        // 21.6 = 178.4.
        assertEquals(200F - atk * 3.6F, zombie.getHealth(), 1e-3);

        // The attacker's body stops colliding at 2.9 s of its clip, the victim's at 3.45 s.
        TestGame.tick(49);
        // 62 ticks after the capture the attacker's collision is off while the zombie's is still
        // on.
        assertFalse(CriticalBodyCollision.active(player));
        assertTrue(CriticalBodyCollision.active(zombie));
        TestGame.tick(10);
        // 72 ticks (3.6 s) after the capture the victim's clip no longer protects it, so hurt
        // returns true.
        assertTrue(zombie.hurt(player.damageSources().playerAttack(player), 5));
    }

    @Test
    void theBackstabberActsAgainOnceItLetsGo() {
        // Captured zombie with 200 health, so the strike does not end the critical early.
        ServerPlayer player = capturedBehind(zombie(0, 0, 0, 200));
        // Held by the attacker's clip, the player is in action and cannot start anything else.
        assertTrue(patch(player).getEntityState().inaction());
        while (animator(player).getElapsedTime() < BackstabAnimations.WITHDRAW_TICK / 20F) TestGame.tick(1);
        // Past the withdraw point the attacker still plays its clip.
        assertSame(BackstabAnimations.ATTACKER.get(), clip(player));
        // It is no longer in action, so it may act again.
        assertFalse(patch(player).getEntityState().inaction());
        // Movement stays locked until the clip ends.
        assertTrue(patch(player).getEntityState().movementLocked());
    }

    @Test
    void frontCriticalOnAGuardBrokenOrStanceBrokenZombie() {
        // Guard broken: the neutralized clip's first 1.567 s.
        Zombie zombie = zombie(0, 0, 0, 200);
        // Starting the neutralized clip at time 0 opens the guard-broken window for a front
        // critical.
        patch(zombie).playAnimationSynchronized(Animations.BIPED_COMMON_NEUTRALIZED, 0F);
        // At z 1.5 with yaw 180 the player faces -z, straight at the zombie's front.
        ServerPlayer player = swordsman("Stabber", 0, 1.5, 180);
        float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        swing(player);
        TestGame.tick(1);
        // A front critical has no attempt phase: one tick after the swing the player is already
        // moved to 0.29 aside and 1.2 in front.
        assertAt(-0.29, 1.2, player);
        assertEquals(180F, player.getYRot());
        assertSame(BackstabAnimations.FRONT_ATTACKER.get(), clip(player));
        assertSame(BackstabAnimations.FRONT_VICTIM.get(), clip(zombie));
        // Nineteen ticks after the capture the front strike has not landed.
        TestGame.tick(19);
        assertEquals(200F, zombie.getHealth());
        TestGame.tick(1);
        // The front strike lands on the 20th tick for 8 times the attack value.
        assertEquals(200F - atk * 8F, zombie.getHealth(), 1e-3);

        // Stance broken (window open 14 ticks into the break), facing -x.
        TestGame.clear();
        // Yaw 90 faces -x, so the zombie's front is on the -x side.
        Zombie broken = zombie(0, 0, 90, 200);
        TestGame.tick(1);
        // Double.MAX_VALUE empties the stance whatever its maximum, which starts the stance break.
        StanceCapability.of(broken).orElseThrow().consumeStance(Double.MAX_VALUE);
        // Fifteen ticks, one past the 14 after which the window opens.
        TestGame.tick(15);
        // At x -1.5 with yaw -90 the player faces +x, into the zombie's front.
        ServerPlayer other = swordsman("Other", -1.5, 0, -90);
        swing(other);
        TestGame.tick(1);
        // The same front offsets as before, turned with the zombie: 1.2 along its facing and 0.29
        // aside.
        assertAt(-1.2, -0.29, other);
        assertSame(BackstabAnimations.FRONT_ATTACKER.get(), clip(other));
        assertSame(BackstabAnimations.FRONT_VICTIM.get(), clip(broken));
    }

    @Test
    void deathLogoutDimensionChangeAndServerStopEndIt() {
        // Death of the attacker: the victim's clip is cut to idle and it can be hurt again.
        Zombie zombie = zombie(0, 0, 0, 200);
        ServerPlayer player = capturedBehind(zombie);
        // Health is set to 0 before die, so the death takes the player's ordinary path.
        player.setHealth(0);
        player.die(player.damageSources().magic());
        // The attacker's death releases the victim at once, with no tick in between.
        assertFalse(BackstabController.owns(zombie));
        assertSame(Animations.BIPED_IDLE.get(), clip(zombie));
        // The victim's protection ended with the critical, so hurt returns true.
        assertTrue(zombie.hurt(zombie.damageSources().generic(), 1));

        TestGame.clear();
        zombie = zombie(0, 0, 0, 200);
        player = capturedBehind(zombie);
        // Removing the player from the player list is a logout, which also frees the victim.
        TestGame.LOADER.server().getPlayerList().remove(player);
        assertFalse(BackstabController.owns(zombie));
        assertSame(Animations.BIPED_IDLE.get(), clip(zombie));

        TestGame.clear();
        zombie = zombie(0, 0, 0, 200);
        player = capturedBehind(zombie);
        // After a change of dimension, both sides are released and the attacker is cut to idle.
        player.changeDimension(Level.NETHER);
        assertFalse(BackstabController.owns(player) || BackstabController.owns(zombie));
        assertSame(Animations.BIPED_IDLE.get(), clip(player));
        // The attacker lost its protection too, so the zombie's hit lands.
        assertTrue(player.hurt(zombie.damageSources().mobAttack(zombie), 1));

        TestGame.clear();
        zombie = zombie(0, 0, 0, 200);
        player = capturedBehind(zombie);
        // Stopping the server clears every critical still running.
        TestGame.LOADER.stop();
        assertFalse(BackstabController.owns(player) || BackstabController.owns(zombie));
        assertTrue(zombie.hurt(zombie.damageSources().generic(), 1));
    }

    @Test
    void damageAroundTheCritical() {
        // Damage that bypasses invulnerability lands and aborts: both clips are cut to idle.
        Zombie zombie = zombie(0, 0, 0, 200);
        ServerPlayer player = capturedBehind(zombie);
        assertTrue(zombie.hurt(zombie.damageSources().genericKill(), 1));
        // The landed hit ends the critical for both sides.
        assertFalse(BackstabController.owns(player) || BackstabController.owns(zombie));
        assertSame(Animations.BIPED_IDLE.get(), clip(player));
        assertSame(Animations.BIPED_IDLE.get(), clip(zombie));

        // Any damage to the attacker drops a pending attempt: no capture follows.
        TestGame.clear();
        zombie = zombie(0, 0, 0, 200);
        player = swordsman("Stabber", 0, -1.5, 0);
        swing(player);
        TestGame.tick(1);
        // The hit lands during the attempt, before the fourth-tick capture check.
        assertTrue(player.hurt(player.damageSources().generic(), 1));
        TestGame.tick(5);
        // The attempt clip keeps playing, but the dropped attempt captures nothing.
        assertSame(BackstabAnimations.ATTEMPT.get(), clip(player));
        assertFalse(BackstabController.owns(zombie));

        // A scripted hit that kills: the attacker keeps its clip and protection until the clip's end.
        TestGame.clear();
        // With only 20 health, the 3.6x strike kills the zombie.
        zombie = zombie(0, 0, 0, 20);
        player = capturedBehind(zombie);
        TestGame.tick(13);
        assertTrue(zombie.isDeadOrDying());
        assertSame(BackstabAnimations.ATTACKER.get(), clip(player));
        // The dead victim does not cut the attacker's clip, and the attacker is still protected.
        assertFalse(player.hurt(player.damageSources().generic(), 1));
        // 61 ticks after the capture the clip has ended, the critical is released and damage lands
        // again.
        TestGame.tick(48);
        assertFalse(BackstabController.owns(player));
        assertTrue(player.hurt(player.damageSources().generic(), 1));
    }

    @Test
    void captureIsCheckedOnTheAttemptsFourthAndFifthTicks() {
        // A failed check keeps the attempt for the next tick; the capture allows a wider facing (40° here).
        Zombie zombie = zombie(0, 0, 0, 200);
        ServerPlayer player = swordsman("Stabber", 0, -1.5, 0);
        swing(player);
        TestGame.tick(1);
        // Yaw 40 fails the 35° swing cone but passes the 135° capture cone. The zombie turned to
        // face the player fails the fourth-tick check.
        player.setYRot(40);
        zombie.yBodyRot = 180;
        // Four ticks put the attempt on its fourth tick, where the check fails and the player
        // stays put.
        TestGame.tick(4);
        assertAt(0, -1.5, player);
        zombie.yBodyRot = 0;
        // On the fifth tick, with the zombie turned back, the retried check captures.
        TestGame.tick(1);
        assertSame(BackstabAnimations.ATTACKER.get(), clip(player));

        TestGame.clear();
        zombie = zombie(0, 0, 0, 200);
        player = swordsman("Stabber", 0, -1.5, 0);
        swing(player);
        TestGame.tick(1);
        zombie.yBodyRot = 180;
        // Keeping the zombie turned for five ticks makes both the fourth and fifth tick checks
        // fail.
        TestGame.tick(5);
        zombie.yBodyRot = 0;
        // Turning it back afterwards starts nothing: the attempt is gone, so there is no capture
        // and no move.
        TestGame.tick(3);
        assertAt(0, -1.5, player);
        assertFalse(BackstabController.owns(zombie));
    }

    /** A scene where a swing must start nothing: the player keeps its own swing. */
    private static void noCritical(String why, Consumer<ServerPlayer> setup, double x, double z, float yaw) {
        // Clears first, because each call builds its own scene and the calls run in one test.
        TestGame.clear();
        ServerPlayer player = swordsman("Stabber", x, z, yaw);
        setup.accept(player);
        // The 0.25 s scene swings inside setup and sets the elapsed time, and a second swing would
        // undo that.
        if (clip(player) != Animations.SWORD_AUTO1.get()) swing(player);
        TestGame.tick(1);
        // The swing clip is still playing a tick later, so the mod started nothing; why names the
        // scene.
        assertSame(Animations.SWORD_AUTO1.get(), clip(player), why);
    }

    @Test
    void whoCanCriticalWhom() {
        noCritical("Epic Fight mode off", p -> {
            zombie(0, 0, 0, 20);
            // The target is behind the player's usual spot, but the player is out of Epic Fight
            // mode.
            EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class).setEpicFightMode(false);
        }, 0, -1.5, 0);
        noCritical("no weapon", p -> {
            zombie(0, 0, 0, 20);
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }, 0, -1.5, 0);
        // A cow in place of a zombie has no humanoid patch, so nothing starts.
        noCritical("no humanoid patch", p -> TestGame.spawn(EntityType.COW, 0, 0, 0).yBodyRot = 0, 0, -1.5, 0);
        // The target plays a short hit reaction, which rules it out.
        noCritical("hurt target", p -> patch(zombie(0, 0, 0, 20))
                .playAnimationInstantly(Animations.BIPED_HIT_SHORT), 0, -1.5, 0);
        noCritical("swing seen after 0.25 s", p -> {
            zombie(0, 0, 0, 20);
            swing(p);
            // 0.3 s is past the 0.25 s in which the mod still takes a swing.
            animator(p).setElapsedTime(0.3F);
        }, 0, -1.5, 0);
        // 2.1 blocks is beyond the reach of 2.
        noCritical("out of reach", p -> zombie(0, 0, 0, 20), 0, -2.1, 0);
        // Facing the zombie's front, with no guard-broken or stance-broken window open.
        noCritical("in front, no window", p -> zombie(0, 0, 0, 20), 0, 1.5, 180);

        // An attacking target is in action but can still be caught.
        TestGame.clear();
        Zombie zombie = zombie(0, 0, 0, 200);
        // The zombie is mid-attack, and the capture still succeeds.
        patch(zombie).playAnimationInstantly(Animations.SWORD_AUTO1);
        capturedBehind(zombie);
        assertSame(BackstabAnimations.VICTIM.get(), clip(zombie));
    }

    @Test
    void aBackstabbedTargetIsSpared10TicksAfterItsClip() {
        Zombie zombie = zombie(0, 0, 0, 200);
        ServerPlayer player = capturedBehind(zombie);
        while (!animator(zombie).isEnd()) TestGame.tick(1);
        // Back to the backstab spot, facing the zombie's back.
        player.teleportTo(0, 0, -1.5);
        player.setYRot(0);
        swing(player);
        TestGame.tick(1);
        // A swing on the first tick after the clip ends stays a plain swing, because the target is
        // spared.
        assertSame(Animations.SWORD_AUTO1.get(), clip(player));
        // Eight more ticks put the next swing's check at ten ticks after the clip ended, when the
        // target can be caught again.
        TestGame.tick(8);
        swing(player);
        TestGame.tick(1);
        assertSame(BackstabAnimations.ATTEMPT.get(), clip(player));
    }

    @Test
    void guardBreakWindowForAPlayerTarget() {
        // The guard-break clip and its mark allow a front critical: 3.0 x attack on a player.
        ServerPlayer guard = TestGame.player("Guard", 0, 0, 0);
        var guardPatch = EpicFightCapabilities.getEntityPatch(guard, PlayerPatch.class);
        // The player target gets the guard-break reaction clip, which markGuardBroken then ties to
        // the window.
        ReactionRuntime.guardBroken(guardPatch);
        // Guard broken at the origin with yaw 0; the attacker faces it from +z.
        BackstabController.markGuardBroken(guard);
        ServerPlayer player = swordsman("Stabber", 0, 1.5, 180);
        float atk = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        swing(player);
        // One tick for the capture plus the 20 until the front strike, as with the zombie.
        TestGame.tick(21);
        assertSame(BackstabAnimations.FRONT_VICTIM.get(), clip(guard));
        // A player starts at 20 health and takes 3 times the attack value, not the zombie's 8.
        assertEquals(20F - atk * 3F, guard.getHealth(), 1e-3);

        // The window closes when another clip replaces the marked one, and 32 ticks after the mark.
        for (int wait : new int[] {-1, 30, 31}) {
            TestGame.clear();
            guard = TestGame.player("Guard", 0, 0, 0);
            patch(guard).playAnimationInstantly(Animations.BIPED_KNOCKDOWN);
            BackstabController.markGuardBroken(guard);
            // The long hit replaces the knockdown that markGuardBroken saw, which closes the
            // window.
            if (wait < 0) patch(guard).playAnimationInstantly(Animations.BIPED_HIT_LONG);
            else TestGame.tick(wait);
            player = swordsman("Stabber", 0, 1.5, 180);
            swing(player);
            TestGame.tick(1);
            // Only a wait of 30 stays inside the window, since 31 + 1 reaches the 32-tick limit.
            assertEquals(wait == 30, clip(guard) == BackstabAnimations.FRONT_VICTIM.get(), "wait " + wait);
        }
    }

    @Test
    void geometry() {
        // Backstab: within 35° of the rear, reach 2, from 0.4 below the target to 0.55 above it.
        for (double deg : new double[] {34, 36}) {
            // The attacker stands on a 1.5 circle behind a target at the origin facing yaw 0. 34°
            // gives about (0.839, -1.244) and 36° about (0.882, -1.214).
            double r = Math.toRadians(deg);
            assertEquals(deg < 35, BackstabGeometry.eligible(1.5 * Math.sin(r), 0, -1.5 * Math.cos(r), 0, 0, 0, 0, 0));
        }
        // Straight behind at exactly 2 is inside the reach, and 2.01 is outside.
        assertTrue(BackstabGeometry.eligible(0, 0, -2.0, 0, 0, 0, 0, 0));
        assertFalse(BackstabGeometry.eligible(0, 0, -2.01, 0, 0, 0, 0, 0));
        // A drop of 0.4 below the target is accepted and 0.45 is refused.
        assertTrue(BackstabGeometry.eligible(0, -0.4, -1.5, 0, 0, 0, 0, 0));
        assertFalse(BackstabGeometry.eligible(0, -0.45, -1.5, 0, 0, 0, 0, 0));
        // A rise of 0.55 above the target is accepted and 0.6 is refused.
        assertTrue(BackstabGeometry.eligible(0, 0.55, -1.5, 0, 0, 0, 0, 0));
        assertFalse(BackstabGeometry.eligible(0, 0.6, -1.5, 0, 0, 0, 0, 0));
        // Facing: 35° for the swing, 135° for the capture, with yaw wraparound.
        assertTrue(BackstabGeometry.eligible(0, 0, -1.5, 340, 0, 0, 0, 0));
        // Yaw 340 wraps to 20° off and passes, while 40° fails the 35° swing cone.
        assertFalse(BackstabGeometry.eligible(0, 0, -1.5, 40, 0, 0, 0, 0));
        // The capture check accepts 40° but not 140°, beyond its 135°.
        assertTrue(BackstabGeometry.captureEligible(0, 0, -1.5, 40, 0, 0, 0, 0));
        assertFalse(BackstabGeometry.captureEligible(0, 0, -1.5, 140, 0, 0, 0, 0));
        // The capture also allows more height: 0.65 is accepted and 0.7 refused.
        assertTrue(BackstabGeometry.captureEligible(0, 0.65, -1.5, 0, 0, 0, 0, 0));
        assertFalse(BackstabGeometry.captureEligible(0, 0.7, -1.5, 0, 0, 0, 0, 0));

        // Front: within 45° of the target's front, aimed within 35°, height within 0.5.
        for (double deg : new double[] {44, 46}) {
            // The attacker stands on a 1.5 circle in front of the target. Yaw 180 - deg points
            // straight at the origin, so only the side angle is tested.
            double r = Math.toRadians(deg);
            assertEquals(deg < 45, BackstabGeometry.frontEligible(1.5 * Math.sin(r), 0, 1.5 * Math.cos(r),
                    (float) (180 - deg), 0, 0, 0, 0));
        }
        // At 1.5 distance, yaw 216 aims 36° off the target and is refused.
        assertFalse(BackstabGeometry.frontEligible(0, 0, 1.5, 216, 0, 0, 0, 0));
        // A height of 0.55 is past the front check's 0.5.
        assertFalse(BackstabGeometry.frontEligible(0, 0.55, 1.5, 180, 0, 0, 0, 0));
        // Very close (0.6 or less) and within 0.3 sideways of the aim: accepted outside the aim cone.
        assertTrue(BackstabGeometry.frontEligible(0, 0, 0.5, 216, 0, 0, 0, 0));
    }
}
