// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (GalraTra test host).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /** A buffer source whose buffers discard every vertex. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {
            public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
                return this;
            }

            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                return this;
            }

            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            public VertexConsumer m_86008_(int overlay) {
                return this;
            }

            public VertexConsumer m_7120_(int u, int v) {
                return this;
            }

            public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
                return this;
            }

            public void m_5752_() {
            }
        };

        protected BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Returns one shared buffer that drops all vertices, unlike Minecraft, which collects
            // them per render type for drawing.
            return DISCARD;
        }

        /**
         * Draws nothing, unlike Minecraft's endBatch.
         */
        public void m_109911_() {
        }
    }
}
