// Stand-in of the host: Minecraft's PacketByteBuf over a netty buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a ByteBuf instead of extending it, as Minecraft's class does.
 */
public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public class_2540 method_53002(int value) {
        parent.writeInt(value);
        return this;
    }

    public class_2540 method_52983(byte[] bytes) {
        parent.writeBytes(bytes);
        return this;
    }

    public class_2540 method_52979(byte[] bytes) {
        parent.readBytes(bytes);
        return this;
    }

    public int readInt() { return parent.readInt(); }

    public int readableBytes() { return parent.readableBytes(); }
}
