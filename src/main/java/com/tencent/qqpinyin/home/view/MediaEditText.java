/*
 * Edit box that exchanges media content with the input method through EditorInfo extras and
 * private IME commands. A show method stores a request code in extraType and calls setInputType,
 * which makes the framework restart input. onCreateInputConnection then sends that code together
 * with the supported MIME types and resets it to -1, so only the next connection carries it.
 * Results come back through onPrivateIMECommand and go to the SkinDownloadListener according to
 * MIME type. The box also caps text length with a warning toast, reports the remaining characters,
 * and forwards the back key before the IME handles it.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.qqpinyin.home.community.ToastUtil;
import com.tencent.qqpinyin.util.DeviceProfile;

import java.util.HashSet;
import java.util.Set;

/**
 * 贴纸语音编辑框
 */
public class MediaEditText extends EditText {
    private SkinDownloadListener mediaListener;

    /**
     * Sent to the IME under "media_input_support_content" on every new input connection.
     */
    private final static String[] supportedMimeTypes = new String[]{"image/png",
            "image/gif", "voice/mp3"};
    private OnTextCountListener textChangeListener;
    private int maxLength;

    /**
     * Device models for which initView leaves text selection off; the set is checked once per
     * construction.
     */
    private static final Set<String> unselectableModels;

    static {
        unselectableModels = new HashSet<String>();
        unselectableModels.add("vivo X9");
        unselectableModels.add("OPPO R11s");
        unselectableModels.add("ZUK Z2121");
        unselectableModels.add("SLA-AL00");
        unselectableModels.add("ASUS_Z00A");//华硕
        unselectableModels.add("OPPO R9km");//OPPO
        unselectableModels.add("MI 3");//小米
    }

    public void setOnMediaInputLinstener(SkinDownloadListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {

        if (editorInfo != null) {
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
        }
        // Holds -1 unless a show method set a code just before this connection was created.
        editorInfo.extras.putInt("extra_type", getExtraType());
        editorInfo.extras.putStringArray(
                "media_input_support_content", supportedMimeTypes);
        resetExtraType();

        Log.d("mediaedit", "onCreateInputConnection: " + getExtraType());
        return super.onCreateInputConnection(editorInfo);
    }


    public MediaEditText(Context context) {
        super(context);
        initView();
    }

    public MediaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        this.setMovementMethod(new ScrollingMovementMethod());

        DeviceProfile deviceInfo = DeviceProfile.Holder.get(getContext());

        String model = deviceInfo.getModel();
        String product = deviceInfo.getProduct();

        // Either the product string or the model can exclude a device; both come from
        // DeviceProfile.
        if ("PLK-AL10".equals(product)
                || unselectableModels.contains(model)) {
            return;
        }

        this.setTextIsSelectable(true);

    }


    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {

        if (action == null || data == null) {
            return false;
        }

        if (mediaListener == null) {
            return false;
        }

        // The MIME type in "extra_content" selects the callback. For any other action or type
        // nothing is dispatched, yet true is still returned once a listener is set.
        if ("media_input_aciton".equals(action)) {

            String mimeType = data.getString("extra_content");
            String value = data.getString("extra_value");

            if ("voice/mp3".equals(mimeType)) {
                String textValue = data.getString("extra_value_text");
                // -1 is passed when the bundle has no duration.
                long duration = data.getLong("extra_value_duration", -1);
                mediaListener.onDownloadFinish(value, textValue, duration);
            } else if("image/gif".equals(mimeType)) {
                mediaListener.onDownloadError(value);
            } else if("image/png".equals(mimeType)) {
                mediaListener.onDownloadStart(value);
            } else if("message".equals(mimeType)) {
                mediaListener.onDownloadProgress(value);
            }
        }
        return true;
    }


    public void showImageInput() {
        if (requestFocus()) {
            setExtraType(1000);
            // Re-applying the current input type restarts input, so the IME asks for a new
            // connection and sees code 1000. Without this step the code would sit unused until the
            // next restart.
            setInputType(getInputType());
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showVoiceInput() {
        if (requestFocus()) {
            setExtraType(2000);
            setInputType(getInputType());
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Focus is requested first, and hiding is skipped when focus is refused.
     */
    public void hideInput() {
        if (requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private int extraType = -1;

    private int getExtraType() {
        return extraType;
    }

    public void setExtraType(int requestCode){
        this.extraType = requestCode;
    }

    private void resetExtraType() {
        extraType = -1;
    }

    public void setMaxTextSize(final int maxTextLength) {
        setMaxLength(maxTextLength, null);
    }

    public void setMaxLength(final int maxLength, final String msg) {
        this.maxLength = maxLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keep is the room left once the span being replaced is removed. Example:
                // maxLength 10, dest length 10, inserting at the end gives 10 - (10 - 0) = 0, so
                // the toast shows and LengthFilter drops the input. With dest length 8 and five
                // typed characters, keep is 2, no toast appears, and the input is cut to two
                // characters.
                int keep = maxLength - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    ToastUtil.showFailToast(getContext(), msg);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }

        }});
    }

    public interface OnTextCountListener {
        void onCountChanged(int count);
    }

    public void setTextChangeListener(OnTextCountListener listener) {
        this.textChangeListener = listener;
        // Each call adds another watcher, and all of them read the current textChangeListener
        // field.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    // Reports the remaining room, for example 140 - 40 = 100. maxLength stays 0
                    // until a max length is set, so counts are negative until then.
                    textChangeListener.onCountChanged(maxLength - s.length());
                }
            }
        });
    }

    private OnBackListener backListener;

    public interface OnBackListener {
        void onBack();
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // The listener runs before the IME sees the back key, and the event still goes to super,
        // so it is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (backListener != null) {
                backListener.onBack();
                return super.onKeyPreIme(keyCode, event);
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

}
