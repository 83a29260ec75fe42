// Stand-in for net.minecraft.util.profiling.ProfilerFiller: a profiler handle (does nothing here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
