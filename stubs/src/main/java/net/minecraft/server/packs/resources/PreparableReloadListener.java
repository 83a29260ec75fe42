// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener: something reloaded with the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    default String getName() {
        return getClass().getSimpleName();
    }
}
