// Stand-in for yesman.epicfight.api.event.types.player.SkillCastEvent: a player is about to cast a skill; cancel to stop it.
package yesman.epicfight.api.event.types.player;

import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillCastEvent extends CancelableEvent {
    private final PlayerPatch<?> playerPatch;
    private final SkillContainer skillContainer;

    public SkillCastEvent(PlayerPatch<?> playerPatch, SkillContainer skillContainer) {
        this.playerPatch = playerPatch;
        this.skillContainer = skillContainer;
    }

    public PlayerPatch<?> getPlayerPatch() { return playerPatch; }
    public SkillContainer getSkillContainer() { return skillContainer; }
}
