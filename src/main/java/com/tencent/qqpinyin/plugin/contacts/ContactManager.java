/*
 * Keeps an in-memory pool that maps each contact name to an array of phone numbers, reached
 * through one lazily created instance, and stores the pool on disk with Java serialization.
 * saveFile writes a copy whose name keys are encrypted with TeaCipher, and readFile reads such a
 * file and decrypts the keys back into a new pool. readOriginalFile loads a serialized map without
 * any decryption. The cipher key comes from an MD5 digest of a fixed string plus the GUID from
 * ConfigSetting, so that GUID must be the same when reading as when saving.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.TeaCipher;
import com.tencent.qqpinyin.util.PlatformSpecClass;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactManager implements IContactManager {
	private static IContactManager mContactManager = null;
	private static final String FOR_CN_CHARSET = "UTF-8";
	private static final String FOR_BYTE_CHARSET = "ISO-8859-1";

	private Map contactMap = new HashMap();

	private ContactManager() {
	}

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static IContactManager getInstance() {
      if (mContactManager == null) {
    	  mContactManager = new ContactManager();
      }
      return mContactManager;
    }

	@Override
	public boolean addToPool(String contactname, String contactno) {
		return addToPool(contactname, new String[] { contactno });
	}

	@Override
	public boolean addToPool(String contactname, String[] contactnos) {
		boolean flag = false;
		// An empty or null name, or a null number array, stores nothing and returns false; an
		// empty array is accepted.
		if (TextUtils.isEmpty(contactname) || contactnos == null) {
			return flag;
		}
		// Numbers for an existing name are appended after the old ones, with no duplicate removal:
		// {"1"} plus {"2","3"} becomes {"1","2","3"}.
		if (contactMap.containsKey(contactname)) {
			String[] temp = (String[]) contactMap.get(contactname);
			String[] newphone = new String[temp.length + contactnos.length];
			System.arraycopy(temp, 0, newphone, 0, temp.length);
			System.arraycopy(contactnos, 0, newphone, temp.length,
					contactnos.length);
			contactMap.remove(contactname);
			contactMap.put(contactname, newphone);
		} else {
			// A new name stores the caller's array itself, so later changes to that array show up
			// in the pool.
			contactMap.put(contactname, contactnos);
		}
		flag = true;
		return flag;
	}

	@Override
	public void clear() {
		contactMap.clear();
	}

	@Override
	public Map getAllContactMap() {
		return contactMap;
	}

	@Override
	public String[] getFromPool(String contactname) {
		// Returns null for a name that was never added.
		return (String[]) contactMap.get(contactname);
	}

	@Override
	public boolean isEmpty() {
		return contactMap.isEmpty();
	}

	@Override
	public int readFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}
		try {
			// Replaces the pool with a new map whose keys have been decrypted.
			contactMap = decryptContact((Map) new ObjectInputStream(
					new FileInputStream(filePath)).readObject());

			if (contactMap == null) {
				contactMap = new HashMap();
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
		// If reading throws, the exception is printed, the previous pool is kept, and its size is
		// returned.
		return contactMap.size();
	}

	@Override
	public int readOriginalFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}
		try {
			contactMap = (Map) new ObjectInputStream(
					new FileInputStream(filePath)).readObject();

			if (contactMap == null) {
				contactMap = new HashMap();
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
		return contactMap.size();
	}

	@Override
	public boolean saveFile(String filePath) {
		boolean temp = false;
		if (TextUtils.isEmpty(filePath)) {
			return temp;
		}
		try {
            // Returns true only when the write, flush and close all complete.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filePath));
			oos.writeObject(encryptContact());
			oos.flush();
			oos.close();
			temp = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public int size() {

		return contactMap.size();
	}

	/**
	 * Decrypts the contact name keys; a key that cannot be decrypted is kept as it is.
	 */
	private Map decryptContact(Map contact) {
		TeaCipher cryptor = new TeaCipher();
		byte[] cryptkey = PlatformSpecClass.MD5(TeaCipher.stringToBytes("www.vendor.example"
				+ ConfigSetting.getInstance().getGuid()));
		Map con = new HashMap();
		String tmp = "";
		for (Object key : contact.keySet()) {
			tmp = (String) key;
			if (tmp != null) {
				try {
					// ISO-8859-1 turns each char back into exactly one byte, which restores the
					// cipher bytes that encryptContact stored; the decrypted bytes are then read
					// as UTF-8.
					con.put(
							new String(cryptor.decryptWithKey(tmp
									.getBytes(FOR_BYTE_CHARSET), cryptkey),
									FOR_CN_CHARSET), contact.get(key));
				} catch (Exception e) {
					con.put(tmp, contact.get(key));
				}
			}
		}
		return con;
	}

	private Map encryptContact() {
		TeaCipher cryptor = new TeaCipher();
		byte[] cryptkey = PlatformSpecClass.MD5(TeaCipher.stringToBytes("www.vendor.example"
				+ ConfigSetting.getInstance().getGuid()));
		Map con = new HashMap();
		Iterator it = contactMap.keySet().iterator();

		while (it.hasNext()) {
			// only the contact names are encrypted, the numbers are stored as they are
			String key = (String) it.next();
			try {
				// Encrypts the UTF-8 bytes of the name and keeps the cipher bytes as an ISO-8859-1
				// string, one char per byte.
				con.put(new String(cryptor.encryptWithKey(key
						.getBytes(FOR_CN_CHARSET), cryptkey), FOR_BYTE_CHARSET),
						contactMap.get(key));
			} catch (Exception e) {
				// A name that fails to encrypt is left out of the saved copy.
				e.printStackTrace();
			}
		}
		return con;
	}
}
