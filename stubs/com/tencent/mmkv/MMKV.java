// Stand-in for MMKV, the key-value store, whose native library loads only on Android. Each store
// keeps its key-values in one file, <files dir>/mmkv/<id>, rewritten whole on every change; in
// multi-process mode a store rereads the file whenever another process has changed it.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String DEFAULT_ID = "mmkv.default";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte T_BOOLEAN = 1, T_INT = 2, T_LONG = 3, T_FLOAT = 4, T_DOUBLE = 5, T_STRING = 6, T_SET = 7;

    private static String sRootDir;
    private static final Map<String, MMKV> sStores = new HashMap<String, MMKV>();

    /** Loads the native library; this store has none, so it is never called. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private final File file;
    private final boolean multiProcess;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private long seenModified = -1;
    private long seenLength = -1;

    private MMKV(File file, boolean multiProcess) {
        this.file = file;
        this.multiProcess = multiProcess;
        load();
    }

    /** Sets the root directory under the app's files dir and returns it. */
    public static synchronized String initialize(Context context, LibLoader loader) {
        if (sRootDir == null) {
            File root = new File(context.getFilesDir(), "mmkv");
            root.mkdirs();
            sRootDir = root.getAbsolutePath();
        }
        return sRootDir;
    }

    /** The root directory, or null before initialize. */
    public static synchronized String getRootDir() {
        return sRootDir;
    }

    /** cryptKey would encrypt the file; the callers pass none, and this store has no cipher. */
    public static MMKV defaultMMKV(int mode, String cryptKey) {
        return mmkvWithID(DEFAULT_ID, mode);
    }

    /** The store named id; one object per id in this process. */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (sRootDir == null) {
            throw new IllegalStateException("MMKV is not initialized");
        }
        MMKV store = sStores.get(id);
        if (store == null) {
            store = new MMKV(new File(sRootDir, id.replace(File.separatorChar, '_')), mode == MULTI_PROCESS_MODE);
            sStores.put(id, store);
        }
        return store;
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<String>(value));
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized boolean containsKey(String key) {
        return get(key) != null;
    }

    /** Copies every value of prefs of a kind this store keeps; returns how many were copied. */
    public synchronized int importFromSharedPreferences(SharedPreferences prefs) {
        Map<String, ?> all = prefs.getAll();
        if (all == null || all.isEmpty()) {
            return 0;
        }
        refresh();
        int count = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() != null && typeOf(value) != 0) {
                values.put(entry.getKey(), value instanceof Set ? new HashSet<Object>((Set<?>) value) : value);
                count++;
            }
        }
        save();
        return count;
    }

    private Object get(String key) {
        refresh();
        return values.get(key);
    }

    /** A null value removes the key. */
    private synchronized boolean put(String key, Object value) {
        if (key == null) {
            return false;
        }
        refresh();
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return save();
    }

    private void refresh() {
        // MMKV itself coordinates processes through file locks on a memory-mapped file, while this
        // stub notices another process's write only as a change in the file's modification time or
        // length.
        if (multiProcess && (file.lastModified() != seenModified || file.length() != seenLength)) {
            load();
        }
    }

    private void load() {
        values.clear();
        if (file.isFile()) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = readString(in);
                    values.put(key, readValue(in));
                }
            } catch (IOException e) {
                // A damaged file keeps what was read before the damage.
            } finally {
                close(in);
            }
        }
        seenModified = file.lastModified();
        seenLength = file.length();
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                writeString(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                return false;
            }
            seenModified = file.lastModified();
            seenLength = file.length();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static byte typeOf(Object value) {
        if (value instanceof Boolean) return T_BOOLEAN;
        if (value instanceof Integer) return T_INT;
        if (value instanceof Long) return T_LONG;
        if (value instanceof Float) return T_FLOAT;
        if (value instanceof Double) return T_DOUBLE;
        if (value instanceof String) return T_STRING;
        if (value instanceof Set) return T_SET;
        return 0;
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        byte type = typeOf(value);
        out.writeByte(type);
        switch (type) {
            case T_BOOLEAN: out.writeBoolean((Boolean) value); break;
            case T_INT: out.writeInt((Integer) value); break;
            case T_LONG: out.writeLong((Long) value); break;
            case T_FLOAT: out.writeFloat((Float) value); break;
            case T_DOUBLE: out.writeDouble((Double) value); break;
            case T_STRING: writeString(out, (String) value); break;
            default:
                Set<?> set = (Set<?>) value;
                out.writeInt(set.size());
                for (Object item : set) {
                    writeString(out, String.valueOf(item));
                }
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case T_BOOLEAN: return in.readBoolean();
            case T_INT: return in.readInt();
            case T_LONG: return in.readLong();
            case T_FLOAT: return in.readFloat();
            case T_DOUBLE: return in.readDouble();
            case T_STRING: return readString(in);
            case T_SET:
                int count = in.readInt();
                Set<String> set = new HashSet<String>();
                for (int i = 0; i < count; i++) {
                    set.add(readString(in));
                }
                return set;
            default:
                throw new IOException("unknown value type " + type);
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, UTF_8);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
