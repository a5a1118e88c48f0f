/* Stand-in for Blaze3D's Uniform: a named shader uniform keeping the last values set. */
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class Uniform extends AbstractUniform {
    private Object value;

    /**
     * The name is discarded here, unlike Minecraft's Uniform, which keeps it along with the
     * uniform's type, count and location.
     */
    public Uniform(String name) {
    }

    @Override
    public void m_5679_(Matrix4f value) {
        this.value = new Matrix4f(value);
    }

    @Override
    public void m_200759_(Matrix3f value) {
        this.value = new Matrix3f(value);
    }

    @Override
    public void m_5985_(float value) {
        this.value = value;
    }

    @Override
    public void m_7971_(float x, float y) {
        value = new float[] {x, y};
    }

    @Override
    public void m_5805_(float x, float y, float z, float w) {
        value = new float[] {x, y, z, w};
    }

    @Override
    public void m_142326_(int x, int y) {
        value = new int[] {x, y};
    }

    public Object value() {
        return value;
    }
}
