/*
 * Connects server events to BackstabController. Each living entity tick lets players and invaders
 * try an attack, and each server tick advances the controller. Incoming damage can be cancelled.
 * Death, logout, dimension change and server stop drop tracked entries.
 */
package com.telrifen.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BackstabEvents {
    /**
     * LOW priority runs this after higher-priority tick handlers for the same entity.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void entityTick(EntityTickEvent.Pre event) {
        // Non-living entities and client-side ticks are ignored, so only the server starts
        // attacks.
        if (!(event.getEntity() instanceof LivingEntity entity)
                || entity.level().isClientSide) return;
        if (entity instanceof ServerPlayer || BackstabController.isInvader(entity)) {
            BackstabController.tryAttack(entity);
        }
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Post event) {
        BackstabController.tick();
    }

    /**
     * HIGHEST priority lets a cancellation happen before lower-priority handlers act on the
     * damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void damage(LivingIncomingDamageEvent event) {
        if (BackstabController.blockDamage(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        BackstabController.remove(event.getEntity());
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        BackstabController.remove(event.getEntity());
    }

    /**
     * Changing dimension drops the player's entry the same way a logout does.
     */
    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        BackstabController.remove(event.getEntity());
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        BackstabController.clear();
    }
}
