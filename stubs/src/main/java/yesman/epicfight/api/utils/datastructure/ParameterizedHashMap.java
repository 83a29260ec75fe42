// Stand-in for yesman.epicfight.api.utils.datastructure.ParameterizedHashMap: a map whose keys carry defaults.
package yesman.epicfight.api.utils.datastructure;

import java.util.HashMap;

public class ParameterizedHashMap<K extends ParameterizedHashMap.ParameterizedKey<?>> extends HashMap<K, Object> {
    public interface ParameterizedKey<V> {
        V defaultValue();
    }

    @SuppressWarnings("unchecked")
    public <V> V getOrDefault(ParameterizedKey<V> key) {
        return containsKey(key) ? (V) get(key) : key.defaultValue();
    }
}
