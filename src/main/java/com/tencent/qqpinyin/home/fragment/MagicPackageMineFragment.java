/*
 * Lists the user's own magic voice packages in one RecyclerView, whose adapter switches between a
 * loading row, a retry row, an empty row and one row per package category. Loading is a chain of
 * two steps: the voice provider first updates packages, then reads package data from the database.
 * The categories are copied into the adapter and their count is reported to the parent through
 * updateTitle. The state field records whether loading is pending, finished or failed. Because the
 * adapter outlives the view, onViewCreated can restore the right row type when the view is
 * rebuilt. Tapping a row opens that category's detail page. A long press opens the list-edit
 * screen and sets a flag so the list reloads on the next resume. The empty row's button routes to
 * the store tab of the home activity.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoicePackageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的魔法语音包 fragment
 */
@RouterSchema("voice://MagicPackageMineFragment")
public class MagicPackageMineFragment extends BaseFragment implements PageStateView {

    // 父Fragment
    HomeFragmentCallback mParentReloadDataListener;
    RecyclerView mRecyclerView;
    /**
     * Created with the fragment rather than the view, so loaded packages and the current mode
     * survive view recreation.
     */
    PackageAdapter mAdapter = new PackageAdapter();

    private static final int STATE_INIT = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_LOADED_FAILED = 2;
    /**
     * Set to STATE_LOADED or STATE_LOADED_FAILED only inside the database callbacks of loadData.
     */
    private int state = STATE_INIT;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The parent fragment is expected to implement HomeFragmentCallback; a null parent leaves
        // the field null, and title updates are then skipped.
        mParentReloadDataListener = (HomeFragmentCallback)getParentFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        // True only after a long press opened the edit screen. reload(false) keeps the current
        // rows on screen until new data arrives, and clearing the flag limits this to one reload
        // per visit.
        if(isOpenMyList) {
            reload(false);
            isOpenMyList = false;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.magic_package_mine_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutoLayoutScaler.applyScale(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Cached packages win over state. Without packages: never loaded shows loading, failed
        // shows retry, and loaded but empty shows the empty row.
        if(mAdapter.packages.size() > 0) {
            mAdapter.setViewType(PackageAdapter.VIEW_TYPE_ITEM);
        } else {
            if(state == STATE_INIT) {
                mAdapter.setViewType(PackageAdapter.VIEW_LOADING);
            } else if(state == STATE_LOADED_FAILED) {
                mAdapter.setViewType(PackageAdapter.VIEW_RETRY);
            } else {
                mAdapter.setViewType(PackageAdapter.VIEW_EMPTY);
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showLoadding() {
        mAdapter.setViewType(PackageAdapter.VIEW_LOADING);
    }

    @Override
    public void reload(boolean showLoadding) {
        // With false, the current rows stay on screen until new data arrives; with true, the
        // loading row is shown first.
        if (showLoadding) {
            showLoadding();
        }
        loadData();
    }

    @Override
    public void showRetry(boolean netError) {
        // netError is ignored; every failure shows the same retry row.
        mAdapter.setViewType(PackageAdapter.VIEW_RETRY);
    }

    public View getScrollableView() {
        return mRecyclerView;
    }





    /**
     * Set in onLongClick and consumed in onResume.
     */
    private boolean isOpenMyList = false;

    private void loadData() {
        // The list handed to onSuccess by updatePackage is passed along but not used; rows always
        // come from the later database read.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(getContext()).updatePackage(new MainThreadRequestCallback(){

            @Override
            public void onFailure(Object arg0) {
                // A failure of the update step shows retry directly, without changing state or
                // checking isResumed.
                handleFailure((AppException) arg0);
            }

            @Override
            public void onSuccess(final Object arg0) {
                List<VoiceCategory> caches =  ( (List<VoiceCategory>) arg0 );
                handlePackages( caches );
            }

            public void handlePackages( final  List<VoiceCategory> caches) {
                IMagicVoiceInterface.MagicVoiceProvider2.getInstance(MagicPackageMineFragment.this.getContext()).loadPackageDataFromDb(new MainThreadRequestCallback(){

                    @Override
                    public void onFailure(Object arg0) {
                        handleFailure((AppException) arg0);
                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        VoicePackageData data = (VoicePackageData) arg0;
                        handleDbData(data);
                    }

                    public void handleDbData(VoicePackageData data) {
                        // State and adapter data are updated before the isResumed check, so a view
                        // rebuilt later still shows this result through onViewCreated.
                        state = STATE_LOADED;
                        mAdapter.setPackages(data.categories);
                        mAdapter.notifyDataSetChanged();

                        if(!isResumed()) {
                            //防止用户在fragment终止后收到异步回调时执行一些属于fragment的操作产生错误
                            return;
                        }
                        if(null != mParentReloadDataListener) {
                            // Passes the category count, together with the literal 2, to the
                            // parent.
                            mParentReloadDataListener.updateTitle(2, data.categories.size());
                        }
                        if(data.categories.isEmpty()) {
                            // An empty result switches to the empty row, whose button leads to the
                            // store.
                            mAdapter.setViewType(PackageAdapter.VIEW_EMPTY);
                        } else {
                            mAdapter.setViewType(PackageAdapter.VIEW_TYPE_ITEM);
                        }
                    }

                    public void handleFailure(AppException ex) {
                        // Recorded before the isResumed check so onViewCreated can show retry if
                        // the view is rebuilt.
                        state = STATE_LOADED_FAILED;
                        if(!isResumed()) {
                            //防止用户在fragment终止后收到异步回调时执行一些属于fragment的操作产生错误
                            return;
                        }
                        mAdapter.setViewType(PackageAdapter.VIEW_RETRY);
                    }
                });
            }

            public void handleFailure(AppException ex) {
                mAdapter.setViewType(PackageAdapter.VIEW_RETRY);
            }
        });
    }

    /**
     * Uses one view type for every position, taken from the viewType field. In item mode the count
     * is the number of packages; in any state mode it is exactly one row. For example, with 3
     * categories, item mode shows 3 rows and empty mode shows 1.
     */
    class PackageAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
        private static final int VIEW_LOADING = 1;
        private static final int VIEW_RETRY = 2;
        private static final int VIEW_EMPTY = 3;
        private static final int VIEW_TYPE_ITEM = 0;
        private int viewType;
        /**
         * Built once and shared by every row's image load.
         */
        RoundedBorderTransformation roundedTransformation = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth(15), 0x33000000, 1f);
        /**
         * Pressed color: 10% black composited over the row's normal 0x26CCD0D7 fill, so a pressed
         * row looks slightly darker.
         */
        int pressedColor = ColorUtils.compositeColors(0x1a000000, 0x26CCD0D7);
        private List<VoiceCategory> packages = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CachedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setViewType(int viewType) {
            // A full refresh is needed because switching mode changes both the view type and the
            // item count.
            this.viewType = viewType;
            notifyDataSetChanged();
        }

        public void setPackages(List<VoiceCategory> packages) {
            // Copies into the adapter's own list and does not notify; callers must call
            // notifyDataSetChanged, as handleDbData does.
            this.packages.clear();
            this.packages.addAll(packages);
        }

        public CachedViewHolder createHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_ITEM) {
                return createItemViewHolder(parent);
            } else {
                return createStateViewHolder(parent);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void bindViewHolder(CachedViewHolder holder, int position) {
            // Only item rows need binding; the state rows are fully set up when they are created.
            int viewType = getItemViewType(position);
            if(viewType == VIEW_TYPE_ITEM) {
                bindItemView(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            if(viewType == VIEW_TYPE_ITEM) {
                return packages.size();
            } else {
                return 1;
            }
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tv_mine_retry_btn) {
                // The retry and empty layouts share this button id, so the current mode decides
                // the action: empty opens the store, and retry reloads with the loading row shown.
                if(this.viewType == VIEW_EMPTY) {
                    gotoVoicePackageStore(getContext());
                } else if(this.viewType == VIEW_RETRY) {
                    reload(true);
                }
            } else {
                VoiceCategory voiceCategory = null;
                try {
                    // The position comes from the tag set in bindItemView. A missing tag or a
                    // position outside the list throws here, and the click is then ignored.
                    voiceCategory = packages.get((Integer) v.getTag(R.id.container));
                } catch (Exception ex) {
                    return;
                }
                VoicePackageDetailActivity.startActionFromMine(getActivity(), voiceCategory.cateId);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            VoiceCategory voiceCategory;
            try {
                voiceCategory = packages.get((Integer) v.getTag(R.id.container));
            } catch (Exception ex) {
                return false;
            }

            // Set before navigating so onResume reloads the list after the edit screen returns.
            isOpenMyList = true;
            RouterBus.getInstance().build("/magicPackage/MagicPackageListEditActivity")
                    .with("checkCateId", voiceCategory.cateId)
                    .navigation(MagicPackageMineFragment.this);
            return true;
        }

        /**
         * Chooses the layout from the adapter's viewType field; this matches the parameter because
         * getItemViewType returns the same field. The loading row gets no click listener.
         */
        CachedViewHolder createStateViewHolder(ViewGroup parent) {
            CachedViewHolder holder = null;
            View view = null;
            if(viewType == VIEW_LOADING) {
                view =LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_skin_mine_loadding, parent, false);
                holder = new CachedViewHolder(view);
            } else if(viewType == VIEW_RETRY) {
                view =LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_skin_mine_retry, parent, false);
                holder = new CachedViewHolder(view);
                holder.findCachedView(R.id.tv_mine_retry_btn).setOnClickListener(this);
                StateListDrawable stateListDrawable = DrawableFactory.createColorSelector(0xFF0084FF,0xFF0076E5, AutoLayoutScaler.scaleWidth(15));
                ViewUtils.setBackground(holder.findCachedView(R.id.tv_mine_retry_btn), stateListDrawable);
            } else {
                view =LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mine_magic_package_empty, parent, false);
                holder = new CachedViewHolder(view);
                holder.findCachedView(R.id.tv_mine_retry_btn).setOnClickListener(this);
                StateListDrawable stateListDrawable = DrawableFactory.createColorSelector(0xFF0084FF,0xFF0076E5, AutoLayoutScaler.scaleWidth(15));
                ViewUtils.setBackground(holder.findCachedView(R.id.tv_mine_retry_btn), stateListDrawable);
            }
            AutoLayoutScaler.applyScale(view);
            return holder;
        }

        CachedViewHolder createItemViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_pacakage_list_item_layout, parent, false);
            AutoLayoutScaler.applyScale(itemView);
            CachedViewHolder cachedViewHolder = new CachedViewHolder(itemView);
            StateListDrawable stateListDrawable = DrawableFactory.createColorSelector(0x26CCD0D7, pressedColor, AutoLayoutScaler.scaleWidth(15));
            ViewUtils.setBackground(cachedViewHolder.findCachedView(R.id.container), stateListDrawable);
            // Listeners are attached once per holder; the row's position reaches them through the
            // container's tag.
            cachedViewHolder.findCachedView(R.id.container).setOnClickListener(this);
            cachedViewHolder.findCachedView(R.id.container).setOnLongClickListener(this);
            return cachedViewHolder;
        }



        public void bindItemView(CachedViewHolder holder, int position) {
            // Rewritten on every bind, so a recycled holder always carries its current position.
            holder.findCachedView(R.id.container).setTag(R.id.container,position);
            Glide.with(getActivity())
                    .load(packages.get(position).logo)
                    .transform(roundedTransformation)
                    .placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into((ImageView) holder.findCachedView(R.id.img));

            ( (TextView) holder.findCachedView(R.id.text) ).setText(packages.get(position).cateName);


            // Shows the first two package names, prefixed 01 and 02. For example, a category with
            // one package sets only sub_title.
            if(packages.get(position).packages.size() >= 1) {
                ((TextView) holder.findCachedView(R.id.sub_title)).setText("01  " + packages.get(position).packages.get(0).name);
            }

            if(packages.get(position).packages.size() >= 2) {
                ((TextView) holder.findCachedView(R.id.sub_title_2)).setText("02  " + packages.get(position).packages.get(1).name);
            }
        }
    }

    class CachedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Maps a view id to the view found for it, so each lookup searches the row only the first
         * time.
         */
        SparseArray<View> viewCache = new SparseArray();
        public CachedViewHolder(View itemView) {
            super(itemView);
        }
        public <T extends View> T findCachedView(int id) {
            View view = viewCache.get(id);
            if(view == null) {
                view = itemView.findViewById(id);
                viewCache.put(id, view);
            }
            return (T) view;
        }
    }

    /**
     * Opens HomeActivity at index 7, passing from and to extras that name this fragment and the
     * voice package store.
     */
    private static void gotoVoicePackageStore(Context context) {
        RouterBus.getInstance().build("home://HomeActivity")
                .with("key_index", Integer.valueOf(7))
                .with("key_from", "voice_package_mine_fragment")
                .with("key_to", "voice_package_store")
                .navigation(context);
    }
}
