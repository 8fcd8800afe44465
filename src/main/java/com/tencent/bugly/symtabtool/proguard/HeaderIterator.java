package com.tencent.bugly.symtabtool.proguard;

public interface HeaderIterator {
    boolean hasNext();

    Header nextHeader();

    /**
     * Removes the header that nextHeader gave last.
     */
    void remove();
}
