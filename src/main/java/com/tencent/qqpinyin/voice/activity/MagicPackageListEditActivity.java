/*
 * Lets the user reorder, select and delete voice packages in a draggable list, and sends the edits
 * to the provider only when they are saved. The list is fetched through the provider into the
 * inner adapter, which keeps each item's selection flag in a parallel list and a running count of
 * selected items. Drags and deletions change only local state: deleted items gather in
 * needDeleteCateList and a real move sets isSorted. The save action or the back-press dialog then
 * sends the remaining order and the deleted ids in one request, and a loading/retry manager
 * switches the list among loading, content, empty and retry views.
 */
package com.tencent.qqpinyin.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.widget.CustomNoTitleDialog;
import com.tencent.qqpinyin.widget.DeleteConfirmBottomDialogFragment;
import com.tencent.qqpinyin.widget.OnDeleteConfirmListener;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RouterSchema(value = {"/magicPackage/MagicPackageListEditActivity"})

public class MagicPackageListEditActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnDeleteConfirmListener {

    // Category id to pre-check after the first load. It comes from the launching intent and is
    // cleared once matched, so later reloads do not check it again.
    String checkCateId;
    View mBottomContainer;
    DragSortListView mListView;
    TextView mSelectAllBtn;
    TextView mRightBtn;
    TextView mDeleteBtn;
    LoadingAndRetryManager mLoadingAndRetryManager;
    // Latest list returned by the provider. The adapter copies it, so edits made in the adapter do
    // not change this list.
    List<VoiceCategory> list = new ArrayList<>();
    // Categories removed locally but not yet sent to the provider. Save sends their ids as the
    // delete list, and a non-empty list counts as an unsaved change.
    List<VoiceCategory> needDeleteCateList = new ArrayList<>();
    MagicPackageAdapter mAdapter;
    // Set once a drag actually changes position; it marks the order as an unsaved change for save
    // and back-press.
    boolean isSorted = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, because the load callbacks use mAdapter,
        // mSelectAllBtn, mDeleteBtn and mLoadingAndRetryManager, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_package_sort_layout);
        AutoLayoutScaler.applyScale(findViewById(R.id.container));
        checkCateId = getIntent().getStringExtra("checkCateId");
        initView();
        loadData();
    }

    private void loadData() {
        // Also used by the retry button and by a failed save, so it can run again while the screen
        // is open.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this).updatePackage(new MainThreadRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                updateList((List<VoiceCategory>) result);
            }

            @Override
            public void onFailure(Object result) {
                showLoadFailure((AppException) result);
            }

            void updateList(List<VoiceCategory> result) {
                // Replaces the whole list with the provider result. setItems then clears every
                // selection, so any earlier check marks are lost on reload.
                list.clear();
                list.addAll(result);
                mAdapter.setItems(list);
                // Checks at most one item, the first whose cateId matches. Clearing checkCateId
                // afterwards stops a later reload from selecting it again.
                if (!TextUtils.isEmpty(checkCateId)) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).cateId.equals(checkCateId)) {
                            mAdapter.setItemChecked(i, true);
                            checkCateId = "";
                            break;
                        }
                    }
                }
                // The select-all label, the content/empty view and the delete button's enabled
                // state are all refreshed from the adapter after the reload, in the same way as
                // after each click.
                if (mAdapter.isAllSelected()) {
                    mSelectAllBtn.setText(R.string.cancelSelectAll);
                } else {
                    mSelectAllBtn.setText(R.string.selectAll);
                }
                if (result.isEmpty()) {
                    mLoadingAndRetryManager.showEmpty();
                } else {
                    mLoadingAndRetryManager.showContent();
                }
                if (mAdapter.getSelectedCount() == 0) {
                    mDeleteBtn.setEnabled(false);
                } else {
                    mDeleteBtn.setEnabled(true);
                }
            }

            void showLoadFailure(AppException error) {
                Toast.makeText(MagicPackageListEditActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                // The retry view offers a button that calls loadData again.
                mLoadingAndRetryManager.showRetry();

            }
        });
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The adapter moves the selection flag with the item, so a checked item stays checked
            // at its new position.
            mAdapter.moveItem(from, to);
            // A drop that lands where it started, or a list of one item, is not counted as a
            // reorder, so it does not trigger the save prompt.
            if (mAdapter.getCount() > 1) {
                if (from != to) {
                    isSorted = true;
                }
            }

        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Past 0.8 the speed grows with the list length so the drag reaches the end quickly: 5
            // items give 5 / 0.001 = 5000. Below that the speed is linear, so w = 0.5 gives 5.
            if (w > 0.8f) {
                return ((float) mAdapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };


    public void initView() {
        mBottomContainer = findViewById(R.id.bottom_container);
        mListView = (DragSortListView) findViewById(R.id.drag_list);
        mListView.setDropListener(onDrop);
        mListView.setDragScrollProfile(ssProfile);
        // The adapter starts empty; loadData fills it through setItems.
        mAdapter = new MagicPackageAdapter(this, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mSelectAllBtn = (TextView) findViewById(R.id.select_btn);
        mSelectAllBtn.setText(R.string.selectAll);
        mDeleteBtn.setTextColor(
                ColorBlendUtils.createEnabledPressedColorList(-1033927,
                        -1033927,
                        ColorBlendUtils.withAlpha(-1033927, 0.2f)));
        ViewUtils.setBackground(mSelectAllBtn, DrawableFactory
                .createPressedSelectedCheckedSelector(new ColorDrawable(Color.WHITE),
                        new ColorDrawable(0x1A000000)));
        mRightBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mRightBtn.setTextColor(ColorBlendUtils.createPressedColorList(0xFF0084FF, ColorBlendUtils.withAlpha(0xFF0084FF, 0.5F)));

        // Wraps the list view so that it can be swapped for a loading, empty or retry view. The
        // empty and retry states use the same layout and differ only in text and in whether the
        // action button shows.
        mLoadingAndRetryManager = new LoadingAndRetryManager(mListView, new LoadingAndRetryCallback() {
            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                bindStatusView(view, getString(R.string.skin_tip_empty), false);

            }

            // Shared by the empty and retry views. The text and the visibility of the action
            // button tell them apart, and the button is hidden but still takes space in the empty
            // view.
            private void bindStatusView(View view, String text, boolean isRetryView) {
                ImageView iv = (ImageView) $(view, R.id.iv_empty);
                TextView tv = (TextView) $(view, R.id.tv_empty);
                TextView btn = (TextView) $(view, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(iv);
                AutoLayoutResolver.applyScaled(tv);
                AutoLayoutResolver.applyScaled(btn);
                tv.setText(text);
                if (btn != null) {
                    btn.setVisibility(isRetryView ? View.VISIBLE : View.INVISIBLE);
                }
                float radius = AutoLayoutResolver.scaleHeight(6.0F) * 1.0f;
                int pressColor =  ColorBlendUtils.blendColors(-13395457, 0x1A000000);
                ViewUtils.setBackground(btn,DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(-13395457, radius),
                        DrawableFactory.createRoundedRect(pressColor, radius)));
                Glide.with(view.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(iv);
                // In the retry view this button reloads the list from the provider.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });

            }

            @Override
            public void onRetryViewCreated(View view) {
                bindStatusView(view, getString(R.string.skin_tip_retry), true);
            }
        });
        // Loading stays visible until loadData's callback switches to content, empty or retry.
        mLoadingAndRetryManager.showLoading();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.select_btn) {
            // Toggles between selecting every item and none. The label then reads the new state
            // back from the adapter, so an empty list keeps the select-all text.
            if (mAdapter.isAllSelected()) {
                mAdapter.deselectAll();
            } else {
                mAdapter.selectAll();
            }
            if (mAdapter.isAllSelected()) {
                mSelectAllBtn.setText(R.string.cancelSelectAll);
            } else {
                mSelectAllBtn.setText(R.string.selectAll);
            }
            if (mAdapter.getSelectedCount() == 0) {
                mDeleteBtn.setEnabled(false);
            } else {
                mDeleteBtn.setEnabled(true);
            }
        } else if (i == R.id.delete_btn) {
            // When every item is selected a confirmation dialog is shown and nothing is removed
            // yet; removal then happens in confirmDelete. Otherwise the selected items leave the
            // list at once and are queued for deletion on save.
            if (mAdapter.isAllSelected()) {
                showDeleteAllDialog();
            } else {
                List<VoiceCategory> selectedCates = mAdapter.removeSelected();
                needDeleteCateList.addAll(selectedCates);
                // After removal nothing is selected, so the button goes back to the select-all
                // text.
                mSelectAllBtn.setText(R.string.selectAll);
            }
            if (mAdapter.getSelectedCount() == 0) {
                mDeleteBtn.setEnabled(false);
            } else {
                mDeleteBtn.setEnabled(true);
            }

        } else if (i == R.id.right_btn) {
            // Only calls the provider if there is an unsaved change. With no reorder and no
            // pending deletions the screen just closes.
            if (isSorted || !needDeleteCateList.isEmpty()) {
                save();
            } else {
                finish();
            }
        }
    }

    private void showDeleteAllDialog() {
        try {
            // Creates the dialog fragment by class name with no arguments. Any exception while
            // creating or showing it is printed and the dialog is simply not shown.
            DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(this, DeleteConfirmBottomDialogFragment.class.getName(), null);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmDelete() {
        List<VoiceCategory> selectedCates = mAdapter.removeSelected();
        needDeleteCateList.addAll(selectedCates);
        mSelectAllBtn.setText(R.string.selectAll);
        mBottomContainer.setVisibility(View.GONE);
    }

    private void save() {
        // The sorted ids are the adapter's current order, with deleted items already gone. The
        // delete ids come from every removal made since the screen opened.
        List<String> sortedIds = new ArrayList<>();
        List<String> deleteIds = new ArrayList<>();
        List<VoiceCategory> cates = mAdapter.getItems();
        for (VoiceCategory cate : cates) {
            sortedIds.add(cate.cateId);
        }
        for (VoiceCategory cate : needDeleteCateList) {
            deleteIds.add(cate.cateId);
        }
        // The progress dialog cannot be cancelled, which blocks further edits until the request
        // returns.
        ShowProgress();
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this).deleteAndSortPackage(deleteIds, sortedIds, new MainThreadRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                onSaveSucceeded((Void) result);

            }

            @Override
            public void onFailure(Object result) {
                onSaveFailed((AppException) result);

            }

            void onSaveSucceeded(Void result) {
                // If the activity is already finishing, the callback does nothing, including no
                // toast and no dialog handling.
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(MagicPackageListEditActivity.this, "保存成功啦", Toast.LENGTH_SHORT).show();
                hideProgress();
                finish();

            }

            void onSaveFailed(AppException error) {
                if (isFinishing()) {
                    return;
                }
                // On status code 10001 the list is reloaded from the provider before the failure
                // toast. Any other failure keeps the local edits, so the user can retry the save.
                if (error.statusCode == 10001) {
                    loadData();
                }
                Toast.makeText(MagicPackageListEditActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Pending deletions or a reorder trigger a dialog that either discards the edits and
        // closes, or saves them. Otherwise the screen closes directly.
        if (!needDeleteCateList.isEmpty() || isSorted) {
            openConfirmDialog();
        } else {
            finish();
        }
    }

    private void openConfirmDialog() {
        CustomNoTitleDialog dialog = new CustomNoTitleDialog(this);
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Saving from this dialog closes the screen only after the request succeeds, through
        // onSaveSucceeded.
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                save();
            }
        });

        dialog.getContentText().setText("保存此次编辑内容？");
        dialog.getLeftBtn().setText("不保存");
        dialog.getRightBtn().setText("保存");
        dialog.show();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // The clicked row's own select box is flipped, and the adapter records the new flag. The
        // label and the delete button are then updated from the new count.
        mAdapter.toggleSelection(position, view);
        if (mAdapter.isAllSelected()) {
            mSelectAllBtn.setText(R.string.cancelSelectAll);
        } else {
            mSelectAllBtn.setText(R.string.selectAll);
        }
        if (mAdapter.getSelectedCount() == 0) {
            mDeleteBtn.setEnabled(false);
        } else {
            mDeleteBtn.setEnabled(true);
        }
    }

    // Holds the adapter's own copy of the categories and a parallel list of selection flags of the
    // same length and order. Every method that changes one list changes the other at the same
    // index, and selectedCount holds how many flags are true.
    private class MagicPackageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<VoiceCategory> cates = new ArrayList<>();
        private ArrayList<Boolean> selectedStates = new ArrayList<>();
        private Context context;
        private int selectedCount;

        private int overlayColor;
        /**
         * Rounded-corner transform for each row's logo, shared by all rows.
         */
        RoundedBorderTransformation roundTransform = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth(15.0F), 0x33000000, 1.0F);

        MagicPackageAdapter(Context context, List<VoiceCategory> cates) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.cates.clear();
            this.cates.addAll(cates);
            int count = this.cates.size();
            selectedStates.clear();
            selectedCount = 0;
            for (int index = 0; index < count; index++) {
                selectedStates.add(false);
            }
            // Pressed colour for the row background, made by layering a translucent overlay over
            // the row's normal colour.
            overlayColor = ColorUtils.compositeColors(0x1A000000, 650957015);
        }

        public void toggleSelection(int position, View view) {
            // Uses the clicked row view's own box state as the source of truth. The flag is then
            // set from it, and the count moves by one in the matching direction.
            View v = view.findViewById(R.id.select_box);
            v.setSelected(!v.isSelected());
            selectedStates.set(position, v.isSelected());
            if (v.isSelected()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
        }

        public void setItemChecked(int position, boolean isSelected) {
            // Changes the count only when the flag really changes, so checking an item that is
            // already checked leaves selectedCount as it was.
            if (selectedStates.get(position) != isSelected) {
                if (!selectedStates.get(position)) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                selectedStates.set(position, isSelected);
                notifyDataSetChanged();
            }
        }

        /**
         * Copies the given list instead of keeping it, and resets every flag to false and the
         * count to zero.
         */
        public void setItems(List<VoiceCategory> cates) {
            this.cates.clear();
            this.cates.addAll(cates);
            int count = this.cates.size();
            selectedStates.clear();
            selectedCount = 0;
            for (int index = 0; index < count; index++) {
                selectedStates.add(false);
            }
            notifyDataSetChanged();
        }

        int getSelectedCount() {
            return selectedCount;
        }

        public List<VoiceCategory> getItems() {
            // Returns the adapter's live list rather than a copy, so save reads the current order
            // directly.
            return cates;
        }

        public boolean isAllSelected() {
            // The count must be above zero, so an empty list never counts as all selected: 0 of 0
            // is false, while 3 of 3 is true.
            return getSelectedCount() > 0 && getSelectedCount() == getCount();
        }

        public void selectAll() {
            int count = cates.size();
            for (int index = 0; index < count; index++) {
                selectedStates.set(index, true);
            }
            selectedCount = count;
            notifyDataSetChanged();
        }

        public void deselectAll() {
            int count = cates.size();
            for (int index = 0; index < count; index++) {
                selectedStates.set(index, false);
            }
            selectedCount = 0;
            notifyDataSetChanged();
        }

        /**
         * Walks both lists in lockstep and removes each selected pair through its iterator, so the
         * two lists stay aligned. For example, items A, B, C with flags true, false, true return A
         * and C, and leave B with flag false.
         */
        List<VoiceCategory> removeSelected() {
            List<VoiceCategory> selectedCates = new ArrayList<>();
            Iterator<VoiceCategory> itCates = cates.iterator();
            Iterator<Boolean> itSelect = selectedStates.iterator();
            while (itSelect.hasNext() && itCates.hasNext()) {
                Boolean isSelected = itSelect.next();
                VoiceCategory cate = itCates.next();
                if (isSelected) {
                    selectedCates.add(cate);
                    itCates.remove();
                    itSelect.remove();
                }
            }
            // Every remaining flag is false after removal, so the count is reset to zero instead
            // of recalculated.
            selectedCount = 0;
            notifyDataSetChanged();
            return selectedCates;
        }

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Object getItem(int position) {
            return cates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever items move or are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag. The background selector is only
            // built when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                View v = inflater.inflate(R.layout.magic_package_sort_list_item, parent, false);
                AutoLayoutScaler.applyScale(v);
                holder.dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
                holder.selectBox = v.findViewById(R.id.select_box);
                holder.titleText = (TextView) v.findViewById(R.id.text);
                holder.subTitle = (TextView) v.findViewById(R.id.sub_title);
                holder.subTitle2 = (TextView) v.findViewById(R.id.sub_title_2);
                holder.image = (ImageView) v.findViewById(R.id.img);
                holder.container = v.findViewById(R.id.container);
                v.setTag(holder);
                ViewUtils.setBackground(holder.container, DrawableFactory
                        .createColorSelector(650957015,
                                overlayColor,
                                AutoLayoutScaler.scaleWidth(15.0F)));
                convertView = v;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setId(position);
            Glide.with(context)
                    .load(cates.get(position).logo)
                    .transform(roundTransform)
                    .placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into(holder.image);
            // Each row's box is set from the stored flag, so a recycled view does not keep the
            // previous item's check state.
            holder.selectBox.setSelected(selectedStates.get(position));
            holder.titleText.setText(cates.get(position).cateName);
            // Shows at most the first two packages, prefixed with "01" and "02". Rows with fewer
            // packages get blank text, so a recycled row shows no stale text.
            if (cates.get(position).packages.size() >= 1) {
                holder.subTitle.setText("01  " + cates.get(position).packages.get(0).text);
            } else {
                holder.subTitle.setText("");
            }
            if (cates.get(position).packages.size() >= 2) {
                holder.subTitle2.setText("02  " + cates.get(position).packages.get(1).text);
            } else {
                holder.subTitle2.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            ImageView dragHandle;
            View selectBox;
            TextView titleText;
            TextView subTitle;
            TextView subTitle2;
            ImageView image;
            View container;
        }

        public void moveItem(int from, int to) {
            //移动一个item时把对应的选择值也跟着移动
            VoiceCategory from_object = (VoiceCategory) getItem(from);
            cates.remove(from);
            cates.add(to, from_object);
            // Moves the flag the same way as the item: it is removed at from and inserted at to.
            // For example, moving index 0 to 2 in A, B, C gives B, C, A, and the flags shift the
            // same way.
            Boolean selectedAction = selectedStates.get(from);
            selectedStates.remove(from);
            selectedStates.add(to, selectedAction);
            notifyDataSetChanged();
        }
    }

    // Created the first time it is needed and then reused for later saves.
    private Dialog mProgressDialog;

    public void ShowProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            mProgressDialog.setContentView(R.layout.dialog_quickphrase_progress);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Skips show when the dialog is already visible or the activity is finishing. Any error
        // from show is printed instead of thrown.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideProgress() {
        // Skipped when the activity is finishing. A dialog that was never created is ignored.
        if (mProgressDialog != null && !isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onUserInteraction() {
        // Reports each user interaction to the monitor before the normal activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
