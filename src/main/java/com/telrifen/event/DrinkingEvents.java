/*
 * Relays game events to DrinkingRuntime: every post-tick of a player calls its tick, while death,
 * logout and dimension change call cancel for that entity. Attacks and tracking are also routed
 * through it.
 */
package com.telrifen.event;

import com.telrifen.api.DrinkingRuntime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class DrinkingEvents {
    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        DrinkingRuntime.tick(event.getEntity());
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        DrinkingRuntime.cancel(event.getEntity());
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        DrinkingRuntime.cancel(event.getEntity());
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        DrinkingRuntime.cancel(event.getEntity());
    }

    @SubscribeEvent
    public void tracking(PlayerEvent.StartTracking event) {
        // Only a server-side player starting to track a living entity triggers a sync; other
        // trackers or targets are skipped.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target)
            DrinkingRuntime.syncTo(player, target);
    }

    @SubscribeEvent
    public void attack(AttackEntityEvent event) {
        // A disallowed attack is cancelled outright; an allowed attack while active() reports true
        // cancels the runtime state instead, and the attack proceeds.
        if (!DrinkingRuntime.actionAllowed(event.getEntity()))
            event.setCanceled(true);
        else if (DrinkingRuntime.active(event.getEntity()))
            DrinkingRuntime.cancel(event.getEntity());
    }
}
