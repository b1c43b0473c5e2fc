/*
 * Hosts a voice-package search screen: a top search bar over one container that holds either a tag
 * fragment (tagged "tag") or a result fragment (tagged "result"). The two fragments are looked up
 * by tag, then hidden and shown rather than replaced, so each is created at most once per fragment
 * manager. The search button, the keyboard's search action and showSearchResult from the
 * SearchView contract all call performSearch, which picks the keyword and calls
 * showSearchFragment. Emptying the text box switches back to the tag fragment. The keyboard is
 * opened on a delayed post during setup and hidden once results are shown.
 */
package com.tencent.qqpinyin.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.fragment.VoicePackageSearchResultFragment;
import com.tencent.qqpinyin.home.fragment.VoicePackageSearchTagFragment;
import com.tencent.qqpinyin.home.fragment.contract.SearchView;
import com.tencent.qqpinyin.home.helper.VoicePackageSearchTagDao;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

@RouterSchema("home://VoicePackageSearchActivity")
public class VoicePackageSearchActivity extends BaseFragmentActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, SearchView {

    private ImageView mEditDeleteBtn;
    private EditText mEtSearch;
    /**
     * Set in onCreate before initTopViews; hideKeyBoard still checks it for null.
     */
    private InputMethodManager mInputMethodManager;
    /**
     * Created once on first use and reused, so every showKeyBoard call posts the same instance.
     */
    private Runnable mShowRunnable;
    private TextView mTvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_search);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Assigns mEtSearch and the other views that the text watcher, performSearch and the
        // SearchView callbacks rely on.
        initTopViews();
        // Only on first creation: after recreation the fragment manager restores its fragments
        // itself, and adding the tag fragment again would put a second copy in the container.
        if (savedInstanceState == null) {
            showTagFragment();
        }

        initImmersionBar();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true, R.color.white).init();
    }

    /**
     * Hides the result fragment if it exists, then adds the tag fragment on first use or shows the
     * existing one. It is called from onCreate and whenever the text box becomes empty, and it
     * logs a page view each time.
     */
    private void showTagFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragmentTag = fragmentManager.findFragmentByTag("tag");
        Fragment fragmentTag2 = fragmentManager.findFragmentByTag("result");

        if (fragmentTag2 != null) {
            fragmentTransaction.hide(fragmentTag2);
        }
        if (fragmentTag == null) {
            fragmentTag = Fragment.instantiate(getApplicationContext(), VoicePackageSearchTagFragment.class.getName());
            fragmentTransaction.add(R.id.fl_quick_search_content, fragmentTag, "tag");
        } else {
            fragmentTransaction.show(fragmentTag);
        }
        fragmentTransaction.commit();

        // 语音包标签页面pv
        CClassPingbackLogger.getInstance(this).log("c293");
    }

    /**
     * Records a non-empty keyword in the search history first, then hides the tag fragment and
     * brings up the result fragment with the keyword.
     */
    private void showSearchFragment(String searchKey) {
        if (!TextUtils.isEmpty(searchKey)) {
            // 有搜索关键词，更新下最近搜索标签，保证标签最新
            VoicePackageSearchTagDao.getInstance(getApplicationContext()).addHistoryTag(searchKey);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragmentTag = fragmentManager.findFragmentByTag("tag");
        Fragment fragmentTag2 = fragmentManager.findFragmentByTag("result");
        if (fragmentTag != null) {
            if (!fragmentTag.isVisible()) {
                fragmentTag.setUserVisibleHint(true);
            }
            fragmentTransaction.hide(fragmentTag);
        }
        // A new result fragment gets the keyword in a fresh arguments bundle.
        if (fragmentTag2 == null) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", searchKey);
            fragmentTag2 = Fragment.instantiate(getApplicationContext(), VoicePackageSearchResultFragment.class.getName(), bundle);
            fragmentTransaction.add(R.id.fl_quick_search_content, fragmentTag2, "result");
        } else {
            // An existing result fragment gets the new keyword only through its existing arguments
            // bundle, because no new fragment is created here.
            fragmentTag2.getArguments().putString("keyword", searchKey);
            if (fragmentTag2.isVisible()) {
                fragmentTag2.setUserVisibleHint(true);
            }
            fragmentTransaction.show(fragmentTag2);
        }
        fragmentTransaction.commit();
        // Runs after the commit is requested, so the keyboard closes as the results appear.
        hideKeyBoard();

        // 搜索结果页pv
        CClassPingbackLogger.getInstance(this).log("c295");
    }

    private void initTopViews() {
        AutoLayoutScaler.applyScale($(R.id.ll_quick_search_top));
        ImageView ivBack = $(R.id.iv_quick_search_back);
        ivBack.setImageDrawable(BitmapDrawableUtils.createStatefulDrawableFromResource(this, R.drawable.icon_toolbar_return, -14671840, 2132811808));
        ivBack.setOnClickListener(this);

        mTvSearch = $(R.id.tv_quick_search_btn);
        ColorStateList tvSearchCSL = ColorBlendUtils.createPressedColorStateList(-16743169, 2130740479);
        mTvSearch.setTextColor(tvSearchCSL);
        mTvSearch.setOnClickListener(this);

        mEtSearch = $(R.id.et_quick_search_edit);
        // The stored keyword replaces the layout's hint only when it is non-empty; performSearch
        // uses the hint as the keyword if the box is empty.
        String keyword = VoicePackageSearchTagDao.getInstance(getApplicationContext()).getSearchKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            mEtSearch.setHint(keyword);
        }

        mEditDeleteBtn = $(R.id.iv_quick_search_delete);
        Drawable ivDeleteDrawable = BitmapDrawableUtils.createStatefulDrawableFromResource(getApplicationContext(),
                R.drawable.ic_quick_phrase_search_clear, -6906714, 2140576934);
        mEditDeleteBtn.setImageDrawable(ivDeleteDrawable);
        mEditDeleteBtn.setOnClickListener(this);

        mEtSearch.setOnEditorActionListener(this);
        // Design widths of 72 and 12 are scaled through AutoLayoutScaler, so the icon size and its
        // padding follow the screen width.
        int scaledIconSize = AutoLayoutScaler.scaleWidth(72.0f);
        int padding = AutoLayoutScaler.scaleWidth(12.0f);
        Drawable searchIcon = BitmapDrawableUtils.createScaledResourceDrawable(getApplicationContext(), R.drawable.ic_face_search_icon,
                -6906714, 1.0f, scaledIconSize, scaledIconSize);
        mEtSearch.setCompoundDrawablePadding(padding);
        mEtSearch.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        float radius = AutoLayoutScaler.scaleWidth(46.5f);
        GradientDrawable editBackground = DrawableFactory.createRoundedRect(-986123, radius);
        ViewUtils.setBackground(mEtSearch, editBackground);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Runs on every edit, including the programmatic setText calls in this class. An
                // empty box hides the delete button and switches back to the tag fragment; any
                // text shows the button.
                if (mEtSearch.getText().toString().equals("")) {
                    mEditDeleteBtn.setVisibility(View.GONE);
                    showTagFragment();
                } else {
                    mEditDeleteBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        showKeyBoard();
    }

    /**
     * Opens the soft keyboard on the edit text's message queue 300 ms later rather than at once.
     * Calling this twice before the post runs queues the runnable twice.
     */
    private void showKeyBoard() {
        if (mShowRunnable == null) {
            mShowRunnable = new Runnable() {

                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(mEtSearch, 0);
                }
            };
        }
        mEtSearch.postDelayed(mShowRunnable, 300L);
    }

    private void hideKeyBoard() {
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back, search and delete views, which are all registered with this listener
        // in initTopViews.
        int id = v.getId();
        if (id == R.id.iv_quick_search_back) {
            finish();
        } else if (id == R.id.tv_quick_search_btn) {
            // 开始搜索
            CClassPingbackLogger.getInstance(this).logWithKeyValue("c294", "1");
            performSearch();
        } else if (id == R.id.iv_quick_search_delete) {
            // 删除输入的关键词
            mEtSearch.setText("");
            // The setText("") just before this fires the text watcher, which hides the delete
            // button and shows the tag fragment, so only the keyboard needs reopening here.
            showKeyBoard();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            CClassPingbackLogger.getInstance(this).logWithKeyValue("c294", "1");
            performSearch();
            return true;
        }
        return false;
    }

    /**
     * Picks the keyword. For an empty box with hint "abc", the text becomes "abc", the cursor goes
     * to 3 and "abc" is searched without trimming. For "  x " the search uses "x". For text of
     * only spaces nothing happens.
     */
    private void performSearch() {
        String editText = mEtSearch.getText().toString();
        // 如果搜索框没有输入文字，就用提示文字作为搜索关键词
        if (TextUtils.isEmpty(editText)) {
            String hint = mEtSearch.getHint().toString();
            mEtSearch.setText(hint);
            int length = hint.length();
            mEtSearch.setSelection(length);
            showSearchFragment(hint);
            return;
        }
        String trim = editText.trim();
        if (TextUtils.isEmpty(trim)) {
            return;
        }
        showSearchFragment(trim);
    }

    public static void startAction(Activity act) {
        act.startActivity(new Intent(act, VoicePackageSearchActivity.class));
    }

    @Override
    public void showSearchResult(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        mEtSearch.setText(keyword);
        // Caps the cursor position: a 5-character keyword puts the cursor at 5, a 25-character
        // keyword puts it at 20.
        int length = Math.min(20, keyword.length());
        mEtSearch.setSelection(length);
        // performSearch reads back the text just set, so the trimmed keyword is what gets
        // searched.
        performSearch();
    }

    @Override
    public void updateHint(String keyword) {
        // Ignored when the edit text has not been assigned yet or the keyword is empty, so the
        // current hint stays.
        if (mEtSearch != null && !TextUtils.isEmpty(keyword)) {
            mEtSearch.setHint(keyword);
        }
    }

    @Override
    public void onUserInteraction() {
        // Notifies the monitor before the normal activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
