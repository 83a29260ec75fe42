/*
 * Tests roll tier selection and the Light Roll book on a shared loader, clearing the level before
 * each test. The roll helper packs a direction, decodes it and passes it to
 * RollRuntime.selectPlayer, whose choice depends on whether Light Roll is learned and on the
 * player's max stamina. The request helper builds Epic Fight's change-skill message and hands its
 * skill, slot and book slot to LightRollLearning.handle. That call returns whether the mod took
 * the request; a refused request still returns true and leaves a chat message. The timing checks
 * step the game tick by tick and compare locks, windows and i-frames against the roll clip.
 */
package com.telrifen.animation;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.api.RollRuntime;
import com.telrifen.skill.LightRollLearning;
import com.telrifen.skill.PoiseRollSkills;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.network.client.CPChangeSkill;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.item.SkillBookItem;

/** Job #13: tiered rolls (MediumRollSkillMixin → RollRuntime.selectPlayer) and the Light Roll book (LightRollLearningMixin). */
class RollTest {
    private static final Holder<Skill> LIGHT = PoiseRollSkills.LIGHT_ROLL;

    @BeforeEach
    void clear() {
        // TestGame is shared by every test of the run, so players and entities left by earlier
        // tests are removed first.
        TestGame.clear();
    }

    private static ServerPlayerPatch patch(ServerPlayer player) {
        return EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
    }

    /** The roll MediumRollSkillMixin picks for a direction packed by MediumRollInputMixin. */
    private static AssetAccessor<? extends StaticAnimation> roll(ServerPlayerPatch patch, int direction) {
        // PACKET_MARKER is ORed onto the direction the way the packed input carries it, and the
        // second argument of decode is 0 here.
        return RollRuntime.selectPlayer(patch, MediumRollTiming.decode(MediumRollTiming.PACKET_MARKER | direction, 0));
    }

    /** The server's change-skill request as LightRollLearningMixin hands it over. */
    private static boolean request(ServerPlayerPatch patch, Holder<Skill> skill, SkillSlot slot, int bookSlot) {
        CPChangeSkill message = new CPChangeSkill(slot, skill, bookSlot);
        // Only the message's getters feed handle, so the test passes the same fields that a client
        // request would carry.
        return LightRollLearning.handle(Skill.skillOrNull(message.skill()), message.skillSlot(), message.skillBookSlotIndex(), patch);
    }

    private static ItemStack book(ServerPlayer player, int slot, Holder<Skill> skill) {
        ItemStack book = LightRollLearning.book();
        // The book is given its skill before it goes into the slot, and the returned stack lets
        // tests check whether it was consumed.
        SkillBookItem.setContainingSkill(skill, book);
        player.getInventory().setItem(slot, book);
        return book;
    }

    private static void maxStamina(ServerPlayer player, double value) {
        // Setting the base value changes max stamina directly, and that value is what the tier
        // thresholds read.
        player.getAttribute(EpicFightAttributes.MAX_STAMINA).setBaseValue(value);
    }

    private static String lastMessage(ServerPlayer player) {
        // Returns the text of the newest chat message, or null when the player has received none.
        return player.messages.isEmpty() ? null : player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void rollRequestPlaysTheTierClipOfEachDirectionWithIFrames() {
        ServerPlayer player = TestGame.player("Roller", 0, 0, 0);
        ServerPlayerPatch patch = patch(player);
        var medium = List.of(MediumRollAnimations.FORWARD, MediumRollAnimations.BACKWARD, MediumRollAnimations.LEFT, MediumRollAnimations.RIGHT);
        var light = List.of(MediumRollAnimations.LIGHT_FORWARD, MediumRollAnimations.LIGHT_BACKWARD, MediumRollAnimations.LIGHT_LEFT, MediumRollAnimations.LIGHT_RIGHT);
        var heavy = List.of(MediumRollAnimations.HEAVY_FORWARD, MediumRollAnimations.HEAVY_BACKWARD, MediumRollAnimations.HEAVY_LEFT, MediumRollAnimations.HEAVY_RIGHT);
        // The lists are indexed by these constants, so medium.get(d) relies on FORWARD to RIGHT
        // matching positions 0 to 3.
        int[] directions = {MediumRollTiming.FORWARD, MediumRollTiming.BACKWARD, MediumRollTiming.LEFT, MediumRollTiming.RIGHT};

        // Before Light Roll is learned, every direction gets the medium clip.
        for (int d : directions) assertSame(medium.get(d), roll(patch, d));
        book(player, 4, LIGHT);
        // Learning through the book in slot 4 enables the other tiers: 18 max stamina then gives
        // light and 8 gives heavy.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, 4));
        maxStamina(player, 18.0);
        for (int d : directions) assertSame(light.get(d), roll(patch, d));
        maxStamina(player, 8.0);
        for (int d : directions) assertSame(heavy.get(d), roll(patch, d));

        // The heavy profile keeps i-frames for 8 ticks from the start of the roll.
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 1);
        // Seven ticks into the roll, the hit is refused and health is unchanged; on tick 8 the
        // same 2 damage lands.
        patch.playAnimationSynchronized(roll(patch, MediumRollTiming.LEFT), 0.0F);
        TestGame.tick(7);
        float health = player.getHealth();
        assertFalse(player.hurt(player.damageSources().mobAttack(zombie), 2.0F));
        assertEquals(health, player.getHealth());
        TestGame.tick(1);
        player.hurt(player.damageSources().mobAttack(zombie), 2.0F);
        assertEquals(health - 2.0F, player.getHealth());
    }

    @Test
    void rollTierNeedsTheLearnedLightRollAndEnoughMaxStamina() {
        ServerPlayerPatch patch = patch(TestGame.player("Tiered", 0, 0, 0));
        ServerPlayer player = (ServerPlayer) patch.getOriginal();
        maxStamina(player, 30.0);
        // Traced thresholds: unlearned gives MEDIUM even at 30. Once learned, 17.9 gives MEDIUM
        // and 18.0 gives LIGHT, while 9.0 stays MEDIUM and 8.9 drops to HEAVY. So LIGHT needs at
        // least 18 and HEAVY needs less than 9.
        assertEquals(RollSelection.Tier.MEDIUM, PoiseRollSkills.requestedTier(patch), "not learned");
        patch.getPlayerSkills().addLearnedSkill(PoiseRollSkills.light());
        maxStamina(player, 17.9);
        assertEquals(RollSelection.Tier.MEDIUM, PoiseRollSkills.requestedTier(patch));
        maxStamina(player, 18.0);
        assertEquals(RollSelection.Tier.LIGHT, PoiseRollSkills.requestedTier(patch));
        maxStamina(player, 9.0);
        assertEquals(RollSelection.Tier.MEDIUM, PoiseRollSkills.requestedTier(patch));
        maxStamina(player, 8.9);
        assertEquals(RollSelection.Tier.HEAVY, PoiseRollSkills.requestedTier(patch));
    }

    @Test
    void lightRollProfileSetsLocksCancelWindowsAndStepHeight() {
        ServerPlayer player = TestGame.player("Dodger", 0, 0, 0);
        ServerPlayerPatch patch = patch(player);
        patch.getPlayerSkills().addLearnedSkill(PoiseRollSkills.light());
        maxStamina(player, 20.0);
        patch.playAnimationSynchronized(roll(patch, MediumRollTiming.RIGHT), 0.0F);
        // The animator's player for a null layer serves as the clock for the jump checks below.
        AnimationPlayer clock = patch.getAnimator().getPlayerFor(null);
        assertSame(MediumRollAnimations.LIGHT_RIGHT.get(), clock.getRealAnimation().get());
        // MediumRollStepMixin: step height 1 while rolling on the ground.
        assertTrue(MediumRollStep.active(player));
        // While rolling, height returns 1 whatever the player's own step height is.
        assertEquals(1.0F, MediumRollStep.height(player.maxUpStep(), 0.0));

        TestGame.tick(11); // LIGHT: attack 12, secondary 13, jump 14, movement 15, guard 17 ticks
        // After 11 ticks the attack is still blocked and guard is locked. One more tick opens the
        // attack while the secondary attack stays blocked.
        assertTrue(MediumRollAttackGate.blocked(player));
        assertTrue(MediumRollAnimations.guardLocked(patch));
        TestGame.tick(1);
        assertFalse(MediumRollAttackGate.blocked(player));
        assertTrue(MediumRollAttackGate.secondaryBlocked(player));
        assertFalse(jumpAllowed(clock));
        // At 14 ticks jumping opens while movement is still locked; movement frees at 16, and
        // guard stays locked until 17.
        TestGame.tick(2);
        assertTrue(jumpAllowed(clock));
        assertTrue(patch.getEntityState().movementLocked());
        TestGame.tick(2);
        assertFalse(patch.getEntityState().movementLocked());
        assertTrue(MediumRollAnimations.guardLocked(patch));
        TestGame.tick(1);
        assertFalse(MediumRollAnimations.guardLocked(patch));

        // Up to 40 more ticks let the clip finish; afterwards the player is no longer rolling and
        // the step bonus is gone.
        for (int i = 0; i < 40 && !clock.isEnd(); i++) TestGame.tick(1);
        assertFalse(MediumRollAnimations.current(patch));
        assertFalse(MediumRollStep.active(player));

        // A non-roll action starting (DodgeIFrameMixin at StaticAnimation.begin) closes the attack window.
        patch.playAnimationSynchronized(roll(patch, MediumRollTiming.FORWARD), 0.0F);
        // Starting another roll blocks the secondary attack again, and the hit clip then has to
        // clear it.
        assertTrue(MediumRollAttackGate.secondaryBlocked(player));
        patch.playAnimationSynchronized(Animations.BIPED_HIT_SHORT, 0.0F);
        // The test calls the begin hook itself with the hit clip, which reopens the secondary
        // attack.
        MediumRollAttackGate.onAnimationBegin(player, Animations.BIPED_HIT_SHORT.get());
        assertFalse(MediumRollAttackGate.secondaryBlocked(player));
    }

    private static boolean jumpAllowed(AnimationPlayer clock) {
        // The clip and its elapsed time come from the real animation, while the link-animation
        // flag comes from the animation actually playing.
        return RollRuntime.jumpAllowed(clock.getRealAnimation().get(), clock.getElapsedTime(), clock.getAnimation().get().isLinkAnimation());
    }

    @Test
    void lightRollBookTeachesTheDodgeSlotAndIsConsumed() {
        ServerPlayer player = TestGame.player("Reader", 0, 0, 0);
        ServerPlayerPatch patch = patch(player);
        ItemStack book = book(player, 3, LIGHT);

        // The book in slot 3 fills the dodge slot, marks Light Roll as learned, empties the stack
        // and sets a 200 replace cooldown.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, 3));
        SkillContainer dodge = patch.getSkill(SkillSlots.DODGE);
        assertSame(PoiseRollSkills.light(), dodge.getSkill());
        assertTrue(PoiseRollSkills.learned(patch));
        assertTrue(book.isEmpty());
        assertEquals(200, dodge.getReplaceCooldown());
    }

    @Test
    void lightRollRequestsWithoutBookOrSlotAreRefused() {
        ServerPlayer player = TestGame.player("Learner", 0, 0, 0);
        ServerPlayerPatch patch = patch(player);
        SkillContainer dodge = patch.getSkill(SkillSlots.DODGE);
        Skill light = PoiseRollSkills.light();
        // Other skills keep Epic Fight's own handling.
        assertFalse(request(patch, EpicFightSkills.ROLL, SkillSlots.DODGE, -1));

        // Taken but refused: no book, a book of another skill, another slot.
        ItemStack other = book(player, 2, EpicFightSkills.ROLL);
        ItemStack book = book(player, 3, LIGHT);
        // A book index of -1 and slot 2, whose book teaches Roll, both get the requires-book
        // message. The right book offered for the guard slot is refused too.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, -1));
        assertEquals("message.epicfight_poise.light_roll_requires_book", lastMessage(player));
        player.messages.clear();
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, 2));
        assertEquals("message.epicfight_poise.light_roll_requires_book", lastMessage(player));
        assertTrue(request(patch, LIGHT, SkillSlots.GUARD, 3));
        assertNotSame(light, dodge.getSkill());
        assertFalse(PoiseRollSkills.learned(patch));
        // The refused requests consumed neither book.
        assertEquals(1, other.getCount());
        assertEquals(1, book.getCount());

        // A creative player keeps the book.
        player.setGameMode(GameType.CREATIVE);
        // In creative mode the request succeeds, but the book keeps its count.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, 3));
        assertSame(light, dodge.getSkill());
        assertEquals(1, book.getCount());

        // Once learned, equipping without a book waits for the replace cooldown.
        player.setGameMode(GameType.SURVIVAL);
        dodge.setSkill(EpicFightSkills.ROLL.get());
        player.messages.clear();
        // The skill is now learned, so no book is needed, but the replace cooldown still running
        // refuses the request with the cooldown message.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, -1));
        assertEquals("message.epicfight_poise.light_roll_cooldown", lastMessage(player));
        // Clearing the cooldown lets the same bookless request equip Light Roll.
        dodge.setReplaceCooldown(0);
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, -1));
        assertSame(light, dodge.getSkill());
        // A learned player with the book keeps it too.
        dodge.setSkill(EpicFightSkills.ROLL.get());
        // A player who has already learned the skill and offers the book equips it without using
        // the book up.
        assertTrue(request(patch, LIGHT, SkillSlots.DODGE, 3));
        assertEquals(1, book.getCount());
    }
}
