package com.telrifen.network;

import com.telrifen.capability.StanceCapability;
import com.telrifen.config.PoiseConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stance syncing with a payload budget: the stance bar's fill is continuous data, so we only
 * resend when it changes by a meaningful fraction, flips broken / resisted, or a slow heartbeat
 * elapses — and the send is targeted at players already tracking the entity.
 */
public final class StanceSync {

	private StanceSync() {
	}

	private record Sent(double current, double max, boolean broken, boolean resisted, long tick) {
	}

	/**
	 * Last state sent per entity UUID. Entries leave only through forget or while the bar is
	 * disabled.
	 */
	private static final Map<UUID, Sent> LAST_SENT = new ConcurrentHashMap<>();

	/**
	 * Gates the stance bar sync (config, default off). When it's off we send nothing —
	 * the absence of the packet is "bar off".
	 */
	public static boolean enabled() {
		return PoiseConfig.getOr(PoiseConfig.SHOW_STANCE_BAR, false);
	}

	/** Server tick: send to players tracking {@code entity} only if its stance changed enough. */
	public static void tick(LivingEntity entity, StanceCapability stance) {
		if (!enabled()) {
			// While disabled, this clears only the ticking entity's entry. Once the bar is
			// re-enabled, each entity starts from last == null and sends at once.
			if (!LAST_SENT.isEmpty()) {
				LAST_SENT.remove(entity.getUUID());
			}
			return;
		}
		// An entity without max stance has no bar. A zero max would also make the threshold below
		// zero, so every tick would send.
		if (stance.getMaxStance() <= 0.0D) {
			return;
		}
		long now = entity.level().getGameTime();
		Sent last = LAST_SENT.get(entity.getUUID());
		boolean meaningful = last == null
				|| last.broken() != stance.isBroken()
				|| last.resisted() != stance.isBreakResisted()
				|| last.max() != stance.getMaxStance()
				// Only resend when the bar actually moved enough to be visible (~0.8%),
				|| Math.abs(last.current() - stance.getCurrentStance()) >= stance.getMaxStance() * 0.008D
				// ...OR a slow heartbeat (~1 s) so a fresh tracker catches up even as it rests.
				|| (now - last.tick()) >= 20L;
		if (!meaningful) {
			return;
		}
		// Record the state before sending, so the next tick compares against exactly what was
		// broadcast.
		LAST_SENT.put(entity.getUUID(), new Sent(stance.getCurrentStance(), stance.getMaxStance(), stance.isBroken(), stance.isBreakResisted(), now));
		broadcast(entity, packetFor(entity, stance));
	}

	/**
	 * One-shot send of {@code entity}'s current stance to {@code player}, regardless of
	 * change detection.
	 */
	public static void sendTo(ServerPlayer player, LivingEntity entity, StanceCapability stance) {
		// Bypasses change detection and leaves LAST_SENT untouched.
		if (!enabled() || stance.getMaxStance() <= 0.0D) {
			return;
		}
		// Skip clients without the channel.
		if (!canReceive(player)) {
			return;
		}
		PacketDistributor.sendToPlayer(player, packetFor(entity, stance));
	}

	/** True if {@code player} has our payload channel registered. */
	private static boolean canReceive(ServerPlayer player) {
		return player.connection != null && player.connection.hasChannel(StanceSyncPacket.TYPE);
	}

	/** Deliver `packet` to the entity's trackers. If every player in the level has the channel,
	 *  use the tracking broadcast; otherwise send individually to the watching players that
	 *  have it, skipping channel-less clients. */
	private static void broadcast(LivingEntity entity, StanceSyncPacket packet) {
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}
		// A single player anywhere in the level without the channel forces per-player sends, even
		// if that player is not tracking the entity.
		boolean allEligible = true;
		for (ServerPlayer p : level.players()) {
			if (!canReceive(p)) {
				allEligible = false;
				break;
			}
		}
		if (allEligible) {
			PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
			return;
		}
		for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayersWatching(entity)) {
			if (canReceive(p)) {
				PacketDistributor.sendToPlayer(p, packet);
			}
		}
	}

	private static StanceSyncPacket packetFor(LivingEntity entity, StanceCapability stance) {
		// Narrowed to float for the wire. Change detection above still compares the double values.
		return new StanceSyncPacket(entity.getId(), (float) stance.getCurrentStance(), (float) stance.getMaxStance(), stance.isBroken(), stance.isBreakResisted());
	}

	/**
	 * The next tick for this UUID sends unconditionally.
	 */
	public static void forget(UUID uuid) {
		LAST_SENT.remove(uuid);
	}
}
