/*
 * Static file utilities used by the symbol-table tool: rewriting path strings, listing directory
 * trees, opening UTF-8 readers and writers, memory-mapping index files, building and extracting
 * flat zip archives, appending one file to another, and finding zip archives named after a ".so"
 * file. Each method is self-contained; the only shared state is the temporary-directory path,
 * which setTempFileDirName stores for later createTempFile calls. Most failures are logged through
 * Logger and reported as null or false instead of being thrown, so callers must check return
 * values.
 */
package com.tencent.bugly.symtabtool.common.file;

import com.tencent.bugly.symtabtool.common.utils.Logger;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileHelper
{

    /**
     * Stays null until setTempFileDirName is called; while null, createTempFile uses the
     * platform's default temporary directory.
     */
    private static String tempFileDirName = null;
    public static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * 设置临时文件目录
     *
     * @param path - 目录
     */
    public static void setTempFileDirName(String path)
    {
        // The path is stored as given; the directory is only checked and created later, inside
        // createTempFile.
        FileHelper.tempFileDirName = path;
    }

    /**
     * 获取新的文件路径
     *
     * @param path      原始文件路径
     * @param newSuffix 新的后缀
     * @return 新的路径
     */
    public static String changeFileSuffix(String path, String newSuffix)
    {
        if (null == path || path.isEmpty())
        {
            return path;
        }
        // 获取文件原始路径（不包括扩展名称）
        String originalPath = path;
        // The test is "> 0" rather than ">= 0", so a dot at index 0 is kept: ".config" with "bak"
        // gives ".config.bak". For "out/lib.so" with "zip", everything from the last dot is cut
        // and the new suffix is added, giving "out/lib.zip". newSuffix is passed without its
        // leading dot.
        if (originalPath.lastIndexOf(".") > 0)
        {
            originalPath = originalPath.substring(0, originalPath.lastIndexOf("."));
        }
        originalPath += ("." + newSuffix);
        return originalPath;
    }

    /**
     * 更新文件路径
     *
     * @param path      - 原始文件路径
     * @param newFolder - 新的父目录
     * @return - 新的路径
     */
    public static String changeFilePath(String path, String newFolder)
    {
        if (null == path || null == newFolder)
        {
            return path;
        }
        String newPath = path;
        String prefixPath = newFolder + "/";
        // Only '/' is treated as a separator. For "a/b/c.txt" and "out", st is 4 and the result is
        // "out/c.txt". For "c.txt" lastIndexOf gives -1, st is 0 and the result is also
        // "out/c.txt".
        int st = path.lastIndexOf("/") + 1;
        if (st < 0)
        {
            newPath = newFolder + path;
        } else
        {
            newPath = prefixPath + path.substring(st);
        }
        return newPath;
    }

    public static String getFileNameFromPath(String path)
    {
        // Returns only the last name element, so "dir/sub/x.sym" gives "x.sym"; unzipFile relies
        // on this to flatten entry paths.
        return new File(path).getName();
    }

    /**
     * Walks the tree depth-first and returns regular files only; directories are recursed into
     * where they occur in the listing, and listing order is whatever File.listFiles returns.
     */
    public static Vector<File> getDirFileList(File rootDir)
    {
        if (null == rootDir)
        {
            // A null root gives null, while an unreadable or non-directory root gives an empty
            // vector because listFiles returns null there.
            return null;
        }
        Vector<File> fileList = new Vector<File>();
        File[] fileArray = rootDir.listFiles();
        if (null == fileArray)
        {
            return fileList;
        }
        for (int i = 0; i < fileArray.length; i++)
        {
            if (fileArray[i].isFile()) // 首先是文件
            {
                fileList.add(fileArray[i]);
            }
            if (fileArray[i].isDirectory()) // 文件夹则递归
            {
                // The recursive call always receives a non-null directory, so it never returns
                // null and addAll is not handed null.
                fileList.addAll(FileHelper.getDirFileList(fileArray[i]));
            }
        }

        return fileList;
    }

    /**
     * 映射转储表索引文件
     *
     * @param indexFile  - 已有的文件，只读映射
     * @param fileOffset - 映射文件偏移
     * @param memorySize - 映射内存空间大小
     * @return 映射的内存
     */
    public static MappedByteBuffer mapSymtabIndexFile(String indexFile, long fileOffset, long memorySize)
    {
        // Returns null if opening or mapping fails; callers must check before reading.
        MappedByteBuffer memory = null;
        RandomAccessFile fileHandler = null;
        try
        {
            fileHandler = new RandomAccessFile(indexFile, "r");
            FileChannel fileChannel = fileHandler.getChannel();
            // The mapped region runs from fileOffset for memorySize bytes and must lie within the
            // file, because a READ_ONLY mapping cannot grow it.
            memory = fileChannel.map(FileChannel.MapMode.READ_ONLY, fileOffset, memorySize);
            // Closing the file right away is allowed because a MappedByteBuffer stays valid after
            // its channel is closed.
            fileHandler.close();
        } catch (IOException e)
        {
            Logger.logException(e);
            // closeFile here covers the case where the file opened but mapping threw; if the
            // constructor itself failed, fileHandler is null and closeFile just returns false.
            FileHelper.closeFile(fileHandler);
        }
        return memory;
    }

    /**
     * 创建临时文件，注意在退出时删除文件
     *
     * @param prefix      - 文件名字
     * @param fileSuffix- 后缀
     * @return 文件对象
     */
    public static File createTempFile(String prefix, String fileSuffix)
    {
        File tempFile = null;
        try
        {
            // When a custom directory is set, it is created on first use; the mkdirs result is not
            // checked, so if the directory still does not exist, File.createTempFile throws and
            // this method returns null.
            if (null != FileHelper.tempFileDirName)
            {
                File tempDir = new File(FileHelper.tempFileDirName);
                if (!tempDir.exists())
                {
                    tempDir.mkdirs();
                }
                tempFile = File.createTempFile(prefix, fileSuffix, tempDir);
            } else
            {
                tempFile = File.createTempFile(prefix, fileSuffix);
            }
            // Deletion is registered with the JVM so the file is removed at normal shutdown; the
            // file itself is left open for the caller to use until then.
            tempFile.deleteOnExit();
        } catch (IOException e)
        {
            Logger.logException(e);
        }
        // Null when creation failed, since the exception is logged and swallowed.
        return tempFile;
    }

    /**
     * 关闭文件
     *
     * @return 返回结果
     */
    public static boolean closeFile(RandomAccessFile file)
    {
        // Returns true only when a non-null file closed without error; null input gives false.
        boolean result = false;
        if (null != file)
        {
            try
            {
                file.close();
                result = true;
            } catch (IOException e)
            {
                Logger.logException(e);
            }
        }
        return result;
    }

    /**
     * 关闭文件
     *
     * @param file - 文件流
     * @return 返回结果
     */
    public static boolean closeFile(BufferedWriter file)
    {
        boolean result = false;
        if (null != file)
        {
            // 关闭
            try
            {
                // The buffered content is flushed first so a write error is caught here and
                // reported as false.
                file.flush();
                file.close();
                result = true;
            } catch (IOException e)
            {
                Logger.logException(e);
            }
        }
        return result;
    }

    /**
     * 关闭文件
     *
     * @param file - 文件流
     * @return 返回结果
     */
    public static boolean closeFile(BufferedReader file)
    {
        boolean result = false;
        if (null != file)
        {
            // 关闭
            try
            {
                file.close();
                result = true;
            } catch (IOException e)
            {
                Logger.logException(e);
            }
        }
        return result;
    }

    /**
     * 关闭文件
     *
     * @param files - 文件列表
     * @return 返回结果
     */
    public static boolean closeFiles(Vector<BufferedReader> files)
    {
        // Every reader is closed regardless of earlier failures, and the method always reports
        // true; individual close errors are only logged.
        for (BufferedReader file : files)
        {
            FileHelper.closeFile(file);
        }
        return true;
    }

    /**
     * 打开文件列表
     *
     * @param files - 读取的文件数组
     * @return 读取的结果
     */
    public static Vector<BufferedReader> openFiles(Vector<File> files)
    {
        // All or nothing: if any file fails to open, the readers already opened are closed and
        // null is returned; an empty input gives an empty vector.
        Vector<BufferedReader> ret = new Vector<BufferedReader>();
        for (File file : files)
        {
            BufferedReader freader = FileHelper.openFileReader(file);
            if (null == freader)
            {
                Logger.logMessage("Failed to open file!");
                FileHelper.closeFiles(ret);
                ret = null;
                break;
            }
            ret.add(freader);
        }
        return ret;
    }

    /**
     * 打开随机文件
     *
     * @param path - 文件路径
     * @return 文件
     */
    public static RandomAccessFile openRandomAccessFile(String path)
    {
        // Unlike openFileReader, this path variant creates the file if it is missing.
        return FileHelper.openRandomAccessFile(new File(path));
    }

    /**
     * 打开读取文件
     *
     * @param path - 文件路径
     * @return 文件
     */
    public static BufferedReader openFileReader(String path)
    {
        return FileHelper.openFileReader(new File(path));
    }

    /**
     * 打开写入文件
     *
     * @param path - 文件路径
     * @return 文件
     */
    public static BufferedWriter openFileWriter(String path)
    {
        return FileHelper.openFileWriter(new File(path));
    }

    /**
     * 打开随机文件
     *
     * @param file - 文件
     * @return 文件流
     */
    public static RandomAccessFile openRandomAccessFile(File file)
    {
        RandomAccessFile randomFile = null;
        try
        {
            // 文件不存在则创建
            if (!file.exists())
            {
                // The createNewFile result is ignored; the "rw" open just below creates the file
                // anyway if it is still missing.
                file.createNewFile();
            }
            // Mode "rw" opens the file for reading and writing without truncating it.
            randomFile = new RandomAccessFile(file, "rw");
        } catch (IOException e)
        {
            Logger.logException(e);
        }
        return randomFile;
    }

    /**
     * 打开读取文件
     *
     * @param file - 文件
     * @return 文件流
     */
    public static BufferedReader openFileReader(File file)
    {
        BufferedReader freader = null;
        try
        {
            // Text is always decoded as UTF-8, whatever the platform default is; a missing file
            // gives null.
            freader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            Logger.logException(e);
        } catch (FileNotFoundException e)
        {
            Logger.logException(e);
        }
        return freader;
    }

    /**
     * 打开文件
     *
     * @param file - 文件
     * @return 文件流
     */
    public static BufferedWriter openFileWriter(File file)
    {
        BufferedWriter fwriter = null;
        try
        {
            // FileOutputStream without the append flag truncates an existing file to zero length
            // before writing.
            fwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                    "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            Logger.logException(e);
        } catch (FileNotFoundException e)
        {
            Logger.logException(e);
        }
        return fwriter;
    }

    /**
     * 压缩所有文件
     *
     * @param files        - 文件列表
     * @param zipFileName- zip文件路径
     * @return 返回结果，false失败
     */
    public static boolean zipFiles(Vector<File> files, String zipFileName)
    {
        // A null folder puts every entry at the archive root.
        return FileHelper.zipFiles(files, zipFileName, null);
    }

    /**
     * 压缩所有文件
     *
     * @param files        - 文件列表
     * @param zipFileName- zip文件路径
     * @param zipFolder  - zip目录
     * @return 返回结果，false失败
     */
    public static boolean zipFiles(Vector<File> files, String zipFileName, String zipFolder)
    {
        // 参数判断
        if (null == files || null == zipFileName)
        {
            // An empty vector passes this check and produces a valid zip with no entries,
            // returning true.
            return false;
        }

        // 定义缓冲
        final int BUFFER_SIZE = 2048;
        // One buffer is reused for all files in the loop, since each file is copied fully before
        // the next entry starts.
        final byte[] buffer = new byte[BUFFER_SIZE];

        // 开始压缩
        ZipOutputStream out = null;
        try
        {
            // Only each file's own name is stored, with an optional folder prefix, so two files
            // with the same name give a duplicate entry; ZipOutputStream rejects that with a
            // ZipException, an IOException, so the whole call returns false.
            out = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (int i = 0; i < files.size(); i++)
            {
                // The inner try has no catch: a read error on one file stops the whole archive and
                // is handled by the outer catch.
                BufferedInputStream in = null;
                try
                {
                    File file = files.elementAt(i);
                    ZipEntry entry;
                    if (null != zipFolder)
                    {
                        entry = new ZipEntry(zipFolder + "/" + file.getName());
                    } else
                    {
                        // 得到其名称
                        entry = new ZipEntry(file.getName());
                    }
                    // 设置大小
                    entry.setSize(file.length());
                    // 设置最新时间
                    entry.setTime(file.lastModified());
                    // 写入当前entry
                    out.putNextEntry(entry);

                    // 缓冲内存读取
                    in = new BufferedInputStream(new FileInputStream(file));
                    while (true)
                    {
                        // The loop ends only when read returns -1; a short read just writes the
                        // bytes it got.
                        int readLen = in.read(buffer, 0, BUFFER_SIZE);
                        if (readLen == -1)
                        {
                            break;
                        }
                        out.write(buffer, 0, readLen); // 写入
                    }
                } finally
                {
                    // 关闭当前文件读取
                    if (null != in)
                    {
                        in.close();
                    }
                }
            }
            // Closing writes the zip directory, so it happens before returning and an error there
            // gives false.
            out.close();
            // Setting out to null stops the outer finally from closing the stream a second time
            // after a successful close.
            out = null;
            return true;
        } catch (IOException e)
        {
            // After a failure the archive file on disk is still closed in the finally block below,
            // but the method returns false.
            Logger.logException(e);
        } finally
        {
            // 需要确保关闭输出流
            try
            {
                if (null != out)
                {
                    out.close();
                }
            } catch (IOException e)
            {
                Logger.logException(e);
            }
        }
        return false;
    }

    /**
     * 压缩文件
     *
     * @param file - 文件
     * @param zipFileName- 压缩包文件
     * @return 操作结果
     */
    public static boolean zipFile(File file, String zipFileName)
    {
        Vector<File> filesArray = new Vector<File>();
        filesArray.add(file);
        return FileHelper.zipFiles(filesArray, zipFileName);
    }

    /**
     * 压缩文件
     *
     * @param filePath - 文件
     * @param zipFileName- 压缩包文件
     * @return 操作结果
     */
    public static boolean zipFile(String filePath, String zipFileName)
    {
        return FileHelper.zipFile(new File(filePath), zipFileName);
    }

    /**
     * 解压所有文件
     *
     * @param zipFileName - Zip文件
     * @param descFolder  - 目的文件夹
     * @return 解压后的文件名数组
     */
    public static Vector<String> upZipFile(String zipFileName, String descFolder)
    {
        // This passes no suffix filter, so every non-directory entry is extracted.
        return FileHelper.unzipFile(zipFileName, descFolder, null);
    }

    /**
     * 解压所有文件，保存在原路径的压缩文件目录
     *
     * @param zipFileName - Zip文件
     * @return 解压后的文件名数组
     */
    public static Vector<String> upZipFile(String zipFileName)
    {
        File file = new File(zipFileName);
        Vector<String> result = null;
        if (file.exists())
        {
            // Extracts into the folder that holds the archive; returns null if the archive does
            // not exist.
            result = FileHelper.unzipFile(zipFileName, file.getAbsoluteFile().getParent(), null);
        }
        return result;
    }

    /**
     * 解压缩所有文件
     *
     * @param zipFileName - Zip文件
     * @param descFolder  - 目的文件夹
     * @param suffix      - 指定包含的文件后缀，如.class
     * @return 解压后的文件名数组
     */
    public static Vector<String> unzipFile(String zipFileName, String descFolder, String suffix)
    {
        // 参数判断
        Vector<String> outFiles = new Vector<String>();
        // The extension check is case-sensitive: "x.ZIP" is rejected and null is returned.
        if (!zipFileName.endsWith(FileHelper.ZIP_FILE_SUFFIX))
        {
            Logger.logMessage("Not a zip file");
            outFiles = null;
            return outFiles;
        }
        File destDir = new File(descFolder);
        if (!destDir.isDirectory())
        {
            Logger.logMessage("Not a directory" + descFolder);
            outFiles = null;
            return outFiles;
        }

        // For a directory, canExecute reports search permission, which is needed to create files
        // inside it.
        if (!destDir.canExecute())
        {
            Logger.logMessage("No right to access the directory" + descFolder);
            outFiles = null;
            return outFiles;
        }

        // 缓冲器
        final byte[] buffer = new byte[1024];

        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(zipFileName);
            // 遍历Zip文件内容项
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                // Directory entries are skipped; since output paths are flattened, no
                // subdirectories are ever created.
                if (entry.isDirectory())
                {
                    // 忽略目录
                    continue;
                }
                // 后缀判断
                if (null != suffix && !fileName.endsWith(suffix))
                {
                    continue;
                }
                // 释放文件路径
                String unzipFileName = new File(descFolder,
                        FileHelper.getFileNameFromPath(entry.getName())).getAbsolutePath();
                // The path is recorded before writing; if writing fails, the IOException leads to
                // a null result, so callers never see a partial list.
                outFiles.add(unzipFileName);

                // 操作文件
                OutputStream os = null;
                InputStream is = null;
                try
                {
                    // 生成保存的文件
                    os = new BufferedOutputStream(new FileOutputStream(unzipFileName));
                    // 生成
                    is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int readLen = 0;
                    while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                        os.write(buffer, 0, readLen);
                    }
                } finally
                {
                    // The zip input is closed before the output file, and the output close flushes
                    // the BufferedOutputStream.
                    if (null != is)
                    {
                        is.close();
                    }
                    if (null != os)
                    {
                        os.close();
                    }
                }
            }
        } catch (IOException e)
        {
            Logger.logException(e);
            // Any IOException, including one from opening the archive, discards the list and gives
            // null, even if some files were already written.
            outFiles = null;
        } finally
        {
            if (null != zipFile)
            {
                try
                {
                    zipFile.close();
                } catch (IOException e)
                {
                    Logger.logException(e);
                }
            }
        }
        return outFiles;
    }

    /**
     * 合并文件内容
     *
     * @param targetFile - 目标文件
     * @param appendFile - 追加的文件
     */
    public static boolean mergeFiles(File targetFile, File appendFile)
    {
        // Returns true only if both files are given, both open, and copying raises no error; a
        // null argument gives false without touching either file.
        boolean result = true;
        if (null != targetFile && null != appendFile)
        {
            try
            {
                // 合并
                FileOutputStream destOut = new FileOutputStream(targetFile, true);
                FileInputStream fin;
                try
                {
                    fin = new FileInputStream(appendFile);
                } catch (FileNotFoundException e)
                {
                    // If the source cannot be opened, the already-opened target stream is closed
                    // before the exception is rethrown to the outer catch.
                    try
                    {
                        destOut.close();
                    } catch (IOException closeError)
                    {
                        Logger.logException(closeError);
                    }
                    throw e;
                }
                try
                {
                    int nread;
                    byte buffer[] = new byte[4096];
                    nread = 0;

                    // The loop stops on -1; with a 4096-byte buffer, read never returns 0, so ">
                    // 0" ends only at end of file.
                    while ((nread = fin.read(buffer)) > 0)
                    {
                        destOut.write(buffer, 0, nread);
                    }
                }
                catch (IOException e)
                {
                    result = false;
                    Logger.logException(e);
                } finally
                {
                    // 关闭流
                    try
                    {
                        // The target is closed first, and a close error is only logged, not
                        // reflected in the result.
                        destOut.close();
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        Logger.logException(e);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                result = false;
                Logger.logException(e);
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * 获取相关转储表压缩文件
     *
     * @param soFilePath - so文件路径
     * @param zipFolder- zip文件夹，优先级高
     * @return 文件列表
     */
    public static Vector<File> getRelativeSymtabZipFileName(String soFilePath, String zipFolder)
    {
        // 获取操作文件信息
        File orignalFile = new File(soFilePath);
        if (!orignalFile.exists())
        {
            Logger.logMessage("File not exsist.");
            return null;
        }
        String orignalFileName = orignalFile.getName();
        // replace removes the literal ".so" wherever it occurs, not only the extension;
        // "libfoo.so" becomes "libfoo".
        orignalFileName = orignalFileName.replace(".so", "");

        // 遍历
        Pattern pattern = Pattern.compile(orignalFileName + ".*\\.zip");
        File orignalFileFolder = orignalFile.getAbsoluteFile().getParentFile();

        // 指定转储表目录
        if (null != zipFolder)
        {
            File workFolder = new File(zipFolder);
            if (workFolder.isDirectory())
            {
                orignalFileFolder = new File(zipFolder);
            }
        }
        File[] filesList = orignalFileFolder.listFiles();
        Vector<File> resultFiles = new Vector<File>();
        for (File file : filesList)
        {
            Matcher m = pattern.matcher(file.getName());
            if (m.find())
            {
                resultFiles.add(file);
            }
        }
        // Matching is done on names only, so a directory whose name matches is returned too; an
        // empty vector means no match was found.
        return resultFiles;
    }

}
