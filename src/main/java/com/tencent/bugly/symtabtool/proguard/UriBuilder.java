/*
 * Assembles a URI string from parts held both raw (already encoded) and decoded. buildString
 * prefers a scheme-specific part over every component except scheme and fragment, an authority
 * over host, user info and port, and raw text over decoded text. Decoded values are encoded with
 * the chosen charset or CharsetDefaults.DEFAULT. The with, add and clear methods null the raw or
 * combined fields that would otherwise hide their change, and toUri parses the result with
 * java.net.URI.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class UriBuilder {
    private Charset charset;
    private String scheme;
    private String path;
    private List<NameValuePair> queryParams;
    private String fragment;
    private String schemeSpecificPart;
    private String authority;
    private String userInfo;
    private String host;
    private int port;
    private String rawUserInfo;
    private String rawPath;
    private String rawQuery;
    private String rawFragment;

    private String queryCache;

    public UriBuilder() {
        port = -1;
    }

    /**
     * Copies each component of uri in both raw and decoded form, so buildString reproduces it
     * until a setter clears a part.
     */
    public UriBuilder(final URI uri) {
        scheme = uri.getScheme();
        schemeSpecificPart = uri.getRawSchemeSpecificPart();
        authority = uri.getRawAuthority();
        host = uri.getHost();
        port = uri.getPort();
        rawUserInfo = uri.getRawUserInfo();
        userInfo = uri.getUserInfo();
        rawPath = uri.getRawPath();
        path = uri.getPath();
        rawQuery = uri.getRawQuery();
        final String query = uri.getRawQuery();
        // charset is still null in a constructor, so the query is decoded with
        // CharsetDefaults.DEFAULT; a later withCharset only affects encoding in buildString.
        final Charset c = charset != null ? charset : CharsetDefaults.DEFAULT;
        // An absent or empty query leaves queryParams null, so a "?" appears only through
        // rawQuery.
        queryParams = query != null && !query.isEmpty() ? UriEncoder.parseQuery(query, c) : null;
        rawFragment = uri.getRawFragment();
        fragment = uri.getFragment();
    }

    public final UriBuilder withCharset(final Charset charset) {
        this.charset = charset;
        return this;
    }

    public final URI toUri() throws URISyntaxException {
        return new URI(buildString());
    }

    private String buildString() {
        final StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme).append(':');
        }
        if (schemeSpecificPart != null) {
            // If we have a scheme specific part, that's all we use
            sb.append(schemeSpecificPart);
        } else {
            // No scheme specific part, we build the URI
            if (authority != null) {
                // The authority is raw text and is appended unchanged, so host, port and user info
                // are ignored while it is set.
                sb.append("//").append(authority);
            } else if (host != null) {
                sb.append("//");
                if (rawUserInfo != null) {
                    sb.append(rawUserInfo).append("@");
                } else if (userInfo != null) {
                    final Charset c = charset != null ? charset : CharsetDefaults.DEFAULT;
                    sb.append(UriEncoder.encodeUserInfo(userInfo, c)).append("@");
                }
                // IPv6 literals need brackets so their colons aren't read as the port separator;
                // "::1" with port 8080 becomes "[::1]:8080".
                if (HostUtils.isIpv6Literal(host)) {
                    sb.append("[").append(host).append("]");
                } else {
                    sb.append(host);
                }
                // -1 means no port, and withPort maps every negative input to it.
                if (port >= 0) {
                    sb.append(":").append(port);
                }
            }
            if (rawPath != null) {
                // Runs of leading slashes collapse to one, so "///a" is written as "/a".
                sb.append(stripLeadingSlashes(rawPath));
            } else if (path != null) {
                final Charset c = charset != null ? charset : CharsetDefaults.DEFAULT;
                sb.append(UriEncoder.encodePath(stripLeadingSlashes(path), c));
            }

            // A raw query wins over the parameters; addQueryParams clears it so that added
            // parameters are emitted.
            if (rawQuery != null) {
                sb.append("?").append(rawQuery);
            } else if (queryParams != null) {
                final Charset c = charset != null ? charset : CharsetDefaults.DEFAULT;
                sb.append("?").append(UriEncoder.formatQuery(queryParams, c));
            }
        }
        if (rawFragment != null) {
            sb.append("#").append(rawFragment);
        } else if (fragment != null) {
            final Charset c = charset != null ? charset : CharsetDefaults.DEFAULT;
            sb.append("#").append(UriEncoder.encodeFragment(fragment, c));
        }
        return sb.toString();
    }

    public final UriBuilder withScheme(final String scheme) {
        this.scheme = scheme;
        return this;
    }

    /**
     * Clears the combined authority and the user info but keeps host and port, so buildString
     * rebuilds the authority from them.
     */
    public final UriBuilder clearAuthority(final String scheme) {
        userInfo = null;
        schemeSpecificPart = null;
        authority = null;
        rawUserInfo = null;
        return this;
    }

    /**
     * Clearing schemeSpecificPart and authority makes buildString assemble the authority from
     * host, port and user info.
     */
    public final UriBuilder withHost(final String host) {
        this.host = host;
        schemeSpecificPart = null;
        authority = null;
        return this;
    }

    public final UriBuilder withPort(final int port) {
        this.port = port >= 0 ? port : -1;
        schemeSpecificPart = null;
        authority = null;
        return this;
    }

    /**
     * Clearing rawPath makes buildString encode this decoded path instead.
     */
    public final UriBuilder withPath(final String path) {
        this.path = path;
        schemeSpecificPart = null;
        rawPath = null;
        return this;
    }

    public final UriBuilder addQueryParams(final List<NameValuePair> nvps) {
        if (queryParams == null) {
            queryParams = new ArrayList<NameValuePair>();
        }
        // The new pairs are appended after any existing parameters, including those parsed from
        // the constructor's URI; a null list throws from addAll.
        queryParams.addAll(nvps);
        rawQuery = null;
        schemeSpecificPart = null;
        queryCache = null;
        return this;
    }

    public final UriBuilder clearQuery() {
        queryParams = null;
        rawQuery = null;
        schemeSpecificPart = null;
        return this;
    }

    public final UriBuilder clearFragment(final String scheme) {
        fragment = null;
        rawFragment = null;
        return this;
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getUserInfo() {
        return userInfo;
    }

    public final String getHost() {
        return host;
    }

    public final String getPath() {
        return path;
    }

    public final List<NameValuePair> getQueryParams() {
        // Returns a copy, or an empty list when there are no parameters, so changing the result
        // never alters the builder.
        return queryParams != null ? new ArrayList<NameValuePair>(queryParams) : new ArrayList<NameValuePair>();
    }

    @Override
    public final String toString() {
        return buildString();
    }

    /**
     * Paths with zero or one leading slash come back unchanged; for "///a", i ends at 3 and the
     * result is substring(2), "/a".
     */
    private static String stripLeadingSlashes(final String path) {
        if (path == null) {
            return null;
        }
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') {
            i++;
        }
        return i > 1 ? path.substring(i - 1) : path;
    }
}
