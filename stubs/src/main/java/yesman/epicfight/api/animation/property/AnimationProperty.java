// Stand-in for yesman.epicfight.api.animation.property.AnimationProperty: typed per-clip settings.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.utils.TimePairList;

public class AnimationProperty<T> {
    private final String name;

    public AnimationProperty(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>("stop_movement");
        public static final ActionAnimationProperty<Boolean> REMOVE_DELTA_MOVEMENT = new ActionAnimationProperty<>("remove_delta_movement");
        public static final ActionAnimationProperty<Boolean> MOVE_VERTICAL = new ActionAnimationProperty<>("move_vertical");
        public static final ActionAnimationProperty<Boolean> MOVE_ON_LINK = new ActionAnimationProperty<>("move_on_link");
        public static final ActionAnimationProperty<TimePairList> MOVE_TIME = new ActionAnimationProperty<>("move_time");

        public ActionAnimationProperty(String name) {
            super(name);
        }
    }
}
