// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf: the play-phase buffer (no registry access needed here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }

    public RegistryFriendlyByteBuf() { this(Unpooled.buffer()); }
}
