// Stand-in for yesman.epicfight.skill.dodge.DodgeSkill: a dodge skill with its directional clips.
package yesman.epicfight.skill.dodge;

import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

public class DodgeSkill extends Skill {
    protected final List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> animations;

    public DodgeSkill(Builder<?> builder) {
        super(builder);
        this.animations = builder.animations;
    }

    public static Builder<?> createDodgeBuilder(Function<Builder<?>, ? extends DodgeSkill> constructor) {
        return new Builder<DodgeSkill>(constructor);
    }

    public List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> getAnimations() {
        return animations;
    }

    public static class Builder<T extends DodgeSkill> extends Skill.Builder {
        private final Function<Builder<?>, ? extends DodgeSkill> constructor;
        protected List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> animations = List.of();

        public Builder(Function<Builder<?>, ? extends DodgeSkill> constructor) {
            super(SkillCategories.DODGE);
            this.constructor = constructor;
        }

        @SafeVarargs
        public final Builder<T> setAnimations(AnimationManager.AnimationAccessor<? extends StaticAnimation>... animations) {
            this.animations = List.of(animations);
            return this;
        }

        public DodgeSkill build(ResourceLocation registryName) {
            setRegistryName(registryName);
            return constructor.apply(this);
        }
    }
}
