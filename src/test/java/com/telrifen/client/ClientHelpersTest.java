/*
 * Drives the mod's client-side helpers inside the running test game: each test feeds inputs,
 * events or animations to a local player and its Epic Fight patch, ticks the game and checks the
 * result. setUp binds the use action to a keyboard key and focuses the window so the key can be
 * read as held. tearDown puts back the saved binding, releases every key and action a test
 * pressed, and leaves the client, so no input state carries from one test to the next. The tests
 * cover ending eat and drink uses, restoring a cancelled stamina bar layer, hiding first-person
 * trails, guard walking, cutting an attack for a guard and the parry spark particle.
 */
package com.telrifen.client;

import static org.junit.jupiter.api.Assertions.*;

import com.alrex.parcool.config.ParCoolConfig;
import com.mojang.blaze3d.platform.InputConstants;
import com.telrifen.TestGame;
import com.telrifen.compat.CompatTest;
import com.telrifen.config.PoiseConfig;
import com.telrifen.event.GuardHandler;
import com.telrifen.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.action.MinecraftInputAction;
import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightSkills;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** JOBS #16: the client helpers, on Alex's client in the loader-started game. */
class ClientHelpersTest {
    /**
     * The keyboard key the use action is bound to in every test; startUsing presses it and the
     * tests release it through InputConstants.
     */
    private static final int USE_KEY = GLFW.GLFW_KEY_E;
    private final Minecraft mc = Minecraft.getInstance();
    private LocalPlayer client;
    private LocalPlayerPatch patch;
    /**
     * The binding in place before setUp, saved so tearDown can restore it; without this the
     * rebinding would outlast this class.
     */
    private InputConstants.Key boundUse;

    @BeforeEach
    void setUp() {
        // Removes whatever an earlier test left in the game before a new player is made.
        TestGame.clear();
        // Makes a server player and keeps the local player built from it, which every test drives.
        client = TestGame.client(TestGame.player("Alex", 0, 0, 0));
        // Fetched once here so the guard tests can hold skills and play animations on the same
        // patch.
        patch = EpicFightCapabilities.getEntityPatch(client, LocalPlayerPatch.class);
        // Alex plays with the window focused and "use" on a key (a mouse button is not readable here).
        boundUse = mc.options.keyUse.getKey();
        mc.options.keyUse.setKey(InputConstants.Type.KEYSYM.getOrCreate(USE_KEY));
        mc.setWindowActive(true);
    }

    @AfterEach
    void tearDown() {
        mc.options.keyUse.setKey(boundUse);
        // The use helper may leave the mapping down, so it is released explicitly before the next
        // test binds the key again.
        mc.options.keyUse.setDown(false);
        InputConstants.setKeyDown(USE_KEY, false);
        // Undoes the held-use report set by foodUseReleaseLeavesOtherUsesAndHeldUsesAlone, which
        // would otherwise keep uses alive in later tests.
        InputManager.setActionPhysicallyActive(MinecraftInputAction.USE, false);
        mc.setWindowActive(false);
        TestGame.clear();
        TestGame.leaveClient();
    }

    /** Alex starts using the item with the use key held down. */
    private void startUsing(Item item) {
        // A new stack each call, so the bow and the potion uses in one test do not share an item.
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        client.startUsingItem(InteractionHand.MAIN_HAND);
        // Queues one press on the mapping and marks the raw key down, as a player who pressed and
        // still holds the key; tests later release only the raw key.
        mc.options.keyUse.click();
        InputConstants.setKeyDown(USE_KEY, true);
    }

    @Test
    void foodUseReleaseEndsADrinkOnceTheUseKeyIsUp() {
        startUsing(Items.POTION);
        // One tick with the key still held must not end the drink.
        TestGame.tick(1);
        assertTrue(client.isUsingItem());
        // Only the raw key goes up; the mapping is not touched, so ending the use and clearing the
        // mapping is the helper's work.
        InputConstants.setKeyDown(USE_KEY, false);
        TestGame.tick(1);
        assertFalse(client.isUsingItem());
        // The key state and its queued click are cleared so the next tick cannot start the use again.
        assertFalse(mc.options.keyUse.isDown());
        assertFalse(mc.options.keyUse.consumeClick());
    }

    @Test
    void foodUseReleaseLeavesOtherUsesAndHeldUsesAlone() {
        // A bow draw is no eat/drink use.
        startUsing(Items.BOW);
        // A bow draw stays in use after the key is released, because only eat and drink uses are
        // ended.
        InputConstants.setKeyDown(USE_KEY, false);
        TestGame.tick(1);
        assertTrue(client.isUsingItem());
        // Stopped here so the potion use below starts from an idle player.
        client.stopUsingItem();
        // Epic Fight still reports the use action held.
        startUsing(Items.POTION);
        InputConstants.setKeyDown(USE_KEY, false);
        // With the use action reported as held, the drink must survive the released key.
        InputManager.setActionPhysicallyActive(MinecraftInputAction.USE, true);
        TestGame.tick(1);
        assertTrue(client.isUsingItem());
    }

    /** Posts the HUD layer event as an earlier listener (EPGPC) left it: cancelled. */
    private static boolean stillCancelled(String layer) {
        // Builds a pre-render event for a layer in the epicfight namespace.
        RenderGuiLayerEvent.Pre event = new RenderGuiLayerEvent.Pre(ResourceLocation.fromNamespaceAndPath("epicfight", layer));
        // Cancelled before posting, the state the restorer has to undo.
        event.setCanceled(true);
        // Returns true when no listener took the cancellation back.
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    @Test
    void staminaBarRestorerUncancelsTheEpicFightBarWhileTheRedirectSleeps() throws Exception {
        // With neither mod listed the restorer leaves the bar cancelled.
        assertTrue(stillCancelled("stamina_bar"));
        CompatTest.withMods(() -> {
            assertFalse(stillCancelled("stamina_bar"));
            // Only the stamina layer is restored; the health layer stays cancelled.
            assertTrue(stillCancelled("health_bar"));
            // ParCool set to paraglider stamina: the redirect is live and keeps the bar hidden.
            ParCoolConfig.Value<Object> type = ParCoolConfig.Client.getInstance().StaminaType;
            // The current stamina type is kept so the finally block can put it back.
            Object kept = type.get();
            type.set("Paraglider");
            try {
                assertTrue(stillCancelled("stamina_bar"));
            } finally {
                type.set(kept);
            }
            // With the restore option off the bar stays hidden even with both mods listed.
            PoiseConfig.RESTORE_STAMINA_BAR.set(false);
            try {
                assertTrue(stillCancelled("stamina_bar"));
            } finally {
                // Set back to true, the value the earlier assertions in this body ran with.
                PoiseConfig.RESTORE_STAMINA_BAR.set(true);
            }
        }, "parcool", "epicfightparaglidercompat");
    }

    @Test
    void firstPersonTrailScopeHidesOnlyTheNamedNamespaces() {
        // The arguments AbstractTrailParticleMixin passes once its own checks hold.
        assertTrue(FirstPersonTrailScope.hides(true, false, true, true, "er_animations", null));
        // A second namespace that is itself one of the listed ones still hides the trail.
        assertTrue(FirstPersonTrailScope.hides(true, false, true, true, "bks_weapon_arts", "epicfight"));
        assertTrue(FirstPersonTrailScope.hides(true, false, true, true, "epicfight_poise", "bks_spellcraft"));
        // The plain epicfight namespace is not one of the hidden ones.
        assertFalse(FirstPersonTrailScope.hides(true, false, true, true, "epicfight", null));
        // A second namespace outside the list stops the hiding, even when the first is listed.
        assertFalse(FirstPersonTrailScope.hides(true, false, true, true, "er_animations", "minecraft"));
        // With the second flag true the trail is not hidden.
        assertFalse(FirstPersonTrailScope.hides(true, true, true, true, "er_animations", null));
        // With the first flag false the trail is not hidden either.
        assertFalse(FirstPersonTrailScope.hides(false, false, true, true, "er_animations", null));
    }

    @Test
    void guardWalkScalesMovementInputAndStopsSprint() {
        GuardSkill guard = (GuardSkill) EpicFightSkills.GUARD.get();
        SkillContainer container = patch.getSkill(SkillSlots.GUARD);
        container.setSkill(guard);
        container.activate();
        // GuardSkillMixin's onInitiate hook on the logical client.
        GuardWalk.install(container, guard, patch.getEventListener());
        // A separate control engine bound to the patch, so inputTick runs through the listeners
        // registered above.
        ControlEngine control = new ControlEngine();
        control.setPlayerPatch(patch);

        patch.setHoldingSkill(guard);
        client.setSprinting(true);
        // Sprint is pressed as well, to check that guarding releases the action, not just the
        // player's sprint flag.
        InputManager.setActionPhysicallyActive(MinecraftInputAction.SPRINT, true);
        client.input.forwardImpulse = 1.0F;
        client.input.leftImpulse = -1.0F;
        control.inputTick(client.input);
        // With the default speed factor, 1.0 becomes 0.7 and -1.0 becomes -0.7, as both axes are
        // scaled by the same factor.
        assertEquals(0.7F, client.input.forwardImpulse, 1e-6);
        assertEquals(-0.7F, client.input.leftImpulse, 1e-6);
        assertFalse(client.isSprinting());
        assertFalse(InputManager.isActionPhysicallyActive(MinecraftInputAction.SPRINT));

        // The configured speed is kept and restored in finally so later tests see the default.
        double speed = PoiseConfig.GUARD_MOVE_SPEED.get();
        PoiseConfig.GUARD_MOVE_SPEED.set(0.3);
        try {
            client.input.forwardImpulse = 1.0F;
            control.inputTick(client.input);
            // With the factor at 0.3, a forward impulse of 1.0 becomes 0.3.
            assertEquals(0.3F, client.input.forwardImpulse, 1e-6);
        } finally {
            PoiseConfig.GUARD_MOVE_SPEED.set(speed);
        }
        // Guard let go: the input passes unchanged.
        patch.setHoldingSkill(null);
        client.input.forwardImpulse = 1.0F;
        control.inputTick(client.input);
        // Compared exactly, because the impulse must pass through unscaled.
        assertEquals(1.0F, client.input.forwardImpulse);
    }

    @Test
    void guardCancelCutsAnAttackOnceItIsCancellable() {
        patch.playAnimationInstantly(Animations.FIST_AUTO1);
        // The client ticks its own player (the stand-in client level does not).
        client.tick();
        client.tick();
        // GuardSkillMixin's startHolding hook: 0.1 s in, the jab cannot be cancelled yet.
        GuardHandler.cancelAttackTail(patch);
        assertSame(Animations.FIST_AUTO1, patch.getAnimator().getPlayerFor(null).getRealAnimation());
        // Five more ticks bring it to 0.35 s, late enough for the cancel to apply.
        for (int i = 0; i < 5; i++) client.tick();
        GuardHandler.cancelAttackTail(patch);
        // The cancelled jab leaves the player idle.
        assertSame(Animations.BIPED_IDLE, patch.getAnimator().getPlayerFor(null).getRealAnimation());
    }

    @Test
    void parrySparkProviderIsRegisteredForTheParticle() {
        // Created through the particle engine, so the result shows which provider is registered
        // for the type.
        Particle spark = mc.particleEngine.createParticle(ModParticles.PARRY_SPARK.get(), ModParticles.PARRY_SPARK.get(),
                0, 1, 0, 0.3, 0, 0);
        assertInstanceOf(ParrySparkParticle.class, spark);
        // Still alive after 5 ticks but gone by 10, so the spark lasts between 5 and 10 ticks.
        for (int i = 0; i < 5; i++) mc.particleEngine.tick();
        assertTrue(spark.isAlive());
        for (int i = 0; i < 5; i++) mc.particleEngine.tick();
        assertFalse(spark.isAlive());
    }
}
