// Stand-in for yesman.epicfight.client.gui.screen.SkillBookScreen: the screen a skill book opens to learn its skill.
package yesman.epicfight.client.gui.screen;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPChangeSkill;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;

public class SkillBookScreen {
    protected final Player opener;
    protected final LocalPlayerPatch playerpatch;
    protected final Skill skill;
    protected final InteractionHand hand;

    public SkillBookScreen(Player opener, LocalPlayerPatch playerpatch, Skill skill, InteractionHand hand) {
        this.opener = opener;
        this.playerpatch = playerpatch;
        this.skill = skill;
        this.hand = hand;
    }

    /** A creative player keeps the book. */
    protected boolean consumesItem() {
        return !opener.isCreative();
    }

    /** Asks the server to put the book's skill in the container's slot (and use up the book: slot 40 is the off hand). */
    protected void acquireSkillTo(SkillContainer container) {
        int bookSlot = !consumesItem() ? -1 : hand == InteractionHand.MAIN_HAND ? opener.getInventory().selected : 40;
        EpicFightNetworkManager.sendToServer(new CPChangeSkill(container.getSlot(), Holder.direct(skill), bookSlot));
    }
}
