// Stand-in for yesman.epicfight.skill.SkillBuilder: the settings a skill is built from.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

/**
 * The builder holds only name, category and resource, fewer settings than Epic Fight's builder.
 */
public class SkillBuilder<B extends SkillBuilder<B>> {
    protected ResourceLocation registryName;
    protected SkillCategory category;
    protected Skill.Resource resource = Skill.Resource.NONE;

    public SkillBuilder(SkillCategory category) {
        this.category = category;
    }

    @SuppressWarnings("unchecked")
    public B setRegistryName(ResourceLocation registryName) {
        this.registryName = registryName;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setResource(Skill.Resource resource) {
        this.resource = resource;
        return (B) this;
    }
}
