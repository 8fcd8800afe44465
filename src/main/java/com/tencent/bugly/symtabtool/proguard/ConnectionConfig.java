/*
 * An immutable set of connection settings: buffer size, fragment size hint, charset, coding-error
 * actions and message constraints. Instances come from the nested Builder, and DEFAULT is built
 * from a fresh builder. The getters return the stored values, and toString lists all six of them.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public final class ConnectionConfig implements Cloneable {
    public static final ConnectionConfig DEFAULT = new Builder().build();

    private final int bufferSize;
    private final int fragmentSizeHint;
    private final Charset charset;
    private final CodingErrorAction malformedInputAction;
    private final CodingErrorAction unmappableInputAction;
    private final MessageConstraints messageConstraints;

    /**
     * Package-private, so instances come from Builder.build, and no argument is checked here.
     */
    ConnectionConfig(
            final int bufferSize,
            final int fragmentSizeHint,
            final Charset charset,
            final CodingErrorAction malformedInputAction,
            final CodingErrorAction unmappableInputAction,
            final MessageConstraints messageConstraints) {
        this.bufferSize = bufferSize;
        this.fragmentSizeHint = fragmentSizeHint;
        this.charset = charset;
        this.malformedInputAction = malformedInputAction;
        this.unmappableInputAction = unmappableInputAction;
        this.messageConstraints = messageConstraints;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final int getFragmentSizeHint() {
        return fragmentSizeHint;
    }

    /**
     * This can return null: build passes null for the charset, for both coding-error actions and
     * for the message constraints.
     */
    public final Charset getCharset() {
        return charset;
    }

    public final CodingErrorAction getMalformedInputAction() {
        return malformedInputAction;
    }

    public final CodingErrorAction getUnmappableInputAction() {
        return unmappableInputAction;
    }

    public final MessageConstraints getMessageConstraints() {
        return messageConstraints;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append("bufferSize=").append(bufferSize)
                .append(", fragmentSizeHint=").append(fragmentSizeHint)
                .append(", charset=").append(charset)
                .append(", malformedInputAction=").append(malformedInputAction)
                .append(", unmappableInputAction=").append(unmappableInputAction)
                .append(", messageConstraints=").append(messageConstraints)
                .append("]");
        return builder.toString();
    }

    /**
     * Its constructor is package-private, so code outside this package can only use DEFAULT.
     */
    public final static class Builder {
        private int bufferSize;

        Builder() {
            super();
            // -1 marks the size as unset, and build replaces any negative value with 8192.
            bufferSize = -1;
        }

        /**
         * The default is applied to a local copy, so the builder's own field stays unchanged and
         * each call returns a new ConnectionConfig.
         */
        public final ConnectionConfig build() {
            int bufferSize = this.bufferSize;
            if (bufferSize < 0) {
                bufferSize = 8192;
            }

            return new ConnectionConfig(
                    8192,
                    bufferSize,
                    null,
                    null,
                    null,
                    null);
        }

    }


}
