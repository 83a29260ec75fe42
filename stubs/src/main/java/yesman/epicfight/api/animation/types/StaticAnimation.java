// Stand-in for yesman.epicfight.api.animation.types.StaticAnimation: a registered clip with properties and a state spectrum.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.StateSpectrum;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    /** Length of a clip that has no clip file to read its last key time from. */
    public static final float DEFAULT_TOTAL_TIME = 1.0F;

    protected final boolean repeat;
    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final AssetAccessor<? extends Armature> armature;
    protected final StateSpectrum.Blueprint stateSpectrumBlueprint = new StateSpectrum.Blueprint();
    protected final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    protected final List<AnimationEvent> events = new ArrayList<>();

    public StaticAnimation(float convertTime, boolean repeat, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, DEFAULT_TOTAL_TIME);
        this.repeat = repeat;
        this.accessor = accessor;
        this.armature = armature;
    }

    public StaticAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        this(convertTime, false, accessor, armature);
    }

    @Override
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAccessor() {
        return accessor;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return getAccessor();
    }

    public AssetAccessor<? extends Armature> getArmature() {
        return armature;
    }

    @Override
    public boolean isRepeat() {
        return repeat;
    }

    /** Sets the clip length in seconds (the stand-in's sizing: its keyframes are not loaded). */
    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> V getProperty(AnimationProperty<V> property) {
        return (V) properties.get(property);
    }

    public StaticAnimation addEvents(AnimationEvent... added) {
        events.addAll(List.of(added));
        return this;
    }

    public StateSpectrum.Blueprint newTimePair(float start, float end) {
        return stateSpectrumBlueprint.newTimePair(start, end);
    }

    @Override
    public void tick(LivingEntityPatch<?> patch) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(getAccessor());
        for (AnimationEvent event : events) {
            event.tick(patch, getAccessor(), player.getPrevElapsedTime(), player.getElapsedTime());
        }
    }

    @Override
    public ParameterizedHashMap<EntityState.StateFactor<?>> getStatesMap(LivingEntityPatch<?> patch, float time) {
        ParameterizedHashMap<EntityState.StateFactor<?>> map = new ParameterizedHashMap<>();
        stateSpectrumBlueprint.fill(map, time);
        return map;
    }
}
