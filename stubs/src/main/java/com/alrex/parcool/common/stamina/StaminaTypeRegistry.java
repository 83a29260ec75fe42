// Stand-in for com.alrex.parcool.common.stamina.StaminaTypeRegistry: stamina providers by id (modern API).
package com.alrex.parcool.common.stamina;

import com.alrex.parcool.api.stamina.IStaminaProvider;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class StaminaTypeRegistry {
    private final Map<ResourceLocation, IStaminaProvider<?>> providers = new HashMap<>();

    public void register(ResourceLocation id, IStaminaProvider<?> provider) {
        providers.put(id, provider);
    }

    /** The provider registered under the id, else null. */
    public IStaminaProvider<?> getProvider(ResourceLocation id) {
        return providers.get(id);
    }
}
