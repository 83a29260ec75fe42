// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch: the patch of a server player.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** A skill pays its cost: with STAMINA, the amount is taken when the player has that much. Returns whether it was paid. */
    public boolean consumeForSkill(yesman.epicfight.skill.Skill skill, yesman.epicfight.skill.Skill.Resource resource, float amount) {
        if (resource != yesman.epicfight.skill.Skill.Resource.STAMINA) return true;
        if (getStamina() < amount) return false;
        setStamina(getStamina() - amount);
        return true;
    }
}
