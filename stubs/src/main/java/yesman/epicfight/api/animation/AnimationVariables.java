// Stand-in for yesman.epicfight.api.animation.AnimationVariables: values an animator keeps per animation.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationVariables {
    private final Map<AssetAccessor<?>, Map<VariableKey<?>, Object>> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(VariableKey<T> key, AssetAccessor<?> animation) {
        Map<VariableKey<?>, Object> map = values.get(animation);
        return Optional.ofNullable(map == null ? null : (T) map.get(key));
    }

    public <T> void put(VariableKey<T> key, AssetAccessor<?> animation, T value) {
        values.computeIfAbsent(animation, a -> new HashMap<>()).put(key, value);
    }

    public void remove(AssetAccessor<?> animation) {
        values.remove(animation);
    }

    public static class VariableKey<T> {
    }
}
