/*
 * Mirrors Epic Fight stamina into ParCool's stamina view and sends ParCool's stamina spending to
 * the Epic Fight player patch. On the client, consume only adds up points. onTick turns the total
 * into a fixed-point integer, sends it to the server and returns a fresh mirror. processOnServer
 * undoes the scaling and subtracts the result from Epic Fight stamina. ParCool's own recovery is
 * ignored, so regeneration shows up only through the mirror.
 */
package com.telrifen.compat.parcool;

import com.alrex.parcool.common.attachment.common.ReadonlyStamina;
import com.alrex.parcool.common.network.payload.StaminaProcessOnServerPayload;
import com.alrex.parcool.common.stamina.IParCoolStaminaHandler;
import com.alrex.parcool.common.stamina.StaminaType;
import com.telrifen.config.PoiseConfig;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class EpicFightStaminaHandler implements IParCoolStaminaHandler {
    /**
     * Fixed-point factor that lets fractional Epic Fight stamina travel in the int payload; for
     * example, 0.25 stamina is sent as 2500.
     */
    private static final float WIRE_SCALE = 10000f;
    /**
     * Epic Fight stamina below which the mirrored ParCool stamina counts as exhausted.
     */
    private static final float EXHAUSTED_BELOW = 0.1f;

    /**
     * Client-side points gathered between ticks, cleared by initializeStamina and after each send.
     */
    private int consumedPoints;

    static PlayerPatch<?> patch(Player player) {
        return EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
    }

    /**
     * Floored at 1, so the division in onTick never divides by zero or a negative, and the mirror
     * never shrinks stamina.
     */
    static double pointsPerStamina() {
        return Math.max(1.0d, PoiseConfig.getOr(PoiseConfig.PARCOOL_POINTS_PER_STAMINA,
                PoiseConfig.DEFAULT_PARCOOL_POINTS_PER_STAMINA));
    }

    /**
     * Falls back to the given value when the player has no patch. Flooring the current value and
     * ceiling the max keeps current at or below max; for example, at scale 10, stamina 2.35 gives
     * 23 and max 15.01 gives 151.
     */
    private static ReadonlyStamina mirror(Player player, ReadonlyStamina fallback) {
        PlayerPatch<?> patch = patch(player);
        if (patch == null) return fallback;

        double scale = pointsPerStamina();
        return new ReadonlyStamina(
                patch.getStamina() < EXHAUSTED_BELOW,
                (int) Math.floor(patch.getStamina() * scale),
                (int) Math.ceil(patch.getMaxStamina() * scale)
        );
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public ReadonlyStamina initializeStamina(LocalPlayer player, ReadonlyStamina previous) {
        this.consumedPoints = 0;
        return mirror(player, previous);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public ReadonlyStamina consume(LocalPlayer player, ReadonlyStamina current, int amount) {
        // Exhausted state and non-positive amounts leave the stamina unchanged.
        if (current.isExhausted() || amount <= 0) return current;

        if (ParCoolStaminaBridge.consumeSkipped(player)) return current;

        // Collected here and sent to the server on the next tick.
        this.consumedPoints += amount;
        return current;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public ReadonlyStamina recover(LocalPlayer player, ReadonlyStamina current, int amount) {
        // Recovery is a no-op; the mirror built in onTick picks up Epic Fight's own regeneration.
        return current;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public ReadonlyStamina onTick(LocalPlayer player, ReadonlyStamina current) {
        if (this.consumedPoints > 0) {
            // For example, 30 points at 10 points per stamina is 3 stamina, sent as 30000. The
            // counter resets even when rounding gives 0, so very small remainders are dropped.
            int wireAmount = (int) Math.round(this.consumedPoints / pointsPerStamina() * WIRE_SCALE);
            this.consumedPoints = 0;
            if (wireAmount > 0) {
                PacketDistributor.sendToServer(new StaminaProcessOnServerPayload(StaminaType.PARCOOL, wireAmount));
            }
        }
        return mirror(player, current);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public boolean shouldShowHUD(LocalPlayer player) {
        PlayerPatch<?> patch = patch(player);
        // The ParCool HUD shows only for players who have a patch and are not in Epic Fight mode.
        return patch != null && !patch.isEpicFightMode();
    }

    @Override
    public void processOnServer(Player player, int amount) {
        PlayerPatch<?> patch = patch(player);
        if (patch == null || amount <= 0) return;

        patch.resetActionTick();
        // Dividing by WIRE_SCALE reverses the client encoding, so 30000 takes away 3.0 stamina.
        patch.setStamina(patch.getStamina() - amount / WIRE_SCALE);
    }

    @Override
    public boolean isExternalStamina() {
        // Tells ParCool that stamina is kept outside its own storage.
        return true;
    }
}
