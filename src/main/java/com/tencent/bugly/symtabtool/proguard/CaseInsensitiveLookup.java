/*
 * Maps lowercase string keys to items and answers lookups in any letter case by lowercasing the
 * query with Locale.ROOT, so keys must already be lowercase, as LookupBuilder stores them.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CaseInsensitiveLookup<I> implements Lookup<I> {
    private final Map<String, I> entries;

    CaseInsensitiveLookup(final Map<String, I> entries) {
        this.entries = new ConcurrentHashMap<String,I>(entries);
    }

    @Override
    public final I get(final String name) {
        if (name == null)
            return null;

        // 将名称转换为小写
        return entries.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public final String toString() {
        return entries.toString();
    }

}
