// Stand-in for yesman.epicfight.api.animation.AnimationManager: the registry of animation clips by id.
package yesman.epicfight.api.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_ID = new LinkedHashMap<>();

    public static AnimationAccessor<?> byKey(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public static Map<ResourceLocation, AnimationAccessor<?>> animations() {
        return Collections.unmodifiableMap(BY_ID);
    }

    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
        int id();
    }

    private static final class Accessor<A extends StaticAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation registryName;
        private final int id;
        private A animation;

        private Accessor(ResourceLocation registryName, int id) {
            this.registryName = registryName;
            this.id = id;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return registryName;
        }

        @Override
        public int id() {
            return id;
        }

        @Override
        public String toString() {
            return registryName.toString();
        }
    }

    /**
     * Makes the accessors of one namespace; each clip is built by its factory at once and sized by the
     * last key time of its clip file, assets/<namespace>/animmodels/animations/<path>.json, when there is one.
     */
    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        public <T extends StaticAnimation> AnimationAccessor<T> nextAccessor(String path, Function<AnimationAccessor<T>, T> factory) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
            Accessor<T> accessor = new Accessor<>(id, BY_ID.size());
            BY_ID.put(id, accessor);
            accessor.animation = factory.apply(accessor);
            // The clip is read from the classpath when the accessor is made; Epic Fight loads
            // clips in a resource reload instead.
            InputStream clip = AnimationManager.class.getResourceAsStream(
                    "/assets/" + namespace + "/animmodels/animations/" + path + ".json");
            if (clip != null) accessor.animation.setTotalTime(lastKeyTime(clip));
            return accessor;
        }

        /** The latest "time" entry of the clip file's joints ("animation": [{"name", "time", "transform"}]). */
        private static float lastKeyTime(InputStream clip) {
            try (Reader reader = new InputStreamReader(clip, StandardCharsets.UTF_8)) {
                float last = 0.0F;
                for (JsonElement joint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("animation")) {
                    JsonArray times = joint.getAsJsonObject().getAsJsonArray("time");
                    last = Math.max(last, times.get(times.size() - 1).getAsFloat());
                }
                return last;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Posted on the mod bus by the loader; each builder a listener makes runs at once, so its accessors exist after the post. */
    public static class AnimationRegistryEvent extends Event {
        public AnimationRegistryEvent() {
        }

        public void newBuilder(String namespace, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(namespace));
        }
    }
}
