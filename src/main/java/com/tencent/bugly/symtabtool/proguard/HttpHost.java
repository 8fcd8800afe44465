package com.tencent.bugly.symtabtool.proguard;

public interface HttpHost {
    /**
     * The host name, with ":port" when a port is set.
     */
    String toHostString();
}
