// Stand-in for yesman.epicfight.skill.SkillContainer: the skill equipped in one slot of a player.
package yesman.epicfight.skill;

import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;
    private boolean activated;
    private int replaceCooldown;
    private final SkillDataManager dataManager = new SkillDataManager();

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() { return executor; }
    /** The executor when it is the client's own player, else null. */
    public LocalPlayerPatch getClientExecutor() { return executor instanceof LocalPlayerPatch local ? local : null; }
    public SkillDataManager getDataManager() { return dataManager; }
    public SkillSlot getSlot() { return slot; }
    public Skill getSkill() { return skill; }
    public boolean isActivated() { return activated; }
    public void activate() { activated = true; }
    public void deactivate() { activated = false; }
    public boolean onReplaceCooldown() { return replaceCooldown > 0; }
    public int getReplaceCooldown() { return replaceCooldown; }
    public void setReplaceCooldown(int ticks) { replaceCooldown = ticks; }

    /** Equips the skill; false when it is already the one equipped. */
    public boolean setSkill(Skill skill) {
        if (this.skill == skill) return false;
        this.skill = skill;
        this.activated = false;
        return true;
    }

    /** Whether the skill may be cast now: one is equipped, the cast event stands and the skill allows it. */
    public boolean canUse(PlayerPatch<?> executor, SkillCastEvent event) {
        return skill != null && (event == null || !event.isCanceled()) && skill.canExecute(this);
    }

    public void tick() {
        if (replaceCooldown > 0) replaceCooldown--;
    }

    public SyncPacket createSyncPacketToLocalPlayer() {
        return new SyncPacket(slot, skill, true);
    }

    public SyncPacket createSyncPacketToRemotePlayer() {
        return new SyncPacket(slot, skill, false);
    }

    /** The slot's skill as sent to the owner (local) or to players tracking it. */
    public record SyncPacket(SkillSlot slot, Skill skill, boolean local) {
    }
}
