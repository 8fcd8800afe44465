/*
 * Resolves names from a string table held in one region of a file. The region starts at offset and
 * runs for size bytes, and FileHelper maps it lazily on the first readString call. Each string is
 * read from a byte offset relative to the region start up to its zero byte. The mapping stays in
 * mappedBuffer until unmap clears it, and the next read then maps the region again.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;

import java.nio.MappedByteBuffer;

public final class MappedStringTable
{
  private String filePath;
  private long offset;
  private long size;
  private MappedByteBuffer mappedBuffer;

  public MappedStringTable(String filePath, long offset, long size)
  {
    this.filePath = null;
    this.offset = 0L;
    this.size = 0L;
    this.mappedBuffer = null;

    setFilePath(filePath);
    setOffset(offset);
    setSize(size);
  }

  private synchronized void setSize(long size)
  {
    this.size = size;
  }
  private synchronized void setOffset(long offset) {
    this.offset = offset;
  }
  private synchronized void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Dropping the reference only lets the buffer be reclaimed; a later readString calls
   * ensureMapped and maps the region again.
   */
  public final synchronized void unmap()
  {
    if (this.mappedBuffer != null)
      this.mappedBuffer = null;
  }

  private synchronized boolean ensureMapped()
  {
    boolean ok = false;
    int isValid;
    // A zero offset or a zero size counts as no table, so nothing is ever mapped and readString
    // returns null.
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
        // When mapping fails ok stays false, so readString returns null and the next call tries to
        // map again.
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
  public final synchronized String readString(long stringOffset)
  {
    String result = null;
    int isValid = 0;
    // Offsets outside [0, size) return null at once, without mapping the file.
    if ((stringOffset >= 0L) && (stringOffset < this.size))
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
      while (true) {
        // The index is relative to the mapped region: bytes m, a, i, n, 0 at offset 4 give "main".
        // Each byte becomes one char, with no multi-byte decoding.
        byte ch = this.mappedBuffer.get((int)(stringOffset + i));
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
