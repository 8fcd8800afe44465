package com.tencent.bugly.symtabtool.proguard;

/**
 * HttpCore's header under this package's name; HeaderEntry is the one kept here.
 */
public interface Header extends org.apache.http.Header {
}
