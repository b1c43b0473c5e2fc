/*
 * Supplies the tab controllers and matching tab header views for a panel of grouped text items
 * drawn from three sources: a favorites store, XML files of online groups cached in the app data
 * directory, and a bundled asset XML. getTabs loads each source lazily and lists three fixed tabs
 * first, then online groups, then local ones. getTabViews builds headers in that same order and
 * tags each with its position. refreshOnline fetches a new index on a background task, rewrites
 * each group's cache file, and stores the group names and per-group version flags in settings. It
 * then messages the main-thread handler, whose onlineDirty flag makes the next getTabs reload from
 * those files.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RecYanData;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.expression.db.YanFavoriteStore;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.RadialGlowDrawable;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class YanTabProvider {
    /**
     * Bound to the main looper, so messages sent from refreshOnline's worker thread are handled on
     * the UI thread; only what == 2 changes any state.
     */
    private Handler mHandler;
    private ItemGroup mFavoriteCategory;
    private List<ItemGroup> mLocalCategories;
    /**
     * Static and public, so it is shared by every instance; when true, the next getTabs reloads
     * favorites from YanFavoriteStore and resets it to false.
     */
    public static boolean favoriteDirty = false;
    /**
     * Set by the handler after a refresh delivered groups; getTabs then rebuilds mOnlineCategories
     * from the cache files and resets it.
     */
    public static boolean onlineDirty = false;
    private static Context mContext;
    private static User mUser;
    /**
     * Filled either from the cached recommend.xml or directly by refreshOnline; it stays null
     * until one of them succeeds, and getTabs passes it to YanRecommendTab as it is.
     */
    private ItemGroup mRecommendCategory;
    /**
     * Holds online groups in the order of the saved name list; loadOnlineCategories clears and
     * refills it, so it never accumulates duplicates across reloads.
     */
    private List<ItemGroup> mOnlineCategories;
    protected Typeface mIconFont;
    private SkinComponents mSkinComponents;

    public YanTabProvider(SkinComponents skincomponents) {
        mLocalCategories = null;
        mRecommendCategory = null;
        mOnlineCategories = new ArrayList();
        // Only message 2 is acted on; refreshOnline also sends message 1 on every finish, which
        // falls through to the default handling.
        mHandler = new Handler(Looper.getMainLooper()) {

            public void handleMessage(Message message) {
                super.handleMessage(message);
                // message 2: online categories were refreshed
                if (2 == message.what)
                    onlineDirty = true;
            }
        };
        mSkinComponents = skincomponents;
        mContext = QQPYInputMethodApplication.getApplictionContext();
        mUser = UserManager.getInstance().getCurrentUser();
        // Uses the already registered icon typeface when there is one, and loads it through the
        // application context only when the lookup returns null.
        mIconFont = TypefaceManager.getTypeface("QSIcon");
        if (mIconFont == null)
            mIconFont = TypefaceManager.loadTypeface("QSIcon", mContext);
    }

    /**
     * Synchronized with getTabViews so both see the same category lists. The positions here line
     * up with the tags that getTabViews assigns: 0 recent, 1 favorites, 2 recommend, then online
     * groups, then local groups.
     */
    public synchronized List<BaseExpressionController> getTabs() {
        ArrayList arraylist;
        // Online groups are reloaded when none are loaded yet or after a refresh flagged them; an
        // empty result means the reload is tried again on the next call.
        if (CollectionUtils.isEmpty(mOnlineCategories) || onlineDirty) {
            loadOnlineCategories();
            onlineDirty = false;
        }
        if (favoriteDirty || mFavoriteCategory == null) {
            loadFavorites();
            favoriteDirty = false;
        }
        // The asset file is parsed only while the local list is empty, so a failed parse is
        // retried on every call.
        if (CollectionUtils.isEmpty(mLocalCategories))
            loadLocalCategories();
        arraylist = new ArrayList();
        arraylist.add(new YanRecentTab(mSkinComponents));
        arraylist.add(new YanFavoriteTab(mSkinComponents, mFavoriteCategory));
        arraylist.add(new YanRecommendTab(mSkinComponents, mRecommendCategory));
        if (CollectionUtils.isNotEmpty(mOnlineCategories)) {
            Iterator iterator1 = mOnlineCategories.iterator();
            while (iterator1.hasNext()) {
                ItemGroup itemgroup1 = (ItemGroup) iterator1.next();
                // A group whose title equals this literal gets the PhotoYanTab controller; every
                // other online group gets a plain YanTab.
                if ("\u9738\u5c4f".equals(itemgroup1.getTitle()))
                    arraylist.add(new PhotoYanTab(mSkinComponents, itemgroup1));
                else
                    arraylist.add(new YanTab(mSkinComponents, itemgroup1));
            }
        }
        if (CollectionUtils.isNotEmpty(mLocalCategories)) {
            Iterator iterator = mLocalCategories.iterator();
            while (iterator.hasNext()) {
                ItemGroup itemgroup = (ItemGroup) iterator.next();
                arraylist.add(new YanTab(mSkinComponents, itemgroup));
            }
        }
        return arraylist;
    }

    /**
     * Builds one header view per tab in the same order as getTabs. Each header's Integer tag is
     * its position, so a click can be mapped to the controller at that index as long as the lists
     * were not reloaded in between.
     */
    public synchronized List<View> getTabViews() {
        List arraylist = new ArrayList();
        float f1 = ScreenScaler.getScreenScale().x;
        float f2 = ScreenScaler.getScreenScale().y;
        DataImageView dataimageview = new DataImageView(mContext, "\u6700\u8fd1");
        ToolboardSkin toolboardskin = SkinManager.getInstance().getToolboardConfig();
        int color = 0;
        int color1 = 0;
        // With the default skin both colors are fixed ARGB values passed through the night filter;
        // otherwise the skin supplies one color for both.
        if (BoardSwitches.defaultSkinActive) {
            color = NightModeFilter.tintColor(-6906714);
            color1 = NightModeFilter.tintColor(-10065288);
        } else {
            color = toolboardskin.getTabColor();
            color1 = toolboardskin.getTabColor();
        }
        // The first color is used for the icon's normal state and the second for its other states;
        // f2 scales the icon to the screen height.
        EmojiManager.loadCateIcon(dataimageview, color, color1, "history", f2, 48);
        dataimageview.setTag(Integer.valueOf(0));
        arraylist.add(dataimageview);
        DataImageView dataimageview1 = new DataImageView(mContext, "\u6536\u85cf");
        EmojiManager.loadCateIcon(dataimageview1, color, color1, "face_favorite", f2, 48);
        dataimageview1.setTag(Integer.valueOf(1));
        arraylist.add(dataimageview1);
        DataImageView dataimageview2 = new DataImageView(mContext, "\u63a8\u8350");
        EmojiManager.loadCateIcon(dataimageview2, color, color1, "hot", f2, 48);
        dataimageview2.setTag(Integer.valueOf(2));
        arraylist.add(dataimageview2);
        // Next tag to hand out; 0 to 2 are taken by the three fixed headers.
        int i = 3;
        // Flags written by refreshOnline, one per online group in server order; null when nothing
        // has been saved.
        List list = getSavedVersionFlags();
        // The first color serves the default state and the second serves the remaining three
        // states, matching the icon headers above.
        ColorStateList colorstatelist = DrawableFactory.createTextColorList(color, color1, color1, color1);
        if (CollectionUtils.isNotEmpty(mOnlineCategories)) {
            int j = 0;
            Iterator iterator1 = mOnlineCategories.iterator();
            while (iterator1.hasNext()) {
                ItemGroup itemgroup1 = (ItemGroup) iterator1.next();
                RelativeLayout relativelayout = new RelativeLayout(mContext);
                // -1 is MATCH_PARENT, so each online header fills its tab slot.
                android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
                relativelayout.setLayoutParams(layoutparams);
                String s = itemgroup1.getTitle();
                TextView textview = new TextView(mContext);
                android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
                // Rule 13 is CENTER_IN_PARENT, which centers the title in the slot.
                layoutparams1.addRule(13);
                textview.setText(s);
                // Unit 0 means raw pixels, so the size follows the vertical scale; with f2 = 1.5
                // the text is 45 px.
                textview.setTextSize(0, (int) (30F * f2));
                textview.setGravity(17);
                textview.setTextColor(colorstatelist);
                relativelayout.addView(textview, layoutparams1);
                View view = new View(mContext);
                android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams((int) (25F * f2), (int) (f2 * 25F));
                // The left margin places the dot's right edge at 124 horizontally scaled pixels;
                // at scale 1.0 on both axes it is a 25 px square at left 99, top 8.
                layoutparams2.setMargins((int) (f1 * 124F - f2 * 25F), (int) (8F * f2), 0, 0);
                DeprecatedViewHelper.setBackground(view, new RadialGlowDrawable());
                relativelayout.addView(view, layoutparams2);
                relativelayout.setClickable(true);
                int k = i + 1;
                // The slot gets the current position and i then advances, so online tags run 3, 4,
                // 5 and so on in list order.
                relativelayout.setTag(Integer.valueOf(i));
                // marker is shown only when the saved flags line up with the loaded categories
                int i1;
                // Flags [true, false] with two loaded groups show the dot on the first slot only.
                // If one cache file was missing, only one group is loaded, the sizes differ, and
                // no dot is shown at all.
                if (CollectionUtils.isNotEmpty(list) && list.size() == mOnlineCategories.size() && ((Boolean) list.get(j)).booleanValue())
                    i1 = 0;
                else
                    i1 = 4;
                // 0 is VISIBLE and 4 is INVISIBLE; INVISIBLE keeps the dot's space, so the title
                // does not shift.
                view.setVisibility(i1);
                arraylist.add(relativelayout);
                j++;
                i = k;
            }
        }
        // Local groups continue the tag numbering after the online ones and get a plain clickable
        // TextView with no marker.
        if (CollectionUtils.isNotEmpty(mLocalCategories)) {
            Iterator iterator = mLocalCategories.iterator();
            while (iterator.hasNext()) {
                String s1 = ((ItemGroup) iterator.next()).getTitle();
                TextView textview1 = new TextView(mContext);
                textview1.setText(s1);
                textview1.setTextSize(0, (int) (30F * f2));
                textview1.setGravity(17);
                textview1.setClickable(true);
                textview1.setTag(Integer.valueOf(i));
                textview1.setTextColor(colorstatelist);
                arraylist.add(textview1);
                i++;
            }
        }
        return arraylist;
    }

    public synchronized void flush() {
    }

    private void loadFavorites() {
        mFavoriteCategory = YanFavoriteStore.getInstance(mContext).getFavorites();
    }

    /**
     * Parses the bundled asset each time it is called. On any failure the list keeps its previous
     * value, which is the empty list when it was null before.
     */
    private void loadLocalCategories() {
        if (mLocalCategories == null)
            mLocalCategories = new ArrayList();
        InputStream inputstream = null;
        AssetManager assetmanager = mContext.getResources().getAssets();
        List list;
        try {
            inputstream = assetmanager.open("expression/yan.xml");
            list = parseYanXml(inputstream, null, true);
            mLocalCategories = list;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs on both paths; inputstream is still null when the asset open itself failed.
            IoUtils.closeQuietly(inputstream);
        }
    }

    /**
     * The recommend file is read first and only sets mRecommendCategory. Online groups are then
     * rebuilt from the saved name list, so their order is the order refreshOnline stored; names
     * with no cache file are skipped.
     */
    private void loadOnlineCategories() {
        loadOnlineCategory("/Exp/online/recommend.xml");
        mOnlineCategories.clear();
        List list = getSavedOnlineNames();
        if (list != null && !list.isEmpty()) {
            String s;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                s = (String) iterator.next();
                // Names that would resolve outside the online cache directory are never turned
                // into a file path to read.
                if (isInOnlineDir(mContext, s))
                    loadOnlineCategory((new StringBuilder()).append("/Exp/online/").append(s).append(".xml").toString());
            }

        }
    }

    /**
     * Reads either the stream as UTF-8 (flag true) or the string s (flag false). It returns one
     * ItemGroup per closed SubCate element, with its name attribute as title, its version
     * attribute as summary and each Item's text as an entry.
     */
    public List<ItemGroup> parseYanXml(InputStream inputstream, String s, boolean flag) {
        ArrayList arraylist;
        XmlPullParser xmlpullparser;
        int i;
        arraylist = new ArrayList();
        xmlpullparser = Xml.newPullParser();
        ItemGroup itemgroup = null;

        try{
            if (flag)
                xmlpullparser.setInput(inputstream, "UTF-8");
            else
                xmlpullparser.setInput(new StringReader(s));
            i = xmlpullparser.getEventType();
            // Event types from XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
            while (i != 1) {
                switch (i) {
                    default:
                        break;
                    case 3:
                        if ("SubCate".equals(xmlpullparser.getName())) {
                            // A group is added to the result only when its closing tag is reached,
                            // so a document cut off mid-group loses that group.
                            arraylist.add(itemgroup);
                            itemgroup = null;
                        }
                        break;
                    case 2:
                        if ("SubCate".equals(xmlpullparser.getName())) {
                            if (itemgroup == null)
                                itemgroup = new ItemGroup();
                            itemgroup.setTitle(xmlpullparser.getAttributeValue(null, "name"));
                            itemgroup.setSummary(xmlpullparser.getAttributeValue(null, "version"));
                        }
                        if ("Item".equals(xmlpullparser.getName())) {
                            // nextText consumes the Item's text and leaves the parser on its
                            // END_TAG, so the following next() moves on to the next sibling.
                            String s1 = xmlpullparser.nextText();
                            itemgroup.getItems().add(s1);
                        }
                        break;
                }
                i = xmlpullparser.next();
            }
        }catch(XmlPullParserException e1){
            e1.printStackTrace();
        }catch(IOException e2){
            e2.printStackTrace();
        }catch(Exception e3){
            e3.printStackTrace();
        }
        // On any exception, the groups completed before the failure are still returned and no
        // exception reaches the caller.
        return arraylist;
    }

    /**
     * Fire-and-forget: the request, parsing and file writes run on TaskExecutor. The only results
     * seen by callers are the settings entries, the cache files and the handler messages.
     */
    public void refreshOnline() {
        TaskExecutor.submit(new Runnable() {

            public void run() {
                // Sends the stored version so the server can answer relative to it; after a
                // successful parse the new version replaces it.
                RecYanData recyandata = ConfigApiClient.getInstance().fetchEmoticonIndex(mContext, mUser, SettingsManager.getInstance().getYanVersion());
                if (recyandata == null)
                    mHandler.sendEmptyMessage(1);
                else {
                    List list = getSavedOnlineNames();
                    // Nothing is written unless the payload is non-empty and the status equals
                    // "0"; otherwise only message 1 is sent.
                    if (!TextUtils.isEmpty(recyandata.getData()) && "0".equals(recyandata.getStatus())) {
                        List list1 = parseYanXml(null, recyandata.getData(), false);
                        if (list1 != null && list1.size() > 0) {
                            ArrayList arraylist = new ArrayList();
                            ArrayList arraylist1 = new ArrayList();
                            String s1 = recyandata.getVer();
                            Iterator iterator = list1.iterator();
                            // Becomes true when any saved group's version equals the response
                            // version, and is passed to the handler as arg1.
                            boolean flag = false;
                            while (iterator.hasNext()) {
                                ItemGroup itemgroup = (ItemGroup) iterator.next();
                                String s = itemgroup.getTitle();
                                String s2 = itemgroup.getSummary();
                                // Missing version attributes are stored as an empty string, so the
                                // written file always carries a version value and such groups
                                // always get a false flag.
                                if (s2 == null)
                                    s2 = "";
                                // The group with this title is kept as the recommend group and
                                // written to recommend.xml. It is left out of the name and flag
                                // lists, so those lists hold only the other groups.
                                if ("\u63A8\u8350".equals(s)) {
                                    mRecommendCategory = itemgroup;
                                    saveCategory(itemgroup.getItems(), "\u63A8\u8350", "/Exp/online/recommend.xml", s2);
                                    if (!TextUtils.isEmpty(s2) && s2.equals(s1)) {
                                        SettingsManager.getInstance().setYanRecommandUpdate(true);
                                        flag = true;
                                    }
                                } else if (isInOnlineDir(mContext, s)) {
                                    // The name list and flag list are appended together, so index
                                    // k of the flags belongs to index k of the names.
                                    saveCategory(itemgroup.getItems(), s, (new StringBuilder()).append("/Exp/online/").append(s).append(".xml").toString(), s2);
                                    arraylist.add(s);
                                    if (!TextUtils.isEmpty(s2) && s2.equals(s1)) {
                                        if (!flag)
                                            flag = true;
                                        arraylist1.add(Boolean.valueOf(true));
                                    } else {
                                        arraylist1.add(Boolean.valueOf(false));
                                    }
                                    // Entries still delivered are removed from the old name list.
                                    // With saved names [A, B, C] and a response holding A and C,
                                    // the list ends as [B], B's file is deleted below, and [A, C]
                                    // is saved.
                                    if (list != null && list.contains(s))
                                        list.remove(s);
                                    SettingsManager.getInstance().setYanCategoryUpdated(true);
                                }
                            }
                            // remove files of categories no longer delivered by the server
                            if (list != null && !list.isEmpty()) {
                                String s3;
                                for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); ) {
                                    s3 = (String) iterator1.next();
                                    if (isInOnlineDir(mContext, s3))
                                        FileUtils.deleteDataFile((new StringBuilder()).append("/Exp/online/").append(s3).append(".xml").toString(), mContext);
                                }

                            }
                            saveOnlineNames(arraylist);
                            saveVersionFlags(arraylist1);
                            // The response version is stored only after the files and lists have
                            // been written.
                            SettingsManager.getInstance().setYanVersion(s1);
                            SettingsManager.getInstance().hasPendingWrites(16);
                            // arg1 is 1 when at least one group matched the response version; the
                            // handler currently ignores it and only sets onlineDirty.
                            mHandler.obtainMessage(2, flag ? 1 : 0, 0).sendToTarget();
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Decodes the JSON array of names stored by saveOnlineNames. It returns null for an empty
     * setting or malformed JSON, so callers must check for null.
     */
    private List<String> getSavedOnlineNames() {
        String s = SettingsManager.getInstance().getYanCategoryNames();
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONArray jsonarray = new JSONArray(s);
                int i = jsonarray.length();
                ArrayList arraylist = new ArrayList();
                for (int j = 0; j < i; j++)
                    arraylist.add(jsonarray.getString(j));

                return arraylist;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * An empty or null list is stored as an empty string, which getSavedOnlineNames turns back
     * into null instead of an empty list.
     */
    private void saveOnlineNames(List<String> list) {
        if (list != null && !list.isEmpty()) {
            JSONArray jsonarray = new JSONArray();
            String s;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); jsonarray.put(s))
                s = (String) iterator.next();

            SettingsManager.getInstance().setYanCategoryNames(jsonarray.toString());
        } else {
            SettingsManager.getInstance().setYanCategoryNames("");
        }
    }

    /**
     * Static so view code can read the flags without an instance. It returns null for an empty
     * setting or bad JSON, and getTabViews treats that as no dots.
     */
    public static List<Boolean> getSavedVersionFlags() {
        String s = SettingsManager.getInstance().getYanCategoryFlags();
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONArray jsonarray = new JSONArray(s);
                int i = jsonarray.length();
                ArrayList arraylist = new ArrayList();
                for (int j = 0; j < i; j++)
                    arraylist.add(Boolean.valueOf(jsonarray.getBoolean(j)));

                return arraylist;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Mirrors saveOnlineNames: the flags are written in list order as a JSON array of booleans,
     * and an empty list clears the setting.
     */
    public static void saveVersionFlags(List<Boolean> list) {
        if (list != null && !list.isEmpty()) {
            JSONArray jsonarray = new JSONArray();
            Boolean boolean1;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); jsonarray.put(boolean1.booleanValue()))
                boolean1 = (Boolean) iterator.next();

            SettingsManager.getInstance().setYanCategoryFlags(jsonarray.toString());
        } else {
            SettingsManager.getInstance().setYanCategoryFlags("");
        }
    }

    /**
     * Does nothing when the cache file is missing or empty. Only the first group in a file is
     * used, because saveCategory writes one group per file.
     */
    private void loadOnlineCategory(String s) {
        FileInputStream fileinputstream;
        fileinputstream = null;
        // getOnlineFilePath also creates the parent directory when the file does not exist yet.
        String path = getOnlineFilePath(mContext, s);
        if (!FileUtils.existsNonEmpty(path)) {
            return;
        }
        try {
            fileinputstream = new FileInputStream(path);
            List<ItemGroup> list = parseYanXml(fileinputstream, null, true);
            if (list != null && list.size() > 0) {
                ItemGroup itemgroup = (ItemGroup) list.get(0);
                if ("/Exp/online/recommend.xml".equals(s)) {
                    mRecommendCategory = itemgroup;
                } else {
                    mOnlineCategories.add(itemgroup);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileinputstream);
        }
    }

    /**
     * Returns the absolute path under the app data directory. As a side effect it creates the
     * missing parent directory, so later writes can create the file directly.
     */
    private static String getOnlineFilePath(Context context, String s) {
        String path = FileUtils.getAppDataDir(context) + s;
        File file = new File(path);
        if (!file.exists()) {
            File file1 = file.getParentFile();
            if (file1 != null && !file1.exists())
                file1.mkdirs();
        }
        return path;
    }

    /**
     * Compares canonical paths: a name such as ../x resolves outside the online directory and
     * yields false, while a plain name yields true. An IOException while resolving the paths also
     * yields false.
     */
    private static boolean isInOnlineDir(Context context, String name) {
        try {
            String dir = new File(FileUtils.getAppDataDir(context) + "/Exp/online/").getCanonicalPath();
            String file = new File(FileUtils.getAppDataDir(context) + "/Exp/online/" + name + ".xml").getCanonicalPath();
            return file.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns an empty string when external storage is unavailable or short of space; otherwise it
     * returns the online directory under the storage root and the app's configured sdcard path.
     */
    private static String getSdcardOnlineDir(Context context) {
        if (!StorageUtil.isStorageAvailable() || !StorageUtil.hasEnoughSpace())
            return "";
        else
            return (new StringBuilder()).append(StorageUtil.getStorageRoot()).append(context.getString(R.string.sdcard_data_path)).append("/Exp/online/").toString();
    }

    /**
     * Returns false without touching disk for an empty item list, so an empty group leaves the
     * previous cache file in place. Otherwise it replaces the file with a one-group XML and
     * deletes it again if writing throws.
     */
    private boolean saveCategory(List<String> list, String s, String s1, String s3) {
        if (list == null || list.isEmpty())
            return false;
        String s2 = getOnlineFilePath(mContext, s1);
        boolean flag = false;
        try {
            if (FileUtils.existsNonEmpty(s2))
                FileUtils.deleteFile(s2);
            File file = new File(s2);
            if (!file.exists()) {
                File file1 = file.getParentFile();
                if (file1 != null && !file1.exists())
                    file1.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            writeCategoryXml(list, fileoutputstream, s, s3);
            fileoutputstream.flush();
            fileoutputstream.close();
            flag = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            // Removes a partly written file so loadOnlineCategory never reads a truncated group on
            // a later load.
            FileUtils.deleteFile(s2);
        }
        return flag;
    }

    /**
     * Writes Root > SubCate(name, version) > Item elements, the same shape that parseYanXml reads
     * back. Any exception is printed and swallowed here.
     */
    public void writeCategoryXml(List<String> list, FileOutputStream fileoutputstream, String s, String s1) {
        try {
            XmlSerializer xmlserializer = Xml.newSerializer();
            xmlserializer.setOutput(fileoutputstream, "utf-8");
            xmlserializer.startDocument("utf-8", Boolean.valueOf(true));
            xmlserializer.startTag(null, "Root");
            xmlserializer.startTag(null, "SubCate");
            xmlserializer.attribute(null, "name", s);
            xmlserializer.attribute(null, "version", s1);
            // The loop's update clause closes each Item after its text has been written.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); xmlserializer.endTag(null, "Item")) {
                String s2 = (String) iterator.next();
                xmlserializer.startTag(null, "Item");
                xmlserializer.text(s2);
            }

            xmlserializer.endTag(null, "SubCate");
            xmlserializer.endTag(null, "Root");
            xmlserializer.endDocument();
            xmlserializer.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies the files from the internal online cache directory into the external directory. It
     * then deletes the external directory through deleteDirectoryWithRename, passing true for that
     * call's flag.
     */
    public static void clearOnlineCache(Context context) {
        String s = getSdcardOnlineDir(context);
        String s1 = getOnlineFilePath(context, "/Exp/online/");
        FileUtils.copyDirectoryFiles(s1, s);
        FileUtils.deleteDirectoryWithRename(s, true);
    }

}
