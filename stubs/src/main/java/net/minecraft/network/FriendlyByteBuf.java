package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

/** Stand-in of Minecraft's FriendlyByteBuf: Minecraft's encodings over a Netty buffer. */
public class FriendlyByteBuf {

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public double readDouble() {
        return source.readDouble();
    }

    /** Writes a VarInt. */
    public void m_130130_(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) {
            source.writeByte(value & 0x7F | 0x80);
        }
        source.writeByte(value);
    }

    /** Reads a VarInt. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
        throw new DecoderException("VarInt too big");
    }

    /** Writes a UTF-8 string after its length. */
    public void m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
    }

    /** Reads a string of at most maxLength characters. */
    public String m_130136_(int maxLength) {
        String value = source.readCharSequence(m_130242_(), StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new DecoderException("String longer than " + maxLength);
        }
        return value;
    }
}
