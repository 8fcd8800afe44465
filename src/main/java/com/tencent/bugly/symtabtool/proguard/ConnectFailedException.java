/*
 * An InterruptedIOException for a failed connection, whose message names the target host, its
 * resolved addresses and the cause's message.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.Arrays;

public class ConnectFailedException
        extends InterruptedIOException {

    public ConnectFailedException() {
        super();
    }

    @SuppressWarnings("unused")
    public ConnectFailedException(final String message) {
        super(message);
    }

    /**
     * The cause must be non-null because its message is read. For example, a null remote, no
     * addresses and the cause message "Connection refused" give "Connect to remote host failed:
     * Connection refused", while a null cause message ends the text with " timed out".
     */
    public ConnectFailedException(final IOException cause, final HttpHost remote, final InetAddress... remoteAddresses) {
        super("Connect to " + (remote != null ? remote.toHostString() : "remote host") +
                (remoteAddresses != null && remoteAddresses.length > 0 ? " " + Arrays.asList(remoteAddresses) : "") +
                (cause.getMessage() != null ? " failed: " + cause.getMessage() : " timed out"));
        // InterruptedIOException has no constructor that takes a cause, so the cause is attached
        // here.
        initCause(cause);
    }

}
