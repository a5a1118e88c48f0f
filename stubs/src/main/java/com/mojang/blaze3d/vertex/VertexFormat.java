/* Stand-in for Blaze3D's VertexFormat: named elements and the vertex size in bytes. */
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

public class VertexFormat {
    private final ImmutableMap<String, VertexFormatElement> elements;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elements) {
        this.elements = elements;
    }

    /** getVertexSize */
    public int m_86020_() {
        return elements.values().stream().mapToInt(VertexFormatElement::m_86050_).sum();
    }

    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
