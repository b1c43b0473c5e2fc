/*
 * Base for skin list pages that keeps every registered list adapter in step with skin switch,
 * delete and version-update broadcasts. Subclasses register their adapters through the add and set
 * methods. A single receiver, registered on the application context in onActivityCreated, rewrites
 * selection flags on the matching items, reloads the cached id list from SkinStorePrefs and
 * notifies the adapters. onAttach must run first because it sets the context used for
 * registration. onDestroy unregisters the receiver and drops all adapters. SkinSwitchCallback is
 * the contract a host activity offers to these pages.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseSkinSwitchFragment extends BaseFragment {
    private List<QuickAdapter<SkinRecommendList.SkinItem>> skinAdapters = new ArrayList<>();
    private List<QuickAdapter<SkinSaveResult>> settingAdapters = new ArrayList<>();
    private List<QuickAdapter<SkinRecommendFragment.RecommendRow>> recommendAdapters = new ArrayList<>();
    private Context appContext;
    /**
     * Starts from the fragment argument and is replaced by the new id on every switch or detail
     * broadcast.
     */
    protected long usedSkinId;
    /**
     * Cached copy of the update id list from prefs, held as strings; reloaded on attach and after
     * each broadcast that changes it.
     */
    private List<String> skinIds = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        skinIds = SkinStorePrefs.getInstance(appContext).getUpdateSkinIds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null) {
            // Bundle.getLong yields 0 when the key is absent, so pages opened without the argument
            // start with id 0.
            usedSkinId = bundle.getLong("key_used_id");
        }
    }

    /**
     * Redraws every registered adapter without changing any item. In the recommend list, the first
     * adapter whose data is empty ends the loop, so adapters added after it are not notified.
     */
    public void refreshAdapters(){
        if(CollectionUtils.isNotEmpty(skinAdapters)){
            for (QuickAdapter<SkinRecommendList.SkinItem> adapter :
                    skinAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
        if(CollectionUtils.isNotEmpty(settingAdapters)){
            for (QuickAdapter<SkinSaveResult> adapter : settingAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
        if(CollectionUtils.isNotEmpty(recommendAdapters)){
            for (QuickAdapter<SkinRecommendFragment.RecommendRow> adapter : recommendAdapters) {
                if(CollectionUtils.isEmpty(adapter.getData())){
                    break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches by String equality, so callers pass the id in its decimal string form, as the switch
     * handler builds it with String.valueOf.
     */
    protected boolean containsSkin(String skinId){
        return skinIds.contains(skinId);
    }

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)
                    || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)) {
                // Both extras default to 0 when missing.
                long oldId = intent.getLongExtra("key_unchecked_skin_id", 0L);
                long newId = intent.getLongExtra("key_checked_skin_id", 0L);
                usedSkinId = newId;
                String checkedSkinId = String.valueOf(usedSkinId);
                List<String> deleteId = new ArrayList<>();
                deleteId.add(checkedSkinId);
                // The newly chosen skin is dropped from the stored update id list; the returned
                // flag makes each adapter redraw even if no item's selection changed.
                boolean containsId = SkinStorePrefs.getInstance(context).removeUpdateSkinIds(deleteId);
                skinIds = SkinStorePrefs.getInstance(context).getUpdateSkinIds();
                if(CollectionUtils.isNotEmpty(skinAdapters)){
                    updateSkinSelection(oldId, newId, containsId);
                }

                if(CollectionUtils.isNotEmpty(settingAdapters)){
                    updateSettingSelection(oldId, newId, containsId);
                }

                if(CollectionUtils.isNotEmpty(recommendAdapters)){
                    updateRecommendSelection(oldId, newId, containsId);
                }
                // Switch and detail report isUsed true, delete and unpublished-delete report
                // false, and a version update calls no hook.
                onSkinActionDone(true, action);
            } else if ("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN".equals(action)) {
                // An absent or empty id list skips the prefs change and the refresh, but the hook
                // below still runs.
                ArrayList<String> deleteIds = intent.getStringArrayListExtra("key_delete_skin_ids");
                if(CollectionUtils.isNotEmpty(deleteIds)) {
                    SkinStorePrefs.getInstance(context).removeUpdateSkinIds(deleteIds);
                    skinIds = SkinStorePrefs.getInstance(context).getUpdateSkinIds();
                    refreshAdapters();
                }
                onSkinActionDone(false, action);
            } else if ("com.tencent.qqpinyin.skinstore.action.UPDATE_SKIN_VERSION".equals(action)) {
                skinIds = SkinStorePrefs.getInstance(context).getUpdateSkinIds();
                refreshAdapters();
            } else if ("com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN".equals(action)){
                onSkinActionDone(false, action);
            }
        }
    };

    /**
     * No-op hook for subclasses, called after the receiver has updated the adapters.
     */
    protected void onSkinActionDone(boolean isUsed, String action) {

    }

    /**
     * Hook for pages that redraw their lists from data they loaded.
     */
    protected void updateViews() {
    }

    /**
     * Clears inUse on the item matching oldId and sets it on the item matching newId, in every
     * settings adapter. Example: an item with remoteId 0 and id 12 is compared as 12, so oldId 12
     * turns it off; an item with remoteId 305 is compared as 305 whatever its local id.
     */
    private void updateSettingSelection(long oldId, long newId, boolean containsId) {
        for (QuickAdapter<SkinSaveResult> adapter :
                settingAdapters) {
            boolean update = false;
            for (SkinSaveResult item :
                    adapter.getData()) {
                // The broadcast ids are store ids where a skin has one.
                long itemId = item.remoteId == 0L ? item.id : item.remoteId;
                if (oldId == itemId) {
                    item.inUse = false;
                    update = true;
                }
                if (newId == itemId) {
                    item.inUse = true;
                    update = true;
                }
            }
            // An adapter is notified only if one of its items changed or the flag from the prefs
            // removal is set.
            if (update || containsId) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like the skin selection update, but each row holds a pair of skins. Only rows of
     * viewType 0 with a non-null pair are checked, and each side is tested on its own. The first
     * adapter with empty data stops the walk over the remaining adapters.
     */
    private void updateRecommendSelection(long oldId, long newId, boolean containsId) {
        for (QuickAdapter<SkinRecommendFragment.RecommendRow> adapter : recommendAdapters) {
            if(CollectionUtils.isEmpty(adapter.getData())) {
                break;
            }
            boolean update = false;
            for (SkinRecommendFragment.RecommendRow item : adapter.getData()) {
                if(item.viewType == 0
                        && item.items != null){
                    if(item.items.first != null) {
                        if (oldId == item.items.first.skinId) {
                            item.items.first.isSelected = false;
                            update = true;
                        }
                        if (newId == item.items.first.skinId) {
                            update = true;
                            item.items.first.isSelected = true;
                        }
                    }
                    if(item.items.second != null) {
                        if (oldId == item.items.second.skinId) {
                            item.items.second.isSelected = false;
                            update = true;
                        }
                        if (newId == item.items.second.skinId) {
                            update = true;
                            item.items.second.isSelected = true;
                        }
                    }
                }

            }
            if (update||containsId) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Because the newId test runs after the oldId test, an item whose id equals both ends
     * selected, as when the same skin is switched to again with oldId 5 and newId 5.
     */
    private void updateSkinSelection(long oldId, long newId, boolean containsId) {
        for (QuickAdapter<SkinRecommendList.SkinItem> adapter :
                skinAdapters) {
            boolean update = false;
            for (SkinRecommendList.SkinItem item :
                    adapter.getData()) {
                if (oldId == item.skinId) {
                    item.isSelected = false;
                    update = true;
                }
                if (newId == item.skinId) {
                    item.isSelected = true;
                    update = true;
                }
            }
            if (update || containsId) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered adapters are only touched from the receiver and refreshAdapters, and are cleared
     * in onDestroy.
     */
    protected void addSkinAdapter(QuickAdapter<SkinRecommendList.SkinItem> adapter) {
        skinAdapters.add(adapter);
    }

    /** A list of the skins on this device (my skins, my works), kept in step with switches. */
    protected void setSkinAdapter(QuickAdapter<SkinSaveResult> adapter) {
        settingAdapters.add(adapter);
    }

    protected void addRecommendAdapter(QuickAdapter<SkinRecommendFragment.RecommendRow> adapter) {
        recommendAdapters.add(adapter);
    }

    /**
     * appContext comes from onAttach; on the application context, delivery stops only through the
     * unregister in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.UPDATE_SKIN_VERSION");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN");
        appContext.registerReceiver(switchReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Requires the registration from onActivityCreated, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        appContext.unregisterReceiver(switchReceiver);
        skinAdapters.clear();
        settingAdapters.clear();
        recommendAdapters.clear();
        super.onDestroy();
    }

    /**
     * The activity holding skin list pages: it knows the skin in use, shows the progress of a
     * switch and the detail of the skin switched to, and is told when a share left the screen so
     * that its next resume does not reload.
     */
    public interface SkinSwitchCallback {
        long getUsedSkinId();

        void setSkinDetail(String source, com.tencent.qqpinyin.skinstore.bean.SkinDetailBean skinDetail);

        boolean isSkinEditable();

        android.graphics.Typeface getTypeface();

        void onSkinSwitched();

        void onSkinDetailRefreshed();

        void showProgress();

        void markSkipResume();
    }
}
