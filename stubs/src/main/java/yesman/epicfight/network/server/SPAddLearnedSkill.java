// Stand-in for yesman.epicfight.network.server.SPAddLearnedSkill: tells a client it learned skills.
package yesman.epicfight.network.server;

import java.util.List;

import net.minecraft.core.Holder;
import yesman.epicfight.skill.Skill;

public record SPAddLearnedSkill(List<Holder<Skill>> skills) {
}
