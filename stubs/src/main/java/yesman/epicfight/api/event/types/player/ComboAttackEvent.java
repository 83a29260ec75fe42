// Stand-in for yesman.epicfight.api.event.types.player.ComboAttackEvent: fired before a basic attack; cancel to stop it.
package yesman.epicfight.api.event.types.player;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class ComboAttackEvent extends CancelableEvent {
    private final PlayerPatch<?> playerPatch;
    private final AnimationManager.AnimationAccessor<?> animation;

    public ComboAttackEvent(PlayerPatch<?> playerPatch, AnimationManager.AnimationAccessor<?> animation) {
        this.playerPatch = playerPatch;
        this.animation = animation;
    }

    public PlayerPatch<?> getPlayerPatch() { return playerPatch; }
    public AnimationManager.AnimationAccessor<?> getAnimation() { return animation; }
}
