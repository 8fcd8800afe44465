package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;

import java.nio.MappedByteBuffer;

/**
 * A string table region of a file, addressed by offsets relative to the region start. The region
 * is memory-mapped on the first read and kept mapped after that.
 */
public final class MappedStringTable
{
  private String filePath;
  private long offset;
  private long size;
  private MappedByteBuffer mappedBuffer;

  public MappedStringTable(String paramString, long paramLong1, long paramLong2)
  {
    this.filePath = null;
    this.offset = 0L;
    this.size = 0L;
    this.mappedBuffer = null;

    setFilePath(paramString);
    setOffset(paramLong1);
    setSize(paramLong2);
  }

  private synchronized void setSize(long paramLong)
  {
    this.size = paramLong;
  }
  private synchronized void setOffset(long paramLong) {
    this.offset = paramLong;
  }
  private synchronized void setFilePath(String paramString) {
    this.filePath = paramString;
  }

  public final synchronized void unmap()
  {
    if (this.mappedBuffer != null)
      this.mappedBuffer = null;
  }

  /**
   * Maps the region on first use. Returns false when offset or size is zero, so an unset region is
   * never mapped. Also returns false when the mapping call returns null.
   */
  private synchronized boolean ensureMapped()
  {
    boolean ok = false;
    int isValid;
    if ((0L != this.offset) && (0L != this.size))
      isValid = 1;
    else
      isValid = 0;
    if (isValid != 0) {
      boolean isMapped;
      if (this.mappedBuffer != null)
        isMapped = true;
      else
        isMapped = false;
      if (!isMapped) {
        this.mappedBuffer = FileHelper.mapSymtabIndexFile(this.filePath, this.offset, this.size);
        if (this.mappedBuffer == null) {
          ok = isMapped;
        }
        else {
          ok = true;
        }
      }
      else {
        ok = true;
      }
    }
    return ok;
  }

  // Reads a zero-terminated string starting at the given offset in the table.
  public final synchronized String readString(long paramLong)
  {
    String result = null;
    int isValid = 0;
    // Offsets outside [0, size) give null without touching the file.
    if ((paramLong >= 0L) && (paramLong < this.size))
      isValid = 1;
    else
      isValid = 0;
    if (isValid == 0) {
      return result;
    }

    boolean ok = false;
    if ((this.mappedBuffer != null) ||
            (ensureMapped())) {
      ok = true;
    }
    if (ok) {
      long i = 0L;
      StringBuffer stringBuffer = new StringBuffer();
      // Reads until a zero byte. Each byte is widened to one char, with no charset decoding.
      while (true) {
        byte ch = this.mappedBuffer.get((int)(paramLong + i));
        if (ch == 0) {
          break;
        }
        stringBuffer.append((char)ch);

        i += 1L;
      }
      result = stringBuffer.toString();
    }
    return result;
  }
}
