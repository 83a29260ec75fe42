/*
 * Tests the poise stagger command end to end by sending command strings through the test loader's
 * dispatcher and then checking which clip each entity plays. Clips are compared by identity with
 * assertSame against ReactionAnimations.CLIPS entries. The tests cover which targets count as
 * eligible and the feedback counts, refused input that leaves clips untouched, the mapping from
 * kind and side to clip name, the velocity set by launch and blowaway, and how a forced clip
 * restarts the stagger ladder.
 */
package com.telrifen.event;

import static com.telrifen.TestGame.clip;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.telrifen.TestGame;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.capability.StanceCapability;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/** Job 12: /poisestagger, run through the loader's command dispatcher (ReactionCommands → ReactionRuntime.test). */
class ReactionCommandTest {
    @BeforeEach
    void clear() {
        // The @e target counts asserted below assume the world holds only the entities each test
        // spawns, so the shared TestGame world is reset first.
        TestGame.clear();
    }

    /** Runs the command as a source of the given permission level; returns its last feedback line. */
    private static String run(String command, int level) throws CommandSyntaxException {
        // Level 2 is what the passing commands use; refusals shows that level 1 is rejected.
        CommandSourceStack source = new CommandSourceStack(TestGame.LOADER.server(), level);
        TestGame.LOADER.commands().execute(command, source);
        // The command must send at least one feedback line, because with an empty list the index
        // is -1 and get throws.
        return source.getFeedback().get(source.getFeedback().size() - 1).getString();
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    /** The clip the entity plays (through a link, the clip it leads to). */
    private static StaticAnimation reaction(String name) {
        return ReactionAnimations.CLIPS.get(name).get();
    }

    @Test
    void operatorPlaysTheBackLongClipOnEachEligibleTarget() throws CommandSyntaxException {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 0);
        ServerPlayer player = TestGame.player("Target", 3, 0, 0);
        TestGame.spawn(EntityType.COW, -3, 0, 0);
        TestGame.spawn(EntityType.ARROW, 0, 1, -3);
        Zombie broken = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 3);
        TestGame.tick(1);
        // Double.MAX_VALUE empties the zombie's stance, and its clip after the next tick becomes
        // the baseline that the command must not replace.
        StanceCapability.of(broken).orElseThrow().consumeStance(Double.MAX_VALUE);
        TestGame.tick(1);
        StaticAnimation brokenClip = clip(broken);

        // Only the plain zombie and the player are counted; the cow, the arrow and the broken
        // zombie are not. The back side selects the _02 variant of the long clip.
        assertEquals("Played long on 2 eligible targets.", run("/poisestagger @e long back", 2));
        assertSame(reaction("stagger_long_02"), clip(zombie));
        assertSame(reaction("stagger_long_02"), clip(player));
        assertSame(brokenClip, clip(broken));
    }

    @Test
    void refusals() throws CommandSyntaxException {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 0);
        StaticAnimation idle = clip(zombie);

        // An unknown kind still succeeds and reports zero targets instead of throwing.
        assertEquals("Played spin on 0 eligible targets.", run("/poisestagger @e spin back", 2));
        assertSame(idle, clip(zombie));

        CommandSyntaxException direction = assertThrows(CommandSyntaxException.class,
                () -> run("/poisestagger @e long up", 2));
        assertEquals("Use front, back, left or right.", direction.getMessage());
        assertSame(idle, clip(zombie));

        // Permission level 1 is refused before the command runs, so no feedback line is ever
        // added.
        CommandSourceStack low = new CommandSourceStack(TestGame.LOADER.server(), 1);
        assertThrows(CommandSyntaxException.class,
                () -> TestGame.LOADER.commands().execute("/poisestagger @e long back", low));
        assertTrue(low.getFeedback().isEmpty());
        assertSame(idle, clip(zombie));

        // A dying target is protected.
        zombie.setHealth(0);
        // The target is selected by UUID with no side given, and a zombie at zero health is not
        // counted.
        assertEquals("Played long on 0 eligible targets.", run("/poisestagger " + zombie.getUUID() + " long", 2));
        assertSame(idle, clip(zombie));
    }

    @Test
    void clipNamesAndPushes() throws CommandSyntaxException {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 0);
        // Each row pairs the command arguments with the expected clip. No side gives _01, left
        // gives _03 and right gives _04, while slam ignores the side.
        String[][] cases = {
                {"long", "stagger_long_01"}, {"medium left", "stagger_medium_03"}, {"minimum right", "stagger_minimum_04"},
                {"push right", "stagger_push_right"}, {"knockdown back", "stagger_knockdown_back"},
                {"slam left", "stagger_slam"}, {"getup_from_back", "getup_from_back"}};
        for (String[] c : cases) {
            run("/poisestagger @e " + c[0], 2);
            // Every row replays on the same zombie, and c[0] labels any failure.
            assertSame(reaction(c[1]), clip(zombie), c[0]);
        }

        // Launch throws the target up and back from where it faces (yaw 0 faces +z).
        zombie.setYRot(0);
        // Velocity is zeroed so the asserted components come from the push alone.
        zombie.setDeltaMovement(Vec3.ZERO);
        run("/poisestagger @e launch", 2);
        assertEquals(0.65, zombie.getDeltaMovement().y, 1e-6);
        // With yaw 0 the zombie faces +z, so the launch adds 0.65 upward and throws it 0.18 back
        // along -z.
        assertEquals(-0.18, zombie.getDeltaMovement().z, 1e-6);
        zombie.setDeltaMovement(Vec3.ZERO);
        run("/poisestagger @e blowaway front", 2);
        assertEquals(0.22, zombie.getDeltaMovement().y, 1e-6);
        // A blowaway from the front adds less lift (0.22) but a much stronger backward push
        // (0.65).
        assertEquals(-0.65, zombie.getDeltaMovement().z, 1e-6);

        // A forced clip starts a fresh ladder: the next stun during its recovery is long again.
        run("/poisestagger @e long", 2);
        assertSame(reaction("stagger_long_01"), ReactionRuntime.prepare(patch(zombie), StunType.LONG).animation().get());
        // prepare itself advances the ladder, because a second LONG call in a row steps down to
        // medium_01.
        assertSame(reaction("stagger_medium_01"), ReactionRuntime.prepare(patch(zombie), StunType.LONG).animation().get());
        run("/poisestagger @e long", 2);
        assertSame(reaction("stagger_long_01"), ReactionRuntime.prepare(patch(zombie), StunType.LONG).animation().get());
    }
}
