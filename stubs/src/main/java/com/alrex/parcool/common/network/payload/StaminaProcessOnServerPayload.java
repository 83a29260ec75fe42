// Stand-in for com.alrex.parcool.common.network.payload.StaminaProcessOnServerPayload: client-to-server stamina use.
package com.alrex.parcool.common.network.payload;

import com.alrex.parcool.common.stamina.StaminaType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StaminaProcessOnServerPayload(StaminaType staminaType, int value) implements CustomPacketPayload {
    public static final Type<StaminaProcessOnServerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("parcool", "stamina_process_on_server"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StaminaProcessOnServerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.staminaType.ordinal());
                buf.writeVarInt(p.value);
            },
            buf -> new StaminaProcessOnServerPayload(StaminaType.values()[buf.readVarInt()], buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
