package com.telrifen.compat.parcool;

import com.alrex.parcool.api.stamina.AbstractLocalStamina;
import com.alrex.parcool.api.stamina.IStaminaProvider;
import com.alrex.parcool.extern.epicfight.EpicFightStaminaConsumePacket;
import com.telrifen.config.PoiseConfig;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Entity-scoped stamina view backed by an Epic Fight player's stamina pool.
 */
public final class ParCool4Stamina extends AbstractLocalStamina {

    /**
     * Each player gets a new view; the previous provider state is dropped.
     */
    public static final IStaminaProvider<ParCool4Stamina> PROVIDER = (player, previous) -> new ParCool4Stamina(player);
    /**
     * Epic Fight stamina spent since the last tick. It is subtracted from the
     * shown value until tick() sends it to the server.
     */
    private float pending;

    private ParCool4Stamina(Player owner) {
        super(owner);
    }

    private PlayerPatch<?> patch() {
        return EpicFightCapabilities.getEntityPatch(owner, PlayerPatch.class);
    }

    /**
     * ParCool points per Epic Fight stamina point, never below 1 so consume() never divides by
     * less than 1. At 40, 15 Epic Fight stamina shows as 600 points.
     */
    private double scale() {
        return Math.max(1.0D, PoiseConfig.getOr(PoiseConfig.PARCOOL_POINTS_PER_STAMINA,
                PoiseConfig.DEFAULT_PARCOOL_POINTS_PER_STAMINA));
    }

    @Override
    public double max() {
        PlayerPatch<?> p = patch();
        return p == null ? 0.0D : p.getMaxStamina() * scale();
    }

    @Override
    public double value() {
        PlayerPatch<?> p = patch();
        return p == null ? 0.0D : Math.max(0.0F, p.getStamina() - pending) * scale();
    }

    @Override
    public boolean isExhausted() {
        // Exhausted below 0.1 Epic Fight stamina point, e.g. under 4 points at scale 40.
        return !isInfinite() && value() < 0.1D * scale();
    }

    @Override
    public boolean imposePenalty() {
        return false;
    }

    @Override
    public boolean showHud() {
        PlayerPatch<?> p = patch();
        return p != null && !p.isEpicFightMode();
    }

    /**
     * The Epic Fight pool changes only through the consume packet, so ParCool's direct writes and
     * recovery are ignored.
     */
    @Override
    public void setValue(double value) {
    }

    @Override
    public void recover(double recovery) {
    }

    @Override
    public void consume(double consumption) {
        /* Only book a cost while the modern API is usable and there is
         * stamina left to spend; the booked cost never exceeds what remains. */
        if (!ParCoolCompat.modernApiPresent() || isInfinite() || isExhausted()
                || !Double.isFinite(consumption) || consumption <= 0.0D) {
            return;
        }
        PlayerPatch<?> p = patch();
        if (p != null) {
            // Consuming 80 points at scale 40 books 2.0, capped at stamina minus pending, so
            // pending never exceeds the current pool.
            pending += (float) Math.min(consumption / scale(),
                    Math.max(0.0F, p.getStamina() - pending));
        }
    }

    @Override
    public void tick() {
        if (pending > 0.0F && ParCoolCompat.modernApiPresent() && owner.isLocalPlayer()) {
            /* Send the cost booked since the last tick to the server in one packet. */
            try {
                PacketDistributor.sendToServer(new EpicFightStaminaConsumePacket(pending));
            } catch (LinkageError error) {
                // A packet class that no longer links turns the modern path off, so later
                // consume() calls book nothing.
                ParCoolCompat.disableModern(error);
            }
        }
        // Cleared every tick even when nothing was sent (remote player, API off, link failure), so
        // an unsent cost is dropped, not retried.
        this.pending = 0.0F;
        setDirty();
    }
}
