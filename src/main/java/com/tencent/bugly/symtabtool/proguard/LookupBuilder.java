/*
 * Collects items under string IDs and turns them into a CaseInsensitiveLookup. put lowercases each
 * ID with Locale.ROOT, so IDs that differ only in case replace one another.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"CanBeFinal", "unused"})
public final class LookupBuilder<I> {

    private final Map<String,I> entries;

    public static <I> LookupBuilder<I> create()
    {
        return new LookupBuilder<I>();
    }

    LookupBuilder() {
        entries = new HashMap<String, I>();
    }

    public final LookupBuilder<I> put(final String id, final I item) {
        DwarfReader.checkNotBlank(id, "ID");
        DwarfReader.checkNotNull(item, "Item");
        // 将ID转换为小写形式
        entries.put(id.toLowerCase(Locale.ROOT), item);

        return this;
    }

    // The lookup gets its own copy of the map, so later put calls don't change lookups already
    // built.
    public final CaseInsensitiveLookup<I> build() {
        return new CaseInsensitiveLookup<I>(entries);
    }

    @Override
    public final String toString() {
        return entries.toString();
    }
}
