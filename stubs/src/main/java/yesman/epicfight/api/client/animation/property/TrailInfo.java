// Stand-in for yesman.epicfight.api.client.animation.property.TrailInfo: how a weapon trail of an animation is drawn.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.core.particles.ParticleType;

public record TrailInfo(ParticleType<?> particle) {
}
