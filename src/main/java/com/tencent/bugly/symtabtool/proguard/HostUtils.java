package com.tencent.bugly.symtabtool.proguard;

final class HostUtils {

    private HostUtils() {
    }

    /**
     * A host name never holds a colon, so a host that does is an IPv6 address.
     */
    static boolean isIpv6Literal(final String host) {
        return host.indexOf(':') >= 0;
    }
}
