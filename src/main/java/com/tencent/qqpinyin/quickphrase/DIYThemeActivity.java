/*
 * Runs the screen where a user builds or edits a custom quick-phrase category, meaning a name plus
 * an ordered list of phrases held in one PhraseData whose children are the phrases. onCreate picks
 * the data from the intent, from a leftover static draft, or from a new empty PhraseData, then
 * wires the name field, the drag-sort list and its DIYAdapter. A normal mode (rename, add, tap to
 * edit) and an edit mode (check, drag, delete) share one layout; onEditModeChange switches the
 * visible views and calls calculate to place the bottom bar. Saving assigns sort indexes and hands
 * mData to IQuickPhraseInterface off the UI thread, while leaving without saving goes through
 * confirm dialogs that may keep a draft in sDiyDraft.
 */
package com.tencent.qqpinyin.quickphrase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.AutoShadowLayout;
import com.tencent.qqpinyin.widget.CustomNoTitleDialog;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.List;

/**
 * The router schema lets other modules open this screen by route through RouterBus, as
 * finishThenGoToHome does for the home screen.
 */
@RouterSchema("quickphrase://DIYThemeActivity")
public class DIYThemeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Created on first use in ShowProgress and reused afterwards; hideProgress cancels it but
     * keeps the instance.
     */
    private Dialog mProgressDialog;
    /**
     * Request code for DIYNameEditorActivity, used both for adding a phrase and for editing one;
     * onActivityResult tells them apart by the returned position.
     */
    public static final int REQUEST_EDIT = 1;
    public static final int REQUEST_EDIT_NAME = 2;

    private Context mContext;
    /**
     * The category being edited; its children are the phrases shown by mAdapter, which is built on
     * this same object, so changes made through the adapter are seen here too.
     */
    PhraseData mData;
    DIYAdapter mAdapter;

    /**
     * Unsaved new category kept across screen instances: the keep button of openConfirmDialog
     * stores mData here, the discard button clears it, and onCreate reads it once and then clears
     * it, so a draft is restored at most once.
     */
    public static volatile PhraseData sDiyDraft;

    DragSortListView mListView;
    TextView mTitle, mRightBtn, mSelectAllBtn, mDeleteBtn, mLeftBtn, mAddBtnTv, mEditBtnTv, mBottomAddBtnTv;
    AutoShadowLayout mAddBtnContainer;
    View mAddBottomContainer, mThemeNameContainer, mBottomBar, mDeleteContainer, mBottomStub, splitLine;
    EditText mThemeNameEdit;

    Drawable mCloseDrawable;
    public static final String FROM = "from";
    /**
     * Compared with the FROM intent extra; when equal, leaving goes through finishThenGoToHome
     * instead of a plain finish in some branches.
     */
    public static final int From_Keyboard = 2;

    /**
     * Stays -1 when there is no intent or no FROM extra, so the keyboard-specific back handling is
     * skipped.
     */
    int from = -1;
    /**
     * isCreateDIY is true whenever the category did not come from the intent, including a restored
     * draft; isEdited is set by setEdited and decides whether leaving an existing category asks to
     * save.
     */
    boolean isCreateDIY, isSorted, isEdited;
    String titleName;
    SpannableStringBuilder spannableStringBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_phrase_theme_editor_layout);
        View container = findViewById(R.id.container);
        AutoLayoutResolver.applyScaled(container);
        mContext = this;
        // Data priority is intent extra, then the static draft, then a new empty object; each
        // fallback marks the screen as creating a new category.
        if (getIntent() != null) {
            mData = getIntent().getParcelableExtra("Data");
            from = getIntent().getIntExtra(FROM, -1);
        }
        if (mData == null) {
            mData = sDiyDraft;
            isCreateDIY = true;
        }
        if (mData == null) {
            mData = new PhraseData("", "", 0L, 0, "-1");
            isCreateDIY = true;
        }
        // Cleared after reading so a later launch without data starts empty unless a new draft is
        // kept.
        sDiyDraft = null;

        mAddBtnContainer = (AutoShadowLayout) findViewById(R.id.add_btn_container);
        mListView = (DragSortListView) findViewById(R.id.drag_list);
        mThemeNameContainer = findViewById(R.id.theme_name_container);
        mBottomBar = findViewById(R.id.bottom_bar);
        mSelectAllBtn = (TextView) findViewById(R.id.select_all);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mDeleteContainer = findViewById(R.id.delete_btn_bottom_container);

        mThemeNameEdit = (EditText) findViewById(R.id.theme_name);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitle = (TextView) findViewById(R.id.title);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mAddBtnTv = (TextView) findViewById(R.id.add_btn);
        mEditBtnTv = (TextView) findViewById(R.id.edit_text);
        mBottomAddBtnTv = (TextView) findViewById(R.id.bottom_add_btn);
        mAddBottomContainer = findViewById(R.id.add_btn_bottom_container);
        mBottomStub = findViewById(R.id.bottom_stub);
        splitLine = findViewById(R.id.split_line);

        // All of these buttons route through onClick, which switches on the view id.
        mSelectAllBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mAddBtnTv.setOnClickListener(this);
        mBottomAddBtnTv.setOnClickListener(this);
        mEditBtnTv.setOnClickListener(this);
        mThemeNameContainer.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mThemeNameEdit.setOnClickListener(this);
        mLeftBtn.setText(R.string.cancel);

        Rect rect = new Rect();
        getWindowManager().getDefaultDisplay().getRectSize(rect);
        mAddBtnTv.setCompoundDrawablePadding(AutoLayoutResolver.scaleHeight(12));
        mAddBtnTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.diy_add),null,null,null);
        mBottomAddBtnTv.setCompoundDrawablePadding(AutoLayoutResolver.scaleHeight(12));
        mBottomAddBtnTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.diy_add),null,null,null);

        // The delete button gets a state-dependent text color because it is enabled and disabled
        // as items are checked.
        mDeleteBtn.setTextColor(ColorBlendUtils.createEnabledPressedColorStateList(0xFFF03939, 0xFFF03939, 0x4DF03939));
        ColorDrawable baseBg = new ColorDrawable(0xffffffff);
        ColorDrawable pressBg = new ColorDrawable(0x1A000000);
        Drawable selector = DrawableFactory.createPressedSelector(baseBg, pressBg);
        DeprecatedViewHelper.setBackground(mDeleteBtn, selector);

        baseBg = new ColorDrawable(0xffffffff);
        pressBg = new ColorDrawable(0x1A000000);
        Drawable selector1 = DrawableFactory.createPressedSelector(baseBg, pressBg);
        DeprecatedViewHelper.setBackground(mSelectAllBtn, selector1);

        ShapeDrawable d0 = DrawableFactory.createRoundRect(0xff0084ff, AutoLayoutResolver.scaleHeight(10));
        ShapeDrawable d1 = DrawableFactory.createRoundRect(0xff0076e5, AutoLayoutResolver.scaleHeight(10));
        Drawable selector2 = DrawableFactory.createPressedSelector(d0, d1);
        DeprecatedViewHelper.setBackground(mAddBtnTv, selector2);

        d0 = DrawableFactory.createRoundRect(0xff0084ff, AutoLayoutResolver.scaleHeight(10));
        d1 = DrawableFactory.createRoundRect(0xff0076e5, AutoLayoutResolver.scaleHeight(10));
        DeprecatedViewHelper.setBackground(mBottomAddBtnTv, DrawableFactory.createPressedSelector(d0, d1));
        mCloseDrawable = BitmapHelper.createStatefulDrawableFromResource(mContext, R.drawable.ic_diy_photo_cancel, 0xff000000, 0x80000000);

        // 0xff000000 + 0xffffff overflows int to -1, which is 0xffffffff, so the edit button's
        // normal background is opaque white.
        d0 = DrawableFactory.createRoundRect(0xff000000 + 0xffffff, AutoLayoutResolver.scaleHeight(10));
        d1 = DrawableFactory.createRoundRect(0x1A000000, AutoLayoutResolver.scaleHeight(10));
        DeprecatedViewHelper.setBackground(mEditBtnTv, DrawableFactory.createPressedSelector(d0, d1));

        // The shadow belongs to the large add button shown only while the list is empty.
        mAddBtnContainer.setIsShadowed(true);
        mAddBtnContainer.setShadowAngle(90.0f);
        mAddBtnContainer.setShadowColor(0x4D0084FF);
        mAddBtnContainer.setShadowRadius(AutoLayoutResolver.scaleHeight(10));
        mAddBtnContainer.setShadowDistance(AutoLayoutResolver.scaleHeight(4));

        // Remembers the name at open so the keyboard path of onBackPressed can see whether the
        // user renamed the category.
        preName = mData.getName();

        mThemeNameEdit.setText(mData.getName());
        mThemeNameEdit.setTextColor(0xff3c4048);
        // mLengthFilter strips line breaks and caps the length; mNameWatcher then copies each
        // accepted change into mData.
        mThemeNameEdit.setFilters(new InputFilter[]{mLengthFilter});
        mThemeNameEdit.addTextChangedListener(mNameWatcher);
        // An empty name means a new category, so the field is focused and the keyboard opened at
        // once.
        if (TextUtils.isEmpty(mData.getName())) {
            PrivacyStateUtils.requestFocusAndShowKeyboard(mContext, mThemeNameEdit);
        }
        // IME Done hides the keyboard and makes the field non-focusable again with the click
        // listener back, the same locked state onResume and onEditModeChange set; a later tap
        // reopens it through onClick.
        mThemeNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PrivacyStateUtils.hideKeyboard(mContext, view);
                    mThemeNameEdit.setOnClickListener(DIYThemeActivity.this);
                    mThemeNameEdit.clearFocus();
                    mThemeNameEdit.setFocusable(false);
                    mThemeNameEdit.setFocusableInTouchMode(false);
                    return true;
                }
                return false;
            }
        });
        // The hint gets two absolute text sizes over fixed character ranges; setSizeSpan catches
        // the exception setSpan throws if the hint text is shorter than a range, leaving that span
        // off.
        spannableStringBuilder = new SpannableStringBuilder(mContext.getString(R.string.quick_phrase_diy_hint));
        setSizeSpan(spannableStringBuilder, 0, 5, AutoLayoutResolver.scaleHeight(48));
        setSizeSpan(spannableStringBuilder, 4, 14, AutoLayoutResolver.scaleHeight(32));
        mThemeNameEdit.setHint(spannableStringBuilder);

        // The same fixed title is used for new and existing categories; onEditModeChange swaps it
        // while in edit mode and restores it from titleName.
        titleName = "新建分类";
        mTitle.setText(titleName);

        // Save needs at least one phrase and a non-empty name; the same rule is rechecked in
        // setEdited, onActivityResult and onEditModeChange.
        if (mData.getChildCount() > 0 && !mData.getName().isEmpty()) {
            mRightBtn.setEnabled(true);
        } else {
            mRightBtn.setEnabled(false);
        }
        mRightBtn.setTextColor(ColorBlendUtils.createEnabledPressedColorStateList(0xff0084ff, ColorBlendUtils.multiplyAlpha(0xff0084ff, 0.5f), ColorBlendUtils.multiplyAlpha(0xff0084ff, 0.3f)));
        mRightBtn.setText(R.string.save);

        // Drops reorder the adapter through onDrop; ssProfile sets how fast the list scrolls while
        // dragging near an edge.
        mListView.setDropListener(onDrop);
        mListView.setDragScrollProfile(ssProfile);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(mItemClickListener);
        mAdapter = new DIYAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        // Keeps the delete button enabled only while something is checked and flips the select-all
        // label once every row is checked; mItemClickListener repeats this after its own check
        // toggle.
        mAdapter.setOnCheckListener(new DIYAdapter.OnCheckListener() {
            @Override
            public void onCheckChanged(int position, List selects) {
                if (mAdapter.getCheckCount() != 0) {
                    mDeleteBtn.setEnabled(true);
                } else {
                    mDeleteBtn.setEnabled(false);
                }
                if (mAdapter.getCheckCount() != mAdapter.getCount()) {
                    mSelectAllBtn.setText(R.string.utility_selectall);
                } else {
                    mSelectAllBtn.setText(R.string.utility_selectall_cancel);
                }
            }
        });
        // Applies the initial normal-mode layout and, through calculate, positions the bottom add
        // bar for the initial list size.
        onEditModeChange();
    }

    // 根据列表内容高度，切换列表与底部添加按钮的布局位置
    public void calculate()
    {
        // Posted with a short delay so the container and bars have been laid out and getHeight
        // returns real sizes.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                int height = findViewById(R.id.container).getHeight();
                int width = findViewById(R.id.container).getWidth();
                // Measuring with AT_MOST against the container gives the height the list would
                // need if it wrapped its content, capped at the container size.
                mListView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                int listContentHeight = mListView.getMeasuredHeight();
                // Example: container 1800, top bar 150, name row 200, stub 100 and the scaled 50
                // margin leave 1300, so a list needing more than 1300 pixels switches to the
                // pinned layout.
                if ((findViewById(R.id.top_bar).getHeight() + mThemeNameContainer.getHeight() + listContentHeight + mBottomStub.getHeight()+AutoLayoutResolver.scaleHeight(50)) > findViewById(R.id.container).getHeight()) {
                    // Pinned layout: the list fills the space above whichever bottom bar the
                    // current mode shows, and the add bar sticks to the parent bottom at a scaled
                    // fixed height.
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (mAdapter.isEditMode()) {
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.delete_btn_bottom_container);
                    } else {
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.add_btn_bottom_container);
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAddBottomContainer.getLayoutParams();
                    int rules[] = params.getRules();
                    // Clears the BELOW rule that tied the add bar under the list, which would
                    // otherwise conflict with aligning it to the parent bottom.
                    rules[RelativeLayout.BELOW] = 0;
                    params.height = AutoLayoutResolver.scaleDimension(216.0f, 1080);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mAddBottomContainer.setPadding(0, 0, 0, 0);
                    mAddBottomContainer.setLayoutParams(params);
                    mListView.setLayoutParams(layoutParams);
                    findViewById(R.id.container).requestLayout();
                } else {
                    int[] rules = layoutParams.getRules();
                    // A non-zero ABOVE rule means the pinned layout is active, so it is undone
                    // only then: the add bar goes back under the list with vertical padding and
                    // the list wraps again.
                    if (rules[RelativeLayout.ABOVE] > 0) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAddBottomContainer.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        int[] rules1 = params.getRules();
                        rules1[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
                        params.addRule(RelativeLayout.BELOW, R.id.drag_list);
                        mAddBottomContainer.setPadding(0, AutoLayoutResolver.scaleHeight(16), 0, AutoLayoutResolver.scaleHeight(16));
                        mAddBottomContainer.setLayoutParams(params);
                        rules[RelativeLayout.ABOVE] = 0;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mListView.setLayoutParams(layoutParams);
                        mListView.requestLayout();
                        findViewById(R.id.container).requestLayout();
                    }
                }
                findViewById(R.id.container).invalidate();
            }
        }, 10);
    }
    /**
     * The size argument goes to AbsoluteSizeSpan unchanged, so it is read as pixels; callers pass
     * values already scaled by AutoLayoutResolver.
     */
    private void setSizeSpan(SpannableStringBuilder spannableString, int start, int end, int dp) {
        try {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dp);
            spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restores bar visibility for the current mode, since the adapter's mode survives a pause;
        // outside edit mode the small bottom add bar shows when there are phrases and the large
        // add button when there are none.
        if (mAdapter.isEditMode()) {
            mAddBottomContainer.setVisibility(View.GONE);
            mAddBtnContainer.setVisibility(View.GONE);
            mDeleteContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            mDeleteContainer.setVisibility(View.GONE);
            if (mAdapter.getCount() != 0) {
                mAddBottomContainer.setVisibility(View.VISIBLE);
                mAddBtnContainer.setVisibility(View.GONE);
            } else {
                mAddBottomContainer.setVisibility(View.GONE);
                mAddBtnContainer.setVisibility(View.VISIBLE);
            }
        }
        // Locks the name field back into its tap-to-edit state so returning from the phrase editor
        // does not leave it focused.
        mThemeNameEdit.setOnClickListener(this);
        mThemeNameEdit.clearFocus();
        mThemeNameEdit.setFocusable(false);
        mThemeNameEdit.setFocusableInTouchMode(false);
        isSorted = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Back in edit mode only leaves edit mode; nothing is discarded or saved.
        if (mAdapter.isEditMode())
        {
            mAdapter.setEditMode(!mAdapter.isEditMode());
            onEditModeChange();
        }
        else
        {
            // The result is RESULT_CANCELED on every back path, since a save reports through
            // QuickPhraseShareActivity and QuickPhraseConfig instead.
            setResult(RESULT_CANCELED);
            if(from == From_Keyboard){//来自键盘
                // A rename is only noticed here by comparing against preName, and it also marks
                // mData changed before deciding whether to ask.
                if (!preName.equals(mThemeNameEdit.getEditableText().toString())) {
                    setEdited();
                    mData.markChanged();
                }
                int count = mData.getChildren().size();
                // From the keyboard, an empty name with no phrases skips every dialog; otherwise
                // an empty id asks whether to keep the work and a non-empty id just closes.
                if(mData.getName().trim().isEmpty() &&
                        count==0){//名字为空，句子为空，不弹框，直接跳转首页
                    finishThenGoToHome();
                }else{
                    if(mData.getId().isEmpty()){//需要弹框询问是否保存
                        openConfirmDialog();
                    }else{//直接返回
                        finish();
                    }
                }
                return;
            }
            int count = mData.getChildren().size();
            String name = mData.getName().trim();
            // New category: nothing entered closes silently, anything entered asks whether to keep
            // it as a draft.
            if (isCreateDIY) {
                if (name.isEmpty() && count == 0) {
                    finish();
                } else {
                    openConfirmDialog();
                }
            } else {
                // Existing category left with no name or no phrases cannot be saved as is, so the
                // user is asked whether to delete it; otherwise a save prompt appears only if
                // something was edited.
                if (name.isEmpty() || count == 0) {
                    openDeleteConfirmDialog();
                } else {

                    if (isEdited) {
                        openConfirmDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Opens the home screen on its quick-phrase store tab with NEW_TASK and CLEAR_TOP so
     * activities above an existing home instance are removed, then closes this screen with a fade.
     */
    private void finishThenGoToHome(){//结束当前页面后，跳转至HomeActivity
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)//在全新的栈中打开
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)//如果要启动的目的Activity已存在若存在目的Activity之上的Activity，清除它们
                .with("position", 0)
                .with("key_to", "quick_phrase_store")
                .with("key_index", 0)
                .navigation(this);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.left_btn:
            onBackPressed();
            break;
        case R.id.right_btn: {
            // In edit mode the right button reads complete and only returns to normal mode.
            if (mAdapter.isEditMode()) {
                mAdapter.setEditMode(!mAdapter.isEditMode());
                onEditModeChange();
                break;
            }
            // Saving runs on the thread pool, and the callback finishes the screen only on
            // success; on failure a toast is shown and the screen stays open.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Writes each phrase's current list index as its sort value so the drag order
                    // is what gets stored.
                    for (int i = 0; i < mData.getChildCount(); ++i) {
                        mData.getChild(i).setSort(i);
                    }
                    return IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(mContext).saveUnPublishDIY(mData);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        QuickPhraseShareActivity.start(DIYThemeActivity.this, mData);
                        // The current phrase key is built from the category id read after the save
                        // returns, as in 0-<id>-0.
                        QuickPhraseConfig.getInstance(mContext).setCurrentPhraseKey(String.format("0-%s-0", mData.getId()));
                        finish();
                        if (isCreateDIY) {
                            PingbackLogger.logEvent(new String[]{"c165"});
                        }
                    } else {
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(success);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
        case R.id.add_btn:
        case R.id.bottom_add_btn: {
            // Caps a category at 200 phrases; the check counts existing children before the editor
            // opens.
            if (mData.getChildCount() >= 200) {
                ToastUtil.showToast(mContext, "最多添加200句", Toast.LENGTH_SHORT);
                return;
            }
            // No position extra is sent, so the editor's result carries position -1 and
            // onActivityResult appends a new phrase.
            Intent intent = new Intent(mContext, DIYNameEditorActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, REQUEST_EDIT);
            break;
        }
        case R.id.edit_text:
            if (!mAdapter.isEditMode()) {
                mAdapter.setEditMode(!mAdapter.isEditMode());
                onEditModeChange();
            }
            break;
        case R.id.select_all: {
            if (mAdapter.isEditMode()) {
                if (mAdapter.getCheckCount() != mAdapter.getCount()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.cancelSelectAll();
                }
            }
            break;
        }
        case R.id.theme_name_container:
        case R.id.theme_name: {
            // Removing the click listener while the field is focusable lets further taps move the
            // cursor instead of re-entering this case; the cursor is placed after the last
            // character.
            mThemeNameEdit.setOnClickListener(null);
            mThemeNameEdit.setFocusable(true);
            mThemeNameEdit.setFocusableInTouchMode(true);
            mThemeNameEdit.setSelection(mThemeNameEdit.getEditableText().length());
            mThemeNameEdit.requestFocus();
            PrivacyStateUtils.requestFocusAndShowKeyboard(mContext, mThemeNameEdit);
            break;
        }
        case R.id.delete_btn: {
            // Marked edited before the choice, so even a cancelled delete-all sheet counts as an
            // edit.
            setEdited();
            // With two or more phrases all checked, a bottom sheet must confirm and edit mode
            // stays until it is answered; a single phrase, or a partial selection, is deleted at
            // once.
            if (mAdapter.getCount() >= 2 && mAdapter.getSelectData().size() == mAdapter.getCount()) {
                openDeleteAllDialog();
                return;
            } else {
                mAdapter.deleteSelect();
            }
            mAdapter.setEditMode(false);
            onEditModeChange();
            mData.markChanged();
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, or from other request codes, are ignored apart from the super
        // call.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            int position = data.getIntExtra("position", -1);
            if (position == -1) {
                // Position -1 means a new phrase: it is appended with its sort set to the current
                // child count and tied to this category's id; an empty name adds nothing.
                if (!TextUtils.isEmpty(name)) {
                    PhraseData diyItem = new PhraseData("-1", name, 1L, mData.getChildren().size(), mData.getId());
                    mData.addChild(diyItem);
                    mAdapter.notifyDataSetChanged();
                    setEdited();
                    mData.markChanged();
                }
            } else {
                // A returned position outside the current list is ignored, so an edit result
                // cannot index past the children.
                if (!TextUtils.isEmpty(name) && position < mData.getChildren().size()) {
                    PhraseData item = mData.getChild(position);
                    item.setName(name);
                    item.markChanged();
                    item.updateTime();
                    mAdapter.notifyDataSetChanged();
                    setEdited();
                    mData.markChanged();
                }
            }
            // Re-running the mode switch refreshes the bottom bars, since adding the first phrase
            // swaps the large add button for the small bottom one.
            onEditModeChange();
            if (mData.getChildCount() > 0 && !mData.getName().isEmpty()) {
                mRightBtn.setEnabled(true);
            } else {
                mRightBtn.setEnabled(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onEditModeChange() {
        mRightBtn.setText(mAdapter.isEditMode() ? R.string.complete : R.string.save);
        // Edit mode hides the name row, cancel button and add controls and shows the delete bar;
        // Save becomes complete and stays enabled so the mode can always be left.
        if (mAdapter.isEditMode()) {
            mRightBtn.setEnabled(true);
            mThemeNameContainer.setClickable(false);
            mThemeNameContainer.clearFocus();
            mThemeNameContainer.setFocusable(false);
            mThemeNameEdit.setClickable(false);
            mThemeNameEdit.clearFocus();
            mThemeNameEdit.setFocusable(false);
            mLeftBtn.setVisibility(View.GONE);
            mThemeNameContainer.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            mBottomStub.setVisibility(View.GONE);
            mAddBottomContainer.setVisibility(View.GONE);
            mAddBtnContainer.setVisibility(View.GONE);
            mDeleteContainer.setVisibility(View.VISIBLE);
        } else {
            // Normal mode reapplies the save rule and locks the name field into tap-to-edit, then
            // shows the large add button only for an empty list.
            if (mData.getChildCount() > 0 && !mData.getName().isEmpty()) {
                mRightBtn.setEnabled(true);
            } else {
                mRightBtn.setEnabled(false);
            }
            mThemeNameContainer.setClickable(true);
            mThemeNameContainer.setFocusable(true);
            mThemeNameEdit.setClickable(true);
            mThemeNameEdit.setOnClickListener(this);
            mThemeNameEdit.clearFocus();
            mThemeNameEdit.setFocusable(false);
            mThemeNameEdit.setFocusableInTouchMode(false);
            mLeftBtn.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            mThemeNameContainer.setVisibility(View.VISIBLE);
            mBottomStub.setVisibility(View.VISIBLE);
            mDeleteContainer.setVisibility(View.GONE);
            if (mAdapter.getCount() != 0) {
                mAddBottomContainer.setVisibility(View.VISIBLE);
                mAddBtnContainer.setVisibility(View.GONE);
            } else {
                mAddBottomContainer.setVisibility(View.GONE);
                mAddBtnContainer.setVisibility(View.VISIBLE);
            }
            mSelectAllBtn.setText(R.string.utility_selectall);
        }
        // Dragging is only allowed in edit mode.
        mListView.setDragEnabled(mAdapter.isEditMode());
        mTitle.setText(mAdapter.isEditMode() ? "选择句子" : titleName);
        // Entering edit mode starts with delete disabled until a row is checked, matching the
        // check listeners.
        mDeleteBtn.setEnabled(!mAdapter.isEditMode());
        // The keyboard is closed because the name field is hidden in edit mode.
        if (mAdapter.isEditMode()) PrivacyStateUtils.hideKeyboard(mContext, mThemeNameEdit);
        // Layout is recomputed after each mode switch because the bar the list must sit above
        // changes.
        calculate();
    }

    /**
     * Reorders the adapter data; the new order is written into sort values only when the category
     * is saved.
     */
    private DragSortListView.DropListener onDrop = (from, to) -> {
        setEdited();
        mAdapter.move(from, to);
        isSorted = true;
    };

    /**
     * Above a slope of 0.8 the speed grows with the list size, for example 20 phrases give 20 /
     * 0.001 = 20000; otherwise it is 10 times the slope, so 0.5 gives 5.
     */
    private  DragSortListView.DragScrollProfile ssProfile = (float slope, long len) -> {
        if (slope > 0.8f) {
            return ((float) mAdapter.getCount()) / 0.001f;
        } else {
            return (10.0f * slope);
        }
    };

    /**
     * Called on every content change; in edit mode the button is complete and is kept enabled,
     * otherwise the save rule applies.
     */
    private void setEdited() {
        isEdited = true;
        if (mAdapter.isEditMode()) {
            mRightBtn.setEnabled(true);
        } else {
            if (mData.getChildCount() > 0 && !mData.getName().isEmpty()) {
                mRightBtn.setEnabled(true);
            } else {
                mRightBtn.setEnabled(false);
            }
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap toggles the row's check; otherwise it opens DIYNameEditorActivity
            // with the phrase's text and position so the result replaces that phrase.
            if (mAdapter.isEditMode()) {
                mAdapter.onCheckClick(position, view);
                if (mAdapter.getCheckCount() != 0) {
                    mDeleteBtn.setEnabled(true);
                } else {
                    mDeleteBtn.setEnabled(false);
                }
                if (mAdapter.getCheckCount() != mAdapter.getCount()) {
                    mSelectAllBtn.setText(R.string.utility_selectall);
                } else {
                    mSelectAllBtn.setText(R.string.utility_selectall_cancel);
                }
            } else {
                Intent intent = new Intent(mContext, DIYNameEditorActivity.class);
                intent.putExtra("name", mData.getChild(position).getName());
                intent.putExtra("position", position);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        }
    };

    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press enters edit mode and always consumes the event so no item click
            // follows.
            if (!mAdapter.isEditMode()) {
                mAdapter.setEditMode(!mAdapter.isEditMode());
                onEditModeChange();
            }
            return true;
        }
    };

    /**
     * The name limit is counted in UTF-16 chars, since the filter compares lengths of char
     * sequences.
     */
    int MaxBytes = 10;
    // 去除换行符，并限制名称长度
    InputFilter mLengthFilter = new InputFilter() {
        private final char[] separators = new char[]{'\n', '\r'};

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Copies the input into builder without any line-break characters, joining the pieces
            // between them.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            CharSequence filterSource = builder;

            int offset = start;
            for (int i = start; i < end; i++) {
                if (isSeparator(source.charAt(i))) {
                    if (i != offset) {
                        builder.append(source.subSequence(offset, i));
                    }
                    offset = i + 1;
                }
            }
            if (offset < end) {
                builder.append(source.subSequence(offset, end));
            }
            int newLen = start + builder.length();

            // Room left is MaxBytes minus what the field keeps after replacing dest[dstart, dend);
            // for 8 chars with nothing replaced that is 10 - 8 = 2.
            int newBytes = MaxBytes - (dest.length() - (dend - dstart));
            String toast = null;
            // No room rejects the input by returning an empty sequence; the toast appears only
            // when the field already holds exactly MaxBytes chars.
            if (newBytes <= 0) {
                if (dest.length() == MaxBytes) {
                    toast = String.format(mContext.getString(R.string.quick_phrase_diy_text_limit_tip), MaxBytes);
                }
                filterSource = "";
            } else {
                if (newBytes >= newLen - start) {
                    // Returning null tells the framework to accept the source unchanged, which is
                    // only done when it fits and contained no line breaks; a stripped copy is
                    // returned otherwise.
                    if (builder.length() == source.length()) {
                        filterSource = null;
                    }
                } else {
                    // Example with start 0: source abc and 2 chars of room give reducedPos 2, so
                    // ab is kept and a limit toast is shown because part was dropped.
                    int reducedPos = start + newBytes;
                    // Stepping back before a high surrogate keeps a surrogate pair from being cut
                    // in half; if that leaves nothing, the input is rejected with a toast.
                    if (Character.isHighSurrogate(builder.charAt(reducedPos - 1))) {
                        --reducedPos;
                    }
                    if (reducedPos == start) {
                        filterSource = "";
                        toast = String.format(mContext.getString(R.string.quick_phrase_diy_text_limit_tip), MaxBytes);
                    } else {
                        filterSource = builder.subSequence(start, reducedPos);
                        if (source.length() != filterSource.length()) {
                            toast = String.format(mContext.getString(R.string.quick_phrase_diy_text_limit_tip), MaxBytes);
                        }
                    }
                }
            }
            if (toast != null) {
                ToastUtil.showToast(mContext, toast, Toast.LENGTH_SHORT);
            }
            return filterSource;
        }

        private boolean isSeparator(final char c) {
            for (final char sep : separators) {
                if (sep == c) {
                    return true;
                }
            }
            return false;
        }
    };

    TextWatcher mNameWatcher = new TextWatcher() {
        int lengthBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Remembered so afterTextChanged can tell the first character typed into an empty
            // field.
            lengthBefore = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint returns when the field empties and is cleared on the first typed char.
            // Every change also goes to mData.setName() and marks the page edited.
            if (s.length() == 0) {
                mThemeNameEdit.setHint(spannableStringBuilder);
            } else if (s.length() >= 0 && lengthBefore == 0) {
                mThemeNameEdit.setHint("");
            }

            mData.setName(mThemeNameEdit.getEditableText().toString());
            setEdited();
        }
    };
    /**
     * Two-button prompt: discard drops any draft and leaves; keep either stores a new category in
     * sDiyDraft without saving it, or saves an existing one.
     */
    private void openConfirmDialog() {
        final CustomNoTitleDialog dialog = new CustomNoTitleDialog(mContext);
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateDIY) {
                    sDiyDraft = null;
                }
                dialog.dismiss();
                // The keyboard entry goes to the home screen instead of back to the previous
                // screen.
                if (from == From_Keyboard) {
                    finishThenGoToHome();
                } else {
                    finish();
                }
            }
        });
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateDIY) {
                    sDiyDraft = mData;
                    dialog.dismiss();
                    if (from == From_Keyboard) {
                        finishThenGoToHome();
                    } else {
                        finish();
                    }
                } else {
                    // Saving an existing category shows the blocking progress dialog, which
                    // onPostExecute hides only on failure; on success the screen finishes.
                    ShowProgress();
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Same sort assignment and save call as the right button, so both
                            // paths store the current order.
                            for (int i = 0; i < mData.getChildCount(); ++i) {
                                mData.getChild(i).setSort(i);
                            }
                            return IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(mContext).saveUnPublishDIY(mData);
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            if (success) {
                                if (isCreateDIY) {
                                    PingbackLogger.logEvent(new String[]{"c165"});
                                }
                                dialog.dismiss();
                                finish();
                                QuickPhraseConfig.getInstance(mContext).setCurrentPhraseKey(String.format("0-%s-0", mData.getId()));
                            } else {
                                hideProgress();
                                Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                            super.onPostExecute(success);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // The prompt text differs for a new category, where keeping means a draft, and an existing
        // one, where keeping means saving.
        String contentText = isCreateDIY ? "保留此次编辑内容为草稿？" : "保留此次编辑内容？";
        dialog.getContentText().setText(contentText);
        dialog.getLeftBtn().setText("不保留");
        dialog.getRightBtn().setText("保留");
        dialog.show();
    }

    public void ShowProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            mProgressDialog.setContentView(R.layout.dialog_skin_used_progress);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Skips showing when already visible or when the activity is finishing, and catches
        // exceptions from show.
        if (mProgressDialog.isShowing() || isFinishing())
            return;
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideProgress() {
        // Cancels only while the activity is not finishing; exceptions from cancel are caught.
        if (mProgressDialog != null && !isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offered when an existing category has lost its name or all phrases; the delete button
     * deletes it, the other button leaves without saving.
     */
    private void openDeleteConfirmDialog() {
        final CustomNoTitleDialog dialog = new CustomNoTitleDialog(mContext);
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShowProgress();
                // The delete runs off the UI thread; success notifies of the database change,
                // failure posts a toast to the UI thread, and the screen closes either way.
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if(IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(mContext).deleteDiyData(mData)) {
                            IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(mContext).notifyDBChange();
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        hideProgress();
                        finish();
                    }
                });
            }
        });
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        String contentText = "确认删除吗？";
        dialog.getContentText().setText(contentText);
        dialog.getLeftBtn().setText("删除");
        dialog.getRightBtn().setText("不删除");
        dialog.show();
    }

    /**
     * Bottom-aligned confirm sheet for deleting every phrase; both its buttons dismiss it, and
     * only the first also deletes and leaves edit mode.
     */
    private void openDeleteAllDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.customDialogStyle);
        dialog.setOwnerActivity(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animationstyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.quick_phrase_diy_delete_confirm, null);
        View containerAll = v.findViewById(R.id.container);
        AutoLayoutResolver.applyScaled(containerAll);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.list_item1) {
                    mAdapter.deleteSelect();
                    mAdapter.setEditMode(false);
                    onEditModeChange();
                    mData.markChanged();
                }
            }
        };
        View deleteAllBtn = v.findViewById(R.id.list_item1);
        View cancelBtn = v.findViewById(R.id.list_item_cancel);
        deleteAllBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
        dialog.setContentView(v);
        dialog.show();
        // The window is stretched to full width with wrapped height after show, with the decor
        // padding removed so the sheet reaches the screen edges.
        WindowManager.LayoutParams params = window.getAttributes();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
    /**
     * Set in onCreate from the initial name and only read on the keyboard back path.
     */
    private String preName = "";

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
