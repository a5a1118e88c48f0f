/* Stand-in for Blaze3D's VertexFormatElement: index, type, usage and count. */
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    private final Type type;
    private final int count;

    /**
     * Index and usage are dropped here; Minecraft keeps both.
     */
    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.type = type;
        this.count = count;
    }

    /** getByteSize */
    public int m_86050_() {
        return type.size * count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1), SHORT(2), INT(4);

        final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, NORMAL, COLOR, UV
    }
}
