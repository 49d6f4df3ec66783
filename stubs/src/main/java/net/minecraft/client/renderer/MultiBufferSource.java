// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. Its BufferSource
// counts the vertices of each batch until endBatch draws them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Batch> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, Batch::new);
        }

        /** endBatch: draws every pending batch. */
        public void m_109911_() {
            // Drops the batches without drawing anything, where Minecraft's endBatch uploads each
            // buffer and draws it.
            pending.clear();
        }

        /** The vertices of each batch not drawn yet. */
        public Map<RenderType, Integer> pending() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            pending.forEach((type, batch) -> counts.put(type, batch.vertices));
            return counts;
        }
    }

    /** A batch's vertices: each must carry the elements its render type draws with. */
    final class Batch implements VertexConsumer {
        private final RenderType type;
        private int elements;
        private int vertices;

        Batch(RenderType type) {
            this.type = type;
        }

        private VertexConsumer with(int element) {
            elements |= element;
            return this;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                throw new IllegalStateException("vertex at " + x + ", " + y + ", " + z + " in " + type);
            }
            return with(RenderType.POSITION);
        }

        /**
         * Colour, UV, overlay, light and normal values are ignored here and only which elements a
         * vertex got is kept, while Minecraft's BufferBuilder writes the values into its buffer.
         */
        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return with(RenderType.COLOR);
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return with(RenderType.UV);
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return with(RenderType.OVERLAY);
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return with(RenderType.LIGHT);
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return with(RenderType.NORMAL);
        }

        @Override
        public void m_5752_() {
            if ((elements & type.format()) != type.format()) {
                throw new IllegalStateException("Not filled all elements of the vertex in " + type);
            }
            elements = 0;
            vertices++;
        }
    }
}
