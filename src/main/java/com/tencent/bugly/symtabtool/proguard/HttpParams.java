/*
 * A marker type with no methods; BasicHttpParams implements it empty.
 */
package com.tencent.bugly.symtabtool.proguard;

public interface HttpParams {
}
