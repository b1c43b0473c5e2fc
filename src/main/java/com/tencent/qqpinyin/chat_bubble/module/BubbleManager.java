/*
 * Lazy singleton that owns the bubble catalog, downloads and favorites. Construction creates the
 * bubble and cache directories, then runs init on TaskExecutor. init loads the current-bubble
 * store, the favorites, the cached catalog JSON and the favorite id set, then sets loaded and
 * posts BubbleDataLoadedEvent. The catalog comes from data.json or from the server, and a server
 * response with a bubble list is also written to that file. Downloads fetch a .bbq archive into
 * the cache directory and unzip it into a per-id directory, reporting progress through the item's
 * sortIndex and completion through a sticky VisibilityFlags event.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleMode;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleShape;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleDataLoadedEvent;
import com.tencent.qqpinyin.chat_bubble.flags.VisibilityFlags;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.ProgressListener;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BubbleManager {
    private static BubbleManager instance;
    private String dataFile;
    private String cacheDir; // 水泡数据包下载后的目录
    private String bubbleDir; // 解压后的水泡目录
    private Context context;
    private boolean wifiOnly = false;
    private BubbleRootData rootData;
    private ChatBubbleStore bubbleCache;
    private FavoriteManager favorites;
    private Set<String> favoriteIds;
    /**
     * Set only at the end of init, after every store and the catalog have been read.
     */
    private boolean loaded = false;

    private BubbleManager() {
        context = QQPYInputMethodApplication.getApplictionContext();
        wifiOnly = StorageUtil.hasWritePermission(context);

        bubbleDir = StorageUtil.getAppFilesDir() + context.getString(R.string.sdcard_bubble_path);
        cacheDir = bubbleDir + File.separator + "cache";
        dataFile = cacheDir + File.separator + "data.json";
        // Both directories are created up front so later archive writes, cache writes and unzips
        // have a parent directory.
        new File(bubbleDir).mkdirs();
        new File(cacheDir).mkdirs();

        // Loading is asynchronous, so right after getInstance the stores may still be null;
        // callers check isLoaded or wait for BubbleDataLoadedEvent.
        loadAsync();
    }

    public static BubbleManager getInstance() {
        // The instance is created at most once inside the class lock, and the outer check avoids
        // taking the lock after creation.
        if (instance == null) {
            synchronized (BubbleManager.class) {
                if (instance == null) {
                    instance = new BubbleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前正在使用的水泡ID
     */
    public String getSelectedBubbleId() {
        return SettingsManager.getInstance().getSelectedBubbleId();
    }

    /**
     * 设置当前正在使用的水泡
     */
    public void setSelectedBubbleId(String bubbleId) {
        SettingsManager.getInstance().setSelectedBubbleId(bubbleId);
    }

    /**
     * 向服务器请求水泡列表
     */
    public BubbleRootData requestBubbleList(String url) throws AppException {
        Request<BubbleRootData> request = new Request<BubbleRootData>(context, Request.RequestMethod.ENCRYPT_WALL, url);
        request.setRetryEnabled(false);
        request.params = new ArrayList<>();
        // Sends the in-memory catalog version as "ver", or 0 when no catalog is loaded yet.
        request.params.add(new KeyValue("ver", getRemoteVersion()));
        request.setCallback(new JsonDataParser<BubbleRootData>() {
            @Override
            protected BubbleRootData parseString(String content) throws AppException {
                return parseBubbleRoot(content);
            }

            @Override
            protected BubbleRootData parseDataEntity(String content) throws AppException {
                return parseBubbleRoot(content);
            }

            // 从服务器获取水泡列表时，缓存，及处理红点
            protected BubbleRootData parseBubbleRoot(String content) throws AppException {
                // Both parse paths share this. The body is cached only when it carries a bubble
                // list, so a response without one leaves the cached data.json untouched.
                BubbleRootData root = AnimJsonUtil.fromJson(content, BubbleRootData.class);
                if (root.getBubbleList() != null) {
                    FileUtils.writeBytesToFile(dataFile, content.getBytes());
                }
                if (root.hasRedPoint()) {
                    SettingsManager.getInstance().setFlag(25, true);
                }
                return root;
            }
        });
        // Opens the connection and parses synchronously; being network I/O it cannot run on the
        // Android main thread, and refreshAsync and refreshFromCache call it from TaskExecutor.
        HttpURLConnection connection = HttpConnector.openConnection(request, null);
        return request.callback.parseResponse(connection, request);
    }

    /**
     * 返回当前正在使用的水泡信息
     */
    public BubbleItem getCurrentBubble() {
        // Lazily creates the store, which also repopulates it after reset cleared it.
        if(bubbleCache == null){
            bubbleCache = ChatBubbleStore.create();
            bubbleCache.load();
        }

        return bubbleCache.getBubble();
    }

    public boolean hasSelectedBubble() {
        return !TextUtils.isEmpty(SettingsManager.getInstance().getSelectedBubbleId());
    }

    /**
     * 返回某个水泡的目录
     */
    public String getBubblePath(String bubbleId) {
        return bubbleDir + File.separator + bubbleId;
    }

    /**
     * 在线程中下载，不能在主线程调用
     */
    private void downloadBubble(BubbleItem item) throws Exception {
        String bubbleId = item.getId();
        // The archive goes to cache/<id>.bbq and is extracted to <bubbleDir>/<id>.
        String fileUri = cacheDir + File.separator + bubbleId + ".bbq";
        String bubblePath = bubbleDir + File.separator + bubbleId;

        File dir = new File(bubblePath);
        // Download and unzip are skipped when the bubble directory already has files, and an
        // archive left from an earlier attempt is reused without downloading again.
        if (!dir.exists() || dir.list().length == 0) {
            if(!new File(fileUri).exists()) {
                downloadFile(item, fileUri);
            }

            item.setSortIndex(90);
            // 解压
            ZipUtil.unzip(fileUri, bubblePath);
        }

        // Success is judged by a non-empty bubble directory. This branch uses favorites and
        // bubbleCache directly, so init must have run first.
        if (isDownloaded(item)) {
            favorites.addItem(item);
            bubbleCache.setBubble(item);

            if(item.isForceShare()){
                addFavorite(item);
            }
            item.setSortIndex(100);

            SettingsManager.getInstance().setBubbleActive(true); // 下载成功自动设置为真

            saveFavorites();

            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new VisibilityFlags());
        } else {
            if(item.isForceShare()){
                addFavorite(item);
            }
            item.setSortIndex(100);
            // Failure still sets progress to 100 so the UI stops waiting, posts a false
            // VisibilityFlags, and deletes the archive so the next attempt downloads again.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new VisibilityFlags(false));

            // 删除已下载的文件
            FileUtils.deleteFileSafely(fileUri);
        }
    }

    /**
     * 判断水泡是否已经下载完毕
     */
    private boolean isDownloaded(BubbleItem item) {
        if (item != null) {
            String path = bubbleDir + File.separator + item.getId();
            File bubblePath = new File(path);
            // list() returns null for a missing directory, so a missing and an empty directory
            // both count as not downloaded.
            String[] files = bubblePath.list();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据URL下载一个水泡文件
     */
    private void downloadFile(final BubbleItem item, String fileUri) throws AppException {
        UpdateService.httpGet(item.getUrl(), fileUri, new ProgressListener() {

            @Override
            public void onProgressUpdate(int sumReaded, int totalsize) {
                // Maps byte progress onto 5 to 85; for 50 of 200 bytes, 0.25 * 80 + 5 = 25.
                int percent = (int) (sumReaded * 1f / totalsize * 80 + 5);
                item.setSortIndex(percent);
            }

        });
    }

    /**
     * 异步下载水泡
     */
    public void downloadById(final String bubbleId) throws Exception {
        // Uses the in-memory catalog or else the cached file; with neither it returns silently.
        // Only the first matching id is queued, and the method returns before the download
        // finishes.
        BubbleRootData root = rootData != null ? rootData : readCache();
        if (root == null) {
            return;
        }
        List<BubbleCategory> list = root.getBubbleList();
        for (BubbleCategory cat : list) {
            ArrayList<BubbleItem> details = cat.getDetails();
            for (BubbleItem item : details) {
                if (bubbleId.equals(item.getId())) {
                    downloadAsync(item);
                    return;
                }
            }
        }
    }

    public BubbleItem findBubbleById(String bubbleId) {
        // Same lookup as downloadById but synchronous, skipping null categories and returning the
        // first item whose id matches.
        BubbleRootData root = rootData != null ? rootData : readCache();
        if(root == null){
            return null;
        }

        List<BubbleCategory> list = root.getBubbleList();
        for (BubbleCategory cat : list) {
            if(cat == null){
                continue;
            }

            ArrayList<BubbleItem> details = cat.getDetails();
            for (BubbleItem item : details) {
                if (bubbleId.equals(item.getId())) {
                    return item;
                }
            }
        }

        return null;
    }

    public void downloadAsync(final BubbleItem item) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadBubble(item);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception from the download ends like the failure branch: progress 100
                    // and a false VisibilityFlags.
                    item.setSortIndex(100);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new VisibilityFlags(false));
                }
            }
        });
    }

    /**
     * 返回所有的水泡列表
     */
    public ArrayList<BubbleCategory> getBubbles() {
        // The first call returns null while the catalog loads in the background; callers get the
        // list after the BubbleMode event.
        if (rootData == null) {
            refreshRootAsync();
            return null;
        }

        return rootData.getBubbleList();
    }

    public BubbleCategory getFavoriteCategory(){
        if(favorites == null){
            favorites = FavoriteManager.create();
            favorites.load();
        }

        return favorites.getFavorites();
    }

    public Set<String> getFavoriteIds(){
        // Parsed once from the settings JSON, and later additions to this set are persisted only
        // by saveFavorites.
        if(favoriteIds == null){
            favoriteIds = new HashSet<>();

            String json = SettingsManager.getInstance().getFavoriteIdsJson();
            Set<String> ids = AnimJsonUtil.fromJsonSet(json);
            if(ids!=null) {
                favoriteIds.addAll(ids);
            }
        }

        return favoriteIds;
    }

    /**
     * The stores and root are loaded before loaded is set and BubbleDataLoadedEvent is sent.
     */
    public void init() {
        // Each store is created only if a lazy getter has not already done so.
        if(bubbleCache == null) {
            bubbleCache = ChatBubbleStore.create();
            bubbleCache.load();
        }
        if(favorites == null){
            favorites = FavoriteManager.create();
            favorites.load();
        }

        // Replaces rootData with the cached file contents, which is null when no cache file
        // exists.
        rootData = readCache();
        favoriteIds = getFavoriteIds();
        loaded = true;

        org.greenrobot.eventbus.EventBus.getDefault().post(new BubbleDataLoadedEvent());
    }

    public void refreshAsync() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    BubbleRootData remoteData = fetchRemote();
                    // Only a response with a bubble list replaces the catalog and posts
                    // BubbleMode; AppException is logged and the current catalog kept.
                    if (remoteData.getBubbleList() != null) {
                        rootData = remoteData;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BubbleMode());
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isLoaded(){
        return loaded;
    }

    public void loadAsync() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    public void refreshRootAsync() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                refreshFromCache();
            }
        });
    }

    public void saveFavorites(){
        // Each part is saved only if it has been loaded, so saving before init writes nothing for
        // the missing parts.
        if(bubbleCache != null) {
            bubbleCache.save();
        }
        if(favorites != null) {
            favorites.save();
        }
        if(favoriteIds != null){
            SettingsManager.getInstance().setFavoriteIdsJson(AnimJsonUtil.toJson(favoriteIds));
        }
    }

    /**
     * Clears the stored current bubble and immediately loads a fresh store; it does nothing if the
     * store was never created.
     */
    public void reset(){
        if(bubbleCache != null) {
            bubbleCache.clear();
            bubbleCache = null;

            getCurrentBubble();
        }
    }

    private void refreshFromCache() {
        BubbleRootData root = readCache();
        if (root == null) {
            // Falls back to the network only when no cache file exists; a network failure leaves
            // root null.
            try {
                root = fetchRemote();
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        // Compares references, and readCache builds a new object on each call, so a successful
        // read always replaces rootData and posts BubbleMode. If the cache read and the fetch both
        // give null while rootData is set, rootData becomes null.
        if (root != rootData) {
            rootData = root;
            org.greenrobot.eventbus.EventBus.getDefault().post(new BubbleMode());
        }
    }

    private BubbleRootData fetchRemote() throws AppException {
        return requestBubbleList("https://bubble-api.example/api/bubble/bubble_list");
    }

    private BubbleRootData readCache() {
        byte[] bytes = FileUtils.readFileBytes(dataFile);
        // Null bytes are treated as no cached catalog.
        if (bytes == null) {
            return null;
        }
        String json = new String(bytes);
        return AnimJsonUtil.fromJson(json, BubbleRootData.class);
    }

    private long getRemoteVersion() {
        // Version 0 when nothing is loaded, which getRemoteVersion sends to the server.
        return rootData == null ? 0 : rootData.getVersion();
    }

    public void addFavorite(BubbleItem item){
        if(item != null) {
            // Only updates the in-memory id set and posts BubbleShape; it reaches settings on the
            // next saveFavorites.
            getFavoriteIds().add(item.getId());
            org.greenrobot.eventbus.EventBus.getDefault().post(new BubbleShape());
        }
    }

    public boolean isFavorite(String bubbleId){
        // Loads favorites first if needed, so the contains check runs even before init.
        getFavoriteCategory();

        return this.favorites.contains(bubbleId);
    }
}
