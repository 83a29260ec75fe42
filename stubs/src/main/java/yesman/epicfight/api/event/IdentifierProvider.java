// Stand-in for yesman.epicfight.api.event.IdentifierProvider: gives the id a listener is registered under.
package yesman.epicfight.api.event;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface IdentifierProvider {
    ResourceLocation getId();

    static IdentifierProvider constant(ResourceLocation id) {
        return () -> id;
    }
}
