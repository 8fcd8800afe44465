/*
 * Checks FileHelper on files in a JUnit temporary folder. Zipping and then unzipping gives the
 * files back, and a suffix filter keeps only the matching entries. A read-only file can be
 * memory-mapped, and the symbol zip beside a library is found by its name. write creates parent
 * directories, so a name may include a subfolder.
 */
package com.tencent.bugly.symtabtool.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipThenUnzipGivesTheFilesBack() throws Exception {
        File a = write("a.txt", "first");
        File b = write("lib/b.so", "second");
        String zip = new File(folder.getRoot(), "files.zip").getPath();
        // zipFiles takes a Vector of files and the zip path, and returns success as a boolean.
        assertTrue(FileHelper.zipFiles(new Vector<File>(Arrays.asList(a, b)), zip));

        File out = folder.newFolder("out");
        String outA = new File(out, "a.txt").getAbsolutePath();
        String outB = new File(out, "b.so").getAbsolutePath();
        // b was in lib/ but comes out directly under out, so entries are stored by file name only.
        // The result lists absolute paths in the order the files were zipped.
        assertEquals(Arrays.asList(outA, outB), FileHelper.upZipFile(zip, out.getPath()));
        assertEquals("first", read(outA));
        assertEquals("second", read(outB));
        // the suffix keeps only the matching entries
        assertEquals(Arrays.asList(outB), FileHelper.unzipFile(zip, out.getPath(), ".so"));
    }

    @Test
    public void mapsFilesReadOnly() throws Exception {
        // Six bytes: a NUL, the four letters of name, and another NUL.
        File file = write("strtab", "\0name\0");
        file.setReadOnly();
        // The mapping starts at file offset 1, so buffer index 0 is the file's second byte, 'n'.
        MappedByteBuffer buffer = FileHelper.mapSymtabIndexFile(file.getPath(), 1, 5);
        // The file was made read-only before mapping, and the buffer must be read-only too.
        assertTrue(buffer.isReadOnly());
        assertEquals('n', buffer.get(0));
    }

    @Test
    public void findsTheSymbolZipOfALibraryWhoseNameHoldsSo() throws Exception {
        // The library's name holds "so" inside "soundtouch" as well as in its suffix. The zip must
        // still be matched as libsoundtouch-symbols.zip.
        File library = write("libsoundtouch.so", "");
        File zip = write("libsoundtouch-symbols.zip", "");
        // null is passed as the second argument, and the result is a list holding just that one
        // zip.
        assertEquals(Arrays.asList(zip), FileHelper.getRelativeSymtabZipFileName(library.getPath(), null));
    }

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
