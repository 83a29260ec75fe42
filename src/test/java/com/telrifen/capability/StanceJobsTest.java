package com.telrifen.capability;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.config.PoiseConfig;
import com.telrifen.config.WeaponImpactConfig;
import com.telrifen.registry.ModAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job #4: a humanoid mob's stance empties under hits and breaks; the lock and the resist window after it. */
class StanceJobsTest {
    private static final double EPS = 1e-6;

    private ServerPlayer player;
    private Zombie zombie;

    @BeforeEach
    void scene() {
        TestGame.clear();
        player = TestGame.player("Breaker", 0, 0, 0);
        // 20 x 1.2 (two-handing: the offhand is empty) = 24 stance damage a hit.
        player.getAttribute(ModAttributes.STANCE_DAMAGE).setBaseValue(20);
        zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 1.5);
        TestGame.tick(1);
    }

    private StanceCapability stance() {
        return StanceCapability.of(zombie).orElseThrow();
    }

    private boolean brokenClipPlaying() {
        AnimationPlayer anim = EpicFightCapabilities.getEntityPatch(zombie, LivingEntityPatch.class)
                .getServerAnimator().animationPlayer;
        return !anim.isEnd() && anim.getRealAnimation().get() == StanceAnimations.STANCE_BROKEN.get();
    }

    private void fist() {
        zombie.invulnerableTime = 0;
        zombie.setDeltaMovement(0, 0, 0);
        EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).attack(zombie, Animations.FIST_AUTO1);
    }

    /** Breaks the zombie's stance (34 = 28 base + 2 armor x 3) with two hits; returns the break's game time. */
    private long breakStance() {
        assertEquals(34.0, stance().getMaxStance(), EPS);
        fist();
        assertEquals(10.0, stance().getCurrentStance(), EPS);
        assertFalse(stance().isBroken());
        fist();
        assertTrue(stance().isBroken());
        return TestGame.level().getGameTime();
    }

    /** #4: 54 ticks broken with AI off, X/Z pinned, the stance-broken clip playing and knockback cancelled; then resist. */
    @Test
    void stanceBreakFreezesPinsPlaysClipThenResists() {
        long start = breakStance();
        TestGame.tick(1);
        assertTrue(zombie.isNoAi());
        assertTrue(brokenClipPlaying(), "replayed over the hit's stun clip");

        zombie.setPos(1.0, 0, 3.0);
        TestGame.tick(1);
        assertEquals(0.0, zombie.getX(), EPS);
        assertEquals(1.5, zombie.getZ(), EPS);

        double poise = PoiseCapability.of(zombie).orElseThrow().getCurrentPoise();
        fist();
        assertEquals(0.0, zombie.getDeltaMovement().horizontalDistanceSqr(), "knockback cancelled while locked");
        assertEquals(poise, PoiseCapability.of(zombie).orElseThrow().getCurrentPoise(), EPS, "no poise spent");
        assertTrue(brokenClipPlaying(), "the hit's stun did not replace the clip");

        TestGame.tick((int) (start + 53 - TestGame.level().getGameTime()));
        assertTrue(stance().isBroken());
        assertTrue(zombie.isNoAi());
        TestGame.tick(1);
        assertFalse(stance().isBroken(), "54 ticks");
        assertTrue(brokenClipPlaying(), "the clip (2.85 s) outlasts the break");
        TestGame.tick(10);
        assertFalse(zombie.isNoAi(), "AI back once the break and its lock are over");
        assertTrue(stance().isBreakResisted());
        assertEquals(0.5, stance().getIncomingStanceDamageMultiplier());
    }

    /** The lock ends at 54 + 6 grace ticks even if the clip plays on; resist halves stance damage until 54 + 60 ticks. */
    @Test
    void stanceLockAndResistWindow() {
        long start = breakStance();
        // Another clip replaces the broken one late in the break: it is played again from its start.
        TestGame.tick(50);
        EpicFightCapabilities.getEntityPatch(zombie, LivingEntityPatch.class).playAnimationInstantly(Animations.BIPED_HIT_SHORT);
        TestGame.tick((int) (start + 59 - TestGame.level().getGameTime()));
        assertTrue(zombie.isNoAi(), "tick 59: locked");
        fist();
        assertEquals(0.0, zombie.getDeltaMovement().horizontalDistanceSqr());
        TestGame.tick(1);
        assertFalse(zombie.isNoAi(), "tick 60: lock over, clip still playing");
        assertTrue(brokenClipPlaying());
        zombie.setDeltaMovement(0, 0, 0);
        zombie.knockback(0.4, 0, -1);
        assertTrue(zombie.getDeltaMovement().z > 0, "knockback lands again");

        double before = stance().getCurrentStance();
        fist();
        assertEquals(before - 12, stance().getCurrentStance(), EPS, "resist: 24 x 0.5");
        TestGame.tick((int) (start + 114 - TestGame.level().getGameTime()));
        assertFalse(stance().isBreakResisted());
        before = stance().getCurrentStance();
        fist();
        assertEquals(before - 24, stance().getCurrentStance(), EPS);

        // Equal damage empties the pool without a break; break_resist_seconds 0 arms no resist.
        double saved = PoiseConfig.BREAK_RESIST_SECONDS.get();
        PoiseConfig.BREAK_RESIST_SECONDS.set(0.0);
        try {
            StanceCapability pool = new StanceCapability();
            pool.setMaxStance(24);
            assertFalse(pool.consumeStance(24));
            assertEquals(0.0, pool.getCurrentStance());
            assertTrue(pool.consumeStance(0.5));
            assertEquals(24.0, pool.getCurrentStance());
            assertTrue(pool.isBroken());
            assertFalse(pool.isBreakResisted());
        } finally {
            PoiseConfig.BREAK_RESIST_SECONDS.set(saved);
        }
    }

    /** #4: a swing at a broken zombie's front once its window is open (14 ticks in) is a front stab. */
    @Test
    void frontStabOnAnOpenWindow() {
        zombie.setYRot(180);
        player.setXRot(30);
        breakStance();
        TestGame.tick(14);
        float health = zombie.getHealth();
        EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).playAnimationInstantly(Animations.SWORD_AUTO1);
        TestGame.tick(1);
        // 1 block in front of the zombie, then 0.4 back and 0.2 left, facing it.
        assertEquals(-0.2, player.getX(), EPS);
        assertEquals(0.1, player.getZ(), EPS);
        assertSame(StanceAnimations.FRONT_STAB.get(), TestGame.clip(player));
        assertSame(StanceAnimations.STANCE_BROKEN_TAKING_HIT.get(), TestGame.clip(zombie));
        assertFalse(stance().isBroken());
        // Frozen in place through the link into its clip, with the breaking hit's knockback still on it.
        assertTrue(zombie.getDeltaMovement().z > 0);
        for (int i = 0; i < 3; i++, TestGame.tick(1)) {
            assertTrue(zombie.isNoAi());
            assertEquals(1.5, zombie.getZ(), EPS);
        }
        assertFalse(player.hurt(zombie.damageSources().mobAttack(zombie), 5.0F), "invulnerable");

        // Two hits, 16 and 37 ticks in, of attack x 2 x the tier's front-stab multiplier.
        double hit = player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2
                * WeaponImpactConfig.resolveTier(ItemStack.EMPTY).frontStabMultiplier;
        TestGame.tick(12);
        assertEquals(health, zombie.getHealth(), EPS);
        TestGame.tick(1);
        assertEquals(health - hit, zombie.getHealth(), EPS);
        TestGame.tick(20);
        assertTrue(zombie.isNoAi(), "the zombie stays locked through its clip");
        assertTrue(EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).getEntityState().inaction(),
                "so does the player through the front stab");
        TestGame.tick(1);
        assertEquals(health - 2 * hit, zombie.getHealth(), EPS);
        // Then half the stance back.
        assertEquals(17.0, stance().getCurrentStance(), 0.05, "a tick of regen on top");
    }
}
