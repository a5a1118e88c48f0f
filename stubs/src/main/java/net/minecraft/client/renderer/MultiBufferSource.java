/* Stand-in for Minecraft's MultiBufferSource: one vertex consumer per render type; the immediate source hands out its one builder. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Every type shares one builder; Minecraft's ends the last batch when the type
            // changes.
            return builder;
        }

        /** endBatch: nothing is batched here */
        public void m_109911_() {
        }
    }
}
