package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import com.tencent.bugly.symtabtool.common.utils.Utils;

import java.io.IOException;
import java.util.Vector;

public final class DebugLineParser
{
  private long mAddress = 0L;
  private long mFileRegister = 1L;
  private long mLineRegister = 1L;
  private boolean mIsStmt = false;
  private Vector<LineRow> mRows = null;
  private DebugLineHeader mHeader = null;
  private String mFilePath = null;
  private long mOffset = 0L;
  private long mLength = 0L;
  private long mAddressBits = 0L;
  private BinaryFileReader mReader = null;

  public DebugLineParser(String paramString, long paramLong1, long paramLong2)
  {
    setFilePath(paramString);
    setOffset(paramLong1);
    setLength(paramLong2);
  }

  private synchronized void resetState()
  {
    this.mAddress = 0L;
    this.mFileRegister = 1L;
    this.mLineRegister = 1L;
    this.mIsStmt = false;
  }

  public final String getFileName(int paramInt)
  {
    return this.mHeader == null ? null : this.mHeader.getFullPath(paramInt);
  }

  public final long getAddressBits()
  {
    return this.mAddressBits;
  }

  public final synchronized void setAddressBits(long paramLong)
  {
    // Accepts either a byte width (4, 8) or a bit count (32, 64). Any other value falls back to 32
    // bits with a warning.
    switch ((int)paramLong)
    {
    case 4:
    case 32:
      this.mAddressBits = 32L;
      break;
    case 8:
    case 64:
      this.mAddressBits = 64L;
      break;
    default:
      this.mAddressBits = 32L;
      Logger.warn("Address bits error, default to 32");
      break;
    }
  }

  private synchronized void setLength(long paramLong)
  {
    this.mLength = paramLong;
  }

  private synchronized void setOffset(long paramLong)
  {
    this.mOffset = paramLong;
  }

  private synchronized void setFilePath(String paramString)
  {
    this.mFilePath = paramString;
  }

  private synchronized void reset()
  {
    this.mHeader = null;
    this.mRows = null;
    this.mReader.reset();
    resetState();
  }

  public final synchronized void closeReader()
  {
    if ((this.mReader != null) && (this.mReader.isClosed()))
      this.mReader = null;
  }

  private synchronized boolean openAndSeek()
  {
    boolean bool = false;
    // A new reader is opened on every call and positioned at the section offset. A negative offset
    // or an empty section fails.
    if ((this.mOffset >= 0L) && (this.mLength > 0L))
    {
      if (this.mReader != null)
        closeReader();
      try
      {
        this.mReader = new BinaryFileReader(this.mFilePath);
      }
      catch (Exception localException)
      {
        Logger.error(localException);
        return bool;
      }
      if (this.mReader.seek(this.mOffset))
        bool = true;
    }
    return bool;
  }

  public final synchronized Vector<LineRow> findRows(long paramLong)
  {
    Vector<LineRow> localVector = null;
    // Returns null unless address bits were set and the given position lies in [0, length). A
    // failed open or seek drops the reader.
    if ((0L != this.mAddressBits) && (paramLong >= 0L) && (paramLong < this.mLength))
    {
      if (!openAndSeek())
        closeReader();
      else if (!this.mReader.seek(paramLong))
        closeReader();
      else
        localVector = parseRows();
    }
    return localVector;
  }

  private synchronized Vector<LineRow> parseRows()
  {
    Vector<LineRow> localVector = null;
    if ((this.mReader != null) || (openAndSeek()))
    {
      // Position relative to the start of the section. Parsing proceeds only while bytes of the
      // section remain.
      long l = this.mReader.getPosition() - this.mOffset;
      if (this.mLength - l > 0L)
      {
        reset();
        this.mRows = new Vector<>();
        // The header is read from the reader's current position after the previous header and rows
        // are cleared.
        this.mHeader = new DebugLineHeader(this.mReader);
        if ((this.mHeader.parse()) && (parseOpcodes()))
          localVector = this.mRows;
      }
    }
    return localVector;
  }

  private synchronized boolean parseOpcodes()
  {
    boolean bool = false;
    boolean bool1 = false;
    // Parsing ends only when the unit is exhausted or an opcode fails; any failure discards all
    // rows.
    while (this.mHeader.getUnitLength() - this.mReader.getAbsolutePosition() > 0L)
    {
      byte b;
      try
      {
        b = this.mReader.readByte();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        return bool;
      }
      // 0 introduces an extended opcode, values below the opcode base are standard ones, the rest are special
      if (b == 0)
        bool1 = handleExtendedOpcode();
      else if ((b > 0) && (b < this.mHeader.getOpcodeBase()))
        bool1 = handleStandardOpcode(b);
      else
        bool1 = handleSpecialOpcode(b);
      if (!bool1)
      {
        Logger.debug("Faile to parse opcode of debug line");
        return bool;
      }
    }
    bool = true;
    return bool;
  }

  private synchronized boolean handleSpecialOpcode(byte paramByte)
  {
    boolean bool = false;
    long l = Utils.unsignedToLong(paramByte);
    if (l < this.mHeader.getOpcodeBase())
    {
      Logger.debug("Faile to special opcode of debug line");
    }
    else
    {
      long l1 = l - this.mHeader.getOpcodeBase();
      // Special opcode split, e.g. opcode base 13, line base -5, line range 14, min inst length 1
      // and byte 75: adjusted 62, line += -5 + 62 % 14 = +1, address += 62 / 14 * 1 = 4.
      long l2 = this.mHeader.getLineBase() + l1 % this.mHeader.getLineRange();
      long l3 = l1 / this.mHeader.getLineRange() * this.mHeader.getMinInstLength();
      this.mLineRegister = (l2 + this.mLineRegister);
      this.mAddress = (l3 + this.mAddress);
      emitRow();
      bool = true;
    }
    return bool;
  }

  private synchronized boolean handleStandardOpcode(byte paramByte)
  {
    boolean bool = false;
    if (Utils.unsignedToLong(paramByte) >= this.mHeader.getOpcodeBase())
    {
      Logger.debug("Faile to standard opcode of debug line");
    }
    else
    {
      try
      {
        // Codes 1..12 are the DWARF standard opcodes. Column, basic block, prologue/epilogue and
        // ISA values are read or skipped but not kept. Any other code below the opcode base fails
        // the parse.
        switch (paramByte)
        {
        case 1:
          emitRow();
          break;
        case 2:
          this.mAddress = (DwarfReader.readUleb128(this.mReader) * this.mHeader.getMinInstLength() + this.mAddress);
          break;
        case 3:
          this.mLineRegister = (DwarfReader.readSleb128(this.mReader) + this.mLineRegister);
          break;
        case 4:
          this.mFileRegister = DwarfReader.readUleb128(this.mReader);
          break;
        case 5:
          DwarfReader.readUleb128(this.mReader);
          break;
        case 6:
          this.mIsStmt = (!this.mIsStmt);
          break;
        case 7:
        case 10:
        case 11:
          break;
        case 8:
          // Adds the address step of special opcode 255 without a row, e.g. (255 - 13) / 14 * 1 =
          // 17 when opcode base is 13, line range 14 and min inst length 1.
          this.mAddress = ((255L - this.mHeader.getOpcodeBase()) / this.mHeader.getLineRange() * this.mHeader.getMinInstLength() + this.mAddress);
          break;
        case 9:
          this.mAddress += this.mReader.readUnsignedShort();
          break;
        case 12:
          DwarfReader.readUleb128(this.mReader);
          break;
        default:
          Logger.debug("Faile to standard opcode of debug line for code: %x", new Object[] { Byte.valueOf(paramByte) });
          return bool;
        }
        bool = true;
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
      }
    }
    return bool;
  }

  private synchronized boolean handleExtendedOpcode()
  {
    boolean bool = false;
    try
    {
      // The extended opcode length is read and ignored; each sub-opcode consumes its own operands.
      DwarfReader.readUleb128(this.mReader);
      long l = this.mReader.readUnsigned();
      switch ((int)l)
      {
      case 1:
        resetState();
        break;
      case 2:
        // The set-address operand width follows setAddressBits, so that must be called before
        // parsing.
        if (32L == this.mAddressBits)
        {
          this.mAddress = this.mReader.readUnsignedInt();
          break;
        }
        if (64L == this.mAddressBits)
        {
          this.mAddress = this.mReader.readLong();
          break;
        }
        Logger.warn("Address bits error");
        return bool;
      case 3:
      {
        // A define-file entry is appended after the header's entries, so its index continues the
        // header numbering.
        DebugLineParser.FileEntry localFileEntry = new DebugLineParser.FileEntry(this.mReader);
        if (!localFileEntry.mValid)
          return bool;
        this.mHeader.getFileEntries().add(localFileEntry);
        break;
      }
      case 4:
        DwarfReader.readUleb128(this.mReader);
        break;
      default:
        Logger.debug("Faile to extended opcode of debug line for code: %x", new Object[] { Long.valueOf(l) });
        return bool;
      }
      bool = true;
    }
    catch (IOException localIOException)
    {
      Logger.error(localIOException);
    }
    return bool;
  }

  private synchronized void emitRow()
  {
    LineRow localLineRow1 = new LineRow();
    String str1 = this.mHeader.getFullPath(this.mFileRegister);
    // Consecutive rows never share an address. A repeat address in the same file only updates the
    // line range of the last row, and a repeat address in another file overwrites the last row
    // instead of adding one.
    if (!this.mRows.isEmpty())
    {
      LineRow localLineRow2 = this.mRows.lastElement();
      if (localLineRow2.getFileName().equals(str1))
      {
        if (localLineRow2.getAddress() == this.mAddress)
        {
          if (localLineRow2.getLine() != this.mLineRegister)
          {
            if (0L == localLineRow2.getLine())
            {
              localLineRow2.setLine(this.mLineRegister);
              return;
            }
            localLineRow2.setEndLine(this.mLineRegister);
          }
          return;
        }
      }
      else if (localLineRow2.getAddress() == this.mAddress)
      {
        localLineRow2.setAddress(this.mAddress);
        localLineRow2.setLine(this.mLineRegister);
        localLineRow2.setFileName(str1);
        return;
      }
    }
    localLineRow1.setAddress(this.mAddress);
    localLineRow1.setLine(this.mLineRegister);
    localLineRow1.setFileName(str1);
    this.mRows.add(localLineRow1);
  }

  public static final class LineRow
  {
    private long mAddress = -1L;
    private long mLine = -1L;
    private long mEndLine = -1L;
    private String mFileName = null;

    public final synchronized void setAddress(long paramLong)
    {
      this.mAddress = paramLong;
    }

    public final synchronized void setLine(long paramLong)
    {
      this.mLine = paramLong;
    }

    public final synchronized void setEndLine(long paramLong)
    {
      if (0L != paramLong)
      {
        if (paramLong < this.mLine)
        {
          this.mEndLine = this.mLine;
          this.mLine = paramLong;
        }
        else
        {
          this.mEndLine = paramLong;
        }
      }
    }

    public final synchronized void setFileName(String paramString)
    {
      this.mFileName = paramString;
    }

    public final synchronized long getAddress()
    {
      return this.mAddress;
    }

    public final synchronized long getLine()
    {
      return this.mLine;
    }

    public final synchronized long getEndLine()
    {
      return this.mEndLine;
    }

    public final synchronized String getFileName()
    {
      return this.mFileName;
    }

    public final synchronized String getSourceFile()
    {
      return this.mFileName;
    }

    // No column is kept; the end line stands in for it and becomes the record's end line.
    public final synchronized long getColumn()
    {
      return this.mEndLine;
    }
  }

  public static final class DebugLineHeader
  {
    private BinaryFileReader mReader = null;
    private long mOffsetSize = 0L;
    private long mUnitLength = 0L;
    private long mVersion = 2L;
    private long mMinInstLength = 0L;
    private long mLineRange = 0L;
    private long mOpcodeBase = 0L;
    private byte mLineBase = 0;
    private byte[] mOpcodeLengths = null;
    private Vector<StringBuffer> mDirectories = new Vector<>();
    private Vector<DebugLineParser.FileEntry> mFileEntries = new Vector<>();

    public DebugLineHeader(BinaryFileReader paramBinaryFileReader)
    {
      setReader(paramBinaryFileReader);
    }

    private synchronized boolean readUnitLength()
    {
      boolean bool = true;
      try
      {
        this.mUnitLength = this.mReader.readUnsignedInt();
        this.mOffsetSize = 32L;
        if (0xFFFFFFFFL == this.mUnitLength)
        {
          this.mOffsetSize = 64L;
          this.mUnitLength = this.mReader.readLong();
        }
        this.mReader.reset();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readVersion()
    {
      boolean bool = true;
      try
      {
        this.mVersion = this.mReader.readUnsignedShort();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean skipHeaderLength()
    {
      boolean bool = true;
      try
      {
        if (32L == this.mOffsetSize)
          this.mReader.readUnsignedInt();
        else if (64L == this.mOffsetSize)
          this.mReader.readLong();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readMinInstLength()
    {
      boolean bool = true;
      try
      {
        this.mMinInstLength = this.mReader.readUnsigned();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean skipMaxOps()
    {
      boolean bool = true;
      try
      {
        this.mReader.readUnsigned();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean skipField()
    {
      boolean bool = true;
      try
      {
        this.mReader.readUnsigned();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readLineBase()
    {
      boolean bool = true;
      try
      {
        this.mLineBase = this.mReader.readByte();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readLineRange()
    {
      boolean bool = true;
      try
      {
        this.mLineRange = this.mReader.readUnsigned();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readOpcodeBase()
    {
      boolean bool = false;
      try
      {
        this.mOpcodeBase = this.mReader.readUnsigned();
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        return bool;
      }
      // The opcode base must be at least 1 because the opcode length table below holds opcode base
      // - 1 entries.
      if (this.mOpcodeBase <= 0L)
        Logger.debug("Failed to parse opcode base: opcodeBase is less than 1");
      else
        bool = true;
      return bool;
    }

    private synchronized boolean readOpcodeLengths()
    {
      // Opcode 0 (extended) has no length entry, hence the -1.
      this.mOpcodeLengths = new byte[(int)(-1L + this.mOpcodeBase)];
      return this.mReader.readBytes(this.mOpcodeLengths);
    }

    private synchronized boolean readDirectories()
    {
      // Slot 0 stands for the compilation directory, so a DWARF directory index maps straight onto
      // this list.
      this.mDirectories.add(new StringBuffer("."));
      boolean bool;
      try
      {
        // the list of include directories ends with an empty string
        while (true)
        {
          char c = (char)this.mReader.readByte();
          if (c == 0)
            return true;
          StringBuffer localStringBuffer = new StringBuffer();
          for (; c != 0; c = (char)this.mReader.readByte())
            localStringBuffer.append(c);
          this.mDirectories.add(localStringBuffer);
        }
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
        bool = false;
      }
      return bool;
    }

    private synchronized boolean readFileEntries()
    {
      boolean bool = false;
      // Placeholder at index 0 so that file numbers, which start at 1, index this list directly.
      this.mFileEntries.add(new DebugLineParser.FileEntry(new StringBuffer(".")));
      try
      {
        // the list of file entries ends with an empty name
        while (true)
        {
          // The first name byte is read here to detect the terminating empty name and is then put
          // back at the front of the entry's name.
          char c = (char)this.mReader.readByte();
          if (c == 0)
            return true;
          DebugLineParser.FileEntry localFileEntry = new DebugLineParser.FileEntry(this.mReader);
          if (!localFileEntry.mValid)
            return bool;
          localFileEntry.mName.insert(0, c);
          this.mFileEntries.add(localFileEntry);
        }
      }
      catch (IOException localIOException)
      {
        Logger.error(localIOException);
      }
      return bool;
    }

    private synchronized void setReader(BinaryFileReader paramBinaryFileReader)
    {
      this.mReader = paramBinaryFileReader;
    }

    public final boolean parse()
    {
      // Fields are read in header order. Version 4 adds a maximum-operations field after the
      // minimum instruction length, and skipField passes over default_is_stmt. The first failing
      // step stops the parse.
      return (this.mReader != null) && (readUnitLength()) && (readVersion()) && (skipHeaderLength()) && (readMinInstLength()) && ((4L != this.mVersion) || (skipMaxOps())) && (skipField()) && (readLineBase()) && (readLineRange()) && (readOpcodeBase()) && (readOpcodeLengths()) && (readDirectories()) && (readFileEntries());
    }

    public final long getUnitLength()
    {
      return this.mUnitLength;
    }

    public final long getMinInstLength()
    {
      return this.mMinInstLength;
    }

    public final byte getLineBase()
    {
      return this.mLineBase;
    }

    public final long getLineRange()
    {
      return this.mLineRange;
    }

    public final long getOpcodeBase()
    {
      return this.mOpcodeBase;
    }

    public final Vector<DebugLineParser.FileEntry> getFileEntries()
    {
      return this.mFileEntries;
    }

    public final String getFullPath(long paramLong)
    {
      // Vector.get throws on an index outside the list, so file and directory numbers must come
      // from this header.
      DebugLineParser.FileEntry localFileEntry = this.mFileEntries.get((int)paramLong);
      String str1 = localFileEntry.getName();
      long l = localFileEntry.getDirIndex();
      String str2 = this.mDirectories.get((int)l).toString();
      // Joins directory and name with "/"; the result for slot 0 begins with ".".
      return str2 + "/" + str1;
    }
  }

  static final class FileEntry
  {
    private StringBuffer mName = new StringBuffer();
    private long mDirIndex = 0L;
    private boolean mValid = true;

    public FileEntry(StringBuffer paramStringBuffer)
    {
      this.mName = paramStringBuffer;
    }

    public FileEntry(BinaryFileReader paramBinaryFileReader)
    {
      this.mValid = readEntry(paramBinaryFileReader);
    }

    private boolean readEntry(BinaryFileReader paramBinaryFileReader)
    {
      boolean bool = false;
      try
      {
        while (true)
        {
          // NUL-terminated name followed by ULEB128 directory index, modification time and length.
          // Only the directory index is kept.
          char c = (char)paramBinaryFileReader.readByte();
          if (c == 0)
          {
            this.mDirIndex = DwarfReader.readUleb128(paramBinaryFileReader);
            DwarfReader.readUleb128(paramBinaryFileReader);
            DwarfReader.readUleb128(paramBinaryFileReader);
            return true;
          }
          this.mName.append(c);
        }
      }
      catch (Exception localException)
      {
        Logger.error(localException);
      }
      return bool;
    }

    public final String getName()
    {
      return this.mName.toString();
    }

    public final long getDirIndex()
    {
      return this.mDirIndex;
    }
  }
}
