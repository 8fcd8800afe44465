/*
 * A holder that cannot be instantiated, for one constant: the UTF-8 charset.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class CharsetDefaults {
    static final Charset DEFAULT = StandardCharsets.UTF_8;

    private CharsetDefaults() {
    }
}
