/*
 * Edits one category of the quick-phrase tree, chosen by the "position" extra as an index into
 * PhraseManager's root data, and lists its child themes in a drag-sortable list. A normal mode
 * offers add, share and opening a theme; an edit mode, entered through the right button or a long
 * press and left through back, shows selection with delete and move. Drops reorder the adapter,
 * and deletes collect removed items in deletedData. saveAndThen renumbers every child's sort
 * index, saves the whole root with the deleted list on a background thread, then runs a follow-up
 * action. Child screens report back through onActivityResult with request codes 0 (move), 1 (theme
 * edit) and 2 (new name).
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.widget.ShadowLayout;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.CustomActivityDialog;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class DIYCategoryActivity extends BaseActivity implements View.OnClickListener{
    TextView titleView;
    ImageView leftButton;
    TextView rightButton;
    DragSortListView dragListView;

    ImageView shareIcon;
    ImageView addIcon;
    TextView shareText;
    TextView addText;

    private Context context;
    DIYAdapter adapter;
    View addButton;
    View shareButton;
    ShadowLayout bottomBar;

    Drawable cancelDrawable;
    Drawable backDrawable;

    /**
     * Whatever the "Data" extra held is replaced in onCreate by the root's child at
     * categoryPosition, so every edit here changes that object inside rootData's tree.
     */
    PhraseData currentData;
    PhraseData rootData;

    /**
     * Index of this category among rootData's children. It is -1 when the extra is missing, or
     * after back has removed an empty category, and that -1 is then reported to the caller.
     */
    int categoryPosition;

    /**
     * Items removed on this screen; saveData receives them together with the root so storage can
     * drop them.
     */
    ArrayList<PhraseData> deletedData = new ArrayList<PhraseData>();

    TextView moveButton;
    TextView deleteButton;
    View bottomBar2;

    boolean dataChanged;
    /**
     * Set by drops and cleared in onResume, so onPause logs only when a drag happened since the
     * last resume.
     */
    boolean orderChanged;

    PersonalCenterProgressDialog progressDialog;
    /**
     * Captured when the screen opens and sent back on exit in the "isNewData" extra.
     */
    private boolean isNewData = false;

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Only the list order changes here; the items' sort fields stay stale until
                    // saveAndThen renumbers them.
                    adapter.move(from, to);
                    orderChanged = true;
                }
            };

    private DragSortListView.DragScrollProfile dragScrollListener =
            new DragSortListView.DragScrollProfile() {

                @Override
                public float getSpeed(float slope, long position) {
                    // A slope above 0.8 gives a speed of item count divided by 0.001, e.g. 20
                    // items give 20000, which grows with the list. Otherwise the speed is linear,
                    // e.g. a slope of 0.5 gives 5.
                    return slope > 0.8f ? ((float) adapter.getCount()) / 0.001f
                            : 10.0f * slope;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.diy_phrase_cate_editor_layout);

        DensityUtils.adaptView(findViewById(R.id.container));

        context = this;

        Intent intent = getIntent();
        currentData = intent.getParcelableExtra("Data");
        categoryPosition = intent.getIntExtra("position", -1);
        // Without a position there is no category to edit, so the method returns before any view
        // is looked up.
        if(categoryPosition == -1){
            finish();
            return;
        } else {
            /*返回根目录资料*/
            rootData = PhraseManager.getInstance().getRootData();
            currentData = rootData.getChild(categoryPosition);
            // Read before any save runs, so the value returned on exit is the state at opening.
            isNewData = currentData.isNew();
        }

        /*controls*/
        // findViews
        // drag listview
        dragListView = (DragSortListView) findViewById(R.id.drag_list);
        bottomBar = (ShadowLayout) findViewById(R.id.bottom_bar);
        bottomBar2 = findViewById(R.id.bottom_bar2);
        moveButton = (TextView) findViewById(R.id.move);
        deleteButton = (TextView) findViewById(R.id.delete);

        // title bar
        leftButton = (ImageView) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.right_btn);

        // bottom bar2
        shareButton = findViewById(R.id.share_btn);

        shareIcon = (ImageView) findViewById(R.id.share_btn_iv);
        shareText = (TextView) findViewById(R.id.share_btn_text);

        addButton = findViewById(R.id.add_btn);

        addIcon = (ImageView) findViewById(R.id.add_btn_iv);
        addText = (TextView) findViewById(R.id.add_btn_text);

        // set click listeners
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // 按下按钮时同时把触摸事件交给图标和文字，使其显示按下状态
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shareIcon.onTouchEvent(event);
                shareText.onTouchEvent(event);
                return false;
            }
        });
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addIcon.onTouchEvent(event);
                addText.onTouchEvent(event);
                return false;
            }
        });

        //图标颜色
        int addNormalColor = 0xFF666A78;
        int addSelectedColor = 0xFFB2B4BB;
        //增加按钮的字的颜色
        int addTextColor2 = 0xFF666A78;
        int addStroke = 0xFFCACDD2;
        //分享按钮的字的颜色
        int shareTextColor2 = 0xFF666A78;
        //分享按钮
        int shareStroke = 0xFFCACDD2;
        int pressedStroke = 0xFFE4E6E8;
        int fillColor = 0x00FFFFFF;

        // Corner radius and stroke width are converted from dp to pixels, so the outline scales
        // with screen density.
        int radius = DensityUtils.dpToPx(10.0F);
        int rawStrokeWidth = 2;
        int strokeWidth = DensityUtils.dpToPx(rawStrokeWidth);

        addText.setTextColor(
                ColorBlendUtils.createColorStateList(addTextColor2,addSelectedColor));
        shareText.setTextColor(
                ColorBlendUtils.createColorStateList(shareTextColor2,addSelectedColor));
        addIcon.setImageDrawable(
                BitmapUtil.createTintDrawable(context, R.drawable.diy_add, addNormalColor,
                        addSelectedColor));
        shareIcon.setImageDrawable(
                BitmapUtil.createTintDrawable(context, R.drawable.diy_share_icon, addNormalColor,
                        addSelectedColor));

        // Both states share a fill with zero alpha and differ only in stroke colour, so only the
        // outline changes when the state switches.
        StateListDrawable addBitmap = DrawableUtil.createStateList(
                DrawableUtil.createRoundRect(fillColor, radius, addStroke, strokeWidth),
                DrawableUtil.createRoundRect(fillColor, radius, pressedStroke, strokeWidth));
        ViewUtils.setBackground(addButton, addBitmap);

        StateListDrawable shareBit = DrawableUtil.createStateList(
                DrawableUtil.createRoundRect(fillColor, radius, shareStroke, strokeWidth),
                DrawableUtil.createRoundRect(fillColor, radius, pressedStroke, strokeWidth));
        ViewUtils.setBackground(shareButton, shareBit);

        // title bar


        backDrawable = BitmapUtil.createTintDrawable(context, R.drawable.button_back, -16777216, Integer.MIN_VALUE);
        cancelDrawable = BitmapUtil.createTintDrawable(context, R.drawable.ic_diy_photo_cancel, -16777216, Integer.MIN_VALUE);


        leftButton.setImageDrawable(backDrawable);

        // bottom bar2


        if (categoryPosition == -1) {
            moveButton.setVisibility(View.GONE);
        }

        // setup dragsortlistview
        dragListView.setDropListener(dropListener);
        dragListView.setDragScrollProfile(dragScrollListener);
        dragListView.setVisibility(View.VISIBLE);
        dragListView.setOnItemClickListener(itemClickListener);

        adapter = new DIYAdapter(context, currentData, R.layout.diy_phrase_theme_item_layout,
                1);
        dragListView.setAdapter(adapter);
        dragListView.setOnItemLongClickListener(itemLongClickListener);
        adapter.setOnCheckListener(new DIYAdapter.OnCheckListener() {
            @Override
            public void onCheckChanged(int count, List positions) {
                // Delete and move are enabled only while at least one item is checked. The right
                // button offers "select all" until every item is checked, e.g. 3 of 3 checked
                // switches it to cancel.
                if (adapter.getCheckCount() != 0) {
                    deleteButton.setEnabled(true);
                    moveButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                    moveButton.setEnabled(false);
                }
                if (adapter.getCheckCount() != adapter.getCount()) {
                    rightButton.setText(R.string.utility_selectall);
                } else {
                    rightButton.setText(R.string.utility_selectall_cancel);
                }
            }
        });


        // Builds the initial normal-mode UI; the adapter must exist first because updateViews
        // reads its edit mode.
        updateViews();
    }

    @Override
    protected void onResume() {
        orderChanged = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (orderChanged) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b840");
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; nothing is saved and the screen stays open.
        if (adapter.isEditMode()) {
            adapter.setEditMode(!adapter.isEditMode());
            updateViews();
        } else {
            // An empty category is handled first. A new one is simply dropped by finishing without
            // a result. An existing one is queued in deletedData, taken out of the root, and
            // reported as position -1.
            if (currentData.getChildCount() == 0) {
                if (currentData.isNew()) {
                    finish();
                    return;
                } else {
                    deletedData.add(currentData);
                    currentData.markChanged();
                    rootData.getChildren().remove(categoryPosition);
                    categoryPosition = -1;
                }
            }
            // After a save, RESULT_OK goes back with the position and isNewData. If nothing needed
            // saving, finishRun closes the screen without setting a result, so the caller receives
            // RESULT_CANCELED.
            saveAndThen(new Runnable() {

                @Override
                public void run() {
                    Intent res = new Intent();
                    res.putExtra("position", categoryPosition);
                    res.putExtra("isNewData", isNewData);
                    setResult(RESULT_OK, res);
                    DIYCategoryActivity.this.finish();
                }
            }, new Runnable() {

                @Override
                public void run() {
                    DIYCategoryActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.right_btn:
                // In edit mode the right button toggles between select all and clearing the
                // selection; outside edit mode it enters edit mode.
                if (adapter.isEditMode()) {
                    if (adapter.getCheckCount() == adapter.getCount()) {
                        adapter.cancelSelectAll();
                    } else {
                        adapter.selectAll();
                    }
                } else {
                    adapter.setEditMode(!adapter.isEditMode());
                    updateViews();

                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b837");
                }
                break;
            case R.id.add_btn:
                // Position -1 asks the theme editor for a new theme under this category; its
                // result returns as request 1.
                Intent intent = new Intent(context, DIYThemeActivity.class);
                intent.putExtra("parentId", categoryPosition);
                intent.putExtra("position", -1);
                startActivityForResult(intent, 1);

                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b829");
                break;
            case R.id.move:
                // Pending order changes are saved before the move screen opens. Because finishRun
                // is null, the move screen opens whether or not a save happened.
                saveAndThen(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<PhraseData> selectedData =
                                adapter.getSelectData();
                        Intent moveIntent = new Intent(context,
                                DIYMoveActivity.class);
                        moveIntent.putParcelableArrayListExtra("selectData",
                                selectedData);
                        moveIntent.putExtra("Data", currentData);
                        moveIntent.putExtra("level", 1);
                        moveIntent.putExtra("position", categoryPosition);
                        startActivityForResult(moveIntent, 0);
                    }
                }, null);

                break;
            case R.id.delete:
                showDeleteConfirm();
                break;
            case R.id.share_btn:
                // Sharing needs a non-empty name, at least one theme, and phrases in the first
                // theme; otherwise a toast is shown and nothing is shared.
                if (currentData.getChildCount() == 0
                        || currentData.getChild(0).getChildCount() == 0
                        || TextUtils.isEmpty(currentData.getName())) {
                    ToastUtil.makeText(context, "开发提示：缺数据哦", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // Only the first theme's phrase names are shared, e.g. a first theme with 5
                // phrases gives a list of 5 names, whatever the other themes hold.
                ArrayList<String> list = new ArrayList<String>();
                int count = currentData.getChild(0).getChildCount();
                for (int i = 0; i < count; i++) {
                    list.add(currentData.getChild(0).getChild(i).getName());
                }
                QuickPhraseShareActivity.startShare(DIYCategoryActivity.this,
                        currentData.getName(), list, "");

                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b848");
                break;
            default:
                break;
        }
    }

    /**数据清除与更新*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is the move screen, 1 the theme editor, 2 a new name; any result other than RESULT_OK
        // is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    return;
                }
                /*看是否移动到自身分类下*/
                boolean isMoveToSelf = data.getBooleanExtra("isMoveToSelf", false);
                /*删除已选中的主题*/
                ArrayList<PhraseData> removed = adapter.deleteSelect();
                if (isMoveToSelf) {
                    currentData.addChildren(removed);
                }
                currentData.markChanged();
                adapter.setDataList(currentData);
                adapter.setEditMode(false);
                updateViews();
                break;
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The theme editor works on the tree itself, so here the category is only marked
                // changed and the list redrawn.
                currentData.markChanged();
                adapter.notifyDataSetChanged();
                markDataChanged();
                updateViews();
                break;
            case 2:
                if (resultCode != RESULT_OK) {
                    return;
                }

                String name = data.getStringExtra("name");
                // A rename applies only when the name is non-empty and differs, and it also
                // refreshes the timestamp and the title.
                if (!TextUtils.isEmpty(name)
                        && !currentData.getName().equals(name)) {
                    currentData.setName(name);
                    currentData.markChanged();
                    currentData.updateTime();
                    titleView.setText(name);
                    markDataChanged();
                }
                updateViews();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateViews() {
        // top bar
        leftButton.setImageDrawable(adapter.isEditMode() ? cancelDrawable : backDrawable);
        rightButton.setText(adapter.isEditMode() ? R.string.utility_selectall
                : R.string.edit);

        bottomBar.setVisibility(adapter.isEditMode() ? View.VISIBLE
                : View.GONE);
        bottomBar2.setVisibility(adapter.isEditMode() ? View.GONE : View.VISIBLE);

        dragListView.setDragEnabled(adapter.isEditMode());
        if (adapter.isEditMode()) {
            titleView.setText(context.getString(R.string.select));
        } else if (TextUtils.isEmpty(currentData.getName())) {
            titleView.setText("创作萌语");
        } else {
            titleView.setText(currentData.getName());
        }

        // On entering edit mode nothing is checked yet, so both actions start disabled until
        // onCheckChanged enables them.
        deleteButton.setEnabled(!adapter.isEditMode());
        moveButton.setEnabled(!adapter.isEditMode());

        // With no themes there is nothing to select or edit, so the right button is disabled.
        if (currentData.getChildCount() == 0) {
            rightButton.setEnabled(false);
        } else {
            rightButton.setEnabled(true);
        }

        if (currentData.getName().isEmpty() || currentData.getChildren().size() == 0) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }

    }

    private void markDataChanged() {
        dataChanged = true;
    }

    private void showDeleteConfirm() {
        final CustomActivityDialog dialog = new CustomActivityDialog(context);
        final View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted items go into deletedData, so they are dropped from storage on the next
                // saveAndThen rather than at once.
                ArrayList<PhraseData> removed = adapter.deleteSelect();
                adapter.setEditMode(false);
                updateViews();
                deletedData.addAll(removed);
                currentData.markChanged();
                markDataChanged();
                dialog.dismiss();
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setButtons(context.getString(R.string.ok), confirm,
                context.getString(R.string.cancel), cancel);
        dialog.setHighLight(0xFF2C95FF, 1);
        dialog.setTitleContent("确认删除", "删除后数据不可恢复，确定删除已选择分类及分类内的闪电萌语吗？");
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
    }

    /*修正子项顺序并在后台保存；未保存且 finishRun 不为空时执行 finishRun，否则执行 runnable*/
    private void saveAndThen(final Runnable runnable, final Runnable finishRun) {
        // Each child's sort is rewritten to its list index. For example, dragging the item at 2 to
        // 0 leaves sorts [2,0,1]; all three become 0,1,2 and are marked changed.
        int count = currentData.getChildren().size();
        for (int i = 0; i < count; i++) {
            PhraseData tmp = currentData.getChild(i);
            if (tmp.getSort() != i) {
                tmp.setSort(i);
                tmp.markChanged();
                markDataChanged();
                currentData.markChanged();
            }
        }
        // The progress dialog appears only when the background task will actually save.
        if (currentData.isChanged() || currentData.isNew()) {
            rootData.markChanged();

            progressDialog = PersonalCenterProgressDialog
                    .showProgressDialog(DIYCategoryActivity.this,
                            "保存中...");
        }
        // Runs on the thread pool executor, so the save is not queued behind other AsyncTasks on
        // the default serial executor.
        new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean isSuccess = false;
                        // The same condition is checked again on the background thread. The entire
                        // root tree is saved with deletedData, then the manager is refreshed.
                        if (currentData.isChanged()
                                || currentData.isNew()) {
                            PhraseManager.getInstance().saveData(rootData, deletedData);// save
                            PhraseManager.getInstance().refresh();
                            isSuccess = true;
                        }
                        return isSuccess;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // The dialog is dismissed only while the activity is not finishing.
                        if (progressDialog != null && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // The result is false only when nothing was saved. finishRun runs in that
                        // case if given; otherwise runnable runs.
                        if (!result && finishRun != null) {
                            finishRun.run();
                        } else {
                            runnable.run();
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    // Taps are ignored in edit mode. Otherwise pending changes are saved first,
                    // then the tapped theme opens in the editor with result code 1; the log entry
                    // is written before the save finishes.
                    if (!adapter.isEditMode()) {
                        saveAndThen(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(DIYCategoryActivity.this,
                                        DIYThemeActivity.class);
                                intent.putExtra("parentId", categoryPosition);
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 1);
                            }
                        }, null);
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b832");
                    }
                }
            };

    AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // A long press only enters edit mode. It always returns true, so the tap
                    // listener is not also fired.
                    if (!adapter.isEditMode()) {
                        adapter.setEditMode(!adapter.isEditMode());
                        updateViews();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b834");
                    }
                    return true;
                }
            };
}
