/*
 * Moves an Epic Fight animation registry check from client to server in bounded fragments when its
 * encoded form would be too large for the vanilla packet limit, and leaves smaller checks to Epic
 * Fight's own route. On the client, sendIfOversized estimates the encoded size, encodes the
 * packet, splits it with RegistryFragments and sends each piece on CHANNEL. On the server, handle
 * defers each fragment to receive. receive keeps one Pending assembly per Connection in PENDING
 * until the last piece arrives, then strictly parses the bytes and hands them to Epic Fight's
 * registry validation. register must run before any of this, since it adds the message type and
 * the tick, logout and server-stop listeners that clear stale PENDING entries.
 */
package com.telrifen.network;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.network.client.CPCheckAnimationRegistryMatches;

/**
 * Forge transport for the Epic Fight handshake. It never rewrites a Minecraft TCP connection:
 * standard animation payloads pass through unchanged, while only an oversized serverbound handshake
 * is represented and validated here.
 */
public final class AnimationRegistryNetwork {
    /**
     * Payloads whose estimated size plus one stays at or under this value keep Epic Fight's
     * original route.
     */
    public static final int VANILLA_LIMIT = 32_767;
    /**
     * Thirty seconds; a transfer older than this is rejected by receive on its next fragment, or
     * dropped by tick.
     */
    private static final long TIMEOUT_NANOS = 30_000_000_000L;
    private static final Logger LOGGER = LogManager.getLogger("epicfight_poise");
    /**
     * Declared before CHANNEL so the class sets it before the channel and its version predicate
     * are built.
     */
    private static final String ABSENT_VERSION = absentVersion();
    /**
     * Both sides accept peers that lack this channel, so connections to peers without it still
     * succeed; senders therefore check isRemotePresent before fragmenting.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("epicfight_poise", "animation_registry"),
            () -> "1",
            AnimationRegistryNetwork::acceptVersion,
            AnimationRegistryNetwork::acceptVersion);

    /**
     * In-progress transfers keyed by Connection identity, at most one per connection; the map is
     * unsynchronized and is touched only from enqueued packet work and server events.
     */
    private static final Map<Connection, Pending> PENDING = new IdentityHashMap<>();
    /**
     * Set to false for the rest of the process after the first LinkageError from the bridge, so
     * later packets go straight to Epic Fight's route.
     */
    private static boolean bridgeAvailable = true;
    /**
     * Limits the legacy-peer warning to one log line per process.
     */
    private static boolean warnedLegacyPeer;

    private AnimationRegistryNetwork() {}

    /**
     * Accepting ABSENT_VERSION and ACCEPTVANILLA makes the channel optional in both directions; a
     * peer advertising any other version string is refused.
     */
    private static boolean acceptVersion(String version) {
        return "1".equals(version)
                || ABSENT_VERSION.equals(version)
                || NetworkRegistry.ACCEPTVANILLA.equals(version);
    }

    /**
     * Reads NetworkRegistry.ABSENT reflectively because it may be a String or an object exposing
     * version(); if neither lookup works, a fixed fallback string is used.
     */
    private static String absentVersion() {
        try {
            Object absent = NetworkRegistry.class.getField("ABSENT").get(null);
            return absent instanceof String text ? text : (String) absent.getClass().getMethod("version").invoke(absent);
        } catch (ReflectiveOperationException | LinkageError error) {
            LOGGER.warn("Could not inspect Forge's missing-channel marker; using its legacy value.", error);
            return "ABSENT ?";
        }
    }

    /**
     * Only a serverbound message is registered, so fragments flow client to server only; its
     * handler runs on the network thread and defers the real work.
     */
    public static void register() {
        CHANNEL.messageBuilder(Fragment.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AnimationRegistryNetwork::encode)
                .decoder(AnimationRegistryNetwork::decode)
                .consumerNetworkThread(AnimationRegistryNetwork::handle)
                .add();
        MinecraftForge.EVENT_BUS.addListener(AnimationRegistryNetwork::tick);
        MinecraftForge.EVENT_BUS.addListener(AnimationRegistryNetwork::logout);
        MinecraftForge.EVENT_BUS.addListener(AnimationRegistryNetwork::stopped);
    }

    /**
     * totalBytes is the length of the whole payload, repeated on every fragment; index counts
     * fragments from zero; data is that fragment's slice.
     */
    public record Fragment(int totalBytes, int index, byte[] data) {}

    /**
     * Validates before writing, so a malformed Fragment fails on the sender instead of reaching
     * the wire; fields go out in the order decode reads them.
     */
    public static void encode(Fragment packet, FriendlyByteBuf buffer) {
        validateFragment(packet.totalBytes(), packet.index(), packet.data().length);
        buffer.m_130130_(packet.totalBytes());
        buffer.m_130130_(packet.index());
        buffer.m_130087_(packet.data());
    }

    /**
     * Reads total, index and body length, checks them together, then requires the body to be
     * exactly the rest of the buffer, so extra or missing bytes are rejected before any array is
     * allocated.
     */
    public static Fragment decode(FriendlyByteBuf buffer) {
        int total = buffer.m_130242_();
        int index = buffer.m_130242_();
        int length = buffer.m_130242_();
        validateFragment(total, index, length);
        if (buffer.readableBytes() != length) {
            throw new IllegalArgumentException("Invalid registry fragment body");
        }
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        return new Fragment(total, index, bytes);
    }

    /**
     * For total 70000 there are (70000 + 29999) / 30000 = 3 fragments, indices 0 to 2, and index 2
     * must carry 70000 - 60000 = 10000 bytes; the index test runs before the multiplication, which
     * keeps index * CHUNK_BYTES within int range.
     */
    private static void validateFragment(int total, int index, int length) {
        if (total <= 0 || total > RegistryFragments.MAX_TOTAL || index < 0 ||
                index >= (total + RegistryFragments.CHUNK_BYTES - 1) / RegistryFragments.CHUNK_BYTES
                || length != Math.min(RegistryFragments.CHUNK_BYTES, total - index * RegistryFragments.CHUNK_BYTES)) {
            throw new IllegalArgumentException("Invalid registry fragment header");
        }
    }

    /** Sends an oversized registry check in fragments; returns true when this transport handled the packet. */
    public static boolean sendIfOversized(Object packet) {
        if (!bridgeAvailable) return false;
        try {
            return EpicFightBridge.sendIfOversized(packet);
        } catch (LinkageError error) {
            bridgeAvailable = false;
            LOGGER.warn("Epic Fight registry API changed; the large-registry transport is disabled.", error);
            return false;
        }
    }

    private static void handle(Fragment packet, Supplier<NetworkEvent.Context> supplier) {
        // The sender is captured on the network thread, while receive runs later through
        // enqueueWork and only if the connection still passes the m_129536_ check at that point.
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player != null && player.f_8906_.f_9742_.m_129536_()) receive(packet, player);
        });
        // Marked handled immediately even though the work is deferred, so Forge does not treat the
        // fragment as unhandled.
        context.setPacketHandled(true);
    }

    /**
     * A transfer starts only with fragment 0; each later fragment must carry the same total and
     * arrive within TIMEOUT_NANOS of the first, while Assembly enforces order and length.
     */
    private static void receive(Fragment packet, ServerPlayer player) {
        Connection connection = player.f_8906_.f_9742_;
        try {
            Pending pending = PENDING.get(connection);
            if (pending == null) {
                if (packet.index() != 0) throw new IllegalArgumentException("Missing first registry fragment");
                pending = new Pending(packet.totalBytes(), System.nanoTime(),
                        new RegistryFragments.Assembly(packet.totalBytes()));
                PENDING.put(connection, pending);
            }
            // A fragment arriving after the deadline fails here even if tick has not yet removed
            // the entry.
            if (System.nanoTime() - pending.started() > TIMEOUT_NANOS ||
                    pending.total() != packet.totalBytes()) {
                throw new IllegalArgumentException("Expired or inconsistent registry transfer");
            }
            byte[] complete = pending.assembly().append(packet.index(), packet.data());
            // The entry is removed before validation, so any later transfer on this connection
            // starts again at fragment 0.
            if (complete != null) {
                PENDING.remove(connection);
                EpicFightBridge.validate(complete, player);
            }
        } catch (RuntimeException | LinkageError error) {
            PENDING.remove(connection);
            LOGGER.warn("Rejected animation registry transfer: {}", error.toString());
            player.f_8906_.m_9942_(Component.m_237113_(
                    "Invalid Epic Fight animation registry transfer. Check that client and server mods match."));
        }
    }

    /**
     * started is the System.nanoTime of fragment 0; total is kept to compare against each later
     * fragment's header.
     */
    private record Pending(int total, long started, RegistryFragments.Assembly assembly) {}

    /**
     * Runs in the END phase of each server tick; entries whose connection fails the m_129536_
     * check are dropped silently, and expired ones get a timeout message before removal.
     */
    private static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        long now = System.nanoTime();
        PENDING.entrySet().removeIf(entry -> {
            if (!entry.getKey().m_129536_()) return true;
            if (now - entry.getValue().started() <= TIMEOUT_NANOS) return false;
            entry.getKey().m_129507_(Component.m_237113_("Epic Fight animation registry transfer timed out. Please reconnect."));
            return true;
        });
    }

    /**
     * Drops a partial transfer when its player logs out, so the map no longer holds that
     * Connection.
     */
    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PENDING.remove(player.f_8906_.f_9742_);
    }

    /**
     * Clears every transfer so none carries over into another server started in the same process.
     */
    private static void stopped(ServerStoppedEvent event) {
        PENDING.clear();
    }

    private static final class EpicFightBridge {
        static boolean sendIfOversized(Object value) {
            if (!(value instanceof CPCheckAnimationRegistryMatches packet)) return false;

            // Starts at 4 for the count int that validate reads first, then adds, per name, its
            // UTF-8 length plus FriendlyByteBuf.m_130053_ of that length; the loop stops early
            // once the total passes MAX_TOTAL.
            long size = 4;
            for (String name : packet.registryNames) {
                int length = name.getBytes(StandardCharsets.UTF_8).length;
                size += FriendlyByteBuf.m_130053_(length) + length;
                if (size > RegistryFragments.MAX_TOTAL) {
                    // Over the cap, a server without this channel still gets the original route; a
                    // server with it gets nothing, as Client.fail reports the error and true is
                    // returned so no packet is sent.
                    if (!Client.remotePresent()) return legacyRoute();
                    Client.fail("Epic Fight animation registry exceeds the 1 MiB safety limit. Reduce animation addons.");
                    return true;
                }
            }
            // Payloads that fit vanilla's packet limit keep Epic Fight's original route
            if (size + 1 <= VANILLA_LIMIT) return false;
            // Fragmenting needs the server to have this channel; otherwise the packet takes the
            // original route despite its size.
            if (!Client.remotePresent()) return legacyRoute();

            // Capacity starts at the estimate and is capped at MAX_TOTAL, so an encoding larger
            // than the cap makes Netty's buffer throw instead of growing.
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer((int) size, RegistryFragments.MAX_TOTAL));
            try {
                CPCheckAnimationRegistryMatches.toBytes(packet, buffer);
                byte[] bytes = new byte[buffer.readableBytes()];
                buffer.readBytes(bytes);
                // index ends as the number of fragments sent, which the debug line reports.
                int index = 0;
                for (byte[] part : RegistryFragments.split(bytes)) {
                    CHANNEL.sendToServer(new Fragment(bytes.length, index++, part));
                }
                LOGGER.debug("Sent {} animation registry bytes in {} bounded packets", bytes.length, index);
            } finally {
                buffer.release();
            }
            return true;
        }

        private static boolean legacyRoute() {
            if (!warnedLegacyPeer) {
                warnedLegacyPeer = true;
                LOGGER.warn("Server has no Poise large-registry transport. Keeping Epic Fight's original route; " +
                        "update BK's Poise on both sides if vanilla's 32767-byte limit disconnects you.");
            }
            return false;
        }

        /** Strictly parses the reassembled payload (exact count, unique names, consumed buffer) before Epic Fight validates it. */
        static void validate(byte[] bytes, ServerPlayer player) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            try {
                // The count is capped at half the remaining bytes because each accepted name is
                // non-empty, so it needs its prefix plus at least one content byte; this stops a
                // forged count from allocating a huge array.
                int count = buffer.readInt();
                if (count < 0 || count > buffer.readableBytes() / 2) {
                    throw new IllegalArgumentException("Invalid registry count");
                }
                String[] names = new String[count];
                HashSet<String> unique = new HashSet<>();
                for (int i = 0; i < count; i++) {
                    names[i] = buffer.m_130277_();
                    if (names[i].isEmpty() || !unique.add(names[i])) {
                        throw new IllegalArgumentException("Invalid registry name");
                    }
                }
                // Bytes left after the last name mean the payload does not match its count.
                if (buffer.isReadable()) throw new IllegalArgumentException("Trailing registry data");
                // Only after this parse passes is a new packet built from the names and handed to
                // Epic Fight's validator with the player's f_8906_.
                AnimationManager.getInstance().validateClientAnimationRegistry(
                        new CPCheckAnimationRegistryMatches(count, names), player.f_8906_);
            } finally {
                buffer.release();
            }
        }
    }

    private static final class Client {
        /**
         * False when the client has no active listener, so no fragmenting happens outside a
         * connection.
         */
        static boolean remotePresent() {
            ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
            return listener != null && CHANNEL.isRemotePresent(listener.m_104910_());
        }

        static void fail(String message) {
            ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
            if (listener != null) listener.m_104910_().m_129507_(Component.m_237113_(message));
            LOGGER.warn(message);
        }
    }
}
