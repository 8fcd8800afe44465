package com.tencent.bugly.symtabtool.proguard;

/**
 * The strings of a .debug_str section, addressed by their offset into it.
 */
public final class DebugStrReader {
    private final MappedStringTable table;

    public DebugStrReader(String filePath, long offset, long size) {
        this.table = new MappedStringTable(filePath, offset, size);
    }

    /**
     * The NUL-terminated string at the offset, or null when the offset lies outside the section.
     */
    public final String getString(long offset) {
        return table.readString(offset);
    }

    public final void close() {
        table.unmap();
    }
}
