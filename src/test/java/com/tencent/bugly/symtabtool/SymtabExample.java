/*
 * Builds a small shared library from the demo.c resource with the system gcc, then prints what
 * ElfParser reads from it. It prints the build id, arch and version first, then one line for each
 * symbol record. ElfParserTest also calls buildDemoLibrary, so those tests need gcc on the path as
 * well.
 */
package com.tencent.bugly.symtabtool;

import com.tencent.bugly.symtabtool.proguard.ElfParser;
import com.tencent.bugly.symtabtool.proguard.SymbolRecord;
import com.tencent.bugly.symtabtool.proguard.SymbolTableBuilder;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The symbol-table example: builds demo.c into target/symtab-example/libdemo.so and prints what
 * ElfParser.parseFile reads from it. From the project's root:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.tencent.bugly.symtabtool.SymtabExample
 */
public final class SymtabExample {

    private SymtabExample() {
    }

    public static void main(String[] args) throws Exception {
        // parseFile takes a path string, not a File.
        ElfParser parser = ElfParser.parseFile(buildDemoLibrary(new File("target/symtab-example")).getPath());
        System.out.println("build id " + parser.getBuildId() + ", arch " + parser.getArch() + ", version " + parser.getBuglyVersion());
        System.out.println("start\tend\tfunction\tfile:line");
        SymbolTableBuilder table = parser.getSymbolTable();
        // nextSymbol returns null once the table is used up. Each record's text already ends in a
        // newline, so print is used rather than println.
        for (SymbolRecord record = table.nextSymbol(); record != null; record = table.nextSymbol()) {
            System.out.print(record);
        }
        table.close();
    }

    /**
     * Compiles demo.c with gcc -g -gdwarf-4 -shared -fPIC into dir/libdemo.so, read-only as an
     * installed library is.
     */
    public static File buildDemoLibrary(File dir) throws IOException, InterruptedException {
        File source = new File(dir, "demo.c");
        File library = new File(dir, "libdemo.so");
        dir.mkdirs();
        // Removes any library left by an earlier run, which that run made read-only.
        library.delete();
        // Reads demo.c from the classpath beside this class and copies it into dir, so gcc can
        // compile it by its plain name.
        try (InputStream in = SymtabExample.class.getResourceAsStream("demo.c")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // gcc runs in dir with relative names, and inheritIO sends its messages to this process's
        // console. -gdwarf-4 fixes the DWARF version of the debug information.
        Process gcc = new ProcessBuilder("gcc", "-g", "-gdwarf-4", "-shared", "-fPIC", "-o", library.getName(), source.getName())
                .directory(dir).inheritIO().start();
        // A non-zero exit becomes an IOException that names the source file.
        if (gcc.waitFor() != 0) {
            throw new IOException("gcc failed on " + source);
        }
        // Whatever reads the result must open it without write access.
        library.setReadOnly();
        return library;
    }
}
