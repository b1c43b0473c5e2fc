/*
 * Provides filesystem and stream helpers for skin resources: directory creation, several deletion
 * strategies, stream copying, GIF detection and asset extraction. Every deletion path ends in
 * renameAndDelete, which moves an entry to a timestamp-named sibling and then deletes it.
 * Directories are emptied depth-first through deleteRecursively, since a directory can only be
 * deleted once it is empty. Most methods catch and print exceptions instead of throwing, and
 * signal failure through false, null or an empty string.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.DocumentUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * Returns false only if building the File or calling mkdirs throws. A false result from mkdirs
     * itself is ignored, so true does not guarantee that the directory exists.
     */
    public static boolean ensureDirectory(String path) {
        boolean success = true;

        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Null or empty paths are ignored, and any exception from the recursive delete is printed and
     * swallowed.
     */
    public static void deleteQuietly(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                deleteRecursively(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes children first and then the entry itself; null or nonexistent input does nothing.
     * Failures of renameAndDelete are not reported, so part of a tree can remain.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            File[] children;
            if (file.isFile()) {
                renameAndDelete(file);
            } else if (file.isDirectory()) {
                children = file.listFiles();
                if (children != null && children.length != 0) {
                    for(int i = 0; i < children.length; ++i) {
                        File child = children[i];
                        deleteRecursively(child);
                    }

                    renameAndDelete(file);
                } else {
                    renameAndDelete(file);
                }
            }
        }

    }

    /**
     * maxAge is in milliseconds and is compared against File.lastModified.
     */
    public static void deleteFilesOlderThan(String path, long maxAge) {
        File file = new File(path);
        if (file.exists()) {
            deleteOlderThan(file, maxAge);
        }

    }

    /**
     * Only files and empty directories are age-checked. A non-empty directory is never removed
     * itself, even if every child it had is deleted during this pass.
     */
    private static void deleteOlderThan(File file, long maxAge) {
        if (file.isFile()) {
            deleteIfOlder(file, maxAge);
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                deleteIfOlder(file, maxAge);
                return;
            }

            for(int i = 0; i < children.length; ++i) {
                File child = children[i];
                deleteOlderThan(child, maxAge);
            }
        }

    }

    private static void deleteIfOlder(File file, long maxAge) {
        if (file != null) {
            long lastModified = file.lastModified();
            // Example: lastModified 1000, maxAge 500 and now 2000 give 1500 < 2000, so the entry
            // is deleted. An entry exactly maxAge old survives, because the test is strict.
            if (lastModified + maxAge < System.currentTimeMillis()) {
                renameAndDelete(file);
            }
        }

    }

    /**
     * Empties a directory but keeps it, except that an already empty directory is deleted itself.
     * A plain file at path is deleted as well.
     */
    public static void clearDirectory(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] children;
            if (file.isFile()) {
                renameAndDelete(file);
            } else if (file.isDirectory()) {
                children = file.listFiles();
                if (children == null || children.length == 0) {
                    renameAndDelete(file);
                    return;
                }

                for(int i = 0; i < children.length; ++i) {
                    File child = children[i];
                    deleteRecursively(child);
                }
            }
        }

    }

    public static void deleteImages(String path) {
        deleteImages(path, false);
    }

    public static void deleteImages(String path, boolean includeJson) {
        deleteImagesIn(path, includeJson, null);
    }

    /**
     * Deletes image files (and optionally json files) in the given directory,
     * skipping the names contained in the exclusion list.
     */
    public static void deleteImagesIn(String path, boolean includeJson, final List<String> excludedNames) {
        File file = new File(path);
        if (file.exists()) {
            File[] matched;
            if (file.isFile()) {
                // A plain file at path is deleted whatever its extension or exclusion status.
                renameAndDelete(file);
            } else {
                // Extensions are matched against the lowercased suffix from the last dot. "A.PNG"
                // therefore counts as .png, while "a.png.bak" does not.
                final List<String> extensions = new ArrayList<>();
                extensions.add(".png");
                extensions.add(".jpg");
                extensions.add(".gif");
                if (includeJson) {
                    extensions.add(".json");
                }

                if (file.isDirectory()) {
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            boolean hasExclusions = CollectionUtils.isNotEmpty(excludedNames);
                            boolean notExcluded = true;
                            if (hasExclusions) {
                                // Exclusion is an exact, case-sensitive match on the bare file
                                // name, not on the full path.
                                notExcluded = true ^ excludedNames.contains(name);
                            }

                            String extension = "";
                            if (!TextUtils.isEmpty(name) && name.contains(".")) {
                                int dotIndex = name.lastIndexOf(".");
                                if (dotIndex != -1) {
                                    extension = name.substring(dotIndex).toLowerCase(Locale.CHINA);
                                }
                            }

                            boolean accepted = false;
                            if (extensions.contains(extension) && notExcluded) {
                                accepted = true;
                            }

                            return accepted;
                        }
                    };
                    matched = file.listFiles(filter);
                    if (matched != null && matched.length > 0) {
                        File[] files = matched;
                        int count = matched.length;

                        for(int i = 0; i < count; ++i) {
                            File child = files[i];
                            // A matching directory, such as one named "x.png", is removed together
                            // with all its contents.
                            deleteRecursively(child);
                        }
                    }
                }
            }
        }

    }

    /**
     * Renames the entry to its parent directory plus the current millisecond timestamp, then
     * deletes that name. Returns false if the rename fails, which leaves the entry untouched, or
     * if the delete fails, which leaves the renamed entry behind.
     */
    private static boolean renameAndDelete(File file) {
        boolean deleted = false;
        if (file != null) {
            if (file.exists()) {
                String tempPath = file.getParent() + File.separator + System.currentTimeMillis();
                File tempFile = new File(tempPath);
                deleted = file.renameTo(tempFile);
                if (deleted) {
                    deleted = tempFile.delete();
                }
            }
        }

        return deleted;
    }

    /**
     * Drains the input and always closes it; returns null if copying throws.
     */
    public static byte[] readBytes(InputStream input) {
        ByteArrayOutputStream output = null;

        byte[] bytes;
        try {
            output = new ByteArrayOutputStream();
            copyStream(input, output);
            bytes = output.toByteArray();
        } catch (Exception e) {
            bytes = null;
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
        }

        return bytes;
    }

    /**
     * Copies in 16 KB chunks until end of stream and returns the byte count. Neither stream is
     * closed, so the caller owns both.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        long total = 0L;
        byte[] buffer = new byte[16384];

        int read;
        for(; -1 != (read = input.read(buffer)); total += (long)read) {
            output.write(buffer, 0, read);
        }

        return total;
    }

    public static boolean isGifFile(String path) {
        return isGifFile(path, AppContextHolder.getInstance().getContext());
    }

    /**
     * Paths beginning with http or file are judged by their .gif suffix alone. Any other path is
     * opened and its first bytes are inspected.
     */
    public static boolean isGifFile(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else if (!path.startsWith("http") && !path.startsWith("file")) {
            byte[] header = new byte[10];
            boolean isGif = false;
            FileInputStream input = null;

            try {
                // content URIs go through DocumentUtil only under scoped storage; otherwise the
                // string is opened as a plain file path.
                if (DocumentUtil.isScopedStorage() && path.startsWith("content")) {
                    input = DocumentUtil.openInputStream(context, Uri.parse(path));
                } else {
                    input = new FileInputStream(path);
                }


                // A file shorter than 10 bytes, or a single read that returns fewer bytes, is
                // reported as not a GIF.
                if (input.read(header) != 10) {
                    return false;
                } else {
                    byte header0 = header[0];
                    byte header1 = header[1];
                    byte header2 = header[2];
                    byte header3 = header[3];
                    byte header6 = header[6];
                    byte header7 = header[7];
                    byte header8 = header[8];
                    byte header9 = header[9];
                    // GIF files start with 'G' 'I' 'F'
                    if (header0 == 71 && header1 == 73 && header2 == 70) {
                        isGif = true;
                    }

                    return isGif;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Reached only after an exception, such as a missing file or an unopenable URI.
            return false;
        } else {
            String lowerPath = path.toLowerCase(Locale.CHINA);
            return lowerPath.endsWith(".gif");
        }
    }

    /**
     * Copies the named asset into the app's database directory under the same name. Returns the
     * absolute path, or an empty string if opening or copying fails.
     */
    public static String copyAssetToFile(Context context, String assetName) {
        String resultPath = "";
        String targetPath = context.getDatabasePath(assetName).getPath();
        InputStream assetInput = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            assetInput = context.getAssets().open(assetName);
            input = new BufferedInputStream(assetInput);
            File targetFile = new File(targetPath);
            FileOutputStream fileOutput = new FileOutputStream(targetFile);
            output = new BufferedOutputStream(fileOutput);
            byte[] buffer = new byte[8192];

            int read;
            while(-1 != (read = input.read(buffer))) {
                output.write(buffer, 0, read);
            }

            output.flush();
            resultPath = targetFile.getAbsolutePath();
        } catch (Exception e) {
            resultPath = "";
            e.printStackTrace();
        } finally {
            // Closing the buffered wrappers also closes the asset stream and the FileOutputStream
            // they wrap.
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
        }

        return resultPath;
    }

    /**
     * Returns false for null or empty paths, missing files, zero-length files and any exception.
     */
    public static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            try {
                File file = new File(path);
                boolean nonEmpty;
                if (file.exists() && file.length() > 0L) {
                    nonEmpty = true;
                } else {
                    nonEmpty = false;
                }

                return nonEmpty;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
