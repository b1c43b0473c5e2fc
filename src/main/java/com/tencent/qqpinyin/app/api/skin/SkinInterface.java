package com.tencent.qqpinyin.app.api.skin;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpinyin.account.login.AccountInfo;
import com.tencent.qqpinyin.api.skin.SkinInterfaceImpl;

import java.util.List;

/**
 * What other parts may ask about the user's skins: the skin in use, the unpublished DIY skins,
 * the downloaded ones, and changes to them.
 */
public interface SkinInterface {

    void initContext(Context context);

    /** The id of the skin in use, 0 when it cannot be read. */
    long getSkinId();

    /** How many DIY skins wait to be published, with the latest one's preview and update time. */
    Pair<Integer, Pair<String, String>> getStoreUnpublishInfo();

    List<String> getDownloadedSkinIds();

    void registerObserver(ContentObserver observer);

    void unregisterObserver(ContentObserver observer);

    /**
     * The skin facts for the signed-in user, read through the one {@link SkinInterface}.
     */
    final class AccountManager {
        private static AccountManager sInstance;

        private final Context mContext;
        private final SkinInterface mSkin;

        private AccountManager(Context context) {
            Context app = context.getApplicationContext();
            mContext = app != null ? app : context;
            mSkin = new SkinInterfaceImpl();
            mSkin.initContext(mContext);
        }

        public static synchronized AccountManager getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new AccountManager(context);
            }
            return sInstance;
        }

        public long getCurrentSkinId() {
            return mSkin.getSkinId();
        }

        public long getUsedSkinId() {
            return mSkin.getSkinId();
        }

        public long getLastUsedSkinId() {
            return mSkin.getSkinId();
        }

        public Pair<Integer, Pair<String, String>> getUnuploadedSkinInfo() {
            return mSkin.getStoreUnpublishInfo();
        }

        public List<String> getDownloadedSkinIds() {
            return mSkin.getDownloadedSkinIds();
        }

        /** The signed-in user's numeric id, 0 when nobody is signed in. */
        public long getUserId() {
            AccountInfo info = com.tencent.qqpinyin.account.login.AccountManager.getInstance(mContext).getAccountInfo();
            if (info == null || !info.isLogin() || TextUtils.isEmpty(info.getUserId())) {
                return 0;
            }
            try {
                return Long.parseLong(info.getUserId().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
