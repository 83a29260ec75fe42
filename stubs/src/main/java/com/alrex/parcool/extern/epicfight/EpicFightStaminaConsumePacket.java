// Stand-in for com.alrex.parcool.extern.epicfight.EpicFightStaminaConsumePacket: client-to-server Epic Fight stamina use.
package com.alrex.parcool.extern.epicfight;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EpicFightStaminaConsumePacket(float value) implements CustomPacketPayload {
    public static final Type<EpicFightStaminaConsumePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("parcool", "epicfight_stamina_consume"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EpicFightStaminaConsumePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeFloat(p.value),
            buf -> new EpicFightStaminaConsumePacket(buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
