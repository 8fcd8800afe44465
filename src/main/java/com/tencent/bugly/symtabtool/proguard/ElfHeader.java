package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;

/**
 * The fields of an ELF header that ElfParser needs. getElfClass gives the ELF class in bits (32
 * or 64) and getByteOrder the byte order (EI_DATA: 1 little-endian, 2 big-endian); the readers
 * built from them take these two values.
 */
public final class ElfHeader {
    private long elfClass;
    private long byteOrder;
    private long machine;
    private long sectionTableOffset;
    private long sectionEntrySize;
    private long sectionCount;

    private ElfHeader() {
    }

    /**
     * Null when the file cannot be read or is not a 32- or 64-bit ELF file.
     */
    public static ElfHeader parse(String path) {
        BinaryFileReader reader = null;
        try {
            byte[] ident = new byte[16];
            reader = new BinaryFileReader(path);
            if (!reader.read(ident) || ident[0] != 0x7f || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F'
                    || ident[4] < 1 || ident[4] > 2 || ident[5] < 1 || ident[5] > 2) {
                Logger.error("Not an ELF file: %s", path);
                return null;
            }
            reader.close();
            ElfHeader header = new ElfHeader();
            header.elfClass = 2 == ident[4] ? 64L : 32L;
            header.byteOrder = ident[5];
            reader = new BinaryFileReader(path, header.byteOrder);
            // e_ident, e_type
            reader.seek(18);
            header.machine = reader.readUnsignedShort();
            // e_version, e_entry, e_phoff
            reader.seek(64L == header.elfClass ? 20 : 12);
            header.sectionTableOffset = 64L == header.elfClass ? reader.readLong() : reader.readUnsignedInt();
            // e_flags, e_ehsize, e_phentsize, e_phnum
            reader.seek(10);
            header.sectionEntrySize = reader.readUnsignedShort();
            header.sectionCount = reader.readUnsignedShort();
            return header;
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public final long getElfClass() {
        return elfClass;
    }

    public final long getByteOrder() {
        return byteOrder;
    }

    public final long getSectionTableOffset() {
        return sectionTableOffset;
    }

    public final long getSectionEntrySize() {
        return sectionEntrySize;
    }

    public final long getSectionCount() {
        return sectionCount;
    }

    /**
     * The Android ABI name of e_machine; "armeabi" for any 32-bit ARM, which ElfParser refines.
     */
    public final String getArch() {
        switch ((int) machine) {
            case 3:
                return "x86";
            case 8:
                return 64L == elfClass ? "mips64" : "mips";
            case 40:
                return "armeabi";
            case 62:
                return "x86_64";
            case 183:
                return "arm64-v8a";
            default:
                return "unknown";
        }
    }
}
