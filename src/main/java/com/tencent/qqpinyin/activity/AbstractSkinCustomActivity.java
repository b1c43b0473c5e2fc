package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.media.SkinCustomConfig;

/**
 * The screen a custom skin is made or edited on: a preview of the keyboard over the picture, a
 * seek bar for the keyboard's darkening, one for the keys' opacity and a choice of label colour.
 * Each change is kept here, marks the skin changed and redraws the preview through the subclass.
 * The bars run against alpha: an empty bar is the darkest keyboard (153) and opaque keys (255).
 */
public abstract class AbstractSkinCustomActivity extends Activity {

    protected SeekBar mButtonBgSeekBar;
    protected SeekBar mKbBgSeekBar;
    protected ImageView mImageViewPreview;
    private RadioGroup mColorGroup;

    private int mButtonBgAlpha = 255;
    private int mKeyboardBgAlpha = 76;
    private int mPickColorIndex = 0;
    private boolean mChanged = false;
    private boolean mSettingColor = false;

    /** Draws the preview with the keyboard alpha, the key alpha and the label colour index. */
    protected abstract void drawPreviewBitmap(int kbAlpha, int buttonAlpha, int colorIndex);

    /** Loads the label picture of the colour with this index. */
    protected abstract void onPickColor(int colorIndex);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_custom);
        mImageViewPreview = (ImageView) findViewById(R.id.custom_skin_preview_image);
        mKbBgSeekBar = (SeekBar) findViewById(R.id.custom_skin_kb_bg_seekbar);
        mButtonBgSeekBar = (SeekBar) findViewById(R.id.custom_skin_button_bg_seekbar);
        mKbBgSeekBar.setProgress(mKbBgSeekBar.getMax() - (int) (mKeyboardBgAlpha / 153.0 * mKbBgSeekBar.getMax()));
        mButtonBgSeekBar.setProgress(0);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekBar == mKbBgSeekBar) {
                    setKeyboardBgAlpha((int) (153.0 - 153.0 * progress / seekBar.getMax()));
                } else {
                    setButtonBgAlpha((int) (255.0 - 255.0 * progress / seekBar.getMax()));
                }
                setChanged(true);
                drawPreviewBitmap(getKeyboardBgAlpha(), getButtonBgAlpha(), getPickColorIndex());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mKbBgSeekBar.setOnSeekBarChangeListener(listener);
        mButtonBgSeekBar.setOnSeekBarChangeListener(listener);

        mColorGroup = (RadioGroup) findViewById(R.id.custom_skin_text_color_group);
        for (int i = 0; i < SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setButtonTintList(ColorStateList.valueOf(SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS[i]));
            button.setBackgroundColor(0xFF808080);
            mColorGroup.addView(button);
        }
        mColorGroup.check(mPickColorIndex + 1);
        mColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mSettingColor || checkedId <= 0) {
                    return;
                }
                mPickColorIndex = checkedId - 1;
                setChanged(true);
                onPickColor(mPickColorIndex);
                drawPreviewBitmap(getKeyboardBgAlpha(), getButtonBgAlpha(), getPickColorIndex());
            }
        });
    }

    public int getButtonBgAlpha() {
        return mButtonBgAlpha;
    }

    public void setButtonBgAlpha(int alpha) {
        mButtonBgAlpha = alpha;
    }

    public int getKeyboardBgAlpha() {
        return mKeyboardBgAlpha;
    }

    public void setKeyboardBgAlpha(int alpha) {
        mKeyboardBgAlpha = alpha;
    }

    public int getPickColorIndex() {
        return mPickColorIndex;
    }

    /** Selects the colour without counting it as a change, as when a stored skin is loaded. */
    public void setPickColorIndex(int index) {
        mPickColorIndex = index;
        if (mColorGroup != null) {
            mSettingColor = true;
            mColorGroup.check(index + 1);
            mSettingColor = false;
        }
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }
}
