// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with Minecraft's encodings (VarInt, UTF, ids).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's FriendlyByteBuf, which extends netty's ByteBuf itself, this stub only wraps
 * one and passes on just the methods shown.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeByteArray. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readByteArray(maxLength). */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength) {
            // Thrown as IllegalStateException in this stub; Minecraft throws netty's
            // DecoderException for an oversized array.
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    /** writeUtf. */
    public FriendlyByteBuf m_130070_(String text) {
        // The length is not checked in this stub, unlike Minecraft, whose writeUtf throws an
        // EncoderException for text over 32767 characters.
        return m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf. */
    public String m_130277_() {
        return new String(m_130101_(32767 * 3), StandardCharsets.UTF_8);
    }

    /** readUtf(maxLength): at most that many characters. */
    public String m_130136_(int maxLength) {
        String text = new String(m_130101_(maxLength * 3), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeResourceLocation. */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation. */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** writeBlockPos: packed in one long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos. */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(source.readLong());
    }

    /** writeUUID: two longs. */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID. */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeComponent: its JSON text. */
    public FriendlyByteBuf m_130083_(Component component) {
        return m_130070_(Component.Serializer.m_130703_(component));
    }

    /** readComponent: from its JSON text. */
    public Component m_130238_() {
        return Component.Serializer.m_130701_(m_130136_(262144));
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int readerIndex() {
        return source.readerIndex();
    }

    public FriendlyByteBuf getBytes(int index, byte[] target) {
        source.getBytes(index, target);
        return this;
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public boolean release() {
        return source.release();
    }
}
