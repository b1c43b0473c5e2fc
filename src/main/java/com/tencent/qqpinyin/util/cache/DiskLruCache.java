package com.tencent.qqpinyin.util.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of cached files, one file per key, kept under a size limit by dropping the entries
 * used least recently. A new value is written through an {@link DiskLruCacheEditor} to a temporary
 * file and only takes the key's place on {@link DiskLruCacheEditor#commit()}. The cache is cleared
 * when it is opened by another app version.
 */
public final class DiskLruCache {

    private static final long DEFAULT_MAX_SIZE = 50L * 1024 * 1024;
    private static final String VERSION_FILE = ".version";
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        if (!version.equals(readSmallFile(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            FileOutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        DiskLruCache cache = new DiskLruCache(directory, DEFAULT_MAX_SIZE);
        cache.trimToSize();
        return cache;
    }

    private static String readSmallFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(file);
            try {
                byte[] data = new byte[(int) Math.min(file.length(), 64)];
                int n = in.read(data);
                return n <= 0 ? "" : new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The entry for the key, or null when there is none; reading it marks it as used. */
    public synchronized DiskLruCacheSnapshot get(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new DiskLruCacheSnapshot(file);
    }

    /** An editor for a new value of the key. */
    public synchronized DiskLruCacheEditor edit(String key) {
        return new DiskLruCacheEditor(key);
    }

    /** Drops the least recently used entries until the cache fits its size limit. */
    public synchronized void flush() {
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            if (isEntry(f)) {
                size += f.length();
            }
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            if (isEntry(f)) {
                long length = f.length();
                if (f.delete()) {
                    size -= length;
                }
            }
        }
    }

    private static boolean isEntry(File f) {
        String name = f.getName();
        return f.isFile() && !VERSION_FILE.equals(name) && !name.endsWith(TEMP_SUFFIX);
    }

    /** A cached entry: the file that holds its value. */
    public final class DiskLruCacheSnapshot {
        private final File file;

        DiskLruCacheSnapshot(File file) {
            this.file = file;
        }

        public String getFilePath() {
            return file.getAbsolutePath();
        }

        public void close() {
        }
    }

    /** Writes a new value for one key; nothing changes until {@link #commit()}. */
    public final class DiskLruCacheEditor {
        private final String key;
        private final File temp;
        private OutputStream stream;

        DiskLruCacheEditor(String key) {
            this.key = key;
            this.temp = new File(directory, key + TEMP_SUFFIX);
        }

        /** A stream to the new value; closing it is left to the writer, commit closes it too. */
        public OutputStream newOutputStream() throws IOException {
            stream = new FileOutputStream(temp);
            return stream;
        }

        public void commit() throws IOException {
            closeStream();
            synchronized (DiskLruCache.this) {
                File target = new File(directory, key);
                if (target.exists() && !target.delete()) {
                    temp.delete();
                    throw new IOException("cannot replace " + target);
                }
                if (!temp.renameTo(target)) {
                    temp.delete();
                    throw new IOException("cannot commit " + target);
                }
            }
        }

        public void abort() {
            closeStream();
            temp.delete();
        }

        private void closeStream() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                stream = null;
            }
        }
    }
}
