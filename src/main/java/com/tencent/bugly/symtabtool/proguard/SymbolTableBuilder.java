/*
 * Collects symbol records, orders them by start address and hands them back one at a time through
 * nextSymbol. When inMemory is true, addSymbol buffers records and spills each 100000-record batch
 * to a sorted temp file. finishBuild then spills the rest and merges every temp file into a fresh
 * output file, dropping overlapping ranges, and nextSymbol streams that file line by line. When
 * inMemory is false, records stay in the vector and finishBuild just sorts it. close removes the
 * output file.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;
import com.tencent.bugly.symtabtool.common.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public final class SymbolTableBuilder
{
  /**
   * Static, so the mode is shared by every builder in the process.
   */
  private static boolean inMemory = true;

  private File outputFile = null;

  private BufferedReader reader = null;

  private Vector<File> tempFiles = null;

  /**
   * Counts records accepted by addSymbol until finishBuild. startNewOutput then resets it, and the
   * merge counts only the records written to the output.
   */
  private long count = 0L;

  private Vector<SymbolRecord> symbols = new Vector();

  /**
   * Compares start addresses only, so in the merge TreeMap two records with the same start are the
   * same key.
   */
  private final Comparator<SymbolRecord> symbolOrder = new Comparator() { 
    @Override
    public final int compare(Object o1, Object o2) {
      SymbolRecord record1 = (SymbolRecord)o1;
      SymbolRecord record2 = (SymbolRecord)o2;
      return record1.getAddress() < record2.getAddress() ? -1 : (record1.getAddress() == record2.getAddress() ? 0 : 1);
    }
  };
  /**
   * Next position in symbols for nextSymbol when inMemory is false.
   */
  private int readIndex = 0;

  /**
   * Set by readSymbol on any read error and by the merge on a write error. mergeTempFiles clears
   * it first and reports failure if it is set at the end.
   */
  private boolean ioFailed = false;

  public SymbolTableBuilder()
  {
    this.count = 0L;
    this.tempFiles = new Vector();
  }

  public final synchronized long getCount()
  {
    return this.count;
  }

  public final synchronized boolean isEmpty() {
    boolean isEmpty = false;
    if (0L == this.count) {
      isEmpty = true;
    }
    return isEmpty;
  }

  public final synchronized SymbolRecord nextSymbol()
  {
    SymbolRecord record = null;
    // The reader opens lazily. Once the file is exhausted it is closed and nulled, so the next
    // call reopens the output file and starts again from the first record.
    if (inMemory) {
      boolean hasReader = false;
      if (this.reader != null) {
        hasReader = true;
      }
      else
        hasReader = openReader();
      if (hasReader) {
        record = readSymbol(this.reader);
        if (record == null) {
          FileHelper.closeFile(this.reader);
          this.reader = null;
        }
      }
    }
    else
    {
      int i = this.readIndex;
      // readIndex keeps advancing past the end, so in this mode every call after the last record
      // returns null.
      this.readIndex += 1;
      if (i < this.symbols.size()) {
        record = this.symbols.elementAt(i);
      }
    }
    return record;
  }

  private synchronized boolean openReader()
  {
    boolean opened = false;
    if (inMemory) {
      // With no output file yet, pending records or temp files run finishBuild first. If nothing
      // was ever added, no reader opens and false is returned.
      if ((this.outputFile != null) || (((!this.symbols.isEmpty()) || (!this.tempFiles.isEmpty())) && (finishBuild()))) {
        this.reader = FileHelper.openFileReader(this.outputFile);
        if (this.reader == null) {
          Logger.error("SymbolTable: Failed to open symtab file！", new Object[0]);
        } else {
          opened = true;
        }
      }
    } else {
      this.readIndex = 0;
      opened = true;
    }
    return opened;
  }

  private synchronized void startNewOutput()
  {
    // An earlier output file becomes a merge input, so calling finishBuild again folds the
    // previous result into the new one.
    if (this.outputFile != null) {
      this.tempFiles.add(this.outputFile);
    }
    this.count = 0L;
    this.outputFile = FileHelper.createTempFile("symtab", ".symtab");

    // An open reader points at the replaced file, so it is closed and nextSymbol will reopen on
    // the new one.
    if (this.reader != null) {
      FileHelper.closeFile(this.reader);
      this.reader = null;
    }
  }

  public final synchronized boolean finishBuild()
  {
    boolean isFinished = false;
    if (inMemory) {
      // Records still buffered go to one more temp file before the merge.
      if (!sortAndSpill(this.symbols)) {
        isFinished = false;
      } else {
        startNewOutput();

        isFinished = mergeTempFiles();
      }

    }
    else
    {
      Collections.sort(this.symbols, this.symbolOrder);

      isFinished = true;
    }

    return isFinished;
  }

  private synchronized boolean fillMap(TreeMap<SymbolRecord, BufferedReader> treeMap, Vector<BufferedReader> readers)
  {
    for (BufferedReader reader : readers)
    {
      SymbolRecord symbol = readSymbol(reader);
      while (symbol != null) {
        // Records whose start is already a key are skipped until one fits, so each reader has at
        // most one record in the map. A reader whose remaining records all collide adds none.
        if (!treeMap.containsKey(symbol)) {
          treeMap.put(symbol, reader);
          break;
        }
        symbol = readSymbol(reader);
      }
    }
    return true;
  }

  // Merges the sorted temp files into the output file, skipping overlapping and low addresses.
  private synchronized boolean mergeTempFiles()
  {
    boolean isMerged = false;
    Vector<BufferedReader> readers = FileHelper.openFiles(this.tempFiles);
    if (readers == null) {
      Logger.error("SymbolTable: Failed to open temp file！", new Object[0]);
    } else {
      BufferedWriter writer = FileHelper.openFileWriter(this.outputFile);
      if (writer == null) {
        Logger.error("SymbolTable: Failed to open symtab file！", new Object[0]);
        FileHelper.closeFiles(readers);
      } else
      {
        // The map holds the current head record of each temp file, keyed by start. firstEntry is
        // the lowest start across all files, which makes this a k-way merge of already sorted
        // inputs.
        TreeMap<SymbolRecord, BufferedReader> treeMap = new TreeMap(this.symbolOrder);

        this.ioFailed = false;
        fillMap(treeMap, readers);

        SymbolRecord last = new SymbolRecord();

        while (!treeMap.isEmpty()) {
          Map.Entry entry = treeMap.firstEntry();

          SymbolRecord symbol = (SymbolRecord)entry.getKey();
          // A record is kept only if its start lies outside the last written range and is at least
          // 256. After writing [0x1000, 0x1080), a record at 0x1040 is dropped and one at 0x1080
          // is written. The fresh SymbolRecord spans only -1, so the first record at 256 or above
          // is always written.
          if ((!last.containsAddress(symbol.getAddress())) && 
            (symbol.getAddress() >= 256L)) {
            if (!writeSymbol(writer, symbol)) {
              this.ioFailed = true;
              break;
            }
            this.count += 1L;
            last = symbol;
          }

          BufferedReader reader = (BufferedReader)entry.getValue();
          // After the head leaves the map, the same reader supplies its next record, again
          // skipping starts that are already keys.
          treeMap.remove(symbol);
          symbol = readSymbol(reader);
          while (symbol != null) {
            if (!treeMap.containsKey(symbol)) {
              treeMap.put(symbol, reader);
              break;
            }
            symbol = readSymbol(reader);
          }
        }

        FileHelper.closeFiles(readers);
        // Temp files, including any earlier output file, are deleted even when a write failed.
        deleteTempFiles();

        if (!FileHelper.closeFile(writer)) {
          Logger.error("SymbolTable: Failed to close symtab file！", new Object[0]);
        }

        isMerged = !this.ioFailed;
      }
    }
    return isMerged;
  }

  private synchronized void deleteTempFiles()
  {
    for (File tempFile : this.tempFiles) {
      tempFile.delete();
    }
    this.tempFiles.clear();
  }

  public final synchronized void close()
  {
    if (this.reader != null) {
      FileHelper.closeFile(this.reader);
      this.reader = null;
    }
    if (this.outputFile != null) {
      this.outputFile.delete();
      this.outputFile = null;
    }
  }

  /**
   * Returns null at end of file, on a read error, and when parse rejects the line. A rejected line
   * therefore ends reading from that reader just like end of file.
   */
  private synchronized SymbolRecord readSymbol(BufferedReader reader)
  {
    SymbolRecord symbol = null;
    try {
      String line = reader.readLine();
      if (line != null) {
        symbol = new SymbolRecord().parse(line);
      }
    } catch (IOException e) {
      Logger.exception(e);
      this.ioFailed = true;
    }
    return symbol;
  }

  private synchronized boolean writeSymbol(BufferedWriter writer, SymbolRecord symbol)
  {
    boolean result = false;
    if (symbol.toString() == null) {
      Logger.error("SymbolTable: Failed to write symbol to file！", new Object[0]);
    } else {
      try {
        writer.write(symbol.toString());
        result = true;
      } catch (IOException e) {
        Logger.exception(e);
      }
    }
    return result;
  }

  private synchronized boolean sortAndSpill(Vector<SymbolRecord> symbols)
  {
    boolean result = false;
    // An empty batch writes no file and counts as success.
    if (symbols.isEmpty()) {
      result = true;
    } else {
      Collections.sort(symbols, this.symbolOrder);

      // The file is listed in tempFiles before it is written, so mergeTempFiles opens and deletes
      // it even if writing stops partway.
      File tempFile = FileHelper.createTempFile("symtab", null);
      if (tempFile == null) {
        result = false;
      } else {
        this.tempFiles.add(tempFile);

        BufferedWriter writer = FileHelper.openFileWriter(tempFile);
        if (writer == null) {
          Logger.error("SymbolTable: Failed to open file！", new Object[0]);
          result = false;
        } else {
          for (SymbolRecord symbol : symbols) {
            if (!writeSymbol(writer, symbol)) {
              Logger.error("SymbolTable: Failed to write symbol to file！", new Object[0]);
              FileHelper.closeFile(writer);
              return false;
            }
          }
          if (!FileHelper.closeFile(writer)) {
            Logger.warn("SymbolTable: Failed to close file！", new Object[0]);
          }
          result = true;
        }
      }
    }
    return result;
  }

  public final synchronized boolean addSymbol(SymbolRecord symbol)
  {
    boolean result = false;
    if (symbol == null) {
      result = false;
    } else {
      // Records starting below 256 are dropped but still reported as added, so addSymbols does not
      // stop on them.
      if (symbol.getAddress() < 256L) {
        result = true;
      } else {
        // The spill happens before the add, so each spilled batch holds exactly 100000 records and
        // the new record starts the next batch.
        if ((inMemory) && (this.symbols.size() >= 100000L)) {
          if (!sortAndSpill(this.symbols)) {
            result = false;
            return result;
          } else {
            this.symbols.clear();
          }
        }
        this.count += 1L;
        result = this.symbols.add(symbol);
      }
    }
    return result;
  }

  public final synchronized boolean addSymbols(Vector<SymbolRecord> records) {
    boolean result = false;
    if (records == null)
      result = false;
    else {
      result = true;
      for (SymbolRecord symbol : records)
      {
        // Stops at the first failure; records added before it stay in the builder.
        if (!addSymbol(symbol)) {
          result = false;
          break;
        }
      }
    }
    
    return result;
  }
}
