/*
 * Holds two permission name strings as constants, so other code can refer to them without
 * repeating the literals.
 */
package com.client.rxcamview;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.client.rxcamview.permission.C2D_MESSAGE";
        public static final String rxcamview="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.client.rxcamview";
    }
}
