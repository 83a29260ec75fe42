// Stand-in for yesman.epicfight.skill.Skill: a registered skill of some category.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class Skill {
    protected final ResourceLocation registryName;
    protected final SkillCategory category;

    public Skill(Builder builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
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

    public static class Builder {
        protected ResourceLocation registryName;
        protected SkillCategory category;

        public Builder(SkillCategory category) {
            this.category = category;
        }

        public Builder setRegistryName(ResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }
    }
}
