// Stand-in for yesman.epicfight.skill.SkillDataManager: a skill container's values by registered data key.
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.registries.DeferredHolder;

public class SkillDataManager {
    private final Map<DeferredHolder<?, ?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <V> V getDataValue(DeferredHolder<?, ?> key) {
        return (V) values.get(key);
    }

    public <V> void setDataValue(DeferredHolder<?, ?> key, V value) {
        values.put(key, value);
    }
}
