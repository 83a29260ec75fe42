// Stand-in for net.neoforged.fml.ModList: which mod ids count as loaded (loaded mods plus ids a caller adds).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("neoforge");
        loaded.add("epicfight");
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Stand-in only: declares mod ids present (a test may say curios is loaded). */
    public ModList add(String... modIds) {
        loaded.addAll(Set.of(modIds));
        return this;
    }

    public ModList remove(String modId) {
        loaded.remove(modId);
        return this;
    }
}
