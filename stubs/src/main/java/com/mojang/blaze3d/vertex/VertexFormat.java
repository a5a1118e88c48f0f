/* Stand-in for Blaze3D's VertexFormat: a named vertex layout (its elements and size in bytes) and the primitive modes. */
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

public class VertexFormat {
    private final String name;
    private final ImmutableMap<String, VertexFormatElement> elements;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elements) {
        this.name = String.join("_", elements.keySet()).toLowerCase();
        this.elements = elements;
    }

    public VertexFormat(String name) {
        this.name = name;
        this.elements = ImmutableMap.of();
    }

    /** getVertexSize */
    public int m_86020_() {
        return elements.values().stream().mapToInt(VertexFormatElement::m_86050_).sum();
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        /**
         * Only three of Minecraft's primitive modes exist here; line strips, debug lines, triangle
         * strips and fans are absent.
         */
        LINES, TRIANGLES, QUADS
    }
}
