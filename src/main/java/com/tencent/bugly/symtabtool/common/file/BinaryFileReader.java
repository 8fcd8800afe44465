package com.tencent.bugly.symtabtool.common.file;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file front to back in one byte order. seek skips forward from the current position and
 * getPosition gives the absolute position. Apart from the position, a read count tells how many
 * bytes were read since the last reset, so a parser can measure how much of a unit it consumed.
 */
public final class BinaryFileReader {
    /**
     * ELF's EI_DATA value for a big-endian file.
     */
    private static final long BIG_ENDIAN = 2L;

    private final InputStream in;
    private final boolean bigEndian;
    private long position = 0L;
    private long readCount = 0L;
    private boolean closed = false;

    public BinaryFileReader(String path) throws IOException {
        this(path, 1L);
    }

    /**
     * byteOrder is ELF's EI_DATA value: 2 reads big-endian numbers, any other value little-endian.
     */
    public BinaryFileReader(String path, long byteOrder) throws IOException {
        this.in = new BufferedInputStream(new FileInputStream(path));
        this.bigEndian = BIG_ENDIAN == byteOrder;
    }

    /**
     * Skips count bytes forward from the current position. False for a negative count or an I/O error.
     */
    public boolean seek(long count) {
        if (count < 0) {
            return false;
        }
        try {
            in.skipNBytes(count);
        } catch (IOException e) {
            return false;
        }
        position += count;
        return true;
    }

    public long getPosition() {
        return position;
    }

    public long getReadCount() {
        return readCount;
    }

    /**
     * The same as getReadCount: bytes read since the last reset, not the file position.
     */
    public long getAbsolutePosition() {
        return readCount;
    }

    public void resetReadCount() {
        readCount = 0L;
    }

    public void reset() {
        resetReadCount();
    }

    public byte readByte() throws IOException {
        int value = in.read();
        if (value < 0) {
            throw new EOFException();
        }
        position++;
        readCount++;
        return (byte) value;
    }

    public int readUnsignedByte() throws IOException {
        return readByte() & 0xFF;
    }

    public int readUnsigned() throws IOException {
        return readUnsignedByte();
    }

    public short readShort() throws IOException {
        return (short) readNumber(2);
    }

    public int readUnsignedShort() throws IOException {
        return (int) readNumber(2);
    }

    public int readInt() throws IOException {
        return (int) readNumber(4);
    }

    public long readUnsignedInt() throws IOException {
        return readNumber(4);
    }

    /**
     * Reads 4 bytes, as a C unsigned long of a 32-bit target; ELF note header words are 4 bytes in
     * both classes.
     */
    public long readUnsignedLong() throws IOException {
        return readNumber(4);
    }

    public long readLong() throws IOException {
        return readNumber(8);
    }

    private long readNumber(int size) throws IOException {
        long value = 0L;
        for (int i = 0; i < size; i++) {
            long b = readByte() & 0xFFL;
            value = bigEndian ? (value << 8) | b : value | (b << (8 * i));
        }
        return value;
    }

    /**
     * Fills the whole buffer; false when the file ends first or on an I/O error.
     */
    public boolean read(byte[] buffer) {
        try {
            int count = in.readNBytes(buffer, 0, buffer.length);
            position += count;
            readCount += count;
            return count == buffer.length;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean readFully(byte[] buffer) {
        return read(buffer);
    }

    public boolean readBytes(byte[] buffer) {
        return read(buffer);
    }

    /**
     * True once the file is closed, including by an earlier call.
     */
    public boolean close() {
        if (!closed) {
            try {
                in.close();
                closed = true;
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes the file if it is still open, and tells whether it is closed now.
     */
    public boolean isClosed() {
        return close();
    }
}
