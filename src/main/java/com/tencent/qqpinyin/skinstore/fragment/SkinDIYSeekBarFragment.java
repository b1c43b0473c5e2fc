/*
 * Hosts one slider screen of the skin editor and picks its mode from the fragment tag. Tag "2"
 * shows a colour bar and a white-to-colour-to-black gradient bar, and turns their positions into a
 * font colour. Other tags show a single bar whose progress goes to a matching ColorSettingView
 * setter: "0" for background light, "1" for key alpha and "4" for sound. Starting positions and
 * the isFirst flag come from arguments in onCreate, views are wired in onActivityCreated, and
 * onPause writes the current positions back with fromUser false.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.ColorSettingView;
import com.tencent.qqpinyin.skinstore.helper.ColorGradient;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.ColorSeekBar;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class SkinDIYSeekBarFragment extends BaseFragment
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * The host activity, cast in onAttach. Every progress change and saved value goes through it.
     */
    private ColorSettingView callback;

    private View bgDot;
    private View bgDot2;
    private SeekBar bgSeekBar;

    private ImageView barLowIcon;
    private ImageView barHighIcon;

    private ColorSeekBar colorSeekBar;
    private SeekBar gradientSeekBar;
    private View barLayout;
    private View fontColorLayout;
    private View fontGradientLayout;

    /**
     * While set, the default positions (0 on the colour bar, 50 on the gradient bar) report their
     * progress but do not push a font colour. The first other value clears the flag and tells the
     * host.
     */
    private boolean isFirst;

    /**
     * Starting positions from the arguments, both defaulting to 0. progress1 drives the single bar
     * or the colour bar, and progress2 drives the gradient bar.
     */
    private int progress1;
    private int progress2;

    private View shadowView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callback = (ColorSettingView)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirst = bundle.getBoolean("isFirst", false);
            progress1 = bundle.getInt("progress1", 0);
            progress2 = bundle.getInt("progress2", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_diy_seekbar, container, false);
        AutoLayoutResolver.applyAdaptive(view, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bgSeekBar = $(view, R.id.sb_skin_diy_bg);
        bgDot = $(view, R.id.v_skin_diy_bg_dot);
        bgDot2 = $(view, R.id.v_skin_diy_bg_dot2);
        barLowIcon = $(view, R.id.iv_skin_diy_bar_low);
        barHighIcon = $(view, R.id.iv_skin_diy_bar_high);

        colorSeekBar = $(view, R.id.sb_skin_diy_color);
        gradientSeekBar = $(view, R.id.sb_skin_diy_gradient);

        barLayout = $(view, R.id.ll_skin_diy_bar);
        fontColorLayout = $(view, R.id.fl_skin_diy_font_color);
        fontGradientLayout = $(view, R.id.fl_skin_diy_font_gradient);

        shadowView = $(view, R.id.iv_seekbar_shadow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is the tag the fragment was added with. The listeners and saveProgress read the
        // same string again.
        String tag = getTag();
        if ("2".equals(tag)) {
            barLayout.setVisibility(View.GONE);

            fontColorLayout.setVisibility(View.VISIBLE);
            fontGradientLayout.setVisibility(View.VISIBLE);

            setupFontSeekBars();
        } else {
            if ("1".equals(tag)) {
                bgDot.setVisibility(View.GONE);
                bgDot2.setVisibility(View.GONE);
            } else {
                bgDot.setVisibility(View.GONE);
                bgDot2.setVisibility(View.GONE);
            }
            // Tags "0" and "3" hide barLayout; every other single-bar tag shows it.
            boolean isEffectTag = "0".equals(tag) || "3".equals(tag);
            barLayout.setVisibility(isEffectTag ? View.GONE : View.VISIBLE);

            shadowView.setVisibility(View.VISIBLE);

            fontColorLayout.setVisibility(View.GONE);
            fontGradientLayout.setVisibility(View.GONE);

            setupSingleSeekBar();
        }
    }

    /**
     * Sets the bar's icons, a thin grey track with a blue fill, the thumb and the dot backgrounds.
     * The listener is attached before the starting progress, so setProgress can report that value
     * through onProgressChanged.
     */
    private void setupSingleSeekBar() {
        Pair<Integer, Integer> pair = getIconResIds();
        barLowIcon.setImageResource(pair.first);
        barHighIcon.setImageResource(pair.second);

        int progressHeight = AutoLayoutResolver.scaleHeight(4.0F);
        LayerDrawable progressBg = createSeekBarDrawable(progressHeight, 0x99969CA6, 0xFF3399FF);
        bgSeekBar.setProgressDrawable(progressBg);

        int thumbSize = AutoLayoutResolver.scaleHeight(48.0F);
        int offset = AutoLayoutResolver.scaleHeight(17.0F);
        Drawable thumb = BitmapHelper.decodeResourceDrawable(getActivity(), R.drawable.ic_skin_diy_bg_seekbar, 1f,
                thumbSize, thumbSize);
        bgSeekBar.setThumb(thumb);
        // The offset is scaled from 17 and the thumb from 48, both by height.
        bgSeekBar.setThumbOffset(offset);

        float radius = AutoLayoutResolver.scaleHeight(3.0F);
        GradientDrawable dotDrawable = DrawableFactory.createRoundedRect(0x99969CA6, radius);
        DeprecatedViewHelper.setBackground(bgDot, dotDrawable);

        GradientDrawable dotDrawable2 = DrawableFactory.createRoundedRect(0x99969CA6, radius);
        DeprecatedViewHelper.setBackground(bgDot2, dotDrawable2);

        bgSeekBar.setOnSeekBarChangeListener(this);

        bgSeekBar.setProgress(this.progress1);
    }

    /**
     * Wires the two font bars. The gradient bar uses this fragment as its listener and the colour
     * bar gets its own listener. The starting positions are applied last, so both listeners exist
     * when setProgress fires.
     */
    private void setupFontSeekBars() {
        int thumbSize = AutoLayoutResolver.scaleHeight(48.0F);
        int offset = AutoLayoutResolver.scaleHeight(17.0F);

        Drawable thumb2 = BitmapHelper.decodeResourceDrawable(getActivity(), R.drawable.ic_skin_diy_bg_seekbar, 1f, thumbSize, thumbSize);
        gradientSeekBar.setThumb(thumb2);
        gradientSeekBar.setThumbOffset(offset);

        int progressHeight = AutoLayoutResolver.scaleHeight(24.0F);
        // Both colours are 0, so the track layers are fully transparent.
        LayerDrawable progressBg = createSeekBarDrawable(progressHeight, 0, 0);
        colorSeekBar.setProgressDrawable(progressBg);

        final Drawable thumb = BitmapHelper.decodeResourceDrawable(getActivity(), R.drawable.ic_skin_diy_bg_seekbar, 1f, thumbSize, thumbSize);
        colorSeekBar.setThumb(thumb);
        colorSeekBar.setThumbOffset(offset);
        int gradientHeight = AutoLayoutResolver.scaleHeight(6.0F);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The colour seen on the previous change. It starts at 0, so any non-zero first colour
            // refreshes the gradient.
            private int lastColor = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int color = colorSeekBar.getCurrentColor();
                // Resets the thumb and rebuilds the gradient only when the picked colour actually
                // changes, not on every progress tick.
                if (color != lastColor) {
                    colorSeekBar.setThumb(thumb);
                    updateGradientColor(color);
                }
                lastColor = color;
                callback.setFontColorProgress(progress, fromUser);
                if (isFirst) {
                    if (progress != 0) {
                        isFirst = false;
                        callback.setIsFirstFontSeekBar(false);
                    } else {
                        return;
                    }
                }
                // The font colour is the point on the white, picked colour, black gradient at the
                // gradient bar's current progress, so moving either bar updates it.
                ColorGradient gradient = new ColorGradient(0xFFFFFFFF, lastColor, 0xFF000000);
                color = gradient.getInterpolatedColor(gradientSeekBar.getProgress());
                callback.setFontColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        gradientSeekBar.setOnSeekBarChangeListener(this);

        Drawable gradientDrawable = createGradientDrawable(0xFF000000, gradientHeight);
        gradientSeekBar.setProgressDrawable(gradientDrawable);

        colorSeekBar.setProgress(this.progress1);
        gradientSeekBar.setProgress(this.progress2);

    }


    /**
     * Reports the bars' current positions with fromUser false. Tag "3" has no setter here and
     * reports nothing.
     */
    private void saveProgress() {
        if (callback ==null) {
            return;
        }
        String tag = getTag();
        if ("0".equals(tag)) {
            callback.setBgLightProgress(bgSeekBar.getProgress(), false);
        } else if ("1".equals(tag)) {
            callback.setKeyAlphaProgress(bgSeekBar.getProgress(), false);
        } else if ("2".equals(tag)) {
            callback.setFontColorProgress(colorSeekBar.getProgress(), false);
            callback.setFontGradientProgress(gradientSeekBar.getProgress(), false);
        } else if ("4".equals(tag)) {
            callback.setSoundProgress(bgSeekBar.getProgress(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callback != null) {
            saveProgress();
        }
    }

    /**
     * API 16 and later recolour the current drawable in place; older versions swap in a new
     * drawable.
     */
    public void updateGradientColor(int color) {
        int version = Build.VERSION.SDK_INT;
        if (version >= 16) {
            setGradientColors(color);
        } else {
            setGradientProgressDrawable(color);
        }
    }

    private void setGradientColors(int color) {
        // The cast holds because setupFontSeekBars installed a GradientDrawable from
        // createGradientDrawable as this bar's progress drawable.
        GradientDrawable drawable = (GradientDrawable)gradientSeekBar.getProgressDrawable();
        drawable.setColors(new int[]{0xFFFFFFFF, color, 0xFF000000});
    }

    // GradientDrawable.setColors needs API 16, so older versions get a new drawable with the old bounds
    private void setGradientProgressDrawable(int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) gradientSeekBar.getProgressDrawable();
        int height = AutoLayoutResolver.scaleHeight(6.0F);
        gradientSeekBar.setProgressDrawable(createGradientDrawable(color, height));

        // Copies the old bounds only when they have a height, so the replacement draws in the same
        // area as the old one.
        if (gradientDrawable != null) {
            Rect rect = gradientDrawable.getBounds();
            if (rect != null && rect.height() > 0) {
                ((GradientDrawable) gradientSeekBar.getProgressDrawable()).setBounds(rect);
            }
        }
    }

    /**
     * Builds a left-to-right linear gradient of white, the given colour and black. The height
     * argument sets only the corner radius. The intrinsic size is a square scaled from 12, and the
     * border is 1 pixel of black at 20% alpha.
     */
    public Drawable createGradientDrawable(int color, int height) {
        int[] colors = new int[]{0xFFFFFFFF, color, 0xFF000000};
        GradientDrawable style = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors);
        style.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int w = AutoLayoutResolver.scaleHeight(12.0F);
        style.setSize(w, w);
        style.setStroke(1, ColorBlendUtils.multiplyAlpha(0xFF000000, 0.2f));
        style.setCornerRadius(height);
        return style;
    }

    /**
     * Stacks a background layer under a ClipDrawable of the fill. The background and progress ids
     * let SeekBar find the layer it clips by level, so the fill grows from the start edge in
     * proportion to the progress.
     */
    private LayerDrawable createSeekBarDrawable(int height, int bgColor, int progressColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        background.setSize(height, height);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(progressColor);
        progressDrawable.setSize(height, height);

        ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.START,
                ClipDrawable.HORIZONTAL);

        LayerDrawable layerProgress = new LayerDrawable(new Drawable[]{background, progress});
        layerProgress.setId(0, android.R.id.background);
        layerProgress.setId(1, android.R.id.progress);

        return layerProgress;
    }

    /**
     * Tags "0", "2" and any unknown tag get the brightness icons; "1" gets the alpha icons and "4"
     * the sound icons.
     */
    private Pair<Integer, Integer> getIconResIds() {
        String tag = getTag();
        int iconLowResId;
        int iconHighResId;
        if ("0".equals(tag)) {
            iconLowResId = R.drawable.ic_skin_diy_bright_low;
            iconHighResId = R.drawable.ic_skin_diy_bright_high;
        } else if ("1".equals(tag)) {
            iconLowResId = R.drawable.ic_skin_diy_alpha_low;
            iconHighResId = R.drawable.ic_skin_diy_alpha_high;
        } else if ("2".equals(tag)) {
            iconLowResId = R.drawable.ic_skin_diy_bright_low;
            iconHighResId = R.drawable.ic_skin_diy_bright_high;
        } else if ("4".equals(tag)) {
            iconLowResId = R.drawable.ic_skin_diy_sound_low;
            iconHighResId = R.drawable.ic_skin_diy_sound_high;
        } else {
            iconLowResId = R.drawable.ic_skin_diy_bright_low;
            iconHighResId = R.drawable.ic_skin_diy_bright_high;
        }
        return Pair.create(iconLowResId, iconHighResId);
    }

    /**
     * Serves bgSeekBar and gradientSeekBar. Tag "3" matches no branch, so changes on its bar are
     * not reported.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String tag = getTag();
        if ("0".equals(tag)) {
            callback.setBgLightProgress(progress, fromUser);
        } else if ("1".equals(tag)) {
            callback.setKeyAlphaProgress(progress, fromUser);
        } else if ("4".equals(tag)) {
            callback.setSoundProgress(progress, fromUser);
        } else if ("2".equals(tag)) {
            callback.setFontGradientProgress(progress, fromUser);
            if (isFirst) {
                // 50 is the gradient bar's untouched position. While isFirst is set, landing on it
                // returns before any font colour is sent.
                if (progress != 50) {
                    isFirst = false;
                    callback.setIsFirstFontSeekBar(false);
                } else {
                    return;
                }
            }
            ColorGradient gradient = new ColorGradient(0xFFFFFFFF,
                    colorSeekBar.getCurrentColor(), 0xFF000000);
            int color = gradient.getInterpolatedColor(progress);
            callback.setFontColor(color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
