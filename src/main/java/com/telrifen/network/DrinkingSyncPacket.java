/*
 * Sends one entity's drinking state from the server to clients as a record made of the entity id,
 * a timeline snapshot, a playback speed and an optional visual item id. The compact constructor
 * checks the speed both when a packet is built and when one is decoded, because decode also goes
 * through it. encode and decode handle the fields in one fixed order. handle queues
 * DrinkingVisuals.accept on the main thread. send and sendTo build the packet from the entity's
 * network id.
 */
package com.telrifen.network;

import com.telrifen.animation.DrinkTimeline;
import com.telrifen.client.DrinkingVisuals;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client sync of an entity's drinking timeline. Carries the timeline
 * Snapshot, the animation speed and an optional visual item, and hands them to
 * {@link DrinkingVisuals} on the client.
 */
public record DrinkingSyncPacket(int entityId, DrinkTimeline.Snapshot snapshot, double speed, ResourceLocation visualItem) implements CustomPacketPayload {
	public static final Type<DrinkingSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("epicfight_poise", "drinking"));
	/**
	 * The codec routes writes through writeTo to encode and reads through decode, so those two
	 * methods alone set the wire layout.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DrinkingSyncPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> writeTo(buf, packet), buf -> decode(buf));

	public DrinkingSyncPacket {
		// The bounds are inclusive, so 0.05 and 20.0 pass while 0.04, NaN and infinity throw. This
		// runs on decode too, so a received speed out of range fails during decoding instead of
		// reaching the client visuals.
		if (!Double.isFinite(speed) || speed < 0.05D || speed > 20.0D) {
			throw new IllegalArgumentException("Drinking speed");
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void encode(FriendlyByteBuf b) {
		b.writeVarInt(this.entityId);
		b.writeEnum(this.snapshot.phase());
		b.writeDouble(this.snapshot.elapsed());
		b.writeBoolean(this.snapshot.consumed());
		b.writeBoolean(this.snapshot.repeatRequested());
		b.writeBoolean(this.snapshot.empty());
		b.writeVarInt(this.snapshot.revision());
		b.writeDouble(this.speed);
		// A presence flag comes before the optional id. decode reads the flag first and reads an
		// id only when it is true, otherwise it yields null.
		b.writeBoolean(this.visualItem != null);
		if (this.visualItem != null) {
			b.writeResourceLocation(this.visualItem);
		}
	}

	/**
	 * Java evaluates constructor arguments left to right, so the reads run in exactly the order
	 * encode wrote the fields. Reordering either side would shift every later field.
	 */
	public static DrinkingSyncPacket decode(FriendlyByteBuf b) {
		return new DrinkingSyncPacket(
				b.readVarInt(),
				new DrinkTimeline.Snapshot(
						b.readEnum(DrinkTimeline.Phase.class),
						b.readDouble(),
						b.readBoolean(),
						b.readBoolean(),
						b.readBoolean(),
						b.readVarInt()),
				b.readDouble(),
				b.readBoolean() ? b.readResourceLocation() : null);
	}

	public void handle(IPayloadContext context) {
		// Client -> DrinkingVisuals, run on the main thread.
		context.enqueueWork(() -> DrinkingVisuals.accept(this));
	}

	/** Broadcast a drinking snapshot to all trackers (and the entity itself). */
	public static void send(Player entity, DrinkTimeline.Snapshot snapshot, double speed, ResourceLocation visualItem) {
		// The recipients are all players tracking the entity, plus the entity itself when it is a
		// server player.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(
				entity,
				new DrinkingSyncPacket(entity.getId(), snapshot, speed, visualItem));
	}

	/** Send a drinking snapshot of {@code entity} to a single observer. */
	public static void sendTo(ServerPlayer observer, LivingEntity entity, DrinkTimeline.Snapshot snapshot, double speed, ResourceLocation visualItem) {
		// Unlike send, this reaches only the given observer, and the entity may be any living
		// entity rather than a player.
		PacketDistributor.sendToPlayer(
				observer,
				new DrinkingSyncPacket(entity.getId(), snapshot, speed, visualItem));
	}

	private static void writeTo(RegistryFriendlyByteBuf b, DrinkingSyncPacket p) {
		p.encode(b);
	}
}
