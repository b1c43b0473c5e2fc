package com.tencent.qqpinyin.immersionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Sets up an activity's status and navigation bars: their colours, dark or light icons, a view
 * standing in for the status bar, fitting the content below it, hiding the bars, and watching the
 * soft keyboard. The settings are collected by the chained calls and applied by {@link #init()}.
 */
public class ImmersionBar {

    private final Activity mActivity;
    private final Window mWindow;

    /**
     * Applied to the window by init only when mStatusBarColorSet is true.
     */
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mStatusBarColorSet;
    private int mNavigationBarColor = Color.BLACK;
    private boolean mNavigationBarColorSet;
    private boolean mStatusBarDarkFont;
    private boolean mNavigationBarDarkIcon;
    private boolean mTransparentStatusBar;
    private boolean mFitsSystemWindows;
    private boolean mFitsSet;
    private View mStatusBarView;
    private View mTitleBar;
    /**
     * Guards against adding the status bar height to the title bar twice.
     */
    private boolean mTitleBarPadded;
    private BarHide mBarHide = BarHide.FLAG_SHOW_BAR;
    private boolean mKeyboardEnable;
    private int mKeyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    private OnKeyboardListener mOnKeyboardListener;
    /**
     * Kept, so that a repeated init registers the layout listener only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
        mWindow = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * The fragment must be attached, because the constructor reads the window from
     * fragment.getActivity().
     */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public static int getStatusBarHeight(Activity activity) {
        return BarConfig.getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Fragment fragment) {
        // Falls back to the fragment's context, and returns 0 when it has neither.
        Context context = fragment.getActivity() != null ? fragment.getActivity() : fragment.getContext();
        return context == null ? 0 : BarConfig.getStatusBarHeight(context);
    }

    // ---- colours ----

    public ImmersionBar statusBarColorInt(int color) {
        mStatusBarColor = color;
        mStatusBarColorSet = true;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        // The resource is resolved to a colour at the time of this call.
        return statusBarColorInt(ContextCompat.getColor(mActivity, colorRes));
    }

    public ImmersionBar navigationBarColorInt(int color) {
        mNavigationBarColor = color;
        mNavigationBarColorSet = true;
        return this;
    }

    public ImmersionBar barColorInt(int color) {
        statusBarColorInt(color);
        return navigationBarColorInt(color);
    }

    public ImmersionBar transparentStatusBar() {
        mTransparentStatusBar = true;
        // Besides clearing the colour, this makes init lay the content out behind the status bar.
        return statusBarColorInt(Color.TRANSPARENT);
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        mStatusBarDarkFont = dark;
        return this;
    }

    public ImmersionBar navigationBarDarkIcon(boolean dark) {
        mNavigationBarDarkIcon = dark;
        return this;
    }

    // ---- layout ----

    /** A view in the layout that takes the status bar's height and colour. */
    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    public ImmersionBar statusBarView(int viewId) {
        // The lookup happens now, so it must come after the activity's content view is set.
        return statusBarView(mActivity.findViewById(viewId));
    }

    /** A title bar that is moved down by the status bar's height, its background behind the bar. */
    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        mFitsSet = true;
        return this;
    }

    /** Fits the content below the status bar, which gets the given colour resource. */
    public ImmersionBar fitsSystemWindows(boolean fits, int colorRes) {
        return fitsSystemWindowsInt(fits, ContextCompat.getColor(mActivity, colorRes));
    }

    public ImmersionBar fitsSystemWindowsInt(boolean fits, int color) {
        // Marks both the fitting and the status bar colour as set.
        fitsSystemWindows(fits);
        return statusBarColorInt(color);
    }

    public ImmersionBar hideBar(BarHide barHide) {
        mBarHide = barHide;
        return this;
    }

    // ---- keyboard ----

    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar keyboardMode(int softInputMode) {
        mKeyboardMode = softInputMode;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener listener) {
        mOnKeyboardListener = listener;
        return this;
    }

    /** Hides the soft keyboard from the activity's window. */
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = mActivity.getCurrentFocus();
        if (imm != null) {
            // Uses the focused view's window token when there is one, else the decor view's.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : mWindow.getDecorView().getWindowToken(), 0);
        }
    }

    // ---- applying ----

    /** Applies the settings made so far to the window. May be called again after changes. */
    public void init() {
        if (mWindow == null) {
            return;
        }
        // Translucent flags would override the colours given below, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and
        // setNavigationBarColor to take effect.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        boolean drawBehind = mTransparentStatusBar || mStatusBarView != null || mTitleBar != null;
        if (drawBehind && !mFitsSystemWindows) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The light status bar flag exists only from API 23, so on earlier versions dark font has
        // no effect.
        if (mStatusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The light navigation bar flag exists only from API 26.
        if (mNavigationBarDarkIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        switch (mBarHide) {
            case FLAG_HIDE_STATUS_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case FLAG_HIDE_NAVIGATION_BAR:
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            default:
                break;
        }
        // This replaces all earlier flags, so FLAG_SHOW_BAR shows again any bar hidden by a
        // previous init.
        mWindow.getDecorView().setSystemUiVisibility(flags);

        // The colour goes to the stand-in view when there is one; the bar itself stays clear.
        if (mStatusBarView != null || mTitleBar != null) {
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        } else if (mStatusBarColorSet) {
            mWindow.setStatusBarColor(mStatusBarColor);
        }
        if (mNavigationBarColorSet) {
            mWindow.setNavigationBarColor(mNavigationBarColor);
        }

        // These run after the colours are set. applyStatusBarView reads mStatusBarColor, and
        // applyTitleBar runs at most once.
        applyFitsSystemWindows();
        applyStatusBarView();
        applyTitleBar();
        applyKeyboard();
    }

    private void applyFitsSystemWindows() {
        if (!mFitsSet) {
            return;
        }
        // The first child of android.R.id.content is the activity's layout root;
        // requestApplyInsets makes the new fitting take effect right away.
        ViewGroup content = (ViewGroup) mWindow.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(mFitsSystemWindows);
            root.requestApplyInsets();
        }
    }

    private void applyStatusBarView() {
        if (mStatusBarView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mStatusBarView.getLayoutParams();
        if (params != null) {
            // The height is set only when the view already has layout params.
            params.height = getStatusBarHeight(mActivity);
            mStatusBarView.setLayoutParams(params);
        }
        mStatusBarView.setBackgroundColor(mStatusBarColor);
    }

    private void applyTitleBar() {
        if (mTitleBar == null || mTitleBarPadded) {
            return;
        }
        mTitleBarPadded = true;
        int statusHeight = getStatusBarHeight(mActivity);
        ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
        // Only a fixed height grows, because WRAP_CONTENT and MATCH_PARENT are negative. For
        // example, a height of 144 with a status bar of 72 becomes 216, and the extra 72 of top
        // padding keeps the content 144 tall.
        if (params != null && params.height > 0) {
            params.height += statusHeight;
            mTitleBar.setLayoutParams(params);
        }
        mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusHeight,
                mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
    }

    private void applyKeyboard() {
        if (!mKeyboardEnable) {
            return;
        }
        // The soft input mode is set on every init, while the watcher below is registered once.
        mWindow.setSoftInputMode(mKeyboardMode);
        if (mKeyboardWatcher != null) {
            return;
        }
        final View decor = mWindow.getDecorView();
        mKeyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int screenHeight = decor.getRootView().getHeight();
                // The keyboard height is the root height less the bottom of the visible frame. A
                // root of 2000 with the visible frame ending at 1200 gives 800, which is above
                // 400, so the keyboard counts as shown; a 120 px navigation bar does not.
                int keyboardHeight = screenHeight - visible.bottom;
                // Less than a fifth of the screen is taken to be the navigation bar, not a keyboard.
                boolean shown = keyboardHeight > screenHeight / 5;
                // The listener is told only when the shown state flips, not on every layout pass.
                if (shown != mShown) {
                    mShown = shown;
                    if (mOnKeyboardListener != null) {
                        mOnKeyboardListener.onKeyboardChange(shown, shown ? keyboardHeight : 0);
                    }
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardWatcher);
    }
}
