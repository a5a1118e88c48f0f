/* Stand-in for Minecraft's ParticleRenderType: the batch a particle is drawn in; begin starts the builder, end records the batch. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_TRANSLUCENT";
        }
    };

    /** begin */
    default void m_6505_(BufferBuilder builder, TextureManager textures) {
        // Only starts the builder; Minecraft's translucent sheet also binds the particle atlas and
        // enables blending.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
    }

    /** end */
    default void m_6294_(Tesselator tesselator) {
        tesselator.m_85914_();
    }
}
