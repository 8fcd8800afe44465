package com.tencent.bugly.symtabtool.proguard;

import java.util.Arrays;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.HeaderValueParser;

/**
 * Splits a header value into its elements with HttpCore's parser, as this package's HeaderElement.
 */
final class HeaderElementParser {
    private static final BasicHeaderValueParser PARSER = new BasicHeaderValueParser() {
        @Override
        protected org.apache.http.HeaderElement createHeaderElement(final String name, final String value,
                final org.apache.http.NameValuePair[] params) {
            return new Element(name, value, params);
        }
    };

    private HeaderElementParser() {
    }

    /**
     * "a=1, b; q=2" gives the elements a=1 and b, the second with the parameter q=2. The parser
     * argument is not used.
     */
    static HeaderElement[] parseElements(final String value, final HeaderValueParser parser) {
        final org.apache.http.HeaderElement[] elements = BasicHeaderValueParser.parseElements(value, PARSER);
        return Arrays.copyOf(elements, elements.length, HeaderElement[].class);
    }

    private static final class Element extends BasicHeaderElement implements HeaderElement {
        Element(final String name, final String value, final org.apache.http.NameValuePair[] params) {
            super(name, value, params);
        }
    }
}
