package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.io.IOException;
import java.util.Vector;

/**
 * The address range lists of a .debug_ranges section.
 */
public final class DebugRangesReader {
    private final String filePath;
    private final long offset;
    private final long size;
    private long addressBits = 32L;

    public DebugRangesReader(String filePath, long offset, long size) {
        this.filePath = filePath;
        this.offset = offset;
        this.size = size;
    }

    /**
     * 32 or 64, the width of each address in the lists.
     */
    public final synchronized void setAddressBits(long addressBits) {
        this.addressBits = addressBits;
    }

    /**
     * Reads the list starting rangesOffset bytes into the section, up to its end-of-list entry. A
     * base address selection entry moves the base of the entries after it; before one the base is
     * 0, since the unit's low_pc is not known here. Null for an offset outside the section or on a
     * read error.
     */
    public final synchronized Vector<RangeEntry> findRanges(long rangesOffset) {
        if (rangesOffset < 0 || rangesOffset >= size) {
            return null;
        }
        long largestAddress = 64L == addressBits ? -1L : 0xFFFFFFFFL;
        BinaryFileReader reader = null;
        try {
            reader = new BinaryFileReader(filePath);
            reader.seek(offset + rangesOffset);
            Vector<RangeEntry> ranges = new Vector<RangeEntry>();
            long base = 0L;
            while (true) {
                long begin = 64L == addressBits ? reader.readLong() : reader.readUnsignedInt();
                long end = 64L == addressBits ? reader.readLong() : reader.readUnsignedInt();
                if (begin == 0 && end == 0) {
                    return ranges;
                }
                if (begin == largestAddress) {
                    base = end;
                } else {
                    ranges.add(new RangeEntry(base + begin, base + end));
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static final class RangeEntry {
        private final long begin;
        private final long end;

        RangeEntry(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        public final long getBegin() {
            return begin;
        }

        public final long getEnd() {
            return end;
        }
    }
}
