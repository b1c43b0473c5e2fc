/*
 * An in-app browser screen that opens a page described by an EventBean passed in the launching
 * intent, either as a plain page or as a keyword search page with its own search bar. onCreate
 * reads the intent, builds the views and a fresh WebView, applies the settings and then loads the
 * URL, sometimes with a custom header or an encrypted info query parameter. Page scripts call back
 * into the activity through a JavaScript bridge to show toasts, share, crop a downloaded picture,
 * open emotion screens, go back or close. Sharing reads from shareBean, a serialized copy of the
 * event, so values a page sets never change eventBean. The networkError flag, set by the error
 * callbacks and read in onPageFinished, decides whether the page or the error view is shown, and
 * picture cropping continues through onActivityResult into the skin DIY screens.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EventBean;
import com.tencent.qqpinyin.event.EventSearchWallpaper;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.ReportStats;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYCropActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYFilterActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.thirdexp.ExpItemAd;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.TeaUtil;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class QQBrowserActivity extends CustomTitleBarActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, EmotionAdsListener {
    /**
     * Event read from the intent extra "expItemAd"; most setup and URL logic reads it, so
     * readIntent must run before initViews and buildUrl.
     */
    private EventBean eventBean = null;
    /**
     * Independent copy of eventBean made by deepCopy; shareTo overwrites its title, URL and
     * summary, and every share path reads from it. It stays null if the copy throws.
     */
    private EventBean shareBean;
    private WebView webView;
    private Context appContext;
    /**
     * Single header parsed from the "key_header" extra; when set, the non-search path loads actUrl
     * with it instead of going through buildUrl.
     */
    HashMap<String, String> headers;
    private ImageView clearButton;
    // 搜索框
    private EditText searchEditText;
    // 搜索按钮
    private TextView searchButton;
    /**
     * Text color of the search button while the box is empty; colorBlue below is used once there
     * is text.
     */
    public static final int colorGray = Color.parseColor("#c4c4c4");
    private static final int colorBlue = Color.parseColor("#3399ff");
    private InputMethodManager inputMethodManager;
    /**
     * Created once by showKeyboard and reused, so repeated posts refer to the same Runnable
     * object.
     */
    Runnable showKeyboardRunnable;
    private ViewGroup webContainer;
    private View networkErrorView;
    private TextView shareButton;
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;
    private User user;
    private Dialog shareDialog = null;
    private LinearLayout loadingView;
    /**
     * Set by showNetworkError and cleared only by hideNetworkError; onPageFinished reads it to
     * choose between showing the page and the error view again.
     */
    private boolean networkError = false;
    private View applyBySogouView;
    /**
     * Value of the "key_from" extra, -1 when absent; 100 and 101 select the report call in
     * reportSearch, and 102 makes onReceivedTitle show the page title.
     */
    private int fromType;
    private View keyEasterBottomView;
    private TextView leftButton;
    private TextView titleButton;
    /**
     * Message code that back() posts to backHandler.
     */
    final int backWhat = 0;
    /**
     * From the "key_full_screen" extra; when true in non-search mode the title bar and its divider
     * are hidden.
     */
    private boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser);
        appContext = getApplicationContext();
        user = UserManager.getInstance().getCurrentUser();
        // Must come first: initViews, the search check and buildUrl all read eventBean, which
        // readIntent fills in.
        readIntent();
        if (TextUtils.isEmpty(eventBean.actUrl)) {
            finish();
        }
        try {
            // initViews creates the WebView, so configureWebSettings and the loadUrl calls below
            // depend on it having run.
            initViews();
            if (eventBean.isSearch) {
                // The input method manager is fetched only in search mode; showKeyboard and
                // hideKeyboard run only once the search bar exists.
                inputMethodManager = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                initSearchBar(eventBean.keyword);
                loadingView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.search_container).setVisibility(View.GONE);
                View view = findViewById(R.id.rl_titlebar);
                if (fullScreen) {
                    findViewById(R.id.cut_line_up).setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
            // Settings are applied after the WebView is built and before any URL is loaded, so the
            // first page already has JavaScript and storage enabled.
            configureWebSettings();

            if (eventBean.isSearch) {
                // An empty keyword loads nothing; the page stays blank until the user searches,
                // and the "apply by" view stays hidden.
                if (!TextUtils.isEmpty(eventBean.keyword)) {
                    webView.loadUrl(buildUrl(this));
                    applyBySogouView.setVisibility(View.VISIBLE);

                    // The opening keyword is always reported as primary, whatever fromType is,
                    // unlike later searches that go through reportSearch.
                    ReportStats.getInstance().recordPrimary(eventBean.keyword, eventBean.keyword);
                } else {
                    applyBySogouView.setVisibility(View.GONE);
                }
            } else if (headers != null) {
                webView.loadUrl(eventBean.actUrl, headers);
            } else {
                webView.loadUrl(buildUrl(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSearchBar(String key) {
        ImageView back = $(R.id.iv_skin_search_back);
        clearButton = $(R.id.iv_search_delete);
        searchButton = $(R.id.tv_skin_search);
        searchEditText = $(R.id.et_skin_search);
        searchEditText.setHint(R.string.skin_store_search_hint);
        ImageView searchIcon = $(R.id.iv_skin_search_icon);
        // The search icon is tinted with a semi-transparent gray before it is set on the view.
        searchIcon.setImageDrawable(
                BitmapHelper.createResourceDrawable(getApplicationContext(), R.drawable.ic_face_search_icon,
                        Color.parseColor("#99494b4f")));
        back.setOnClickListener(this);
        // Builds a state-dependent drawable from the close icon using the two given color ints.
        Drawable clear = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(),
                R.drawable.ic_face_close_search, 1279872335, -431403697);
        clearButton.setImageDrawable(clear);
        clearButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);

        // Initial state mirrors afterTextChanged: no text means a gray search button and a hidden
        // clear icon; a keyword is filled in with the cursor at its end.
        if (TextUtils.isEmpty(key)) {
            searchButton.setTextColor(colorGray);
            clearButton.setVisibility(View.GONE);
        } else {
            searchEditText.setText(key);
            searchEditText.setSelection(key.length());
            searchButton.setTextColor(colorBlue);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Closes the share menu when the user returns from a share target.
            dismissShareDialog();
            // Going offline while the screen was in the background shows the error view right away
            // instead of waiting for a load to fail.
            if (!UpdateService.isConnected(QQBrowserActivity.this)) {
                showNetworkError();
            }
            // searchEditText is only assigned in search mode, so this check limits the keyboard
            // reopen to the search screen with an empty box.
            if (searchEditText != null) {
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    showKeyboard();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first walks the WebView history; only with no history left does the activity
            // itself handle back.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            releaseWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Tears down the WebView in order: detach it from its parent, stop loading, turn off
     * JavaScript, clear history and content, then destroy it.
     */
    private void releaseWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // Removing it from the parent first keeps the view hierarchy from holding a destroyed
            // WebView.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // For key-easter events the share button reports a different code and the per-target
        // reports below are skipped.
        boolean keyEasterShare = eventBean != null && eventBean.isKeyEaster;
        if (v.getId() == R.id.tv_leftBtn) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_share) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, keyEasterShare ? 115 : 57);
            showShareMenu();
        } else if (v.getId() == R.id.rl_weixin) {
            if (!keyEasterShare) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 58);
            }
            shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
        } else if (v.getId() == R.id.rl_weixinFriend) {
            if (!keyEasterShare) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 59);
            }
            shareWebpage(SendMessageToWX.Req.WXSceneSession);
        } else if (v.getId() == R.id.rl_qqZone) {
            if (!keyEasterShare) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 61);
            }
            shareToQZone();
        } else if (v.getId() == R.id.rl_qq) {
            if (!keyEasterShare) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 60);
            }
            shareToQQ();
        } else if (v.getId() == R.id.ll_network_error) {
            // Retry only acts when the network is back; otherwise the tap does nothing and the
            // error view stays.
            if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
                // In search mode the current box text is searched again instead of reloading,
                // since the loaded page comes from search; an empty box just hides the error view.
                if (eventBean.isSearch) {
                    String key = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        search(key);
                    }

                    hideNetworkError();
                } else {
                    if (webView != null) {
                        webView.reload();
                    }

                    hideNetworkError();
                }
            }
        } else if (v.getId() == R.id.rl_weibo) {
            if (!keyEasterShare) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 121);
            }
            shareWithImage();
        } else if (v.getId() == R.id.iv_search_delete) {
            // Clearing the text fires afterTextChanged, which hides this icon, grays the search
            // button and reopens the keyboard.
            searchEditText.setText("");
        } else if (v.getId() == R.id.iv_skin_search_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_skin_search) {
            String key = searchEditText.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                search(key);
            }
        }
    }

    /**
     * Downloads the share picture and saves it to a file in the background, then on the main
     * thread hands the text and saved path to the share call.
     */
    private void shareWithImage() {
        dismissShareDialog();
        final Context context = getApplicationContext();
        new HttpAsyncTask<SkinShareHelper.SkinShareInfo, Integer, String>() {
            @Override
            protected String doInBackground(SkinShareHelper.SkinShareInfo... params) {
                Bitmap bitmap = loadSharePicBitmap(context);
                return ScreenshotHelper.saveBitmap(context, bitmap, "activity_share.png");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Share text is the title, the tag " @QQ输入法", two spaces and the share URL, all
                // from shareBean.
                String shareText = shareBean.actShareTitle + " @QQ输入法" + "  " + shareBean.actShareUrl;
                ShareUtils.shareToWeibo(QQBrowserActivity.this, shareText, s);
            }
        }.execute();
    }

    /**
     * Every launcher puts the bean under "expItemAd"; isBrowserProcess picks
     * QQBrowserOuterProcessActivity instead of this class. This one only adds
     * FLAG_ACTIVITY_NEW_TASK and leaves out the "isBrowserProcess" extra.
     */
    public static void startWithAd(Context context, ExpItemAd ad, boolean isBrowserProcess) {
        Intent intent;
        if (isBrowserProcess) {
            intent = new Intent(context, QQBrowserOuterProcessActivity.class);
        } else {
            intent = new Intent(context, QQBrowserActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("expItemAd", ad);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as startWithEvent but typed for a BoardEventBean; it replaces the flags with NEW_TASK
     * plus SINGLE_TOP.
     */
    public static void startWithBoard(Context context, BoardEventBean bean, boolean isBrowserProcess) {
        Intent intent;
        if (isBrowserProcess) {
            intent = new Intent(context, QQBrowserOuterProcessActivity.class);
        } else {
            intent = new Intent(context, QQBrowserActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isBrowserProcess", isBrowserProcess);
        bundle.putSerializable("expItemAd", bean);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startWithEvent(Context context, EventBean eventBean, boolean isBrowserProcess) {
        Intent intent;
        if (isBrowserProcess) {
            intent = new Intent(context, QQBrowserOuterProcessActivity.class);
        } else {
            intent = new Intent(context, QQBrowserActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isBrowserProcess", isBrowserProcess);
        bundle.putSerializable("expItemAd", eventBean);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Adds "key_from", which readIntent stores in fromType to drive title display and search
     * reporting.
     */
    public static void startWithEventFrom(Context context, EventBean bean, int from, boolean isBrowserProcess) {
        Intent intent;
        if (isBrowserProcess) {
            intent = new Intent(context, QQBrowserOuterProcessActivity.class);
        } else {
            intent = new Intent(context, QQBrowserActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isBrowserProcess", isBrowserProcess);
        bundle.putSerializable("expItemAd", bean);
        bundle.putInt("key_from", from);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The from value serves both as the "key_from" extra and as the request code, so the result
     * returns to the fragment under the same number; launch errors are printed and swallowed.
     */
    public static void startForResult(Fragment context, EventBean bean, int from) {
        try {
            Intent intent = new Intent(context.getContext(), QQBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBrowserProcess", false);
            bundle.putSerializable("expItemAd", bean);
            bundle.putInt("key_from", from);
            intent.putExtras(bundle);
            context.startActivityForResult(intent, from);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews() {
        applyBySogouView = findViewById(R.id.tv_apply_by_sogou);
        applyBySogouView.setVisibility(View.GONE);
        leftButton = (TextView) findViewById(R.id.tv_leftBtn);
        titleButton = (TextView) findViewById(R.id.tv_MiddleBtn);
        shareButton = (TextView) findViewById(R.id.tv_share);
        loadingView = (LinearLayout) findViewById(R.id.full_screen_loading);
        networkErrorView = findViewById(R.id.ll_network_error);
        // Scales the error view's dimensions to the screen before it is styled.
        AutoLayoutResolver.applyScaled(networkErrorView);
        TextView empty_btn = (TextView) findViewById(R.id.tv_empty_btn);
        // Corner radius of 6 units scaled to the screen height, shared by both background states.
        float radius = 1f * AutoLayoutResolver.scaleHeight(6.0F);

        final int blue = 0xFF3399FF;
        // Second state color: black at alpha 0x1a (26 of 255, about 10%) composited over
        // 0xFF3399FF, giving a slightly darker blue.
        int lightBlue = ColorBlendUtils.compositeOver(blue, 0x1a000000);
        StateListDrawable bg = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRect(blue, radius),
                DrawableFactory.createRoundedRect(lightBlue, radius)
        );
        DeprecatedViewHelper.setBackground(empty_btn, bg);
        shareButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        keyEasterBottomView = findViewById(R.id.ll_keyeaster_bottom);
        keyEasterBottomView.setVisibility(eventBean.isKeyEaster ? View.VISIBLE : View.GONE);
        // The title is shown only when the event has a key-easter title; INVISIBLE rather than
        // GONE keeps its layout space.
        titleButton.setVisibility(TextUtils.isEmpty(eventBean.keyEasterTitle) ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(eventBean.keyEasterTitle)) {
            titleButton.setText(eventBean.keyEasterTitle);
        }

        webContainer = (ViewGroup) findViewById(R.id.ll_webView);
        // An existing WebView is removed from the container and destroyed before a new one is
        // made, so the container never holds two.
        if (webView != null) {
            webContainer.removeView(webView);
            releaseWebViewOf(webView);
        }

        webView = new WebView(this);
        // -1 and -1 are MATCH_PARENT, so the WebView fills the container.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        webContainer.addView(webView, params);

        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loading view is shown on every progress update and hidden once progress
                // reaches 100, so it stays up for the whole load.
                loadingView.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The share button depends only on the event having a share URL; without one its
                // listener is removed too, so it cannot be tapped while hidden.
                if (eventBean != null && !TextUtils.isEmpty(eventBean.actShareUrl)) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                    shareButton.setOnClickListener(null);
                }
                // For fromType 102 the page title replaces the title text and the share button is
                // hidden; the fixed right margin of 96 pixels keeps the title clear of the right
                // side.
                if (fromType == 102) {
                    if (TextUtils.isEmpty(title)) {
                        titleButton.setVisibility(View.INVISIBLE);
                    } else {
                        titleButton.setVisibility(View.VISIBLE);
                        titleButton.setText(title);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleButton.getLayoutParams();
                        layoutParams.setMargins(0, 0, 96, 0);
                        titleButton.setLayoutParams(layoutParams);
                        shareButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }
        };
        webView.setWebChromeClient(chromeClient);

        viewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // networkError set during this load means an error callback already fired, so the
                // error view is shown again instead of the page.
                if (!networkError) {
                    webView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.INVISIBLE);
                    if (eventBean.isSearch) {
                        applyBySogouView.setVisibility(View.VISIBLE);
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An expired certificate gets its own toast and any other SSL error a general one;
                // both cancel the request, so the page does not load.
                if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                    ToastUtil.makeText(getApplicationContext(), R.string.home_webview_ssl_error_expire, Toast.LENGTH_LONG).show();
                } else {
                    ToastUtil.makeText(getApplicationContext(), R.string.home_webview_ssl_error_other, Toast.LENGTH_LONG).show();
                }

                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showNetworkError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false in search mode lets the WebView follow every link itself.
                if (eventBean.isSearch) {// 搜索模式下不拦截链接跳转！
                    return false;
                }

                if (!TextUtils.isEmpty(url)) {
                    // Any URL not starting with "http" (which also matches "https") is sent to the
                    // system as ACTION_VIEW so an installed app can open it; if none can, the
                    // exception is printed and swallowed.
                    if (!url.startsWith("http")) {// 非http链接为app链接，走系统UI唤起处理
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }

                // true is returned in every non-search case, because the code has already either
                // loaded the URL itself or handed it off.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        };
        webView.setWebViewClient(viewClient);

        // Downloads are not done in the WebView; the URL is passed to an external browsable
        // handler, and empty URLs are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Exposes this activity to page scripts under the name "QQInputAndroid"; only methods
        // marked @JavascriptInterface can be called, and the WebView runs them on its own
        // background thread, not the main thread.
        webView.addJavascriptInterface(this, "QQInputAndroid");
    }

    @SuppressWarnings("deprecation")
    private void configureWebSettings() {
        try {
            WebSettings settings = webView.getSettings();
            allowMixedContent();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            // -1 is WebSettings.LOAD_DEFAULT: use the cache by the usual HTTP rules and fetch from
            // the network otherwise.
            settings.setCacheMode(-1);

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            // The app cache path must be set before the app cache is turned on, and it points at
            // the application's cache directory.
            settings.setAppCachePath(appContext.getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);

            // This call only reads the current setting and changes nothing.
            settings.supportMultipleWindows();
            // 支持内容提供者访问
            settings.setAllowContentAccess(true);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setLoadsImagesAutomatically(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void allowMixedContent() {
        // setMixedContentMode exists only from Lollipop on, so older releases keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  android 5后允许加载 http和https混合的网页（解决办法）
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Copies by serializing to an in-memory byte array and reading it back, so the object graph
     * must be Serializable; null in gives null out.
     */
    public Object deepCopy(Object object) throws Exception {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

    private void readIntent() {
        Intent intent = getIntent();
        eventBean = (EventBean) intent.getSerializableExtra("expItemAd");
        try {
            shareBean = (EventBean) deepCopy(eventBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 when the launcher sent no "key_from", which matches none of the cases in reportSearch
        // or onReceivedTitle.
        fromType = intent.getIntExtra("key_from", -1);
        fullScreen = intent.getBooleanExtra("key_full_screen", false);

        // 添加header，
        String str = intent.getStringExtra("key_header");
        if ( str != null ) {
            // Expects exactly "name=value": for "X-Token=abc" headers becomes {X-Token: abc},
            // while "a=b=c" splits into three parts and "" or "abc" into one, so in those cases no
            // header is set.
            String[] kv = str.split("=");
            if ( kv != null && 2 == kv.length ) {
                headers = new HashMap<>();
                headers.put(kv[0], kv[1]);
            }
        }
    }

    /**
     * Fills the error view's image and text; showNetworkError calls it every time the error view
     * is shown.
     */
    public void setNetworkErrorView(View networkErrorView) {
        ImageView iv = $(networkErrorView, R.id.iv_empty);
        TextView tv = $(networkErrorView, R.id.tv_empty);
        Glide.with(networkErrorView.getContext()).load(R.drawable.ic_skin_no_wifi).into(iv);
        tv.setText(getString(R.string.skin_tip_no_wifi));
    }

    private void showNetworkError() {
        // The flag is set before views change so a later onPageFinished keeps the error view
        // instead of revealing the page.
        networkError = true;
        webContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        if (eventBean.isSearch) {
            applyBySogouView.setVisibility(View.GONE);
        }
        setNetworkErrorView(networkErrorView);
    }

    /**
     * Clears the flag so the next onPageFinished shows the page; the WebView itself is not
     * reloaded here.
     */
    private void hideNetworkError() {
        networkError = false;
        webContainer.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        if (eventBean.isSearch) {
            applyBySogouView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Destroys without detaching; the caller in initViews has already removed the view from its
     * container.
     */
    private void releaseWebViewOf(WebView webView) {
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Without version control the event URL is used unchanged. With it, an "info" parameter is
     * appended holding a device and user string that is TEA-encrypted and hex-encoded.
     */
    private String buildUrl(Context context) {
        if (!eventBean.hasVersionCtrl) {
            return eventBean.actUrl;
        }

        DeviceProfile deviceInfo2 = DeviceProfile.Holder.get(context);
        SettingsManager settingsManager = SettingsManager.getInstance();

        StringBuilder builder = new StringBuilder();
        String version = settingsManager.getSoftVersionName() + "."
                + settingsManager.getSoftVersionNo();
        // A 32-character device id: the IMEI fitted to 15 characters, then the Android id fitted
        // to 17, both through padZero.
        String aid = padZero(deviceInfo2.getImei(), 15)
                + padZero(deviceInfo2.getAndroidId(), 17);

        // Joined as "AID=...|VER=...|UID=...|NICK=...|SEX=..."; without a user every user field is
        // empty, and a gender of 2 also leaves SEX empty.
        String info = "AID=" + aid + "|VER=" + version + "|UID="
                + (user == null ? "" : !TextUtils.isEmpty(user.getUserId()) ? user.getUserId() : "")
                + "|NICK=" + (user == null ? "" : user.getName()) + "|SEX="
                + (user == null ? "" : (user.getGender() == 2 ? "" : Integer.toString(user.getGender())));

        // The key comes from the native proxy for index 5, and the info bytes and key bytes use
        // the platform default charset.
        String encryptKey = IMProxy.GetInstance().Security_GetEncryptKey(5);
        String result = BytesUtil.bytesToHex(TeaUtil.TeaEncrypt(info.getBytes(),
                encryptKey.getBytes()));

        builder.append(eventBean.actUrl);
        if (TextUtils.isEmpty(Uri.parse(eventBean.actUrl).getQuery())) {
            builder.append("?info=" + result);
        } else {
            builder.append("&info=" + result);
        }

        return builder.toString();
    }

    /**
     * Fits a value to exactly len characters: empty or null gives len zeros, shorter values get
     * trailing zeros and longer ones are cut. With len 5, "abc" gives "abc00", "abcdefg" gives
     * "abcde" and null gives "00000".
     */
    private String padZero(String value, int len) {
        String result = "";
        if (TextUtils.isEmpty(value)) {

            while (len-- > 0) {
                result += "0";
            }
        } else {
            int l = value.length();
            if (l == len) {
                result = value;
            } else if (l < len) {
                result = value;
                for (int i = 0; i < len - l; i++) {
                    result += "0";
                }

            } else if (l > len) {
                result = value.substring(0, len);
            }

        }

        return result;
    }

    @Override
    @JavascriptInterface
    public void showToast(String msg) {
        // Uses the application context, so the toast does not hold on to this activity.
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void shareTo(String url, String title, String desp) {
        shareBean.actShareTitle = title;
        shareBean.actShareUrl = url;
        shareBean.actShareSummary = desp;
        showShareMenu();
    }

    /**
     * Loads the thumbnail off the main thread, then builds a webpage message from shareBean and
     * sends it to the chosen scene; if no bitmap comes back, nothing is shared.
     */
    private void shareWebpage(final int scene) {
        dismissShareDialog();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // params[0] is shareBean.actSharePic, passed in through execute below.
                return loadBitmap(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                super.onPostExecute(image);
                if (image != null) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareBean.actShareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareBean.actShareTitle;
                    msg.description = shareBean.actShareSummary;

                    if (image != null && !image.isRecycled()) {
                        msg.setThumbImage(image);
                    }

                    ShareUtils.shareToWeixinNoListener(QQBrowserActivity.this, scene, msg);
                }
            }
        }.execute(shareBean.actSharePic);
    }

    private void shareToQZone() {
        dismissShareDialog();
        Bundle bundle = new Bundle();

        // req_type 1 together with title, summary, target URL and image forms the share bundle
        // read by the QZone share helper.
        bundle.putInt("req_type", 1);

        bundle.putString("title", shareBean.actShareTitle);
        bundle.putString("summary", shareBean.actShareSummary);
        bundle.putString("targetUrl", shareBean.actShareUrl);
        // Without a share picture, the app logo is written as share.png in the temporary directory
        // under the storage root, and that file path becomes the image.
        if (TextUtils.isEmpty(shareBean.actSharePic)) {
            String root = StorageUtil.getStorageRoot(this.getApplicationContext());
            String path = root + appContext.getString(R.string.sdcard_temp_path);
            String file = path + File.separator + "share.png";
            FileUtils.saveDrawableToFile(appContext.getResources().getDrawable(R.drawable.logo), file,
                    Bitmap.CompressFormat.PNG);
            bundle.putString("imageUrl", file);
        } else {
            bundle.putString("imageUrl", shareBean.actSharePic);
        }

        ShareUtils.shareToQzoneNoListener(this, bundle);
    }

    private void shareToQQ() {
        dismissShareDialog();
        Bundle params = new Bundle();
        params.putString("title", shareBean.actShareTitle);
        params.putString("targetUrl", shareBean.actShareUrl);
        params.putString("summary", shareBean.actShareSummary);
        params.putString("imageUrl", shareBean.actSharePic);
        // Same bundle keys as the QZone share plus an app name; the share picture URL is passed
        // even when empty.
        params.putString("appName", "QQ输入法");
        params.putInt("req_type", 1);
        try {
            ShareUtils.shareToQqNoListener(this, params);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * Also callable from page script. It builds a new bottom-aligned dialog each time, with rows
     * for each share target routed to onClick.
     */
    @JavascriptInterface
    public void showShareMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_share_menu, null,
                false);
        // A very large minimum width makes the menu content stretch to the dialog window's full
        // width.
        view.setMinimumWidth(10000);
        View rl_wxMoment = view.findViewById(R.id.rl_weixin);
        View rl_qzone = view.findViewById(R.id.rl_qqZone);
        View rl_wx = view.findViewById(R.id.rl_weixinFriend);
        View rl_line = view.findViewById(R.id.rl_line);
        View rl_line5 = view.findViewById(R.id.rl_line5);

        View rl_line2 = view.findViewById(R.id.rl_line2);
        View rl_line3 = view.findViewById(R.id.rl_line3);

        View rl_qq = view.findViewById(R.id.rl_qq);
        View rl_weibo = view.findViewById(R.id.rl_weibo);

        rl_wxMoment.setOnClickListener(this);
        rl_qzone.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_weibo.setOnClickListener(this);
        // Each target row and its divider are hidden when the matching app is not installed; the
        // Weibo row is also hidden by the Weixin check below.
        if (!ShareUtils.isWeixinInstalled(this)) {
            rl_wxMoment.setVisibility(View.GONE);
            rl_line.setVisibility(View.GONE);
            rl_wx.setVisibility(View.GONE);
            rl_line5.setVisibility(View.GONE);
        }

        if (!ShareUtils.isWeixinInstalled(this)) {
            rl_weibo.setVisibility(View.GONE);
            rl_line2.setVisibility(View.GONE);
        }

        if (!ShareUtils.isQqInstalled(this)) {
            rl_qq.setVisibility(View.GONE);
            rl_line3.setVisibility(View.GONE);
            rl_qzone.setVisibility(View.GONE);
        }

        if (!ShareUtils.isWeiboInstalled(this)) {
            rl_weibo.setVisibility(View.GONE);
            rl_line2.setVisibility(View.GONE);
        }

        shareDialog = new Dialog(this, R.style.ShareDialogTheme);
        shareDialog.setContentView(view);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.show();
    }

    /**
     * Safe to call before any menu was created; it only dismisses a dialog that is showing.
     */
    private void dismissShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    }

    /**
     * Runs on the background thread of shareWithImage; Glide's submit().get() blocks until the
     * picture arrives. It returns null when there is no context, no picture URL or the download
     * fails.
     */
    private Bitmap loadSharePicBitmap(Context context) {
        if (context == null) {
            return null;
        }

        try {
            if (shareBean != null && !TextUtils.isEmpty(shareBean.actSharePic)) {
                return Glide.with(context)
                        .asBitmap().load(shareBean.actSharePic).submit().get();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a square thumbnail on a white background from the URL; if that fails or yields
     * nothing, the bundled version logo is processed the same way instead.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap image = null;

        try {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Bitmap original = Glide.with(getApplicationContext()).asBitmap().load(url).submit().get();
                    image = ShareUtils.makeSquareThumbnail(ExpImageUtils.whiteBackground(original));
                    // The downloaded original is recycled once the thumbnail has been made from
                    // it.
                    original.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (image == null || image.isRecycled()) {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.version_logo);
                return ShareUtils.makeSquareThumbnail(ExpImageUtils.whiteBackground(logo));
            }

            return image;
        } catch (OutOfMemoryError e) {
            return image;
        }
    }

    @JavascriptInterface
    public String getAndroidId() {
        DeviceProfile deviceInfo2 = DeviceProfile.Holder.get(getApplicationContext());
        return padZero(deviceInfo2.getImei(), 15)
                + padZero(deviceInfo2.getAndroidId(), 17);
    }

    @Override
    @JavascriptInterface
    public String getVersion() {
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = InstalledAppListMonitor.getPackageInfo(getPackageManager(), appContext
                    .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    @JavascriptInterface
    public void emotionDownload(String pkgId) {
        EmotionDownloadDialogActivity.start(this, pkgId);
        // Replaces the default transition into the download dialog with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    @JavascriptInterface
    public void emotionDetail(String pkgId) {
        ThirdExpInfoActivity.start(this, pkgId);
    }

    /**
     * Downloads a picture given by page script and opens the crop screen on it. A second call for
     * a URL whose request is still tagged in RequestManager is ignored, so one URL is never
     * fetched twice at once.
     */
    @JavascriptInterface
    public void cropPic(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.makeText(this, "图片地址不可用！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (RequestManager.getInstance().hasTag(url)) {
            return;
        }

        Request request = new Request(appContext, url);
        request.setTag(url);
        request.addHeader("Cache-Control", "no-cache");
        request.setFromCache(true);

        // The file goes into the expression directory, named after the last URL path segment.
        final String filePath = buildCropPath(url);

        FileResponseHandler responseHandler = new FileResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onProgress(int current, int total, int progress) {
                super.onProgress(current, total, progress);
            }

            @Override
            public void onResult(FileEntity responseEntity) {
                // Only a non-empty saved path that passes checkImageValid opens the crop screen,
                // with request code 1002 handled in onActivityResult.
                if (responseEntity != null && !TextUtils.isEmpty(responseEntity.data)) {
                    String path = responseEntity.data;

                    boolean valid = checkImageValid(path);
                    if (valid) {
                        SkinDIYCropActivity.start(QQBrowserActivity.this, path, 1002);
                    }
                }
            }

            // Download errors are dropped with no message to the user.
            @Override
            public void onError(AppException ignored) {
            }
        };

        responseHandler.setDownloadPath(filePath);
        request.setCallback(responseHandler);
        RequestManager.getInstance().addRequest(request);
    }


    /**
     * Rejects an empty path and GIF files, showing a toast for each, because cropping expects a
     * still image.
     */
    private boolean checkImageValid(String path) {
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.skin_diy_img_empty);
            return false;
        }

        // 不支持gif
        if (com.tencent.qqpinyin.skinstore.helper.FileUtils.isGifFile(path, appContext)) {
            showToast(R.string.skin_diy_img_error);
            return false;
        }

        return true;
    }

    private String buildCropPath(String pic) {
        String name = "";

        if (!TextUtils.isEmpty(pic)) {
            if (pic.lastIndexOf("/") != -1) {
                name = pic.substring(pic.lastIndexOf("/") + 1);
            }
        }

        // 无文件名时用时间戳
        if (TextUtils.isEmpty(name)) {
            name = "" + System.currentTimeMillis();
        }

        return DouTuManager.getExpDir(this) + File.separator + name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes chain the DIY flow: 1002 (crop done) opens the filter screen with request
        // code 3, and 3 (filter done) opens the DIY screen and then closes this browser whatever
        // the result.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    SkinDIYActivity.startAction(this, 0, 0, 3, data.getExtras());
                }

                finish();
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    SkinDIYFilterActivity.start(this, data.getStringExtra("image"),
                            data.getIntExtra("color", Color.WHITE), 3);
                }
                break;
            case 1000:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                break;
            case 1001:
                // Result code 1 here means a skin is ready to try: it is looked up by the returned
                // id, or the first skin when no data comes back, and opened in the try screen if
                // found.
                if (resultCode == 1) {
                    SkinInfo skinInfo;

                    if (data == null) {
                        skinInfo = SkinManager.getInstance().getFirstSkin();
                    } else {
                        Long id = data.getLongExtra("id", -1L);
                        skinInfo = SkinManager.getInstance().getSkinById(id);
                    }

                    if (skinInfo != null) {
                        String skinId = String.valueOf(skinInfo.skinId);
                        SkinShareHelper.SkinShareInfo shareInfo = new SkinShareHelper.SkinShareInfo(skinId, skinInfo.previewPath,
                                skinInfo.skinType);
                        shareInfo.isSpecial = skinInfo.isCustomType();
                        shareInfo.isAltPingback = skinInfo.isSpecialType();
                        SkinHaveATryActivity.launch(this, shareInfo);
                    }
                }
                break;
        }
    }

    /**
     * 搜索
     */
    private void search(String blogId) {
        try {
            // The keyword is appended as is to the search base URL, which replaces the page in the
            // same WebView.
            String url = EventSearchWallpaper.SEARCH_RUL + blogId;
            if (webView != null) {
                webView.loadUrl(url);
            }

            hideKeyboard();
            reportSearch(blogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fromType 100 and 101 are reported, as primary and secondary; any other origin records
     * nothing.
     */
    private void reportSearch(String keyword) {
        switch (fromType) {
            case 100:
                ReportStats.getInstance().recordPrimary(keyword, keyword);
                break;
            case 101:
                ReportStats.getInstance().recordSecondary(keyword, keyword);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action is consumed even when the box is empty, so the keyboard
        // takes no further default action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = v.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                search(key);
            }

            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit. Clearing the box grays the search button, hides the clear icon and
        // reopens the keyboard so the user can type again.
        if (TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE);
            searchButton.setTextColor(colorGray);
            showKeyboard();
        } else {
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setTextColor(colorBlue);
        }
    }

    /**
     * The 300 ms delay gives the view time to be attached and focusable before the soft keyboard
     * is requested; inputMethodManager is set in search mode, the only mode with a search box.
     */
    private void showKeyboard() {
        if (showKeyboardRunnable == null) {
            showKeyboardRunnable = new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEditText, 0);
                }
            };
        }
        searchEditText.postDelayed(showKeyboardRunnable, 300);
    }

    private void hideKeyboard() {
        // Hiding waits 100 ms and checks the manager for null, since this can run after a search
        // from any caller.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEditText.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * Created while the activity is being built on the main thread, so its messages are handled
     * there; back() uses it to move work from the JavaScript thread to the UI thread.
     */
    Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == backWhat) {
                onBackPressed();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Page script cannot touch the WebView from its own thread, so the back action is posted to
     * backHandler and runs onBackPressed on the main thread.
     */
    @JavascriptInterface
    public void back() {
        backHandler.sendEmptyMessage(backWhat);
    }

    @JavascriptInterface
    public void jsfinish() {
        finish();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about each user interaction before normal activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
