// Stand-in for net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket: an entity's position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot, boolean onGround) {
    public ClientboundTeleportEntityPacket(Entity e) {
        this(e.getId(), e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), e.onGround());
    }
}
