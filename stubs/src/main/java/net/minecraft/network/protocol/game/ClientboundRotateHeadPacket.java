// Stand-in for net.minecraft.network.protocol.game.ClientboundRotateHeadPacket: an entity's head yaw in 1/256 turns.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this(entity.getId(), yHeadRot);
    }
}
