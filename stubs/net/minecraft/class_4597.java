// Stands in for the game's VertexConsumerProvider, with only the members the mod and the stand-in renderers use.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out a vertex consumer per render layer. */
@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * Immediate: keeps one open builder per layer and draws (here: nowhere) a layer's batch when
     * it is flushed. It counts the vertices it has drawn.
     */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();
        private long drawnVertices;

        public class_4598() {
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> class_289.method_1348().method_60827(l.method_23033(), l.method_23031()));
        }

        /** draw: flushes every layer. */
        public void method_22993() {
            for (class_1921 layer : pending.keySet().toArray(new class_1921[0])) {
                method_22994(layer);
            }
        }

        /** draw(layer): flushes one layer's batch. */
        public void method_22994(class_1921 layer) {
            class_287 builder = pending.remove(layer);
            if (builder == null) {
                return;
            }
            class_9801 built = builder.method_60794();
            if (built != null) {
                drawnVertices += built.vertexCount();
                class_286.method_43433(built);
            }
        }

        /** Vertices flushed so far (stand-in only: what would have reached the screen). */
        public long drawnVertices() {
            return drawnVertices;
        }
    }
}
