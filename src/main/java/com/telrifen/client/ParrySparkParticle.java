package com.telrifen.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The parry spark: a short-lived bright spark that flies off with the speed it was sent with,
 * slows down, shrinks and runs through the sprites of its set as it ages.
 */
public class ParrySparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected ParrySparkParticle(ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.friction = 0.8F;
        this.gravity = 0.5F;
        this.lifetime = 6 + this.random.nextInt(4);
        this.quadSize *= 0.5F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.quadSize *= 0.9F;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full brightness: a spark is lit by itself.
        return 0xF000F0;
    }

    /** Built from the sprite set of parry_spark by {@link PoiseParticleProviders}. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd) {
            return new ParrySparkParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
