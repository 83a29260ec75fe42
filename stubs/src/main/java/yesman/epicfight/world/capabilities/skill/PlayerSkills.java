// Stand-in for yesman.epicfight.world.capabilities.skill.PlayerSkills: a player's learned skills and one container per slot.
package yesman.epicfight.world.capabilities.skill;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class PlayerSkills {
    private final Set<Skill> learned = new LinkedHashSet<>();
    private final Map<SkillSlot, SkillContainer> containers = new LinkedHashMap<>();

    public PlayerSkills(PlayerPatch<?> executor) {
        for (SkillSlots slot : SkillSlots.values()) containers.put(slot, new SkillContainer(executor, slot));
    }

    public boolean hasLearned(Skill skill) {
        return learned.contains(skill);
    }

    public boolean addLearnedSkill(Skill skill) {
        return skill != null && learned.add(skill);
    }

    public Set<Skill> getLearnedSkills() {
        return Collections.unmodifiableSet(learned);
    }

    public SkillContainer getSkillContainerFor(SkillSlot slot) {
        return containers.get(slot);
    }

    public Collection<SkillContainer> listSkillContainers() {
        return containers.values();
    }

    public void tick() {
        containers.values().forEach(SkillContainer::tick);
    }

    /** Takes over another player's learned and equipped skills (a respawned player keeps them). */
    public void copyFrom(PlayerSkills other) {
        learned.addAll(other.learned);
        other.containers.forEach((slot, container) -> containers.get(slot).setSkill(container.getSkill()));
    }
}
