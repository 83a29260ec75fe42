// Stand-in for yesman.epicfight.api.animation.property.AnimationEvent: a callback bound to a clip time.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent {
    public enum Side {
        CLIENT, SERVER, BOTH;

        public boolean matches(boolean logicalClient) {
            return this == BOTH || (this == CLIENT) == logicalClient;
        }
    }

    @FunctionalInterface
    public interface EventFunction {
        void fire(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> animation, Object[] params);
    }

    protected final EventFunction function;
    protected final Side side;
    protected Object[] params = new Object[0];

    protected AnimationEvent(EventFunction function, Side side) {
        this.function = function;
        this.side = side;
    }

    public AnimationEvent params(Object... params) {
        this.params = params;
        return this;
    }

    /** Called by the clip each tick with the time window just played. */
    public abstract void tick(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> animation, float prevTime, float time);

    protected void fire(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> animation) {
        if (side.matches(patch.isLogicalClient())) function.fire(patch, animation, params);
    }

    public static class InTimeEvent extends AnimationEvent {
        private final float time;

        private InTimeEvent(float time, EventFunction function, Side side) {
            super(function, side);
            this.time = time;
        }

        public static InTimeEvent create(float time, EventFunction function, Side side) {
            return new InTimeEvent(time, function, side);
        }

        @Override
        public void tick(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> animation, float prevTime, float now) {
            if (time >= prevTime && time < now) fire(patch, animation);
        }
    }
}
