// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder: keeps the vertices it is given.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Minecraft's builder, this stub has no vertex format or native buffer: each vertex stays a
 * list object whose colour defaults to opaque white.
 */
public class BufferBuilder implements VertexConsumer {
    /** One vertex: position, colour (0-255 each) and packed light. */
    public static final class Vertex {
        public final float x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255, light;

        Vertex(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red; v.green = green; v.blue = blue; v.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        current().light = packedLight;
        return this;
    }

    public List<Vertex> vertices() { return Collections.unmodifiableList(vertices); }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }
}
