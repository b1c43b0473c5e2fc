/*
 * A quick-phrase search screen: one edit box switches a shared content area between a tag
 * fragment, shown while the box is empty, and a result fragment, shown after a search. Both
 * fragments sit in the same container under the tags "tag" and "result". They are hidden and shown
 * rather than replaced, so each keeps its state between switches. The search button, the
 * keyboard's search action and a name picked in the tag fragment (through NameChangeListener) all
 * end in search(). search() records the key as history in QuickPhraseTagManager and hands it to
 * the result fragment as its "keyword" argument. The field's hint starts as the manager's default
 * word, can be changed through onPathChanged, and becomes the search key when the box is empty.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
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

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseSearchResultFragment;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseSearchTagFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.NameChangeListener;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseTagManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class QuickPhraseSearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener, NameChangeListener {

    private InputMethodManager inputMethodManager;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView deleteButton;
    private Runnable showKeyboardRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_search);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        // Only on a fresh start; after recreation the FragmentManager restores both fragments with
        // their hidden or shown states.
        if (savedInstanceState == null) {
            showTagFragment();
        }
    }

    /**
     * Hides the result fragment if it exists and shows the tag fragment, creating it under "tag"
     * on first use. It also runs every time the text becomes empty, so it can be called while the
     * tag fragment is already showing.
     */
    private void showTagFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("tag");
        Fragment resultFragment = fragmentManager.findFragmentByTag("result");
        if (resultFragment != null) {
            fragmentTransaction.hide(resultFragment);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(), QuickPhraseSearchTagFragment.class.getName());
            fragmentTransaction.add(R.id.fl_quick_search_content, fragment, "tag");
        } else {
            fragmentTransaction.show(fragment);
        }
        // commitAllowingStateLoss lets this run from text callbacks even after state is saved; if
        // the activity is then recreated, this transaction is lost.
        fragmentTransaction.commitAllowingStateLoss();
        // Logged on every call, so clearing the text logs it too.
        PingbackLogger.logEvent(new String[]{"c155"});
    }

    /**
     * Non-empty keys go into history first. Then the tag fragment is hidden and the result
     * fragment is created with the key, or reused.
     */
    private void showResultFragment(String key) {
        if (!TextUtils.isEmpty(key)) {
            QuickPhraseTagManager.getInstance(getApplicationContext()).addHistoryTag(key);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("tag");
        Fragment resultFragment = fragmentManager.findFragmentByTag("result");
        if (fragment != null) {
            if (!fragment.isVisible()) {
                fragment.setUserVisibleHint(true);
            }
            fragmentTransaction.hide(fragment);
        }
        if (resultFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", key);
            resultFragment = Fragment.instantiate(getApplicationContext(), QuickPhraseSearchResultFragment.class.getName(), bundle);
            fragmentTransaction.add(R.id.fl_quick_search_content, resultFragment, "result");
        } else {
            // The result fragment is always instantiated with a bundle, so getArguments() is
            // non-null here. The new key is written into that existing bundle instead of creating
            // a new fragment.
            Bundle bundle = resultFragment.getArguments();
            bundle.putString("keyword", key);
            if (resultFragment.isVisible()) {
                resultFragment.setUserVisibleHint(true);
            }
            fragmentTransaction.show(resultFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Closes the keyboard once results are on screen.
        hideKeyboard();
    }

    private void initViews() {
        View llTop = $(R.id.ll_quick_search_top);
        AutoLayoutScaler.applyScale(llTop);

        ImageView ivBack = $(R.id.iv_quick_search_back);
        Drawable drawable = DrawableUtil.createPressedStateDrawable(this, R.drawable.ic_skin_diy_back,
                -14671840, 2132811808);
        ivBack.setImageDrawable(drawable);
        ivBack.setOnClickListener(this);

        searchButton = $(R.id.tv_quick_search_btn);
        ColorStateList colorStateList = ColorBlendUtils.createPressedColorStateList(-16743169, 2130740479);
        searchButton.setTextColor(colorStateList);
        searchButton.setOnClickListener(this);

        searchEdit = $(R.id.et_quick_search_edit);

        // The hint from the layout is kept when the manager has no default word.
        String hint = QuickPhraseTagManager.getInstance(getApplicationContext()).getDefaultWord();
        if (!TextUtils.isEmpty(hint)) {
            searchEdit.setHint(hint);
        }

        deleteButton = (ImageView) $(R.id.iv_quick_search_delete);
        final Drawable clearDrawable = DrawableUtil.createPressedStateDrawable(getApplicationContext(),
                R.drawable.ic_quick_phrase_search_clear, -6906714, 2140576934);
        deleteButton.setImageDrawable(clearDrawable);
        deleteButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        // set icons to the search box
        final int iconSize = AutoLayoutScaler.scaleWidth(72f);
        int iconPadding = AutoLayoutScaler.scaleWidth(12f);
        Drawable searchIcon = DrawableUtil.createTintedDrawable(getApplicationContext(), R.drawable.ic_face_search_icon,
                -6906714, 1f, iconSize, iconSize);
        searchEdit.setCompoundDrawablePadding(iconPadding);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);

        GradientDrawable gradientDrawable = DrawableFactory.createRoundedRect(-986123, (float) AutoLayoutScaler.scaleWidth(46.5f));
        DeprecatedViewHelper.setBackground(searchEdit, gradientDrawable);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change that leaves the box empty hides the delete button and returns to
                // tags, including a setText("") from the delete button. Non-empty text only
                // reveals the delete button; the results stay until the next search.
                if (searchEdit.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                    showTagFragment();
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Opens the keyboard as soon as the screen is built.
        showKeyboard();
    }

    /**
     * The runnable is created once and reused. It is posted 300 ms later on the field's queue, so
     * the request is made after the view has been laid out.
     */
    private void showKeyboard() {
        if (showKeyboardRunnable == null) {
            showKeyboardRunnable = new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            };
        }
        searchEdit.postDelayed(showKeyboardRunnable, 300);
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_quick_search_back:
                finish();
                break;
            case R.id.iv_quick_search_delete:
                // Clearing the text triggers the watcher, which shows the tags. The keyboard is
                // then reopened for new input.
                searchEdit.setText("");
                showKeyboard();
                break;
            case R.id.tv_quick_search_btn:
                PingbackLogger.logEvent(new String[]{"c156"});
                search();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action is consumed; other actions return false and keep their default
        // handling.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            PingbackLogger.logEvent(new String[]{"c156"});
            search();
            return true;
        }
        return false;
    }

    /**
     * With an empty box, the hint is copied into the field, the cursor goes to its end, and the
     * hint is searched; the non-empty text then makes the watcher show the delete button.
     * Otherwise the input is trimmed, so "  cat " searches "cat". Whitespace-only input such as "
     * " trims to empty and does nothing.
     */
    private void search() {
        final String input = searchEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            // empty input searches for the hint text
            String hint = searchEdit.getHint().toString();
            searchEdit.setText(hint);
            int len = hint.length();
            searchEdit.setSelection(len);
            showResultFragment(hint);
        } else {
            String key = input.trim();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            showResultFragment(key);
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, QuickPhraseSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onNameChanged(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        searchEdit.setText(key);
        // The cursor is capped at 20 characters: a 25-character key puts it at 20, a 5-character
        // key at 5.
        int len = Math.min(20, key.length());
        searchEdit.setSelection(len);
        // search() then trims this key and shows its results.
        search();
    }

    @Override
    public void onPathChanged(String hint) {
        // Ignored before the views exist or when the new hint is empty.
        if (searchEdit != null && !TextUtils.isEmpty(hint)) {
            searchEdit.setHint(hint);
        }
    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is notified before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
