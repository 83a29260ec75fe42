// Stand-in for yesman.epicfight.skill.Skill: a registered skill of some category.
package yesman.epicfight.skill;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class Skill {
    protected final ResourceLocation registryName;
    protected final SkillCategory category;
    protected final Resource resource;

    public Skill(SkillBuilder<?> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
        this.resource = builder.resource;
    }

    /** The holder's skill, or null for a null or unbound holder. */
    public static Skill skillOrNull(Holder<Skill> holder) {
        try {
            return holder == null ? null : holder.value();
        } catch (RuntimeException unbound) {
            return null;
        }
    }

    public Resource getResource() {
        return resource;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public SkillCategory getCategory() {
        return category;
    }

    /** Whether the container's player may use it now: its entity state allows skills. */
    public boolean canExecute(SkillContainer container) {
        return container.getExecutor() != null && container.getExecutor().getEntityState().canUseSkill();
    }

    public ResourceLocation getSkillTexture() {
        return ResourceLocation.fromNamespaceAndPath(registryName.getNamespace(), "textures/gui/skills/" + registryName.getPath() + ".png");
    }

    public String getTranslationKey() {
        return "skill." + registryName.getNamespace() + "." + registryName.getPath();
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }

    public static class Builder extends SkillBuilder<Builder> {
        public Builder(SkillCategory category) {
            super(category);
        }
    }

    /** What using the skill costs. */
    public enum Resource {
        NONE, COOLDOWN, STAMINA
    }
}
