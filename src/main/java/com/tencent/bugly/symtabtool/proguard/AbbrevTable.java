package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.util.HashMap;
import java.util.Vector;

/**
 * The .debug_abbrev section. Each compilation unit names where its abbreviations start.
 */
public final class AbbrevTable {
    private final String filePath;
    private final long offset;
    private final long size;

    public AbbrevTable(String filePath, long offset, long size) {
        this.filePath = filePath;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Reads the abbreviations starting cuAbbrevOffset bytes into the section, keyed by their code,
     * up to the code 0 that ends them. On an error those read so far are returned.
     */
    public final synchronized HashMap<Long, AbbrevEntry> getEntries(long cuAbbrevOffset) {
        HashMap<Long, AbbrevEntry> entries = new HashMap<Long, AbbrevEntry>();
        if (cuAbbrevOffset < 0 || cuAbbrevOffset >= size) {
            Logger.error("Abbrev offset out of the section: %d", cuAbbrevOffset);
            return entries;
        }
        BinaryFileReader reader = null;
        try {
            reader = new BinaryFileReader(filePath);
            reader.seek(offset + cuAbbrevOffset);
            for (long code = DwarfReader.readUleb128(reader); code != 0; code = DwarfReader.readUleb128(reader)) {
                AbbrevEntry entry = new AbbrevEntry(DwarfReader.readUleb128(reader), reader.readUnsignedByte());
                while (true) {
                    long name = DwarfReader.readUleb128(reader);
                    long form = DwarfReader.readUleb128(reader);
                    if (name == 0 && form == 0) {
                        break;
                    }
                    entry.attributeSpecs.add(new AttributeSpec(name, form));
                }
                entries.put(code, entry);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return entries;
    }

    public static final class AbbrevEntry {
        private final long tag;
        private final long childrenFlag;
        private final Vector<AttributeSpec> attributeSpecs = new Vector<AttributeSpec>();

        AbbrevEntry(long tag, long childrenFlag) {
            this.tag = tag;
            this.childrenFlag = childrenFlag;
        }

        /**
         * The DIE tag, e.g. 46 for DW_TAG_subprogram; DebugInfoParser stores it in the entry's
         * tag, and DebugInfoEntry.getTag gives it back.
         */
        public final long getTag() {
            return tag;
        }

        /**
         * 1 when entries of this kind have children.
         */
        public final long getChildrenFlag() {
            return childrenFlag;
        }

        public final Vector<AttributeSpec> getAttributeSpecs() {
            return attributeSpecs;
        }
    }

    public static final class AttributeSpec {
        private final long name;
        private final long form;

        AttributeSpec(long name, long form) {
            this.name = name;
            this.form = form;
        }

        public final long getName() {
            return name;
        }

        public final long getForm() {
            return form;
        }
    }
}
