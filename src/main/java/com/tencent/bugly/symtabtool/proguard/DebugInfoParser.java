/*
 * Parses DWARF .debug_info units out of a binary file, given the section's file offset and size.
 * parseDebugInfo opens the file and seeks to the section on first use, then reads a UnitHeader:
 * length, version, abbreviation offset and address size. Each entry is decoded by looking up its
 * abbreviation code in the AbbrevTable and reading every attribute according to its form. Entries
 * come back in file order, keyed by their offset from the start of the unit, with nesting depth
 * tracked through child flags and null entries. The reader stays open after a unit, so repeated
 * calls walk the section one unit at a time until null is returned, and close releases the reader.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class DebugInfoParser {
    private String fileName;
    /**
     * Absolute file position of the section start; open seeks here, and parseDebugInfo subtracts
     * it to find how far into the section the reader is.
     */
    private long sectionOffset;
    /**
     * Byte length of the section; readBlock treats offset plus size as the end that a block may
     * not pass.
     */
    private long sectionSize;
    /**
     * Width of a target address in bits, set from the header's address size: 4 or 8 bytes become
     * 32 or 64.
     */
    private long addressBits;
    /**
     * 32 or 64, set from the header's offset size; DW_FORM_strp and DW_FORM_sec_offset values are
     * read at this width.
     */
    private long fileAddressBits;
    /**
     * Reader shared by all parse methods; it is null until open succeeds and again after a
     * successful close.
     */
    private BinaryFileReader file;
    private UnitHeader header;
    private LinkedHashMap<Long, DebugInfoEntry> entries;     // 调试信息表的所有表项
    private long parsedLength;    // 已经解析的数据量
    /**
     * Absolute position of the current unit's first byte, its length field; entry keys and
     * parsedLength are measured from here.
     */
    private long startPosition;   // 当前位置开始

    /**
     * The fields are zeroed first and then set through the synchronized setters; the file is not
     * opened until the first parse.
     */
    public DebugInfoParser(final String fileName, final long offset, final long size) {
        this.fileName = null;
        sectionOffset = 0;
        sectionSize = 0;
        addressBits = 0;
        fileAddressBits = 0;
        file = null;
        header = null;
        entries = null;
        parsedLength = 0;
        startPosition = 0;

        // 设置参数
        setFileName(fileName);
        setSectionOffset(offset);
        setSectionSize(size);
    }

    // 设置调试信息表的大小
    private synchronized void setSectionSize(final long size) {
        sectionSize = size;
    }

    // 设置调试信息表基于.so文件的偏移地址
    private synchronized void setSectionOffset(final long offset) {
        sectionOffset = offset;
    }

    // 设置文件名
    private synchronized void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    // 设置地址位数
    private synchronized boolean setAddressBits(final long addrSize)
    {
        // Accepts the size either in bytes (4, 8) or in bits (32, 64) and stores it in bits, so an
        // address size of 8 gives 64. Any other value logs a warning, returns false and keeps the
        // old value.
        switch ((int)addrSize)
        {
            case 32:
            case 4:
            {
                addressBits = 32;
            }
            break;
            case 64:
            case 8:
            {
                addressBits = 64;
            }
            break;
            default:
            {
                Logger.warn("Address bits error: %d", addrSize);
                return false;
            }
        }

        return true;
    }

    // 获取地址位数
    public final long getAddressBits() {
        return addressBits;
    }

    // 设置文件地址对应的位数
    private synchronized boolean setFileAddressBits(final long addrSize)
    {
        // Same mapping as setAddressBits, fed from UnitHeader.getOffsetSize, which is 32 or 64
        // after parseUnitLength succeeds.
        switch ((int)addrSize)
        {
            case 32:
            case 4:
            {
                fileAddressBits = 32;
            }
            break;
            case 64:
            case 8:
            {
                fileAddressBits = 64;
            }
            break;
            default:
            {
                Logger.error("File format error: %d", addrSize);
                return false;
            }
        }

        return true;
    }

    // 重置
    private synchronized void reset() {
        // Clears the previous unit's results and restarts the reader's byte count; file is
        // dereferenced, so a reader must already be open.
        header = null;
        entries = null;
        file.resetReadCount();
    }

    // 关闭文件
    public final synchronized void close() {
        // The reader is dropped only when close succeeds; on failure it stays set, and a later
        // open tries to close it again.
        if (file != null) {
            if (!file.close()) {
                Logger.error("Failed to close file: %s", fileName);
            } else
                file = null;
        }
    }

    // 打开文件，并定位到调试信息表的起始位置
    private synchronized boolean open() {
        // Fails before touching the file when the section bounds can't be used: a negative offset
        // or a size of zero or less.
        if (!(sectionOffset >= 0 && sectionSize > 0))
            return false;

        // Any reader left from an earlier parse is closed, so the new one starts at the section.
        if (file != null)
            close();

        try {
            file = new BinaryFileReader(fileName);
        }
        catch (Exception e) {
            Logger.exception(e);
            return false;
        }

        // After this the reader sits at the section's first byte, where parseDebugInfo expects the
        // first unit header.
        if (!file.seek(sectionOffset))
            return false;

        return true;
    }

    // 获取已经解析的数据量
    public final long getParsedLength()
    {
        return parsedLength;
    }

    // 读取并解析调试信息表所有表项（不使用传入的偏移）
    public final synchronized LinkedHashMap<Long, DebugInfoEntry> parseDebugInfoAt(final AbbrevTable abbrevTable, final long offset)
    {
        final long position = 0;

        if (position < 0 || position >= sectionSize)
            return null;

        // Always starts from a newly opened reader; if opening fails, close releases anything that
        // was opened.
        if (!open()) {
            close();
            return null;
        }

        if (!file.seek(position)) {
            close();
            return null;
        }

        return parseDebugInfo(abbrevTable);
    }

    /**
     * Only the first call opens the file; later calls reuse the open reader, which already sits
     * just after the previous unit.
     */
    public final synchronized LinkedHashMap<Long, DebugInfoEntry> parseDebugInfo(final AbbrevTable abbrevTable)
    {
        // 打开文件、定位文件指针、读取调试信息表头信息
        if (file == null && !open())
            return null;

        // Position relative to the section: with offset 0x1000, size 0x300 and the reader at
        // 0x1200, current is 0x200 and remain is 0x100.
        final long current = file.getPosition() - sectionOffset;    // 当前读取的位置
        final long remain = sectionSize - current;
        // A null here is how the caller learns that every unit in the section has been read.
        if (remain <= 0) // 相等时表示读取到结尾
            return null;

        // Must come before the header is read, so the byte count and the entry map belong to this
        // unit only.
        reset();

        // 解析调试信息表头
        startPosition = file.getPosition();
        entries = new LinkedHashMap<Long, DebugInfoEntry>();
        // The header reads from this parser's reader at its current position.
        header = new UnitHeader(file);
        if (!header.parseHeader())
            return null;

        // 同步文件地址和地址对应的位数
        if (!setFileAddressBits(header.getOffsetSize()))
            return null;
        // Both widths must be set before parseEntries, because the address, offset and reference
        // readers pick their read size from them.
        if (!setAddressBits(header.getAddressSize()))
            return null;

        // 解析调试信息表表项，并获取解析出表项的次数
        if (!parseEntries(abbrevTable)) {
            Logger.error("Failed to parse debug info table");
            return null;
        }

        // Each call creates a new map, so a map returned earlier is not refilled by later calls.
        return entries;
    }

    // 解析调试信息表表项
    private synchronized boolean parseEntries(final AbbrevTable abbrevTable) {
        // Bytes taken by the header. For a 32-bit DWARF v4 unit this is 4 (length) + 2 (version) +
        // 4 (abbreviation offset) + 1 (address size) = 11.
        parsedLength = file.getPosition() - startPosition;

        // Abbreviations are selected by the header's getAbbrevOffset value and keyed by
        // abbreviation code.
        final HashMap<Long, AbbrevTable.AbbrevEntry> abbrevEntries = abbrevTable.getEntries(header.getAbbrevOffset());

        // Starts at 0 for the unit's first entry, rises after an entry whose abbreviation has
        // children, and falls at each null entry.
        int depth = 0;   // 调试信息表项层次

        try {
            // The read count was reset right after the length field, so it counts the rest of the
            // header as well. A unit length of 0x40 ends the loop once 64 bytes past the length
            // field have been read.
            while (header.getUnitLength() - file.getReadCount() > 0) {
                // This offset, counted from the length field, becomes the entry's map key, so the
                // first entry of a unit with an 11-byte header gets key 11.
                final long relative = file.getPosition() - startPosition;    // 当前读到的位置相对于表项第一个位置的偏移

                // 读取缩约代码
                final long abbrevCode = DwarfReader.readUleb128(file);
                // A zero code is a null entry that closes the current sibling list; it is never
                // stored.
                if (0 == abbrevCode) {
                    // 如果是空表项，表示改层位（上一层）结束
                    depth--;
                    continue;
                }

                // 根据缩约代码在"abbrev"中获取对应的缩约表，然后根据缩约表解析DIE
                final AbbrevTable.AbbrevEntry abbrevEntry = abbrevEntries.get(abbrevCode);
                // An abbreviation code missing from the set chosen by the header's abbreviation
                // offset fails the whole unit.
                if (abbrevEntry == null) {
                    Logger.error("Failed to get abbrev entry, abbrev code：%d", abbrevCode);
                    return false;
                }

                // 读取DIE相关属性
                DebugInfoEntry entry = parseEntry(abbrevEntry);
                if (entry == null) {
                    Logger.error("Failed to parse debug info entry");
                    return false;
                }

                // 设置调试表项的层数
                entry.setDepth(depth);

                // 获取下一个表项所处层次
                if (1 == abbrevEntry.getChildrenFlag())
                    depth++;

                // 每一个DIE成功解析后，将其加入map中
                entries.put(relative, entry);
            }
        } catch (IOException e) {
            // Entries read before the I/O failure stay in the map, but parseDebugInfo then returns
            // null.
            Logger.exception(e);
            return false;
        }

        return true;
    }

    // 解析表项信息
    private synchronized DebugInfoEntry parseEntry(final AbbrevTable.AbbrevEntry abbrevEntry)
    {
        // Attributes must be read strictly in the abbreviation's spec order, because each value's
        // width depends on its form and only reading in sequence keeps the reader aligned.
        DebugInfoEntry entry = new DebugInfoEntry();
        // The stored tag comes from the abbreviation entry; the entry's position in the unit is
        // its map key.
        entry.setTag(abbrevEntry.getTag());

        // 按照缩约表属性依次读取调试信息属性
        for (final AbbrevTable.AttributeSpec attriSpec : abbrevEntry.getAttributeSpecs()) {
            // A null result means a read failure; an empty string means the value was skipped or
            // carries no data, as with blocks and present flags.
            final String result = readAttribute(attriSpec);
            if (result != null) {           // 不为空
                // The form is recorded even for skipped values, so getForm still reports them
                // while getAttribute returns null.
                entry.putForm(attriSpec.getName(), attriSpec.getForm());
                if (!result.isEmpty())    // 仅当不为空字符串时存储
                    entry.putAttribute(attriSpec.getName(), result);
            } else {
                Logger.error("Faile to parse attribute of debug info entry");
                // One bad attribute discards the whole entry, and parseEntries then fails the
                // unit.
                entry = null;
                break;
            }
        }

        return entry;
    }

    // 返回十六进制值
    private String readAddress()
    {
        // Reads at the header's address width and returns lowercase hex without a prefix, so
        // 0x4005d0 becomes "4005d0".
        long address;

        try {
            if (32 == addressBits)
                address = file.readUnsignedInt();
            else if (64 == addressBits)
                address = file.readLong();
            else {
                Logger.error("Address bits error");
                return null;
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(address);
    }

    // 跳过块数据，成功时返回空字符串
    private String readBlock(final long type)
    {
        // type is the form code from readAttribute. 10, 3 and 4 take a 1-, 2- and 4-byte length,
        // while 9 and 24 take a ULEB128 length.
        long length;

        try {
            switch ((int) type) {
                case 3: {
                    length = file.readUnsignedShort();
                    break;
                }
                case 4: {
                    length = file.readUnsignedInt();
                    break;
                }
                case 9: {
                    length = DwarfReader.readUleb128(file);
                    break;
                }
                case 10: {
                    length = file.readUnsignedByte();
                    break;
                }
                case 24: {
                    length = DwarfReader.readUleb128(file);
                    break;
                }
                default: {
                    length = 0L;
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        // 块长度不能超出调试信息表剩余的数据
        final long remaining = sectionOffset + sectionSize - file.getPosition();
        if (length < 0 || length > remaining || length > Integer.MAX_VALUE) {
            Logger.error("Block length of debug info entry error: %d", length);
            return null;
        }

        // The block is read into a buffer and then dropped; the int cap above keeps the cast and
        // the allocation in range.
        final byte[] buffer = new byte[(int)length];
        if (!file.readFully(buffer))
            return null;

        // The empty string tells parseEntry the value was consumed but not kept.
        return new String();
    }

    // 返回常量值的十六进制字符串
    private String readConstant(final long constType)
    {
        // constType is the form code. 11, 5, 6 and 7 read 1, 2, 4 and 8 bytes; 13 reads a signed
        // LEB128 and 15 an unsigned one.
        long constant;

        try {
            switch ((int) constType) {
                case 5: {
                    constant = file.readUnsignedShort();
                    break;
                }
                case 6: {
                    constant = file.readUnsignedInt();
                    break;
                }
                case 7: {
                    constant = file.readLong();
                    break;
                }
                case 11: {
                    constant = file.readUnsignedByte();
                    break;
                }
                case 13: {
                    constant = DwarfReader.readSleb128(file);
                    break;
                }
                case 15: {
                    constant = DwarfReader.readUleb128(file);
                    break;
                }
                default: {
                    constant = 0L;
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        // Signed values come out as two's-complement hex, so an sdata value of -1 yields
        // "ffffffffffffffff".
        return Long.toHexString(constant);
    }

    // 读取属性值为字符串
    private String readString()
    {
        // Reads bytes up to a terminating zero, which is consumed but not added; each byte is
        // appended as one char.
        StringBuffer sb = new StringBuffer();

        try {
            while (true) {
                byte n = file.readByte();
                if (0 == n)
                    break;

                sb.append((char) n);
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return sb.toString();
    }

    // 返回文件地址位数的十六进制字符串
    private String readFileAddress()
    {
        // Reads at the unit's offset width. If fileAddressBits were neither 32 nor 64, nothing
        // would be read and "0" would come back, but parseDebugInfo fails before entries are
        // parsed in that case.
        long address = 0;

        try {
            if (32 == fileAddressBits)
                address = file.readUnsignedInt();
            else if (64 == fileAddressBits)
                address = file.readLong();
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(address);
    }

    private String readFlag()
    {
        // Reads exactly one byte and returns it in hex, so 0x01 gives "1".
        long value;

        try {
            value = file.readUnsignedByte();
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(value);
    }

    // 读取固定长度的数据
    private String readFixedForm(final long form)
    {
        // form is 17–21 or 32 from readAttribute. 17, 18, 19 and 20 read 1, 2, 4 and 8 bytes, 21
        // reads a ULEB128 and 32 reads eight bytes; any other value reads nothing and gives "0".
        long constant;

        try {
            switch ((int) form) {
                case 17: {
                    constant = file.readUnsignedByte();
                    break;
                }
                case 18: {
                    constant = file.readUnsignedShort();
                    break;
                }
                case 19: {
                    constant = file.readUnsignedInt();
                    break;
                }
                case 20: {
                    constant = file.readLong();
                    break;
                }
                case 21: {
                    constant = DwarfReader.readUleb128(file);
                    break;
                }
                case 32: {
                    constant = file.readLong();
                    break;
                }
                default: {
                    constant = 0L;
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(constant);
    }

    // 读取文件偏移
    private String readFileOffset()
    {
        // Uses the same width rule as readFileAddress and serves DW_FORM_sec_offset values.
        long offset = 0L;

        try {
            if (32 == fileAddressBits)
                offset = file.readUnsignedInt();
            else if (64 == fileAddressBits)
                offset = file.readLong();
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(offset);
    }

    // 读取无符号数据(uleb128)
    private String readUleb128()
    {
        long value;

        try {
            value = DwarfReader.readUleb128(file);
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(value);
    }

    // 读取引用地址
    private String readAddressForm()
    {
        // Version 2 units read this reference at the address width, and later versions at the
        // offset width. A v4 unit in 64-bit DWARF therefore reads eight bytes even when addresses
        // are four bytes.
        long address;

        try {
            if (2 == header.getVersion()) { // 强制地址位数
                if (32 == addressBits)
                    address = file.readUnsignedInt();
                else if (64 == addressBits)
                    address = file.readLong();
                else {
                    Logger.error("Address bits error");
                    return null;
                }
            } else {    // 按原始文件地址位数读取
                if (32 == fileAddressBits)
                    address = file.readUnsignedInt();
                else if (64 == fileAddressBits)
                    address = file.readLong();
                else {
                    Logger.warn("Debug_info 地址位数（%d位）错误", addressBits);
                    return null;
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        return Long.toHexString(address);
    }

    private synchronized String readAttribute(final AbbrevTable.AttributeSpec attriSpec)
    {
        // An indirect form is replaced by a form code read from the data; the loop also resolves
        // chains of indirection.
        long form = attriSpec.getForm();    // 属性值的类型
        String result;

        try {
            while (0x16 == form)    // DW_FORM_indirect
                form = DwarfReader.readUleb128(file);
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }

        // Each case must consume exactly the bytes its form takes up, because a wrong width
        // misaligns every later attribute and entry of the unit.
        switch ((int)form) {
            case 0x01:     // DW_FORM_addr
            {
                result = readAddress();
            }
            break;
            case 0x03:     // DW_FORM_block2
            case 0x04:     // DW_FORM_block4
            case 0x09:     // DW_FORM_block
            case 0x0a:     // DW_FORM_block1
            case 0x18:     // DW_FORM_exprloc
            {
                result = readBlock(form);
            }
            break;
            case 0x08:     // DW_FORM_string
            {
                result = readString();
            }
            break;
            case 0x05:     // DW_FORM_data2
            case 0x06:     // DW_FORM_data4
            case 0x07:     // DW_FORM_data8
            case 0x0b:     // DW_FORM_data1
            case 0x0d:     // DW_FORM_sdata
            case 0x0f:     // DW_FORM_udata
            {
                result = readConstant(form);
            }
            break;
            case 0x0e:     // DW_FORM_strp
            {
                result = readFileAddress();
            }
            break;
            case 0x0c:
            {
                result = readFlag();
            }
            break;
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x20:
            {
                result = readFixedForm(form);
            }
            break;
            case 0x17:     // DW_FORM_sec_offset
            {
                result = readFileOffset();
            }
            break;
            case 0x16:
            {
                result = readUleb128();
            }
            break;
            case 0x10:
            {
                result = readAddressForm();
            }
            break;
            case 0x19:   // DW_FORM_flag_present
            {
                // This form has no data in the stream, so nothing is read, and the empty result
                // keeps only the form.
                result = new String();
            }
            break;
            default:
            {
                // An unknown form can't be skipped because its size is unknown, so the entry
                // fails.
                Logger.error("Form of attribute value error：0x%x", form);
                result = null;
            }
        }

        return result;
    }

    // 属性值用于存储调试信息表项的属性值
    public final static class DebugInfoEntry
    {
        private long tag;
        private int depth;
        /**
         * Attribute name to value text: hex for numbers, addresses and offsets, plain text for
         * inline strings. Attributes read as empty strings are absent.
         */
        private HashMap<Long, String> attributes;
        /**
         * Attribute name to the form it was encoded with, filled for every attribute read,
         * including those with no stored value.
         */
        private final HashMap<Long, Long> forms = new HashMap<Long, Long>();

        /**
         * The fields are reset and the attribute map is created here; forms is created at its
         * declaration.
         */
        public DebugInfoEntry()
        {
            tag = 0;
            depth = 0;
            attributes = null;

            setTag(0);
            attributes = new HashMap<Long, String>();
        }

        // The DIE tag, as the abbreviation entry gives it
        public final synchronized void setTag(final long tag)
        {
            this.tag = tag;
        }

        // 设置嵌套层次
        public final synchronized void setDepth(final int depth)
        {
            this.depth = depth;
        }

        // 添加属性，属性对应的值是一个字符串表示，若是数据还需要进行转换才能使用
        public final synchronized void putAttribute(final long name, final String value)
        {
            attributes.put(name, value);
        }

        // 返回表项在调试信息表中的偏移
        public final long getOffset() {
            return tag;
        }

        public final int getDepth()
        {
            return depth;
        }

        // 根据属性名获取属性
        public final String getAttribute(final long name)
        {
            // Returns null for an attribute that was absent or skipped; numeric values are hex
            // text such as "1f" and must be parsed with radix 16.
            return attributes.get(name);
        }

        public final synchronized void putForm(final long name, final long form)
        {
            forms.put(name, form);
        }

        // The form the attribute was read with, e.g. 0x0e for DW_FORM_strp; 0 when it is absent
        public final long getForm(final long name)
        {
            final Long form = forms.get(name);
            return form == null ? 0 : form;
        }

        // The DIE tag, which setTag stores
        public final long getTag()
        {
            return tag;
        }

        // The nesting depth, which setDepth stores
        public final int getIndex()
        {
            return depth;
        }
    }



    /**
     * Reads the fixed fields at the start of a unit from the given reader; parseHeader must
     * succeed before the getters hold this unit's values.
     */
    public final static class UnitHeader {
        private BinaryFileReader file;
        /**
         * 32 or 64: the DWARF format chosen by the length field, which sets the width of the
         * abbreviation offset and of later offsets.
         */
        private long offsetSize;
        /**
         * Number of bytes in the unit after the length field itself.
         */
        private long unitLength;
        private long version;
        private long abbrevOffset;
        private long addressSize;

        public UnitHeader(final BinaryFileReader file) {
            this.file = null;
            this.offsetSize = 0;
            this.unitLength = 0;
            this.version = 0;
            this.abbrevOffset = 0;
            this.addressSize = 0;

            setFile(file);    // 设置文件指针
        }

        // 读取调试信息块的长度，用于判断调试信息块是否已经读完，返回是否读取成功
        private synchronized boolean parseUnitLength()
        {
            // A 32-bit length of 0xFFFFFFFF is the escape for the 64-bit format, and the real
            // length follows as eight bytes.
            try {
                unitLength = file.readUnsignedInt();
                if (0xFFFFFFFFL == unitLength) {
                    offsetSize = 64;
                    unitLength = file.readLong();
                } else
                    offsetSize = 32;
                // Resetting here makes the reader's count start just after the length field, which
                // is what parseEntries compares with unitLength.
                file.resetReadCount();
            } catch (IOException e) {
                Logger.exception(e);
                return false;
            }

            return true;
        }

        // Reads the DWARF version
        private synchronized boolean parseVersion()
        {
            try {
                version = file.readUnsignedShort();
            } catch (IOException e) {
                Logger.exception(e);
                return false;
            }

            return true;
        }

        // 读取地址长度
        private synchronized boolean parseAddressSize()
        {
            try {
                addressSize = file.readUnsignedByte();
            } catch (IOException e) {
                Logger.exception(e);
                return false;
            }

            // Only 4 and 8 pass, so setAddressBits later receives a byte count.
            if (4 != addressSize && 8 != addressSize)
            {
                Logger.error("Address size of debug info header error: %d", addressSize);
                return false;
            }

            return true;
        }

        // 读取abbrev表项在目标文件的偏移，用于查找对应的debug_abbrev表项
        private synchronized boolean parseAbbrevOffset()
        {
            try {
                // The width follows offsetSize, so parseUnitLength must run first.
                if (32 == offsetSize)
                    abbrevOffset = file.readUnsignedInt();
                else if (64 == offsetSize)
                    abbrevOffset = file.readLong();
            } catch (IOException e) {
                Logger.exception(e);
                return false;
            }

            return true;
        }

        // 设置文件指针
        private synchronized void setFile(final BinaryFileReader file) {
            this.file = file;
        }

        public final boolean parseHeader()
        {
            if (file == null)
                return false;

            // These calls must stay in this order, because each field is read at the current
            // position: length, version, abbreviation offset, address size.
            if (!parseUnitLength())
                return false;

            if (!parseVersion())
                return false;

            if (!parseAbbrevOffset())
                return false;

            if (!parseAddressSize())
                return false;

            return true;
        }

        public final long getUnitLength()
        {
            return unitLength;
        }

        public final long getVersion()
        {
            return version;
        }

        public final long getAbbrevOffset()
        {
            return abbrevOffset;
        }

        public final long getAddressSize()
        {
            return addressSize;
        }

        public final long getOffsetSize()
        {
            return offsetSize;
        }
    }
}
