/*
 * Supplies rows for the toolboard phrase panel: one text row per phrase string, plus a trailing
 * button row when hasBt is set. Tapping a phrase commits it to the current input connection, hands
 * it to the message handler, logs a pingback chosen by the tab that built the adapter, and
 * dismisses the board. The button opens PhraseActivity and hides the input view. Colors are taken
 * from the ToolboardSkin at construction, and the default skin gets its own pressed background.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.PhraseActivity;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.ExtendedTextView;

public class PanelPhraseAdapter extends BaseAdapter {

    private InputController m_pPlatform = null;

    private Context mContext = null;

    /**
     * When true, getCount adds one position after the last phrase for the button row.
     */
    private boolean mHasBt = false;

    private ControlCallback mPMsg = null;

    private String[] mContentStrs;

    private LayoutInflater mInflater;

    private int mLineColor;

    private int mPressBgColor;

    private ToolboardSkin mColorConfig;

    /**
     * Chooses the pingback a phrase tap logs. Only PHRASE_TAB and PHRASE_RECOMMOND_TAB log
     * anything.
     */
    private int from = PHRASE_TAB;

    public static final int PHRASE_TAB = 1;

    public static final int PHRASE_RECOMMOND_TAB = 2;

    /**
     * Corner radius for the button background. The constructor replaces it with 10 times
     * ScreenScaler.getMinScale(); for example, a scale of 1.5 gives 15.
     */
    private float mRoundRadius = 10f;

    public PanelPhraseAdapter(ToolboardSkin color, SkinComponents comp,
                              String[] strs, ToolboardManager mgr, boolean hasBt, int from) {
        // Sound playback and the PhraseActivity launch use the application context, while the
        // inflater uses the skin components' context.
        mContext = QQPYInputMethodApplication.getApplictionContext();
        mPMsg = comp.getMessageHandler();
        mHasBt = hasBt;
        m_pPlatform = comp.getInputController();
        mContentStrs = strs;
        mInflater = LayoutInflater.from(comp.getContext());
        this.from = from;
        mColorConfig = color;

        mLineColor = mColorConfig.getLineColor();

        mRoundRadius = 10f * ScreenScaler.getMinScale();

        // The default skin uses a fixed pressed color passed through NightModeFilter. Other skins
        // use the skin text color with its alpha multiplied by 0.1; for example, alpha 255 becomes
        // about 25.
        if (BoardSwitches.isDefaultSkinActive()) {
            mPressBgColor = NightModeFilter.tintColor(0x7FCCD0D7);
        } else {
            mPressBgColor = ColorBlendUtils.multiplyAlpha(mColorConfig.getTextColor(), 0.1f);
        }
    }

    @Override
    public int getCount() {
        // Example: three phrases with hasBt give four positions, and position 3 is the button.
        return mHasBt ? mContentStrs.length + 1 : mContentStrs.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        // Positions below the phrase count are text rows; the one extra position is the button
        // row.
        if (position < mContentStrs.length) {
            // 没有可复用的视图，或复用的是按钮行时，重新加载文字行
            if (convertView == null
                    || convertView != null
                    && convertView.findViewById(R.id.panel_phrase_button) != null) {
                // attachToRoot false lets the list attach the row itself, while parent still
                // supplies layout params.
                view = mInflater.inflate(R.layout.panel_phrase_text, parent,
                        false);
                holder = new ViewHolder();
                holder.textView = (ExtendedTextView) view
                        .findViewById(R.id.panel_phrase_text);
                holder.lineView = view.findViewById(R.id.v_panel_phrase_line);
                StateListDrawable bg = ColorBlendUtils.createSelectorFromColors(0x00000000, mPressBgColor);
                DeprecatedViewHelper.setBackground(holder.textView, bg);
                
                // The listener is set only when the row is inflated. It reads the text from the
                // clicked view rather than from a captured position, so it stays correct after the
                // row is rebound to another phrase.
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance(mContext).playKeyFeedback(true,
                                null, 5);
                        InputConnection inputConnection = m_pPlatform.getInputService()
                                .getCurrentInputConnection();
                        ExtendedTextView et = (ExtendedTextView) v;
                        // newCursorPosition 1 places the cursor after the committed text.
                        inputConnection.commitText(et.getText(), 1);
                        mPMsg.handleCallback(6002, et.getText(), null);
                        if (from == PHRASE_TAB) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b78");
                        } else if (from == PHRASE_RECOMMOND_TAB) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b80");
                        }
                        ToolboardManager.dismissBoard();
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The text color and line color are applied again on every bind, so recycled rows pick
            // them up too.
            if (mColorConfig != null) {
                int textColor = mColorConfig.getTextColor();
                holder.textView.setTextColor(textColor);
            }
            holder.lineView.setBackgroundColor(mLineColor);
            holder.textView.setText(mContentStrs[position]);
        } else {
            // The button row is inflated on every call and carries no holder tag. The button-id
            // check above keeps it from being reused as a text row.
            view = mInflater.inflate(R.layout.panel_phrase_button, parent,
                    false);
            holder = new ViewHolder();
            holder.button = (Button) view
                    .findViewById(R.id.panel_phrase_button);
            if (mColorConfig != null) {
                Drawable background = getColorStateList(
                        mColorConfig.getButtonNormalColor(),
                        mColorConfig.getButtonPressedColor());
                holder.button.setTextColor(mColorConfig.getButtonTextColor());
                DeprecatedViewHelper.setBackground(holder.button, background);
            }

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SoundEffectManager.getInstance(mContext).playKeyFeedback(true,
                            null, 5);

                    Intent intent = new Intent();
                    // NEW_TASK is needed because mContext is the application context rather than
                    // an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, PhraseActivity.class);
                    mContext.startActivity(intent);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b81");
                    m_pPlatform.hideInputView();
                    ExpressionInputController.placeholder();
                }
            });
        }
        return view;
    }

    /**
     * Builds a state selector from two rounded rectangles of radius mRoundRadius, one in the idle
     * color and one in the pressed color.
     */
    private Drawable getColorStateList(int idle, int pressed) {
        Drawable bg = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRect(idle,
                        mRoundRadius),
                DrawableFactory.createRoundedRect(pressed,
                        mRoundRadius));
        return bg;
    }

    /**
     * Text rows fill textView and lineView; button rows fill only button.
     */
    public final class ViewHolder {
        public ExtendedTextView textView;

        public View lineView;

        public Button button;
    }

}
