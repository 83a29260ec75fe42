// Stand-in for yesman.epicfight.api.asset.AssetAccessor: a named handle to a loaded asset.
package yesman.epicfight.api.asset;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> extends Supplier<O> {
    @Override
    O get();

    ResourceLocation registryName();

    default boolean isPresent() {
        return get() != null;
    }

    default boolean checkType(Class<?> type) {
        return type.isInstance(get());
    }
}
