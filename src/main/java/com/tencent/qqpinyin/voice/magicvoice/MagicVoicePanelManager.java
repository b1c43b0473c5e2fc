/*
 * Keeps one shared cache of magic voices, voice packages and the user's own voice items. It fills
 * the cache from a provider's network refreshes and database loads, and tells the panel through
 * EventBus PayloadEvents when data arrives or fails. Voice events use type 2 and package events
 * type 3, with a second argument of 0 on success and 1 on failure. Two volatile dirty flags, set
 * by the listeners from registerListeners, mark when package data or the merged list of the user's
 * voices must be rebuilt. Static members also post a delayed voice start on the keyboard view and
 * own the single floating overlay window.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.event.PayloadEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.VoiceCollectionInterface;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MagicVoiceResult;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageData;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiCallback;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MagicVoicePanelManager {
    private static MagicVoicePanelManager instance;
    private Context context;
    private String currentUserId;
    /**
     * Set after both change listeners are added, so later registerListeners calls return at once
     * instead of adding the listeners again.
     */
    private volatile boolean listenersRegistered;
    /**
     * Replaced as a whole by refreshVoiceData and loadVoiceFromDb, never edited in place here;
     * getVoiceList reads the reference under lock.
     */
    private List<MagicVoice> voiceList = new ArrayList();
    private Map<Integer, MagicVoice> voiceMap = new HashMap();
    private List<MyVoiceItem> voiceItems = new ArrayList();
    private List<VoiceCategory> packageList = new ArrayList();
    /**
     * Filled from the package result's redDotInfos, while categoryMap below is filled from its
     * packageInfos.
     */
    private HashMap<String, VoiceFileInfo> packageMap = new HashMap();
    private HashMap<String, VoiceExtraInfo> categoryMap = new HashMap();
    /**
     * Both flags start true, so the first package check and the first getVoiceItems call do the
     * initial load or merge.
     */
    private volatile boolean packageDirty = true;
    private volatile boolean voiceDirty = true;
    /**
     * Guards the swaps of voiceList and voiceMap and the reference reads in the getters. Callers
     * then use the returned collections outside the lock.
     */
    private final Object lock = new Object();
    /**
     * Read by scheduleShow, which cleared it when the current editor is neither an expression
     * editor nor a chat editor.
     */
    public static boolean shouldShow = false;

    /**
     * Built once and reused, so removeCallbacks can cancel an earlier post of the very same
     * object.
     */
    private static Runnable pendingRunnable;
    /**
     * Null whenever no overlay is shown. Each dismiss sets it back to null, so the next
     * showFloatWindow creates a fresh overlay.
     */
    static MagicVoiceOverlay floatWindow;

    /**
     * Checks again inside the class lock, so two threads that both see null still construct only
     * one manager.
     */
    public static MagicVoicePanelManager getInstance() {
        if (instance == null) {
            synchronized (MagicVoicePanelManager.class) {
                if (instance == null) {
                    instance = new MagicVoicePanelManager();
                }
            }
        }

        return instance;
    }

    private MagicVoicePanelManager() {
        // Takes the application context, which lives as long as the process this singleton stays
        // in.
        this.context = QQPYInputMethodApplication.getApplictionContext();
    }

    public void registerListeners() {
        if (this.listenersRegistered) {
            return;
        }

        VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context)
                .registerVoiceCollectionDataChangeListener(new VoiceApiListener() {
                    @Override
                    public void onUpdate() {
                        // Only marks the merged list stale. prepareVoiceList rebuilds it the next
                        // time getVoiceItems is called.
                        voiceDirty = true;
                    }
                });
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .registerMagicPackageDataChangeListener(new VoiceApiCallback() {
                    @Override
                    public void onComplete() {
                        // Only marks package data stale. loadPackageFromDb clears it, and callers
                        // can check it through isPackageDirty.
                        packageDirty = true;
                    }
                });

        this.listenersRegistered = true;
    }

    /**
     * Does nothing without the privacy agreement or while shouldShow is false. In an unsupported
     * editor it clears shouldShow, so the request is dropped rather than kept. Otherwise voice
     * start is posted 50 ms later on the keyboard view.
     */
    public static void scheduleShow(SkinComponents s) {
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }

        if (!shouldShow) {
            return;
        }

        if (!ExpressionInputController.isSogouExpressionEditor()
                && !ExpressionInputController.isChatEditor()) {
            shouldShow = false;
            return;
        }

        // Removing the earlier post first means calls that come within 50 ms of each other restart
        // the delay and start voice once.
        if (pendingRunnable != null) {
            s.getAnimator().getKeyboardView().removeCallbacks(pendingRunnable);
        }
        if (pendingRunnable == null) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    VoiceInputManager.getInstance().startVoice(3);
                }
            };
        }
        s.getAnimator().getKeyboardView().postDelayed(pendingRunnable, 50);
    }

    boolean isVoiceDownloading() {
        return IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).isVoiceDownloading();
    }

    /**
     * Both callbacks run on the main thread. A cancelled request posts no event, so the panel only
     * hears of real failures.
     */
    public void refreshVoiceData() {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .updateMagicVoice(new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleVoiceResult((MagicVoiceResult) result);
                    }

                    public void handleVoiceResult(MagicVoiceResult result) {
                        List<MagicVoice> items = result.voices;
                        boolean hasMore = result.hasMore;
                        boolean loaded = result.isLoaded;
                        // Only the list is swapped here; voiceMap keeps whatever the last database
                        // load put there.
                        synchronized(lock) {
                            voiceList = items;
                        }
                        // Checking first means flag 5 is only written when it is not yet set.
                        if (hasMore && !SettingsManager.getInstance().isFlagSet(5)) {
                            SettingsManager.getInstance().setFlag(5, true);
                        }

                        if (loaded) {
                            SettingsManager.getInstance().setVoiceShownFlag(true);
                        }

                        EventBus.getDefault().post(new PayloadEvent(2, 0, 0));
                    }

                    public void handleFailure(AppException error) {
                        if (error.type != AppException.ErrorType.CANCEL) {
                            EventBus.getDefault().post(new PayloadEvent(2, 1, 0));
                        }
                    }
                });
    }

    /**
     * With refresh true, success and failure both reload from the database, and the panel then
     * gets its type 3 event from loadPackageFromDb. With refresh false, success posts nothing, and
     * only a non-cancelled failure posts (3, 1).
     */
    public void refreshPackageData(final boolean refresh) {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .updatePackage(new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handlePackages((List) result);
                    }

                    public void handlePackages(List<VoiceCategory> result) {
                        if (refresh) {
                            loadPackageFromDb();
                        }
                    }

                    public void handleFailure(AppException error) {
                        if (refresh) {
                            loadPackageFromDb();
                        } else {
                            if (error.type != AppException.ErrorType.CANCEL) {
                                EventBus.getDefault().post(new PayloadEvent(3, 1,
                                        0));
                            }
                        }
                    }
                });

        // Runs as soon as the package request is started and does not wait for its result.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).updateMagicPackageRedDot();
    }

    boolean isVoiceLoading() {
        return IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).isVoiceLoading();
    }

    /**
     * Skipped while the provider is already loading voices, so overlapping calls start only one
     * load. Failures are ignored and post no event.
     */
    void loadVoiceFromDb() {
        if (IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).isVoiceLoading()) {
            return;
        }
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .loadMagicVoiceDataFromDb(new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleVoiceLoaded((Pair) result);
                    }

                    public void handleFailure(AppException error) {
                    }

                    public void handleVoiceLoaded(Pair<List<MagicVoice>, Map<Integer, MagicVoice>> result) {
                        // List and map are swapped together, and the event is posted while the
                        // lock is still held.
                        synchronized(lock) {
                            voiceList = result.first;
                            voiceMap = result.second;
                            EventBus.getDefault().post(new PayloadEvent(2, 0, null));
                        }
                    }
                });
    }

    /**
     * Compares the current user against currentUserId, which is set by the last package load. The
     * current user is "local" when nobody is logged in. Before any package load, currentUserId is
     * null, so TextUtils.equals(null, "local") is false and this returns true.
     */
    public boolean isUserChanged() {
        String userId = "local";
        if (com.tencent.qqpinyin.account.api.AccountApi.Holder.getInstance(context).isLogin()) {
            userId = com.tencent.qqpinyin.account.api.AccountApi.Holder.getInstance(context).getCommunityUid();
        }

        return !TextUtils.equals(currentUserId, userId);
    }

    public boolean isPackageDirty() {
        return packageDirty;
    }

    /**
     * Skipped while the provider is already loading packages. Success replaces every package field
     * together and posts (3, 0).
     */
    void loadPackageFromDb() {
        if (IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).isPackageLoading()) {
            return;
        }
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .loadPackageDataFromDb(new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handlePackageData((VoicePackageData) result);
                    }

                    public void handlePackageData(VoicePackageData result) {
                        voiceItems = result.myVoiceItems;
                        packageList = result.categories;
                        packageMap = result.redDotInfos;
                        categoryMap = result.packageInfos;
                        // This is the value isUserChanged compares against.
                        currentUserId = result.currentTabId;
                        packageDirty = false;
                        EventBus.getDefault().post(new PayloadEvent(3, 0, null));
                    }

                    public void handleFailure(AppException error) {
                        // The flag is cleared on failure too, so a failed load is not repeated
                        // just because packageDirty is still set.
                        packageDirty = false;
                        EventBus.getDefault().post(new PayloadEvent(3, 1, null));
                    }
                });
    }

    /**
     * Loads the same package data as loadPackageFromDb but touches none of the cached fields. It
     * passes every stored item of the user's voices to deleteVoiceItems, which removes them from
     * memory, disk and storage. Unlike loadPackageFromDb it does not skip while a load is running.
     */
    public void loadVoiceItemsFromDb() {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .loadPackageDataFromDb(new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleData((VoicePackageData) result);
                    }

                    public void handleData(VoicePackageData result) {
                        if (result != null && result.myVoiceItems != null) {
                            deleteVoiceItems(result.myVoiceItems);
                        }
                    }

                    public void handleFailure(AppException error) {
                    }
                });
    }

    /**
     * Runs only when voiceDirty is set, and clears the flag first. Status 1 items, which come from
     * the voice collection, are removed before the collection is merged in again. This way
     * repeated rebuilds do not add the same collection entries twice, and items of any other
     * status stay in place.
     */
    public void prepareVoiceList() {
        if (voiceDirty) {
            voiceDirty = false;
            removeLocalItems(voiceItems);
            mergeLocalVoices(voiceItems);
        }
    }

    /**
     * Collects the matches first and removes them afterwards, because removing from a list while a
     * for-each loop walks it throws ConcurrentModificationException.
     */
    private void removeLocalItems(List<MyVoiceItem> items) {
        List<MyVoiceItem> localItems = new ArrayList();
        for (MyVoiceItem item : items) {
            if (item.status == 1) {
                localItems.add(item);
            }
        }
        items.removeAll(localItems);
    }

    /**
     * Inserts each collection item before the first existing item whose createTime is not greater,
     * so a list sorted newest first stays sorted. Equal times go in front. For example, with times
     * [30, 20, 10], a new 20 goes in at index 1 and a new 5 is appended at the end.
     */
    private void mergeLocalVoices(List<MyVoiceItem> items) {
        List<VoiceCollectionItem> voiceDataList =
                VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context)
                        .getVoiceDataList();
        if (voiceDataList != null) {
            for (VoiceCollectionItem item : voiceDataList) {
                int pos = 0;
                boolean added = false;
                // Size is read again for each collection item, so items inserted earlier in this
                // same merge are also compared.
                int size = items.size();
                for (; pos < size; pos++) {
                    if (item.getCreateTime() >= items.get(pos).createTime) {
                        items.add(pos, toVoiceItem(item));
                        added = true;
                        break;
                    }
                }
                // When no existing item is older, pos equals size here and the item goes at the
                // end.
                if (!added) {
                    items.add(pos, toVoiceItem(item));
                }
            }
        }

        // Called whether or not the collection returned a list.
        VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context).syncData(null);
    }

    /**
     * The id comes from the collection file id when it parses as a long. Otherwise, including a
     * null id, Long.parseLong throws and the create time is used instead. Status 1 is what
     * removeLocalItems and deleteVoiceItems use to recognise collection items.
     */
    private MyVoiceItem toVoiceItem(VoiceCollectionItem item) {
        long idLong;

        try {
            idLong = Long.parseLong(item.getFileId());
        } catch (Exception ex) {
            idLong = item.getCreateTime();
        }

        MyVoiceItem result = new MyVoiceItem(idLong);
        result.createTime = item.getCreateTime();
        // md5 holds the collection file id, which deleteVoiceItems later passes to the collection
        // delete.
        result.md5 = item.getFileId();
        result.shared = false;
        String filePath = getVoiceFilePath(idLong);
        // Set only when the derived pcm file exists and is non-empty, else null.
        result.remoteUrl = !FileUtils.existsNonEmpty(filePath) ? null : filePath;
        result.localPath = item.getFileUrl();
        result.fileId = item.getVoiceContent();
        result.uploaded = false;
        result.hidden = false;
        result.status = 1;
        result.voiceContent =
                "/storage/emulated/0/ExampleVendor/InputApp/voice/pic_11.png";
        result.fileUrl =
                "https://images.example/image/2019/09/20/20190920171021_9370.png";
        return result;
    }

    /**
     * For example, id 42 gives the package directory followed by "audio_42.pcm".
     */
    public String getVoiceFilePath(long voiceId) {
        return StorageUtil.getMagicPackageDir() + "audio_" + voiceId + ".pcm";
    }

    /**
     * The provider is looked up with the manager's own context, and the caller's context is passed
     * through to the request. Any result other than 1 stores the blacklisted flag as true. A
     * failure leaves the stored flag as it was.
     */
    public void checkBlackList(Context context) {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this.context)
                .checkBlackList(context, new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleBlackList((Integer) result);
                    }

                    public void handleFailure(AppException error) {
                    }

                    public void handleBlackList(Integer result) {
                        VoiceSharedPrefs.getInstance(MagicVoicePanelManager.this.context)
                                .setMagicVoiceInBlackList(result.intValue() != 1);
                    }
                });
    }

    /**
     * Null or empty content returns without a request. The result and any failure are both
     * ignored.
     */
    void uploadContent(Context context, String fileName, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this.context)
                .uploadContent(context, fileName, content, new MainThreadRequestCallback() {
                    @Override
                    public void onFailure(Object error) {
                        handleFailure((AppException) error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResult((StringEntity) result);
                    }

                    public void handleFailure(AppException error) {
                    }

                    public void handleResult(StringEntity result) {
                    }
                });
    }

    /**
     * Returns the live map that the last database load stored, empty before any load, and reads it
     * without taking the lock.
     */
    Map<Integer, MagicVoice> getVoiceMap() {
        return this.voiceMap;
    }

    List<MagicVoice> getVoiceList() {
        synchronized(lock) {
            return this.voiceList;
        }
    }

    void saveChanges(Map<Integer, MagicVoice> changes) {
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .saveChanges(changes);
    }

    List<VoiceCategory> getPackageList() {
        synchronized(lock) {
            return this.packageList;
        }
    }

    Map<String, VoiceFileInfo> getPackageMap() {
        synchronized(lock) {
            return this.packageMap;
        }
    }

    Map<String, VoiceExtraInfo> getCategoryMap() {
        synchronized(lock) {
            return this.categoryMap;
        }
    }

    /**
     * Rebuilds the merged list under the lock when voiceDirty is set, then returns the live list
     * itself.
     */
    List<MyVoiceItem> getVoiceItems() {
        synchronized(lock) {
            prepareVoiceList();
            return this.voiceItems;
        }
    }

    /**
     * An item already present, as judged by contains, returns false and is not saved again. New
     * items go to the front, which matches the newest-first order of the merged list.
     */
    boolean addMyVoice(MyVoiceItem item) {
        if (this.voiceItems.contains(item)) {
            return false;
        }
        this.voiceItems.add(0, item);
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                .saveMyVoiceItem(item);
        return true;
    }

    /**
     * Runs on TaskExecutor. For each item it deletes the remoteUrl file, then removes collection
     * items (status 1) from the collection by md5 and all others through the provider.
     */
    public void deleteVoiceItems(final List<MyVoiceItem> items) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                voiceItems.removeAll(items);
                for (MyVoiceItem item : items) {
                    FileUtils.deleteFile(item.remoteUrl);
                    if (1 == item.status) {
                        VoiceCollectionInterface.VoiceCollectionProvider.getInstance(context)
                                .delete(item.md5);
                    } else {
                        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context)
                                .deleteMyVoiceItem(item);
                    }
                }
            }
        });
    }

    /**
     * Reinitializes only when isFloatWindowShowing is true, and that check may itself release the
     * window first.
     */
    public void refreshFloatWindow(SkinComponents s) {
        if (isFloatWindowShowing()) {
            floatWindow.reinitialize();
        }
    }

    /**
     * Has a side effect: on Android 6.0 and later, if the overlay permission is gone, it releases
     * the window, clears the field and returns false.
     */
    public boolean isFloatWindowShowing() {
        if (floatWindow != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(context)) {
            floatWindow.release();
            floatWindow = null;
            return false;
        }

        return floatWindow != null;
    }

    /**
     * Creates, logs and shows an overlay only when none exists, so repeated calls keep the first
     * one.
     */
    public void showFloatWindow(SkinComponents s) {
        if (floatWindow == null) {
            PingbackLogger.logEvent(new String[]{"c146"});
            floatWindow = new MagicVoiceOverlay(context, s);
            floatWindow.show();
        }
    }

    public static void dismissFloatWindow() {
        if (floatWindow != null) {
            floatWindow.release();
            floatWindow = null;
        }
    }

    /**
     * Posts the type 4 event before dismissing, and only when a window exists.
     */
    public static void hideFloatWindowAndNotify() {
        if (floatWindow != null) {
            EventBus.getDefault().post(new PayloadEvent(4, 0, 0));
            dismissFloatWindow();
        }
    }
}
