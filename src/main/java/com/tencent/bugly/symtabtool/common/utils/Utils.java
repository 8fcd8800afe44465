package com.tencent.bugly.symtabtool.common.utils;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads the byte as unsigned, so (byte) 0xF0 gives 240.
     */
    public static long unsignedToLong(byte value) {
        return value & 0xFFL;
    }
}
