/*
 * Checks the poise pool of mobs and players: Epic Fight melee hits, hyper armour, regeneration,
 * poise breaks, stun types that bypass poise, hits from other sources charged from profiles, the
 * per-player hit window and the parsing of natural poise config. Each test starts from a cleared
 * game with a player at the origin and a zombie 1.5 blocks along +z, then runs one tick. The
 * helpers read a pool, test which server animation is playing, land an Epic Fight fist hit, and
 * swap the natural poise entries for the length of a block. The config swap is restored and
 * reloaded in finally, even when an assertion fails.
 */
package com.telrifen.event;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.TestGame;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.config.PoiseConfig;
import com.telrifen.data.PoiseDamageRule;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModEffects;
import com.telrifen.registry.NaturalPoiseRegistry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

/** Jobs #2 (melee poise gate) and #3 (universal poise, arrows, data-pack profiles, hit window). */
class PoiseJobsTest {
    /**
     * Tolerance for every poise comparison.
     */
    private static final double EPS = 1e-6;

    private ServerPlayer player;
    private Zombie zombie;

    @BeforeEach
    void scene() {
        TestGame.clear();
        player = TestGame.player("Hitter", 0, 0, 0);
        // The zombie stands 1.5 blocks from the player along +z, so a break knocks it toward
        // positive z.
        zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 1.5);
        TestGame.tick(1);
    }

    /**
     * orElseThrow makes a missing capability fail the test at once.
     */
    private static PoiseCapability poise(LivingEntity entity) {
        return PoiseCapability.of(entity).orElseThrow();
    }

    /**
     * True only while the server animator holds a clip that has not ended and whose real animation
     * is the very same instance as clip.
     */
    private static boolean playing(LivingEntity entity, AssetAccessor<? extends StaticAnimation> clip) {
        AnimationPlayer anim = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class)
                .getServerAnimator().animationPlayer;
        return !anim.isEmpty() && !anim.isEnd() && anim.getRealAnimation().get() == clip.get();
    }

    private void fist() {
        // Resetting the hurt cooldown lets repeated hits land within the same tick.
        zombie.invulnerableTime = 0;
        // Zeroing motion means any horizontal velocity afterwards can only come from this hit's
        // knockback.
        zombie.setDeltaMovement(0, 0, 0);
        EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).attack(zombie, Animations.FIST_AUTO1);
    }

    private static void withNaturalPoise(List<String> entries, Runnable body) {
        List<? extends String> saved = PoiseConfig.NATURAL_POISE_ENTRIES.get();
        // A reload is needed before the new entries affect natural poise.
        PoiseConfig.NATURAL_POISE_ENTRIES.set(entries);
        TestGame.LOADER.reloadConfigs();
        try {
            body.run();
        } finally {
            PoiseConfig.NATURAL_POISE_ENTRIES.set(saved);
            TestGame.LOADER.reloadConfigs();
        }
    }

    /** #2: an EF fist hit costs 25 poise (50 x impact 0.5), hyper armor halves it, poise regenerates, the table sets max. */
    @Test
    void meleeStunCostsPoiseHyperArmorHalvesRegenAndNaturalTable() {
        assertEquals(86.0, poise(zombie).getMaxPoise(), EPS); // 70 unlisted + 2 armor x 8
        fist();
        // 86 - 25 = 61.
        assertEquals(61.0, poise(zombie).getCurrentPoise(), EPS);
        assertFalse(playing(zombie, Animations.BIPED_HIT_SHORT), "no break: stun cancelled");
        assertEquals(0.0, zombie.getDeltaMovement().horizontalDistanceSqr(), "no break: knockback cancelled");

        zombie.addEffect(new MobEffectInstance(ModEffects.HYPER_ARMOR, 100));
        fist();
        // Hyper armour halves the 25, so 61 - 12.5 = 48.5.
        assertEquals(48.5, poise(zombie).getCurrentPoise(), EPS);

        TestGame.tick(10);
        // Regeneration is 0.43 per tick, so ten ticks add 4.3.
        assertEquals(48.5 + 10 * 0.43, poise(zombie).getCurrentPoise(), EPS);

        withNaturalPoise(List.of("minecraft:zombie=120"), () -> {
            TestGame.tick(1);
            // 120 from the table plus 16 from the zombie's 2 armour x 8.
            assertEquals(136.0, poise(zombie).getMaxPoise(), EPS);
        });
    }

    /** Strict comparison: a hit equal to what is left empties the pool; only a bigger one breaks, refills, stuns and knocks back. */
    @Test
    void poiseBreakVersusNoBreakAndBypassStunTypes() {
        withNaturalPoise(List.of("minecraft:zombie=34"), () -> {
            TestGame.tick(1);
            // 34 + 16 armour poise = 50.
            assertEquals(50.0, poise(zombie).getMaxPoise(), EPS);
            fist();
            fist();
            // Two 25-point hits use up exactly the 50 available, which is not more than what was
            // left, so neither breaks.
            assertEquals(0.0, poise(zombie).getCurrentPoise(), EPS);
            assertFalse(playing(zombie, Animations.BIPED_HIT_SHORT));
            assertEquals(0.0, zombie.getDeltaMovement().horizontalDistanceSqr());

            // 25 is more than the 0 left, so this hit breaks.
            fist();
            assertEquals(50.0, poise(zombie).getCurrentPoise(), EPS, "a break refills the pool");
            assertTrue(playing(zombie, Animations.BIPED_HIT_SHORT), "the break lets the stun through");
            assertTrue(zombie.getDeltaMovement().z > 0, "and knocks the zombie away from the player");

            // A knockdown stun is in stun.poise_bypass_stun_types: a mob keeps it without a break...
            TestGame.tick(1);
            // The hurt cooldown is reset so the knockdown hit is not ignored.
            zombie.invulnerableTime = 0;
            zombie.hurt(new EpicFightDamageSource(player.damageSources().playerAttack(player))
                    .setAnimation(Animations.FIST_AUTO1).setStunType(StunType.KNOCKDOWN), 1.0F);
            // 50 after the refill, minus 25, with no break, yet the knockdown still plays.
            assertEquals(25.0, poise(zombie).getCurrentPoise(), EPS);
            assertTrue(playing(zombie, Animations.BIPED_KNOCKDOWN));
        });
        // ...a player (player poise rules) does not: its unbroken knockdown is cancelled.
        player.getAttribute(ModAttributes.POISE).setBaseValue(100);
        TestGame.tick(1);
        player.hurt(new EpicFightDamageSource(zombie.damageSources().mobAttack(zombie))
                .setStunType(StunType.KNOCKDOWN), 1.0F);
        assertEquals(70.0, poise(player).getCurrentPoise(), EPS); // unarmed humanoid mob: 30
        assertFalse(playing(player, Animations.BIPED_KNOCKDOWN));
    }

    /** #3: an unpatched cow's hit is charged a tick later from the data-pack profile; a held bow's arrow costs 50 at once; the tag stops it. */
    @Test
    void universalPoiseArrowsProfilesAndExclusionTag() {
        Cow cow = TestGame.spawn(EntityType.COW, 1, 0, 1.5);
        // The cow has no Epic Fight patch, so its hit goes through the profile path.
        zombie.hurt(cow.damageSources().mobAttack(cow), 2.0F);
        assertEquals(86.0, poise(zombie).getCurrentPoise(), EPS, "nothing on the hit's own tick");
        TestGame.tick(1);
        // One tick later the profile's 15 is charged, and the same tick's 0.43 of regeneration is
        // added.
        assertEquals(86.0 - 15 + 0.43, poise(zombie).getCurrentPoise(), EPS, "cow.json: mob_attack costs 15");

        double before = poise(zombie).getCurrentPoise();
        zombie.addEffect(new MobEffectInstance(ModEffects.HYPER_ARMOR, 100));
        // The player must hold a bow for the arrow to be charged the flat 50.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        Arrow arrow = EntityType.ARROW.create(TestGame.level());
        // The arrow's owner is the player, so the damage source comes from the bow holder.
        arrow.setOwner(player);
        arrow.setPos(0, 1, 1);
        zombie.invulnerableTime = 0;
        zombie.hurt(player.damageSources().arrow(arrow, player), 2.0F);
        // The arrow is charged during hurt itself, not a tick later like the cow's hit.
        assertEquals(before - 50, poise(zombie).getCurrentPoise(), EPS, "flat 50, hyper armor or not");
        TestGame.tick(1);
        assertEquals(before - 50 + 0.43, poise(zombie).getCurrentPoise(), EPS, "and not queued again");

        // The tag is built locally and only the cow is added, inside a try that removes it again.
        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("epicfight_poise", "no_poise_damage"));
        tag.add(ResourceLocation.withDefaultNamespace("cow"));
        try {
            before = poise(zombie).getCurrentPoise();
            zombie.invulnerableTime = 0;
            zombie.hurt(cow.damageSources().mobAttack(cow), 2.0F);
            TestGame.tick(1);
            assertEquals(before + 0.43, poise(zombie).getCurrentPoise(), EPS, "no_poise_damage: only regen");
        } finally {
            tag.remove(ResourceLocation.withDefaultNamespace("cow"));
        }
    }

    /** #3: a player takes at most one unpatched hit per 20-tick window. */
    @Test
    void playerTakesOneUnpatchedHitPerWindow() {
        player.getAttribute(ModAttributes.POISE).setBaseValue(100);
        // The cow stands next to the player with no Epic Fight patch, so its hits are subject to
        // the window.
        Cow cow = TestGame.spawn(EntityType.COW, 1, 0, 0);
        TestGame.tick(1);
        double[] cost = new double[3];
        // Each gap is the number of ticks waited before that hit, counting from the tick that
        // followed the previous hit.
        int[] gaps = {0, 5, 20};
        for (int i = 0; i < 3; i++) {
            TestGame.tick(gaps[i]);
            player.invulnerableTime = 0;
            double before = poise(player).getCurrentPoise();
            player.hurt(cow.damageSources().mobAttack(cow), 1.0F);
            TestGame.tick(1);
            // The cost is measured after one tick, so it already includes that tick's
            // regeneration.
            cost[i] = before - poise(player).getCurrentPoise();
        }
        // 15 minus the player's 0.5 regeneration over the measuring tick = 14.5.
        assertEquals(15.0 - 0.5, cost[0], EPS);
        // Only regeneration happens, so the measured cost is zero or negative.
        assertTrue(cost[1] <= 0, "5 ticks later: inside the window");
        assertEquals(15.0 - 0.5, cost[2], EPS, "after the window");
    }

    /** The window only counts applied hits, ends exactly 20 ticks later, and never limits patched attackers. */
    @Test
    void hitWindowRules() {
        Cow cow = TestGame.spawn(EntityType.COW, 1, 0, 0);
        // A pool not attached to any entity, with a maximum of 100, driven straight through
        // consume.
        PoiseCapability pool = new PoiseCapability();
        pool.setMaxPoise(100);
        PoiseDamageRule.Hit cowHit = new PoiseDamageRule.Hit(null, "minecraft:mob_attack", null);
        PoiseDamageRule.Hit noMatch = new PoiseDamageRule.Hit(null, "minecraft:arrow", null);

        // A damage type with no profile entry returns false and charges nothing.
        assertFalse(NonEpicAttackPoise.consume(pool, player, cow, 40, 0, noMatch, false));
        // The cow profile costs 15: 100 becomes 85, and this hit opens the window.
        NonEpicAttackPoise.consume(pool, player, cow, 40, 0, cowHit, false);
        assertEquals(85.0, pool.getCurrentPoise(), EPS, "profile value, the 0-cost hit used no window");
        // A second cow hit inside the window is ignored.
        NonEpicAttackPoise.consume(pool, player, cow, 40, 0, cowHit, false);
        assertEquals(85.0, pool.getCurrentPoise(), EPS);
        // The zombie is patched, so the raw 40 is charged: 85 - 40 = 45.
        NonEpicAttackPoise.consume(pool, player, zombie, 40, 0, cowHit, false);
        assertEquals(45.0, pool.getCurrentPoise(), EPS, "patched attacker: native damage, no window");
        assertEquals(0.0, PoiseDamageRule.outgoing(false, null, cowHit, 40), "unpatched without a profile");

        // 19 ticks after the hit that opened the window.
        TestGame.tick(19);
        NonEpicAttackPoise.consume(pool, player, cow, 40, 0.5, cowHit, false);
        assertEquals(45.0, pool.getCurrentPoise(), EPS, "tick 19: still closed");
        TestGame.tick(1);
        // The window reopens exactly 20 ticks later, and a reduction of 0.5 turns 15 into 7.5.
        NonEpicAttackPoise.consume(pool, player, cow, 40, 0.5, cowHit, false);
        assertEquals(37.5, pool.getCurrentPoise(), EPS, "tick 20: open; reduction halves 15");
    }

    /** natural_poise.entries: bad entries are skipped, values are trimmed, the last duplicate wins. */
    @Test
    void naturalPoiseParserSkipsBadEntries() {
        // NaN, Infinity, a second '=', an unknown mob and an id that does not parse are all
        // skipped; the cow entry is trimmed, and the player's later 45 replaces 40.
        withNaturalPoise(List.of("minecraft:zombie=NaN", "minecraft:husk=Infinity", "nonsense",
                "minecraft:skeleton=1=2", "minecraft:no_such_mob=5", "Bad Id=5",
                " minecraft:cow = 12.5 ", "minecraft:player=40", "minecraft:player=45"), () -> {
            // A skipped entry leaves the default of 70 for a mob without an entry.
            assertEquals(70.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
            assertEquals(70.0, NaturalPoiseRegistry.get(EntityType.HUSK));
            assertEquals(70.0, NaturalPoiseRegistry.get(EntityType.SKELETON));
            assertEquals(12.5, NaturalPoiseRegistry.get(EntityType.COW));
            assertEquals(45.0, NaturalPoiseRegistry.get(EntityType.PLAYER));
        });
    }
}
