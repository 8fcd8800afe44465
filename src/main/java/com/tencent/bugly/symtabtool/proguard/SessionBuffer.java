package com.tencent.bugly.symtabtool.proguard;

import java.io.IOException;

/**
 * The output buffer of a connection's session.
 */
public interface SessionBuffer {
    void write(byte[] bytes, int off, int len) throws IOException;

    void write(int b) throws IOException;

    void flush() throws IOException;
}
