/* Stand-in for Minecraft's RenderType: a named draw state with its primitive mode; setting up GL state is not run. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private final String name;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    /** setupRenderState */
    public void m_110185_() {
    }

    /** clearRenderState */
    public void m_110188_() {
    }

    /** mode */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
