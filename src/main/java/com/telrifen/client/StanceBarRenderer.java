package com.telrifen.client;

import com.telrifen.config.PoiseConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

/**
 * Renders a poise-stance bar above every other living entity with synced stance data.
 *
 * <p>Driven by {@link RenderLivingEvent.Post} so each bar is drawn in world space above
 * its entity. Skipped when the GUI is hidden. Nothing is rendered for entities without
 * stance data.
 */
@EventBusSubscriber(modid = "epicfight_poise", value = Dist.CLIENT)
public final class StanceBarRenderer {

    private StanceBarRenderer() {}

    // Bar dimensions in nameplate pixels.
    private static final float BAR_WIDTH = 34f;
    private static final float BAR_HEIGHT = 4f;
    private static final float BORDER = 1f;

    // Beyond this squared distance the bar is not drawn.
    private static final float RENDER_DISTANCE_SQR = 32f * 32f;

    /**
     * Each colour is red, green, blue in 0 to 255, indexed 0, 1, 2 by quad.
     */
    private static final int[] FILL_NORMAL = {0xFF, 0xC4, 0x56};  // warm amber
    private static final int[] FILL_BROKEN = {0xFF, 0x52, 0x42};  // alarm red
    private static final int[] FILL_RESIST = {0x84, 0xAE, 0xD0};  // cool blue, resisted
    private static final int[] TRACK       = {0x1C, 0x1A, 0x18};
    private static final int[] BORDER_COL  = {0x00, 0x00, 0x00};

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        // Off unless the option is set.
        if (!PoiseConfig.getOr(PoiseConfig.SHOW_STANCE_BAR, false)) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer viewer = mc.player;
        if (mc.level == null || viewer == null || mc.options.hideGui) return;

        LivingEntity entity = event.getEntity();
        // Never draws over the viewer, dead entities, or entities invisible to the viewer.
        if (entity == viewer || !entity.isAlive() || entity.isInvisibleTo(viewer)) return;
        // Squared comparison avoids a square root: 32 blocks gives 1024.
        if (viewer.distanceToSqr(entity) > RENDER_DISTANCE_SQR) return;

        // This lookup may also evict an expired entry.
        ClientStanceData.Entry stance = ClientStanceData.get(entity.getId());
        if (stance == null) return; // no stance data → renders nothing

        // Float above the head, lifted past the nameplate when one is shown.
        float above = entity.getBbHeight() + (entity.shouldShowName() ? 0.95f : 0.6f);

        PoseStack poseStack = event.getPoseStack();
        // Paired with the pop in finally, so the shared pose stack stays balanced even if drawing
        // throws.
        poseStack.pushPose();
        try {
            poseStack.translate(0f, above, 0f);
            // Billboard toward the camera — same orientation nameplates use.
            poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
            // Pixels at nameplate scale (same -0.025 a floating name uses); +Z toward camera.
            poseStack.scale(-0.025f, -0.025f, 0.025f);

            Matrix4f matrix = poseStack.last().pose();
            MultiBufferSource buffer = event.getMultiBufferSource();
            // The text-background pipeline takes position, colour and light with no texture,
            // matching what quad emits.
            VertexConsumer consumer = buffer.getBuffer(RenderType.textBackground());
            // Example: half is 17, so the track spans -17 to 17 and the frame spans -18 to 18
            // horizontally and -1 to 5 vertically.
            float half = BAR_WIDTH / 2f;

            // Dark frame, then the empty track, then the filled portion left-anchored.
            quad(consumer, matrix, -half - BORDER, -BORDER, half + BORDER, BAR_HEIGHT + BORDER, BORDER_COL, 190);
            // The track is drawn after the frame so it covers the frame's inner area.
            quad(consumer, matrix, -half, 0f, half, BAR_HEIGHT, TRACK, 220);

            // Example: a fraction of 0.5 gives 17 pixels of fill, from -17 to 0.
            float filled = BAR_WIDTH * stance.fraction();
            // Skip the zero-width quad when the stance is empty.
            if (filled > 0f) {
                // Broken takes precedence over resisted.
                int[] fill = stance.broken() ? FILL_BROKEN
                        : stance.resisted() ? FILL_RESIST : FILL_NORMAL;
                quad(consumer, matrix, -half, 0f, -half + filled, BAR_HEIGHT, fill, 255);
            }
        } finally {
            poseStack.popPose();
        }
    }

    /** Emits one solid quad in the text-background pipeline at full brightness and z = 0. */
    private static void quad(VertexConsumer consumer, Matrix4f matrix,
                             float x0, float y0, float x1, float y1,
                             int[] rgb, int alpha) {
        // Packed block and sky light, both at maximum, so the bar ignores world lighting.
        int light = 0xF000F0;
        // The corners go x0y0, x0y1, x1y1, x1y0 to form one quad; keep the order so every quad has
        // the same winding.
        consumer.addVertex(matrix, x0, y0, 0f).setColor(rgb[0], rgb[1], rgb[2], alpha).setLight(light);
        consumer.addVertex(matrix, x0, y1, 0f).setColor(rgb[0], rgb[1], rgb[2], alpha).setLight(light);
        consumer.addVertex(matrix, x1, y1, 0f).setColor(rgb[0], rgb[1], rgb[2], alpha).setLight(light);
        consumer.addVertex(matrix, x1, y0, 0f).setColor(rgb[0], rgb[1], rgb[2], alpha).setLight(light);
    }
}
