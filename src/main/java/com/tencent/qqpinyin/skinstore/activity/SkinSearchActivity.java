/*
 * Hosts skin search: an edit box, search and clear buttons, and a flow layout of hot tags passed
 * in the intent. afterTextChanged mirrors the box into hotWord. search() runs from the button, the
 * keyboard's search action or a tag tap. It hides the keyboard and tag list and asks the
 * SkinSearchFragment in the container to load results for that word. lastSearchWord stops the same
 * word being searched again while results are shown. When the box becomes empty, the keyboard is
 * reopened after a delay; onDestroy cancels that pending request.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.fragment.SkinSearchFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.FlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagAdapter;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagFlowLayout;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinSearchActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    private ImageView clearButton;
    private EditText searchEdit;
    private TextView searchButton;

    /**
     * The word last passed to the fragment's loadData; it is set only when a SkinSearchFragment
     * was present.
     */
    private String lastSearchWord;
    /**
     * The current query, first from the "hot_word" extra, then replaced on each text change and
     * tag tap.
     */
    private String hotWord;

    private TagFlowLayout tagFlowLayout;
    /**
     * Names of non-empty hot tags, checked by search() to decide the fromTag flag.
     */
    private List<String> tagNames = new ArrayList<>();
    private View.OnClickListener tagClickListener;
    private LayoutInflater inflater;
    private Runnable showKeyboardRunnable;
    private InputMethodManager inputMethodManager;
    /**
     * Filled from the "tag_list" extra only when that list is non-empty.
     */
    private ArrayList<SkinCategoryList.HotTag> hotTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_search);

        inflater = getLayoutInflater();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        // Read before setupViews, which writes it into the edit box.
        hotWord = intent.getStringExtra("hot_word");

        setupViews();
        ArrayList<SkinCategoryList.HotTag> hotTagItems = intent.getParcelableArrayListExtra("tag_list");
        if (CollectionUtils.isNotEmpty(hotTagItems)) {
            hotTags.addAll(hotTagItems);
        }
        long usedSkinId = getIntent().getLongExtra("used_skin_id", 0);
        // Fragment creation is skipped on recreation, so the restored fragment keeps its state.
        if (savedInstanceState == null) {
            Fragment fragment = SkinSearchFragment.newInstance(this, hotWord, usedSkinId);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fl_search_container, fragment);
            transaction.commit();
        }

        // Runs after setupViews because tagFlowLayout is assigned there.
        bindHotTags(hotTags);
    }

    private void setupViews() {
        View topBar = $(R.id.ll_search_top_bar);
        AutoLayoutResolver.applyScaled(topBar);

        ImageView backImageView = $(R.id.iv_skin_search_back);
        ImageView icon = $(R.id.iv_skin_search_icon);
        clearButton = $(R.id.iv_search_delete);
        searchButton = $(R.id.tv_skin_search);
        searchEdit = $(R.id.et_skin_search);

        // The corner radius is a 32-unit design height scaled to the screen.
        Drawable bg = DrawableFactory.createRoundedRect(1724698839, (float) AutoLayoutResolver.scaleHeight(32.0F));
        DeprecatedViewHelper.setBackground(searchEdit, bg);

        Drawable backDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.button_back,
                -10065288, 2137418360);
        backImageView.setImageDrawable(backDrawable);

        Drawable drawable = BitmapHelper.createResourceDrawable(getApplicationContext(), R.drawable.ic_face_search_icon,
                -6906714);
        icon.setImageDrawable(drawable);

        Drawable deleteDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_face_close_search,
                -6906714, 2140576934);
        clearButton.setImageDrawable(deleteDrawable);

        ColorStateList searchButtonColorList = ColorBlendUtils.createEnabledPressedColorStateList(-13395457,
                2134088191, 2137418360);
        searchButton.setTextColor(searchButtonColorList);

        backImageView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The listener is attached before setText, so the initial word already runs
        // afterTextChanged and sets the clear button and search button states.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setText(hotWord);
        // Places the cursor at the end of the initial word.
        searchEdit.setSelection(hotWord.length());

        tagFlowLayout = $(R.id.id_flowlayout);
        AutoLayoutResolver.applyScaledMargin(tagFlowLayout);
    }

    private void showKeyboardDelayed() {
        // The runnable is created once and reused, so onDestroy can remove the exact instance that
        // was posted.
        if (showKeyboardRunnable == null) {
            showKeyboardRunnable = new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            };
        }
        // The soft keyboard is requested 300 ms later on the edit box's handler.
        searchEdit.postDelayed(showKeyboardRunnable, 300);
    }

    private void hideKeyboard() {
        // Guards against a missing input method service.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public static void launch(Context context, ArrayList<SkinCategoryList.HotTag> hotTag, long usedSkinId) {
        Intent intent = new Intent(context, SkinSearchActivity.class);
        intent.putExtra("used_skin_id", usedSkinId);
        intent.putParcelableArrayListExtra("tag_list", hotTag);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.iv_search_delete:
                // Clearing triggers afterTextChanged with empty text, which hides this button,
                // disables search and schedules the keyboard.
                searchEdit.setText("");
                break;
            case R.id.tv_skin_search:
                search();
                break;
            case R.id.iv_skin_search_back:
                hideKeyboard();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // hotWord tracks the box on every change, so search() needs no read from the view.
        hotWord = s.toString();
        if (TextUtils.isEmpty(hotWord)) {
            clearButton.setVisibility(View.GONE);
            searchButton.setEnabled(false);
            // An empty box brings the keyboard back so the user can type again.
            showKeyboardDelayed();
        } else {
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending keyboard request so it cannot run after the activity is destroyed.
        if (showKeyboardRunnable != null) {
            searchEdit.removeCallbacks(showKeyboardRunnable);
        }
        searchEdit.removeTextChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes only the search action; other actions return false and get
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    private void search() {
        // An empty query does nothing at all, not even the pingback.
        if (!TextUtils.isEmpty(hotWord)) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fl_search_container);
            // skip repeating the same search while its results are still shown
            if (TextUtils.equals(lastSearchWord, hotWord) && fragment != null
                    && fragment instanceof SkinSearchFragment
                    && ((SkinSearchFragment) fragment).hasItems()) {
                return;
            }
            hideKeyboard();
            tagFlowLayout.setVisibility(View.GONE);
            // fromTag is 1 only for an exact tag-name match, e.g. tag "cat" with query "cat" gives
            // 1, while "cats" gives 0.
            int fromTag = tagNames.contains(hotWord) ? 1 : 0;

            // The fragment is re-fetched from the container, so it is the one restored after
            // recreation.
            if (fragment != null && fragment instanceof SkinSearchFragment) {
                ((SkinSearchFragment) fragment).loadData(SkinStoreConstants.RefreshState.INIT,
                        hotWord, fromTag);
                lastSearchWord = hotWord;
            }
            // Logged for every search that passes the repeat check, even when no fragment was
            // found.
            PingbackLogger.getInstance(getApplicationContext()).log("b567");
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard explicitly, then finishes without calling the base handler.
        hideKeyboard();
        finish();
    }

    private List<SkinCategoryList.HotTag> nonEmptyTags(List<SkinCategoryList.HotTag> hotTags) {
        // Null or empty input becomes a fresh empty list, so the adapter always receives a list.
        return CollectionUtils.isEmpty(hotTags) ? new ArrayList<>() : hotTags;
    }

    private void bindHotTags(List<SkinCategoryList.HotTag> hotTags) {
        hotTags = nonEmptyTags(hotTags);
        // Tag corner radius and stroke width are scaled from 30 and 2 design units.
        int radius = AutoLayoutResolver.scaleHeight(30.0F);
        final int strokeSize = AutoLayoutResolver.scaleHeight(2.0F);

        // Cleared first so re-binding does not keep names from an earlier tag list.
        tagNames.clear();
        if (CollectionUtils.isNotEmpty(hotTags)) {
            for (SkinCategoryList.HotTag hotTag : hotTags) {
                if (hotTag != null) {
                    if (!TextUtils.isEmpty(hotTag.name)) {
                        tagNames.add(hotTag.name);
                    }
                }
            }
        }

        // One listener is shared by all tag views; it recovers the tapped HotTag from the view's
        // tag.
        tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof SkinCategoryList.HotTag) {
                    SkinCategoryList.HotTag hotTag = (SkinCategoryList.HotTag) tag;
                    if (hotTag != null) {
                        // setText below runs afterTextChanged, which reassigns hotWord from the
                        // box before search() reads it.
                        hotWord = hotTag.name;
                        searchEdit.setText(hotWord);
                        searchEdit.setSelection(hotWord.length());
                        search();
                        // Broadcast code 90 is sent for each tag tap, after the search call.
                        SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 90);
                    }
                }
            }
        };
        TagAdapter<SkinCategoryList.HotTag> tagAdapter = new TagAdapter<SkinCategoryList.HotTag>(hotTags) {
            @Override
            public View getView(FlowLayout parent, int position, SkinCategoryList.HotTag hotTag) {
                View root = inflater.inflate(R.layout.item_skin_category_tag, tagFlowLayout, false);
                TextView tagText = $(root, R.id.tv_skin_tag);

                tagText.setTextColor(ColorBlendUtils.createPressedColorStateList(-13395457, -869033473));
                // Important tags get their own normal and pressed fill colours; the stroke is the
                // same for every tag.
                int bgColor = hotTag.important ? -1510145 : 654311423;
                int pressedBgColor = hotTag.important ? 2145973503 : Integer.MAX_VALUE;
                Drawable bg = DrawableFactory.createPressedSelector(
                        DrawableFactory.createRoundedRectWithStroke(bgColor, (float) radius, 2134088191, strokeSize),
                        DrawableFactory.createRoundedRectWithStroke(pressedBgColor, (float) radius, 2134088191, strokeSize));
                DeprecatedViewHelper.setBackground(tagText, bg);
                // Stored on the view so tagClickListener can read it back.
                tagText.setTag(hotTag);
                tagText.setOnClickListener(tagClickListener);
                tagText.setText(hotTag.name);
                AutoLayoutResolver.applyScaled(root);
                return root;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
