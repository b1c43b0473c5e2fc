/*
 * Shows a four-column grid of media items and lets the user pick up to a maximum count, which
 * comes from EXTRA_COUNT and defaults to 9. MediaLoader loads the items in the background; the
 * loader's extra items become the current selection, and only then is the adapter built. The
 * adapter reports taps through ItemSelectionListener: selecting and deselecting update
 * mSelectorContent, the full flag and the confirm button, and preview opens
 * SelectorPreviewActivity for a result. Confirming returns the selection under EXTRA_CONTENT with
 * RESULT_OK, while closing or going back returns result 0.
 */
package com.tencent.qqpinyin.home.media_selector;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;
import com.tencent.qqpinyin.home.media_selector.data.MediaLoader;
import com.tencent.qqpinyin.home.media_selector.view.GridSpacingItemDecoration;
import com.tencent.qqpinyin.home.media_selector.view.ImageSelectorItemView;
import com.tencent.qqpinyin.home.media_selector.view.ItemSelectionListener;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@RouterSchema("home://MediaSelectorActivity")
public class MediaSelectorActivity extends FragmentActivity {

    public static final String EXTRA_CONTENT = "extra_content";

    public static final String EXTRA_COUNT = "extra_count";
    private static final int REQUEST_CODE_SELECTOR = 1000;
    /**
     * 9 × 1024 × 1024 = 9,437,184; trySelect refuses items above this value with a file-too-large
     * toast.
     */
    public static final long MAX_FILE_SIZE = 1024*1024*9;

    private RecyclerView mSelector;
    private Button mBtOk;

    /**
     * The selected items, in selection order. Its size drives the button text and the full flag,
     * and initData replaces it with the loader's extra items.
     */
    private ArrayList<ISelectorItem> mSelectorContent = new ArrayList<>();
    private SelectorAdapter mAdapter;
    private int mMaxCount;
    private ImageView mIvClose;
    /**
     * True when the selection count equals mMaxCount. The adapter receives it so every cell can
     * render the full state, and addContent refuses new picks while it is set.
     */
    private boolean mIsFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_media_selector);

        // findViews must run before initViews, because initViews and updateOkButton use mIvClose
        // and mBtOk. initData runs last, since the adapter only exists after loading finishes.
        initImmersionBar();
        findViews();

        initViews();

        initData(savedInstanceState);
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).
            fitsSystemWindows(true, R.color.white).init();
    }

    private void initViews() {
        Resources resources = this.getResources();
        Drawable drawableClose = resources.getDrawable(R.drawable.icon_toolbar_return);
        Drawable drawable = DrawableFactory.tintDrawable(drawableClose,0xff202020,0x7f202020);

        mIvClose.setImageDrawable(drawable);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });

        // Read before updateOkButton so the first label already shows the right maximum.
        mMaxCount = getIntent().getIntExtra(EXTRA_COUNT,9);
        updateOkButton();
    }

    /**
     * Recomputes the label, the full flag and the enabled state from the current selection. For
     * example, 3 picks out of 9 show "确定(3/9)" with the button enabled and mIsFull false, while 0
     * picks disable it and dim the text to half-transparent white. The click listener is set again
     * on each call and sends mSelectorContent as it is at click time.
     */
    private void updateOkButton() {
        int count = mSelectorContent.size();
        mBtOk.setText(String.format("确定(%s/%s)",count,mMaxCount));
        mIsFull = (count == mMaxCount);

        if(count == 0) {
            mBtOk.setEnabled(false);
            mBtOk.setTextColor(0x7fffffff);
        } else {
            mBtOk.setEnabled(true);
            mBtOk.setTextColor(0xffffffff);
        }

        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(EXTRA_CONTENT, mSelectorContent);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }


    /**
     * Returns false when already full so the adapter leaves the item unselected. Otherwise the
     * item is marked selected and added, and both the button and the whole grid are refreshed so
     * cells see the new full state.
     */
    private boolean addContent(ISelectorItem item) {
        if(mIsFull) {
            ToastUtil.makeText(getApplicationContext(),"不能选择更多啦", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mSelectorContent.size() >= mMaxCount) {
            mIsFull = true;
        } else {
            item.setSelected(true);
            mSelectorContent.add(item);
        }
        updateOkButton();
        notifyDataChange();
        return true;
    }

    /**
     * The grid is redrawn only when the selection was full, because only then does the isFull flag
     * handed to every cell change. For example, with 9 of 9 selected, deselecting one clears the
     * flag and rebinds all cells; below the maximum, only the button is updated.
     */
    private void removeContent(ISelectorItem item) {
        if(mIsFull) {
            mIsFull = false;
            item.setSelected(false);
            mSelectorContent.remove(item);
            notifyDataChange();
        } else {
            item.setSelected(false);
            mSelectorContent.remove(item);
        }
        updateOkButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    /**
     * SelectorPreviewActivity can return "finish" true to confirm the selection directly through
     * the OK button's click. Any other return, including no data, just refreshes the button and
     * the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null) {
            if(data.getBooleanExtra("finish",false)) {
                mBtOk.performClick();
            } else {
                updateOkButton();
                notifyDataChange();
            }
        } else {
            updateOkButton();
            notifyDataChange();
        }
    }

    private void notifyDataChange() {
        // The flag is pushed before notifyDataSetChanged so rebinding cells read the current
        // value.
        mAdapter.setFull(mIsFull);
        mAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        mSelector = findViewById(R.id.rl_selector);
        mBtOk = (Button) findViewById(R.id.bt_ok);
        mIvClose = findViewById(R.id.iv_return);
    }

    /**
     * The listener posts its work to the UI thread, so the selection list, adapter and views are
     * changed there. The adapter is created inside that post, so the grid stays empty until
     * loading finishes.
     */
    private void initData(Bundle savedInstanceState) {
    final MediaLoader loader = MediaLoader.getInstance(getApplicationContext());
    loader.loadMedia(new MediaLoader.OnLoadListener() {
                @Override
                public void onLoaded(final List<ISelectorItem> items) {
                    MediaSelectorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSelectorContent = loader.getExtraItems();
                            initRecyclerView(items);
                            updateOkButton();
                            notifyDataChange();
                        }
                    });
                }
            });
    }

    /**
     * Cells forward taps to this listener: trySelect's boolean tells the cell whether the
     * selection was accepted, onDeselect removes the item, and onPreview opens the full-screen
     * preview.
     */
    private void initRecyclerView(final List<ISelectorItem> items) {
        mAdapter = new SelectorAdapter(getApplicationContext(),
                items,
                new ItemSelectionListener() {
                    @Override
                    public boolean trySelect(ISelectorItem item) {
                        if(item.getTimestamp() > MAX_FILE_SIZE) {
                            ToastUtil.makeText(getApplicationContext(), R.string.file_too_large, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return addContent(item);
                    }

                    @Override
                    public void onDeselect(ISelectorItem item) {
                        removeContent(item);
                    }

                    @Override
                    public void onPreview(ISelectorItem item) {
                        itemPreview(item,items);
                    }
                });
        // Four columns with 4dp gaps between cells and none at the outer edges; spanCount is kept
        // equal to the layout manager's column count.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),4);
        mSelector.setLayoutManager(layoutManager);
        int spanCount = 4;
        int spacing = DensityUtils.dip2px(getApplicationContext(),4f);
        boolean includeEdge = false;
        mSelector.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing,
                includeEdge));
        mSelector.setHasFixedSize(true);
        mSelector.setAdapter(mAdapter);
    }

    /**
     * index is the item's position in the whole loaded list, not in the selection, while count and
     * max let the preview screen enforce the same limit.
     */
    private void itemPreview(ISelectorItem item, List<ISelectorItem> items) {
        Bundle bundle = new Bundle();
        bundle.putInt("index",items.indexOf(item));
        bundle.putInt("count",mSelectorContent.size());
        bundle.putInt("max",mMaxCount);
        RouterBus.getInstance().build("home://SelectorPreviewActivity")
                .with(bundle)
                .requestCode(REQUEST_CODE_SELECTOR)
               .navigation(this);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Base holder so the adapter can bind any item type through one call, passing the listener and
     * the current full flag.
     */
    private static abstract class SelectorViewHolder extends RecyclerView.ViewHolder {
        public SelectorViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ISelectorItem item, ItemSelectionListener listener, boolean full);
    }

    private static class SelectorImageViewHolder extends SelectorViewHolder {

        private ImageSelectorItemView itemView;

        public SelectorImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = (ImageSelectorItemView) itemView;
        }

        @Override
        public void bind(ISelectorItem item, ItemSelectionListener listener, boolean full) {
            itemView.bind(item,listener,full);
        }

    }

    /**
     * Adapts the full loaded list, not only the selection. isFull is set by notifyDataChange and
     * passed to every bind, and a null list counts as zero items.
     */
    private static class SelectorAdapter extends RecyclerView.Adapter<SelectorViewHolder> {
        private List<ISelectorItem> items;
        private ItemSelectionListener listener;
        private boolean isFull = false;
        private LayoutInflater inflater;
        public SelectorAdapter(Context context,List<ISelectorItem> items,ItemSelectionListener listener) {
            this.items = items;
            this.listener = listener;
            this.inflater = LayoutInflater.from(context);
        }

        public void setFull(boolean isFull){
            this.isFull = isFull;
        }

        @Override
        public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectorViewHolder viewHolder = null;
            // both item types 1000 and 1001 use the image item view
            switch (viewType) {
                case 1000:
                case 1001:
                    viewHolder = new SelectorImageViewHolder(inflater.inflate(R.layout.image_selector_item_view_layout, null));
                    break;
                default:
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SelectorViewHolder holder, int position) {
            holder.bind(items.get(position),listener,isFull);
        }

        @Override
        public int getItemViewType(int position) {
            // Each item's own type picks the holder in onCreateViewHolder.
            return items.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0: items.size();
        }
    }
}
