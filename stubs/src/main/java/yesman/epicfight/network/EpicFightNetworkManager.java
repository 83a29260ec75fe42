// Stand-in for yesman.epicfight.network.EpicFightNetworkManager: sends Epic Fight packets (single game: nothing to send to).
package yesman.epicfight.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    /** The stand-in's client shares the server's entities, so skill and animation sync packets have no effect. */
    public static void sendToPlayer(Object payload, ServerPlayer player) {
    }

    public static void sendToAllPlayerTrackingThisEntity(Object payload, Entity entity) {
    }

    /** Client requests (CPChangeSkill, CPAnimatorControl) are dropped: the stand-in's server does not read them. */
    public static void sendToServer(Object payload) {
    }
}
