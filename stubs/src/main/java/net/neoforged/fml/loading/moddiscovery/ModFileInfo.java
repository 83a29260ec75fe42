// Stand-in for net.neoforged.fml.loading.moddiscovery.ModFileInfo: a discovered mod file.
package net.neoforged.fml.loading.moddiscovery;

public class ModFileInfo {
    private final String modId;

    public ModFileInfo(String modId) { this.modId = modId; }

    public String modId() { return modId; }
}
