package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.io.IOException;

/**
 * Tells the 32-bit ARM ABI from the Tag_CPU_arch attribute of an .ARM.attributes section.
 */
public final class ArmAttributesReader {

    private ArmAttributesReader() {
    }

    /**
     * "armeabi-v7a" for ARMv7 or later, "armeabi" before it, and null when the section holds no
     * Tag_CPU_arch or cannot be read. Only the first subsection, the "aeabi" one, is looked at.
     */
    public static String read(String filePath, long byteOrder, long sectionOffset) {
        BinaryFileReader reader = null;
        try {
            reader = new BinaryFileReader(filePath, byteOrder);
            reader.seek(sectionOffset);
            // format version 'A', then the subsection length and its vendor name
            if ('A' != reader.readByte()) {
                return null;
            }
            long end = reader.getPosition() + reader.readUnsignedInt();
            while (0 != reader.readByte()) {
                // vendor name
            }
            // the Tag_File (1) attribute set and its length
            if (1 != DwarfReader.readUleb128(reader)) {
                return null;
            }
            reader.readUnsignedInt();
            while (reader.getPosition() < end) {
                long tag = DwarfReader.readUleb128(reader);
                if (6 == tag) {
                    // Tag_CPU_arch: 10 is ARMv7; 11 and 12 are the M profiles of ARMv6
                    long arch = DwarfReader.readUleb128(reader);
                    return arch >= 10 && arch != 11 && arch != 12 ? "armeabi-v7a" : "armeabi";
                }
                if (32 == tag) {
                    // Tag_compatibility: a number, then a string
                    DwarfReader.readUleb128(reader);
                    skipString(reader);
                } else if (4 == tag || 5 == tag || (tag > 32 && 1 == (tag & 1))) {
                    // the CPU names, and the odd tags above 32, are strings
                    skipString(reader);
                } else {
                    DwarfReader.readUleb128(reader);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return null;
    }

    private static void skipString(BinaryFileReader reader) throws IOException {
        while (0 != reader.readByte()) {
            // skip to the NUL
        }
    }
}
