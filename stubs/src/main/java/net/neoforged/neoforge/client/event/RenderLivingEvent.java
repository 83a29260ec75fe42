// Stand-in for net.neoforged.neoforge.client.event.RenderLivingEvent: a living entity being rendered.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this stub holds no renderer, so it offers no getRenderer, and M is
 * unbounded.
 */
public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final float partialTick;
    private final int packedLight;

    protected RenderLivingEvent(T entity, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, int packedLight) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.partialTick = partialTick;
        this.packedLight = packedLight;
    }

    public T getEntity() { return entity; }

    public PoseStack getPoseStack() { return poseStack; }

    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }

    public float getPartialTick() { return partialTick; }

    public int getPackedLight() { return packedLight; }

    /** After the entity was drawn. */
    public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack poseStack, MultiBufferSource multiBufferSource, float partialTick, int packedLight) {
            super(entity, poseStack, multiBufferSource, partialTick, packedLight);
        }
    }
}
