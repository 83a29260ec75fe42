package com.telrifen.client;

import com.telrifen.animation.DrinkingAnimation;
import com.telrifen.api.DrinkingRuntime;
import com.telrifen.network.DrinkingSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;

/**
 * Client side of drinking: the client-only setup of the drink clip and the hand-off of the
 * server's {@link DrinkingSyncPacket} to {@link DrinkingRuntime}.
 */
public final class DrinkingVisuals {
    private DrinkingVisuals() { }

    /**
     * Runs while the clip is built, before any entity exists, so it only touches the clip. The
     * drink plays on a composite layer above the base layer, so the legs keep the walking motion
     * that {@link DrinkingAnimation#getStatesMap} leaves unlocked.
     */
    public static void configure(DrinkingAnimation animation) {
        animation.addProperty(ClientAnimationProperties.LAYER_TYPE, Layer.LayerType.COMPOSITE_LAYER);
        animation.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST);
    }

    /** Hands the snapshot to the runtime for the living entity the packet names, if the client has it. */
    public static void accept(DrinkingSyncPacket packet) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity entity = level.getEntity(packet.entityId());
        // An id the client does not know, or a non-living entity, is dropped.
        if (entity instanceof LivingEntity living) {
            DrinkingRuntime.accept(living, packet.snapshot(), packet.speed(), packet.visualItem());
        }
    }
}
