// Stand-in for yesman.epicfight.api.utils.TimePairList: a list of [begin, end) time windows.
package yesman.epicfight.api.utils;

/**
 * An odd count of times is accepted in this stub and the last value is ignored, unlike Epic Fight,
 * whose create throws IllegalArgumentException.
 */
public class TimePairList {
    private final float[] times;

    private TimePairList(float[] times) {
        this.times = times;
    }

    public static TimePairList create(float... times) {
        return new TimePairList(times.clone());
    }

    public boolean isTimeInPairs(float time) {
        for (int i = 0; i + 1 < times.length; i += 2) {
            if (time >= times[i] && time < times[i + 1]) return true;
        }
        return false;
    }
}
