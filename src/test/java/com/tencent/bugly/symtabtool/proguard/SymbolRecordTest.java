/*
 * Each line parsed by SymbolRecord must come back unchanged from toString.
 */
package com.tencent.bugly.symtabtool.proguard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SymbolRecordTest {

    @Test
    public void lineReadsBackAsItWasWritten() {
        // Covers a plain row, a line range with a fifth field, a row with no file, and a path with
        // a drive colon ahead of the line's colon.
        String[] lines = {
            "1139\t1150\tadd\t./demo.c:6\n",
            "1130\t1135\tsum_squares\t./demo.c:23-26\tsquare\n",
            "1000\t1010\tNoFunction\n",
            "2000\t2004\tmain\tC:/src/main.c:7\n",
        };
        for (String line : lines) {
            assertEquals(line, new SymbolRecord().parse(line).toString());
        }
    }
}
