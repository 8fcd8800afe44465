package com.tencent.bugly.symtabtool.proguard;

/**
 * An address range [start, end) and what is known of the code in it: the symbol-table name, or from
 * DWARF the enclosing function (extra) and, for inlined code, the callee with its call site. order
 * is the depth of the DWARF entry, which breaks ties between ranges with the same start.
 */
public final class SymbolRange {
    private long start = 0L;
    private long end = 0L;
    private String name = null;
    private String extra = null;
    private String functionName = null;
    private String sourceFile = null;
    private long line = -1L;
    private int order = 0;

    public final synchronized void setStart(long start) {
        this.start = start;
    }

    public final synchronized void setAddress(long address) {
        this.start = address;
    }

    public final synchronized void setEnd(long end) {
        this.end = end;
    }

    public final synchronized void setName(String name) {
        this.name = name;
    }

    public final synchronized void setExtra(String extra) {
        this.extra = extra;
    }

    public final synchronized void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public final synchronized void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public final synchronized void setLine(long line) {
        this.line = line;
    }

    public final synchronized void setOrder(int order) {
        this.order = order;
    }

    public final long getStart() {
        return start;
    }

    public final long getAddress() {
        return start;
    }

    public final long getEnd() {
        return end;
    }

    public final String getName() {
        return name;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getFunctionName() {
        return functionName;
    }

    public final String getSourceFile() {
        return sourceFile;
    }

    public final long getLine() {
        return line;
    }

    public final int getOrder() {
        return order;
    }

    public final boolean contains(long address) {
        return start <= address && address < end;
    }

    public final boolean startsAfter(long address) {
        return start > address;
    }

    /**
     * True when the whole range lies before the address, that is when it ends at or before it.
     */
    public final boolean startsBefore(long address) {
        return end <= address;
    }

    public final boolean overlaps(SymbolRange other) {
        return start < other.end && other.start < end;
    }
}
