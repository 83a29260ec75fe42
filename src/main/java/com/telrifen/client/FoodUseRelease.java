package com.telrifen.client;

import com.telrifen.api.DrinkingRuntime;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.UseAnim;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.action.MinecraftInputAction;

/**
 * Releases a held eat/drink use as soon as the physical use key is known to be up,
 * unless Epic Fight still reports the use action as physically active.
 */
@EventBusSubscriber(modid = "epicfight_poise", value = Dist.CLIENT)
public final class FoodUseRelease {

    private FoodUseRelease() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skip while a screen is open or the window is unfocused, because the key state is not
        // meaningful for play then.
        if (mc.player == null || mc.gameMode == null || mc.screen != null || !mc.isWindowActive()) return;
        // Uses tracked by DrinkingRuntime are left alone here.
        if (!mc.player.isUsingItem() || DrinkingRuntime.active(mc.player)) return;

        UseAnim usageAnim = mc.player.getUseItem().getUseAnimation();
        // Only eating and drinking are released; bows, shields and other uses are untouched.
        if (usageAnim != UseAnim.EAT && usageAnim != UseAnim.DRINK) return;

        // Best-effort physical read, taken before the release below.
        Boolean physicalDown = physicalUseDown(mc);

        // Epic Fight still sees the use action held; keep the use running.
        if (InputManager.isActionPhysicallyActive(MinecraftInputAction.USE)) return;

        // Only a confirmed key-up (FALSE) releases. An unreadable key (null) leaves the use
        // running.
        releaseIfKnownUp(mc, physicalDown);
    }

    /** @return whether the use key is physically down, or {@code null} if it cannot be read. */
    private static Boolean physicalUseDown(Minecraft mc) {
        InputConstants.Key key = mc.options.keyUse.getKey();
        // Unbound key: the state cannot be read.
        if (key == null || key.equals(InputConstants.UNKNOWN)) return null;
        long window = mc.getWindow().getWindow();
        if (key.getType() == InputConstants.Type.MOUSE) {
            // Keeps the query within GLFW's defined mouse button codes.
            if (key.getValue() < GLFW.GLFW_MOUSE_BUTTON_1
                    || key.getValue() > GLFW.GLFW_MOUSE_BUTTON_LAST) return null;
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        }
        if (key.getType() == InputConstants.Type.KEYSYM) {
            // Keeps the query within GLFW's key range, SPACE through MENU.
            if (key.getValue() < GLFW.GLFW_KEY_SPACE
                    || key.getValue() > GLFW.GLFW_KEY_MENU) return null;
            return InputConstants.isKeyDown(window, key.getValue());
        }
        // Scancodes and any other key types are reported as unreadable.
        return null;
    }

    /**
     * Runs the vanilla use-release sequence when the use key is known to be up and an
     * eat/drink is still in progress. Returns whether an eat/drink was actually released.
     */
    private static boolean releaseIfKnownUp(Minecraft mc, Boolean physicalDown) {
        // Repeats every precondition so the release stands on its own and fires only for an
        // in-progress eat or drink.
        if (Boolean.FALSE.equals(physicalDown)
                && mc.player != null
                && mc.gameMode != null
                && mc.screen == null
                && mc.isWindowActive()
                && mc.player.isUsingItem()
                && !DrinkingRuntime.active(mc.player)) {
            UseAnim usageAnim = mc.player.getUseItem().getUseAnimation();
            if (usageAnim != UseAnim.EAT && usageAnim != UseAnim.DRINK) return false;
            // Clear the held state first, so the next tick does not see the key down and restart
            // the use.
            mc.options.keyUse.setDown(false);

            while (mc.options.keyUse.consumeClick()) {
                // Drop queued clicks before they can begin another use.
            }
            // Ends the use through the game mode, which also informs the server.
            mc.gameMode.releaseUsingItem(mc.player);
            return true;
        }
        return false;
    }
}
