// Stand-in for net.neoforged.neoforge.network.PacketDistributor: loopback sends (encode, decode, run the other side's handler).
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in: one record per (recipient, payload) sent to clients; a null recipient means sent to the server. */
    public record Sent(ServerPlayer to, CustomPacketPayload payload) {
    }

    private static final int KEEP = 4096;
    private static final Deque<Sent> SENT = new ArrayDeque<>();

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(List.of(player), payload, more);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(trackers(entity, false), payload, more);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(trackers(entity, true), payload, more);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(new ArrayList<>(level.players()), payload, more);
    }

    /** Client to server: runs the server-bound handler, if the type has one. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        for (CustomPacketPayload p : all(payload, more)) {
            record(new Sent(null, p));
            deliver(p, false, null);
        }
    }

    /** Stand-in: what was sent lately, oldest first. */
    public static synchronized List<Sent> sent() { return new ArrayList<>(SENT); }

    public static synchronized void clearSent() { SENT.clear(); }

    // The players in the entity's server level other than itself (the one loopback client sees them all).
    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        Set<ServerPlayer> out = new LinkedHashSet<>();
        if (self && entity instanceof ServerPlayer sp) out.add(sp);
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer p : level.players()) {
                if (p != entity) out.add(p);
            }
        }
        return new ArrayList<>(out);
    }

    private static void send(List<ServerPlayer> to, CustomPacketPayload payload, CustomPacketPayload[] more) {
        // On any dist other than CLIENT, such as a dedicated server, client-bound sends are only
        // recorded here and no handler runs.
        for (CustomPacketPayload p : all(payload, more)) {
            to.forEach(player -> record(new Sent(player, p)));
            // One client on the other end: it gets the payload once however many players it went to.
            if (!to.isEmpty() && FMLEnvironment.dist == Dist.CLIENT) deliver(p, true, null);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload[] more) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(payload);
        list.addAll(List.of(more));
        return list;
    }

    private static synchronized void record(Sent sent) {
        if (SENT.size() >= KEEP) SENT.removeFirst();
        SENT.addLast(sent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player sender) {
        // NeoForge writes the payload to a connection and handles it later on the other side; here
        // it is encoded and decoded through one buffer and handled at once on the caller's thread,
        // and a type with no channel for that direction is skipped.
        PayloadRegistrar.Channel<T> channel = (PayloadRegistrar.Channel<T>) PayloadRegistrar.channel(payload.type(), toClient);
        if (channel == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        channel.codec().encode(buf, (T) payload);
        T decoded = channel.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        // The handler always sees a null player, even for server-bound payloads, where NeoForge
        // gives the sending player.
        IPayloadContext context = () -> sender;
        channel.handler().handle(decoded, context);
    }
}
