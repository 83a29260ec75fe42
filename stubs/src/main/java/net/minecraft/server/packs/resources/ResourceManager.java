// Stand-in for net.minecraft.server.packs.resources.ResourceManager: a resource manager handle (the listeners here read the class path).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    ResourceManager EMPTY = new ResourceManager() {
    };
}
