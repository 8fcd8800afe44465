/*
 * Declares a lookup that maps a name to an item of type I.
 */
package com.tencent.bugly.symtabtool.proguard;

public interface Lookup<I> {
    I get(String name);
}
