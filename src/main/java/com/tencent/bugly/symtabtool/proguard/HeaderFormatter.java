/*
 * Exposes HttpCore's single BasicLineFormatter instance under this package; the class itself
 * cannot be instantiated.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.message.BasicLineFormatter;

/**
 * DEFAULT.formatHeader(null, header) gives "name: value".
 */
final class HeaderFormatter {
    static final BasicLineFormatter DEFAULT = BasicLineFormatter.INSTANCE;

    private HeaderFormatter() {
    }
}
