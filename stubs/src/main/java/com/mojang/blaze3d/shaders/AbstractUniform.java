/* Stand-in for Blaze3D's AbstractUniform: the setters; this base one (a missing uniform) ignores them. */
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class AbstractUniform {
    /** set(Matrix4f) */
    public void m_5679_(Matrix4f value) {
    }

    /** set(Matrix3f) */
    public void m_200759_(Matrix3f value) {
    }

    /** set(float) */
    public void m_5985_(float value) {
    }

    /** set(float, float) */
    public void m_7971_(float x, float y) {
    }

    /** set(float x4) */
    public void m_5805_(float x, float y, float z, float w) {
    }

    /** set(int, int) */
    public void m_142326_(int x, int y) {
    }
}
