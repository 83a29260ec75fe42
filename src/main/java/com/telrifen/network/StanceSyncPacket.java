package com.telrifen.network;

import com.telrifen.client.ClientStanceData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> nearby clients: a living entity's current posture. Sent on a change from
 * {@link StanceSync} (not every tick). On the server, {@link #handle} is a no-op; on the
 * client it calls {@link ClientStanceData#accept}.
 */
public record StanceSyncPacket(int entityId, float current, float max, boolean broken, boolean resisted) implements CustomPacketPayload {
	/**
	 * The namespace must match ModNetwork's registrar.
	 */
	public static final Type<StanceSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("epicfight_poise", "stance_sync"));
	public static final StreamCodec<RegistryFriendlyByteBuf, StanceSyncPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> writeTo(buf, packet), buf -> readFrom(buf));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext ctx) {
		// ClientStanceData is referenced only inside this lambda, which is queued only on a client
		// dist. A dedicated server never runs it.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			ctx.enqueueWork(() -> ClientStanceData.accept(this));
		}
	}

	private static StanceSyncPacket readFrom(RegistryFriendlyByteBuf buf) {
		// Reads must follow writeTo's order: id, current, max, broken, resisted.
		return new StanceSyncPacket(buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean());
	}

	private static void writeTo(RegistryFriendlyByteBuf buf, StanceSyncPacket p) {
		buf.writeVarInt(p.entityId);
		buf.writeFloat(p.current);
		buf.writeFloat(p.max);
		buf.writeBoolean(p.broken);
		buf.writeBoolean(p.resisted);
	}
}
