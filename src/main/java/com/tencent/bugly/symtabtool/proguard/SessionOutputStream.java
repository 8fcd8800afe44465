/*
 * Adapts a SessionBuffer to the OutputStream interface: writes pass straight to the buffer until
 * the stream is closed, after which they throw IOException.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.IOException;
import java.io.OutputStream;

public final class SessionOutputStream extends OutputStream {

    private boolean closed;
    private final SessionBuffer buffer;

    public SessionOutputStream(final SessionBuffer buffer) {
        this.closed = false;
        this.buffer = DwarfReader.requireNonNull(buffer, "Session output buffer");
    }

    @Override
    public final void close() throws IOException {
        // Only the first close flushes; later calls do nothing.
        if (!this.closed) {
            this.closed = true;
            this.buffer.flush();
        }
    }

    @Override
    public final void flush() throws IOException {
        // Not guarded by the closed flag, so flushing after close still reaches the buffer.
        this.buffer.flush();
    }

    @Override
    public final void write(final byte[] bytes, final int off, final int len) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.buffer.write(bytes, off, len);
    }

    @Override
    public final void write(final byte[] bytes) throws IOException {
        // Goes through the range overload, so the closed check applies here as well.
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public final void write(int n) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.buffer.write(n);
    }
}
