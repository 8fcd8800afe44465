/*
 * HttpCore's HeaderElement under this package's name, with nothing added.
 */
package com.tencent.bugly.symtabtool.proguard;

public interface HeaderElement extends org.apache.http.HeaderElement {
}
