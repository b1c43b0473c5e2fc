/*
 * Keeps each account field under its own key in one private preferences file named
 * "account_store", with no encryption of its own. String getters answer null for a missing field;
 * the two int fields answer 0. The string fields share put and remove, while the login type and
 * the local word count write ints directly. Every write goes through apply, so it returns before
 * the data reaches disk, and the 1 it returns is fixed rather than read from the write's outcome.
 */
package com.tencent.qqpinyin.account.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.plus.encrypt.AesUtil;

import java.nio.charset.Charset;

/**
 * AccountStore kept in a private preferences file. The provider encrypts string fields with
 * encryptField before storing them (AES, CBC with PKCS5 padding, Base64 without line breaks) and
 * decrypts what it reads with decryptField. Each write returns 1, each delete 1 when the field was
 * there and 0 otherwise.
 */
public class SharedPrefsAccountDataSource implements AccountStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The key and the IV are 16 UTF-8 bytes each, which is the AES-128 key size and the CBC block
     * size. Values stored with them can be read back only with the same bytes; changing either
     * makes decryptField answer null for everything already stored.
     */
    private static final byte[] KEY = "account.store.k1".getBytes(UTF8);
    private static final byte[] IV = "account.store.iv".getBytes(UTF8);

    private static final String PASSPORT = "passport";
    private static final String WORDS = "words";
    private static final String SPEEDUP = "speedup";
    private static final String SOGOU = "sogou";
    private static final String QQ_USER = "qquser";
    private static final String ICON_PATH = "icon_path";
    private static final String LOGIN_TYPE = "login_type";
    private static final String OLD_VERSION = "old_version";
    private static final String LOCAL_WORDS = "words_local";
    private static final String EXT_DATA = "ext_data";

    private final SharedPreferences prefs;

    public SharedPrefsAccountDataSource(Context context) {
        // Using the application context keeps this object from holding an activity. Android shares
        // one preferences object per file name within a process, so every instance sees the same
        // data.
        prefs = context.getApplicationContext().getSharedPreferences("account_store", Context.MODE_PRIVATE);
    }

    /** null stays null; a value that can't be encrypted is stored as null. */
    public static String encryptField(String value) {
        return AesUtil.encrypt(value, KEY, IV);
    }

    /** null for null or for text that is not a value encryptField made. */
    public static String decryptField(String value) {
        return AesUtil.decrypt(value, KEY, IV);
    }

    /**
     * Passing a null value to putString removes the key, so inserting null deletes the field but
     * still returns 1.
     */
    private int put(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return 1;
    }

    private int remove(String key) {
        // The contains check is the only way the caller can tell a real delete (1) from a field
        // that was never there (0).
        if (!prefs.contains(key)) {
            return 0;
        }
        prefs.edit().remove(key).apply();
        return 1;
    }

    @Override
    public String getPassport() {
        return prefs.getString(PASSPORT, null);
    }

    @Override
    public int insertPassport(String passport) {
        return put(PASSPORT, passport);
    }

    @Override
    public int deletePassport() {
        return remove(PASSPORT);
    }

    @Override
    public String getWords() {
        return prefs.getString(WORDS, null);
    }

    @Override
    public int insertWords(String words) {
        return put(WORDS, words);
    }

    @Override
    public int deleteWords() {
        return remove(WORDS);
    }

    @Override
    public String getSpeedUp() {
        return prefs.getString(SPEEDUP, null);
    }

    @Override
    public int insertSpeedUp(String speedup) {
        return put(SPEEDUP, speedup);
    }

    @Override
    public int deleteSpeedUp() {
        return remove(SPEEDUP);
    }

    @Override
    public int insertSogou(String sogou) {
        return put(SOGOU, sogou);
    }

    @Override
    public int deleteSogou() {
        return remove(SOGOU);
    }

    @Override
    public String getSogou() {
        return prefs.getString(SOGOU, null);
    }

    @Override
    public String getQqUser() {
        return prefs.getString(QQ_USER, null);
    }

    @Override
    public int deleteQqUser() {
        return remove(QQ_USER);
    }

    @Override
    public int insertQqUser(String qquser) {
        return put(QQ_USER, qquser);
    }

    @Override
    public String getIconPath() {
        return prefs.getString(ICON_PATH, null);
    }

    @Override
    public int updateIconPath(String iconPath) {
        return put(ICON_PATH, iconPath);
    }

    /** 0 when no login type was stored. */
    @Override
    public int getLoginType() {
        return prefs.getInt(LOGIN_TYPE, 0);
    }

    @Override
    public int updateLoginType(Integer loginType) {
        // loginType is unboxed here, so passing null throws a NullPointerException before anything
        // is written.
        prefs.edit().putInt(LOGIN_TYPE, loginType).apply();
        return 1;
    }

    @Override
    public String getOldVersion() {
        return prefs.getString(OLD_VERSION, null);
    }

    @Override
    public int insertOldVersion(String oldVersion) {
        return put(OLD_VERSION, oldVersion);
    }

    @Override
    public int deleteOldVersion() {
        return remove(OLD_VERSION);
    }

    @Override
    public int getLocalWordsCount() {
        return prefs.getInt(LOCAL_WORDS, 0);
    }

    @Override
    public int insertLocalWords(int localWords) {
        prefs.edit().putInt(LOCAL_WORDS, localWords).apply();
        return 1;
    }

    @Override
    public int deleteLocalWords() {
        return remove(LOCAL_WORDS);
    }

    @Override
    public String getExtData() {
        return prefs.getString(EXT_DATA, null);
    }

    @Override
    public int insertExtData(String extData) {
        return put(EXT_DATA, extData);
    }

    @Override
    public int deleteExtData() {
        return remove(EXT_DATA);
    }

    /** Deletes every field, the login type and icon path included. */
    @Override
    public int deleteAll() {
        // The count is taken before clearing, and it counts int keys as well. For example, a
        // stored passport and login type give 2, and an empty file gives 0.
        int count = prefs.getAll().size();
        prefs.edit().clear().apply();
        return count;
    }
}
