/*
 * HttpCore's BasicNameValuePair under this package's name, built from a name and value.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.message.BasicNameValuePair;

public class NameValuePair extends BasicNameValuePair {
    public NameValuePair(final String name, final String value) {
        super(name, value);
    }
}
