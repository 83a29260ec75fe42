// Stand-in for net.minecraft.client.renderer.RenderType: a named render pipeline.
package net.minecraft.client.renderer;

/**
 * Holds only a name, unlike Minecraft's RenderType, which also carries render state.
 */
public class RenderType {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background");

    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType textBackground() { return TEXT_BACKGROUND; }

    @Override
    public String toString() { return name; }
}
