/*
 * Keeps a single shared map from a contact name to its phone numbers and persists it to a file by
 * Java serialization. Numbers are added per name and appended to any numbers already stored.
 * Saving first turns every name key into TeaCipher ciphertext held in an ISO-8859-1 string.
 * Loading decrypts the keys with the same key derivation. The phone arrays themselves are written
 * unchanged.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.HexCodec;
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

public final class ContactPhoneStore implements ContactStore {

	/**
	 * Created lazily on the first getInstance call, with no locking.
	 */
	private static ContactStore instance = null;

	/**
	 * loadFromFile replaces this reference with a new map, so a map obtained earlier from getMap
	 * stops reflecting the store.
	 */
	private Map<String, String[]> phoneMap = new HashMap<String, String[]>();

	private ContactPhoneStore() {
	}

	public static ContactStore getInstance() {
		if (null == instance) {
			instance = new ContactPhoneStore();
		}
		return instance;
	}

	@Override
	public final boolean addMapping(String name, String phone) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
			return addPhones(name, new String[] { phone });
		}
		return false;
	}

	private boolean addPhones(String name, String[] phones) {
		String[] ns = null, ps;
		boolean ok = false;
		// An empty name or a null or zero-length array adds nothing and returns false.
		if (!TextUtils.isEmpty(name) && null != phones && 0 != phones.length) {
			synchronized (this) {
				if (phoneMap.containsKey(name)) {
					ns = phoneMap.get(name);
					// A key that is present with a null value is replaced by the new array rather
					// than merged.
					if (ns == null) {
						phoneMap.remove(name);
						phoneMap.put(name, phones);
						ok = true;
					} else {
						// Appends the new numbers after the existing ones without removing
						// duplicates, e.g. {"a","b"} plus {"c"} gives {"a","b","c"}.
						ps = new String[ns.length + phones.length];
						System.arraycopy(ns, 0, ps, 0, ns.length);
						System.arraycopy(phones, 0, ps, ns.length, phones.length);
						phoneMap.remove(name);
						phoneMap.put(name, ps);
						ok = true;
					}
				} else {
					phoneMap.put(name, phones);
					ok = true;
				}
			}
		}
		return ok;
	}

	@Override
	public final String[] getPhones(String name) {
		return phoneMap.get(name);
	}

	@Override
	public final int size() {
		return phoneMap.size();
	}

	@Override
	public final boolean isEmpty() {
		return phoneMap.isEmpty();
	}

	@Override
	public final synchronized void clear() {
		phoneMap.clear();
	}

	@Override
	public final boolean saveToFile(String filePath) {
		boolean ok = false;
		if (!TextUtils.isEmpty(filePath)) {
			try {
				// Any IOException is printed and reported as false.
				ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(filePath));
				oo.writeObject(toEncodedMap());
				oo.flush();
				oo.close();
				ok = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	@Override
	public final int loadFromFile(String filePath) {
		// Returns -1 for an empty path or a missing file. If reading throws, the map keeps its
		// previous contents and their size is returned.
		int size = -1;
		File file = new File(filePath);
		if (!TextUtils.isEmpty(filePath) && file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath));
				phoneMap = fromEncodedMap((Map<String, String[]>) in.readObject());
				if (null == phoneMap) {
					phoneMap = new HashMap<String, String[]>();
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

			size = phoneMap.size();
		}

		return size;
	}

	private Map<String, String[]> toEncodedMap() {
		Map<String, String[]> map;
		synchronized (this) {
			TeaCipher tc = new TeaCipher();
			// The key is a fixed prefix joined with the settings GUID, hashed, then hex-decoded,
			// so a different GUID yields a different key.
			String kf = new StringBuffer("www.vendor.example").append(SettingsManager.getInstance().getGuid()).toString();
			byte[] key = HexCodec.toBytes(TeaCipher.hash(kf));
			map = new HashMap<String, String[]>();
			byte[] ks;
			byte[] rs;
			for (String k : phoneMap.keySet()) {
				try {
					ks = k.getBytes("UTF-8");
					rs = tc.encrypt(ks, ks.length, key);
					// ISO-8859-1 maps every byte 0–255 to exactly one char, so fromEncodedMap
					// recovers the same ciphertext bytes.
					map.put(new String(rs, "ISO-8859-1"), phoneMap.get(k));
				} catch (Exception e) {
					// A name whose encryption throws is left out of the saved map.
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	private static Map<String, String[]> fromEncodedMap(Map<String, String[]> map) {
		TeaCipher tc = new TeaCipher();
		String kf = new StringBuffer("www.vendor.example").append(SettingsManager.getInstance().getGuid()).toString();
		byte[] key = HexCodec.toBytes(TeaCipher.hash(kf));
		Map<String, String[]> sm = new HashMap<String, String[]>();
		byte[] ks;
		byte[] rs;
		for (String k : map.keySet()) {
			if (null != k) {
				try {
					ks = k.getBytes("ISO-8859-1");
					rs = tc.decrypt(ks, ks.length, key);
					String kk = new String(rs, "UTF-8");
					sm.put(kk, map.get(k));
				} catch (Exception e) {
					// If decryption throws, the stored key is kept as it was read.
					sm.put(k, map.get(k));
				}
			}
		}
		return sm;
	}

	@Override
	public final Map<String, String[]> getMap() {
		// Returns the live map, so callers see and affect the store directly.
		return phoneMap;
	}

}
