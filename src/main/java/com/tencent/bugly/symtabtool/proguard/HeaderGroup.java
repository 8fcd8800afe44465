package com.tencent.bugly.symtabtool.proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers of one message in their order. Names match ignoring case.
 */
public final class HeaderGroup {
    private final List<Header> headers = new ArrayList<Header>();

    public final boolean containsHeader(final String name) {
        return getFirstHeader(name) != null;
    }

    public final Header[] getHeaders(final String name) {
        final List<Header> found = new ArrayList<Header>();
        for (final Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        return found.toArray(new Header[0]);
    }

    public final Header getFirstHeader(final String name) {
        final Header[] found = getHeaders(name);
        return found.length > 0 ? found[0] : null;
    }

    public final Header[] getAllHeaders() {
        return headers.toArray(new Header[0]);
    }

    public final void addHeader(final Header header) {
        headers.add(header);
    }

    /**
     * Replaces the first header of the same name, or adds the header when there is none.
     */
    public final void setHeader(final Header header) {
        final int index = headers.indexOf(getFirstHeader(header.getName()));
        if (index < 0) {
            headers.add(header);
        } else {
            headers.set(index, header);
        }
    }

    public final void setHeaders(final Header[] array) {
        headers.clear();
        for (final Header header : array) {
            headers.add(header);
        }
    }

    public final HeaderIterator iterator() {
        return iterator(null);
    }

    /**
     * Walks the headers of that name, or all of them for a null name, over a copy, so removing
     * through the iterator is safe.
     */
    public final HeaderIterator iterator(final String name) {
        final Header[] found = name == null ? getAllHeaders() : getHeaders(name);
        return new HeaderIterator() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < found.length;
            }

            @Override
            public Header nextHeader() {
                return found[next++];
            }

            @Override
            public void remove() {
                headers.remove(found[next - 1]);
            }
        };
    }
}
