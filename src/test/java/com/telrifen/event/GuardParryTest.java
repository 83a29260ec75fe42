/*
 * Exercises guarding and parrying against zombies and players, with worked numbers for stamina,
 * chip damage, poise, stance and motions. startGuard activates the guard-slot skill, makes it the
 * held skill and registers a TAKE_DAMAGE_INCOME listener that passes each hit from the front to
 * guard. guard calls GuardHandler and ShieldParry in the order set out in its own comment. Other
 * tests call those GuardHandler methods directly on Income events built by hand. staminaCost and
 * decideParry give guard values only after beginGuard: once onBlock has run, staminaCost returns
 * its argument unchanged. Tests that switch to a client view or change config values undo this in
 * finally.
 */
package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;
import com.telrifen.client.GuardWalk;
import com.telrifen.client.ParrySparkParticle;
import com.telrifen.config.PoiseConfig;
import com.telrifen.registry.ModAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.control.MappedMovementInputUpdateEvent;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.skill.guard.ParryingSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Job #8: guard, parry and their aftermath, run through GuardHandler/ShieldParry as the mixins call them. */
class GuardParryTest {
    /**
     * Each test starts with an empty world, so guards, listeners and stamina from one test cannot
     * reach the next.
     */
    @BeforeEach
    void clear() {
        TestGame.clear();
    }

    /** A zombie with a public takeParryStamina, as mods with NPC parry stamina declare it. */
    static class ParryZombie extends Zombie {
        /**
         * No lower bound: a parry can push it below zero, for example 2.0 - 2.25 = -0.25.
         */
        float parryStamina;

        ParryZombie(Level level, float parryStamina) {
            super(EntityType.ZOMBIE, level);
            this.parryStamina = parryStamina;
        }

        /**
         * Subtracts and returns the new remainder, with no clamp.
         */
        public float takeParryStamina(float amount) {
            return parryStamina -= amount;
        }
    }

    /**
     * Sets base values on the same entity it returns, so calls can be chained onto a spawn or a
     * constructor.
     */
    private static <T extends LivingEntity> T attacker(T zombie, double guardDamage, double attackDamage) {
        zombie.getAttribute(ModAttributes.STAMINA_GUARD_DAMAGE).setBaseValue(guardDamage);
        zombie.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
        return zombie;
    }

    /** A zombie 2 blocks in front of a player at the origin: guard damage 10, attack damage 10. */
    private static Zombie zombie() {
        return attacker(TestGame.spawn(EntityType.ZOMBIE, 0, 0, 2), 10, 10);
    }

    /** A player at x with an iron sword (guard class SWORD: boost 0.4, effectiveness 0.55), Parrying in its guard slot. */
    private static ServerPlayerPatch swordsman(String name, double x) {
        // The player stands at x facing +z, toward the zombie spawned at z 2.
        ServerPlayer player = TestGame.player(name, x, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Two ticks let the login handling put Parrying in the guard slot before the patch is
        // used.
        TestGame.tick(2);
        return EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
    }

    /**
     * The player starts holding its guard-slot skill (with GuardSkillMixin's startHolding TAIL
     * calls); from then on the skill meets every hit from an entity in front, as Epic Fight's guard
     * does on TAKE_DAMAGE_INCOME.
     */
    private static SkillContainer startGuard(ServerPlayerPatch patch) {
        SkillContainer guard = patch.getSkill(SkillSlots.GUARD);
        // activate and setHoldingSkill together are what the listener and ShieldParry.isActive
        // later check.
        guard.activate();
        patch.setHoldingSkill(guard.getSkill());
        // Starting a guard cuts an attack's tail, as the cut test below shows.
        GuardHandler.cancelAttackTail(patch);
        // Lets a raised vanilla shield be taken over by the guard.
        ShieldParry.onGuardStarted(guard);
        ServerPlayer player = patch.getOriginal();
        // The guard's start tick, which decideParry compares with each hit's tick.
        int start = player.tickCount;
        patch.getEventListener().registerEvent(EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME, event -> {
            Vec3 from = event.getDamageSource().getSourcePosition();
            // A positive dot product puts the source in front of the look direction. A source with
            // no position is never guarded.
            if (guard.isActivated() && patch.isHoldingSkill(guard.getSkill()) && from != null
                    && from.subtract(player.position()).dot(player.getLookAngle()) > 0) {
                guard(guard, event, start);
            }
        }, "guard");
        return guard;
    }

    /**
     * Epic Fight's guard of one hit (GuardSkill/ParryingSkill.guard) with the calls the mixins put
     * in it: beginGuard at HEAD; for Parrying, decideParry on the stored guard start (the skill
     * parries when tickCount - that value is within its window); the amount given to
     * consumeForSkill through staminaCost; the motion from the getGuardMotion hooks; onBlock at
     * dealEvent's HEAD. The guarded damage does not land.
     */
    private static void guard(SkillContainer guard, TakeDamageEvent.Income event, int guardStart) {
        // startGuard only ever registers this with server player patches, so the cast holds.
        ServerPlayerPatch patch = (ServerPlayerPatch) guard.getExecutor();
        // Must come first: decideParry and staminaCost read the event stored here.
        GuardHandler.beginGuard(event);
        if (guard.getSkill() instanceof ParryingSkill) {
            // decideParry returns the current tick or a tick 10000 back, so the difference is 0 or
            // 10000. For a start at tick 100 and a hit at 102 it returns 102, and 0 < 10 parries.
            event.setParried(patch.getOriginal().tickCount - GuardHandler.decideParry(guardStart) < 10);
        }
        // 3.0 stands for the skill's own amount, which staminaCost replaces.
        patch.consumeForSkill(guard.getSkill(), Skill.Resource.STAMINA, GuardHandler.staminaCost(3.0F));
        // Only a parry asks for a parry motion; parryMotion may return null.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> motion =
                event.isParried() ? GuardHandler.parryMotion(patch) : null;
        // With no parry motion, a guard held with a shield plays the shield hit.
        if (motion == null && ShieldParry.isActive(patch)) motion = Animations.BIPED_HIT_SHIELD;
        if (motion != null) patch.playAnimationSynchronized(motion, 0.0F);
        // onBlock ends the guard state that beginGuard opened.
        GuardHandler.onBlock(patch, event);
        // Cancelled, so the guarded damage itself never lands; chip damage is applied separately.
        event.cancel();
    }

    private static AssetAccessor<?> playing(LivingEntity entity) {
        // getRealAnimation looks through a link to the clip it leads to.
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class)
                .getAnimator().getPlayerFor(null).getRealAnimation();
    }

    private static boolean guardBroken(LivingEntityPatch<?> patch) {
        // The guard-break reaction is looked up by name among the registered reaction clips.
        return playing(patch.getOriginal()) == ReactionAnimations.CLIPS.get("stagger_guardbreak");
    }

    private static double poise(LivingEntity entity) {
        return PoiseCapability.of(entity).orElseThrow().getCurrentPoise();
    }

    private static void hit(LivingEntity attacker, LivingEntity target) {
        // Cleared so hits given in the same tick all count.
        target.invulnerableTime = 0;
        // A zombie uses its melee; a player uses a plain vanilla attack.
        if (attacker instanceof Zombie zombie) zombie.doHurtTarget(target);
        else ((ServerPlayer) attacker).attack(target);
    }

    @Test
    void guardingPlayerHitByZombiePaysStaminaTakesChipAndBreaks() {
        ServerPlayerPatch patch = swordsman("Guarder", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        startGuard(patch);
        // Ten ticks after the guard starts, the parry window is long closed, so this is a plain
        // guard.
        TestGame.tick(10);

        hit(zombie, player);
        // 15 stamina minus 10 guard damage × (1 - 0.4 boost) = 9.
        assertEquals(15 - 10 * (1 - 0.4), patch.getStamina(), 1e-4);
        // The guarded damage does not land in the same tick.
        assertEquals(20.0F, player.getHealth());
        TestGame.tick(1);
        // A tick later the chip lands: 10 × (1 - 0.55 effectiveness) = 4.5 damage, leaving 15.5.
        assertEquals(20 - 10 * (1 - 0.55), player.getHealth(), 1e-4);

        hit(zombie, player);
        // A second hit costs 6 again: 9 - 6 = 3.
        assertEquals(3.0, patch.getStamina(), 1e-4);
        assertFalse(guardBroken(patch));
        hit(zombie, player);
        // The third 6-point cost exceeds the 3 left: stamina drops to 0 and the guard breaks.
        assertEquals(0.0F, patch.getStamina());
        assertTrue(guardBroken(patch));
    }

    @Test
    void parryWindowFollowUpSparksAndMotions() {
        ServerPlayerPatch patch = swordsman("Parrier", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        TestGame.tick(10);
        // The window, asked with one event as ParryingSkillMixin's redirect asks: the current tick
        // for a parry, 10000 ticks back otherwise.
        int now = player.tickCount;
        // The window is asked without startGuard, as the parrying mixin asks it.
        GuardHandler.beginGuard(new TakeDamageEvent.Income(patch, zombie.damageSources().mobAttack(zombie), 10));
        // A hit in the same tick as the guard start is not a parry.
        assertEquals(now - 10000, GuardHandler.decideParry(now));
        // One to four ticks after the start parries; five does not.
        assertEquals(now, GuardHandler.decideParry(now - 1));
        assertEquals(now, GuardHandler.decideParry(now - 4));
        assertEquals(now - 10000, GuardHandler.decideParry(now - 5));
        assertEquals(now - 10000, GuardHandler.decideParry(0));
        // A generic event with no amount closes the state that beginGuard opened.
        GuardHandler.onBlock(patch, new TakeDamageEvent.Income(patch, zombie.damageSources().generic(), 0)); // ends it

        // Switches to a client view so the spark particles can be counted.
        TestGame.client(player);
        try {
            // Particles already present are skipped when the sparks are counted.
            int sparks = Minecraft.getInstance().particleEngine.particles().size();
            startGuard(patch);
            // Two ticks after the start is inside the one-to-four-tick window.
            TestGame.tick(2);
            hit(zombie, player);
            // A parry costs 10 x (1 - 0.4 - 0.15) and plays the first guard hit.
            assertEquals(15 - 4.5, patch.getStamina(), 1e-4);
            assertSame(Animations.LONGSWORD_GUARD_ACTIVE_HIT1, playing(player));
            // A parry gives exactly 40 spark particles.
            assertEquals(40, Minecraft.getInstance().particleEngine.particles().stream()
                    .skip(sparks).filter(p -> p instanceof ParrySparkParticle).count());
            TestGame.tick(1);
            assertEquals(20.0F, player.getHealth(), "a parry adds 0.5 effectiveness: no chip");
        } finally {
            TestGame.leaveClient();
        }
        // Outside the window, a hit up to 6 ticks after the last parry is a follow-up.
        TestGame.tick(5);
        hit(zombie, player);
        // The follow-up plays the second guard hit.
        assertSame(Animations.LONGSWORD_GUARD_ACTIVE_HIT2, playing(player));
        // Seven more ticks pass the follow-up time, and idle is set so a new motion would show.
        TestGame.tick(7);
        patch.playAnimationInstantly(Animations.BIPED_IDLE);
        hit(zombie, player);
        // A plain guard plays no motion, so idle stays.
        assertSame(Animations.BIPED_IDLE, playing(player));
    }

    @Test
    void guardCostSourcesEqualCostHoldsAndShortParryIsRefused() {
        ServerPlayerPatch patch = swordsman("Coster", 0);
        Zombie zombie = zombie();
        TestGame.tick(1);
        // The event amount is 5, but the cost ignores it while the attacker has guard damage.
        TakeDamageEvent.Income byZombie = new TakeDamageEvent.Income(patch, zombie.damageSources().mobAttack(zombie), 5);
        GuardHandler.beginGuard(byZombie);
        // Guard damage 10 × (1 - 0.4) = 6; the 3.0 passed in is replaced.
        assertEquals(10 * 0.6, GuardHandler.staminaCost(3.0F), 1e-4);
        zombie.getAttribute(ModAttributes.STAMINA_GUARD_DAMAGE).setBaseValue(0);
        // Without guard damage the attacker's stance damage counts (an unarmed zombie: IMPACT 0.5).
        assertEquals(0.5 * 0.6, GuardHandler.staminaCost(3.0F), 1e-4);
        byZombie.setParried(true);
        // A parry adds 0.15 to the boost: 0.5 × 0.45 = 0.225.
        assertEquals(0.5 * 0.45, GuardHandler.staminaCost(3.0F), 1e-4);
        GuardHandler.beginGuard(new TakeDamageEvent.Income(patch, zombie.damageSources().generic(), 5));
        // With no attacking entity, the cost is 6 × 0.6 = 3.6, not based on the event's 5.
        assertEquals(6 * 0.6, GuardHandler.staminaCost(3.0F), 1e-4);
        // After dealEvent (onBlock) the next consumeForSkill outside a guard keeps its amount.
        GuardHandler.onBlock(patch, new TakeDamageEvent.Income(patch, zombie.damageSources().generic(), 0));
        assertEquals(3.0F, GuardHandler.staminaCost(3.0F));

        // Guard damage restored to 10, so the guarded hit costs 6.
        zombie.getAttribute(ModAttributes.STAMINA_GUARD_DAMAGE).setBaseValue(10);
        startGuard(patch);
        TestGame.tick(10);
        // Stamina exactly equal to the cost.
        patch.setStamina(6.0F);
        hit(zombie, patch.getOriginal());
        // Equal stamina pays the 6 in full and leaves 0.
        assertEquals(0.0F, patch.getStamina());
        // An exact payment does not break the guard.
        assertFalse(guardBroken(patch));

        // A parry costing 4.5 with 4 stamina is refused; the guard's 6 then breaks it.
        ServerPlayerPatch second = swordsman("Short", 3);
        // The second pair stands at x 3, beside the first, so each zombie faces its own player.
        Zombie other = attacker(TestGame.spawn(EntityType.ZOMBIE, 3, 0, 2), 10, 10);
        startGuard(second);
        // Two ticks into the guard, the hit falls inside the parry window.
        TestGame.tick(2);
        second.setStamina(4.0F);
        hit(other, second.getOriginal());
        assertEquals(0.0F, second.getStamina());
        assertTrue(guardBroken(second));
    }

    @Test
    void guardedHitChipLockoutAndRegenHold() {
        ServerPlayerPatch patch = swordsman("Locked", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        startGuard(patch);
        TestGame.tick(10);

        // Cleared so the explosion counts right after the earlier ticks.
        player.invulnerableTime = 0;
        // The explosion's source is the zombie in front, so it is guarded.
        player.hurt(zombie.damageSources().explosion(zombie, zombie), 10);
        TestGame.tick(1);
        // A guarded explosion deals no chip damage.
        assertEquals(20.0F, player.getHealth(), "no chip for explosions");

        hit(zombie, player);
        float stamina = patch.getStamina();
        float zombieHealth = zombie.getHealth();
        // Right after a guarded hit, the vanilla attack is held back.
        player.attack(zombie);
        // The combo attack is refused too, and the zombie's health is unchanged.
        assertFalse(patch.attack(zombie, Animations.SWORD_AUTO1));
        assertEquals(zombieHealth, zombie.getHealth());
        // Lockout 0.35 s = 7 ticks; the AttackEntityEvent and the combo attack go through after it.
        TestGame.tick(7);
        player.attack(zombie);
        // Seven ticks later the vanilla attack deals damage.
        assertTrue(zombie.getHealth() < zombieHealth);
        // Regen waits guard_hit_delay (1 s) after the guarded hit.
        TestGame.tick(10);
        // 17 ticks after the guarded hit, stamina has not regenerated.
        assertEquals(stamina, patch.getStamina());
        TestGame.tick(5);
        // 22 ticks after the hit, past the 20-tick delay, regen has started.
        assertTrue(patch.getStamina() > stamina);
        // The vanilla attack just landed, so its invulnerability is cleared before the combo
        // attack.
        zombie.invulnerableTime = 0;
        assertTrue(patch.attack(zombie, Animations.SWORD_AUTO1));
    }

    @Test
    void punishOnZombiesAndPlayers() {
        ServerPlayerPatch patch = swordsman("Punisher", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        startGuard(patch);
        TestGame.tick(10);
        double before = poise(zombie);
        hit(zombie, player);
        // A guarded hit costs the attacker its attack damage 10 × 1.5 = 15 poise.
        assertEquals(before - 10 * 1.5, poise(zombie), 1e-4);
        // A poise break staggers the attacker.
        PoiseCapability.of(zombie).orElseThrow().consumePoise(poise(zombie) - 5);
        hit(zombie, player);
        // The emptied poise plays the stagger clip.
        assertSame(PoiseAnimations.STAGGERED_BY_GUARD, playing(zombie));

        // Parried: 50 poise x 1.5 and 8 stance; a stance emptied by it breaks.
        ServerPlayerPatch parrier = swordsman("Parrier2", 10);
        // The second pair stands at x 10, away from the first.
        Zombie second = attacker(TestGame.spawn(EntityType.ZOMBIE, 10, 0, 2), 10, 10);
        StanceCapability stance = StanceCapability.of(second).orElseThrow();
        startGuard(parrier);
        TestGame.tick(2);
        // Leaves 12 stance, so the parry's 8 leaves 4.
        stance.consumeStance(stance.getCurrentStance() - 12);
        before = poise(second);
        hit(second, parrier.getOriginal());
        // A parry takes 50 × 1.5 = 75 poise instead of damage-based poise.
        assertEquals(before - 50 * 1.5, poise(second), 1e-4);
        // 12 - 8 = 4 stance left.
        assertEquals(4.0, stance.getCurrentStance(), 1e-4);
        // The next hit comes four ticks after the parry.
        TestGame.tick(4);
        hit(second, parrier.getOriginal());
        // That hit empties the remaining stance, and the zombie plays the stance-broken clip.
        assertSame(StanceAnimations.STANCE_BROKEN, playing(second));

        // NPC parry stamina: a parry drains 2.25; emptied, the NPC is neutralized and keeps its stance.
        ServerPlayerPatch third = swordsman("Parrier3", 20);
        // Built directly rather than spawned, so it is placed and added to the level by hand.
        ParryZombie npc = attacker(new ParryZombie(TestGame.level(), 2.0F), 10, 10);
        npc.setPos(20, 0, 2);
        TestGame.level().addFreshEntity(npc);
        startGuard(third);
        TestGame.tick(2);
        double npcStance = StanceCapability.of(npc).orElseThrow().getCurrentStance();
        hit(npc, third.getOriginal());
        // The parry drains 2.25: 2.0 - 2.25 = -0.25, with no clamp.
        assertEquals(-0.25F, npc.parryStamina, 1e-4);
        // Parry stamina at or below zero neutralizes the NPC.
        assertSame(Animations.BIPED_COMMON_NEUTRALIZED, playing(npc));
        // The parry stamina takes the place of the stance loss, so stance is unchanged.
        assertEquals(npcStance, StanceCapability.of(npc).orElseThrow().getCurrentStance());

        // A player attacker: poise x 1.0; parried, it loses 2.25 stamina and breaks at 0.
        ServerPlayerPatch fourth = swordsman("Parrier4", 30);
        // The striker stands at z 2 in front of the fourth player, as a zombie would.
        ServerPlayer striker = TestGame.player("Striker", 30, 0, 2);
        // A base poise of 100 gives the player attacker a pool to lose from.
        striker.getAttribute(ModAttributes.POISE).setBaseValue(100);
        TestGame.tick(2);
        ServerPlayerPatch strikerPatch = EpicFightCapabilities.getEntityPatch(striker, ServerPlayerPatch.class);
        startGuard(fourth);
        TestGame.tick(10);
        before = poise(striker);
        hit(striker, fourth.getOriginal());
        // A guarded hit takes 10 poise from a player: its damage × 1.0.
        assertEquals(before - 10, poise(striker), 1e-4);
        // A fresh guard start gives the second hit a new parry window.
        TestGame.tick(8);
        startGuard(fourth);
        TestGame.tick(2);
        // 2 stamina, less than the 2.25 a parry drains from a player.
        strikerPatch.setStamina(2.0F);
        hit(striker, fourth.getOriginal());
        assertEquals(0.0F, strikerPatch.getStamina());
        // The drain empties the striker's stamina and breaks its guard.
        assertTrue(guardBroken(strikerPatch));
    }

    @Test
    void vanillaShieldBlockScalesDamageChargesStaminaAndPunishes() {
        ServerPlayer player = TestGame.player("Shielder", 0, 0, 0);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        // Lowers the shield's effectiveness from 1.0 to 0.6.
        player.getAttribute(ModAttributes.GUARD_EFFECTIVENESS).addTransientModifier(new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("guard_parry_test", "weaker"), -0.4, AttributeModifier.Operation.ADD_VALUE));
        Zombie zombie = zombie();
        TestGame.tick(2);
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Raising the shield is the vanilla block; no guard skill is started.
        player.startUsingItem(InteractionHand.OFF_HAND);
        // Read before any hit so the poise loss can be worked out.
        double before = poise(zombie);

        // Medium shield: effectiveness 1.0 - 0.4 blocks 6 of 10; boost 0.65 makes the cost 3.5.
        patch.setStamina(10.0F);
        hit(zombie, player);
        // 0.6 effectiveness blocks 6 of 10, and 4 damage lands.
        assertEquals(20 - 4, player.getHealth(), 1e-4);
        // The cost is 10 × (1 - 0.65) = 3.5.
        assertEquals(10 - 3.5, patch.getStamina(), 1e-4);
        // The zombie loses 25 × 1.5 = 37.5 poise.
        assertEquals(before - 25 * 1.5, poise(zombie), 1e-4);
        float zombieHealth = zombie.getHealth();
        player.attack(zombie);
        // The lockout after a block also holds the vanilla attack back.
        assertEquals(zombieHealth, zombie.getHealth());

        patch.setStamina(1.0F);
        hit(zombie, player);
        // A 3.5 cost with only 1 stamina leaves 0.
        assertEquals(0.0F, patch.getStamina());
        // A shield block at zero stamina does not break the guard.
        assertFalse(guardBroken(patch));
    }

    @Test
    void guardSlowsWalkInputAndRegen() {
        ServerPlayerPatch patch = swordsman("Walker", 0);
        // 1.0 when nothing is guarding.
        assertEquals(1.0, GuardHandler.regenMultiplier(patch));
        SkillContainer guard = startGuard(patch);
        // 0.33 while the guard is held.
        assertEquals(0.33, GuardHandler.regenMultiplier(patch), 1e-9);
        guard.deactivate();
        patch.getOriginal().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        patch.getOriginal().startUsingItem(InteractionHand.OFF_HAND);
        // A raised vanilla shield also slows regen, with no guard skill active.
        assertEquals(0.33, GuardHandler.regenMultiplier(patch), 1e-9);
        // Saved so the finally block can restore the shared config and input.
        double multiplier = PoiseConfig.REGEN_GUARD_HOLD_MULTIPLIER.get();
        double speed = PoiseConfig.GUARD_MOVE_SPEED.get();
        PlayerInputState inputBefore = InputManager.getCurrentInputState();
        LocalPlayer local = TestGame.client(patch.getOriginal());
        try {
            PoiseConfig.REGEN_GUARD_HOLD_MULTIPLIER.set(1.5);
            // A configured value above 1 still yields 1.0.
            assertEquals(1.0, GuardHandler.regenMultiplier(patch));

            // GuardSkillMixin.onInitiate on the client installs GuardWalk: inputs scale by move_speed.
            PoiseConfig.GUARD_MOVE_SPEED.set(0.5);
            LocalPlayerPatch localPatch = EpicFightCapabilities.getEntityPatch(local, LocalPlayerPatch.class);
            SkillContainer localGuard = localPatch.getSkill(SkillSlots.GUARD);
            localGuard.setSkill(EpicFightSkills.PARRYING.value());
            GuardWalk.install(localGuard, (GuardSkill) localGuard.getSkill(), localPatch.getEventListener());
            // 0.8 sideways and 1.0 forward, with the asserts below reading them as left and
            // forward impulse.
            PlayerInputState input = new PlayerInputState(0.8F, 1.0F, true, false, false, false, false, false);
            // Reset to EMPTY so any change made by the handler is visible.
            InputManager.setInputState(PlayerInputState.EMPTY);
            localPatch.fireEvent(EpicFightClientEventHooks.Control.MAPPED_MOVEMENT_INPUT_UPDATE,
                    new MappedMovementInputUpdateEvent(localPatch, input));
            // Without a held guard the handler leaves the input untouched.
            assertEquals(PlayerInputState.EMPTY, InputManager.getCurrentInputState());
            localGuard.activate();
            localPatch.setHoldingSkill(localGuard.getSkill());
            local.setSprinting(true);
            localPatch.fireEvent(EpicFightClientEventHooks.Control.MAPPED_MOVEMENT_INPUT_UPDATE,
                    new MappedMovementInputUpdateEvent(localPatch, input));
            // 1.0 × 0.5 move speed = 0.5 forward.
            assertEquals(0.5F, InputManager.getCurrentInputState().forwardImpulse(), 1e-6);
            // 0.8 × 0.5 = 0.4 sideways.
            assertEquals(0.4F, InputManager.getCurrentInputState().leftImpulse(), 1e-6);
            // Holding the guard also ends sprinting.
            assertFalse(local.isSprinting());
        } finally {
            PoiseConfig.REGEN_GUARD_HOLD_MULTIPLIER.set(multiplier);
            PoiseConfig.GUARD_MOVE_SPEED.set(speed);
            InputManager.setInputState(inputBefore);
            TestGame.leaveClient();
        }
    }

    @Test
    void guardStartCutsOnlyAnAttackTail() {
        ServerPlayerPatch patch = swordsman("Cutter", 0);
        patch.playAnimationInstantly(Animations.SWORD_AUTO1);
        // Three ticks in, the attack is still before its recovery.
        TestGame.tick(3);
        // A guard started here leaves the attack playing.
        startGuard(patch).deactivate();
        assertSame(Animations.SWORD_AUTO1, playing(patch.getOriginal()));
        // Past the last phase's recovery (0.45 s) the attack is cut into the empty animation.
        TestGame.tick(7);
        startGuard(patch);
        // The attack is cut into the empty animation, not to idle.
        assertTrue(patch.getServerAnimator().animationPlayer.isEmpty());

        LocalPlayer local = TestGame.client(patch.getOriginal());
        try {
            LocalPlayerPatch localPatch = EpicFightCapabilities.getEntityPatch(local, LocalPlayerPatch.class);
            localPatch.playAnimationInstantly(Animations.SWORD_AUTO1);
            // 0.5 s is past the 0.45 s recovery.
            localPatch.getAnimator().getPlayerFor(null).setElapsedTime(0.5F);
            GuardHandler.cancelAttackTail(localPatch);
            // On the client, the cut plays idle instead of the empty animation.
            assertSame(Animations.BIPED_IDLE, playing(local));
        } finally {
            TestGame.leaveClient();
        }
    }

    @Test
    void parryingWithAVanillaShield() {
        ServerPlayerPatch patch = swordsman("ShieldParry", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        // With no shield in hand, no parry request is allowed.
        assertFalse(ShieldParry.canRequest(patch));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        assertTrue(ShieldParry.canRequest(patch));
        patch.setEpicFightMode(false);
        // No request is allowed outside Epic Fight mode.
        assertFalse(ShieldParry.canRequest(patch));
        patch.setEpicFightMode(true);
        SkillContainer guard = patch.getSkill(SkillSlots.GUARD);
        guard.setSkill(EpicFightSkills.GUARD.value());
        // No request is allowed with Guard in the slot; Parrying is needed.
        assertFalse(ShieldParry.canRequest(patch));
        guard.setSkill(EpicFightSkills.PARRYING.value());

        // The vanilla shield use starts first, so the guard can take it over.
        player.startUsingItem(InteractionHand.OFF_HAND);
        startGuard(patch);
        // Starting the guard ends the vanilla use.
        assertFalse(player.isUsingItem());
        assertTrue(ShieldParry.usesShieldPose(guard));
        // Only the off hand that holds the shield is owned.
        assertTrue(ShieldParry.ownsShieldUse(player, InteractionHand.OFF_HAND));
        assertFalse(ShieldParry.ownsShieldUse(player, InteractionHand.MAIN_HAND));
        // Shields parry without a motion of their own: the guard's shield hit plays.
        TestGame.tick(2);
        // Two ticks after the start, so this hit parries.
        hit(zombie, player);
        assertSame(Animations.BIPED_HIT_SHIELD, playing(player));
        guard.deactivate();
        // Deactivating the guard releases the shield use.
        assertFalse(ShieldParry.ownsShieldUse(player, InteractionHand.OFF_HAND));
        guard.activate();
        patch.setHoldingSkill(null);
        // Activated but not held, the shield parry is not active.
        assertFalse(ShieldParry.isActive(patch));
        // No request while the entity state forbids skills (an attack before its recovery).
        patch.playAnimationInstantly(Animations.SWORD_AUTO1);
        assertFalse(ShieldParry.canRequest(patch));
    }

    @Test
    void parriedArrowIsDiscardedUnpunishedButTridentIsNot() {
        ServerPlayerPatch patch = swordsman("Archery", 0);
        ServerPlayer player = patch.getOriginal();
        Zombie zombie = zombie();
        startGuard(patch);
        TestGame.tick(2);
        double before = poise(zombie);
        // Spawned between the player and the zombie, in front of the player.
        Arrow arrow = TestGame.spawn(EntityType.ARROW, 0, 1, 1);
        // Two ticks into the guard, so the arrow is parried.
        player.hurt(zombie.damageSources().arrow(arrow, zombie), 5);
        // The parried arrow is removed.
        assertTrue(arrow.isRemoved());
        // The zombie loses no poise from the parried arrow.
        assertEquals(before, poise(zombie));
        ThrownTrident trident = TestGame.spawn(EntityType.TRIDENT, 0, 1, 1);
        player.hurt(zombie.damageSources().trident(trident, zombie), 5);
        // A parried trident stays in the world.
        assertFalse(trident.isRemoved());
        // Unlike the arrow, the trident's parry takes the usual 50 × 1.5 = 75 poise from the
        // thrower.
        assertEquals(before - 50 * 1.5, poise(zombie), 1e-4);
    }
}
