/*
 * Builds a symbol table from the DWARF sections of one file. parse() opens readers for
 * debug_abbrev, debug_info, debug_line, debug_str and, if present, debug_ranges at the given
 * offsets and sizes, then walks the compile units one at a time. For each unit it sorts the line
 * rows by address and turns debug_info entries into named address ranges, with call-site details
 * for inlined subroutines. mergeLineRows interleaves rows and ranges into SymbolRecords, and
 * records whose address was already emitted are dropped before they reach SymbolTableBuilder. The
 * reader fields are instance state: the init methods must run before any parsing, and close() runs
 * at the end of parse on every path.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.utils.Logger;
import com.tencent.bugly.symtabtool.proguard.DebugInfoParser.DebugInfoEntry;
import com.tencent.bugly.symtabtool.proguard.DebugLineParser.LineRow;
import com.tencent.bugly.symtabtool.proguard.DebugRangesReader.RangeEntry;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Instances exist only inside parse(), because the constructor is private; each reader field is
 * filled by its own init method and cleared again by close().
 */
public final class DwarfSymbolParser {
    /**
     * Every reader is constructed with this path, so it has to be set before any init method runs.
     */
    private String filePath = null;
    /**
     * Holds 0 until setAddressBits succeeds, and after that only 32 or 64; parse copies it into
     * the line and ranges readers.
     */
    private long addressBits = 0;
    private AbbrevTable abbrevReader = null;
    private DebugInfoParser infoReader = null;
    private DebugStrReader strReader = null;
    private DebugLineParser lineReader = null;
    private DebugRangesReader rangesReader = null;

    private DwarfSymbolParser() {
    }

    /**
     * A null path returns false and leaves filePath null, which makes the reader checks in parse
     * fail.
     */
    private synchronized boolean setFilePath(String filePath) {
        if (filePath == null) {
            return false;
        }
        this.filePath = filePath;
        return true;
    }

    /**
     * A negative offset or a size of zero or less counts as a missing section; the three init
     * methods that follow keep the same rule, and a false result stops parse's setup chain.
     */
    private synchronized boolean initAbbrevSection(long offset, long size) {
        boolean result = false;
        if (offset < 0 || size <= 0) {
            Logger.error("Not a valid debug_abbrev section");
        } else {
            abbrevReader = new AbbrevTable(this.filePath, offset, size);
            result = true;
        }
        return result;
    }

    private synchronized boolean initInfoSection(long offset, long size) {
        boolean result = false;
        if (offset < 0 || size <= 0) {
            Logger.error("Not a valid debug_info section");
        } else {
            infoReader = new DebugInfoParser(this.filePath, offset, size);
            result = true;
        }
        return result;
    }

    private synchronized boolean initStrSection(long offset, long size) {
        boolean result = false;
        if (offset < 0 || size <= 0) {
            Logger.error("Not a valid debug_str section");
        } else {
            strReader = new DebugStrReader(this.filePath, offset, size);
            result = true;
        }
        return result;
    }

    private synchronized boolean initLineSection(long offset, long size) {
        boolean result = false;
        if (offset < 0 || size <= 0) {
            Logger.error("Not a valid debug_line section");
        } else {
            lineReader = new DebugLineParser(this.filePath, offset, size);
            result = true;
        }
        return result;
    }

    /**
     * This one logs nothing and parse ignores its result, because debug_ranges is optional;
     * rangesReader then stays null, and parseRanges logs the uninitialized reader when an entry
     * has DW_AT_entry_pc.
     */
    private synchronized boolean initRangesSection(long offset, long size) {
        if (offset < 0 || size <= 0) {
            return false;
        }
        rangesReader = new DebugRangesReader(this.filePath, offset, size);
        return true;
    }

    /**
     * Accepts either a bit count or a byte size: 4 or 32 give 32, and 8 or 64 give 64. Any other
     * value, such as 16, returns false and leaves addressBits unchanged.
     */
    private synchronized boolean setAddressBits(long addrBits) {
        boolean result = true;
        switch ((int) addrBits) {
            case 32:
            case 4:
                addressBits = 32;
                break;
            case 64:
            case 8:
                addressBits = 64;
                break;
            default:
                result = false;
                Logger.warn("Address bits error");
                break;
        }
        return result;
    }

    /**
     * Follows the specification and abstract_origin references from entry to entry until one has
     * DW_AT_name, and prefers that entry's linkage name over its plain name. The cited set ends
     * cycles: for A referring to B and B back to A, B is met a second time and null is returned.
     * An entry that refers to itself returns null at once.
     */
    private String findSymbolName(Map<Long, DebugInfoEntry> infoMap, DebugInfoEntry entry, HashSet<DebugInfoEntry> cited) {
        while (true) {
            // DW_AT_name
            String str = entry.getAttribute(3L);
            if (str != null) {
                // DW_AT_MIPS_linkage_name
                String result = entry.getAttribute(8199L);
                if (result == null) {
                    result = str;
                }
                try {
                    // Only a DW_FORM_strp (0x0e) value is a hex debug_str offset. Other forms hold
                    // the text itself, which is returned as it is, even one like "add".
                    String name = entry.getForm(result == str ? 3L : 8199L) != 0x0eL ? null : strReader.getString(Long.parseLong(result, 16));
                    if (name != null) {
                        return name;
                    }
                } catch (NumberFormatException ex) {
                    // not an offset into debug_str, the raw value is used
                }
                // Used when the form is not strp or when getString returns null.
                return result;
            }
            // DW_AT_specification, then DW_AT_abstract_origin
            str = entry.getAttribute(71L);
            if (str == null) {
                str = entry.getAttribute(49L);
                if (str == null) {
                    return null;
                }
            }
            // The hex reference is looked up as a key of infoMap; a missing key or a self
            // reference ends the search with null.
            DebugInfoEntry referenced = infoMap.get(Long.parseLong(str, 16));
            if (referenced == null || referenced == entry) {
                return null;
            }
            if (cited.contains(referenced)) {
                return null;
            }
            cited.add(referenced);
            entry = referenced;
        }
    }

    /**
     * Makes one SymbolRange per debug_ranges entry, but only for an entry that has a non-zero
     * DW_AT_entry_pc, a DW_AT_ranges offset, a readable range list and a resolvable name. In every
     * other case it returns null, so buildSymbolRanges falls back to parseRangeEntry. All ranges
     * built here share the same extra name, order and call-site data.
     */
    private synchronized Vector<SymbolRange> parseRanges(Map<Long, DebugInfoEntry> infoMap, DebugInfoEntry infoEntry, String enclosingFunction) {
        Vector<SymbolRange> symbolRanges = null;
        // DW_AT_entry_pc
        String entryPc = infoEntry.getAttribute(82L);
        // An entry_pc of "0" is treated the same as no entry_pc.
        if (entryPc != null && !entryPc.equals("0")) {
            if (rangesReader == null) {
                Logger.error("DebugRangesParser uninitialized");
            } else {
                // DW_AT_ranges
                String rangesValue = infoEntry.getAttribute(85L);
                if (rangesValue != null) {
                    long rangesOffset = Long.parseLong(rangesValue, 16);
                    Vector<RangeEntry> ranges = rangesReader.findRanges(rangesOffset);
                    if (ranges == null) {
                        Logger.warn("Faile to get ranges table");
                    } else {
                        String name = findSymbolName(infoMap, infoEntry, new HashSet<DebugInfoEntry>());
                        if (name != null) {
                            long line = -1;
                            String path = null;
                            String inlinedName = null;
                            // DW_TAG_inlined_subroutine inside a known function
                            if (infoEntry.getTag() == 29L && enclosingFunction != null) {
                                // DW_AT_call_line
                                String callValue = infoEntry.getAttribute(89L);
                                line = Long.parseLong(callValue, 16);

                                // DW_AT_call_file
                                callValue = infoEntry.getAttribute(88L);
                                long callFile = Long.parseLong(callValue, 16);
                                // The call file index is resolved through the line reader's file
                                // table. An unknown file makes the entry its own function, and
                                // that change affects only the local copy of enclosingFunction.
                                path = lineReader.getFileName((int) callFile);
                                if (path != null) {
                                    inlinedName = name;
                                } else {
                                    enclosingFunction = name;
                                }
                            } else {
                                enclosingFunction = name;
                            }

                            symbolRanges = new Vector<SymbolRange>();
                            for (RangeEntry entry : ranges) {
                                SymbolRange symbolRange = new SymbolRange();
                                symbolRange.setAddress(entry.getBegin());
                                symbolRange.setEnd(entry.getEnd());
                                // Extra carries the outer function name, which mergeLineRows later
                                // writes into each record's name.
                                symbolRange.setExtra(enclosingFunction);
                                // The entry index breaks ties in the sort in buildSymbolRanges, so
                                // among ranges with equal start addresses the one from the earlier
                                // entry comes first.
                                symbolRange.setOrder(infoEntry.getIndex());
                                if (inlinedName != null && path != null) {
                                    symbolRange.setFunctionName(inlinedName);
                                    symbolRange.setSourceFile(path);
                                    symbolRange.setLine(line);
                                }
                                symbolRanges.add(symbolRange);
                            }
                            return symbolRanges;
                        }
                    }
                }
            }
        }
        return symbolRanges;
    }

    /**
     * Builds a single range from DW_AT_low_pc and DW_AT_high_pc. It returns null if either
     * attribute is missing or no name can be found.
     */
    private synchronized SymbolRange parseRangeEntry(Map<Long, DebugInfoEntry> infoMap, DebugInfoEntry infoEntry, String enclosingFunction) {
        SymbolRange result;
        long begin;
        long end;
        result = null;
        SymbolRange symbolRange = new SymbolRange();
        // DW_AT_low_pc
        String str = infoEntry.getAttribute(17L);
        if (str != null) {
            begin = Long.parseLong(str, 16);
            // DW_AT_high_pc
            str = infoEntry.getAttribute(18L);
            if (str != null) {
                end = Long.parseLong(str, 16);
                // a high_pc of any form but DW_FORM_addr (0x01) is a length
                if (infoEntry.getForm(18L) != 0x01L) {
                    // For example, low_pc 0x1000 with a data-form high_pc of 0x40 gives end
                    // 0x1040, while an addr-form 0x1040 is kept as it is.
                    end += begin;
                }

                symbolRange.setAddress(begin);
                symbolRange.setEnd(end);

                String symbolName = findSymbolName(infoMap, infoEntry, new HashSet<>());
                if (symbolName != null) {
                    // DW_TAG_inlined_subroutine inside a known function
                    if (infoEntry.getTag() == 29L && enclosingFunction != null) {
                        // DW_AT_call_line
                        str = infoEntry.getAttribute(89L);
                        // begin and end are reused here to hold the call line and the file index;
                        // the range bounds were already stored in symbolRange above.
                        begin = Long.parseLong(str, 16);
                        // DW_AT_call_file
                        str = infoEntry.getAttribute(88L);
                        end = Long.parseLong(str, 16);
                        str = lineReader.getFileName((int) end);
                        if (str != null) {
                            symbolRange.setFunctionName(symbolName);
                            symbolRange.setSourceFile(str);
                            symbolRange.setLine(begin);
                        } else {
                            enclosingFunction = symbolName;
                        }
                    } else {
                        enclosingFunction = symbolName;
                    }

                    symbolRange.setExtra(enclosingFunction);
                    symbolRange.setOrder(infoEntry.getIndex());
                    result = symbolRange;
                }
            }
        }
        return result;
    }

    /**
     * Walks entries in map order. enclosingFunction holds the name of the current subprogram, so
     * inlined entries after it are attributed to it. enclosingFunction resets at each compile unit.
     */
    private Vector<SymbolRange> buildSymbolRanges(Map<Long, DebugInfoEntry> infoMap) {
        Vector<SymbolRange> ranges = new Vector<SymbolRange>();
        String enclosingFunction = null;
        for (DebugInfoEntry entry : infoMap.values()) {
            // DW_TAG_compile_unit
            if (entry.getTag() == 17L) {
                enclosingFunction = null;
                continue;
            }
            // The debug_ranges path is tried first, and only when it yields null is the
            // low_pc/high_pc path used.
            Vector<SymbolRange> symbolRanges = parseRanges(infoMap, entry, enclosingFunction);
            SymbolRange symbolRange = null;
            if (symbolRanges != null) {
                ranges.addAll(symbolRanges);
            } else {
                symbolRange = parseRangeEntry(infoMap, entry, enclosingFunction);
                if (symbolRange != null) {
                    // Adjacent ranges of the same function are coalesced. If the last range is
                    // [0x100,0x200) for "foo" and the new one is [0x200,0x280) for "foo", the last
                    // one is extended to 0x280 and the new one is dropped. The continue also skips
                    // the subprogram update below.
                    if (!ranges.isEmpty() && ranges.lastElement().getExtra().equals(symbolRange.getExtra()) && ranges.lastElement().getEnd() == symbolRange.getAddress()) {
                        ranges.lastElement().setEnd(symbolRange.getEnd());
                        continue;
                    } else {
                        ranges.add(symbolRange);

                    }
                }
            }
            // DW_TAG_subprogram
            if (entry.getTag() == 46L) {
                if (symbolRanges != null && symbolRanges.size() > 0) {
                    enclosingFunction = symbolRanges.get(0).getExtra();
                    continue;
                }
                if (symbolRange != null) {
                    enclosingFunction = symbolRange.getExtra();
                }
            }
        }
        // Ranges are sorted by start address and then by entry order, because mergeLineRows walks
        // them in ascending order next to the sorted line rows.
        Collections.sort(ranges, new Comparator<SymbolRange>() {
            public int compare(SymbolRange r1, SymbolRange r2) {
                return r1.getAddress() == r2.getAddress() ? r1.getOrder() - r2.getOrder() : Long.compare(r1.getAddress(), r2.getAddress());
            }
        });
        return ranges;
    }

    /**
     * Copies only the line-table fields; the name and end are left for the caller to set.
     */
    private static void copyDebugLineRow(SymbolRecord record, LineRow row) {
        record.setAddress(row.getAddress());
        record.setSourceFile(row.getSourceFile());
        record.setLine(row.getLine());
        record.setColumn(row.getColumn());
    }

    /**
     * The record takes the range's span and outer function name, plus the inlined call site
     * (function name, source file and line) that the range holds.
     */
    private static void copyRange(SymbolRecord record, SymbolRange range) {
        record.setAddress(range.getAddress());

        record.setEnd(range.getEnd());
        record.setName(range.getExtra());

        record.setFunctionName(range.getFunctionName());
        record.setSourceFile(range.getSourceFile());
        record.setLine(range.getLine());
    }

    /**
     * Two-pointer merge over address-sorted line rows (j) and sorted ranges (i). When the current
     * range startsAfter a row, the row is emitted as it is. When the range startsBefore the row,
     * the range is emitted on its own and the same row is retried against the next range. When the
     * range contains the row, the row is emitted with the range's names. Rows left after all
     * ranges are used are copied unchanged.
     */
    private Vector<SymbolRecord> mergeLineRows(Vector<LineRow> lineRows, Vector<SymbolRange> symbolRanges) {
        Vector<SymbolRecord> records = new Vector<>();

        LineRow nextRow;
        int i = 0;
        int j = 0;
        while (j < lineRows.size()) {
            LineRow row = lineRows.elementAt(j);

            if (j + 1 < lineRows.size()) {
                nextRow = lineRows.elementAt(j + 1);
            } else {
                nextRow = null;
            }

            SymbolRecord mergedSymbolRecord = new SymbolRecord();
            if (i >= symbolRanges.size()) {
                copyDebugLineRow(mergedSymbolRecord, row);
                records.add(mergedSymbolRecord);
            } else {
                SymbolRange curRange = symbolRanges.elementAt(i);
                if (curRange.startsAfter(row.getAddress())) {
                    copyDebugLineRow(mergedSymbolRecord, row);
                    records.add(mergedSymbolRecord);
                } else if (curRange.startsBefore(row.getAddress())) {
                    copyRange(mergedSymbolRecord, curRange);
                    records.add(mergedSymbolRecord);
                    i++;
                    // j-- cancels the j++ at the bottom of the loop, so the same row meets the
                    // next range; i++ makes sure the loop still moves forward.
                    j--;
                } else if (curRange.contains(row.getAddress())) {
                    copyDebugLineRow(mergedSymbolRecord, row);
                    mergedSymbolRecord.setName(curRange.getExtra());
                    mergedSymbolRecord.setEnd(curRange.getEnd());
                    // The end is clipped to the next row when that row is still inside the range.
                    // For example, range [0x100,0x200), row 0x100 and next row 0x140 give end
                    // 0x140.
                    if (nextRow != null && curRange.contains(nextRow.getAddress())) {
                        mergedSymbolRecord.setEnd(nextRow.getAddress());
                    }
                    int lastMatched = 0;
                    int rangeIndex = i;
                    int sourceFlag = 0;
                    // Scans the following ranges while they overlap curRange. Those that contain
                    // the row refine the record: inlined ranges set the function, source and line
                    // (only the first of a consecutive run, as tracked by sourceFlag), and other
                    // ranges set the name. rangeIndex stops at the first range that does not
                    // overlap, or falls back to i when the list runs out.
                    while (true) {
                        rangeIndex++;
                        if (rangeIndex >= symbolRanges.size()) {
                            rangeIndex = i;
                            break;
                        }
                        SymbolRange secondRange = symbolRanges.elementAt(rangeIndex);
                        if (!curRange.overlaps(secondRange)) {
                            break;
                        }
                        if (!secondRange.contains(row.getAddress())) {
                            // a skipped range lets the next one set the source again
                            sourceFlag = 0;
                            continue;
                        }
                        if (secondRange.getFunctionName() != null) {
                            if (sourceFlag == 0) {
                                if (!secondRange.getFunctionName().equals(mergedSymbolRecord.getFunctionName())) {
                                    mergedSymbolRecord.setFunctionName(secondRange.getFunctionName());
                                }
                                mergedSymbolRecord.setSourceFile(secondRange.getSourceFile());
                                mergedSymbolRecord.setLine(secondRange.getLine());
                                sourceFlag = 1;
                            }
                        } else {
                            mergedSymbolRecord.setName(secondRange.getExtra());
                        }
                        // When the next row falls outside this nested range, the record ends where
                        // this range ends.
                        if (nextRow != null && !secondRange.contains(nextRow.getAddress())) {
                            mergedSymbolRecord.setEnd(secondRange.getEnd());
                        }
                        lastMatched = rangeIndex;
                    }
                    records.add(mergedSymbolRecord);
                    // After a nested match, any later ranges that start exactly at the record's
                    // end and startsBefore the next row each add one more record. copyRange
                    // overwrites the row's address with the range's own address.
                    if (lastMatched != 0 && nextRow != null) {
                        while (true) {
                            lastMatched++;
                            if (lastMatched >= symbolRanges.size()) {
                                break;
                            }
                            SymbolRange secondRange = symbolRanges.elementAt(lastMatched);
                            if (secondRange.getAddress() != mergedSymbolRecord.getEnd()) {
                                break;
                            }
                            if (!secondRange.startsBefore(nextRow.getAddress())) {
                                break;
                            }
                            mergedSymbolRecord = new SymbolRecord();
                            copyDebugLineRow(mergedSymbolRecord, row);
                            copyRange(mergedSymbolRecord, secondRange);
                            records.add(mergedSymbolRecord);
                        }
                    }
                    // i moves on only when the next row leaves curRange. It jumps past the
                    // overlapping ranges already scanned, or steps by one if none were found.
                    // While rows stay inside curRange, i stays put so that each row is matched
                    // against the same range.
                    if (nextRow != null && !curRange.contains(nextRow.getAddress())) {
                        if (i == rangeIndex) {
                            i++;
                        } else {
                            i = rangeIndex;
                        }
                    }

                }
            }
            j++;
        }
        return records;
    }

    /**
     * addrSet is shared by every compile unit in parse, so the first record for an address wins
     * across units too; kept records stay in their original order.
     */
    private static Vector<SymbolRecord> dedupRecords(HashSet<Long> addrSet, Vector<SymbolRecord> records) {
        Vector<SymbolRecord> keptRecords = new Vector<SymbolRecord>();
        for (SymbolRecord record : records) {
            if (!addrSet.contains(record.getAddress())) {
                addrSet.add(record.getAddress());
                keptRecords.add(record);
            }
        }
        return keptRecords;
    }

    /**
     * Returns null when a required section is invalid, the first debug info cannot be parsed, the
     * address size is not 4, 8, 32 or 64, or finishBuild fails.
     */
    public static SymbolTableBuilder parse(ParseInput input) {
        SymbolTableBuilder builder = null;
        DwarfSymbolParser parser = new DwarfSymbolParser();
        // The do-while(false) lets each failed init break out early; the checks after it then look
        // at which reader fields are set instead of tracking which step failed.
        do {
            if (!parser.setFilePath(input.getFilePath())) {
                break;
            }

            if (!parser.initAbbrevSection(input.getAbbrevOffset(), input.getAbbrevSize())) {
                break;
            }
            if (!parser.initInfoSection(input.getInfoOffset(), input.getInfoSize())) {
                break;
            }
            if (!parser.initLineSection(input.getLineOffset(), input.getLineSize())) {
                break;
            }
            if (!parser.initStrSection(input.getStrOffset(), input.getStrSize())) {
                break;
            }

            parser.initRangesSection(input.getRangesOffset(), input.getRangesSize());
        } while (false);

        boolean readersOk = false;

        if (parser.filePath == null) {
            readersOk = false;
        } else if (parser.abbrevReader == null) {
            readersOk = false;
        } else if (parser.infoReader == null) {
            readersOk = false;
        } else if (parser.strReader == null) {
            readersOk = false;
        } else if (parser.lineReader == null) {
            readersOk = false;
        } else if (32L != parser.lineReader.getAddressBits()
                && 64L == parser.lineReader.getAddressBits()) {
            Logger.error("File format no setting");
            readersOk = false;
        } else {
            readersOk = true;
        }
        if (readersOk) {
            // The first compile unit is read from offset 0 of debug_info, and its address size
            // sets the format for every reader.
            LinkedHashMap<Long, DebugInfoEntry> infoMap = parser.infoReader.parseDebugInfoAt(parser.abbrevReader, 0L);
            if (infoMap == null) {
                Logger.error("Failed to get debug info table");
            } else if (!parser.setAddressBits(parser.infoReader.getAddressBits())) {
                Logger.error("Failed to set file format");
            } else {
                boolean lineOk = false;
                if (32L == parser.addressBits) {
                    lineOk = true;
                    parser.lineReader.setAddressBits(32L);
                } else if (64L == parser.addressBits) {
                    lineOk = true;
                    parser.lineReader.setAddressBits(64L);
                } else {
                    lineOk = false;
                    Logger.error("File format error");
                }
                if (!lineOk) {
                    Logger.error("Failed to set address bits of debug line");
                } else {
                    boolean rangeOk = false;
                    // A missing ranges reader counts as success, because debug_ranges is optional.
                    if (parser.rangesReader != null) {
                        if (32L == parser.addressBits) {
                            rangeOk = true;
                            parser.rangesReader.setAddressBits(32L);
                        } else if (64L == parser.addressBits) {
                            rangeOk = true;
                            parser.rangesReader.setAddressBits(64L);
                        } else {
                            rangeOk = false;
                            Logger.error("File format error");
                        }
                    } else {
                        rangeOk = true;
                    }
                    if (!rangeOk) {
                        Logger.error("Failed to set address bits of debug rages");
                    } else {
                        builder = new SymbolTableBuilder();
                        HashSet<Long> infoAddrSet = new HashSet<>();

                        // one compilation unit per pass
                        for (; infoMap != null; infoMap = parser.infoReader.parseDebugInfo(parser.abbrevReader)) {
                            if (infoMap.isEmpty()) {
                                continue;
                            }
                            // The entry keyed by getParsedLength() is read for DW_AT_stmt_list,
                            // whose hex value is the unit's offset into debug_line. If that entry
                            // or attribute is missing, the offset stays 0.
                            DebugInfoEntry entry = infoMap.get(parser.infoReader.getParsedLength());
                            long offset = 0;
                            if (entry == null) {
                                Logger.error("Failed to get debug info table");
                            } else {
                                String stmtList = entry.getAttribute(16L);
                                if (stmtList == null) {
                                    Logger.error("Compilation unit has not DW_AT_stmt_list");
                                } else {
                                    offset = Long.parseLong(stmtList, 16);
                                }
                            }
                            boolean ok = false;
                            if (0 == parser.addressBits) {
                                ok = false;
                            } else {
                                ok = true;
                            }
                            Vector<LineRow> lineRows = null;
                            if (!ok) {
                                lineRows = null;
                            } else {
                                lineRows = parser.lineReader.findRows(offset);
                                // Sorted by address because mergeLineRows expects both of its
                                // inputs in ascending order.
                                Collections.sort(lineRows, new Comparator<LineRow>() {
                                    public int compare(LineRow r1, LineRow r2) {
                                        return Long.compare(r1.getAddress(), r2.getAddress());
                                    }
                                });
                            }
                            Vector<SymbolRange> symbolRanges = parser.buildSymbolRanges(infoMap);
                            Vector<SymbolRecord> merged = parser.mergeLineRows(lineRows, symbolRanges);
                            // Addresses already emitted by earlier units are dropped here.
                            merged = dedupRecords(infoAddrSet, merged);
                            builder.addSymbols(merged);
                        }

                        // If finishBuild fails, the builder and all the symbols it holds are
                        // discarded and null is returned.
                        if (!builder.finishBuild()) {
                            Logger.error("Failed to sort symbol table");
                            builder = null;
                        }
                    }
                }
            }
        }
        // Runs on both success and failure, which works because close() checks each reader for
        // null before closing it.
        parser.close();
        return builder;
    }

    /**
     * Only the str, line and info readers get a close call; the abbrev and ranges readers are just
     * dropped. Afterwards every reader field is null.
     */
    private synchronized void close() {
        if (strReader != null) {
            strReader.close();
        }

        if (lineReader != null) {
            lineReader.closeReader();
        }

        if (infoReader != null) {
            infoReader.close();
        }

        strReader = null;
        abbrevReader = null;
        lineReader = null;
        infoReader = null;
        rangesReader = null;
    }
}
