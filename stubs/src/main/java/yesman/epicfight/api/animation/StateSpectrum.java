// Stand-in for yesman.epicfight.api.animation.StateSpectrum: entity states over time windows of a clip.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.types.EntityState.StateFactor;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;

public class StateSpectrum {
    public static class Blueprint {
        private final List<TimePair> pairs = new ArrayList<>();
        private TimePair current;

        public Blueprint clear() {
            pairs.clear();
            current = null;
            return this;
        }

        /** Starts a window [start, end); the states added next hold inside it. */
        public Blueprint newTimePair(float start, float end) {
            current = new TimePair(start, end, new LinkedHashMap<>());
            pairs.add(current);
            return this;
        }

        public <T> Blueprint addState(StateFactor<T> factor, T value) {
            if (current == null) newTimePair(0.0F, Float.MAX_VALUE);
            current.states.put(factor, value);
            return this;
        }

        /** Adds the state to the current window after removing it from every window. */
        public <T> Blueprint addStateRemoveOld(StateFactor<T> factor, T value) {
            for (TimePair pair : pairs) pair.states.remove(factor);
            return addState(factor, value);
        }

        /** Puts the states of every window holding the time; later windows win. */
        public void fill(ParameterizedHashMap<StateFactor<?>> map, float time) {
            for (TimePair pair : pairs) {
                if (time >= pair.start && time < pair.end) map.putAll(pair.states);
            }
        }
    }

    private record TimePair(float start, float end, Map<StateFactor<?>, Object> states) {
    }
}
