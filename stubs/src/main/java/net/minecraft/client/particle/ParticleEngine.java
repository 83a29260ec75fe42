// Stand-in for net.minecraft.client.particle.ParticleEngine: particle providers and live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<Object, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    /** Builds the type's sprite set from assets/<ns>/particles/<path>.json and keeps the provider made from it. */
    public void register(ParticleType<?> type, SpriteParticleRegistration<?> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Particle type is not registered: " + type);
        // Reads the sprites at once from the class path and fails on a missing file, while
        // Minecraft hands the provider an empty set that is filled on resource reload.
        this.providers.put(type, registration.create(loadSprites(id)));
    }

    public void register(ParticleType<?> type, ParticleProvider<?> provider) {
        this.providers.put(type, provider);
    }

    /** Makes a particle of the type at the client level and keeps it; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleType<?> type, Object options, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleProvider<Object> provider = (ParticleProvider<Object>) this.providers.get(type);
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd);
        if (particle != null) this.particles.add(particle);
        return particle;
    }

    public void tick() {
        new ArrayList<>(this.particles).forEach(Particle::tick);
        this.particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return this.particles;
    }

    static SpriteSet loadSprites(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = resource(path)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : json.getAsJsonArray("textures")) {
                ResourceLocation tex = ResourceLocation.parse(e.getAsString());
                resource("assets/" + tex.getNamespace() + "/textures/particle/" + tex.getPath() + ".png").close();
                sprites.add(new TextureAtlasSprite(tex));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle definition " + path + ": " + e.getMessage(), e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures in " + path);
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                // Clamps age to lifetime and gives the first sprite for a lifetime of zero or
                // less, whereas Minecraft's set divides age by lifetime unclamped; with 4 sprites
                // and lifetime 20, age 10 gives 10*3/20 = 1 and age 25 is clamped to 20, giving
                // sprite 3.
                return sprites.get(lifetime <= 0 ? 0 : Math.min(age, lifetime) * (sprites.size() - 1) / lifetime);
            }

            @Override
            public TextureAtlasSprite get(Random random) {
                return sprites.get(random.nextInt(sprites.size()));
            }
        };
    }

    private static InputStream resource(String path) throws java.io.IOException {
        InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new java.io.FileNotFoundException(path);
        return in;
    }
}
