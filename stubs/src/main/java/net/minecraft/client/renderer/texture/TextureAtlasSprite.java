// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite: names a sprite's texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {
}
