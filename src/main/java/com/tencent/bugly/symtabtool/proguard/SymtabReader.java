/*
 * Reads a table of fixed-size binary symbol entries from a file and turns the function entries
 * into SymbolRange objects. findSymbols opens a fresh BinaryFileReader with the given byte order
 * and seeks to the table offset. It reads numSymbols entries in the 32- or 64-bit layout chosen by
 * pointerSize, closes the file, and resolves each kept entry's name through the caller's
 * MappedStringTable. The result is sorted by start address, then by end address. It is null when
 * the file cannot be opened or the seek fails.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public final class SymtabReader
{
  private String filePath = null;
  /**
   * Only 32 and 64 are understood; any other value leaves each entry with just its name offset.
   */
  private long pointerSize = 0L;
  private long byteOrder = 0L;
  private BinaryFileReader reader = null;

  public SymtabReader(String filePath, long pointerSize, long byteOrder) {
    setFilePath(filePath);
    setPointerSize(pointerSize);
    setByteOrder(byteOrder);
  }

  private synchronized void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  private synchronized void setPointerSize(long pointerSize) {
    this.pointerSize = pointerSize;
  }
  private synchronized void setByteOrder(long byteOrder) {
    this.byteOrder = byteOrder;
  }

  private synchronized void closeIfDone()
  {
    // The reader is dropped only when close reports success.
    if ((this.reader != null) && 
      (this.reader.close())) {
      this.reader = null;
    }
  }

  private synchronized boolean openFile()
  {
    // A reader left from an earlier call is closed before a new one replaces it.
    if (this.reader != null) {
      closeIfDone();
    }
    boolean isOpened = false;
    try {
      // Exceptions from the constructor are caught below, so an unreadable file yields false
      // rather than an exception.
      this.reader = new BinaryFileReader(this.filePath, this.byteOrder);

      isOpened = true;
    } catch (Exception e) {
      Logger.exception(e);
    }
    return isOpened;
  }

  private synchronized SymtabEntry readEntry()
  {
    SymtabEntry result = null;
    try {
      result = new SymtabEntry();

      // Both layouts begin with a 4-byte name offset into the string table.
      long nameOffset = this.reader.readInt();
      result.setNameOffset(nameOffset);

      if (32L == this.pointerSize) {
        // 32-bit layout: name, value, size, info, other, section index
        long address = this.reader.readInt();
        result.setAddress(address);

        long size = this.reader.readInt();
        result.setSize(size);

        long type = this.reader.readByte();
        result.setType(type);

        long reservedA = this.reader.readByte();
        result.setReservedA(reservedA);

        long reservedB = this.reader.readShort();
        result.setReservedB(reservedB);
      }
      else if (64L == this.pointerSize) {
        // 64-bit layout: name, info, other, section index, value, size
        long type = this.reader.readByte();
        result.setType(type);

        long reservedA = this.reader.readByte();
        result.setReservedA(reservedA);

        long reservedB = this.reader.readShort();
        result.setReservedB(reservedB);

        long address = this.reader.readLong();
        result.setAddress(address);

        long size = this.reader.readLong();
        result.setSize(size);
      } else {
        // The entry is still returned with only its name offset, so its type stays 0 and
        // readEntries drops it.
        Logger.error("File format error");
      }
    } catch (IOException e) {
      Logger.exception(e);
      // A read error yields null for this entry; readEntries keeps calling and skips the null
      // entries.
      result = null;
    }

    return result;
  }

  private synchronized Vector<SymbolRange> readEntries(long numSymbols, MappedStringTable stringTable)
  {
    Vector entries = new Vector();
    // All entries are read before any name lookup, so the stream advances strictly through the
    // table in order.
    for (int i = 0; i < numSymbols; i++) {
      entries.add(readEntry());
    }

    Vector result = new Vector();
    for (SymtabEntry entry : (Vector<SymtabEntry>)entries) {
      if (entry == null) {
        continue;
      }
      // keep only function symbols with a non-zero size
      long typeId = entry.getType() & 0xF;
      if ((2L == typeId) && 
        (0L != entry.getSize())) {
        SymbolRange symbol = new SymbolRange();

        // A name offset outside the string table, or a table that cannot map, leaves the name
        // null.
        String name = stringTable.readString(entry.getNameOffset());
        symbol.setName(name);
        symbol.setStart(entry.getAddress());
        // The end is exclusive: start 0x400 with size 0x20 gives end 0x420.
        symbol.setEnd(symbol.getStart() + entry.getSize());

        result.add(symbol);
      }
    }
    return result;
  }

  public final synchronized Vector<SymbolRange> findSymbols(long offset, long numSymbols, MappedStringTable stringTable)
  {
    Vector result = null;
    if (!openFile())
      closeIfDone();
    else if (!this.reader.seek(offset))
    {
      closeIfDone();
    } else {
      result = readEntries(numSymbols, stringTable);
      closeIfDone();
      // The sort runs after the file is closed. Ties on start are ordered by end, so a shorter
      // range sorts before a longer one at the same address.
      Collections.sort(result, new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
          SymbolRange range1 = (SymbolRange)o1;
          SymbolRange range2 = (SymbolRange)o2;
          if (range1.getStart() == range2.getStart()) {
            return Long.compare(range1.getEnd(), range2.getEnd());
          }
          return Long.compare(range1.getStart(), range2.getStart());
        }
      });
    }
    return result;
  }

  public static final class SymtabEntry {
    private long nameOffset = 0L;
    private long type = 0L;
    private long address = 0L;
    private long size = 0L;

    public final synchronized void setNameOffset(long nameOffset) {
      this.nameOffset = nameOffset;
    }
    public final synchronized void setType(long type) {
      this.type = type;
    }
    /**
     * The two reserved fields are read only to step past them; their values are not kept.
     */
    public final synchronized void setReservedA(long reservedA) {
    }
    public final synchronized void setReservedB(long reservedB) {
    }
    public final synchronized void setAddress(long address) {
      this.address = address;
    }
    public final synchronized void setSize(long size) {
      this.size = size;
    }

    public final long getNameOffset() {
      return this.nameOffset;
    }
    public final long getType() {
      return this.type;
    }
    public final long getAddress() {
      return this.address;
    }
    public final long getSize() {
      return this.size;
    }
  }
}
