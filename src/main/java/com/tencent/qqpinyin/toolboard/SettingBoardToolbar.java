/*
 * Toolbar layout that takes the candidate bar's place while it is shown. show hides the candidate
 * view, applies skin colors and, if the current event passes the time-window and click-limit
 * checks, fills the event area with either a title or a picture. Otherwise it hides that area,
 * registers a listener and asks EasterEventManager to fetch events. Pictures come from a local
 * file named after the URL, or are downloaded to that path first. hide reverses the candidate bar
 * changes and drops the listener. show must run before anything that reads skinHost, skinConfig or
 * actEvent.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EasterEventManager;
import com.tencent.qqpinyin.event.ShowActivityTask;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.widget.gifview.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SettingBoardToolbar extends QQRelativeLayout implements View.OnClickListener {

    private ImageView closeButton;
    private TextView editTextView;
    private ImageView editButton;
    private ToolboardSkin skinConfig;
    private TextView actContentView;
    private GifView actGifView;
    private ImageView actIconView;
    private BoardEventBean actEvent;

    private Context mContext;
    private View editContainer;
    private ToolboardManager boardListener;
    private View actContainer;
    private SkinComponents skinHost;

    public SettingBoardToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SettingBoardToolbar(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once inflation has finished, and later methods assume these
        // references are non-null.
        initViews();
        super.onFinishInflate();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.left_close);
        editTextView = ((TextView) findViewById(R.id.tv_edit_toolbar));
        editButton = (ImageView) findViewById(R.id.toolbar_edit_btn);
        editContainer = findViewById(R.id.toolbar_edit_container);
        actContentView = (TextView) findViewById(R.id.tv_act_content);
        actContainer = findViewById(R.id.act_container);
        actGifView = (GifView) findViewById(R.id.gf_act_content);
        actIconView = (ImageView) findViewById(R.id.iv_act_icon);
        // Focus on the edit container is mirrored as the pressed state of both the icon and the
        // label, so keyboard focus looks the same as a touch press.
        editContainer.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editButton.setPressed(hasFocus);
                editTextView.setPressed(hasFocus);
            }
        });
        closeButton.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        actContentView.setOnClickListener(this);
        actGifView.setOnClickListener(this);
        actIconView.setOnClickListener(this);
    }

    /**
     * Undoes show's changes to the candidate bar and clears the event listener that show may have
     * registered, so later fetch results no longer refresh this toolbar.
     */
    public void hide() {
        // 工具栏隐藏时显示候选条 IClose，显示候选条
        View candidateContainer = skinHost.getAnimator().getCandidateView();
        if (candidateContainer != null) {
            candidateContainer.setVisibility(View.VISIBLE);
        }
        CandidateController candidate = skinHost.getAnimator().getCurrentCandidate();
        if (candidate != null) {
            candidate.updateICloseState(true);
        }
        if (Build.VERSION.SDK_INT < 11) {
            skinHost.getAnimator().getCandidateView().invalidate();
        }
        // GONE removes the toolbar from layout, while show's INVISIBLE on the candidate view keeps
        // that view's space reserved.
        setVisibility(View.GONE);
        EasterEventManager.getInstance().setListener(null);
    }

    /**
     * The candidate handling uses the skinHost parameter, because the field is assigned only
     * afterwards. applyTheme and the event methods rely on the field.
     */
    public void show(SkinComponents skinHost, ToolboardManager boardListener) {
        this.boardListener = boardListener;
        //隐藏候选条
        View candidateContainer = skinHost.getAnimator().getCandidateView();
        if (candidateContainer != null) {
            candidateContainer.setVisibility(View.INVISIBLE);
        }
        //候选条IClose隐藏
        CandidateController candidate = skinHost.getAnimator().getCurrentCandidate();
        if (candidate != null) {
            candidate.updateICloseState(false);
        }
        if (Build.VERSION.SDK_INT < 11) {
            View candidateView = skinHost.getAnimator().getCandidateView();
            if (candidateView != null) {
                candidateView.invalidate();
            }
        }
        this.skinHost = skinHost;
        // The skin config is fetched again on every show, so a skin change is picked up the next
        // time the toolbar appears.
        skinConfig = UiUtils.getToolBoardView(getContext());
        applyTheme();

        // checkActivity also stores the current event in actEvent, which refreshAct and the click
        // handlers then read.
        if (checkActivity()) {
            refreshAct();
            actContainer.setVisibility(View.VISIBLE);
        } else {
            actContainer.setVisibility(View.GONE);
            EasterEventManager inst = EasterEventManager.getInstance();
            // When no valid event is cached, the area stays hidden until eventListener gets a
            // result of 0 and the fetched event passes validation.
            inst.setListener(eventListener);
            inst.fetchEventsSync();
        }
        // On API levels above 12, a detach listener calls hide, so the candidate bar is restored
        // even if the toolbar leaves the window without an explicit hide.
        if (Build.VERSION.SDK_INT > 12) {
            registerAttachListener();
        }
    }

    private void registerAttachListener() {
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                hide();
            }
        });
    }

    /**
     * Tints the close icon and the edit border from the skin's icon and pressed colors and gives
     * the edit label a matching pressed color state list. The bar background follows the same rule
     * as the panel title bars. This method also makes the toolbar and its edit container visible.
     */
    private void applyTheme() {
        Resources res = mContext.getResources();
        float scale = ScreenScaler.getMinScale();
        int color = skinConfig.getIconColor();
        int bkColor = skinConfig.getIconPressedColor();
        Drawable closeDrawable = BitmapHelper.createScaledStatefulDrawable(mContext, R.drawable.toolbar_left_close, color,
                bkColor, scale, 60, 60);
        closeButton.setImageDrawable(closeDrawable);

        // The same decoded border bitmap is tinted twice, once with the icon color for the normal
        // state and once with the pressed color, and both are combined into a pressed selector.
        Bitmap border = BitmapFactory.decodeResource(res, R.drawable.toolbar_edit_bg);
        Drawable normal = new BitmapDrawable(res, BitmapHelper.tintBitmap(border, skinConfig.getIconColor()));
        Bitmap pressed;

        pressed = BitmapHelper.tintBitmap(border, skinConfig.getPressedColor());

        Drawable drawable = new BitmapDrawable(res, pressed);
        StateListDrawable d3 = ColorBlendUtils.createPressedSelector(normal, drawable);
        editButton.setImageDrawable(d3);

        //编辑
        ColorStateList csl = ColorBlendUtils.createPressedColorStateList(skinConfig.getIconColor(), skinConfig.getPressedColor());
        editTextView.setTextColor(csl);
        editTextView.setTypeface(skinConfig.getTypeface());
        editTextView.setText(R.string.toolbar_custom_label);

        Drawable bg1 = null;
        if (BoardSwitches.defaultSkinActive) {
            bg1 = new ColorDrawable(NightModeFilter.tintColor(0xffffffff));
        } else {
            if (skinConfig != null)
                bg1 = new ColorDrawable(skinConfig.getBarBackgroundColor());
            else
                bg1 = null;
        }
        DeprecatedViewHelper.setBackground(this, bg1);
        if (editContainer != null) {
            editContainer.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
        View top_line = findViewById(R.id.v_setting_board_top_line);
        View bottom_lin = findViewById(R.id.v_setting_board_bottom_line);
        // Dividers use a fixed gray passed through the night mode tint on the default skin, and
        // the skin's divider color otherwise.
        int lineColor = NightModeFilter.tintColor(0xffbfc5d1);
        if (!BoardSwitches.isDefaultSkinActive()) {
            lineColor = skinConfig.getDividerColor();
        }
        if (bottom_lin != null) {
            bottom_lin.setBackgroundColor(lineColor);
        }
        if (top_line != null) {
            top_line.setBackgroundColor(lineColor);
        }
    }

    /**
     * A non-empty title takes priority. The picture is loaded only when actTitle is null or empty.
     */
    private void refreshAct() {
        if (!TextUtils.isEmpty(actEvent.actTitle)) {
            showActTitle();
        } else {
            loadActPicture();
        }
    }

    /**
     * The local file name is the URL's last path segment, slash included. For a URL ending in
     * "/a/b.gif" the path is the storage root plus the temp directory plus "/b.gif". An existing
     * file is shown directly; if opening it throws FileNotFoundException, the method falls through
     * to a fresh download.
     */
    private void loadActPicture() {
        actIconView.setVisibility(View.GONE);
        actContentView.setVisibility(View.GONE);
        String url = actEvent.actPicUrl;
        String path = StorageUtil.getStorageRoot(mContext) +
                getResources().getString(R.string.sdcard_temp_path) + url.substring(url.lastIndexOf("/"));
        File file = new File(path);
        if (file.exists()) {
            try {
                showPicture(path);
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Request request = new Request<>(mContext, url);
        request.cacheName = url;
        // The request skips the cache and writes to the computed path. downloadCallback is one
        // shared instance, so the most recent call's path is the one it holds.
        request.setFromCache(false);
        downloadCallback.setDownloadPath(path);
        request.setCallback(downloadCallback);
        RequestManager.getInstance().addRequest(request);
    }

    protected void showPicture(String path)
            throws FileNotFoundException {
        // The choice between GIF and bitmap rests only on a case-sensitive ".gif" suffix. For
        // GIFs, the display size scales from the smaller keyboard dimension: a base of 0.5 gives
        // 24 by 28.
        if (path.endsWith(".gif")) {
            actIconView.setVisibility(View.GONE);
            float base = Math.min(UiUtils.getKeyboardHeight(getContext()),
                    UiUtils.getKeyboardWidth(getContext()));
            actGifView.setShowDimension((int) (base * 48), (int) (base * (56)));
            FileInputStream fis = new FileInputStream(path);
            actGifView.setGifImage(fis);
            actGifView.setVisibility(View.VISIBLE);
        } else {
            actGifView.setVisibility(View.GONE);
            Bitmap bm = BitmapFactory.decodeFile(path);
            // The bitmap is scaled to two thirds of the candidate view height while keeping its
            // aspect ratio. Example: a height of 120 gives 80, so a 300 by 150 image becomes 160
            // by 80. The source is recycled only when scaling produced a new bitmap.
            int height = (int) (2 * skinHost.getAnimator().getCandidateView().getHeight() / 3.0f);
            float width = 1.0f * bm.getWidth() * height / bm.getHeight();
            Bitmap scaled = Bitmap.createScaledBitmap(bm, (int)width, height, true);
            if (scaled != bm) bm.recycle();
            actIconView.setVisibility(View.VISIBLE);
            actIconView.setImageBitmap(scaled);
        }
    }

    private void showActTitle() {
        actGifView.setVisibility(View.GONE);
        int color1 = skinConfig.getAccentColor();
        actContentView.setTextColor(color1);
        // The leading space separates the text from the left compound icon set below.
        actContentView.setText(" " + actEvent.actTitle);
        float base = Math.min(UiUtils.getKeyboardHeight(getContext()),
                UiUtils.getKeyboardWidth(getContext()));
        Drawable icon = BitmapHelper.createScaledTintedDrawable(mContext, "skin_configer/board/xxdpi/ic_event_notification.png",
                color1, base, 40);
        actContentView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // The pill background uses the accent color at 10% alpha normally and 40% when pressed,
        // with a fixed corner radius of 40.
        Drawable n = createRoundDrawable(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(skinConfig.getAccentColor(), 0.1f));
        Drawable p = createRoundDrawable(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(skinConfig.getAccentColor(), 0.4f));
        Drawable bg = ColorBlendUtils.createPressedSelector(n, p);
        DeprecatedViewHelper.setBackground(actContentView, bg);
        actContentView.setVisibility(View.VISIBLE);
    }

    private GradientDrawable createRoundDrawable(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(40);
        d.setColor(color);
        return d;
    }

    private boolean checkActivity() {
        actEvent = EasterEventManager.getInstance().getCurrentEvent();
        return isEventValid();
    }

    private boolean isEventValid() {
        if (actEvent == null) return false;
        if (!isInDuration()) return false;
        if (!hasTimesLeft()) return false;
        return true;
    }

    /**
     * actDuration is "start;end" in epoch seconds, compared against the current time in seconds. A
     * null duration counts as always active. With "100;200", a now of 150 gives true, 200 gives
     * false because the bounds are strict, and 250 resets the stored activity and returns false.
     */
    private boolean isInDuration() {
        String duration = actEvent.actDuration;
        if (duration == null) return true;
        try {
            long now = System.currentTimeMillis() / 1000;
            String[] timeArray = duration.split(";");
            long[] timeLong = {Long.parseLong(timeArray[0]), Long.parseLong(timeArray[1])};
            if (now > timeLong[1]) {
                clearExpiredEvent();
            }
            if (now > timeLong[0] && now < timeLong[1]) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            //无法解析时总是显示
            return true;
        }
    }

    private void clearExpiredEvent() {
        ShowActivityTask.resetActivity();
    }

    /**
     * An actTimes of -1 means unlimited. Otherwise the single stored click count is subtracted, so
     * with actTimes 3 and 3 recorded clicks the result is 0 and the event is invalid.
     */
    private boolean hasTimesLeft() {
        if (actEvent.actTimes == -1) return true;
        int used = SettingsManager.getInstance().getEventClickTimes();
        int left = actEvent.actTimes - used;
        return left > 0;
    }

    /**
     * On success, the file named by fileEntity.data is shown. Errors are ignored, so the icon and
     * text views that loadActPicture hid stay hidden.
     */
    private FileResponseHandler downloadCallback = new FileResponseHandler() {
        @Override
        public void onResult(FileEntity fileEntity) {
            if (fileEntity != null && !TextUtils.isEmpty(fileEntity.data))
                try {
                    showPicture(fileEntity.data);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
        }

        @Override
        public void onError(AppException paramAppException) {

        }
    };

    private EasterEventManager.EventResultListener eventListener = new EasterEventManager.EventResultListener() {
        @Override
        public void onResult(int status) {
            // Status 0 is treated as a completed fetch. The event is then validated again before
            // the area is filled and shown.
            if (status == 0 && checkActivity()) {
                refreshAct();
                actContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the toolbar itself, so none passes on to the parent
        // views.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_content:
            case R.id.iv_act_icon:
            case R.id.gf_act_content:
                // The action runs first, then the click counter is incremented and validity is
                // checked with the new count. With actTimes 1, the first click opens the target
                // and then hides the event area.
                onActClick();
                int usedTimes = SettingsManager.getInstance().getEventClickTimes();
                SettingsManager.getInstance().setEventClickTimes(usedTimes + 1);
                if (!isEventValid()) {
                    actContainer.setVisibility(View.GONE);
                }
                PingbackLogger.logEvent(new String[]{"c4"});
                break;
            case R.id.left_close:
                closeToolbar();
                break;
            case R.id.toolbar_edit_container:
                onEditClick();
                PingbackLogger.logEvent(new String[]{"c3"});
                break;
        }
    }

    private void onActClick() {
        // urlType 0 opens actUrl with an external ACTION_VIEW intent, and 1 opens the in-app
        // browser. Any other value does nothing, although the click is still counted.
        switch (actEvent.urlType) {
            case 0:
                openUrl(actEvent.actUrl);
                break;
            case 1:
                openBrowser();
                break;
        }
    }

    private void onEditClick() {
        // The hint text is cleared at once, while the board switch is posted so that it runs after
        // the current click handling has returned.
        skinHost.getAnimator().setHintText(false, (CharSequence) "");
        post(new Runnable() {
            @Override
            public void run() {
                boardListener.switchBoard(17);
            }
        });
    }

    private void closeToolbar() {
        ToolboardManager.dismissBoard();
    }

    private void openUrl(String browserUrl) {
        // Parsing and launch failures, such as having no activity for the URI, are caught and
        // printed, so a bad URL does not crash the input method.
        try {
            Uri uri = Uri.parse(browserUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            if (!TextUtils.isEmpty(browserUrl) && browserUrl.startsWith("http")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBrowser() {
        // The toolboard is closed, the keyboard hidden and candidates cleared before the browser starts.
        ToolboardManager.dismissBoard();
        skinHost.getInputController().hideInputView();
        skinHost.getAnimator().clearCandidates();
        QQBrowserActivity.startWithBoard(getContext(), actEvent, actEvent.isBrowserProcess);
    }

}
