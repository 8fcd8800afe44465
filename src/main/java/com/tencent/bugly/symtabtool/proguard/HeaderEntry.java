/*
 * An immutable HTTP header made of a name and a possibly null value, which can be cloned and
 * serialized.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.Serializable;

public final class HeaderEntry implements Header, Serializable, Cloneable {

    private final String name;
    private final String value;

    /**
     * The name must be non-null and is checked here; the value may be null.
     */
    public HeaderEntry(final String name, final String value) {
        this.name = DwarfReader.requireNonNull(name, "Name");
        this.value = value;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        // Formats through the shared default formatter, passing null as the buffer argument.
        return HeaderFormatter.DEFAULT.formatHeader(null, this).toString();
    }

    @Override
    public final HeaderElement[] getElements() throws ParseException {
        // A null value yields an empty element array rather than null.
        if (this.value != null) {
            return HeaderElementParser.parseElements(this.value, null);
        }
        return new HeaderElement[0];
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
