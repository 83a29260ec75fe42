package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.api.StaggerReactions;
import com.telrifen.capability.StanceCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/** Job #11: hit reactions, run through ReactionRuntime and DirectionalStagger as the mixins call them. */
class ReactionTest {
    @BeforeEach
    void clear() {
        TestGame.clear();
    }

    /**
     * applyStun as ReactionStunMixin makes it: prepare at HEAD (a selection without a clip cancels the
     * stun), the selected clip played in place of getHitAnimation with blend 0, afterStun at RETURN.
     */
    private static boolean stun(LivingEntity entity, StunType type) {
        LivingEntityPatch<?> patch = patch(entity);
        ReactionRuntime.Selection selection = ReactionRuntime.prepare(patch, type);
        if (selection != null && selection.animation() == null) return false;
        if (selection == null) return patch.applyStun(type, 0.1F);
        patch.playAnimationSynchronized(selection.animation(), 0.0F);
        ReactionRuntime.afterStun(patch, selection);
        return true;
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    private static StaticAnimation clip(String name) {
        return ReactionAnimations.CLIPS.get(name).get();
    }

    private static Zombie zombie(double x, double y) {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, x, y, 0);
        zombie.setYRot(0.0F); // faces +Z: its back is -Z, its left +X
        return zombie;
    }

    @Test
    void repeatedStunsOnAZombieStepDownTheLadder() {
        Zombie zombie = zombie(0, 0);
        for (String step : new String[] {"long", "medium", "short", "minimum", "minimum"}) {
            assertTrue(stun(zombie, StunType.LONG), step);
            assertSame(clip("stagger_" + step + "_01"), TestGame.clip(zombie), step);
            TestGame.tick(2);
        }
        // The sixth hit during recovery is "none": the stun is cancelled and the clip plays on.
        assertFalse(stun(zombie, StunType.LONG));
        assertSame(clip("stagger_minimum_01"), TestGame.clip(zombie));

        // Once recovered, a new hit starts again from its own strength.
        TestGame.tick(40);
        assertTrue(stun(zombie, StunType.SHORT));
        assertSame(clip("stagger_short_01"), TestGame.clip(zombie));
    }

    @Test
    void stagedKindAndOriginChooseTheClipAndLaunchPushes() {
        Zombie left = zombie(0, 0), stale = zombie(5, 0), launched = zombie(10, 0), cancelled = zombie(15, 0),
                knocked = zombie(20, 0);
        StaggerReactions.stage(stale, "medium", stale.position().add(2, 0, 0));
        TestGame.tick(1);

        // A kind staged this tick with an origin on the target's left.
        StaggerReactions.stage(left, "medium", left.position().add(2, 0, 0));
        assertTrue(stun(left, StunType.SHORT));
        assertSame(clip("stagger_medium_03"), TestGame.clip(left));
        // A stage from an earlier tick is ignored: the stun type decides, from the front.
        assertTrue(stun(stale, StunType.LONG));
        assertSame(clip("stagger_long_01"), TestGame.clip(stale));
        // KNOCKDOWN without a stage plays the knockdown clip of the side.
        assertTrue(stun(knocked, StunType.KNOCKDOWN));
        assertSame(clip("stagger_knockdown_front"), TestGame.clip(knocked));
        // A staged "none" cancels the stun.
        StaggerReactions.stage(cancelled, "none", null);
        assertFalse(stun(cancelled, StunType.SHORT));
        assertTrue(patch(cancelled).getAnimator().getPlayerFor(null).isEmpty());

        // A launch from behind pushes the target forward and up.
        StaggerReactions.stage(launched, "launch", launched.position().add(0, 0, -2));
        assertTrue(stun(launched, StunType.SHORT));
        assertSame(clip("stagger_launch"), TestGame.clip(launched));
        assertEquals(new Vec3(0, 0.65, 0.18), launched.getDeltaMovement());
        assertTrue(launched.hurtMarked);
    }

    @Test
    void protectedTargetsAndOtherStunTypesGetNoReaction() {
        Zombie dying = zombie(0, 0), broken = zombie(5, 0), neutralized = zombie(10, 0);
        ServerPlayer player = TestGame.player("Reacting", 15, 0, 0);
        dying.setHealth(0.0F);
        StanceCapability.of(broken).orElseThrow().consumeStance(Double.MAX_VALUE);

        assertNull(ReactionRuntime.prepare(patch(dying), StunType.LONG));
        assertNull(ReactionRuntime.prepare(patch(broken), StunType.LONG));
        assertNull(ReactionRuntime.prepare(patch(neutralized), StunType.NEUTRALIZE));
        assertNull(ReactionRuntime.prepare(patch(neutralized), StunType.HOLD));
        // Players are eligible.
        assertSame(clip("stagger_short_01"), ReactionRuntime.prepare(patch(player), StunType.SHORT).animation().get());
    }

    @Test
    void airborneTargetGetsTheAirClipAndSwapsToLandOnLanding() {
        Zombie heavy = zombie(0, 3), light = zombie(5, 3), blown = zombie(10, 3);
        assertTrue(stun(heavy, StunType.LONG));
        assertSame(clip("stagger_air_knockdown"), TestGame.clip(heavy));
        assertTrue(stun(light, StunType.SHORT));
        assertSame(clip("stagger_air_light"), TestGame.clip(light));
        // Blowaway keeps its own clip in the air.
        StaggerReactions.stage(blown, "blowaway", blown.position().add(0, 0, 2));
        assertTrue(stun(blown, StunType.LONG));
        assertSame(clip("stagger_blowaway_front"), TestGame.clip(blown));

        for (int i = 0; i < 40 && TestGame.clip(heavy) != clip("stagger_air_knockdown_land"); i++) TestGame.tick(1);
        assertTrue(heavy.onGround());
        assertSame(clip("stagger_air_knockdown_land"), TestGame.clip(heavy));
        assertSame(clip("stagger_air_light_land"), TestGame.clip(light));
        // Landing keeps the chain: the next hit steps down.
        assertTrue(stun(heavy, StunType.LONG));
        assertSame(clip("stagger_medium_01"), TestGame.clip(heavy));
    }

    @Test
    void longStunPicksTheSideClipRootsTheMobAndReleasesItAtTheEnd() {
        Zombie zombie = zombie(0, 0);
        ServerPlayer player = TestGame.player("Striker", 0, 0, -1.5);
        PlayerPatch<?> striker = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        striker.attack(zombie, Animations.SWORD_AUTO1);
        TestGame.tick(1);
        // The hit's origin only counts on its own tick.
        assertNull(DirectionalStagger.pickLong(zombie));

        zombie.invulnerableTime = 0;
        striker.attack(zombie, Animations.SWORD_AUTO1);
        // getHitAnimation(LONG) as HumanoidMobPatchMixin answers it; the stun plays it with blend 0.
        var pick = DirectionalStagger.pickLong(zombie);
        assertSame(PoiseAnimations.HIT_BACK_LONG, pick);
        patch(zombie).playAnimationSynchronized(pick, 0.0F);

        zombie.setYRot(90.0F);
        TestGame.tick(3);
        assertEquals(0.0F, zombie.getYRot(), "facing stays pinned");
        assertEquals(0.0, zombie.getAttributeValue(Attributes.MOVEMENT_SPEED), "rooted");
        AnimationPlayer clock = patch(zombie).getAnimator().getPlayerFor(null);
        for (int i = 0; i < 40 && !clock.isEnd(); i++) TestGame.tick(1);
        assertTrue(clock.isEnd());
        assertTrue(zombie.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0, "released when the clip ends");
    }

    @Test
    void guardBreakPlaysItsClipAndStartsAFreshLadder() {
        ServerPlayer player = TestGame.player("Guarding", 0, 0, 0);
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        stun(player, StunType.LONG);
        stun(player, StunType.LONG);
        assertSame(clip("stagger_medium_01"), TestGame.clip(player));

        ReactionRuntime.guardBroken(patch);
        assertSame(clip("stagger_guardbreak"), TestGame.clip(player));
        stun(player, StunType.LONG);
        assertSame(clip("stagger_long_01"), TestGame.clip(player));

        // After a two-handed guard break.
        patch.playAnimationSynchronized(Animations.GREATSWORD_GUARD_BREAK, 0.0F);
        ReactionRuntime.guardBroken(patch);
        assertSame(clip("stagger_guardbreak_twohanded"), TestGame.clip(player));
        // Not standing on anything: no clip.
        player.setPos(0, 3, 0);
        ReactionRuntime.guardBroken(patch);
        assertSame(clip("stagger_guardbreak_twohanded"), TestGame.clip(player));
    }
}
