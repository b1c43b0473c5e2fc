/*
 * Extracts and builds zip archives on the file system. Extraction reads entries through
 * ZipInputStream or ZipFile, skips names that contain "../", and checks each target against the
 * destination with canonical paths before writing. Packing walks a source folder recursively and
 * writes one entry per regular file. Entry names are relative to the source folder or its parent,
 * or are the bare file name, depending on the method. The methods that return a boolean catch
 * every exception and return false, while the others let exceptions reach the caller.
 */
package com.tencent.qqpinyin.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {


    /**
     * Extracts next to the archive: "/sdcard/a/pkg.zip" unpacks into "/sdcard/a". The path must
     * contain a separator.
     */
    public static void unzip(String src) throws Exception {

        String destDir = src.substring(0, src.lastIndexOf(File.separator));
        FileInputStream fileInputStream = new FileInputStream(src);
        unzipStream(fileInputStream, destDir, null);
    }

    /**
     * Extracts every entry into destDir.
     */
    public static void unzip(String src, String destDir) throws Exception {

        FileInputStream fileInputStream = new FileInputStream(src);
        unzipStream(fileInputStream, destDir, null);
    }


    public static void unzipStream(InputStream is, String dest) throws Exception {

        unzipStream(is, dest, null);
    }

    /**
     * A null extractName extracts every file entry; otherwise only the file entry with exactly
     * that name is written. Directory entries are created either way.
     */
    private static void unzipStream(InputStream is, String dest, String extractName) throws Exception {

        ZipInputStream zipInputStream = new ZipInputStream(is);

        File folder = new File(dest);
        if (!folder.exists()) {
            ensureDirExists(dest);
        }

        // Canonical base that each output path must stay inside.
        File baseDir = new File(dest + File.separator);
        ZipEntry entry = null;
        String entryName = null;
        // Each getNextEntry moves to the next entry, and reads then return only that entry's
        // bytes.
        while ((entry = zipInputStream.getNextEntry()) != null) {

            entryName = entry.getName();
            if(!TextUtils.isEmpty(entryName)) {
                // Entries that contain "../" are skipped entirely, before any directory or file is
                // created.
                if(entryName.contains("../"))
                {
                    continue;
                }
            }
            if (entry.isDirectory()) {
                // Directory entry names end with "/", so "skin/" becomes "skin" before it is
                // joined to dest.
                int end = entryName.length() - 1;
                entryName = entryName.substring(0, end);
                String keyboardDir = dest + File.separator + entryName;
                // A directory that resolves outside dest after canonicalization is skipped.
                if (!isInsideDir(baseDir, new File(keyboardDir))) {
                    continue;
                }
                ensureDirExists(keyboardDir);

            } else {
                // The name filter applies only to file entries.
                if (extractName != null) {
                    if (!entryName.equals(extractName)) {
                        continue;
                    }
                }
                File outfile = new File(dest + File.separator + entryName);
                if (!isInsideDir(baseDir, outfile)) {
                    continue;
                }
                // Parent directories are created here because a file entry can come before its
                // directory entry, or without one.
                ensureParentDir(outfile.getAbsolutePath());
                outfile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(outfile);
                byte[] buffer = new byte[1024 * 8];
                int size = 0;
                // read returns -1 at the end of the current entry, not at the end of the archive,
                // so each output file gets only its own bytes.
                while ((size = zipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                    outputStream.flush();
                }
                outputStream.close();
            }

        }
        // Closing the ZipInputStream also closes the stream it wraps, so callers do not close the
        // input stream themselves.
        zipInputStream.close();
    }


    /**
     * Writes each entry as a flat file under targetPath, named dirName followed by the URL-encoded
     * entry name; targetPath is created if it is missing.
     */
    public static void unzipEntries(String zipPath, String targetPath, String dirName) throws ZipException, IOException {

        File desFile = new File(targetPath);
        if (!desFile.exists()) {

            desFile.mkdirs();
        }

        File file = new File(zipPath);
        ZipFile zipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            InputStream in = zipFile.getInputStream(entry);
            // URL encoding turns "/" into "%2F", so "img/a.png" is stored as "img%2Fa.png" and no
            // subfolders come from entry names.
            String entryName = URLEncoder.encode(entry.getName(), "UTF-8");
            if(!TextUtils.isEmpty(dirName)) {
                if(dirName.contains("../"))
                {
                    continue;
                }
            }
            if(!TextUtils.isEmpty(entryName)) {
                if(entryName.contains("../"))
                {
                    continue;
                }
            }
            // dirName is joined without a separator, so it must end in one to act as a folder:
            // "x/" gives "x/img%2Fa.png", while "x" gives "ximg%2Fa.png".
            File clothFile = new File(targetPath, dirName + entryName);
            // Targets that resolve outside targetPath are skipped, and their entry stream is
            // closed first.
            if (!isInsideDir(new File(targetPath, ""), clothFile)) {
                in.close();
                continue;
            }
            // Parents are created only when the target file does not exist yet; an existing file
            // is overwritten.
            if(!clothFile.exists()) {
                File pFile = clothFile.getParentFile();
                if(!pFile.exists()) {
                    pFile.mkdirs();
                }
            }
            OutputStream os = new FileOutputStream(clothFile);
            // Entries are copied 1 MB at a time.
            byte[] buffer = new byte[1024 * 1024];
            int size = 0;
            size = in.read(buffer);
            while (size != -1) {
                os.write(buffer, 0, size);
                size = in.read(buffer);
            }

            os.close();
            in.close();
        }

    }

    /**
     * Returns true when file is baseDir itself or lies under it, after ".." and symbolic links are
     * resolved.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {

        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator keeps a sibling from matching: with base "/data/out",
        // "/data/outside/x" fails the check while "/data/out/x" passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Creates the parent of an absolute file path, unless the path is already a directory.
     */
    private static void ensureParentDir(String file) {

        File pfile = new File(file);
        if(pfile.isDirectory()) {
            return;
        }
        // The text before the last separator is the parent: "/d/skin/a.png" gives "/d/skin".
        String parentDir = file.substring(0, file.lastIndexOf(File.separator));
        File parent = new File(parentDir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Recursively creates every missing directory on the path. It returns true when the path
     * already exists, even as a file, and false when any mkdir fails.
     */
    private static boolean ensureDirExists(String dir) {

        boolean res = true;
        File file = new File(dir);
        if (!file.exists())
        {
            int pi = dir.lastIndexOf(File.separator);
            if (pi != -1)
            {
                String parent = dir.substring(0, pi);
                boolean pres = ensureDirExists(parent);
                // The child is created only if the parent chain succeeded, and it counts only if
                // it ends up a directory.
                res = pres && file.mkdir() && file.isDirectory();
            }
            else
            {
                res = file.mkdir() && file.isDirectory();
            }
        }
        return res;
    }

    /** Unpacks the archive into the folder. */
    public static void unZipToFolder(String zipPath, String folder) throws Exception {
        unzip(zipPath, folder);
    }

    /** Packs the folder (or a single file) into a new archive at zipPath. */
    public static void zipFolder(String srcPath, String zipPath) throws IOException {
        zipDirectory(srcPath, zipPath);
    }

    /**
     * Same as zipFolder.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        zipDirectory(srcPath, zipPath);
    }

    /**
     * A single file becomes one entry named with strSrcFile exactly as passed. A folder becomes
     * one entry per regular file, named relative to that folder, and empty subfolders add no
     * entries.
     */
    public static void zipDirectory(String strSrcFile, String strDstFile)
            throws IOException {
        ZipOutputStream os = new ZipOutputStream(new FileOutputStream(strDstFile));
        File f = new File(strSrcFile);
        if (f.isFile()) {
            writeZipEntry(strSrcFile, os, f);
        } else {
            List<File> files = listFilesRecursive(strSrcFile);
            for (File file : files) {

                String sfp = file.getPath();
                // Each file is read whole into memory before its entry is written.
                byte[] bs = readFileBytes(sfp);
                String relativePath = relativePath(strSrcFile, sfp);
                ZipEntry zipEntry = new ZipEntry(relativePath);
                os.putNextEntry(zipEntry);
                os.write(bs);
                os.closeEntry();
            }
        }
        os.close();
    }

    /**
     * Strips the directory and its trailing "/", then turns backslashes into "/": dir "/a/src"
     * with file "/a/src/img/x.png" gives "img/x.png".
     */
    private static String relativePath(String dir, String file) {

        String ndir = dir;
        if (!ndir.endsWith("/")) {
            ndir += "/";
        }
        String relative = file.substring(ndir.length(), file.length());
        // As a regex, "\\\\" matches one backslash, and the replacement "\\/" produces a plain
        // "/".
        relative = relative.replaceAll("\\\\", "\\/");

        return relative;
    }

    /**
     * Reads the file into a buffer sized to its length with a single read. Returns null when the
     * file cannot be opened or read.
     */
    private static byte[] readFileBytes(String fileName) {

        byte[] buffer = null;
        File cFile = new File(fileName);
        buffer = new byte[(int) cFile.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cFile);
            // An empty file gives a zero-length buffer; read then returns 0 rather than -1, so the
            // empty array is returned.
            int readSize = fis.read(buffer);
            if (readSize != -1) {

                return buffer;
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream even after the early return of the buffer.
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Collects only regular files, depth first, and leaves directories out.
     */
    private static List<File> listFilesRecursive(String dir) {

        List<File> files = new ArrayList<File>();
        File cFile = new File(dir);
        File[] ls = cFile.listFiles();
        for (File f : ls) {

            if (f.isFile()) {

                files.add(f);

            } else {

                files.addAll(listFilesRecursive(f.getPath()));
            }
        }

        return files;
    }

    /**
     * Packs a file or folder through addToZip, starting from the source's parent path and name.
     */
    public static void zipFile(String srcFilePath, String zipFilePath)
            throws Exception {

        ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File srcFile = new File(srcFilePath);
        // The parent path gets a trailing separator so that addToZip can join it directly to the
        // name.
        String parentPath = srcFile.getParent() + File.separator;
        String baseName = srcFile.getName();
        addToZip(parentPath, baseName, os);

        os.finish();
        os.close();
    }

    // 相对路径打包
    public static boolean zipRelativePath(String srcPath, String destPath) {

        // A single file becomes one entry named by its last path segment, with its modification
        // time. A folder becomes entries named relative to the folder's parent, so
        // "/a/b/res/img/x.png" is stored as "res/img/x.png". The parent of destPath is created
        // first.
        boolean flag = true;
        File srcFile = new File(srcPath);
        File descFile = new File(destPath);
        File descDirFile = descFile.getParentFile();
        if (!descDirFile.exists()) {

            descDirFile.mkdirs();
        }

        try {

            FileOutputStream out = new FileOutputStream(destPath);
            ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(out));
            if (!srcFile.isDirectory()) {
                byte buf[] = new byte[2048];
                FileInputStream in = new FileInputStream(srcPath);
                BufferedInputStream bis = new BufferedInputStream(in, 2048);
                ZipEntry zipEntry = new ZipEntry(getFileName(srcPath));
                zipEntry.setTime(srcFile.lastModified());
                os.putNextEntry(zipEntry);
                int count = 0;
                while ((count = bis.read(buf, 0, 2048)) != -1) {
                    os.write(buf, 0, count);
                }
            } else {

                String exclude = srcFile.getParent();
                // The parent path length plus one also cuts the separator that follows it.
                addFilesToZip(os, srcFile, exclude.length() + 1);
            }

            os.finish();
            os.close();

        } catch (Exception e) {

            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Packs every non-null, existing file or folder in the list into one archive. Files are named
     * by their last path segment, and folder contents are named relative to that folder. Two
     * sources with the same entry name make putNextEntry throw, so the method returns false.
     */
    public static boolean zipFiles(List<File> files, String destPath) {

        boolean flag = true;
        File descFile = new File(destPath);
        File descDirFile = descFile.getParentFile();
        if (!descDirFile.exists()) {

            descDirFile.mkdirs();
        }

        try {

            FileOutputStream out = new FileOutputStream(destPath);
            ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(out));

            for (File file : files) {


                if (file != null && file.exists()) {

                    if (file.isDirectory()) {

                        String exclude = file.getAbsolutePath();
                        // Folders go through the filtered walk, so their files and subfolders
                        // whose names end in ".zip" are left out.
                        addFilesToZipFiltered(os, file, exclude.length() + 1);
                    } else {

                        byte buf[] = new byte[2048];

                        FileInputStream in = new FileInputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(in, 2048);
                        ZipEntry zipEntry = new ZipEntry(getFileName(file.getAbsolutePath()));
                        zipEntry.setTime(file.lastModified());
                        os.putNextEntry(zipEntry);
                        int count = 0;
                        while ((count = bis.read(buf, 0, 2048)) != -1) {

                            os.write(buf, 0, count);
                        }
                    }

                }
            }

            os.finish();
            os.close();

        } catch (Exception e) {

            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    // 绝对路径打包
    public static boolean zipAbsolutePath(String srcPath, String destPath) {

        // Like zipRelativePath, except that folder entries are named relative to the folder
        // itself, so "/a/b/res/img/x.png" is stored as "img/x.png", and names ending in ".zip" are
        // skipped. An archive written inside the source folder is therefore not packed into
        // itself.
        boolean flag = true;
        File srcFile = new File(srcPath);
        File descFile = new File(destPath);
        File descDirFile = descFile.getParentFile();
        if (!descDirFile.exists()) {

            descDirFile.mkdirs();
        }

        try {

            FileOutputStream out = new FileOutputStream(destPath);
            ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(out));
            if (!srcFile.isDirectory()) {
                byte buf[] = new byte[2048];
                FileInputStream in = new FileInputStream(srcPath);
                BufferedInputStream bis = new BufferedInputStream(in, 2048);
                ZipEntry zipEntry = new ZipEntry(getFileName(srcPath));
                zipEntry.setTime(srcFile.lastModified());
                os.putNextEntry(zipEntry);
                int count = 0;
                while ((count = bis.read(buf, 0, 2048)) != -1) {
                    os.write(buf, 0, count);
                }
            } else {

                String exclude = srcFile.getAbsolutePath();
                addFilesToZipFiltered(os, srcFile, exclude.length() + 1);
            }

            os.finish();
            os.close();

        } catch (Exception e) {

            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Adds every regular file under dir, naming each entry by its path with the first exclude
     * characters removed.
     */
    private static void addFilesToZip(ZipOutputStream out, File dir, int exclude)
            throws IOException {

        File[] files = dir.listFiles();
        for (File source : files) {
            if (source.isDirectory()) {
                addFilesToZip(out, source, exclude);
            } else {
                byte buf[] = new byte[2048];

                String path = source.getPath();
                String name = path.substring(exclude);

                FileInputStream in = new FileInputStream(path);
                BufferedInputStream bis = new BufferedInputStream(in, 2048);
                ZipEntry zipEntry = new ZipEntry(name);
                zipEntry.setTime(source.lastModified());
                out.putNextEntry(zipEntry);
                int count = 0;
                while ((count = bis.read(buf, 0, 2048)) != -1) {

                    out.write(buf, 0, count);
                }
                bis.close();
            }
        }
    }

    private static void addFilesToZipFiltered(ZipOutputStream out, File dir, int exclude)
            throws IOException {

        // The filter also applies to directories, so a folder named "x.zip" and everything inside
        // it is skipped.
        File files[] = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

                return (!name.endsWith(".zip"));
            }
        });
        for (File source : files) {
            if (source.isDirectory()) {
                addFilesToZipFiltered(out, source, exclude);
            } else {
                byte buf[] = new byte[2048];

                String path = source.getPath();
                // exclude is the length of the root path plus one, so "/r/img/x.png" under root
                // "/r" becomes "img/x.png".
                String name = path.substring(exclude);

                FileInputStream in = new FileInputStream(path);
                BufferedInputStream bis = new BufferedInputStream(in, 2048);
                ZipEntry zipEntry = new ZipEntry(name);
                zipEntry.setTime(source.lastModified());
                out.putNextEntry(zipEntry);
                int count = 0;
                while ((count = bis.read(buf, 0, 2048)) != -1) {

                    out.write(buf, 0, count);
                }
                bis.close();
            }
        }
    }

    /**
     * 功能:取得文件或文件夹名 参数:文件的绝对路径 返回: 如果是文件,返回文件名,如果是文件夹,返回文件夹名,如果未知,返回空
     */
    private static String getFileName(String filePath) {

        // split treats the separator as a regex and drops trailing empty strings, so "/a/b/" gives
        // "b", and "/" gives an empty array and therefore "".
        String separator = File.separator;
        String[] paths = filePath.split(separator);
        if (paths.length == 0) {
            return "";
        }
        return paths[paths.length - 1];
    }

    /**
     * Writes a regular file as an entry named only by its file name, so files in subfolders also
     * lose their folder part. An empty folder becomes a single entry of its name plus a separator.
     */
    private static void addToZip(String basePath, String srcFile,
            ZipOutputStream oaos) throws Exception {

        // Does nothing when there is no output stream.
        if (oaos == null) {
            return;
        }

        File file = new File(basePath + srcFile);
        if (file.isFile()) {

            writeZipEntry(srcFile, oaos, file);

        } else {

            // 空文件夹
            String[] fl = file.list();
            // Without this entry an empty folder would leave no trace in the archive.
            if (fl.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                oaos.putNextEntry(zipEntry);
                oaos.closeEntry();
            }

            // 递归压缩文件夹下面的文件
            for (int i = 0; i < fl.length; i++) {
                // Each child is looked up under the current folder but is passed its bare name,
                // which becomes its entry name.
                addToZip(basePath + File.separator + srcFile + File.separator, fl[i], oaos);
            }
        }
    }

    /**
     * Writes file under the entry name srcFile, copying 4 KB at a time, and closes the entry
     * before closing the input.
     */
    private static void writeZipEntry(String srcFile,
            ZipOutputStream oaos, File file) throws FileNotFoundException,
                    IOException {
        ZipEntry zipEntry = new ZipEntry(srcFile);
        FileInputStream oais = new FileInputStream(file);
        oaos.putNextEntry(zipEntry);
        int c;
        byte buf[] = new byte[4096];
        while ((c = oais.read(buf)) != -1) {
            oaos.write(buf, 0, c);
        }
        oaos.closeEntry();
        oais.close();
    }

}
