/*
 * Keeps one in-memory AccountInfo that mirrors the account data held by AccountContentProvider,
 * which it reaches through AccountProviderClient. loadAccountInfo rebuilds that object from the
 * provider's query extras by parsing the legacy, passport, extension and profile JSON in turn. The
 * update methods write a value to the provider first and then run the same parser on memory.
 * Content observers on the account and icon URIs reload or patch the object and notify three
 * listener sets: login-status, profile and sync. When a query returns no extras, needsRefresh
 * makes the next getAccountInfo retry the load.
 */
package com.tencent.qqpinyin.account.login;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.AccountConfig;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.account.api.listener.ProfileChangeListener;
import com.tencent.qqpinyin.account.api.listener.SyncListener;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.account.provider.AccountContentProvider;
import com.tencent.qqpinyin.account.response.AccountInfoResponse;
import com.tencent.qqpinyin.account.response.AccountInfoResponse.AccountData.CwWordsStat;
import com.tencent.qqpinyin.account.response.AccountInfoResponse.AccountData.LevelInfoText;
import com.tencent.qqpinyin.account.response.ThirdPartyUser;
import com.tencent.qqpinyin.account.response.UserProfileResponse;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * User module
 */
public class AccountManager {
	private static final String TAG = "b";

	private AccountProviderClient providerClient;
	private AccountInfo accountInfo;
	/**
	 * Set when the provider returned no extras; each getAccountInfo call retries the load until
	 * one succeeds.
	 */
	private boolean needsRefresh = false;
	private Context context;

	private Set<LoginStatusListener> userListeners;
	private Set<SyncListener> syncListeners;
	private Set<ProfileChangeListener> profileListeners;
	
	/**
	 * Shared instance built by getInstance; the Context of the first caller is the one kept for
	 * the object's lifetime.
	 */
	private static AccountManager instance;
	
	/**
	 * Re-checks under the class lock so two racing first callers still build a single instance;
	 * once it exists, the context argument is ignored.
	 */
	public static AccountManager getInstance(final Context context) {
		if (instance == null) {
			synchronized(AccountManager.class) {
				if (instance == null) {
					instance = new AccountManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The listener sets are created before the observers are registered because the observer
	 * callbacks iterate them.
	 */
	public AccountManager(Context context) {
		userListeners = new HashSet<LoginStatusListener>();
		syncListeners = new HashSet<SyncListener>();
		profileListeners = new HashSet<ProfileChangeListener>();
		this.context = context;
		providerClient = new AccountProviderClient(context);
		accountInfo = new AccountInfo();

		loadAccountInfo();
		registerAccountObservers();
		registerIconObserver();
	}
	
	public void registerUserIconChangeListener(SyncListener syncListener) {
		syncListeners.add(syncListener);
	}

	/**
	 * Removes the element that equals the argument; a null or unregistered argument leaves the set
	 * unchanged.
	 */
	public void removeSyncListener(SyncListener syncListener) {
		SyncListener targetListener = null;
		Iterator<SyncListener> iterator = syncListeners.iterator();
		while (iterator.hasNext()) {
			SyncListener u = iterator.next();
			if (u != null && u.equals(syncListener)) {
				targetListener = u;
				break;
			}
		}
		if (targetListener != null) {
			syncListeners.remove(targetListener);
		}
    }

	public void registerLoginStatusChangeListener(LoginStatusListener userListener) {
		userListeners.add(userListener);
	}

	/**
	 * Same equality scan as removeSyncListener, applied to the login-status set.
	 */
	public void removeLoginStatusListener(LoginStatusListener userListener) {
		LoginStatusListener targetListener = null;
		Iterator<LoginStatusListener> iterator = userListeners.iterator();
		while (iterator.hasNext()) {
			LoginStatusListener u = iterator.next();
			if (u != null && u.equals(userListener)) {
				targetListener = u;
				break;
			}
		}
		if (targetListener != null) {
			userListeners.remove(targetListener);
		}
	}

	public void addProfileListener(ProfileChangeListener profileListener) {
		profileListeners.add(profileListener);
	}
	
	/**
	 * Same equality scan as removeSyncListener, applied to the profile set.
	 */
	public void removeProfileListener(ProfileChangeListener profileListener) {
		ProfileChangeListener targetListener = null;
		Iterator<ProfileChangeListener> iterator = profileListeners.iterator();
		while (iterator.hasNext()) {
			ProfileChangeListener u = iterator.next();
			if (u != null && u.equals(profileListener)) {
				targetListener = u;
				break;
			}
		}
		if (targetListener != null) {
			profileListeners.remove(targetListener);
		}
	}

	/**
	 * needsRefresh is cleared before the reload because loadAccountInfo sets it again if the
	 * provider still returns no extras. Listeners are notified only when this retry produced data.
	 * For example, if the first load failed and the provider now answers, this call reloads,
	 * notifies profile and sync listeners, and returns the new object. Each reload replaces the
	 * object, so references obtained earlier keep their old values.
	 */
	public synchronized AccountInfo getAccountInfo() {
		if (needsRefresh) {
			needsRefresh = false;
			loadAccountInfo();
			if (!needsRefresh) {
				notifyProfileListeners();
				notifySyncListeners();
			}
		}
		return accountInfo;
	}

	public synchronized void clearAccountInfo() {
		accountInfo = new AccountInfo();
		providerClient.clear();
		// The user stored under the "UserInfo" setting at sign-in goes too, as on a token expiry.
		SettingsManager.getInstance().setUserInfo(null);
	}

	/**
	 * Goes through getAccountInfo, so a pending refresh is retried here as well.
	 */
	public boolean isLogin() {
		return getAccountInfo().isLogin();
	}

	public String getUserId() {
		return getAccountInfo().getUserId();
	}

	/**
	 * Opens the login screen; only listener hears how this login ends. A null listener just opens
	 * the screen.
	 */
	public void login(LoginListener listener) {
		LoginManager loginManager = LoginManager.getInstance(context);
		loginManager.clearListeners();
		loginManager.addListener(listener);
		loginManager.openLoginActivity();
	}

	/**
	 * Fetches and stores the signed-in user's account data; false when logged out or the fetch
	 * fails. Runs the request on the calling thread.
	 */
	public boolean requestUpdateSogouData() {
		if (!isLogin()) {
			return false;
		}
		return LoginManager.getInstance(context).syncSogouData();
	}

	/**
	 * observer is told of every change to the stored account.
	 */
	public void registerObserver(ContentObserver observer) {
		// Because notifyForDescendants is true, changes to URIs below URI_ACCOUNT also reach the
		// observer.
		context.getContentResolver().registerContentObserver(AccountContentProvider.URI_ACCOUNT, true, observer);
	}

	public void unregisterObserver(ContentObserver observer) {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * Sets the account's original user id in memory; the next load from the store replaces it with
	 * the passport's user id.
	 */
	public void setOriginUserId(String originUserId) {
		accountInfo.setOriginUserId(originUserId);
	}

	/**
	 * Memory is set at once rather than through the icon observer, so getAccountInfo shows the new
	 * path as soon as this call returns.
	 */
	public void updateIconPath(String path) {
		providerClient.setIconPath(path);
		accountInfo.setPortraitFilePath(path);
	}
	
	/**
	 * After the store write, parsePassport may overwrite the stored login type when the passport's
	 * provider does not match loginType.
	 */
	public void updatePassport(String passport, int loginType) {
        providerClient.insertPassport(AccountContentProvider.URI_PASSPORT,
        		passport, loginType);
		parsePassport(passport, loginType);
	}
	
	public void updateExtData(String data) {
		providerClient.insertData(AccountContentProvider.URI_EXT_DATA, data);
		parseExtData(data);
	}
	
	public void updateQqUser(String json) {
		providerClient.insertData(AccountContentProvider.URI_QQUSER, json);
		parseQqUser(json);
	}

	/**
	 * The store keeps the raw string, while memory adds its decoded value to the current mode:
	 * with mode 10 and words "5", mode becomes 15. Integer.decode accepts decimal, 0x hex and
	 * leading-zero octal. A non-numeric string throws NumberFormatException after the provider
	 * write has already happened. A later loadAccountInfo resets mode to the stored
	 * key_words_local.
	 */
	public void updateWordsLocal(String words) {
	    if (TextUtils.isEmpty(words)){
	        return;
        }
		providerClient.insertData(AccountContentProvider.URI_WORDS_LOCAL, words);
		accountInfo.setMode(accountInfo.getMode() + Integer.decode(words));
	}

	/**
	 * The account tree is watched with descendants; URI_OLD_VERSION is watched on its own, without
	 * descendants.
	 */
	private void registerAccountObservers() {
		context.getContentResolver().registerContentObserver(
				AccountContentProvider.URI_ACCOUNT, true, accountObserver);
		context.getContentResolver().registerContentObserver(
				AccountContentProvider.URI_OLD_VERSION, false, accountObserver);
	}
	
	/**
	 * An icon change only patches the portrait path and notifies sync listeners; it does not
	 * reload the whole account.
	 */
	private void registerIconObserver() {
		context.getContentResolver().registerContentObserver(
				AccountContentProvider.URI_ICON, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        String iconPath = providerClient.getIconPath();
                        accountInfo.setPortraitFilePath(iconPath);
                        notifySyncListeners();
                    }
                });
	}
	
	/**
	 * Null entries are skipped. A listener must not add or remove listeners inside its callback,
	 * because the loop iterates the live HashSet.
	 */
	private void notifyLoginStatusListeners() {
		for (LoginStatusListener u : userListeners) {
			if (u != null) {
				u.onLoginStatusChanged();
			}
		}
	}

	private void notifyProfileListeners() {
		for (ProfileChangeListener u : profileListeners) {
			if (u != null) {
				u.onProfileChanged();
			}
		}
	}
	
	private void notifySyncListeners() {
		for (SyncListener u : syncListeners) {
			if (u != null) {
				u.onSync();
			}
		}
	}


	/**
	 * Starts from a fresh AccountInfo, so fields missing from the store are reset rather than
	 * kept. The legacy JSON replaces the whole object first, then icon path and mode are applied,
	 * then passport, extension and profile data. Later steps overwrite shared fields such as name,
	 * portrait URL, sgid and phone number. Bundle.getInt yields 0 for an absent key, so the legacy
	 * branch runs only when a negative type is actually stored.
	 */
	private synchronized void loadAccountInfo() {

		accountInfo = new AccountInfo();
		Bundle extras = providerClient.queryExtras(AccountContentProvider.URI_ACCOUNT);
		if (extras == null) {
			needsRefresh = true;
			return;
		}

		int loginType = extras.getInt("key_login_type_data");
		String iconPath = extras.getString("key_icon_path_data");
		int words_local=extras.getInt("key_words_local");

        // Legacy data comes from the provider's old-version entry, or else from AppOpenStateStore.
        // In the second case it is copied into the provider and cleared from the store, so the
        // migration from that source happens once.
        if (loginType < 0) {
            String oldAccountInfoJson = extras.getString("key_old_version_data");
            if (TextUtils.isEmpty(oldAccountInfoJson)) {
                oldAccountInfoJson = AppOpenStateStore.getInstance(context).getOldUserInfo();
                if (!TextUtils.isEmpty(oldAccountInfoJson)) {
                    saveAccountInfoJson(oldAccountInfoJson);
                    setAccountInfo(oldAccountInfoJson);
                }
            } else {
                setAccountInfo(oldAccountInfoJson);
            }
        }
		accountInfo.setPortraitFilePath(iconPath);
		accountInfo.setMode(words_local);
		
		String passport = extras.getString("key_passport_data");
		parsePassport(passport, loginType);
		
		String extData = extras.getString("key_ext_data");
		parseExtData(extData);

		String qqUser = extras.getString("key_qquser_data");
		parseQqUser(qqUser);
	}
	
	/**
	 * Empty input, or a response without data, leaves the object unchanged.
	 */
	private void parseExtData(String extData) {
		if (TextUtils.isEmpty(extData)) {
			return;
		}
		
		AccountInfoResponse extResult = JsonUtils.fromJsonOrNew(extData,
				AccountInfoResponse.class);
		if (extResult == null || extResult.getData() == null) {
			return;
		}

		parseCwWordsStats(extResult.getData().getCwInfo(), extResult.getServerTime());
		parseSpeedUp(extResult.getData().getSpeedUp());
		parseLevelInfo(extResult.getData().getLevelInfo());
	}

	/**
	 * Replaces the whole in-memory object with the parsed JSON without writing the provider or
	 * notifying anyone.
	 */
	public void setAccountInfo(String info){
		accountInfo = JsonUtils.fromJsonOrNew(info, AccountInfo.class);
	}

	/**
	 * Stores the JSON as the provider's old-version entry, which loadAccountInfo reads when the
	 * login type is negative, and clears the AppOpenStateStore copy.
	 */
	private void saveAccountInfoJson(String info) {
		providerClient.insertOldVersion(info);
		AppOpenStateStore.getInstance(context).cleanOldUserInfo();
	}

	/**
	 * Persists the entire in-memory object as legacy JSON, not only the uid. On the next load,
	 * parseQqUser overwrites the uid whenever stored profile data is present.
	 */
	public void updateCommunityUid(String communityUid) {
		accountInfo.setCommunityUid(communityUid);
		saveAccountInfoJson(JsonUtils.toJson(accountInfo));
	}

	/**
	 * The provider type inside the passport wins over the loginType argument. For example,
	 * loginType 2 with a WECHAT passport stores 4 and takes the non-phone branch. Any exception is
	 * printed and swallowed, such as a parse failure or a mobile number that is null or shorter
	 * than four characters. Fields set before the throw stay set; the later setters are skipped.
	 */
	private void parsePassport(String passport, int loginType) {
		try {
			if (TextUtils.isEmpty(passport)) {
				return;
			}

			ThirdPartyUser thirdPartyUser = ThirdPartyUser.fromJson(passport);
			int type = loginTypeOf(thirdPartyUser.getType());
			if (type != loginType) {
				loginType = type;
				providerClient.setLoginType(type);
			}

			int loginStatus = loginStateOf(thirdPartyUser.getType());
			AccountConfig accountConfig = AccountApi.Holder.getInstance(context).getAccountConfig();
			if (loginStatus != accountConfig.getLoginState()) {
				accountConfig.setLoginState(loginStatus);
			}

			String name = "";
			String thirdPartyName = "";
			String sgid = thirdPartyUser.getSgid();
			String iconUrl = thirdPartyUser.getLargeAvatar();
			String userId = thirdPartyUser.getUserId();
			String phoneNumber = "";
			// 3: phone login
			if (loginType == 3) {
				phoneNumber = thirdPartyUser.getMobile();
				name = "手机用户" + phoneNumber.substring(phoneNumber.length() - 4);
			} else {
				int sex = thirdPartyUser.getGender();
				accountInfo.setGender(sex + "");
				thirdPartyName = thirdPartyUser.getUniqName();
                name = thirdPartyName;
            }

			accountInfo.setSgid(sgid);
            accountInfo.setPortraitUrl(iconUrl);
            accountInfo.setUserId(userId);
			accountInfo.setOriginUserId(userId);
			accountInfo.setPhoneNumber(phoneNumber);
			accountInfo.setThirdpartName(thirdPartyName);
			accountInfo.setName(name);
			accountInfo.setLoginType(loginType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Platform 2 sets today and total words, login days and the stats date. Platform 1 sets the PC
	 * total and also today's words, so when both are present the later list entry decides today's
	 * count. Other platform values are ignored.
	 */
	private void parseCwWordsStats(List<CwWordsStat> cwWordsStats, long serverTime) {
		if (cwWordsStats == null) {
			return;
		}
		for (CwWordsStat cwWordsStat : cwWordsStats) {
			if (2 == cwWordsStat.getPlatform()) {
				accountInfo.setTodayInputWords(cwWordsStat.getTodayWords()+"");
				accountInfo.setTotalInputWords(cwWordsStat.getTotalWords()+"");
				accountInfo.setContinueLoginDays(cwWordsStat.getLoginDays()+"");
				accountInfo.setInputWordsDate(serverTime);
			}else if(1 == cwWordsStat.getPlatform()){
				accountInfo.setTotalPcInputWords(cwWordsStat.getTotalWords()+"");
				accountInfo.setTodayInputWords(cwWordsStat.getTodayWords()+"");
			}
		}
	}

	/**
	 * Any non-zero value, negatives included, counts as enabled.
	 */
	private void parseSpeedUp(int speedUp) {
		accountInfo.setSpeedupStatus(speedUp != 0);
	}

	private void parseLevelInfo(LevelInfoText levelInfoText) {
		if (levelInfoText == null) {
			return;
		}
		accountInfo.setLevel(levelInfoText.getLevel() + "");
		accountInfo.setActiveDay(levelInfoText.getTotalActiveDays() + "");
		accountInfo.setDaysToUpgrade(levelInfoText.getDaysToUpgrade() + "");
	}


	/**
	 * Nickname and portrait URL replace the passport values only when non-null. The other fields
	 * are copied even when null, so they overwrite what parsePassport set, for example phone
	 * number and sgid.
	 */
	private void parseQqUser(String json) {
	    if (TextUtils.isEmpty(json)){
	        return;
        }
		UserProfileResponse userProfileInfo = UserProfileResponse.fromJson(json);
		UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
		if (userProfile == null) {
			return;
		}
		if (userProfile.getNickname() != null) {
			accountInfo.setName(userProfile.getNickname());
		}
		if (userProfile.getFigureUrl() != null) {
			accountInfo.setPortraitUrl(userProfile.getFigureUrl());
		}
		accountInfo.setEditable(userProfile.getEditable() == 1);
		accountInfo.setGender(userProfile.getSex() + "");
		accountInfo.setBirthday(userProfile.getBirthday());
		accountInfo.setPhoneNumber(userProfile.getMobile());
		accountInfo.setSgid(userProfile.getSgid());
		accountInfo.setSignature(userProfile.getSignature());
		accountInfo.setUnionId(userProfile.getUnionid());
		accountInfo.setCommunityUid(userProfile.getUid());
		accountInfo.setBackgroundImg(userProfile.getBgImg());
	}

	/**
	 * Reads the stored profile JSON back from the provider, edits one field and writes it through
	 * updateQqUser, so store and memory change together. Without a stored profile or its data
	 * block, the call does nothing.
	 */
	public void updateMobile(String phoneNum) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setMobile(phoneNum);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Same read-modify-write as updateMobile, for the nickname.
	 */
	public void updateNickname(String nickname) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setNickname(nickname);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Same read-modify-write as updateMobile, for the signature.
	 */
	public void updateSignature(String signature) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setSignature(signature);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Same read-modify-write as updateMobile, for the union id.
	 */
	public void updateUnionid(String unionid) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setUnionid(unionid);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Same read-modify-write as updateMobile, for the birthday.
	 */
	public void updateBirthday(String birthDay) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setBirthday(birthDay);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Same read-modify-write as updateMobile, for the sex value.
	 */
	public void updateSex(int sex) {
		UserProfileResponse userProfileInfo = loadUserProfile();
		if (userProfileInfo != null) {
			UserProfileResponse.UserProfile userProfile = userProfileInfo.getData();
			if (userProfile != null) {
				userProfile.setSex(sex);
				updateQqUser(JsonUtils.toJson(userProfileInfo));
			}
		}
	}

	/**
	 * Returns null only when the query yields no extras; a missing profile string is passed to
	 * UserProfileResponse.fromJson as it is.
	 */
	private UserProfileResponse loadUserProfile() {
		Bundle extras = providerClient.queryExtras(AccountContentProvider.URI_QQUSER);
		if (extras == null) {
			return null;
		}
		String qqUser = extras.getString("key_qquser_data");
		UserProfileResponse userProfileInfo = UserProfileResponse.fromJson(qqUser);
		return userProfileInfo;
	}

	/**
	 * QQ, WECHAT and WEIBO map to 2, 4 and 5; every other provider becomes 3, which parsePassport
	 * treats as a phone login.
	 */
	private int loginTypeOf(String type) {
		ProviderType providerType = ProviderType.valueByName(type);
		if (providerType == ProviderType.QQ) {
			return 2;
		} else if (providerType == ProviderType.WECHAT) {
			return 4;
		} else if (providerType == ProviderType.WEIBO) {
			return 5;
		} else {
			return 3;
		}
	}

	/**
	 * Uses its own numbering: QQ 1, WECHAT 2, WEIBO 3, UNIONPHONE 5 and any other provider 4. It
	 * does not match loginTypeOf, so the two must not be mixed.
	 */
	public static int loginStateOf(String type) {
		ProviderType providerType = ProviderType.valueByName(type);
		if (providerType == ProviderType.QQ) {
			return 1;
		} else if (providerType == ProviderType.WECHAT) {
			return 2;
		} else if (providerType == ProviderType.WEIBO) {
			return 3;
		} else if (providerType == ProviderType.UNIONPHONE) {
			return 5;
		}else {
			return 4;
		}
	}

	/**
	 * Because the Handler is null, onChange runs on the thread delivering the change. It reloads,
	 * then compares the community uid before and after. Both null means no notification. An
	 * unchanged non-empty uid counts as a profile edit. Anything else goes to login-status
	 * listeners; for example, an old "" and a new null takes that last branch.
	 */
	private ContentObserver accountObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			String oldCommunityUid = accountInfo.getCommunityUid();
			loadAccountInfo();
            String newCommunityUid = accountInfo.getCommunityUid();
            if (newCommunityUid == null && oldCommunityUid == null){
                return;
            }else if (!TextUtils.isEmpty(oldCommunityUid) && oldCommunityUid.equals(accountInfo.getCommunityUid())){
                notifyProfileListeners();
            }else {
                notifyLoginStatusListeners();
            }
		}
	};
}
