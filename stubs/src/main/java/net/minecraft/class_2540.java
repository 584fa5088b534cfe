// Stand-in for Minecraft's PacketByteBuf: ints, and strings as a VarInt length and UTF-8 bytes,
// over a Netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Wraps a ByteBuf here; Minecraft's PacketByteBuf itself extends ByteBuf.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public int readInt() {
        return buf.readInt();
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public class_2540 method_53002(int value) {
        buf.writeInt(value);
        return this;
    }

    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            buf.writeByte(length & 0x7F | 0x80);
            length >>>= 7;
        }
        buf.writeByte(length);
        buf.writeBytes(bytes);
        return this;
    }

    /**
     * No length cap here; Minecraft's readString rejects strings over 32767 characters and
     * overlong VarInts.
     */
    public String method_19772() {
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            byte part = buf.readByte();
            length |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                break;
            }
        }
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    /**
     * The readable bytes, as a packet line carries them.
     */
    public String toBase64() {
        return Base64.getEncoder().encodeToString(ByteBufUtil.getBytes(buf));
    }

    public static class_2540 fromBase64(String data) {
        return new class_2540(Unpooled.wrappedBuffer(Base64.getDecoder().decode(data)));
    }
}
