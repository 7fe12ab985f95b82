// Stand-in of the host: Minecraft's PacketCodec, an encoder and a decoder over a buffer.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public void encode(B buf, V value) { encoder.accept(value, buf); }

            @Override
            public V decode(B buf) { return decoder.apply(buf); }
        };
    }
}
