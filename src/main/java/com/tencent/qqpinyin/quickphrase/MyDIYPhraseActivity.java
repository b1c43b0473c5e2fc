/*
 * Shows the user's own phrase collections as a drag-sortable list and lets the user add, reorder,
 * multi-delete and open them. Edits go to a Parcel-made deep copy of PhraseManager's root tree.
 * saveData tidies that copy on the UI thread, persists it on a background task, then runs a
 * callback. Opening a category or theme screen always saves first and starts the screen from that
 * callback, and onActivityResult applies the returned changes to the copy. onPause does the final
 * save, dropping empty collections, and then puts the copy's children into the manager's root.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.CustomActivityDialog;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Serves as the click listener for the back, edit/select-all, add, delete and count views. All
 * list state lives in rootData, and the adapter is re-pointed at it after each structural change.
 */
public class MyDIYPhraseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; each case there reads its own extras, either
     * "position" alone or "parentId" with "position".
     */
    public static final int REQUEST_CATEGORY = 1;
    public static final int REQUEST_RENAME = 2;
    public static final int REQUEST_THEME_EDIT = 3;
    public static final int REQUEST_THEME_ADD = 4;

    ImageView leftButton;
    TextView rightButton;
    TextView titleView;

    View bottomBar;
    View container;
    View bottomBar2;
    View anchorView;

    TextView countText;

    View addButton;
    ImageView addButtonIcon;
    TextView addButtonText;

    DragSortListView listView;
    DIYAdapter adapter;
    TextView deleteButton;
    PopupWindow tipPopup;

    /**
     * rootData is the editable deep copy made in onCreate; incomingData is the parcelable "Data"
     * extra and is used only when is_first_create is true.
     */
    PhraseData rootData;
    PhraseData incomingData;
    private Dialog shareDialog;

    /**
     * dataChanged is set by a drag drop, cleared in onResume and checked in onPause to log an
     * event.
     */
    boolean firstCreate = false;
    boolean dataChanged = false;
    /**
     * Collections removed from rootData (by delete, or by emptying a theme) are kept here so
     * PhraseManager.saveData receives them together with the remaining tree.
     */
    ArrayList<PhraseData> deletedData = new ArrayList<PhraseData>();

    /**
     * Matches a whole name made of the default prefix followed only by digits, the same shape
     * generateDefaultName produces (prefix plus "12", say).
     */
    Pattern namePattern = Pattern.compile("^自定义\\d+$");

    Drawable normalBackIcon;
    Drawable cancelIcon;

    /**
     * Cleared just before a child screen is opened, because that path already saves, so onPause
     * skips a second save. onResume and onBackPressed set it back to true.
     */
    boolean canSave = true;
    PersonalCenterProgressDialog progressDialog;

    private Context context;

    /**
     * Passed as the third and fourth PhraseData constructor arguments when a new collection is
     * built.
     */
    public static final int NONE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_diy_phrase_layout);
        context = this;
        // Rescales the inflated layout before any view is looked up or styled.
        DensityUtils.autoScale(findViewById(R.id.container));
        Intent intent = getIntent();
        firstCreate = intent.getBooleanExtra("is_first_create", false);
        incomingData = intent.getParcelableExtra("Data");
        container = findViewById(R.id.container);
        addButton = findViewById(R.id.add_btn);
        addButtonIcon = (ImageView) findViewById(R.id.add_btn_iv);
        addButtonText = (TextView) findViewById(R.id.add_btn_tv);
        countText = (TextView) findViewById(R.id.cate_count);
        listView = (DragSortListView) findViewById(R.id.drag_list);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar2 = findViewById(R.id.bottom_bar2);
        deleteButton = (TextView) findViewById(R.id.delete);

        leftButton = (ImageView) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.right_btn);
        anchorView = findViewById(R.id.anchor);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        countText.setOnClickListener(this);

        // Each icon gets a normal and a half-transparent pressed colour. refreshEditModeUi swaps
        // between the two icons when edit mode changes.
        normalBackIcon = BitmapUtil.getStateDrawable(context, R.drawable.button_back, 0xff000000, 0x80000000);
        cancelIcon = BitmapUtil.getStateDrawable(context, R.drawable.ic_diy_photo_cancel, 0xff000000, 0x80000000);
        leftButton.setImageDrawable(normalBackIcon);

        countText.setTextColor(0xff969ca6);
        addButtonText.setTextColor(ColorBlendUtils.createColorStateList(0xff3399ff, 0xff8acbfb));
        Bitmap addIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.diy_add_icon);
        addButtonIcon.setImageDrawable(BitmapUtil.getStateDrawableFromBitmap(context, addIcon, 0xff3399ff, 0xff8acbfb));
        // Forwards the add button's touch events to its label so the label's colour state list
        // follows the press. Returning false leaves the event unconsumed, so the button's own
        // click still fires.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addButtonText.onTouchEvent(event);
                addButtonText.onTouchEvent(event);
                return false;
            }
        });

        titleView.setText("我的萌语库");
        rightButton.setText(R.string.edit);

        listView.setDropListener(dropListener);
        listView.setDragScrollProfile(dragScrollProfile);

        listView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // root data 深拷贝
        rootData = PhraseManager.getInstance().getRootData();

        // Without a root tree there is nothing to show, so the activity closes at once and skips
        // all later setup.
        if (rootData == null) {
            finish();
            return;
        } else {
            // Writing the tree to a Parcel and reading it back builds an independent copy, so
            // edits stay off the manager's live data until onPause copies the children back.
            Parcel data = Parcel.obtain();
            rootData.writeToParcel(data, 0);
            data.setDataPosition(0);
            rootData = new PhraseData(data);
            // Registers the copy with the manager as the tree currently being edited.
            PhraseManager.getInstance().setEditingData(rootData);
            // 新建
            if (firstCreate) {
                // On first creation the incoming phrase becomes the only child of a new collection
                // with a generated name. Its tag is set true so onPause's callback selects it once
                // the save finishes.
                if (incomingData != null) {
                    String childName = generateDefaultName();
                    PhraseData newItem = new PhraseData("-1", "",
                            NONE, NONE, 2,
                            0, "-1");
                    newItem.setDefaultName(childName);
                    newItem.setName(childName);
                    newItem.addChild(incomingData);
                    newItem.setTag(true);

                    rootData.addChild(newItem);
                    rootData.markChanged();
                    // Bumps the persisted share index by one, in the same way the share paths in
                    // onActivityResult do.
                    int indexSequence = SettingsManager.getInstance().getDiyShareIndex() + 1;
                    SettingsManager.getInstance().setDiyShareIndex(indexSequence);
                    // Waits 100 ms so the list can lay out its rows before row 0 is looked up.
                    // Without a visible row 0 or its text_btn, no tip bubble is shown.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View 文本按钮 = getVisibleChild(
                                    0, listView);
                            if (文本按钮 != null) {
                                View v = 文本按钮.findViewById(R.id.text_btn);
                                if (v != null) {
                                    showTipBubble(container, v);
                                }
                            }
                        }
                    }, 100);
                    com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c85"});
                }
            }

            // 新建或恢复
            renameDefaultPhrases();

            adapter = new DIYAdapter(context, rootData, R.layout
                    .diy_phrase_cate_item_layout, 0);
            // The delete button is enabled while at least one row is checked. The right button
            // offers "select all" until every row is checked, then "cancel select all".
            adapter.setOnCheckListener(new DIYAdapter.OnCheckListener() {
                @Override
                public void onCheckChanged(int checkCount, List tag) {
                    if (adapter.getCheckCount() != 0) {
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setEnabled(false);
                    }
                    if (adapter.getCheckCount() != adapter.getCount()) {
                        rightButton.setText(R.string.utility_selectall);
                    } else {
                        rightButton.setText(R.string.utility_selectall_cancel);
                    }
                }
            });
            adapter.setOnSubItemClickListener(subItemClickListener);
            listView.setAdapter(adapter);
            adapter.setListView(listView);
            // The count is rootData's number of children. onResume, refreshEditModeUi and
            // showShareDialog set the same text again after the list may have changed.
            String text = "已创建" + rootData.getChildCount() + "个萌语";
            countText.setText(text);
        }
    }

    /**
     * Stores the name as the default name for each child whose whole name matches namePattern.
     * saveData later falls back to the default name when a trimmed name comes out empty.
     */
    private void renameDefaultPhrases() {
        List<PhraseData> list = rootData.getChildren();
        for (PhraseData pd : list) {
            String name = pd.getName();
            Matcher matcher = namePattern.matcher(pd.getName());
            if (matcher.find()) {
                pd.setDefaultName(name);
            }
        }
    }

    /**
     * Returning from a child screen makes saving possible again and resets the drag flag before
     * the count is redrawn.
     */
    @Override
    protected void onResume() {
        dataChanged = false;
        canSave = true;
        String txt = "已创建" + rootData.getChildCount() + "个萌语";
        countText.setText(txt);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves with empty collections removed. The callback runs after the background save, so it
        // runs after onPause has returned.
        if (canSave) {
            saveData(true, new Runnable() {
                @Override
                public void run() {
                    // Replaces the manager's root children with the edited ones, so the live tree
                    // now shares these objects with the copy.
                    PhraseManager.getInstance().getRootData().getChildren().clear();
                    PhraseManager.getInstance().getRootData().getChildren().addAll(rootData.getChildren());
                    boolean canApply = false;
                    // Only the first child whose tag is Boolean true is selected, but the tag is
                    // cleared on every tagged child, so a later pause selects nothing again.
                    for (int i = 0; i < rootData.getChildCount(); i++) {
                        PhraseData sd = rootData.getChild(i);
                        if (sd.getTag() != null && ((Boolean) sd.getTag())) {
                            if (!canApply) {
                                PhraseManager.getInstance().select(sd.getId());
                                canApply = true;
                            }
                            sd.setTag(null);
                        }
                    }
                }
            });
        }
        if (dataChanged) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b839");
        }
        SettingsManager.getInstance().hasPendingWrites(16);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode and restores the normal bars instead of closing the
        // screen.
        if (adapter.isEditMode()) {
            adapter.setEditMode(!adapter.isEditMode());
            refreshEditModeUi();
        } else {
            canSave = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when isFastClick reports a rapid repeat on the same view.
        if (isFastClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.add_btn:

                // The new item goes in at index 0, so the list scrolls there first. If it is
                // already at the top, the tip is posted after 300 ms; otherwise scrollListener
                // shows it once scrolling stops.
                listView.smoothScrollToPosition(0);
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setOnScrollListener(scrollListener);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View 文本按钮 = getVisibleChild(
                                    0, listView);
                            if (文本按钮 != null) {
                                View v = 文本按钮.findViewById(R.id.text_btn);
                                if (v != null) {
                                    showTipBubble(container, v);
                                }
                            }
                        }
                    }, 300);
                }
                // Every call takes a new number from the persisted counter, even if the item is
                // later left empty and dropped by saveData.
                String iniName = generateDefaultName();

                PhraseData data = new PhraseData("-1", "",
                        1, NONE, 2,
                        0, "-1");
                data.setDefaultName(iniName);

                // Only the default name is set, so the new item's name stays empty. Its sort value
                // is corrected at the next save, which renumbers children in list order.
                rootData.getChildren().add(0, data);
                adapter.setDataList(rootData);
                adapter.notifyDataSetChanged();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b827");
                break;
            case R.id.right_btn:
                // In edit mode this button toggles between selecting all rows and clearing the
                // selection. Otherwise it enters edit mode.
                if (adapter.isEditMode()) {
                    if (adapter.getCheckCount() != adapter.getCount()) {
                        adapter.selectAll();
                    } else {
                        adapter.cancelSelectAll();
                    }
                } else {
                    adapter.setEditMode(!adapter.isEditMode());
                    refreshEditModeUi();
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b836");
                }
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.delete:
                showDeleteConfirm();
                break;
        }
    }

    /**
     * Derives every mode-dependent view state from adapter.isEditMode(), so callers only have to
     * flip the adapter's mode and then call this. Dragging is enabled only in edit mode, and the
     * IME is hidden on each switch.
     */
    private void refreshEditModeUi() {
        leftButton.setImageDrawable(adapter.isEditMode()? cancelIcon : normalBackIcon);
        rightButton.setText(
                adapter.isEditMode() ? R.string.utility_selectall : R.string.edit);
        bottomBar2.setVisibility(
                adapter.isEditMode() ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(
                adapter.isEditMode() ? View.VISIBLE : View.GONE);
        listView.setDragEnabled(adapter.isEditMode());
        titleView.setText(
                adapter.isEditMode() ? context.getString(R.string.select) :
                        "我的萌语库");
        deleteButton.setEnabled(!adapter.isEditMode());
        adapter.hideIME();
        String txt = "已创建" + rootData.getChildCount() + "个萌语";
        countText.setText(txt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        // Cases that break fall through to super.onActivityResult; cases that return skip it. A
        // request code not listed here goes straight to super.
        switch (requestCode) {
            case REQUEST_CATEGORY:

                // The tree is marked changed and rebound on any OK result, before the position
                // check, so an out-of-range position still leaves the refreshed list.
                if (resultCode == RESULT_OK) {
                    rootData.markChanged();
                    adapter.setDataList(rootData);
                    adapter.notifyDataSetChanged();
                    boolean changed = data.getBooleanExtra("isNewData", false);
                    int position = data.getIntExtra("position", -1);
                    if (position < 0 || position >= rootData.getChildren().size()) {

                        return;
                    }
                    //处理新建
                    if (changed) {
                        PhraseData themeParent = rootData.getChild(position);
                        int indexSequence = SettingsManager.getInstance().getDiyShareIndex() + 1;
                        SettingsManager.getInstance().setDiyShareIndex(indexSequence);
                        int count = themeParent.getChildCount();
                        themeParent.setTag(true);
                        ArrayList<String> contentList = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            contentList.add(themeParent.getChild(i).getName());

                        }
                        String ca = themeParent.getName();
                        if (TextUtils.isEmpty(themeParent.getName()) && !TextUtils.isEmpty(themeParent.getDefaultName())) {
                            ca = themeParent.getDefaultName();
                        }
                        String id = "" + indexSequence;
                        showShareDialog(id, ca, contentList);
                    }
                    break;
                }
                return;
            case REQUEST_RENAME:

                // An empty name or an out-of-range position ends the case without changing
                // anything.
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("name");
                    int position = data.getIntExtra("position", -1);
                    if (TextUtils.isEmpty(name) || position >= rootData.getChildren()
                            .size()
                            || position <= -1) {
                        break;
                    }
                    PhraseData sound = rootData.getChild(position);
                    sound.setName(name);
                    sound.markChanged();
                    sound.onRenamed();
                    rootData.markChanged();

                    adapter.notifyDataSetChanged();

                    break;
                }

                return;
            case REQUEST_THEME_EDIT:

                // Both extras must be present. If the edited theme left its collection with no
                // children, the collection moves to deletedData and leaves the list; otherwise
                // only it is marked changed.
                if (resultCode == RESULT_OK) {
                    int parentPosition = data.getIntExtra("parentId", -1);
                    int position = data.getIntExtra("position", -1);
                    if (parentPosition == -1 || position == -1) {
                        return;
                    }

                    if (rootData.getChild(parentPosition).getChildCount() == 0) {
                        deletedData.add(rootData.getChild(parentPosition));
                        rootData.getChildren().remove(parentPosition);
                    } else {
                        rootData.getChild(parentPosition).markChanged();
                    }

                    rootData.markChanged();

                    adapter.setDataList(rootData);
                    adapter.notifyDataSetChanged();
                    break;
                }
                return;
            case REQUEST_THEME_ADD:

                if (resultCode == RESULT_OK) {
                    int parentPosition = data.getIntExtra("parentId", -1);
                    int position = data.getIntExtra("position", -1);

                    if (parentPosition == -1 || position == -1) {
                        return;
                    }

                    PhraseData rData = rootData.getChild(parentPosition);

                    // For a collection reported as new, the share list is the names of the
                    // children of its first child, not of its direct children. It is tagged for
                    // selection in onPause.
                    if (rData.isNew()) {
                        int indexSequence = SettingsManager.getInstance().getDiyShareIndex() + 1;
                        SettingsManager.getInstance().setDiyShareIndex(indexSequence);
                        int count = rData.getChild(0).getChildCount();

                        ArrayList<String> contentList = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            contentList.add(rData.getChild(0).getChild(i).getName());
                        }
                        rData.setTag(true);
                        String ca = rData.getName();
                        if (TextUtils.isEmpty(rData.getName()) && !TextUtils.isEmpty(rData.getDefaultName())) {
                            ca = rData.getDefaultName();
                        }
                        String id = "" + indexSequence;
                        showShareDialog(id, ca, contentList);
                    }
                    rData.markChanged();
                    rootData.markChanged();

                    // Persists right away without dropping empty collections. The adapter is
                    // rebound afterwards on the UI thread, while the save continues in the
                    // background.
                    saveData(false, null);

                    adapter.setDataList(rootData);
                    adapter.notifyDataSetChanged();
                    break;
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always enabled in edit mode. Outside it, the button is disabled when the root's name is
     * empty or the root has no children.
     */
    private void updateRightButtonState() {
        if (adapter.isEditMode()) {
            rightButton.setEnabled(true);
        } else if (rootData.getName().isEmpty() || rootData.getChildren().size() == 0) {
            rightButton.setEnabled(false);
        } else {
            rightButton.setEnabled(true);
        }
    }

    private void showDeleteConfirm() {
        CustomActivityDialog dialog = new CustomActivityDialog(context);
        View.OnClickListener okClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter removes the checked rows and returns them. They are added to
                // deletedData so the next save deletes them from storage, and edit mode ends.
                ArrayList<PhraseData> removedItem = adapter.deleteSelect();
                updateRightButtonState();
                adapter.setEditMode(false);
                refreshEditModeUi();

                deletedData.addAll(removedItem);

                rootData.markChanged();

                dialog.dismiss();
            }
        };

        View.OnClickListener cancelClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        };
        dialog.setButtons(context.getString(R.string.ok), okClick, context
                        .getString(R.string.cancel),
                cancelClick);
        dialog.setHighLight(0xff2c95ff, 1);
        dialog.setTitleContent("确认删除",
                "删除后数据不可恢复，确定删除已选择萌语集及萌语集的分类吗？");
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
    }

    /**
     * Only the adapter's order changes here. The sort fields are renumbered to match the new order
     * at the next saveData.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView
            .DropListener() {
        @Override
        public void drop(int from, int to) {
            adapter.move(from, to);
            dataChanged = true;
        }
    };

    private DragSortListView.DragScrollProfile dragScrollProfile
            = new DragSortListView.DragScrollProfile() {
        // Above a max speed of 0.8 the speed becomes item count times 1000, so 5 items give 5000.
        // Otherwise it is ten times the given value, so 0.5 gives 5.
        @Override
        public float getSpeed(float maxSpeed, long duration) {
            maxSpeed = (maxSpeed > 0.8f) ? adapter.getCount() / 0.001f :
                    maxSpeed * 10;
            return maxSpeed;
        }
    };


    /**
     * One pass over the children. With removeEmptyItems, childless collections are removed. Each
     * kept collection gets a trimmed name: an empty result becomes its default name, or a newly
     * generated one if it has none. Kept collections are then renumbered by position: with A(0),
     * an empty B and C(2), removing B gives C the sort value 1. The persisting step and the
     * callback run on a background task.
     */
    private void saveData(boolean removeEmptyItems, final Runnable r) {
        Iterator<PhraseData> iterator;
        int i = 0;
        boolean changed = false;
        for (iterator = rootData.getChildren().iterator(); iterator
                .hasNext(); ) {
            PhraseData pd = iterator.next();
            if (removeEmptyItems && pd.getChildCount() == 0) {
                iterator.remove();
                changed = true;
            } else {
                String newName = pd.getName().trim();
                if (!newName.equals(pd.getName())) {
                    if (newName.isEmpty()) {
                        // A blank name never gets saved: a collection with no default name gets a
                        // newly generated one, which is also stored as its default.
                        if (pd.getDefaultName().isEmpty()) {
                            newName = generateDefaultName();
                            pd.setDefaultName(newName);
                        } else {
                            newName = pd.getDefaultName();
                        }
                    }
                    pd.setName(newName);
                    pd.markChanged();
                }
                // A changed sort value marks both the item and the root changed, and that root
                // flag decides whether a save happens.
                if (pd.getSort() != i) {
                    pd.setSort(i);
                    pd.markChanged();
                    updateRightButtonState();
                    rootData.markChanged();
                }
                // removed items do not take an order position
                i++;
            }
        }
        // The adapter is rebound only when rows were actually removed.
        if (changed && adapter != null) {
            adapter.setDataList(rootData);
            adapter.notifyDataSetChanged();
        }
        // The progress dialog appears only when something will be written; it is dismissed in
        // onPostExecute.
        if (rootData.isChanged()) {
            progressDialog = PersonalCenterProgressDialog
                    .showProgressDialog
                            (this, "保存中...");
        }
        // Runs on the thread-pool executor so the save is not queued behind other serial
        // AsyncTasks. The background step checks rootData.isChanged() again before saving and
        // refreshing the manager.
        new AsyncTask<Void, Void, Boolean
                >() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (rootData.isChanged()) {
                    PhraseManager.getInstance().saveData(rootData, deletedData);
                    PhraseManager.getInstance().refresh();
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (progressDialog != null) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                if (r != null) {
                    r.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Position -1 opens the category screen, a position equal to the child count opens the theme
     * screen to add, and any other position edits that theme. Each path saves first and starts the
     * screen from the save callback, and canSave is cleared so onPause does not save again.
     */
    DIYAdapter.OnSubItemClickListener subItemClickListener = new DIYAdapter.OnSubItemClickListener() {
        @Override
        public void onSubItemClick(final int parentPosition,
                            final int position) {
            canSave = false;
            adapter.setEditMode(false);
            final PhraseData data = rootData.getChild(parentPosition);
            if (data == null) {
                return;
            }
            if (position == -1) {
                saveData(false, new Runnable
                        () {
                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                context, DIYCategoryActivity
                                .class);
                        intent.putExtra("position", parentPosition);
                        startActivityForResult
                                (intent, REQUEST_CATEGORY);
                    }
                });
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b830");
            } else if (position == data.getChildCount()) {
                saveData(false, new Runnable
                        () {
                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                context, DIYThemeActivity
                                .class);
                        intent.putExtra("parentId",
                                parentPosition);
                        intent.putExtra("position", -1);
                        startActivityForResult(
                                intent,
                                REQUEST_THEME_ADD);
                    }
                });
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b828");
            } else {
                saveData(false, new Runnable
                        () {
                    @Override
                    public void run() {
                        Intent intent = new Intent
                                (context,
                                        DIYThemeActivity
                                                .class);
                        intent.putExtra("parentId",
                                parentPosition);
                        intent.putExtra("position", position);
                        startActivityForResult(
                                intent,
                                REQUEST_THEME_EDIT);
                    }
                });
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b831");

            }
        }
    };


    /**
     * One-shot listener: at the first idle state it removes itself, then posts a lookup of row 0
     * to show the tip bubble beside it.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView
            .OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                listView.setOnScrollListener(null);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        View 文本按钮 = getVisibleChild(
                                0, listView);
                        if (文本按钮 != null) {
                            View v = 文本按钮.findViewById(R.id.text_btn);
                            if (v != null) {
                                showTipBubble(container, v);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {

        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

        // Opens the category screen only outside edit mode, saving first in the same way as the
        // sub-item paths.
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, final int position, long id) {
            if (!adapter.isEditMode()) {
                adapter.setEditMode(false);
                canSave = false;
                saveData(false, new Runnable
                        () {
                    @Override
                    public void run() {
                        Intent intent = new Intent(
                                context, DIYCategoryActivity
                                .class);
                        intent.putExtra("position", position);
                        startActivityForResult(
                                intent, REQUEST_CATEGORY);
                    }
                });
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b830");
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new
            AdapterView.OnItemLongClickListener() {

                // Enters edit mode only when not already in it. Returning true consumes the long
                // press, so no item click follows.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View
                        view, int position, long id) {
                    if (!adapter.isEditMode()) {
                        adapter.setEditMode(!adapter
                                .isEditMode());
                        refreshEditModeUi();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b833");
                    }
                    return true;
                }
            };

    private void showShareDialog(
            final String id, final String categoryName, final ArrayList<String>
            list) {
        // Builds a centred custom dialog showing the share index and collection name. Closing it
        // only dismisses it.
        shareDialog = new Dialog(context, R.style.customDialogStyle);
        shareDialog.setOwnerActivity((Activity) context);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View v = LayoutInflater.from(context)
                .inflate(R.layout.diy_phrase_share_dialog_layout, null);

        TextView subText = (TextView) v.findViewById(R.id.sub_text);
        TextView cateName = (TextView) v.findViewById(R.id.cate_name);
        TextView okBtn = (TextView) v.findViewById(R.id.ok_btn);
        ImageView closeBtn = (ImageView) v.findViewById(R.id.close_btn);
        View boardBg = v.findViewById(R.id.board_bg);
        int r = DensityUtils.scale(10);
        // The first four radius entries are zero and the last four are r, a corner radius scaled
        // from 10.
        float[] radius = new float[]{0, 0, 0, 0, r, r, r, r};
        ViewUtils.setBackground(boardBg, DrawableUtil.createCornerDrawable(0xffffffff,
                radius));

        ViewUtils.setBackground(closeBtn, BitmapUtil.getTintedDrawable(context, R.drawable
                .quick_phrase_close, 0xffffffff));

        subText.setText("" + id);
        cateName.setText(categoryName);

        int radius2 = DensityUtils.scale(48);
        ViewUtils.setBackground(okBtn, DrawableUtil.createPressedSelector(DrawableUtil.createRoundDrawable
                        (0xff3399ff, radius2), DrawableUtil.createRoundDrawable
                        (0xff2e89e5, radius2)
                )
        );
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only when there is at least one phrase and the name is not empty.
                // The dialog is dismissed in every case.
                if (CollectionUtils.isNotEmpty(list) && !TextUtils.isEmpty(categoryName)) {
                    QuickPhraseShareActivity.startShare(MyDIYPhraseActivity
                            .this,categoryName,list, "");
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b847");
                }
                shareDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        DensityUtils.autoScale(v.findViewById(R.id.container));
        shareDialog.setContentView(v);
        // The width is applied after show() through the window's attributes: 520 scaled units
        // wide, with the height wrapping the content.
        shareDialog.show();
        WindowManager.LayoutParams lp = window
                .getAttributes();
        lp.width = DensityUtils.scale(520);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        String txt = "已创建" + rootData.getChildCount() + "个萌语";
        countText.setText(txt);
        com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c85"});
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b846");
    }

    public void showTipBubble(View rootView, View target) {
        // Shows only when the hard keyboard is hidden and no tip is already showing, so repeated
        // triggers do not stack bubbles.
        if (context.getResources().getConfiguration().hardKeyboardHidden == Configuration
                .HARDKEYBOARDHIDDEN_YES && (tipPopup == null
                || !tipPopup.isShowing())) {
            View v = LayoutInflater.from(context).inflate(R.layout
                    .translate_set_tip_layout, null);
            BubbleTextView removeAd = (BubbleTextView) v.findViewById(R.id.text);
            removeAd.setArrowDirection(BubbleStyle.ArrowDirection.Left);
            removeAd.setArrowWidth(DensityUtils.scale(14));
            removeAd.setArrowHeight(DensityUtils.scale(8));
            removeAd.setCornerRadius(DensityUtils.scale(6));
            removeAd.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
            removeAd.setArrowTo(target);
            removeAd.setFillColor(0xff3399ff);
            removeAd.setText(R.string.quick_phrase_diy_tip);
            removeAd.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils
                    .scale(28));
            removeAd.setTextColor(0xffffffff);
            int padding = DensityUtils.scale(7);
            removeAd.setShadow(true,padding,DensityUtils.scale(3),0x4c3399ff);

            // The popup is the bubble's content size plus the shadow padding on both sides.
            int w = DensityUtils.scale(464) + 2 * padding;
            int h = DensityUtils.scale(72) + 2 * padding;
            tipPopup = new PopupWindow(v, w, h, false);
            tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

            // Both locations are in window coordinates, and subtracting gives the target's offset
            // from rootView. The popup's top-left goes to the target's right edge at its vertical
            // centre. For example, root (0,100) and target (40,300) with size 60x40 give x=100 and
            // y=220.
            int[] ll = new int[2];
            rootView.getLocationInWindow(ll);
            int i[] = new int[2];
            target.getLocationInWindow(i);
            i[0] -= ll[0];
            i[1] -= ll[1];
            int x = i[0] + target.getWidth();
            int y = i[1] + target.getHeight() / 2;
            // A view with no window token is not attached to a window, so the popup is shown only
            // when rootView has one.
            if (rootView.getWindowToken() != null) {
                tipPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, x, y);
            }
        }
    }

    /**
     * Converts an adapter position to a child index among the rows on screen. With first visible
     * position 3 and 5 child views the range is 3 to 7, so position 5 maps to child 2 and position
     * 0 returns null.
     */
    public View getVisibleChild(int position, ListView l) {
        int firstListItemPosition = l.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + l.getChildCount() - 1;

        if (position < firstListItemPosition || position >
                lastListItemPosition) {

            return null;
        } else {
            int childIndex = position - firstListItemPosition;
            return l.getChildAt(childIndex);
        }
    }

    /**
     * Reads the persisted counter, adds it to the prefix, and stores the counter plus one. An
     * index of 7 gives the prefix plus "7" and stores 8, so a number is not handed out twice even
     * after that item is deleted.
     */
    private String generateDefaultName() {
        String iniName = "自定义";
        int index = SettingsManager.getInstance().getDefaultNameIndex();
        iniName += index;
        SettingsManager.getInstance().setDefaultNameIndex(index + 1);
        return iniName;
    }
}
