/*
 * Carries eleven independent values with getters and setters and no checks: a path, then an offset
 * and a byte size for each of five sections. The setters accept any value, including negative
 * ones, and nothing ties a size to its offset. Each offset and size pair has the shape that
 * DwarfReader.getOffset and getSize give for a section found by SectionTableParser.
 */
package com.tencent.bugly.symtabtool.proguard;

/**
 * The file and the offsets and sizes of its DWARF sections, as DwarfSymbolParser.parse takes them.
 * A section left unset has size 0; only .debug_ranges may stay unset.
 */
public final class ParseInput {
    /**
     * Null until setFilePath is called; every other field starts at 0.
     */
    private String filePath = null;
    /**
     * Pairs with abbrevSize the way AbbrevTable's constructor takes them; there, a unit's
     * abbreviation offset must lie below that size.
     */
    private long abbrevOffset = 0L;
    private long abbrevSize = 0L;
    private long infoOffset = 0L;
    private long infoSize = 0L;
    private long lineOffset = 0L;
    private long lineSize = 0L;
    /**
     * With rangesSize left at 0, a DebugRangesReader built from these values returns null for
     * every offset, since findRanges rejects any offset at or beyond the size.
     */
    private long rangesOffset = 0L;
    private long rangesSize = 0L;
    private long strOffset = 0L;
    private long strSize = 0L;

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final long getAbbrevOffset() {
        return abbrevOffset;
    }

    public final void setAbbrevOffset(long abbrevOffset) {
        this.abbrevOffset = abbrevOffset;
    }

    public final long getAbbrevSize() {
        return abbrevSize;
    }

    public final void setAbbrevSize(long abbrevSize) {
        this.abbrevSize = abbrevSize;
    }

    public final long getInfoOffset() {
        return infoOffset;
    }

    public final void setInfoOffset(long infoOffset) {
        this.infoOffset = infoOffset;
    }

    public final long getInfoSize() {
        return infoSize;
    }

    public final void setInfoSize(long infoSize) {
        this.infoSize = infoSize;
    }

    public final long getLineOffset() {
        return lineOffset;
    }

    public final void setLineOffset(long lineOffset) {
        this.lineOffset = lineOffset;
    }

    public final long getLineSize() {
        return lineSize;
    }

    public final void setLineSize(long lineSize) {
        this.lineSize = lineSize;
    }

    public final long getRangesOffset() {
        return rangesOffset;
    }

    public final void setRangesOffset(long rangesOffset) {
        this.rangesOffset = rangesOffset;
    }

    public final long getRangesSize() {
        return rangesSize;
    }

    public final void setRangesSize(long rangesSize) {
        this.rangesSize = rangesSize;
    }

    public final long getStrOffset() {
        return strOffset;
    }

    public final void setStrOffset(long strOffset) {
        this.strOffset = strOffset;
    }

    public final long getStrSize() {
        return strSize;
    }

    public final void setStrSize(long strSize) {
        this.strSize = strSize;
    }
}
