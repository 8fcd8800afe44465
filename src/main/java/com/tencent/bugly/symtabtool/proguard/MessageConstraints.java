/*
 * An immutable pair of limits, maximum line length and maximum header count, made through a nested
 * Builder whose constructor sets both to -1. DEFAULT is built from a fresh builder, so it holds -1
 * for both.
 */
package com.tencent.bugly.symtabtool.proguard;

public final class MessageConstraints implements Cloneable {
    public static final MessageConstraints DEFAULT = new Builder().build();
    private final int maxLineLength;
    private final int maxHeaderCount;

    // Used by builder
    MessageConstraints(final int maxLineLength, final int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    public final int getMaxLineLength() {
        return maxLineLength;
    }

    public final int getMaxHeaderCount() {
        return maxHeaderCount;
    }

    /**
     * For DEFAULT this gives "[maxLineLength=-1, maxHeaderCount=-1]".
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append("maxLineLength=").append(maxLineLength)
                .append(", maxHeaderCount=").append(maxHeaderCount)
                .append("]");
        return builder.toString();
    }

    public final static class Builder {
        private int maxLineLength;
        private int maxHeaderCount;

        Builder() {
            super();
            maxLineLength = -1;
            maxHeaderCount = -1;
        }

        public final MessageConstraints build() {
            return new MessageConstraints(
                    maxLineLength,
                    maxHeaderCount);
        }

    }

}
