/*
 * Shows the user's own quick-phrase categories in a list with a view mode and an edit mode, where
 * rows can be checked, deleted and reordered by dragging. The list is fetched once through
 * QuickPhraseApi into the adapter, while LoadingAndRetryManager switches the list area between
 * loading, empty, retry and content views. Edits stay local until saved: deletions collect in
 * deletedList, a real reorder sets modified, and originalList holds the rows as they were on
 * entering edit mode so that a discard can restore them. Only saveChanges sends the deleted ids
 * and the new order, on a background thread. Leaving edit mode with pending changes goes through a
 * save-or-discard dialog, and updateEditModeUi follows every edit-mode switch to keep the bars,
 * labels and dragging in step.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.category.Category;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.widget.CustomNoTitleDialog;
import com.tencent.qqpinyin.widget.DeleteConfirmBottomDialogFragment;
import com.tencent.qqpinyin.widget.OnDeleteConfirmListener;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class QuickPhraseMyCateActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnDeleteConfirmListener {
    View bottomBar;
    ImageView leftButton;
    TextView deleteButton;
    TextView rightButton;
    TextView titleView;
    TextView selectAllButton;
    DragSortListView dragListView;
    QuickPhraseMyCateAdapter adapter;
    QuickPhraseApi presenter;
    /**
     * Becomes true only when a drag moves a row to a different position in a list of more than one
     * row. Together with a non-empty deletedList, it decides whether leaving edit mode needs a
     * save.
     */
    boolean modified;
    private Context context;
    private LoadingAndRetryManager loadingHelper;
    /**
     * Created lazily by showProgress and then reused for every later save.
     */
    private Dialog progressDialog;
    /**
     * Copy of the adapter's rows, taken each time edit mode is entered from the manage button or a
     * long press. The "don't save" choice in showSaveDialog puts it back.
     */
    ArrayList<Category> originalList = new ArrayList<>();
    /**
     * Categories removed from the adapter since the last successful save. Their ids are sent as
     * the delete list, and it is emptied on a successful save or a discard.
     */
    ArrayList<Category> deletedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_phrase_my_cate_layout);
        AutoLayoutResolver.applyScaled((View) findViewById(R.id.container));
        context = this;
        // initViews has to run before loadData, because the success callback writes into the
        // adapter that initViews creates.
        initViews();
        loadData();
    }

    /**
     * Creates the presenter on first use so that retries reuse it, then shows the loading view.
     * The callback then shows the categories, the empty view or the retry view.
     */
    private void loadData() {
        if (presenter == null) {
            presenter = new QuickPhraseApi();
        }
        if (loadingHelper != null) {
            loadingHelper.showLoading();
        }
        presenter.fetchUserCategoriesOnce(new MainThreadRequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast unchecked to a list of Category. A different payload would
                // fail when the adapter reads its elements.
                handleCategories((List<Category>) response);
            }

            public void handleCategories(List<Category> categories) {
                if (loadingHelper != null) {
                    loadingHelper.showContent();
                }
                // For a null or empty list, showContent is followed at once by showEmpty, so the
                // empty layout is what stays visible.
                if (categories == null || categories.size() == 0) {
                    if (loadingHelper != null) {
                        loadingHelper.showEmpty();
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(categories)) {
                        adapter.setData(categories);
                    } else {
                        if (loadingHelper != null) {
                            loadingHelper.showEmpty();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                // The error is cast to AppException but only used to switch to the retry view.
                // None of its details are read.
                handleError((AppException) error);
            }

            public void handleError(AppException error) {
                if (loadingHelper != null) {
                    loadingHelper.showRetry();
                }
            }

        });
    }

    /**
     * Looks up and styles the title bar, bottom bar and drag list, and routes every click to this
     * activity. The adapter starts with an empty list and is given its data later by loadData.
     */
    public void initViews() {
        leftButton = ((ImageView) findViewById(R.id.left_btn));
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.right_btn);
        dragListView = (DragSortListView) findViewById(R.id.drag_list);
        bottomBar = findViewById(R.id.bottom_bar);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        selectAllButton = (TextView) findViewById(R.id.select_all_btn);
        // Enabled and pressed states keep the full red, and the disabled state uses it at half
        // alpha. Calling setEnabled(false) while nothing is checked therefore dims the delete
        // label.
        deleteButton.setTextColor(ColorBlendUtils.createEnabledPressedColorStateList(0xFFF03939, 0xFFF03939, ColorBlendUtils.multiplyAlpha(0xFFF03939, 0.5F)));
        DeprecatedViewHelper.setBackground(selectAllButton, DrawableFactory.createPressedSelectedCheckedSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1A000000)));
        DeprecatedViewHelper.setBackground(deleteButton, DrawableFactory.createPressedSelectedCheckedSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(0x1A000000)));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        dragListView.setOnItemLongClickListener(this);
        dragListView.setOnItemClickListener(this);
        dragListView.setDropListener(dropListener);
        dragListView.setDragScrollProfile(dragScrollProfile);
        titleView.setText(R.string.quick_mine_title);
        deleteButton.setText(R.string.delete);
        Drawable drawable = BitmapHelper.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, Color.BLACK, Color.GRAY);
        leftButton.setImageDrawable(drawable);
        rightButton.setTextColor(ColorBlendUtils.createPressedColorStateList(0xFF0084FF, ColorBlendUtils.multiplyAlpha(0xFF0084FF, 0.5F)));
        rightButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        int divider = AutoLayoutResolver.scaleHeight(32.0F);
        // The divider is inset on the left by 32 scaled units, so each separator line starts
        // indented from the row edge, and it is drawn 1 pixel high.
        InsetDrawable insetDrawable = new InsetDrawable(DrawableFactory.createRoundRect(0x66969CA6, 0.0F), divider, 0, 0, 0);
        dragListView.setDivider(insetDrawable);
        dragListView.setDividerHeight(1);
        adapter = new QuickPhraseMyCateAdapter(context, new ArrayList<Category>());
        // Run before any data arrives so that the right button reads "manager", the title reads
        // "downloaded", the bottom bar stays hidden and dragging is off.
        updateEditModeUi();
        dragListView.setAdapter(adapter);
        // The retry and empty states share one layout. They differ only in the text and button
        // visibility that showTip sets.
        loadingHelper = new LoadingAndRetryManager(dragListView, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                showTip(view, getString(R.string.skin_tip_empty), false);
            }

            // Scales the image, text and button, sets the tip text and loads the error image. The
            // button is shown only for retry; INVISIBLE keeps its space, so both states line up. A
            // button click calls loadData again, which reshows the loading view.
            private void showTip(View view, String tip, boolean isRetry) {
                ImageView ivEmpty = (ImageView) $(view, R.id.iv_empty);
                TextView tvEmpty = (TextView) $(view, R.id.tv_empty);
                TextView tvEmptyBtn = (TextView) $(view, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(ivEmpty);
                AutoLayoutResolver.applyScaled(tvEmpty);
                AutoLayoutResolver.applyScaled(tvEmptyBtn);
                tvEmpty.setText(tip);
                if (tvEmptyBtn != null) {
                    tvEmptyBtn.setVisibility(isRetry ? View.VISIBLE : View.INVISIBLE);
                }

                // Corner radius is 6 height units after scaling, widened to float.
                float radius = 1.0F * (AutoLayoutResolver.scaleHeight(6.0F));
                // The pressed colour is the blue with a black layer at alpha 0x1A (26/255, about
                // 10%) composited over it, giving a slightly darker blue.
                int stateful = ColorBlendUtils.compositeOver(0xFF3399FF, 0x1A000000);
                DeprecatedViewHelper.setBackground(tvEmptyBtn, DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(0xFF3399FF, radius),
                        DrawableFactory.createRoundedRect(stateful, radius)));
                Glide.with(view.getContext()).load(Integer.valueOf(R.drawable.ic_skin_detail_error)).into(ivEmpty);
                tvEmptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onRetryViewCreated(View view) {
                showTip(view, getString(R.string.skin_tip_retry), true);
            }
        });
    }


    /**
     * Dispatches every click on the bar buttons by view id.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.left_btn) {
            onBackPressed();
        } else if (resId == R.id.right_btn) {
            // In edit mode, "complete" just leaves when nothing is pending. Otherwise it saves,
            // and edit mode is left only after the save succeeds.
            if (adapter.isEditMode()) {
                if (deletedList.isEmpty() && !modified) {
                    adapter.setEditMode(false);
                    updateEditModeUi();
                } else {
                    saveChanges();
                }
            } else {
                // Entering edit mode snapshots the current rows first, so a later discard can
                // restore this exact order.
                originalList.clear();
                originalList.addAll(adapter.getData());
                adapter.setEditMode(true);
                updateEditModeUi();
            }
        } else if (resId == R.id.cancel_btn) {
            onBackPressed();
        } else if (resId == R.id.delete_btn) {
            if (adapter.isEditMode()) {
                // Deleting every row asks for confirmation in a bottom dialog, while a partial
                // delete happens at once. confirmDelete, which this activity provides as
                // OnDeleteConfirmListener, does the removal.
                if (adapter.isSelectedAll()) {
                    showDeleteConfirm();
                } else {
                    confirmDelete();
                }
            }
        } else if (resId == R.id.select_all_btn) {
            if (adapter.isEditMode()) {
                // Toggles between selecting and clearing all rows. The label then names the
                // opposite action, and the delete button follows the new check count.
                if (adapter.isSelectedAll()) {
                    adapter.cancelSelectAll();
                    selectAllButton.setText(R.string.quick_phrase_selected_all);

                } else {
                    adapter.selectAll();
                    selectAllButton.setText(R.string.quick_phrase_cancel_all);
                }
                deleteButton.setEnabled(adapter.getCheckCount() > 0);
            }
        }
    }

    /**
     * Builds the dialog fragment by class name with no arguments. Any failure is only printed, so
     * no dialog appears and nothing is deleted.
     */
    private void showDeleteConfirm() {
        try {
            String name = DeleteConfirmBottomDialogFragment.class.getName();
            Fragment instantiate = Fragment.instantiate(this, name, (Bundle) null);
            ((DialogFragment) instantiate).show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmDelete() {
        List<Category> categories = adapter.deleteSelect();
        deletedList.addAll(categories);
        deleteButton.setEnabled(adapter.getCheckCount() > 0);
        if (adapter.getCount() == 0) {
            selectAllButton.setText(R.string.quick_phrase_selected_all);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without pending changes. Otherwise it sends two comma-joined id lists: the
     * deleted ids, and the remaining ids in their current order. For example, deleting 3 from [3,
     * 5, 1] sends "3" and "5,1". The presenter's Boolean result decides what onSaved does.
     */
    public void saveChanges() {
        if (!deletedList.isEmpty() || modified) {
            showProgress();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    ArrayList<String> strings = new ArrayList<>();
                    for (Category category : deletedList) {
                        strings.add(category.categoryId + "");
                    }

                    ArrayList<String> updateStrings = new ArrayList<>();
                    for (Category category : adapter.getData()) {
                        updateStrings.add(category.categoryId + "");
                    }
                    return presenter.deleteAndSortCategories(StringHelper.joinWithComma(strings), StringHelper.joinWithComma(updateStrings));
                }


                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    onSaved(aBoolean);
                }

                // On success, clears the pending state, asks the quick-phrase interface to update,
                // and leaves edit mode. On failure, edit mode and all pending changes are kept, so
                // the user can press complete again. If no rows remain, the screen closes either
                // way.
                protected void onSaved(Boolean succeed) {
                    if (succeed) {
                        modified = false;
                        deletedList.clear();
                        IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(context).update();
                        Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                        adapter.setEditMode(false);
                        updateEditModeUi();
                    } else {
                        Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }
                    dismissProgress();
                    if (adapter.getCount() == 0) {
                        rightButton.setVisibility(View.GONE);
                        finish();
                    }
                    super.onPostExecute(succeed);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The dialog can be cancelled neither by touch nor by back, so the list can't be edited while
     * a save runs. It is not shown again if already visible, or while the activity is finishing.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_quickphrase_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgress() {
        // Skipped while the activity is finishing. Exceptions from cancel are only printed.
        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to keep edits. The left button discards by restoring originalList, clearing
     * pending changes and leaving edit mode. The right button calls saveChanges.
     */
    private void showSaveDialog() {
        final CustomNoTitleDialog dialog = new CustomNoTitleDialog(context);
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                if (!deletedList.isEmpty() || modified) {
                    adapter.setData(originalList);
                    modified = false;
                    deletedList.clear();
                    adapter.setEditMode(false);
                    updateEditModeUi();
                }
            }
        });
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                saveChanges();
            }
        });
        dialog.getContentText().setText(R.string.dialog_save_edit);
        dialog.getLeftBtn().setText(R.string.dialog_no_save);
        dialog.getRightBtn().setText(R.string.dialog_save);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, prompting when changes are pending, and only closes the
        // screen from view mode.
        if (adapter.isEditMode()) {
            if (deletedList.isEmpty() && !modified) {
                adapter.setEditMode(false);
                updateEditModeUi();
            } else {
                showSaveDialog();
            }
        } else {
            finish();
        }
    }

    /**
     * Derives every label and visibility from the adapter's edit mode. In edit mode it also
     * refreshes the delete enablement and the select-all label from the current checks. The left
     * button becomes INVISIBLE rather than GONE, so the title keeps its place, and dragging is
     * possible only in edit mode.
     */
    private void updateEditModeUi() {
        rightButton.setText(adapter.isEditMode() ? R.string.complete : R.string.manager);
        titleView.setText(adapter.isEditMode() ? R.string.quick_phrase_selected_title : R.string.downloaded);
        if (adapter.isEditMode()) {
            deleteButton.setEnabled(adapter.getCheckCount() > 0);
            bottomBar.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.INVISIBLE);
            selectAllButton.setText(adapter.isSelectedAll() ? R.string.quick_phrase_cancel_all : R.string.quick_phrase_selected_all);
        } else {
            bottomBar.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
        }
        dragListView.setDragEnabled(adapter.isEditMode());
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The row is always moved in the adapter. A drop onto its own position, or any drop in
            // a one-row list, leaves modified untouched, so it doesn't count as a change.
            adapter.move(from, to);
            if (adapter.getCount() > 1 && from != to) {
                modified = true;
            }
        }
    };
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        // Speed grows linearly with w up to 0.8; for example w = 0.5 gives 5. Above 0.8 it is the
        // row count divided by 0.001, so 20 rows give 20000.
        @Override
        public float getSpeed(float w, long t) {
            // Scroll very fast once the drag gets close to the list edge
            if (w > 0.8F) {
                return ((float) adapter.getCount()) / 0.001F;
            } else {
                return 10.0F * w;
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!adapter.isEditMode()) {
            adapter.setEditMode(true);
            originalList.clear();
            originalList.addAll(adapter.getData());
            adapter.onCheckClickSelected(position, view);
            updateEditModeUi();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the row's check and refreshes both bottom buttons. In view
        // mode it opens the detail screen, passing the category id as a string.
        if (adapter.isEditMode()) {
            adapter.onCheckClick(position, view);
            deleteButton.setEnabled(adapter.getCheckCount() > 0);
            selectAllButton.setText(adapter.isSelectedAll() ? R.string.quick_phrase_cancel_all : R.string.quick_phrase_selected_all);
        } else {
            QuickPhraseDetailActivity.start(this, ((Category) adapter.getItem(position)).categoryId + "");
        }
    }


    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default activity handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
