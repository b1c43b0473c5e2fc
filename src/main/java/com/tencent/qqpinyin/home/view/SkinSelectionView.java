/*
 * Shows skins from a remote service in a three-column grid, or an empty panel or network-error
 * panel instead. onSkinsLoaded is the entry point: it records which skin ids count as selected. It
 * then shows a cached response or starts a background fetch, whose JSON is parsed and bound on the
 * main thread. selectedIds is applied to the items each time the list is shown, and removeSkin
 * keeps it and the adapter items in step. Only a response that has data is cached, so an empty or
 * failed fetch is tried again on the next call.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.media_selector.view.GridSpacingItemDecoration;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.net.SkinListResponse;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkinSelectionView extends RelativeLayout {
    private RecyclerView recyclerView;
    private View emptyView;
    private View errorView;
    private SkinListResponse skinData;
    private SkinAdapter adapter;
    /**
     * Ids drawn as checked; replaced by onSkinsLoaded, trimmed by removeSkin, applied in
     * showSkins.
     */
    private Set<String> selectedIds = new HashSet<>();


    /**
     * Handed to each new adapter in showSkins, so it must be set before the list is shown to reach
     * the cells.
     */
    private SkinDownloadListener mediaInputListener;

    public SkinSelectionView(Context context) {
        super(context);
    }

    public SkinSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AutoLayoutScaler.applyScale(this);
        findViews();
        setupRecycler();
    }

    public void setOnMediaInputListener(SkinDownloadListener listener) {
        this.mediaInputListener = listener;
    }

    /**
     * Needs an adapter, so a list must already have been shown. The full refresh rebinds every
     * cell so the check icon updates.
     */
    public void removeSkin(String skinId) {
        selectedIds.remove(skinId);
        adapter.uncheckSkin(skinId);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null set keeps the previous ids, while any other set replaces them, and an empty set
     * clears them. The network check comes first, so being offline shows the error panel even when
     * a list is cached.
     */
    public void onSkinsLoaded(Set<String> skinIds) {
        if (skinIds != null) {
            selectedIds.clear();
            selectedIds.addAll(skinIds);
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNetworkError();
        } else if (skinData != null) {
            // Reuse the list that was already fetched
            showSkins(skinData.getData());
        } else {
            // An AsyncTask instance runs only once, so each fetch builds a new one.
            new LoadSkinTask().execute();
        }
    }

    public void hideAll() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.rv_skin);
        emptyView = findViewById(R.id.ll_empty);
        errorView = findViewById(R.id.ll_network_error);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int spacing = AutoLayoutScaler.scaleWidth(30.0F);
        // The span count 3 must match the layout manager's, and the 30-unit gap is scaled to the
        // screen width.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        recyclerView.setHasFixedSize(true);
    }


    private void showNetworkError() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }


    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Logged each time the empty panel appears.
        CClassPingbackLogger.getInstance(getContext()).log("c277");
    }


    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * A null response shows the empty panel. A response with data is shown and then cached. Any
     * other response shows the empty panel, plus a long toast with the server message when status
     * is nonzero and the message is not empty.
     */
    private void bindData(SkinListResponse skinData) {
        Log.d("skin", "bindData: " + skinData);
        if (skinData == null) {
            showEmpty();
        } else if (skinData.hasData()) {
            Log.d("skin", "bindData: has data");
            showSkins(skinData.getData());
            this.skinData = skinData;
        } else {
            showEmpty();
            // Status 0 without data just shows the empty panel, silently.
            if (skinData.getStatus() != 0 && !TextUtils.isEmpty(skinData.getMsg())) {
                ToastUtil.makeText(getContext(), skinData.getMsg(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Example: with selectedIds {"a"} and skins a and b, a is marked selected and b cleared, so
     * stale flags from an earlier pass are overwritten. A null list still gets an adapter that
     * reports zero items.
     */
    private void showSkins(List<SkinListResponse.SkinItem> skins) {
        showList();
        if (skins != null) {
            for (SkinListResponse.SkinItem skin : skins) {
                skin.setSelected(selectedIds.contains(skin.getSkinId()));
            }
        }

        // A fresh adapter is built on every call rather than updating the old one.
        adapter = new SkinAdapter(getContext(), skins, mediaInputListener);
        recyclerView.setAdapter(adapter);
    }

    private class LoadSkinTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and returns the raw JSON text.
            return RemoteServiceProxy.getInstance(getContext()).getSkinDIYSync();
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the views can be changed here.
            showSkinResult(s);
        }

        protected void showSkinResult(String json) {
            super.onPostExecute(json);
            // bindData handles a null result as well as a parsed one.
            SkinListResponse skinResponse = JsonUtils.fromJsonOrNew(json, SkinListResponse.class);
            bindData(skinResponse);
        }
    }

    /**
     * Static, so it holds no reference to the outer view and gets its list and listener through
     * the constructor.
     */
    private static class SkinAdapter extends RecyclerView.Adapter<SkinViewHolder> {
        private LayoutInflater inflater;
        private Context context;
        private List<SkinListResponse.SkinItem> skins;
        private SkinDownloadListener listener;


        public SkinAdapter(Context context, List<SkinListResponse.SkinItem> list, SkinDownloadListener listener) {
            this.context = context;
            skins = list;
            inflater = LayoutInflater.from(context);
            this.listener = listener;
        }

        @Override
        public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SkinViewHolder(inflater.inflate(R.layout.editor_skin_selection_layout_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SkinViewHolder holder, int position) {
            holder.bind(skins.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return skins == null ? 0 : skins.size();
        }

        /**
         * Stops at the first item with a matching id.
         */
        public void uncheckSkin(String skinId) {
            for (SkinListResponse.SkinItem skin : skins) {
                if (skinId.equals(skin.getSkinId())) {
                    skin.setSelected(false);
                    break;
                }
            }
        }
    }

    private static class SkinViewHolder extends RecyclerView.ViewHolder {
        private SkinSelectionItem skinItem;

        public SkinViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a SkinSelectionItem or this cast fails.
            skinItem = (SkinSelectionItem) itemView;
            AutoLayoutScaler.applyScale(skinItem);
        }

        private void bind(SkinListResponse.SkinItem skin, SkinDownloadListener listener) {
            skinItem.bindSkin(skin, listener);
        }
    }
}
