/*
 * Keeps one process-wide, in-memory map from a name to an array of strings and persists it to a
 * file with Java serialization. Callers get the single instance through getInstance, add with
 * addValue or addValues, read with getValues, and write or restore the whole map with save and
 * load. On save, each name key is encrypted with TeaCipher under a key derived from the settings
 * GUID and stored as an ISO-8859-1 string, while the value arrays are written as they are; load
 * reverses this. Writes to the map and the encode pass lock on the instance, while the plain
 * getters read it without locking.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.TeaCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存联系人信息到本地缓存的对象
 */
public class ContactCacheStore implements ContactCache {

    /**
     * Created lazily in getInstance; because the constructor is private, the cache is shared
     * through this field.
     */
    private static ContactCache instance = null;

    /**
     * Maps a name to its value array. load replaces the whole map, so references taken from
     * getEntries before a load keep pointing at the old map.
     */
    private Map<String, String[]> entries = null;

    private ContactCacheStore() {
        entries = new HashMap<String, String[]>();
    }

    public static ContactCache getInstance() {
        if (instance == null)
            instance = new ContactCacheStore();
        return instance;
    }

    @Override
    public boolean addValue(String name, String phone) {

        // Both name and phone must be non-empty. The phone is wrapped in a one-element array so
        // that the merge logic lives only in addValues.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone))
            return false;
        return addValues(name, new String[]{phone});

    }

    /**
     * Appends rather than replaces: if "Ann" holds {"1"} and values is {"2","3"}, the result is a
     * new array {"1","2","3"}. Duplicates are kept, a key mapped to null simply takes values, and
     * a new key stores the given array itself. Returns false only for an empty name or a null or
     * empty array.
     */
    public boolean addValues(String name, String[] values) {
        if (TextUtils.isEmpty(name) || values == null || values.length == 0)
            return false;
        synchronized (this) {
            if (this.entries.containsKey(name)) {
                String[] entry = this.entries.get(name);
                if (entry == null) {
                    this.entries.remove(name);
                    this.entries.put(name, values);
                } else {
                    // The new size is the sum of both lengths, and the old values are copied first
                    // so that insertion order is kept.
                    String[] resultArray = new String[entry.length + values.length];
                    System.arraycopy(entry, 0, resultArray, 0, entry.length);
                    System.arraycopy(values, 0, resultArray, entry.length, values.length);
                    this.entries.remove(name);
                    this.entries.put(name, resultArray);
                }
                return true;
            } else {
                this.entries.put(name, values);
                return true;
            }
        }
    }

    @Override
    public String[] getValues(String name) {
        return entries.get(name);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    @SuppressWarnings("resource")
    @Override
    public boolean save(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return false;
        try {
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(fileName));
            // Names are encrypted into a fresh map under the instance lock, so the live map is
            // never written out with plain-text keys.
            Map<String, String[]> entries = encodeEntries();
            output.writeObject(entries);
            output.flush();
            output.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or writing the file throws; the exception is only printed.
        return false;
    }

    /**
     * Loads contacts cache.
     *
     * @param fileName file name.
     * @return entries count.
     */
    @SuppressWarnings({"resource", "unchecked"})
    @Override
    public int load(String fileName) {

        File file = new File(fileName);
        // Returns -1 when there is no such file, leaving the current map untouched.
        if (TextUtils.isEmpty(fileName) || !file.exists()) {
            return -1;

        }
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(fileName));
            Map<String, String[]> entries = (Map<String, String[]>) input.readObject();
            // The loaded keys are decrypted, and the result replaces the whole map, discarding
            // anything added before the load.
            this.entries = decodeEntries(entries);
            if (this.entries == null) {
                // 若未读到数据则初始化缓存对象
                this.entries = new HashMap<String, String[]>();
                return -1;
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // On success this is the number of loaded names. When reading throws, the exception is
        // printed and the size of the map still held is returned.
        return entries.size();
    }

    private Map<String, String[]> encodeEntries() {
        synchronized (this) {
            Map<String, String[]> encodeEntries = new HashMap<String, String[]>();
            TeaCipher teaCipher = new TeaCipher();
            // The key depends on the GUID from SettingsManager, so encodeEntries and decodeEntries
            // must build it in exactly the same way for names to round-trip.
            String keyString = "www.vendor.example" + SettingsManager.getInstance().getGuid();
            byte[] key = FileUtil.md5Bytes(TeaCipher.stringToBytes(keyString));
            byte[] encodeKey;
            // Iterates over a snapshot array of the keys. A name whose encryption throws is
            // printed and left out of the result.
            for (Object obj : entries.keySet().toArray()) {
                try {
                    encodeKey = teaCipher.encryptWithKey(((String) obj).getBytes("UTF-8"), key);
                    // ISO-8859-1 maps each byte to one char, so the ciphertext survives the String
                    // conversion, and getBytes in decodeEntries restores the same bytes.
                    encodeEntries.put(new String(encodeKey, "ISO-8859-1"), entries.get(obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return encodeEntries;
        }
    }

    /**
     * Unlike encodeEntries it takes no lock, since it only fills a new local map.
     */
    private Map<String, String[]> decodeEntries(Map<String, String[]> entries) {
        Map<String, String[]> decodeEntries = new HashMap<String, String[]>();
        byte[] decodeKey;
        TeaCipher teaCipher = new TeaCipher();
        String keyString = "www.vendor.example" + SettingsManager.getInstance().getGuid();
        byte[] key = FileUtil.md5Bytes(TeaCipher.stringToBytes(keyString));
        for (Object obj : entries.keySet().toArray()) {
            if (obj != null) {
                try {
                    decodeKey = teaCipher.decryptWithKey(((String) obj).getBytes("ISO-8859-1"), key);
                    decodeEntries.put(new String(decodeKey, "UTF-8"), entries.get(obj));
                } catch (Exception e) {
                    // A key that cannot be decrypted is kept in its stored form instead of being
                    // dropped, so the entry and its values survive the load.
                    decodeEntries.put(((String) obj), entries.get(obj));
                }
            }
        }
        return decodeEntries;
    }

    /**
     * Returns the live map, not a copy; changes made through it bypass the instance lock.
     */
    public Map<String, String[]> getEntries() {
        return entries;
    }
}
