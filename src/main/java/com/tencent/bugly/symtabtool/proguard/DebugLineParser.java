/*
 * Turns one unit of a DWARF line-number program, read from a region of a binary file, into a list
 * of address-to-source-line rows. A caller sets the address width with setAddressBits and then
 * calls findRows. findRows opens the file and seeks to the section start, then moves to the
 * requested unit and calls parseRows. parseRows reads the unit header (DebugLineHeader, whose
 * directory and FileEntry tables resolve file names) and then runs the opcodes. The opcode
 * handlers update the shared address, file and line registers and call emitRow, which appends rows
 * or merges them into the last row.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.BinaryFileReader;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import com.tencent.bugly.symtabtool.common.utils.Utils;

import java.io.IOException;
import java.util.Vector;

public final class DebugLineParser
{
  /**
   * Address, file, line and is_stmt registers of the line state machine; resetState restores them
   * to these starting values.
   */
  private long mAddress = 0L;
  private long mFileRegister = 1L;
  private long mLineRegister = 1L;
  private boolean mIsStmt = false;
  private Vector<LineRow> mRows = null;
  private DebugLineHeader mHeader = null;
  private String mFilePath = null;
  /**
   * Start and size of the line section within the file; a unit offset passed to findRows must fall
   * inside this size.
   */
  private long mOffset = 0L;
  private long mLength = 0L;
  /**
   * Stays 0 until setAddressBits is called, and findRows returns null while it is 0.
   */
  private long mAddressBits = 0L;
  private BinaryFileReader mReader = null;

  public DebugLineParser(String filePath, long offset, long length)
  {
    setFilePath(filePath);
    setOffset(offset);
    setLength(length);
  }

  private synchronized void resetState()
  {
    this.mAddress = 0L;
    this.mFileRegister = 1L;
    this.mLineRegister = 1L;
    this.mIsStmt = false;
  }

  public final String getFileName(int fileIndex)
  {
    return this.mHeader == null ? null : this.mHeader.getFullPath(fileIndex);
  }

  public final long getAddressBits()
  {
    return this.mAddressBits;
  }

  /**
   * Takes either a byte count or a bit count: 4 or 32 gives 32, and 8 or 64 gives 64. Any other
   * value, such as 16, falls back to 32 with a warning.
   */
  public final synchronized void setAddressBits(long addressBits)
  {
    switch ((int)addressBits)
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

  private synchronized void setLength(long length)
  {
    this.mLength = length;
  }

  private synchronized void setOffset(long offset)
  {
    this.mOffset = offset;
  }

  private synchronized void setFilePath(String filePath)
  {
    this.mFilePath = filePath;
  }

  private synchronized void reset()
  {
    this.mHeader = null;
    this.mRows = null;
    // Clears the rows and header of the previous unit, so each parseRows call starts from the
    // register values the line program expects.
    this.mReader.reset();
    resetState();
  }

  public final synchronized void closeReader()
  {
    if ((this.mReader != null) && (this.mReader.isClosed()))
      this.mReader = null;
  }

  /**
   * Needs a non-negative offset and a positive length. It opens a new reader on the file path and
   * positions it at the section start. It returns false if the reader cannot be created or the
   * seek fails, and the constructor's exception is logged rather than thrown.
   */
  private synchronized boolean openAndSeek()
  {
    boolean opened = false;
    if ((this.mOffset >= 0L) && (this.mLength > 0L))
    {
      if (this.mReader != null)
        closeReader();
      try
      {
        this.mReader = new BinaryFileReader(this.mFilePath);
      }
      catch (Exception e)
      {
        Logger.error(e);
        return opened;
      }
      if (this.mReader.seek(this.mOffset))
        opened = true;
    }
    return opened;
  }

  /**
   * Returns null unless the address width is set and unitOffset lies in [0, length). It also
   * returns null if opening, seeking or parsing fails. Each call opens a fresh reader, so calls
   * can come in any order.
   */
  public final synchronized Vector<LineRow> findRows(long unitOffset)
  {
    Vector<LineRow> rows = null;
    if ((0L != this.mAddressBits) && (unitOffset >= 0L) && (unitOffset < this.mLength))
    {
      if (!openAndSeek())
        closeReader();
      else if (!this.mReader.seek(unitOffset))
        closeReader();
      else
        rows = parseRows();
    }
    return rows;
  }

  private synchronized Vector<LineRow> parseRows()
  {
    Vector<LineRow> rows = null;
    if ((this.mReader != null) || (openAndSeek()))
    {
      // Position relative to the section start; parsing only goes ahead while bytes of the section
      // remain after it.
      long position = this.mReader.getPosition() - this.mOffset;
      if (this.mLength - position > 0L)
      {
        reset();
        this.mRows = new Vector<>();
        this.mHeader = new DebugLineHeader(this.mReader);
        // Rows are returned only if both the header and every opcode parse; on any failure the
        // caller gets null.
        if ((this.mHeader.parse()) && (parseOpcodes()))
          rows = this.mRows;
      }
    }
    return rows;
  }

  private synchronized boolean parseOpcodes()
  {
    boolean ok = false;
    boolean handled = false;
    // Keeps dispatching until the reader's absolute position reaches the header's unit length. A
    // single opcode that fails to parse stops the whole unit with false.
    while (this.mHeader.getUnitLength() - this.mReader.getAbsolutePosition() > 0L)
    {
      byte opcode;
      try
      {
        opcode = this.mReader.readByte();
      }
      catch (IOException e)
      {
        Logger.error(e);
        return ok;
      }
      // 0 introduces an extended opcode, values below the opcode base are standard ones, the rest are special
      if (opcode == 0)
        handled = handleExtendedOpcode();
      else if ((opcode > 0) && (opcode < this.mHeader.getOpcodeBase()))
        handled = handleStandardOpcode(opcode);
      else
        handled = handleSpecialOpcode(opcode);
      if (!handled)
      {
        Logger.debug("Faile to parse opcode of debug line");
        return ok;
      }
    }
    ok = true;
    return ok;
  }

  /**
   * Bytes that are negative in Java (128 and up) also arrive here from parseOpcodes. Example with
   * opcodeBase 13, lineBase -5, lineRange 14 and minInstLength 1: opcode 75 gives adjusted 62, so
   * line advances by -5 + 62 % 14 = +1 and address by 62 / 14 = 4.
   */
  private synchronized boolean handleSpecialOpcode(byte opcode)
  {
    boolean ok = false;
    long unsignedOpcode = Utils.unsignedToLong(opcode);
    if (unsignedOpcode < this.mHeader.getOpcodeBase())
    {
      Logger.debug("Faile to special opcode of debug line");
    }
    else
    {
      long adjustedOpcode = unsignedOpcode - this.mHeader.getOpcodeBase();
      long lineAdvance = this.mHeader.getLineBase() + adjustedOpcode % this.mHeader.getLineRange();
      long addressAdvance = adjustedOpcode / this.mHeader.getLineRange() * this.mHeader.getMinInstLength();
      this.mLineRegister = (lineAdvance + this.mLineRegister);
      this.mAddress = (addressAdvance + this.mAddress);
      emitRow();
      ok = true;
    }
    return ok;
  }

  private synchronized boolean handleStandardOpcode(byte opcode)
  {
    boolean ok = false;
    if (Utils.unsignedToLong(opcode) >= this.mHeader.getOpcodeBase())
    {
      Logger.debug("Faile to standard opcode of debug line");
    }
    else
    {
      try
      {
        switch (opcode)
        {
        // Copy: appends the current registers as a row without changing them.
        case 1:
          emitRow();
          break;
        case 2:
          // advance_pc: the ULEB128 operand counts instructions, so it is scaled by the minimum
          // instruction length.
          this.mAddress = (DwarfReader.readUleb128(this.mReader) * this.mHeader.getMinInstLength() + this.mAddress);
          break;
        case 3:
          this.mLineRegister = (DwarfReader.readSleb128(this.mReader) + this.mLineRegister);
          break;
        case 4:
          this.mFileRegister = DwarfReader.readUleb128(this.mReader);
          break;
        case 5:
          // Column operand is read only to keep the reader aligned; columns are not tracked.
          DwarfReader.readUleb128(this.mReader);
          break;
        case 6:
          // Flips is_stmt rather than setting it; the flag is never read when rows are built.
          this.mIsStmt = (!this.mIsStmt);
          break;
        case 7:
        case 10:
        case 11:
          break;
        case 8:
          // const_add_pc adds the address step of special opcode 255. With opcodeBase 13,
          // lineRange 14 and minInstLength 1, that is 242 / 14 = 17 bytes.
          this.mAddress = ((255L - this.mHeader.getOpcodeBase()) / this.mHeader.getLineRange() * this.mHeader.getMinInstLength() + this.mAddress);
          break;
        case 9:
          // fixed_advance_pc adds an unscaled 2-byte operand.
          this.mAddress += this.mReader.readUnsignedShort();
          break;
        case 12:
          DwarfReader.readUleb128(this.mReader);
          break;
        default:
          // Standard opcodes from 13 up to the opcode base have no case here, so they end parsing
          // even though their lengths are in the header.
          Logger.debug("Faile to standard opcode of debug line for code: %x", new Object[] { Byte.valueOf(opcode) });
          return ok;
        }
        ok = true;
      }
      catch (IOException e)
      {
        Logger.error(e);
      }
    }
    return ok;
  }

  private synchronized boolean handleExtendedOpcode()
  {
    boolean ok = false;
    try
    {
      // The length prefix of the extended opcode is read and ignored; each case below reads its
      // own operands.
      DwarfReader.readUleb128(this.mReader);
      long subOpcode = this.mReader.readUnsigned();
      switch ((int)subOpcode)
      {
      case 1:
        // End of sequence resets the registers without emitting a row.
        resetState();
        break;
      case 2:
        if (32L == this.mAddressBits)
        {
          // Set address reads 4 or 8 bytes depending on the configured address width.
          this.mAddress = this.mReader.readUnsignedInt();
          break;
        }
        if (64L == this.mAddressBits)
        {
          this.mAddress = this.mReader.readLong();
          break;
        }
        Logger.warn("Address bits error");
        return ok;
      case 3:
      {
        // Define file appends a new entry, so later set_file operands can refer to it by the next
        // index.
        DebugLineParser.FileEntry fileEntry = new DebugLineParser.FileEntry(this.mReader);
        if (!fileEntry.mValid)
          return ok;
        this.mHeader.getFileEntries().add(fileEntry);
        break;
      }
      case 4:
        // Discriminator operand is consumed and dropped.
        DwarfReader.readUleb128(this.mReader);
        break;
      default:
        Logger.debug("Faile to extended opcode of debug line for code: %x", new Object[] { Long.valueOf(subOpcode) });
        return ok;
      }
      ok = true;
    }
    catch (IOException e)
    {
      Logger.error(e);
    }
    return ok;
  }

  private synchronized void emitRow()
  {
    LineRow row = new LineRow();
    String fileName = this.mHeader.getFullPath(this.mFileRegister);
    if (!this.mRows.isEmpty())
    {
      LineRow lastRow = this.mRows.lastElement();
      if (lastRow.getFileName().equals(fileName))
      {
        if (lastRow.getAddress() == this.mAddress)
        {
          if (lastRow.getLine() != this.mLineRegister)
          {
            if (0L == lastRow.getLine())
            {
              lastRow.setLine(this.mLineRegister);
              return;
            }
            lastRow.setEndLine(this.mLineRegister);
          }
          return;
        }
      }
      else if (lastRow.getAddress() == this.mAddress)
      {
        lastRow.setAddress(this.mAddress);
        lastRow.setLine(this.mLineRegister);
        lastRow.setFileName(fileName);
        return;
      }
    }
    row.setAddress(this.mAddress);
    row.setLine(this.mLineRegister);
    row.setFileName(fileName);
    this.mRows.add(row);
  }

  public static final class LineRow
  {
    /**
     * A value of -1 marks a field that has not been set; mEndLine stays -1 unless a second line is
     * merged at the same address.
     */
    private long mAddress = -1L;
    private long mLine = -1L;
    private long mEndLine = -1L;
    private String mFileName = null;

    public final synchronized void setAddress(long address)
    {
      this.mAddress = address;
    }

    public final synchronized void setLine(long line)
    {
      this.mLine = line;
    }

    /**
     * An end line of 0 is ignored. The two values are swapped where needed so that line is never
     * above end line.
     */
    public final synchronized void setEndLine(long endLine)
    {
      if (0L != endLine)
      {
        if (endLine < this.mLine)
        {
          this.mEndLine = this.mLine;
          this.mLine = endLine;
        }
        else
        {
          this.mEndLine = endLine;
        }
      }
    }

    public final synchronized void setFileName(String fileName)
    {
      this.mFileName = fileName;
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

    public DebugLineHeader(BinaryFileReader reader)
    {
      setReader(reader);
    }

    private synchronized boolean readUnitLength()
    {
      boolean ok = true;
      try
      {
        // A 32-bit length of 0xFFFFFFFF marks the 64-bit format. The real length then follows in 8
        // bytes, and mOffsetSize records which width later offset fields use.
        this.mUnitLength = this.mReader.readUnsignedInt();
        this.mOffsetSize = 32L;
        if (0xFFFFFFFFL == this.mUnitLength)
        {
          this.mOffsetSize = 64L;
          this.mUnitLength = this.mReader.readLong();
        }
        this.mReader.reset();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readVersion()
    {
      boolean ok = true;
      try
      {
        this.mVersion = this.mReader.readUnsignedShort();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    /**
     * Reads header_length with the width chosen in readUnitLength and discards it, since every
     * header field is then read in order.
     */
    private synchronized boolean skipHeaderLength()
    {
      boolean ok = true;
      try
      {
        if (32L == this.mOffsetSize)
          this.mReader.readUnsignedInt();
        else if (64L == this.mOffsetSize)
          this.mReader.readLong();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readMinInstLength()
    {
      boolean ok = true;
      try
      {
        this.mMinInstLength = this.mReader.readUnsigned();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    /**
     * The maximum-ops-per-instruction byte exists only in version 4 headers; parse calls this for
     * that version alone.
     */
    private synchronized boolean skipMaxOps()
    {
      boolean ok = true;
      try
      {
        this.mReader.readUnsigned();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    /**
     * Discards the default_is_stmt byte, so mIsStmt always starts false.
     */
    private synchronized boolean skipField()
    {
      boolean ok = true;
      try
      {
        this.mReader.readUnsigned();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readLineBase()
    {
      boolean ok = true;
      try
      {
        // Line base is signed, so it is kept as a byte; special opcodes use it as a negative or
        // positive line step.
        this.mLineBase = this.mReader.readByte();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readLineRange()
    {
      boolean ok = true;
      try
      {
        this.mLineRange = this.mReader.readUnsigned();
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readOpcodeBase()
    {
      boolean ok = false;
      try
      {
        this.mOpcodeBase = this.mReader.readUnsigned();
      }
      catch (IOException e)
      {
        Logger.error(e);
        return ok;
      }
      // An opcode base of 0 is rejected, because readOpcodeLengths sizes its array as opcodeBase -
      // 1.
      if (this.mOpcodeBase <= 0L)
        Logger.debug("Failed to parse opcode base: opcodeBase is less than 1");
      else
        ok = true;
      return ok;
    }

    private synchronized boolean readOpcodeLengths()
    {
      // One length byte for each standard opcode from 1 to opcodeBase - 1; for example, base 13
      // gives 12 bytes.
      this.mOpcodeLengths = new byte[(int)(-1L + this.mOpcodeBase)];
      return this.mReader.readBytes(this.mOpcodeLengths);
    }

    private synchronized boolean readDirectories()
    {
      // Index 0 is ".", so directory indices from file entries address this vector directly.
      this.mDirectories.add(new StringBuffer("."));
      boolean ok;
      try
      {
        // the list of include directories ends with an empty string
        while (true)
        {
          char c = (char)this.mReader.readByte();
          if (c == 0)
            return true;
          StringBuffer directory = new StringBuffer();
          for (; c != 0; c = (char)this.mReader.readByte())
            directory.append(c);
          this.mDirectories.add(directory);
        }
      }
      catch (IOException e)
      {
        Logger.error(e);
        ok = false;
      }
      return ok;
    }

    private synchronized boolean readFileEntries()
    {
      boolean ok = false;
      // Placeholder at index 0 so that the 1-based file register indexes the vector without
      // adjustment.
      this.mFileEntries.add(new DebugLineParser.FileEntry(new StringBuffer(".")));
      try
      {
        // the list of file entries ends with an empty name
        while (true)
        {
          char c = (char)this.mReader.readByte();
          if (c == 0)
            return true;
          DebugLineParser.FileEntry fileEntry = new DebugLineParser.FileEntry(this.mReader);
          if (!fileEntry.mValid)
            return ok;
          // The first character was read to test for the terminator, so it is put back in front of
          // the name that FileEntry read.
          fileEntry.mName.insert(0, c);
          this.mFileEntries.add(fileEntry);
        }
      }
      catch (IOException e)
      {
        Logger.error(e);
      }
      return ok;
    }

    private synchronized void setReader(BinaryFileReader reader)
    {
      this.mReader = reader;
    }

    public final boolean parse()
    {
      // Steps run in the on-disk order of header fields and stop at the first one that fails. The
      // version test skips skipMaxOps unless the version is 4.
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

    /**
     * Joins the directory and file name with "/". An index outside either vector makes Vector.get
     * throw.
     */
    public final String getFullPath(long fileIndex)
    {
      DebugLineParser.FileEntry fileEntry = this.mFileEntries.get((int)fileIndex);
      String name = fileEntry.getName();
      long dirIndex = fileEntry.getDirIndex();
      String directory = this.mDirectories.get((int)dirIndex).toString();
      return directory + "/" + name;
    }
  }

  static final class FileEntry
  {
    private StringBuffer mName = new StringBuffer();
    private long mDirIndex = 0L;
    private boolean mValid = true;

    public FileEntry(StringBuffer name)
    {
      this.mName = name;
    }

    public FileEntry(BinaryFileReader reader)
    {
      this.mValid = readEntry(reader);
    }

    /**
     * Reads a NUL-terminated name, then three ULEB128 values: directory index, modification time
     * and length. Only the directory index is kept. Any exception leaves the entry invalid.
     */
    private boolean readEntry(BinaryFileReader reader)
    {
      boolean ok = false;
      try
      {
        while (true)
        {
          char c = (char)reader.readByte();
          if (c == 0)
          {
            this.mDirIndex = DwarfReader.readUleb128(reader);
            DwarfReader.readUleb128(reader);
            DwarfReader.readUleb128(reader);
            return true;
          }
          this.mName.append(c);
        }
      }
      catch (Exception e)
      {
        Logger.error(e);
      }
      return ok;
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
