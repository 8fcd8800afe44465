/*
 * Reads an ELF shared object from a path and produces its build id, architecture, optional version
 * string and a symbol table. parseFile runs parseAll, whose steps must go in order: the header
 * supplies class and byte order, and the section table maps section names to offset and size
 * records that every later step looks up. Symbols come from .symtab or .dynsym, named through
 * .strtab or .dynstr. When .debug_abbrev, .debug_info, .debug_line and .debug_str all exist, DWARF
 * data is parsed and merged in; otherwise the table is built from the symbol section alone.
 * readArch is a lighter path that stops once the architecture is known.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.util.HashMap;
import java.util.Vector;

public final class ElfParser {

    private String path;
    /**
     * ELF class and byte order copied from the header; the section, symbol and attribute readers
     * need them to decode sizes and multi-byte values.
     */
    private long elfClass;
    private long byteOrder;
    private String buildId;
    private String arch;
    private String buglyVersion;
    /**
     * Section records keyed by section name, each giving at least a file offset, a size and an
     * entry size; null until parseSectionTable runs.
     */
    private HashMap<String, DwarfReader> sections;
    /**
     * Symbol ranges read from the symbol section; they are either merged with the DWARF table or
     * turned into the symbol table on their own.
     */
    private Vector<SymbolRange> subroutines;
    private SymbolTableBuilder symbolTable;

    /**
     * Private, so instances come only from parseFile or readArch; every field starts empty and is
     * filled by the parse steps.
     */
    private ElfParser(String path) {
        this.path = null;
        this.elfClass = 0L;
        this.byteOrder = 0L;
        this.buildId = null;
        this.arch = null;
        this.buglyVersion = null;
        this.sections = null;
        this.subroutines = null;
        this.symbolTable = null;
        this.setPath(path);
    }

    /**
     * Returns the ELF class value stored from the header, not a separate field.
     */
    public final long getLoadAddress() {
        return this.elfClass;
    }

    public final String getBuildId() {
        return this.buildId;
    }

    public final String getArch() {
        return this.arch;
    }

    public final String getBuglyVersion() {
        return this.buglyVersion;
    }

    public final SymbolTableBuilder getSymbolTable() {
        return this.symbolTable;
    }

    private synchronized void setPath(String path) {
        this.path = path;
    }

    private synchronized void setElfClass(long elfClass) {
        this.elfClass = elfClass;
    }

    private synchronized void setByteOrder(long byteOrder) {
        this.byteOrder = byteOrder;
    }

    private synchronized void setSymbolTable(SymbolTableBuilder symbolTable) {
        this.symbolTable = symbolTable;
    }

    /**
     * Stores the ELF class and byte order from the header. The section, symtab and ARM attribute
     * readers take these values, so this step must run first.
     */
    private synchronized ElfHeader parseElfHeader() {
        ElfHeader header = ElfHeader.parse(this.path);
        if (header == null) {
            header = null;
        } else {
            this.setElfClass(header.getElfClass());
            this.setByteOrder(header.getByteOrder());
        }
        return header;
    }

    /**
     * Returns false when the section parser yields null, and parseAll treats that as fatal because
     * every later lookup uses this map.
     */
    private synchronized boolean parseSectionTable(final ElfHeader header) {
        final SectionTableParser sectionTable = new SectionTableParser(this.path, this.elfClass, this.byteOrder);
        this.sections = sectionTable.parseSections(header.getSectionTableOffset(), header.getSectionEntrySize(),
                header.getSectionCount());
        return this.sections != null;
    }

    /**
     * Reads the whole section as UTF-8 and trims it. A missing section, a short read or an
     * exception all return false, and buglyVersion stays null; parseAll ignores the result.
     */
    private synchronized boolean parseBuglyVersion() {
        final DwarfReader section = this.sections.get(".bugly_version");
        if (section == null) {
            Logger.warn("No .bugly_version section in the elf file");
            return false;
        }
        BinaryFileReader reader = null;
        boolean ok = false;
        try {
            reader = new BinaryFileReader(this.path);
            reader.seek(section.getOffset());
            // The section size is cast to int, so the whole section is read in one buffer.
            final byte[] buffer = new byte[(int) section.getSize()];
            if (!reader.read(buffer)) {
                return false;
            }
            this.buglyVersion = new String(buffer, "utf-8").trim();
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return ok;
    }

    /**
     * The header architecture is refined only for "armeabi", using .ARM.attributes. If that
     * section is missing, or the reader returns null, the header value is kept. Always returns
     * true.
     */
    private synchronized boolean parseArch(ElfHeader header) {
        this.arch = header.getArch();
        if (this.arch.equals("armeabi")) {
            final DwarfReader section = this.sections.get(".ARM.attributes");
            if (section == null) {
                Logger.warn("No .ARM.attributes section in the elf file");
            } else {
                final String arch = ArmAttributesReader.read(this.path, this.byteOrder, section.getOffset());
                if (arch != null) {
                    this.arch = arch;
                }
            }
        }
        return true;
    }

    private synchronized boolean parseAll() {
        Logger.info("Begin to parse file: %s", new Object[]{this.path});
        final ElfHeader header = this.parseElfHeader();
        if (header == null) {
            Logger.error("Failed to parse elf header");
            return false;
        }
        if (!this.parseSectionTable(header)) {
            Logger.error("Failed to parse section table");
            return false;
        }
        // The build id is required, unlike the version and architecture steps below, whose results
        // are not checked.
        if (!this.parseBuildId()) {
            Logger.error("Failed to parse SHA-1");
            return false;
        }
        this.parseBuglyVersion();
        this.parseArch(header);
        MappedStringTable stringTable = null;
        // .strtab is preferred, with .dynstr as the fallback. If neither exists, stringTable stays
        // null and the parse fails.
        DwarfReader stringSection = this.sections.get(".strtab");
        if (stringSection == null) {
            stringSection = this.sections.get(".dynstr");
            if (stringSection == null) {
                Logger.error("No string section in the elf file");
            } else {
                stringTable = new MappedStringTable(this.path, stringSection.getOffset(), stringSection.getSize());
            }
        } else {
            stringTable = new MappedStringTable(this.path, stringSection.getOffset(), stringSection.getSize());
        }
        if (stringTable == null) {
            Logger.warn("Please check whether it is a debug SO file");
            return false;
        }
        final SymtabReader symtabReader = new SymtabReader(this.path, this.elfClass, this.byteOrder);
        DwarfReader symtabSection = this.sections.get(".symtab");
        boolean ok = true;
        if (symtabSection == null) {
            symtabSection = this.sections.get(".dynsym");
            if (symtabSection == null) {
                Logger.error("No symtab section in the elf file");
                ok = false;
            }
        }
        if (ok) {
            // The entry count is section size divided by entry size; for example a 1600-byte
            // .dynsym with 16-byte entries gives 100 symbols.
            final long symbolCount = symtabSection.getSize() / symtabSection.getEntrySize();
            this.subroutines = symtabReader.findSymbols(symtabSection.getOffset(), symbolCount, stringTable);
            if (this.subroutines == null) {
                ok = false;
            } else {
                // The mapped string table is released only once symbol extraction has succeeded.
                stringTable.unmap();
            }
        }
        if (!ok) {
            Logger.error("Failed to extract subroutine table");
            return false;
        }
        Logger.info("Successfully parsed the file!", new Object[0]);
        Logger.info("Begin to extract symbol table..", 256L);
        ParseInput input = new ParseInput();
        input.setFilePath(this.path);
        final DwarfReader abbrevSection = this.sections.get(".debug_abbrev");
        // All four of .debug_abbrev, .debug_info, .debug_line and .debug_str must be present, or
        // input becomes null; .debug_ranges is optional and is simply left unset when absent.
        if (abbrevSection == null) {
            Logger.warn("No debug_abbrev section in the elf file.");
            input = null;
        } else {
            input.setAbbrevOffset(abbrevSection.getOffset());
            input.setAbbrevSize(abbrevSection.getSize());
            final DwarfReader infoSection = this.sections.get(".debug_info");
            if (infoSection == null) {
                Logger.warn("No debug_info section in the file.");
                input = null;
            } else {
                input.setInfoOffset(infoSection.getOffset());
                input.setInfoSize(infoSection.getSize());
                final DwarfReader lineSection = this.sections.get(".debug_line");
                if (lineSection == null) {
                    Logger.warn("No debug_line section in the file.");
                    input = null;
                } else {
                    input.setLineOffset(lineSection.getOffset());
                    input.setLineSize(lineSection.getSize());
                    final DwarfReader rangesSection = this.sections.get(".debug_ranges");
                    if (rangesSection != null) {
                        input.setRangesOffset(rangesSection.getOffset());
                        input.setRangesSize(rangesSection.getSize());
                    }
                    final DwarfReader strSection = this.sections.get(".debug_str");
                    if (strSection == null) {
                        Logger.warn("No debug_str section in the file.");
                        input = null;
                    } else {
                        input.setStrOffset(strSection.getOffset());
                        input.setStrSize(strSection.getSize());
                    }
                }
            }
        }
        SymbolTableBuilder symbolTableBuilder;
        // Missing DWARF sections are not fatal and fall back to a symtab-only table. If the
        // sections exist but DWARF parsing returns null, the whole parse fails.
        if (input == null) {
            Logger.warn("Failed to get DWARF info!");
            symbolTableBuilder = DwarfReader.buildSymbolTable(this.subroutines);
        } else {
            final SymbolTableBuilder dwarfTable = DwarfSymbolParser.parse(input);
            if (dwarfTable == null) {
                Logger.error("Failed to extract symbol table from DWARF section!");
                return false;
            }
            symbolTableBuilder = DwarfReader.mergeSymbolTable(this.subroutines, dwarfTable, "ELF");
        }
        if (symbolTableBuilder == null) {
            Logger.error("Failed to merge symbol table!");
            return false;
        }
        this.setSymbolTable(symbolTableBuilder);
        Logger.info("Successfully extracted symbol table!", new Object[0]);
        return true;
    }

    /**
     * Returns null if any required step fails, so a non-null result always has a build id and
     * symbol table set.
     */
    public static ElfParser parseFile(String path) {
        final ElfParser elfParser = new ElfParser(path);
        return elfParser.parseAll() ? elfParser : null;
    }

    /**
     * Produces a 16-byte id rendered as 32 lowercase hex characters. It comes from the GNU
     * build-id note when present, or else from a fold of .text. Fails with false when there is no
     * section map, no note and no .text, a note of the wrong type, a short read, or any exception.
     */
    private boolean parseBuildId() {
        if (this.sections == null) {
            return false;
        }
        BinaryFileReader reader = null;
        boolean ok = false;
        try {
            DwarfReader textSection = null;
            reader = new BinaryFileReader(this.path);
            final byte[] id = new byte[16];
            final DwarfReader noteSection = this.sections.get(".note.gnu.build-id");
            if (noteSection == null) {
                // Without a build-id note, XOR the first 4 KB of .text into 16 bytes
                textSection = this.sections.get(".text");
                if (textSection == null) {
                    return false;
                }
                long size;
                if (textSection.getSize() <= 4096L) {
                    size = textSection.getSize();
                } else {
                    size = 4096L;
                }
                reader.seek(textSection.getOffset());
                // Reads whole 16-byte rows, so a size that is not a multiple of 16 is rounded up;
                // a 20-byte .text gives i = 0 and 16, reading 32 bytes.
                for (int i = 0; i < size; i += 16) {
                    for (int j = 0; j < 16; ++j) {
                        id[j] ^= reader.readByte();
                    }
                }
            } else {
                reader.seek(noteSection.getOffset());
                // The note header is three values read in sequence: name size, descriptor size and
                // note type; type 3 marks a build id.
                final long nameSize = reader.readUnsignedLong();
                final long descSize = reader.readUnsignedLong();
                final long noteType = reader.readUnsignedLong();
                if (3L != noteType) {
                    Logger.warn("GNU note type is not GNU_NOTE_TYPE_BUILD_ID(3).");
                    return false;
                }
                // Name is padded to a multiple of 4 bytes
                reader.seek(nameSize + 3L & 0xFFFFFFFFFFFFFFFCL);
                // Only 16 bytes of the descriptor are kept; a 20-byte descriptor, such as a SHA-1
                // digest, passes 4 to seek before the 16-byte read.
                if (descSize > 16L) {
                    reader.seek(descSize - 16L);
                }
                if (!reader.read(id)) {
                    return false;
                }
            }
            final StringBuilder sb = new StringBuilder();
            for (int k = 0; k < 16; ++k) {
                final int value = id[k] & 0xFF;
                // Pads single-digit values so each byte takes two characters; 10 becomes "0a"
                // rather than "a".
                if (value < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(value));
            }
            this.buildId = sb.toString();
            ok = true;
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            return false;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return ok;
    }

    /**
     * Parses only the header, plus the section table for "armeabi". Unlike parseArch, it returns
     * whatever the attributes reader gives, so the result can be null. A section table failure or
     * a missing attributes section leaves the header value.
     */
    public static String readArch(final String path) {
        final ElfParser elfParser = new ElfParser(path);
        final ElfHeader header = elfParser.parseElfHeader();
        if (header == null) {
            Logger.error("Failed to parse elf header");
            return null;
        }
        String arch = header.getArch();
        if (arch.equals("armeabi")) {
            if (!elfParser.parseSectionTable(header)) {
                Logger.error("Failed to parse section table");
            } else {
                final DwarfReader section = elfParser.sections.get(".ARM.attributes");
                if (section == null) {
                    Logger.error("No .ARM.attributes section in the elf file");
                } else {
                    arch = ArmAttributesReader.read(path, elfParser.byteOrder, section.getOffset());
                }
            }
        }
        return arch;
    }
}
