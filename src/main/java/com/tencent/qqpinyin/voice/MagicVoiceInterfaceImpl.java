/*
 * Exposes voice-effect and voice-package operations through a routed interface, forwarding almost
 * every call to the MagicVoiceManager singleton and the recording calls to the
 * OriginalVoiceRecorder singleton. The only state it keeps is the context and a list of
 * package-change listeners. initContext must run before the first listener is registered, because
 * registration reaches the ContentResolver through that context. One ContentObserver watches
 * MagicVoiceProvider.notifyPackageChangeUri while the list is non-empty and passes each change on
 * to every registered listener.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.Pair;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.MainThreadCallback;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MagicVoiceResult;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageData;
import com.tencent.qqpinyin.voice.api.model.VoiceRecordListener;
import com.tencent.qqpinyin.voice.api.callback.VoiceApiCallback;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceManager;
import com.tencent.qqpinyin.voice.magicvoice.OriginalVoiceRecorder;
import com.tencent.qqpinyin.voice.provider.MagicVoiceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RouterSchema("/voice/IMagicVoiceInterface")
public class MagicVoiceInterfaceImpl implements IMagicVoiceInterface {
    
    /**
     * Set only by initContext and null until then, so registering or unregistering a listener
     * before that call throws NullPointerException.
     */
    private Context mContext;
    
    /**
     * Listeners called on every package change; a listener added twice sits in the list twice and
     * is called twice per change.
     */
    private List<VoiceApiCallback> mMagicPackageDataChangeListenerList =
            new ArrayList<VoiceApiCallback>();
    
    /**
     * Built with a null Handler, so onChange runs on the thread that delivers the notification
     * instead of being posted to a looper; listeners that touch views must switch threads
     * themselves.
     */
    ContentObserver observable = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Only onComplete is called; the changed uri and the selfChange flag are not passed
            // on.
            for (VoiceApiCallback listener : mMagicPackageDataChangeListenerList) {
                listener.onComplete();
            }
        }
    };

    @Override
    public void initContext(Context context) {
        mContext = context;
    }

    @Override
    public void registerMagicPackageDataChangeListener(VoiceApiCallback listener) {
        // The provider is observed only while at least one listener is registered
        if (mMagicPackageDataChangeListenerList.isEmpty()) {
            // notifyForDescendants is true, so a change to any uri below the package-change uri
            // also fires the observer.
            mContext.getContentResolver().registerContentObserver(MagicVoiceProvider.notifyPackageChangeUri,
                    true, observable);
        }
        mMagicPackageDataChangeListenerList.add(listener);
    }

    /**
     * Removes one occurrence of the listener if it is present. The observer is unregistered
     * whenever the list ends up empty, including when it was already empty before the call.
     */
    public void unregisterMagicPackageDataChangeListener(VoiceApiCallback listener) {
        if (mMagicPackageDataChangeListenerList.indexOf(listener) > -1) {
            mMagicPackageDataChangeListenerList.remove(listener);
        }
        if (mMagicPackageDataChangeListenerList.isEmpty()) {
            mContext.getContentResolver().unregisterContentObserver(observable);
        }
    }

    /**
     * The loading-state queries return the manager's flags as they are at the moment of the call.
     */
    @Override
    public boolean isVoiceDownloading() {
        return MagicVoiceManager.getInstance().getLoadingVoiceList();
    }

    @Override
    public boolean isVoiceLoading() {
        return MagicVoiceManager.getInstance().getLoadingCache();
    }

    @Override
    public void updateMagicVoice(MainThreadRequestCallback<MagicVoiceResult, AppException> callback) {
        MagicVoiceManager.getInstance().loadVoiceList(callback);
    }

    @Override
    public void updatePackage(MainThreadRequestCallback<List<VoiceCategory>, AppException> callback) {
        MagicVoiceManager.getInstance().loadCategories(callback);
    }

    @Override
    public void addPackageCate(String packageName,MainThreadRequestCallback<Void, AppException> callback) {
        MagicVoiceManager.getInstance().uploadCategory(packageName,callback);
    }

    /**
     * Runs the lookup in a TaskExecutor task so the caller does not block, then hands the boolean
     * to callback.dispatch; the value is whatever removeVoicePackage returns for the name.
     */
    public void isExistPackageCate(final String packageName,final MainThreadCallback<Boolean> callback) {       
        TaskExecutor.submit(new Runnable() {          
            @Override
            public void run() {
                boolean is = MagicVoiceManager.getInstance().removeVoicePackage(packageName);
                callback.dispatch(is);
            }
        });
    }

    /**
     * Same lookup as isExistPackageCate, but run on the calling thread, which blocks until the
     * manager returns.
     */
    @Override
    public boolean isExistPackageCateOnCurrentThread(String packageName) {
        return MagicVoiceManager.getInstance().removeVoicePackage(packageName);
    }

    /**
     * Counterpart of isPackagePhraseUnLockedCurrentThread; the threading is left to the manager's
     * queryVoicePackageAsync.
     */
    public void isPackagePhraseUnLocked(String packageName,MainThreadCallback<Boolean> callback) {
        MagicVoiceManager.getInstance().queryVoicePackageAsync(packageName, callback);
    }

    @Override
    public boolean isPackagePhraseUnLockedCurrentThread(String packageName) {
        // Runs checkVoicePackage on the calling thread.
        return MagicVoiceManager.getInstance().checkVoicePackage(packageName);
    }

    @Override
    public void unlockPackagePhrase(String packageName) {
        MagicVoiceManager.getInstance().deleteVoicePackageAsync(packageName);        
    }

    public void getPackageDetailById(String categoryId, final MainThreadRequestCallback<String, AppException> callback) {
        MagicVoiceManager.getInstance().fetchCategoryJson(categoryId, callback);
    }

    @Override
    public void deleteAndSortPackage(List<String> deleteItems, List<String> categories,MainThreadRequestCallback<Void, AppException> callback) {
        MagicVoiceManager.getInstance().syncCategories(deleteItems, categories, callback);
    }

    @Override
    public void loadMagicVoiceDataFromDb(MainThreadRequestCallback<Pair<List<MagicVoice>, Map<Integer, MagicVoice>>, AppException> callback) {
        MagicVoiceManager.getInstance().loadVoiceCache(callback);
    }

    public boolean isPackageDownLoading() {
        return MagicVoiceManager.getInstance().getLoadingCategories();
    }

    @Override
    public boolean isPackageLoading() {
        return MagicVoiceManager.getInstance().getLoadingVoiceData();
    }

    @Override
    public void loadPackageDataFromDb(MainThreadRequestCallback<VoicePackageData, AppException> callback) {
        MagicVoiceManager.getInstance().loadVoiceData(callback);
    }

    /**
     * Value comes straight from the manager's getCacheSpaceLeft.
     */
    @Override
    public long getMyVoiceAvailableCount() {
        return MagicVoiceManager.getInstance().getCacheSpaceLeft();
    }

    @Override
    public void checkBlackList(final Context context,MainThreadRequestCallback<Integer, AppException> callback) {
        MagicVoiceManager.getInstance().fetchUserStatus(context,callback);        
    }

    @Override
    public void uploadContent(final Context context,String text,String thumbPath,
            MainThreadRequestCallback<StringEntity, AppException> uploadCallback) {
        MagicVoiceManager.getInstance().reportContent(context,text,thumbPath,uploadCallback);
    }

    @Override
    public void saveChanges(Map<Integer, MagicVoice> voiceItems) {
        MagicVoiceManager.getInstance().saveVoiceItems(voiceItems);        
    }

    @Override
    public void saveMagicPackageInfo(Map<String, VoiceFileInfo> voicePackageItems,Map<String, VoiceExtraInfo> changeMap) {
        MagicVoiceManager.getInstance().saveVoiceMaps(voicePackageItems, changeMap);  
    }

    @Override
    public void saveMyVoiceItem(MyVoiceItem updateItem) {
        MagicVoiceManager.getInstance().updateVoiceItem(updateItem);        
    }

    @Override
    public void deleteMyVoiceItem(MyVoiceItem deleteItem) {
        MagicVoiceManager.getInstance().insertVoiceItem(deleteItem);        
    }
    
    @Override
    public Set<String> loadKeyWords(final int[] voicePackids) {
        return MagicVoiceManager.getInstance().getVoiceIds(voicePackids);
    }

    /**
     * The checked exceptions are declared for the caller; nothing here catches them.
     */
    @Override
    public void saveKeyWords(List<String> ids) throws OperationApplicationException,
            RemoteException {       
        MagicVoiceManager.getInstance().deleteVoices(ids);
    }
    
    @Override
    public void updateMagicPackageRedDot() {
        MagicVoiceManager.getInstance().checkVersions();
    }

    @Override
    public void startRecordOriginalVoice() {
        // Starting and stopping both go through the one shared recorder instance, so a stop ends
        // whatever recording that instance is running.
        OriginalVoiceRecorder.getInstance().playDefault();
    }

    @Override
    public void stopRecordOriginalVoice() {
        OriginalVoiceRecorder.getInstance().stop();
    }

    @Override
    public void setOriginalVoiceRecordListener(VoiceRecordListener listener) {
        // The listener is set on the shared recorder, not kept by this object.
        OriginalVoiceRecorder.getInstance().setListener(listener);
    }


    @Override
    public void initOriginalVoice() {
        // Creating the singleton is enough to initialise the recorder
        OriginalVoiceRecorder.getInstance();
    }
}
