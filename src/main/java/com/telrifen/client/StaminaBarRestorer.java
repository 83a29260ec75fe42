package com.telrifen.client;

import com.telrifen.compat.parcool.ParCoolCompat;
import com.telrifen.config.PoiseConfig;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/**
 * Stamina-bar restorer.
 *
 * <p>Un-cancels the render of Epic Fight's stamina bar layer when it was cancelled
 * and EPGPC is installed but its redirect is dormant, so the bar draws again.
 *
 * <p>Toggleable via the {@code RESTORE_STAMINA_BAR} config option (default on).
 */
@EventBusSubscriber(modid = "epicfight_poise", value = Dist.CLIENT)
public final class StaminaBarRestorer {

    private static final ResourceLocation EPICFIGHT_STAMINA_BAR =
            ResourceLocation.fromNamespaceAndPath("epicfight", "stamina_bar");

    private StaminaBarRestorer() {}

    /**
     * Runs at {@link EventPriority#LOWEST} so {@code isCanceled()} reflects earlier
     * listeners; {@code receiveCanceled = true} lets it see cancelled events at all.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderOverlayPre(RenderGuiLayerEvent.Pre event) {
        // An event that is not cancelled has nothing to restore.
        if (!event.isCanceled()) return;
        // Only Epic Fight's stamina bar layer is affected; other cancelled layers stay cancelled.
        if (!EPICFIGHT_STAMINA_BAR.equals(event.getName())) return;
        // Falls back to enabled when the option has no value.
        if (!PoiseConfig.getOr(PoiseConfig.RESTORE_STAMINA_BAR, true)) return;
        if (!ParCoolCompat.epgpcInstalled()) return;
        // Restores the bar only when EPGPC is present and its redirect is dormant. Otherwise the
        // cancellation is kept.
        if (!ParCoolCompat.epgpcRedirectDormant()) return;

        event.setCanceled(false);
    }
}
