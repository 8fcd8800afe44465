/*
 * Encodes and decodes the parts of a URI. parseQuery splits a query on "&" and form-decodes each
 * name and value, and formatQuery hands pairs to URLEncodedUtils. The three encode methods share
 * one byte-wise percent-encoder and differ only in the extra characters each part may keep.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Encodes the parts of a URI for UriBuilder. Queries use form encoding, a space becoming "+";
 * the other parts escape every byte outside their allowed characters as %XX.
 */
final class UriEncoder {
    private static final String UNRESERVED = "-._~";
    private static final String SUB_DELIMS = "!$&'()*+,;=";

    private UriEncoder() {
    }

    /**
     * "a=1&b" gives the pairs a=1 and b with a null value.
     */
    static List<NameValuePair> parseQuery(final String query, final Charset charset) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (final String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            // Empty pieces are skipped, as from "a=1&&b" or an empty query. Only the first "="
            // splits, so "a=b=c" gives name a and value "b=c". URLDecoder also turns "+" into a
            // space.
            if (!pair.isEmpty()) {
                pairs.add(new NameValuePair(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), charset)));
            }
        }
        return pairs;
    }

    static String formatQuery(final List<NameValuePair> pairs, final Charset charset) {
        return URLEncodedUtils.format(pairs, charset);
    }

    static String encodeUserInfo(final String userInfo, final Charset charset) {
        return encode(userInfo, charset, UNRESERVED + SUB_DELIMS + ":");
    }

    static String encodePath(final String path, final Charset charset) {
        return encode(path, charset, UNRESERVED + SUB_DELIMS + ":@/");
    }

    static String encodeFragment(final String fragment, final Charset charset) {
        return encode(fragment, charset, UNRESERVED + SUB_DELIMS + ":@/?");
    }

    private static String encode(final String text, final Charset charset, final String allowed) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : text.getBytes(charset)) {
            // Masking with 0xFF maps each byte to 0-255, so the bytes of multi-byte characters
            // never match the ASCII allowed set and are escaped. "é" in UTF-8 becomes "%C3%A9",
            // and a space in a path becomes "%20".
            final char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || allowed.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", (int) c));
            }
        }
        return sb.toString();
    }
}
