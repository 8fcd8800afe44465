/*
 * Holds one symbol range and converts it to and from one tab-separated text line. A range is a
 * start and end address, a function name, an optional source file with a line or line span, and an
 * optional extra field. parse fills the record it is called on and returns it. toString writes the
 * same layout with hex addresses and a trailing newline, so a written line parses back to the same
 * values. containsAddress tests the half-open range [address, endAddress).
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.utils.Logger;

public final class SymbolRecord
{
  /**
   * -1 marks a record with no address; toString then logs an error and returns null instead of a
   * line.
   */
  private long address = -1L;
  private long endAddress = 0L;
  private String functionName = null;
  private String sourceFile = null;
  private long line = -1L;
  /**
   * -1 means no end line; toString appends "-endLine" only when it differs from -1.
   */
  private long endLine = -1L;

  private String extra = null;

  public final boolean hasFunctionName()
  {
    boolean hasName = false;
    if (this.functionName != null) {
      hasName = true;
    }
    return hasName;
  }

  public final long getAddress() {
    return this.address;
  }
  public final long getEndAddress() {
    return this.endAddress; } 
  public final String getFunctionName() { 
    return this.functionName;
  }
  public final String getSourceFile() { 
    return this.sourceFile;
  }

  public final void setExtra(String extra) {
    this.extra = extra;
  }

  public final void setAddress(long addr) {
    this.address = addr;
  }
  public final void setEndAddress(long addr) {
    this.endAddress = addr;
  }
  public final void setFunctionName(String name) {
    this.functionName = name;
  }
  public final void setSourceFile(String file) {
    this.sourceFile = file;
  }
  public final void setLine(long line) {
    this.line = line;
  }
  public final void setEndLine(long line) {
    this.endLine = line;
  }

  public final long getEnd() {
    return this.endAddress;
  }
  public final void setEnd(long addr) {
    this.endAddress = addr;
  }
  // No column is kept: the DWARF row's column slot carries its end line.
  public final void setColumn(long line) {
    this.endLine = line;
  }
  // The function a DWARF range lies in; it shares the function column with setFunctionName.
  public final void setName(String name) {
    this.functionName = name;
  }

  // Parses a tab-separated line: start, end, function[, file:line[-endLine][, extra]]
  public final SymbolRecord parse(String entryLine)
  {
    // The record is filled in place. On failure null is returned, but fields set before the
    // failure keep their new values.
    SymbolRecord symbol = this;

    // Only the first line of the input is parsed.
    if (entryLine.contains("\n")) {
      entryLine = entryLine.substring(0, entryLine.indexOf("\n"));
    }
    String[] fields = entryLine.split("\t");
    if (fields.length < 3) {
      Logger.error("Failed to parse the string：%s", new Object[] { entryLine });
      symbol = null; return symbol;
    }

    // Addresses are hex without a prefix, so "1a0" gives 416. A non-hex field makes Long.parseLong
    // throw NumberFormatException, which is not caught here.
    this.address = Long.parseLong(fields[0], 16);
    this.endAddress = Long.parseLong(fields[1], 16);
    this.functionName = fields[2];
    // toString writes a missing name as "NoFunction", so that text reads back as null.
    if (this.functionName.equals("NoFunction")) {
      this.functionName = null;
    }

    if (fields.length > 3)
    {
      int index = fields[3].lastIndexOf(":");
      if (-1 == index) {
        Logger.error("Failed to parse the string：%s", new Object[] { entryLine });
        symbol = null; return symbol;
      }

      this.sourceFile = fields[3].substring(0, index);
      String[] lineNumbers = fields[3].substring(index + 1).split("-");
      // toString writes a negative line as "-N", which splits into "" and "N". Here it is rebuilt
      // as -N, so "a.c:-7" gives line -7.
      if (lineNumbers[0].isEmpty()) {
        this.line = (-1 * Long.parseLong(lineNumbers[1]));
      }
      else {
        this.line = Long.parseLong(lineNumbers[0]);

        if (lineNumbers.length > 1) {
          this.endLine = Long.parseLong(lineNumbers[1]);
        }
      }
      
      if (fields.length > 4) {
        this.extra = fields[4];
      }
    }

    return symbol;
  }

  @Override
  public final String toString()
  {
    String result = null;
    if (-1L != this.address) {
      StringBuilder builder = new StringBuilder();

      builder.append(Long.toHexString(this.address)).append("\t");
      
      builder.append(Long.toHexString(this.endAddress)).append("\t");
      
      if (this.functionName != null) {
        builder.append(this.functionName);
      }
      else {
        builder.append("NoFunction");
      }

      // Line numbers and extra are written only when there is a source file; without one the line
      // ends after the function name.
      if (this.sourceFile != null) {
        builder.append("\t");

        StringBuilder pathAndNumbers = new StringBuilder();
        if (this.sourceFile != null) {
          pathAndNumbers.append(this.sourceFile).append(":").append(this.line);

          if (-1L != this.endLine) {
            pathAndNumbers.append("-").append(this.endLine);
          }
        }
        builder.append(pathAndNumbers.toString());
        
        if (this.extra != null) {
          builder.append("\t").append(this.extra);
        }
      }
      builder.append("\n");

      result = builder.toString();
    } else {
      Logger.error("The symbol has no address!", new Object[0]);
    }
    return result;
  }

  public final boolean containsAddress(long addr) {
    boolean result = false;
    // With address 0x100 and endAddress 0x180, 0x17f is inside and 0x180 is not.
    if ((addr >= this.address) && (addr < this.endAddress)) {
      result = true;
    }
    return result;
  }
}
