package com.telrifen.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The custom-payload channel for the addon: registers the client-bound stance and
 * drinking sync payloads.
 */
public final class ModNetwork {

	/**
	 * Both ends register this version string for the channel. Change it whenever either payload's
	 * field order or types change.
	 */
	private static final String PROTOCOL = "3";

	private ModNetwork() {
	}

	public static void register(IEventBus modBus) {
		modBus.addListener(ModNetwork::onRegisterPayloads);
	}

	private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
		// `optional()`: a server or client that lacks the addon can still connect; the
		// payloads are then simply not sent (the stance bar just never appears).
		PayloadRegistrar registrar = event.registrar("epicfight_poise").versioned(PROTOCOL).optional();
		// Both payloads are client-bound only. No server-bound handler exists for this channel.
		registrar.playToClient(StanceSyncPacket.TYPE, StanceSyncPacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
		registrar.playToClient(DrinkingSyncPacket.TYPE, DrinkingSyncPacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
	}
}
