package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.io.IOException;
import java.util.Vector;
import org.apache.http.util.Args;

/**
 * An instance describes one ELF section: its file offset, size and entry size. The static methods
 * serve the readers around it: LEB128 numbers, argument checks, and the final symbol table built
 * from the function symbols of .symtab or .dynsym, alone or merged into a table read from DWARF.
 */
public final class DwarfReader {
    private final long offset;
    private final long size;
    private final long entrySize;

    DwarfReader(long offset, long size, long entrySize) {
        this.offset = offset;
        this.size = size;
        this.entrySize = entrySize;
    }

    public final long getOffset() {
        return offset;
    }

    public final long getSize() {
        return size;
    }

    public final long getEntrySize() {
        return entrySize;
    }

    public static long readUleb128(BinaryFileReader reader) throws IOException {
        return readLeb128(reader, false);
    }

    public static long readSleb128(BinaryFileReader reader) throws IOException {
        return readLeb128(reader, true);
    }

    private static long readLeb128(BinaryFileReader reader, boolean signed) throws IOException {
        long result = 0L;
        int shift = 0;
        byte b;
        do {
            b = reader.readByte();
            if (shift < 64) {
                result |= (long) (b & 0x7F) << shift;
            }
            shift += 7;
        } while ((b & 0x80) != 0);
        // the sign bit of the last byte, e.g. a single 0x7f gives -1
        if (signed && shift < 64 && (b & 0x40) != 0) {
            result |= -1L << shift;
        }
        return result;
    }

    /**
     * Returns the value, or throws IllegalArgumentException naming it when it is null.
     */
    public static <T> T requireNonNull(T value, String name) {
        return Args.notNull(value, name);
    }

    public static void checkNotNull(Object value, String name) {
        Args.notNull(value, name);
    }

    public static void checkNotBlank(CharSequence value, String name) {
        Args.notBlank(value, name);
    }

    /**
     * A table of the symbols alone, one record per function with no source line. Null when the
     * table cannot be sorted.
     */
    public static SymbolTableBuilder buildSymbolTable(Vector<SymbolRange> symbols) {
        SymbolTableBuilder table = new SymbolTableBuilder();
        for (SymbolRange symbol : symbols) {
            table.addSymbol(toRecord(symbol));
        }
        return table.finishBuild() ? table : null;
    }

    /**
     * Both inputs are sorted by address. A DWARF record without a function name takes the name of
     * the symbol containing it, and a symbol holding no DWARF record, such as a function from an
     * object built without -g, is added as a record of its own. The DWARF table is closed; null when
     * the merged table cannot be sorted.
     */
    public static SymbolTableBuilder mergeSymbolTable(Vector<SymbolRange> symbols, SymbolTableBuilder dwarfTable, String fileType) {
        Logger.info("Merging the %s symbols into the DWARF symbol table", fileType);
        SymbolTableBuilder table = new SymbolTableBuilder();
        int i = 0;
        boolean covered = false;
        for (SymbolRecord record = dwarfTable.nextSymbol(); record != null; record = dwarfTable.nextSymbol()) {
            for (; i < symbols.size() && symbols.get(i).getEnd() <= record.getAddress(); i++, covered = false) {
                if (!covered) {
                    table.addSymbol(toRecord(symbols.get(i)));
                }
            }
            if (i < symbols.size() && symbols.get(i).contains(record.getAddress())) {
                covered = true;
                if (!record.hasFunctionName()) {
                    record.setFunctionName(symbols.get(i).getName());
                }
            }
            table.addSymbol(record);
        }
        for (; i < symbols.size(); i++, covered = false) {
            if (!covered) {
                table.addSymbol(toRecord(symbols.get(i)));
            }
        }
        dwarfTable.close();
        return table.finishBuild() ? table : null;
    }

    private static SymbolRecord toRecord(SymbolRange symbol) {
        SymbolRecord record = new SymbolRecord();
        record.setAddress(symbol.getStart());
        record.setEnd(symbol.getEnd());
        record.setFunctionName(symbol.getName());
        return record;
    }
}
