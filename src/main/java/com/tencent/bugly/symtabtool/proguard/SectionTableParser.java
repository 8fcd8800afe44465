package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the section header table of an ELF file into its sections, keyed by name.
 */
public final class SectionTableParser {
    private final String filePath;
    private final long bits;
    private final long byteOrder;

    /**
     * bits is the ELF class (32 or 64) and byteOrder the EI_DATA value, as ElfHeader gives them.
     */
    public SectionTableParser(String filePath, long bits, long byteOrder) {
        this.filePath = filePath;
        this.bits = bits;
        this.byteOrder = byteOrder;
    }

    /**
     * The names come from the section that the header's e_shstrndx names. Null on a read error or
     * when that section is missing.
     */
    public final HashMap<String, DwarfReader> parseSections(long shoff, long shentsize, long shnum) {
        boolean is64 = 64L == bits;
        Vector<long[]> headers = new Vector<long[]>();
        long nameIndex;
        BinaryFileReader reader = null;
        try {
            reader = new BinaryFileReader(filePath, byteOrder);
            // e_shstrndx is the last field of the ELF header
            reader.seek(is64 ? 62 : 50);
            nameIndex = reader.readUnsignedShort();
            reader.seek(shoff - reader.getPosition());
            for (long i = 0; i < shnum; i++) {
                long start = reader.getPosition();
                long name = reader.readUnsignedInt();
                // sh_type, sh_flags, sh_addr
                reader.seek(is64 ? 20 : 12);
                long offset = is64 ? reader.readLong() : reader.readUnsignedInt();
                long size = is64 ? reader.readLong() : reader.readUnsignedInt();
                // sh_link, sh_info, sh_addralign
                reader.seek(is64 ? 16 : 12);
                long entrySize = is64 ? reader.readLong() : reader.readUnsignedInt();
                headers.add(new long[] {name, offset, size, entrySize});
                reader.seek(shentsize - (reader.getPosition() - start));
            }
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        if (nameIndex >= headers.size()) {
            Logger.error("No section name table in the elf file");
            return null;
        }
        long[] names = headers.get((int) nameIndex);
        MappedStringTable nameTable = new MappedStringTable(filePath, names[1], names[2]);
        HashMap<String, DwarfReader> sections = new HashMap<String, DwarfReader>();
        for (long[] header : headers) {
            String name = nameTable.readString(header[0]);
            if (name != null) {
                sections.put(name, new DwarfReader(header[1], header[2], header[3]));
            }
        }
        nameTable.unmap();
        return sections;
    }
}
