// Stand-in for net.minecraft.core.particles.ParticleOptions: what a particle spawn is given.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
