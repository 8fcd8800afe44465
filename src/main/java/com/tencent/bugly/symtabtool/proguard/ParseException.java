/*
 * HttpCore's unchecked ParseException under this package's name, adding no members.
 */
package com.tencent.bugly.symtabtool.proguard;

public class ParseException extends org.apache.http.ParseException {
}
