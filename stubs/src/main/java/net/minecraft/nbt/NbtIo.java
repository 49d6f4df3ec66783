// Stand-in for Minecraft's NbtIo: compressed NBT files (gzip of type byte, name, payload).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** writeCompressed: the tag as the file's root, with an empty name. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            output.writeByte(tag.getId());
            output.writeUTF("");
            tag.write(output);
        }
    }

    /** readCompressed: the file's root compound. */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (input.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag");
            }
            input.readUTF();
            return (CompoundTag) read(input, Tag.TAG_COMPOUND);
        }
    }

    private static Tag read(DataInput input, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(input.readByte());
            case Tag.TAG_INT:
                return new IntTag(input.readInt());
            case Tag.TAG_LONG:
                return new LongTag(input.readLong());
            case Tag.TAG_FLOAT:
                return new FloatTag(input.readFloat());
            case Tag.TAG_DOUBLE:
                return new DoubleTag(input.readDouble());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(input.readUTF());
            case Tag.TAG_LIST:
                byte elementType = input.readByte();
                int size = input.readInt();
                if (elementType == Tag.TAG_END && size > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(read(input, elementType));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != Tag.TAG_END; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.tags.put(key, read(input, entryType));
                }
                return compound;
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[input.readInt()];
                for (int index = 0; index < values.length; index++) {
                    values[index] = input.readInt();
                }
                return new IntArrayTag(values);
            // Short, byte array, long array and the other tag types this stub lacks end up here as
            // an IOException, while Minecraft's NbtIo reads every NBT tag type.
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
