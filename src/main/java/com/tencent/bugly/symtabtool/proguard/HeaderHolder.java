/*
 * Base for HTTP messages: it keeps the message's headers in one HeaderGroup and passes each header
 * call to it. The name-and-value helpers wrap their arguments in HeaderEntry before storing them.
 * It also keeps a deprecated parameter set that is created lazily on first request.
 */
package com.tencent.bugly.symtabtool.proguard;

public abstract class HeaderHolder implements HttpMessage {

    protected HeaderGroup headers;
    @Deprecated
    protected HttpParams params;

    @Deprecated
    private HeaderHolder(final HttpParams params) {
        this.headers = new HeaderGroup();
        this.params = null;
    }

    protected HeaderHolder() {
        this(null);
    }

    @Override
    public final boolean containsHeader(final String name) {
        return this.headers.containsHeader(name);
    }

    @Override
    public final Header[] getHeaders(final String name) {
        return this.headers.getHeaders(name);
    }

    @Override
    public final Header getFirstHeader(final String name) {
        return this.headers.getFirstHeader(name);
    }

    @Override
    public final Header[] getAllHeaders() {
        return this.headers.getAllHeaders();
    }

    @Override
    public final void addHeader(final Header header) {
        this.headers.addHeader(header);
    }

    @Override
    public final void addHeader(final String name, final String value) {
        DwarfReader.requireNonNull(name, "Header name");
        // Appends alongside any existing headers of the same name, whereas setHeader hands the new
        // entry to the group's setHeader.
        this.headers.addHeader(new HeaderEntry(name, value));
    }

    @Override
    public final void setHeader(final String name, final String value) {
        DwarfReader.requireNonNull(name, "Header name");
        this.headers.setHeader(new HeaderEntry(name, value));
    }

    @Override
    public final void setHeaders(final Header[] array) {
        this.headers.setHeaders(array);
    }

    @Override
    public final void removeHeaders(final String name) {
        // A null name does nothing; otherwise every header whose name matches, ignoring case, is
        // removed through the iterator so the group is not changed mid-loop.
        if (name == null) {
            return;
        }
        final HeaderIterator iterator = this.headers.iterator();
        while (iterator.hasNext()) {
            if (name.equalsIgnoreCase(iterator.nextHeader().getName())) {
                iterator.remove();
            }
        }
    }

    @Override
    public final HeaderIterator headerIterator() {
        return this.headers.iterator();
    }

    @Override
    public final HeaderIterator headerIterator(final String name) {
        return this.headers.iterator(name);
    }

    @Override
    @Deprecated
    public HttpParams getParams() {
        // Created on first call and reused afterwards, so each call returns the same instance.
        if (this.params == null) {
            this.params = new BasicHttpParams();
        }
        return this.params;
    }
}
