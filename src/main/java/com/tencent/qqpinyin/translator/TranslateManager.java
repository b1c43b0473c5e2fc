/*
 * Drives the input method's translation bar, which has an edit box whose text is sent for
 * translation, a language button that opens a picker dialog, and one action button whose meaning
 * follows the state field. Edits reach the text watcher, which debounces them before calling
 * translate. translate maps the saved language choice to a pair and either calls requestTranslate
 * or, while a request is in flight, stores the newest text in pendingText. Request callbacks
 * switch the spinner and action button and send what-codes 1, 2 (carrying the result string) and 3
 * to the Handler given through setHandler. After a response, queued text is sent 500 ms later
 * through delayedTranslate. One shared instance holds every view reference and flag, so createView
 * must run before any method that touches views.
 */
package com.tencent.qqpinyin.translator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.ReportEncoder;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.voice.DownloadInfo;
import com.tencent.qqpinyin.voice.VoiceSettingDialogManager;
import com.tencent.qqpinyin.widget.CustomServiceDialog;
import com.tencent.qqpinyin.translator.LoadingView;
import com.tencent.qqpinyin.widget.NoMenuEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

import org.json.JSONObject;

/**
 * Lazily created singleton; the bar's views, request and flags all live on this single instance.
 */
public class TranslateManager {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed object.
     */
    private static volatile TranslateManager instance;
    /**
     * Receives what-codes 1 (request started), 2 (result in obj) and 3 (failure), and also runs
     * the delayedTranslate retries; set through setHandler.
     */
    Handler handler;

    static Context appContext = QQPYInputMethodApplication.getApplictionContext();

    TranslateLayout translateLayout;
    TextView languageButton;
    TextView okButton;
    NoMenuEditText editText;
    StateListDrawable normalBackground;
    StateListDrawable disabledBackground;
    SkinComponents inputContext;

    /**
     * Selects what onOkClicked does and which label the action button shows; holds one of the four
     * constants below.
     */
    int state;
    private final int stateOk = 0;
    private final int stateCancel = 1;
    private final int stateClose = 2;
    private final int stateRetry = 3;
    ColorStateList cancelTextColor;
    ColorStateList okTextColor;


    /**
     * Last result string delivered to the handler, returned by getResult and emptied by reset and
     * clearInput.
     */
    String result = "";
    private String imei = "";
    /**
     * Created here so that reset and clearInput can call cancel before the first translation; each
     * requestTranslate replaces it, so cancel reaches only the latest request.
     */
    Request<TranslateResult> request = new Request<TranslateResult>(appContext, Request.RequestMethod.POST, null, null);
    /**
     * Request progress: 0 idle or cancelled, 1 in flight (set in onStart), 2 result delivered, 3
     * failed.
     */
    int status = 0;
    /**
     * Queued {text, fromLang, toLang} triple; only the newest one is kept, since each translate
     * call during a request overwrites it.
     */
    String pendingText[] = null;
    /**
     * Guards the read-and-clear of pendingText in sendPendingTranslate against a concurrent store
     * in translate.
     */
    Object lock = new Object();

    boolean open = false;
    boolean enabled = true;
    /**
     * Text seen by the previous afterTextChanged call, used to detect empty/non-empty transitions
     * and to skip callbacks that did not change the text.
     */
    private String lastText = "";

    private TranslateManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing callers from each building one.
     */
    public static TranslateManager getInstance() {
        if (instance == null) {
            synchronized (TranslateManager.class) {
                if (instance == null) {
                    instance = new TranslateManager();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the query and the encoded body for one translation and queues it on RequestManager;
     * progress and results come back through the callback object cb defined first.
     */
    private void requestTranslate(final String text, final String fromLang, final String toLang) {

        TranslateRequest cb = new TranslateRequest() {

            @Override
            public void onStart() {
                // From this point status is 1, so later translate calls queue their text in
                // pendingText instead of sending a second request.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                okButton.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
                status = 1;
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                okButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                // A CANCEL error comes from request.cancel in reset or clearInput; the bar returns
                // to idle and drops queued text without showing an error or the retry label.
                if (e.type == AppException.ErrorType.CANCEL) {
                    status = 0;
                    pendingText = null;
                } else {
                    // Any other failure turns the action button into Retry, so onOkClicked resends
                    // the current edit text; the toast carries the error type's ordinal.
                    okButton.setText(R.string.retry);
                    state = stateRetry;
                    okButton.setTextColor(cancelTextColor);
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    String msg = appContext.getResources().getString(R.string.translate_error_msg) + "(" + e.type.ordinal() + "";
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                    status = 3;
                    // Queued text typed during the failed request is still sent 500 ms later;
                    // sendPendingTranslate returns at once if nothing is queued.
                    handler.postDelayed(delayedTranslate, 500);
                }
            }

            @Override
            public void onResult(TranslateResult result) {
                super.onResult(result);
                okButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                if (result != null) {
                    // The response is run through the same encoder that wrapped the request; when
                    // decodeResponse returns null the raw content is used as the result.
                    byte[] decoded = textFilter.decodeResponse(result.content.getBytes());
                    String str;
                    if (decoded == null) {
                        str = result.content;
                    } else {
                        str = new String(decoded);
                    }
                    // If the user cleared the box while the request was running, a blank result is
                    // delivered so that stale text is not shown.
                    if (editText.getEditableText().length() == 0) {
                        str = "";
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = str;
                        // The result field changes only when a handler is set, so getResult keeps
                        // the previous value otherwise.
                        TranslateManager.this.result = str;
                        handler.sendMessage(msg);
                    }
                    status = 2;
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    status = 3;
                }

                // Text that was queued while this request ran is sent next, after a 500 ms delay.
                if (pendingText != null) {
                    // An empty queued text needs no network call, so an empty result is delivered
                    // at once by re-entering onResult; pendingText is nulled first so that this
                    // nested call does not take the branch again.
                    if (pendingText[0].isEmpty()) {
                        pendingText = null;
                        onResult(new TranslateResult());
                    } else {
                        handler.postDelayed(delayedTranslate, 500);
                    }
                }
            }
        };

        // Empty text is answered synchronously with an empty result; onStart is not called and no
        // request is created, so status goes straight to 2.
        if (text.isEmpty()) {
            cb.onResult(new TranslateResult());
            return;
        }

        // Query parameters, in order; each becomes key=value in the URL-style string joined below.
        List<KeyValue> extras = new ArrayList<KeyValue>();
        KeyValue e = new KeyValue();
        e.setKey("key");
        e.setValue("");
        extras.add(e);

        e = new KeyValue();
        e.setKey("from");
        e.setValue(fromLang);
        extras.add(e);

        e = new KeyValue();
        e.setKey("");
        e.setValue(toLang);
        extras.add(e);

        e = new KeyValue();
        e.setKey("type");
        e.setValue(1);
        extras.add(e);

        e = new KeyValue();
        e.setKey("domain");
        e.setValue(0);
        extras.add(e);

        // The device id is looked up once and cached in imei for later requests.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceProfile.Holder.get(appContext).getImei();
        }

        e = new KeyValue();
        e.setKey("imei");
        e.setValue(imei);
        extras.add(e);

        e = new KeyValue();
        e.setKey("timestamp");
        e.setValue("" + System.currentTimeMillis());
        extras.add(e);

        e = new KeyValue();
        e.setKey("category");
        e.setValue(20180);
        extras.add(e);

        e = new KeyValue();
        e.setKey("");
        e.setValue(sogouId);
        extras.add(e);

        e = new KeyValue();
        e.setKey("appid");
        e.setValue("YOUR_APP_ID");
        extras.add(e);

        e = new KeyValue();
        e.setKey("appkey");
        e.setValue("");
        extras.add(e);

        e = new KeyValue();
        e.setKey("package_name");
        e.setValue("");
        extras.add(e);

        // content_no is the Adler-32 checksum of the text bytes in the platform default charset.
        Adler32 adler32 = new Adler32();
        adler32.update(text.getBytes());
        adler32.getValue();
        e = new KeyValue();
        e.setKey("content_no");
        e.setValue(adler32.getValue());
        extras.add(e);

        List<KeyValue> postBody = new ArrayList<KeyValue>();
        e = new KeyValue();
        e.setKey("content");
        e.setValue(text);
        postBody.add(e);

        // Joins the pairs as key=value& and then drops the last '&'; extras holds 13 entries here,
        // so the deleteCharAt always has a character to remove.
        StringBuilder sb = new StringBuilder();
        for (KeyValue key : extras) {
            sb.append(key.getKey());
            sb.append("=");
            sb.append(key.getValue());
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        String url = sb.toString();

        String post = "";
        try {
            // The body is the text URL-encoded as UTF-8 after the content= prefix.
            post = "content=" + URLEncoder.encode(new String(text.getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // A fresh Request is made per call, because the field is what reset and clearInput cancel.
        request = new Request<TranslateResult>(appContext, Request.RequestMethod.POST, null, null);
        request.url = "https://translator.speech.evrovan.com/index.mt?" + url;
        request.postContent = post;
        request.setCallback(cb);
        // With retries off, a failed call goes straight to onError, which sets up its own retry
        // label and delayed resend.
        request.setRetryEnabled(false);

        // the translator request is encoded and sent through the proxy endpoint
        String newUrl = textFilter.buildQueryString("https://translator.speech.evrovan.com/index.mt", url, post.getBytes());
        request.url = "https://get.evrovan.com/q";
        request.postContent = newUrl;
        // The encoded string from buildQueryString wraps the target endpoint, the query and the
        // post bytes into one body for the proxy URL set just above.
        RequestManager.getInstance().addRequest(request);
    }


    /**
     * Resets status to idle so that a newly attached handler does not inherit an in-flight state.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        status = 0;
    }

    /**
     * Maps the saved language index (0 to 5) to a language pair; for any other index it returns
     * without sending anything.
     */
    public void translate(String text) {
        String fromLang;
        String toLang;

        switch (SettingsManager.getInstance().getTranslateLanguage()) {
            case 0:
                fromLang = "";
                toLang = "";
                break;
            case 1:
                fromLang = "";
                toLang = "";
                break;
            case 2:
                fromLang = "";
                toLang = "";
                break;
            case 3:
                fromLang = "";
                toLang = "";
                break;
            case 4:
                fromLang = "";
                toLang = "";
                break;
            case 5:
                fromLang = "";
                toLang = "";
                break;
            default:
                return;
        }

        // While a request is in flight the text is only queued; onResult or onError sends it 500
        // ms after that request ends.
        if (status == 1) {
            synchronized (lock) {
                pendingText = new String[]{text, fromLang, toLang};
            }
        } else {
            requestTranslate(text, fromLang, toLang);
        }
    }

    public String getResult() {
        return result;
    }

    /**
     * Drops any scheduled resend and cancels the current request; its CANCEL error then clears
     * pendingText and status through onError.
     */
    public void reset() {
        handler.removeCallbacks(delayedTranslate);
        request.cancel(true);
        status = 0;
        lastText = "";
        result = "";
    }


    /**
     * Posted 500 ms after a response or failure to send text queued during that request.
     */
    Runnable delayedTranslate = new Runnable() {

            @Override
            public void run() {
                sendPendingTranslate();
            }

    };

    /**
     * Sends the queued triple, if there is one, by calling requestTranslate directly, which skips
     * the language lookup and the status check.
     */
    private void sendPendingTranslate() {

        if (pendingText == null) {
            return;
        }

        // While the debounce timer is pending it will call translate with the newest text itself,
        // so the queued text is left in place and nothing is sent now.
        if (delayTimer != null) {
            return;
        }

        String text[];

        // pendingText is checked again under the lock because it may have been cleared since the
        // first, unlocked check.
        synchronized (lock) {
            if (pendingText == null) {
                return;
            }
            text = pendingText;
            pendingText = null;
        }
        requestTranslate(text[0], text[1], text[2]);
    }

    /**
     * Hides the clear icon, stops pending work and empties the box; if the watcher is attached,
     * setText("") also runs afterTextChanged, which switches to Cancel and translates the empty
     * text.
     */
    public void clearInput() {
        clearImage.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(delayedTranslate);
        request.cancel(true);
        editText.setText("");
        status = 0;
        lastText = "";
        result = "";
    }

    /**
     * Acts on the action button according to state: OK commits and clears, Cancel closes the bar,
     * Close turns the translator off, Retry resends the current text.
     */
    public void onOkClicked() {
        if (state == stateOk) {
            // The watcher is detached while the box is cleared, so the empty text does not trigger
            // reset, an empty translation or the button-state changes in afterTextChanged.
            editText.removeTextChangedListener(textWatcher);
            clearInput();
            // Ends the host field's composing region so that the text already placed there stays;
            // the connection can be null, hence the check.
            if(inputContext.getInputController().getInputConnection() != null){
                inputContext.getInputController().getInputConnection().finishComposingText();
            }
            // Message 5046 is posted to the input method's message handler before the bar switches
            // to Cancel.
            inputContext.getMessageHandler().handleCallback(5046,0,0);
            state = stateCancel;
            okButton.setText(R.string.cancel);
            okButton.setTextColor(cancelTextColor);
            editText.addTextChangedListener(textWatcher);
            ToolboardManager.dismissBoard();
        } else if (state == stateCancel) {
            setTranslateOpen(false);
        } else if (state == stateClose) {
            inputContext.getInputController().setTranslatorEnabled(false);
            inputContext.getAnimator().getToolbar().refreshItem(20);
            ToolboardManager.dismissBoard();
        } else if (state == stateRetry) {
            // Retry re-enters translate with whatever the box holds now, not the text that failed.
            translate(editText.getEditableText().toString());
        }
    }


    private final String toolbarKey = "all_p_all_toolbar";
    private final String buttonKey = "btn_q";

    /**
     * Shared click handler for the bar's views, the language dialog's container and cancel views
     * and each language row, dispatched on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.clear_img:
                    clearInput();
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    break;
                case R.id.language_btn:
                    setTranslateOpen(true);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    showLanguageDialog();
                    break;
                case R.id.ok_btn:
                    if (state == stateOk) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }else if(state == stateCancel){
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }else if(state == stateClose){
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }
                    onOkClicked();
                    break;
                case R.id.edit_text:
                    if (!open) {
                        setTranslateOpen(true);
                    }
                    break;
                case R.id.container:
                case R.id.cancel:
                    // The dismissal is posted to the dialog's decor view, so it runs after the
                    // current click has been handled.
                    if (languageDialog != null && languageDialog.isShowing()) {
                        languageDialog.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                languageDialog.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.language_list_item:
                    // Row position stored by LanguageAdapter.getView under id_view_position.
                    int position = (int) view.getTag(R.id.id_view_position);

                    // autoInstall serves as the selected flag: only the tapped row keeps it, and
                    // the adapter draws the check mark from it.
                    for (int i = 0; i < languageList.size(); i++) {
                        if (i == position) {
                            languageList.get(i).autoInstall = true;
                        } else {
                            languageList.get(i).autoInstall = false;
                        }
                    }
                    languageButton.setText(languageList.get(position).name);
                    SettingsManager.getInstance().setTranslateLanguage(position);
                    languageAdapter.notifyDataSetChanged();
                    languageDialog.dismiss();
                    boolean isDefaultShxue = false;
                    boolean isDefaultTwowj = false;
                    // The current panel's keyboard type, 14 or 12, decides which saved shortcut
                    // (if any) is fired below.
                    if (inputContext.getThemeLoader().getCurrentPanel().getKeyboardType() == 14) {
                        isDefaultShxue = true;
                    }
                    if (inputContext.getThemeLoader().getCurrentPanel().getKeyboardType() == 12) {
                        isDefaultTwowj = true;
                    }

                    // Choosing position 1 while type 14 is not active fires shortcut A; choosing
                    // another position while type 14 is active, or any choice under type 12, fires
                    // shortcut B; a saved value of 0 means nothing is sent.
                    if (isDefaultShxue == false && position == 1) {
                        int openA = SettingsManager.getInstance().getShortcutA();
                        if (openA != 0) {
                            // The high byte of the saved shortcut is the first argument and the
                            // low byte, ORed with the orientation mode, is the second; for example
                            // 0x0203 gives 2 and 3 | orientation.
                            inputContext.getMessageHandler().handleCallback(1011, (openA & 0xff00) >> 8, openA & 0x0ff | inputContext.getInputController().getOrientationMode());
                        }
                    } else if ((isDefaultShxue && position != 1) || isDefaultTwowj) {
                        int openB = SettingsManager.getInstance().getShortcutB();
                        if (openB != 0) {
                            inputContext.getMessageHandler().handleCallback(1011, (openB & 0xff00) >> 8, openB & 0x0ff | inputContext.getInputController().getOrientationMode());
                        }
                    }
                    // Existing input is translated again with the newly chosen language; an empty
                    // box sends nothing.
                    String input = editText.getEditableText().toString();
                    if (!input.isEmpty()) {
                        getInstance().translate(input);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the six picker entries in setting-index order, with autoInstall set only on the entry
     * that matches the saved language index.
     */
    private ArrayList<DownloadInfo> buildLanguageList() {
        int select = SettingsManager.getInstance().getTranslateLanguage();
        ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
        String[] langs = new String[]{"", "", "", "", "", ""};
        for (int i = 0; i < langs.length; i++) {
            boolean autoInstall = false;
            if (select == i) {
                autoInstall = true;
            }
            DownloadInfo info = new DownloadInfo(
                    langs[i],
                    "",
                    autoInstall,
                    0
            );
            list.add(info);
        }
        return list;
    }


    ArrayList<DownloadInfo> languageList;
    LanguageAdapter languageAdapter;
    CustomServiceDialog languageDialog = null;


    /**
     * Dismisses the language dialog only if it is showing; the reference is kept.
     */
    public void dismissLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
        }
    }


    /**
     * When the translator is active and the bar open, runs the action for the current state and
     * then closes the bar.
     */
    public void closeTranslate() {
        boolean translateActive = DefaultInputController.isTranslatorActive();
        if (translateActive && open) {
            onOkClicked();
            setTranslateOpen(false);
        }
    }

    /**
     * Only events whose key2 and keyOrientation are both 0 count; such an event, while the bar is
     * open and in the OK state, commits the translation as the OK button would.
     */
    public void onInputEvent(int keyType,int key1,int key2,int keyOrientation,int keyState ,int status) {

        if (key2 != 0 || keyOrientation != 0) {
            return;
        }

        boolean translateActive = DefaultInputController.isTranslatorActive();
        if (translateActive && open && state == stateOk) {
            onOkClicked();
        }
    }


    /**
     * A dialog that is still showing is dismissed and replaced, so that only one language dialog
     * exists at a time.
     */
    public void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
            languageDialog = null;
        }

        final Context context = inputContext.getContext();
        final View iv = LayoutInflater.from(context).inflate(R.layout.tranlate_select_language, null);
        ListView listView = (ListView) iv.findViewById(R.id.list);
        View rootView = iv.findViewById(R.id.container);
        TextView titleView = (TextView) iv.findViewById(R.id.title);
        titleView.setText(R.string.translate_dialog_title);
        rootView.setOnClickListener(clickListener);
        View cancel = iv.findViewById(R.id.cancel);
        AutoLayoutResolver.applyScaled(cancel);
        cancel.setOnClickListener(clickListener);
        languageList = buildLanguageList();
        languageAdapter = new LanguageAdapter(context, languageList, clickListener);
        listView.setAdapter(languageAdapter);
        int[] screenSize = ScreenAspectChecker.getScreenSize(appContext, false);
        float height = appContext.getResources().getDimension(R.dimen.voice_list_item_height);
        // Needed height is the item height times the item count plus 3 (2 + 1 extra rows); for six
        // items that is nine rows, and if this exceeds the screen height the list is cut to the
        // screen height minus three rows.
        int maxHeight = (int) (height * (languageAdapter.getCount() + 2 + 1));
        if (maxHeight > screenSize[1]) {
            ((LinearLayout.LayoutParams) listView.getLayoutParams()).height = (int) (screenSize[1] - height * 3);
        }

        // Styles the cancel view as a list row whose label is the cancel string.
        VoiceSettingDialogManager.bindItem(new DownloadInfo(
                appContext.getResources().getString(R.string.cancel),
                "",
                false,
                3), cancel);
        // The dialog is attached to the keyboard view's window token, because an input method has
        // no activity window of its own.
        languageDialog = new CustomServiceDialog(context, inputContext.getAnimator().getInputView().getWindowToken());
        languageDialog.setContentView(iv);
        languageDialog.show();
    }

    /**
     * Shows the language list, giving each row the shared click listener and its position as a
     * tag.
     */
    class LanguageAdapter extends BaseAdapter {
        private ArrayList<DownloadInfo> items;
        private LayoutInflater inflater;
        View.OnClickListener clickListener;

        public LanguageAdapter(Context context, ArrayList<DownloadInfo> items, View.OnClickListener clickListener) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are reused through a ViewHolder stored as the view's default tag, while the
         * position goes under a separate tag id so that the two tags do not clash.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.voice_language_list_item, viewGroup, false);
                holder.selectView = convertView.findViewById(R.id.select);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.newTipView = (TextView) convertView.findViewById(R.id.tv_new_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AutoLayoutResolver.applyScaled(convertView);
            convertView.setTag(R.id.id_view_position, position);
            if (clickListener != null) {

                convertView.setOnClickListener(clickListener);

            }

            DownloadInfo info = items.get(position);

            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(info.name);
            holder.selectView.setVisibility(View.VISIBLE);
            // The selected look follows the entry's autoInstall flag, which the click handler
            // moves to the tapped row.
            holder.selectView.setSelected(info.autoInstall);

            return convertView;
        }


    }

    class ViewHolder {
        View selectView;
        TextView titleView;
        TextView newTipView;

    }


    /**
     * Debounce timer for fast typing; while it is not null, sendPendingTranslate leaves queued
     * text alone.
     */
    CountDownTimer delayTimer = null;

    private void cancelDelay() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * Time of the last text change, used to decide between sending at once and debouncing.
     */
    long lastInputTime = 0;

    /**
     * Restarts a one-second timer that translates text when it fires; each call cancels the
     * previous timer, so only the newest text is sent.
     */
    private void translateDelayed(final String text) {
        cancelDelay();

        delayTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onFinish() {
                // Cleared before translate is called, so that later sendPendingTranslate calls are
                // no longer held back.
                delayTimer = null;
                TranslateManager.getInstance().translate(text);
            }

            @Override
            public void onTick(long milliseconds) {

            }
        };
        delayTimer.start();
    }

    /**
     * Keeps the action button and clear icon in step with the box and triggers debounced
     * translation of each new text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence seq, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence seq, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable seq) {
            String text = seq.toString();

            // Only transitions between empty and non-empty change the button: typing into an empty
            // box gives OK and shows the clear icon, and emptying it gives Cancel and hides the
            // icon.
            if (lastText.length() == 0 && text.length() > 0) {
                okButton.setText(R.string.ok);
                state = stateOk;
                okButton.setTextColor(okTextColor);
                clearImage.setVisibility(View.VISIBLE);
            } else if (lastText.length() > 0 && text.length() == 0) {
                okButton.setText(R.string.cancel);
                state = stateCancel;
                okButton.setTextColor(cancelTextColor);
                clearImage.setVisibility(View.INVISIBLE);
            }

            String toast = "\u6bcf\u6b21\u6700\u591a\u53ea\u80fd\u7ffb\u8bd1200\u4e2a\u5b57\u5662";
            // The toast appears once when the text reaches 200 characters from below, not on each
            // later edit at that length.
            if (lastText.length() < 200 && text.length() == 200) {
                Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
            }

            if(!lastText.equals(text)){
                lastText = text;
                long ms = System.currentTimeMillis();
                // An emptied box cancels the running request first, so the empty translation below
                // is answered at once instead of being queued.
                if (text.isEmpty()) {
                    reset();
                }

                // A change within 1000 ms of the previous one is debounced. For example, keys at 0
                // ms, 300 ms and 800 ms give an immediate send at 0 and one timed send at 1800 ms,
                // because each change restarts the timer.
                if ((ms - lastInputTime) < 1000 && !text.isEmpty()) {
                    translateDelayed(text);
                } else {
                    cancelDelay();
                    TranslateManager.getInstance().translate(text);
                }
                // Updated on every change, so steady typing keeps pushing the send back.
                lastInputTime = ms;
            }

        }
    };

    public EditText getEditText() {
        return editText;
    }

    /**
     * False before createView and for an empty box.
     */
    public boolean hasInput() {
        return editText != null && editText.length() > 0;
    }

    /**
     * Translates what the edit box holds.
     */
    public void translate() {
        translate(editText.getEditableText().toString());
    }

    public View getLayout() {
        return translateLayout;
    }

    /**
     * Marks the theme as stale, so that the next applyTheme call rebuilds colours and drawables
     * instead of returning early.
     */
    public void invalidateLayout() {
        needsLayout = true;
        translateLayout.refresh();
    }
    
    View editContainer;
    ImageView clearImage;
    LoadingView loadingView;
    Animation loadingAnimation;
    View topDivideLine;
    View leftDivideLine;
    View rightDivideLine;

    /**
     * Response handler that keeps the raw response string instead of parsing JSON; onResult
     * decodes it.
     */
    class TranslateRequest extends AbstractResponseHandler<TranslateResult> {

        @Override
        protected TranslateResult parseString(String json) throws AppException {
            return deleteQuietly(json);
        }

        protected TranslateResult deleteQuietly(String json) throws AppException {
            TranslateResult result = new TranslateResult();
            result.content = json;
            return result;
        }
    }


    /**
     * Holds the raw response text; readFromJson does nothing, because parseString sets content
     * directly.
     */
    class TranslateResult implements IEntity {
        public String content = "";

        @Override
        public void readFromJson(JSONObject jsonObject) throws AppException {

        }
    }


    private String sogouId;
    /**
     * Encodes each outgoing request in buildQueryString and decodes each response in
     * decodeResponse.
     */
    ReportEncoder textFilter =  new ReportEncoder();

    {
        // Runs at construction and stores the app version as a string, which requestTranslate
        // sends as a query value.
        sogouId = ""+ AppVersionUtil.getVersion(appContext);
    }

    /**
     * True until applyTheme has run once and again after invalidateLayout; while false, applyTheme
     * returns early.
     */
    boolean needsLayout = true;
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Applies the open or closed look and sets state: a closed bar gives Close, an open empty box
     * gives Cancel, an open box with text gives OK.
     */
    public void setTranslateOpen(boolean b) {
        boolean modified = false;
        if(open != b){
            modified = true;
        }
        open = b;
        // Removing the watcher first and adding it back only in the open branches stops duplicate
        // registrations, since TextView keeps every added listener, and leaves a closed bar
        // without one.
        editText.removeTextChangedListener(textWatcher);
        if (!open) {
            DeprecatedViewHelper.setBackground(languageButton, disabledBackground);
            okButton.setText(R.string.close);
            state = stateClose;
            okButton.setTextColor(cancelTextColor);
            editText.setCursorVisible(false);
            editText.setHint(R.string.translate_edit_text_tip);
        } else if (editText.getEditableText().toString().length() == 0) {
            DeprecatedViewHelper.setBackground(languageButton, normalBackground);
            okButton.setText(R.string.cancel);
            state = stateCancel;
            okButton.setTextColor(cancelTextColor);
            editText.setCursorVisible(true);
            editText.addTextChangedListener(textWatcher);
            editText.setHint(R.string.translate_hint);
        } else {
            editText.addTextChangedListener(textWatcher);
            DeprecatedViewHelper.setBackground(languageButton, normalBackground);
            okButton.setText(R.string.ok);
            state = stateOk;
            okButton.setTextColor(okTextColor);
            editText.setCursorVisible(true);
            editText.setHint(R.string.translate_hint);
        }
        // Message 7002 and the redraw happen only when the open flag actually changed; reapplying
        // the same value, as applyTheme does, only refreshes the look.
        if(modified){
            if(open){
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
            }
            inputContext.getMessageHandler().handleCallback(7002, 0, 0);
            inputContext.getAnimator().getInputView().invalidate();
        }
    }

    /**
     * Hides the spinner in both cases. true opens the bar in the Cancel state and clears lastText,
     * so the next non-empty edit switches to OK; false closes the bar and clears it, with a toast
     * when the privacy check returns true.
     */
    public void setTranslating(boolean b) {
        okButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
        if (b) {
            setTranslateOpen(true);
            lastText = "";
            okButton.setText(R.string.cancel);
            state = stateCancel;
            okButton.setTextColor(cancelTextColor);
        } else {
            if(PrivacyStateUtils.checkAndReportAgreement(appContext)){
                Toast.makeText(appContext, R.string.translate_bar_close, Toast.LENGTH_SHORT).show();
            }
            setTranslateOpen(false);
            clearInput();
        }
    }


    /**
     * Builds the bar's colours and drawables from the current toolboard skin, using fixed
     * night-tinted colours for the default skin and shades of the skin's text colour otherwise.
     */
    public void applyTheme() {

        if(!needsLayout){
            return;
        }

        if(translateLayout == null && translateLayout.getParent() != null){
            return;
        }
        needsLayout = false;

        ToolboardSkin skin = UiUtils.getToolBoardView(appContext);
        int backColor = skin.getBackgroundColor();
        int textColor = skin.getTextColor();
        // Corner radius: six units scaled by the smallest screen scale and rounded, so a scale of
        // 1.5 gives 9.5, which becomes 9.
        int rd = (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        int backFgColor = skin.getBackgroundColor();
        int okColor = skin.getAccentColor();
        int hintColor;
        int lineColor;
        GradientDrawable drawable1;
        int clearColor;
        // Spinner colours; the default skin keeps these night-tinted values, and other skins
        // replace them with the text colour at alpha 0, 0.5 and 0.5.
        int[] spinnerColors = new int[]{
                NightModeFilter.tintColor(14014427),
                NightModeFilter.tintColor(-2762789),
                NightModeFilter.tintColor(-2762789)
        };

        if (BoardSwitches.isDefaultSkinActive()) {

            lineColor = NightModeFilter.tintColor(-4209199);
            int sn = NightModeFilter.tintColor(-13395457);
            GradientDrawable n = DrawableFactory.createRoundedRect(sn, rd);
            GradientDrawable p = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(-13727259), rd);
            GradientDrawable d = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(-6906714), rd);
            normalBackground = DrawableFactory.createPressedEnabledSelector(n, p, d);
            disabledBackground = DrawableFactory.createPressedEnabledSelector(d, d, d);
            drawable1 = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(1724698839), rd);
            clearColor = NightModeFilter.tintColor(-6906714);
            cancelTextColor = DrawableFactory.createPressedSelectedColorList(NightModeFilter.tintColor(-12828600), NightModeFilter.tintColor(-2143535032));
            okTextColor = DrawableFactory.createPressedSelectedColorList(NightModeFilter.tintColor(-13395457), NightModeFilter.tintColor(-2144101889));
            hintColor = ColorBlendUtils.multiplyAlpha(-6906714, 0.6f);
            textColor = -12828600;

        } else {

            lineColor = NightModeFilter.tintColor(637534208);
            int sp = ColorBlendUtils.multiplyAlpha(textColor, 0.5f);

            float[] hsv = new float[3];
            Color.colorToHSV(textColor, hsv);
            GradientDrawable n;
            GradientDrawable p;
            GradientDrawable d;
            // Text colours with an HSV value below 0.2 get lighter fills: the text colour at 70%
            // alpha for normal and the half-alpha shade at a further 50% for pressed and disabled.
            if (hsv[2] < 0.2F) {
                n = DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(textColor, 0.7f), rd);
                p = DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(sp, 0.5f), rd);
                d = DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(sp, 0.5f), rd);
            } else {
                n = DrawableFactory.createRoundedRect(textColor, rd);
                p = DrawableFactory.createRoundedRect(sp, rd);
                d = DrawableFactory.createRoundedRect(sp, rd);
            }
            normalBackground = DrawableFactory.createPressedEnabledSelector(n, p, d);
            disabledBackground = DrawableFactory.createPressedEnabledSelector(d, d, d);

            drawable1 = DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(textColor, 0.15f), rd);
            clearColor = ColorBlendUtils.multiplyAlpha(textColor, 0.5f);
            cancelTextColor = DrawableFactory.createPressedSelectedColorList(textColor, sp);
            // Remote and custom skins draw the OK label in the same colours as Cancel instead of
            // the accent colour.
            if (skin.isRemoteSkin() || skin.isCustomSkin()) {
                okTextColor = cancelTextColor;
            } else {
                okTextColor = DrawableFactory.createPressedSelectedColorList(okColor, ColorBlendUtils.multiplyAlpha(okColor, 0.5f));
                SkinManager.getInstance().getSkinConfig();
            }

            hintColor = ColorBlendUtils.multiplyAlpha(textColor, 0.4f);
            spinnerColors[0] = ColorBlendUtils.multiplyAlpha(textColor, 0.0f);
            spinnerColors[1] = ColorBlendUtils.multiplyAlpha(textColor, 0.5f);
            spinnerColors[2] = ColorBlendUtils.multiplyAlpha(textColor, 0.5f);

        }


        loadingView.setColors(spinnerColors);
        editText.setHintTextColor(hintColor);
        editText.setTextColor(textColor);
        translateLayout.setBackgroundColor(backColor);
        topDivideLine.setBackgroundColor(lineColor);
        leftDivideLine.setBackgroundColor(lineColor);
        rightDivideLine.setBackgroundColor(lineColor);
        languageButton.setTextColor(backFgColor);
        DeprecatedViewHelper.setBackground(editContainer, drawable1);
        Bitmap clearBitmap = inputContext.getComponentRegistry().getImageManager().loadSkinBitmap("toolbar_cand_close.png");
        clearImage.setImageBitmap(BitmapHelper.tintBitmap(clearBitmap, clearColor));

        // The new colour lists replace the old ones, so the action button is repainted to match
        // the current state.
        if (state == stateOk) {
            okButton.setTextColor(okTextColor);
        }else{
            okButton.setTextColor(cancelTextColor);
        }
        // Reapplies the open or closed look so that the language button picks up the newly built
        // normal or disabled background.
        setTranslateOpen(open);
    }


    /**
     * Inflates the bar, keeps references to its views in fields, wires the shared click listener
     * and applies the theme; this must run before any other method that uses these views.
     */
    public void createView(LayoutInflater inflater, ViewGroup root, SkinComponents skinComponents) {

        inputContext = skinComponents;

        translateLayout = (TranslateLayout) inflater.inflate(R.layout.translate_layout, root, false);
        
        editText = (NoMenuEditText) translateLayout.findViewById(R.id.edit_text);
        languageButton = (TextView) translateLayout.findViewById(R.id.language_btn);
        okButton = (TextView) translateLayout.findViewById(R.id.ok_btn);
        editContainer = (View) translateLayout.findViewById(R.id.edit_container);
        clearImage = (ImageView) translateLayout.findViewById(R.id.clear_img);
        loadingView = (LoadingView) translateLayout.findViewById(R.id.loading);
        topDivideLine = (View) translateLayout.findViewById(R.id.top_divide_line);
        leftDivideLine = (View) translateLayout.findViewById(R.id.left_divide_line);
        rightDivideLine = (View) translateLayout.findViewById(R.id.right_divide_line);
        // lastText starts from whatever the box already holds, so the first watcher call compares
        // against that text.
        lastText = editText.getEditableText().toString();

        String[] langs = new String[]{"", "", "", "", "", ""};

        // The saved language index must be 0 to 5 here, since it indexes a six-entry array
        // directly.
        languageButton.setText(langs[SettingsManager.getInstance().getTranslateLanguage()]);

        editText.setPasteEnable(true);
        editText.setOnClickListener(clickListener);
        // Keeps the box from switching to the full-screen extract editor.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        languageButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        clearImage.setOnClickListener(clickListener);
        clearImage.setVisibility(View.INVISIBLE);
        applyTheme();
        loadingAnimation =  AnimationUtils.loadAnimation(appContext, R.anim.circle_animation);
    }

}
