/*
 * Rebuilds the expected symbol table text from the system binutils and compares it with
 * ElfParser's output for the gcc-built demo library. nm gives each function's start and end, and
 * objdump's decoded line rows give the addresses and lines. The second test builds the library
 * with 32-bit and with 64-bit DWARF and requires the same table from both. gcc, readelf, nm and
 * objdump must all be on the path, and run fails the test on any non-zero exit.
 */
package com.tencent.bugly.symtabtool.proguard;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.symtabtool.SymtabExample;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo library, built here with gcc, reads back with the build id readelf shows, the functions
 * nm lists and the line rows objdump decodes.
 */
public class ElfParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tableHoldsTheFunctionsAndLineRowsOfTheLibrary() throws Exception {
        String library = SymtabExample.buildDemoLibrary(folder.getRoot()).getPath();
        ElfParser parser = ElfParser.parseFile(library);

        // Takes the trimmed readelf line that holds "Build ID:"; getBuildId must equal its last 32
        // characters.
        String buildId = run("readelf", "-n", library).stream().filter(l -> l.contains("Build ID:")).findFirst().get().trim();
        assertEquals(buildId.substring(buildId.length() - 32), parser.getBuildId());
        // Expects arm64-v8a on an aarch64 host and x86_64 on any other host.
        assertEquals("aarch64".equals(System.getProperty("os.arch")) ? "arm64-v8a" : "x86_64", parser.getArch());
        assertEquals("1.0", parser.getBuglyVersion());

        // start address -> {end, name}; "a" and "add" are DW_FORM_string names, and pad is longer
        // than its start address is high
        TreeMap<Long, Object[]> functions = new TreeMap<Long, Object[]>();
        for (String line : run("nm", "-S", library)) {
            // Matches nm -S lines of address, size, type T or t and name. Lines for other symbol
            // kinds do not match and are skipped.
            Matcher m = Pattern.compile("([0-9a-f]+) ([0-9a-f]+) [Tt] (\\w+)").matcher(line);
            if (m.matches()) {
                long start = Long.parseLong(m.group(1), 16);
                // Both fields are hex, and end is start plus size: a start of 0x1139 with size
                // 0x11 ends at 0x114a.
                functions.put(start, new Object[] {start + Long.parseLong(m.group(2), 16), m.group(3)});
            }
        }
        // each row runs to the next one or to the end of its function
        List<String> rows = run("objdump", "--dwarf=decodedline", library).stream()
                .filter(l -> l.startsWith("demo.c ")).collect(Collectors.toList());
        // Each expected line is built from one objdump row. Fields split on whitespace are file
        // name, line and address, and Long.decode reads the 0x prefix of the address.
        List<String> expected = new ArrayList<String>();
        // Stops one short of the last row, because that row has no following row to give its end.
        for (int i = 0; i + 1 < rows.size(); i++) {
            String[] row = rows.get(i).split("\\s+");
            long address = Long.decode(row[2]);
            // floorEntry picks the function with the highest start at or below the row's address.
            Map.Entry<Long, Object[]> function = functions.floorEntry(address);
            // A row ends at the next row's address unless its function ends first. A row at
            // 0x1145, followed by one at 0x1150, in a function ending at 0x114a, ends at 0x114a.
            long end = Math.min(Long.decode(rows.get(i + 1).split("\\s+")[2]), (Long) function.getValue()[0]);
            // Hex start and end, the function name, and ./demo.c:line, separated by tabs and
            // ending in a newline, as SymbolRecord.toString writes them.
            expected.add(String.format("%x\t%x\t%s\t./demo.c:%s\n", address, end, function.getValue()[1], row[1]));
        }
        List<String> actual = new ArrayList<String>();
        SymbolTableBuilder table = parser.getSymbolTable();
        for (SymbolRecord record = table.nextSymbol(); record != null; record = table.nextSymbol()) {
            actual.add(record.toString());
        }
        table.close();
        // Compared as one text, so the order and count of rows must match as well as their
        // content.
        assertEquals(String.join("", expected), String.join("", actual));
    }

    @Test
    public void aLibraryWith64BitDwarfGivesTheSameTable() throws Exception {
        // buildDemoLibrary is called here only for the demo.c it copies into the folder.
        String source = new File(SymtabExample.buildDemoLibrary(folder.getRoot()).getParentFile(), "demo.c").getPath();
        List<String> tables = new ArrayList<String>();
        for (String format : new String[] {"-gdwarf32", "-gdwarf64"}) {
            // Each DWARF format gets its own output file.
            String library = folder.newFile("lib" + format + ".so").getPath();
            // gcc writes the line table itself, so it is 64-bit too
            run("gcc", "-g", "-gdwarf-4", format, "-gno-as-loc-support", "-shared", "-fPIC", "-o", library, source);
            SymbolTableBuilder table = ElfParser.parseFile(library).getSymbolTable();
            StringBuilder rows = new StringBuilder();
            for (SymbolRecord record = table.nextSymbol(); record != null; record = table.nextSymbol()) {
                rows.append(record);
            }
            table.close();
            tables.add(rows.toString());
        }
        // The 32-bit and 64-bit builds must give the same text, row for row.
        assertEquals(tables.get(0), tables.get(1));
    }

    private static List<String> run(String... command) throws Exception {
        // stderr is merged into stdout, so reading one stream drains both and the process cannot
        // stall on a full error pipe. The returned lines include any error messages.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new BufferedReader(new InputStreamReader(process.getInputStream())).lines().collect(Collectors.toList());
        // Waits only after all output has been read, and a non-zero exit fails the test.
        assertEquals(0, process.waitFor());
        return lines;
    }
}
