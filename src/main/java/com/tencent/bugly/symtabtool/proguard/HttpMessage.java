/*
 * Declares how a message's headers are queried, added, replaced, removed and walked, along with
 * its parameters; HeaderGroup has methods of the same shape for most header calls.
 */
package com.tencent.bugly.symtabtool.proguard;

/**
 * A message's headers, as HeaderHolder keeps them.
 */
public interface HttpMessage {
    boolean containsHeader(String name);

    Header[] getHeaders(String name);

    Header getFirstHeader(String name);

    Header[] getAllHeaders();

    void addHeader(Header header);

    void addHeader(String name, String value);

    void setHeader(String name, String value);

    void setHeaders(Header[] headers);

    void removeHeaders(String name);

    HeaderIterator headerIterator();

    HeaderIterator headerIterator(String name);

    HttpParams getParams();
}
