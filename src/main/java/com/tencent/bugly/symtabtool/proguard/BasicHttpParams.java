/*
 * An empty HttpParams; neither the class nor the interface declares members.
 */
package com.tencent.bugly.symtabtool.proguard;

public class BasicHttpParams implements HttpParams {
}
