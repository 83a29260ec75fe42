// Stand-in for yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent: lets listeners change a player's living motion.
package yesman.epicfight.api.client.event.types.entity;

import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class ModifyPlayerLivingMotionEvent extends CancelableEvent {
    private final PlayerPatch<?> playerPatch;
    private LivingMotion motion;

    protected ModifyPlayerLivingMotionEvent(PlayerPatch<?> playerPatch, LivingMotion motion) {
        this.playerPatch = playerPatch;
        this.motion = motion;
    }

    public PlayerPatch<?> getPlayerPatch() { return playerPatch; }
    public LivingMotion getMotion() { return motion; }
    public void setMotion(LivingMotion motion) { this.motion = motion; }

    /** The motion of the composite (upper-body) layer. */
    public static class CompositeLayer extends ModifyPlayerLivingMotionEvent {
        public CompositeLayer(PlayerPatch<?> playerPatch, LivingMotion motion) {
            super(playerPatch, motion);
        }
    }
}
