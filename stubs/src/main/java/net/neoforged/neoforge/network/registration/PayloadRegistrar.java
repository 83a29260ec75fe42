// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar: keeps each payload type's codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Channel<?>> TO_SERVER = new ConcurrentHashMap<>();

    private final String version;
    /**
     * Stored but never read here; NeoForge uses it to let a connection go ahead when the other
     * side lacks the channel.
     */
    private final boolean optional;

    public PayloadRegistrar(String version) { this(version, false); }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version, optional); }

    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration of the same id silently replaces the first, and the version is
        // only kept, never compared between the two sides as NeoForge does.
        TO_CLIENT.put(type.id(), new Channel<>(codec, handler, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Channel<>(codec, handler, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return playToClient(type, codec, handler).playToServer(type, codec, handler);
    }

    /** Stand-in: the registered client-bound (toClient) or server-bound channel of a payload type, or null. */
    public static Channel<?> channel(CustomPacketPayload.Type<?> type, boolean toClient) {
        return (toClient ? TO_CLIENT : TO_SERVER).get(type.id());
    }

    /** Stand-in: whether a channel exists for this type (what a connection's hasChannel answers). */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id()) || TO_SERVER.containsKey(type.id());
    }

    public record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }
}
