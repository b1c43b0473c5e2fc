/*
 * Builds and drives a tool board panel with three switch-plus-slider rows (key sound, vibration
 * and a keyeaster sound row), a radio choice between system and skin sounds, an optional linear
 * motor checkbox, and a tip shown when the system volume is muted. The constructor picks and
 * inflates a layout, then initPanel finds the views, caches theme colours and runs the per-row
 * setup in a fixed order. Slider drags play a preview in onProgressChanged and write the chosen
 * level to SettingsManager in onStopTrackingTouch. Switch changes write their flag and then
 * recompute every row's enabled state. While the panel is hidden, a ContentObserver tracks the
 * system volume in lastVolume, which the listeners also read when deciding whether to show or hide
 * the mute tip.
 */
package com.tencent.qqpinyin.toolboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.ColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.linearmotor.AbstractVibratorHelper;
import com.tencent.qqpinyin.util.linearmotor.LinearmotorFactory;
import com.tencent.qqpinyin.widget.QSwitch;

/**
 * Panel registered with the base class under id 12. Its widgets mirror SettingsManager values:
 * they read from it during setup and write back to it from the listeners.
 */
public class SoundPanel extends BaseBoardPanel {

    private View keyeasterLine;
    private View soundLine;
    private View soundDivider;
    private View soundTop;
    private View soundBottom;
    private SeekBar keyeasterSeekBar, soundSeekBar, vibrateSeekBar;
    private QSwitch keyeasterSoundSwitch, soundSwitch, vibrateSwitch;
    private ImageView keyeasterMinIcon, soundMinIcon, vibrateMinIcon;
    private ImageView keyeasterMaxIcon, soundMaxIcon, vibrateMaxIcon;
    private CheckBox linearMotorCheckBox;
    private RadioButton systemDefaultRadio, skinDefaultRadio;
    private TextView keyeasterBarText;
    private View keyeasterBarContent;
    private TextView tipButton;
    private TextView tipText;

    /**
     * Levels parsed from a string array resource; a sound slider's progress is an index into this
     * array, not a level.
     */
    private float[] soundValues = null;
    private float[] keyeasterSoundValues = null;
    /**
     * Integer vibrate levels parsed from a resource; vibrate slider progress indexes this array,
     * and the entry is what gets stored and passed to vibrate.
     */
    private int[] vibrateValues = null;
    /**
     * Last progress seen for each slider; onProgressChanged compares against these so a preview
     * plays only when the index actually changes.
     */
    private int soundProgress, keyeasterSoundProgress, vibrateProgress;
    private int lineColor;
    private int trackOnColor;
    /**
     * Colour for the switch track in its off state, taken from the theme's toolbar divider colour.
     */
    private int trackOffColor;
    private int textColor;
    private int tipTextColor;
    private Drawable thumbDrawable;
    private Drawable tipBackground;
    private ColorStateList iconTint;
    private ColorStateList textTint;
    private ColorStateList checkedTint;
    private ColorStateList progressTint;
    private ColorStateList progressBackgroundTint;

    private SoundEffectManager inputClient;
    private SettingsManager settings;
    private EasterManager themeManager = EasterManager.getInstance();
    private AudioManager audioManager;
    private AbstractVibratorHelper vibratorHelper;
    private QQLinearLayout tipContainer;

    private boolean tipDismissed;
    /**
     * Fixed at construction from isSoundSkin; chooses whether the sound switch and slider read and
     * write the skin-specific settings or the general ones.
     */
    private boolean useSecondarySettings = false;
    /**
     * System stream volume captured when the observer is registered and after each change it
     * reports; a value of 0 is what lets the listeners show or hide the mute tip.
     */
    private int lastVolume = 0;
    private VolumeObserver volumeObserver;

    /**
     * Inflates the layout first because initPanel and everything it calls look views up in
     * panelView.
     */
    public SoundPanel(ToolboardManager parent, SkinComponents themev2) {
        super(12, parent, themev2);

        inputClient = SoundEffectManager.getInstance(context);
        settings = SettingsManager.getInstance();
        // Read once here, so a later change to isSoundSkin does not switch which settings this
        // panel instance uses for the sound row.
        useSecondarySettings = settings.isSoundSkin();

        int orientation = themev2.getContext().getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int layout;
        // In floating mode the portrait layout is used whatever the orientation; otherwise
        // landscape gets its own layout.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            // 浮窗模式下沿用竖屏布局
            layout = R.layout.panel_sound;
        } else {
            layout = isPortrait ? R.layout.panel_sound : R.layout.panel_sound_land;
        }
        // Inflated with no parent; the base panel handles attaching it.
        panelView = LayoutInflater.from(context).inflate(layout, null);

        initPanel();
    }

    /**
     * Puts the background on the inner view with id v_panel_sound_bg instead of the root, and does
     * nothing until panelView has been assigned.
     */
    @Override
    protected void applyBackground(Drawable bg) {
        if (null != panelView) {
            View contentView = panelView.findViewById(R.id.v_panel_sound_bg);
            DeprecatedViewHelper.setBackground(contentView, bg);
        }
    }

    /**
     * Order matters. Theme values are cached before the init*Switch calls, because initTipViews
     * uses textColor, tipTextColor and tipBackground. hideBoard runs last because it sets images
     * on min/max icon fields that only initSoundSwitch and initVibrateSwitch assign.
     */
    @Override
    public void initPanel() {
        super.initPanel();
        keyeasterSoundSwitch = (QSwitch) panelView.findViewById(R.id.keyeaster_sound_switch);
        soundSwitch = (QSwitch) panelView.findViewById(R.id.sound_switch);
        vibrateSwitch = (QSwitch) panelView.findViewById(R.id.vibrate_switch);

        keyeasterSeekBar = (SeekBar) panelView.findViewById(R.id.keyeaster_sound_seekbar);
        soundSeekBar = (SeekBar) panelView.findViewById(R.id.sound_seekbar);
        vibrateSeekBar = (SeekBar) panelView.findViewById(R.id.vibrate_seekbar);

        soundLine = panelView.findViewById(R.id.v_sound_line);
        soundDivider = panelView.findViewById(R.id.v_sound_divider);
        soundTop = panelView.findViewById(R.id.v_sound_top);
        soundBottom = panelView.findViewById(R.id.v_sound_bottom);
        keyeasterBarText = (TextView) panelView.findViewById(R.id.keyeaster_sound_bar_text);
        keyeasterBarContent = panelView.findViewById(R.id.keyeaster_sound_bar_content);
        keyeasterLine = panelView.findViewById(R.id.v_keyeaster_line);

        RadioGroup rgVoiceSetting = (RadioGroup) panelView.findViewById(R.id.rg_voice_setting);
        systemDefaultRadio = ((RadioButton)panelView.findViewById(R.id.rb_voice_system_default));
        skinDefaultRadio = ((RadioButton)panelView.findViewById(R.id.rb_voice_skin_default));
        linearMotorCheckBox = (CheckBox)panelView.findViewById(R.id.cb_linearmotor);
        vibratorHelper = LinearmotorFactory.createVibratorHelper();

        // Cache theme tints and colours in fields so the drawable builders below and in hideBoard
        // and initTipViews share one lookup.
        iconTint = theme.getIconTint();
        textTint = theme.getTextTint();
        checkedTint = theme.getCheckedTint();

        textColor = theme.getTextColor();
        tipBackground = theme.getTipBackground();
        tipTextColor = theme.getTipTextColor();
        lineColor = theme.getLineColor();
        trackOnColor = theme.getTrackOnColor();
        trackOffColor = theme.getToolbarDividerColor();
        thumbDrawable = theme.getThumbDrawable();
        progressBackgroundTint = theme.getProgressBackgroundTint();
        progressTint = theme.getProgressTint();

        // Sets the initial radio before the change listener is attached, so this check writes
        // nothing back. With a sound skin it reflects isSoundSkinUseSystem; without one it
        // reflects isUseSystemSound.
        rgVoiceSetting.check(SettingsManager.getInstance().isSoundSkin() ?
                (settings.isSoundSkinUseSystem() ? R.id.rb_voice_system_default : R.id.rb_voice_skin_default):
                (settings.isUseSystemSound() ? R.id.rb_voice_system_default : R.id.rb_voice_skin_default));

        // Each button gets its own selector, unchecked tinted with textTint and checked with
        // checkedTint; the two radios build separate instances instead of sharing one.
        StateListDrawable checkedSystemDefault = DrawableFactory.createCheckedSelector(
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.ic_sound_btn_unchecked,textTint),
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.ic_sound_btn_checked,checkedTint));
        systemDefaultRadio.setButtonDrawable(checkedSystemDefault);
        systemDefaultRadio.setTextColor(textTint);

        StateListDrawable checkedDefault = DrawableFactory.createCheckedSelector(
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.defult_icon_select, iconTint),
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.defult_icon_selected, checkedTint));
        // The linear motor checkbox uses the default select icons tinted with iconTint rather than
        // the radio sound icons.
        linearMotorCheckBox.setButtonDrawable(checkedDefault);
        linearMotorCheckBox.setTextColor(iconTint);

        StateListDrawable checkedSkinDefault = DrawableFactory.createCheckedSelector(
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.ic_sound_btn_unchecked,textTint),
                BitmapHelper.createTintListDrawableFromResource(context,R.drawable.ic_sound_btn_checked,checkedTint));
        skinDefaultRadio.setButtonDrawable(checkedSkinDefault);
        skinDefaultRadio.setTextColor(textTint);

        // Reads isSoundSkin live at each change rather than useSecondarySettings, and writes the
        // use-system flag that matches it.
        rgVoiceSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_voice_skin_default:
                        if(settings.isSoundSkin()) settings.setSoundSkinUseSystem(false);
                        else settings.setUseSystemSound(false);
                        break;
                    case R.id.rb_voice_system_default:
                        if(settings.isSoundSkin()) settings.setSoundSkinUseSystem(true);
                        else settings.setUseSystemSound(true);
                        break;
                }
                // Runs after either case, and also for an id that matches neither case.
                SettingsManager.getInstance().hasPendingWrites(1);
            }
        });
        // Each init call attaches a switch listener and then calls setChecked, so
        // refreshEnabledStates may already run here; the explicit call after them settles the
        // final enabled states from settings.
        initSoundSwitch();
        initVibrateSwitch();
        initKeyeasterSwitch();
        applyTrackDrawables();
        applySeekBarPadding();
        refreshEnabledStates();
        hideBoard();
    }

    /**
     * Applies theme styling to the switches, labels, min/max icons, slider progress drawables and
     * divider lines. It depends on the icon fields assigned by the init*Switch methods.
     */
    private void hideBoard(){
        float scale = ScreenScaler.getMinScale();
        // Track bitmaps are built at 81 by 48 and scaled by the smallest screen scale factor; one
        // on/off pair is shared by all three switches.
        Drawable track = BitmapHelper.createScaledResourceDrawable(context,R.drawable.bg_sound_switch_btn,trackOnColor,scale,81,48);
        Drawable trackOff = BitmapHelper.createScaledResourceDrawable(context,R.drawable.bg_sound_switch_btn,trackOffColor,scale,81,48);
        keyeasterSoundSwitch.setTrackOnDrawable(track);
        keyeasterSoundSwitch.setTrackOffDrawable(trackOff);
        soundSwitch.setTrackOnDrawable(track);
        soundSwitch.setTrackOffDrawable(trackOff);
        vibrateSwitch.setTrackOnDrawable(track);
        vibrateSwitch.setTrackOffDrawable(trackOff);

        keyeasterSoundSwitch.setThumbDrawable(thumbDrawable);
        soundSwitch.setThumbDrawable(thumbDrawable);
        vibrateSwitch.setThumbDrawable(thumbDrawable);

        TextView tvKeyeaster = (TextView) panelView.findViewById(R.id.keyeaster_sound_bar_text);
        TextView tvSound = (TextView) panelView.findViewById(R.id.sound_bar_text);
        TextView tvVibrate = (TextView) panelView.findViewById(R.id.vibrate_bar_text);
        tvKeyeaster.setTextColor(textColor);
        tvSound.setTextColor(textColor);
        tvVibrate.setTextColor(textColor);

        Drawable min = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.sound_min,iconTint);
        Drawable max = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.sound_max,iconTint);
        // The min and max drawables are tinted with iconTint, so they follow each icon's enabled
        // state as the switch listeners toggle it.
        soundMinIcon.setImageDrawable(min);
        soundMaxIcon.setImageDrawable(max);
        // Each slider gets its own progress drawable because a ProgressBar drives its fill through
        // the drawable's level; a shared instance would show the same fill on every bar.
        keyeasterSeekBar.setProgressDrawable(createProgressDrawable(progressTint,progressBackgroundTint));
        soundSeekBar.setProgressDrawable(createProgressDrawable(progressTint,progressBackgroundTint));
        vibrateSeekBar.setProgressDrawable(createProgressDrawable(progressTint,progressBackgroundTint));

        min = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.vibrate_min,iconTint);
        max = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.vibrate_max,iconTint);
        vibrateMinIcon.setImageDrawable(min);
        vibrateMaxIcon.setImageDrawable(max);

        // Divider lines are painted as plain colour drawables in the theme's line colour.
        DeprecatedViewHelper.setBackground(keyeasterLine,new ColorDrawable(lineColor));
        DeprecatedViewHelper.setBackground(soundLine,new ColorDrawable(lineColor));
        DeprecatedViewHelper.setBackground(soundDivider,new ColorDrawable(lineColor));
    }

    /**
     * Layer 0 is the track background tinted with bgcolor. Layer 1 wraps the tinted progress shape
     * in a ClipDrawable that reveals it from the left in proportion to its level. The two ids let
     * ProgressBar find each layer. Wrapping and mutate keep the tint on these new drawables only.
     */
    private LayerDrawable createProgressDrawable(ColorStateList color,ColorStateList bgcolor){
        GradientDrawable gradientProgress = new GradientDrawable();
        Drawable progressDrawable = DrawableCompat.wrap(gradientProgress).mutate();
        DrawableCompat.setTintList(progressDrawable, color);

        GradientDrawable newFillDrawable = new GradientDrawable();
        Drawable fillDrawable = DrawableCompat.wrap(newFillDrawable).mutate();
        DrawableCompat.setTintList(fillDrawable, bgcolor);

        ClipDrawable scaleDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{fillDrawable, scaleDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Sets up the key sound row and then the mute tip, which needs soundValues and the sound
     * settings to decide whether it starts visible.
     */
    private void initSoundSwitch() {
        soundMinIcon = (ImageView) panelView.findViewById(R.id.sound_min);
        soundMaxIcon = (ImageView) panelView.findViewById(R.id.sound_max);

        // Must run before setMax and findSoundIndex, which both index soundValues.
        loadSoundValues(context);

        // The listener is attached before setChecked, so the initial state can pass through
        // checkedListener. refreshEnabledStates in initPanel recomputes the enabled states afterwards
        // anyway.
        soundSwitch.setOnCheckedChangeListener(checkedListener);
        soundSwitch.setChecked(useSecondarySettings ? settings.isSoundSkinHint() : settings.isSoundHint());
        // Progress runs from 0 to length - 1, one step per configured level, so keyboard steps of
        // 1 move one level at a time.
        soundSeekBar.setMax(soundValues.length - 1);
        soundSeekBar.setKeyProgressIncrement(1);
        soundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Settings store the level times ten. For example, a stored 5 becomes 0.5f and is mapped
        // to the first index whose level is at least 0.5. soundProgress is assigned before
        // setProgress so onProgressChanged sees no change and no preview click plays during setup.
        soundProgress = findSoundIndex((useSecondarySettings ? settings.getSoundSkinValue() : settings.getSoundHintValue()) * 0.1f);
        soundSeekBar.setProgress(soundProgress);

        initTipViews();
    }

    /**
     * Same pattern as the sound row, reading isVibrateHint and getVibrateHintValue, plus the
     * optional linear motor checkbox.
     */
    private void initVibrateSwitch() {
        vibrateMinIcon = (ImageView) panelView.findViewById(R.id.vibrate_min);
        vibrateMaxIcon = (ImageView) panelView.findViewById(R.id.vibrate_max);

        vibrateSwitch.setOnCheckedChangeListener(checkedListener);
        vibrateSwitch.setChecked(SettingsManager.getInstance().isVibrateHint());
        loadVibrateValues(context);
        vibrateSeekBar.setMax(vibrateValues.length - 1);
        vibrateSeekBar.setKeyProgressIncrement(1);
        vibrateSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The stored vibrate value is already in array units, so no scaling is applied here,
        // unlike the sound levels.
        vibrateProgress = findVibrateIndex(settings.getVibrateHintValue());
        vibrateSeekBar.setProgress(vibrateProgress);

        // The checkbox is only shown when the helper reports linear motor support; otherwise it is
        // GONE, which also keeps updateVibrateEnabled from touching it.
        if (vibratorHelper.isSupportLinearmotor()) {
            linearMotorCheckBox.setVisibility(View.VISIBLE);
            linearMotorCheckBox.setText(vibratorHelper.getTitle());
            linearMotorCheckBox.setChecked( SettingsManager.getInstance().isLinearMotorOn());
            linearMotorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsManager.getInstance().setLinearMotorOn(isChecked);
                    // Toggling the box re-runs updateVibrateEnabled with true, so the slider's
                    // enabled state then depends only on vibratorHelper.isOpen(), and the title is
                    // reread since it may depend on the new state.
                    updateVibrateEnabled(true);
                    linearMotorCheckBox.setText(vibratorHelper.getTitle());
                }
            });
            // This first call disables the vibrate controls. refreshEnabledStates, called later
            // from initPanel, resets them from isVibrateOn.
            updateVibrateEnabled( false);
        } else {
            linearMotorCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * The slider and its icons are enabled only when enabled is true and the helper is not open.
     * The checkbox follows enabled alone, and only while it is visible. The null check covers
     * calls made before the icon fields are assigned.
     */
    private void updateVibrateEnabled( boolean enabled) {
        vibrateSeekBar.setEnabled(enabled && !vibratorHelper.isOpen());
        if(vibrateMinIcon!=null&&vibrateMaxIcon!=null){
            vibrateMinIcon.setEnabled(enabled && !vibratorHelper.isOpen());
            vibrateMaxIcon.setEnabled(enabled && !vibratorHelper.isOpen());
        }
        if (linearMotorCheckBox.getVisibility() == View.VISIBLE){
            linearMotorCheckBox.setEnabled(enabled);
        }
    }

    /**
     * Builds the keyeaster sound row. The row is visible only when the English qwerty shortcut is
     * enabled, keyeaster is not disabled in settings, a category name exists, English is enabled
     * and a current item exists.
     */
    private void initKeyeasterSwitch() {
        keyeasterMinIcon = (ImageView) panelView.findViewById(R.id.keyeaster_sound_min);
        keyeasterMaxIcon = (ImageView) panelView.findViewById(R.id.keyeaster_sound_max);

        Drawable min = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.sound_min,iconTint);
        Drawable max = BitmapHelper.createTintListDrawableFromResource(context,R.drawable.sound_max,iconTint);
        keyeasterMinIcon.setImageDrawable(min);
        keyeasterMaxIcon.setImageDrawable(max);

        String currentCategoryName = null;
        // Because the checks short-circuit, currentCategoryName is assigned only once the first
        // two conditions pass, and it is non-null whenever the visible branch runs.
        if (themeManager.isShortcutEnabled("\\method_qwerty_english")
                && !settings.isKeyEasterDisabled()
                && ((currentCategoryName = themeManager.getCurrentCategoryName()) != null)
                && themeManager.isEnglishEnabled()
                && themeManager.getCurrentItem() != null) {
            keyeasterBarText.setVisibility(View.VISIBLE);
            keyeasterBarContent.setVisibility(View.VISIBLE);
            keyeasterLine.setVisibility(View.VISIBLE);

            // The label shows the current category name inside full-width brackets after the fixed
            // prefix.
            keyeasterBarText.setText("音效（" + currentCategoryName + "）");

        } else {
            keyeasterBarText.setVisibility(View.GONE);
            keyeasterBarContent.setVisibility(View.GONE);
            keyeasterLine.setVisibility(View.GONE);
        }

        // The switch and slider are set up even when the row is hidden, so the setting stays in
        // sync either way.
        keyeasterSoundSwitch.setOnCheckedChangeListener(checkedListener);
        keyeasterSoundSwitch.setChecked(SettingsManager.getInstance().isKeyEasterSoundHint());
        loadKeyeasterValues(context);
        keyeasterSeekBar.setMax(keyeasterSoundValues.length - 1);
        keyeasterSeekBar.setKeyProgressIncrement(1);
        keyeasterSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Stored as tenths like the key sound value; progress is assigned before setProgress so no
        // preview sound plays during setup.
        keyeasterSoundProgress = findKeyeasterIndex(settings.getKeyEasterSoundHintValue() * 0.1f);
        keyeasterSeekBar.setProgress(keyeasterSoundProgress);
    }

    /**
     * getDimension returns pixels; each is multiplied by the smallest screen scale and truncated.
     * For example, 40 px at scale 0.9 gives 36.
     */
    private void applyTrackDrawables(){
        Resources resources = context.getResources();
        float dpW = resources.getDimension(R.dimen.panel_sound_switch_min_width);
        float dpH = resources.getDimension(R.dimen.panel_sound_switch_min_height);
        float dpThumbTxtPadding = context.getResources().getDimension(R.dimen.panel_sound_switch_thumb_textpadding);
        float scale = ScreenScaler.getMinScale();
        soundSwitch.setSwitchMinHeight((int) (dpH * scale));
        soundSwitch.setSwitchMinWidth((int) (dpW * scale));
        soundSwitch.setThumbTextPadding((int) (dpThumbTxtPadding * scale));
        keyeasterSoundSwitch.setSwitchMinHeight((int) (dpH * scale));
        keyeasterSoundSwitch.setSwitchMinWidth((int) (dpW * scale));
        keyeasterSoundSwitch.setThumbTextPadding((int) (dpThumbTxtPadding * scale));
        vibrateSwitch.setSwitchMinHeight((int) (dpH * scale));
        vibrateSwitch.setSwitchMinWidth((int) (dpW * scale));
        vibrateSwitch.setThumbTextPadding((int) (dpThumbTxtPadding * scale));
    }

    /**
     * Replaces only the left and right padding with scaled dimension values, keeping each slider's
     * existing top and bottom padding, then gives every slider its own thumb.
     */
    private void applySeekBarPadding(){
        Resources resources = context.getResources();
        float scale = ScreenScaler.getMinScale();
        float dpLeft = resources.getDimension(R.dimen.panel_sound_seekbar_paddingleft);
        float dpRight = resources.getDimension(R.dimen.panel_sound_seekbar_paddingright);
        keyeasterSeekBar.setPadding((int) (dpLeft * scale), keyeasterSeekBar.getPaddingTop(),
                (int) (dpRight * scale), keyeasterSeekBar.getPaddingBottom());
        vibrateSeekBar.setPadding((int) (dpLeft * scale), vibrateSeekBar.getPaddingTop(),
                (int) (dpRight * scale), vibrateSeekBar.getPaddingBottom());
        soundSeekBar.setPadding((int) (dpLeft * scale), soundSeekBar.getPaddingTop(),
                (int) (dpRight * scale), soundSeekBar.getPaddingBottom());
        //---thumb
        int roffset = (int)(14f *scale);
        int rthumbSize = 60;
        Drawable thumb = createSeekBarThumb(resources,scale,rthumbSize);
        keyeasterSeekBar.setThumb(thumb);
        keyeasterSeekBar.setThumbOffset(roffset);
        // A fresh thumb per slider, since each SeekBar sets its own thumb's state and bounds.
        thumb = createSeekBarThumb(resources,scale,rthumbSize);
        vibrateSeekBar.setThumb(thumb);
        vibrateSeekBar.setThumbOffset(roffset);
        thumb = createSeekBarThumb(resources,scale,rthumbSize);
        soundSeekBar.setThumb(thumb);
        soundSeekBar.setThumbOffset(roffset);
    }

    /**
     * Returns a selector that shows the on bitmap when enabled and the off bitmap when disabled.
     * With a non-default skin the off bitmap is drawn at alpha 178 of 255, about 70 percent. The
     * night mode colour filter is applied to the whole selector.
     */
    private Drawable createSeekBarThumb(Resources resources, float scale, int thumbSize){
        Drawable enableDrawable = BitmapHelper.decodeResourceDrawable(context,R.drawable.ic_sound_seekbar_on, scale,thumbSize,thumbSize);
        Drawable unableDrawable = BitmapHelper.decodeResourceDrawable(context,R.drawable.ic_sound_seekbar_off, scale,thumbSize,thumbSize);
        if(!BoardSwitches.isDefaultSkinActive()) {
            unableDrawable.setAlpha(178);
        }
        Drawable thumb = DrawableFactory.createEnabledSelector(enableDrawable, unableDrawable);
        ColorFilter filter = NightModeFilter.getColorFilter();
        thumb.setColorFilter(filter);
        return thumb;
    }
    /**
     * Derives enabled states from the persisted settings rather than from the switch widgets. It
     * is called after every switch change and at the end of initPanel, so all three rows are
     * refreshed together.
     */
    private void refreshEnabledStates() {
        Boolean enabled = false;
        if(useSecondarySettings) enabled = SettingsManager.getInstance().isSoundSkinHint();
        else enabled = SettingsManager.getInstance().isSoundHint();
        soundSeekBar.setEnabled(enabled);
        enabled = SettingsManager.getInstance().isVibrateHint();
        updateVibrateEnabled(enabled);
        enabled = SettingsManager.getInstance().isKeyEasterSoundHint();
        keyeasterSeekBar.setEnabled(enabled);
    }

    /**
     * Parses every entry with Float.parseFloat; a non-numeric entry throws NumberFormatException
     * out of setup.
     */
    private void loadSoundValues(Context context) {
        String[] items = context.getResources().getStringArray(R.array.sound_conf_array_value);

        soundValues = new float[items.length];

        for (int i = 0; i < items.length; ++i) {
            soundValues[i] = Float.parseFloat(items[i]);
        }
    }

    /**
     * Expects a non-empty, ascending array and returns the smallest index whose level is at least
     * value, clamped to both ends. For example, with levels {0, 0.3, 0.6, 1.0}, 0.5 gives 2, 0.3
     * gives 1, -1 gives 0 and 2 gives 3.
     */
    private int findSoundIndex(float value) {
        int ret = 0;

        if (value <= soundValues[0]) {
            return 0;
        }

        if (value >= soundValues[soundValues.length - 1]) {
            return soundValues.length - 1;
        }

        // The bounds checks above guarantee some interval (levels[i], levels[i+1]] holds the
        // value, so ret is always assigned here when the array is ascending.
        for (int i = 0; i < soundValues.length; ++i) {
            if (i < soundValues.length - 1) {
                if (value > soundValues[i] && value <= soundValues[i + 1]) {
                    ret = i + 1;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Reads the same resource array as loadSoundValues, so the keyeaster slider offers the same
     * levels as the key sound slider.
     */
    private void loadKeyeasterValues(Context context) {
        String[] items = context.getResources().getStringArray(R.array.sound_conf_array_value);

        keyeasterSoundValues = new float[items.length];

        for (int i = 0; i < items.length; ++i) {
            keyeasterSoundValues[i] = Float.parseFloat(items[i]);
        }
    }

    /**
     * Same lookup as findSoundIndex, applied to keyeasterSoundValues.
     */
    private int findKeyeasterIndex(float value) {
        int ret = 0;

        if (value <= keyeasterSoundValues[0]) {
            return 0;
        }

        if (value >= keyeasterSoundValues[keyeasterSoundValues.length - 1]) {
            return keyeasterSoundValues.length - 1;
        }

        for (int i = 0; i < keyeasterSoundValues.length; ++i) {
            if (i < keyeasterSoundValues.length - 1) {
                if (value > keyeasterSoundValues[i] && value <= keyeasterSoundValues[i + 1]) {
                    ret = i + 1;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Parses the vibrate levels with Integer.parseInt; entries must be integers.
     */
    private void loadVibrateValues(Context context) {
        String[] items = context.getResources().getStringArray(R.array.vibrate_conf_array_value);

        vibrateValues = new int[items.length];

        for (int i = 0; i < items.length; ++i) {
            vibrateValues[i] = Integer.parseInt(items[i]);
        }
    }

    /**
     * Same clamped lookup as findSoundIndex over the integer vibrate levels; for {10, 20, 40}, 25
     * gives index 2.
     */
    private int findVibrateIndex(int value) {
        int ret = 0;

        if (value <= vibrateValues[0]) {
            return 0;
        }

        if (value >= vibrateValues[vibrateValues.length - 1]) {
            return vibrateValues.length - 1;
        }

        for (int i = 0; i < vibrateValues.length; ++i) {
            if (i < vibrateValues.length - 1) {
                if (value > vibrateValues[i] && value <= vibrateValues[i + 1]) {
                    ret = i + 1;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * One listener for all three sliders, told apart by view id. Drags play previews, and only
     * releasing the thumb writes to settings.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (bar.getId() == R.id.sound_seekbar) {
                // Converts the level back to tenths before storing; for example, level 0.6 is
                // stored as 6.
                if(useSecondarySettings) settings.setSoundSkinValue((int)(soundValues[bar.getProgress()] * 10));
                else settings.setSoundHintValue((int)(soundValues[bar.getProgress()] * 10));
                // The tip is only toggled while lastVolume is 0. It is shown when sound is on, the
                // level is above zero and the tip is fully transparent. It is hidden when it is
                // not transparent and either the switch is off or the level is zero.
                if (tipContainer != null && lastVolume == 0 && soundSwitch.isChecked() && soundSeekBar.getProgress() > 0
                        && tipContainer.getAlpha() == 0){
                    setTipVisible(true);
                }else if (tipContainer != null && lastVolume == 0 && tipContainer.getAlpha() != 0
                        && (!soundSwitch.isChecked() || soundSeekBar.getProgress() == 0)){
                    setTipVisible(false);
                }
            }

            // Stores the array entry itself, the same unit findVibrateIndex reads back.
            if (bar.getId() == R.id.vibrate_seekbar) {
                settings.setVibrateHintValue(vibrateValues[bar.getProgress()]);
            }

            if (bar.getId() == R.id.keyeaster_sound_seekbar) {
                settings.setKeyEasterSoundHintValue((int)(keyeasterSoundValues[bar.getProgress()] * 10));
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The preview volume comes from the index, not the configured level; for example,
            // progress 3 plays at 0.3f.
            if (bar.getId() == R.id.sound_seekbar && soundProgress != progress) {
                soundProgress = progress;
                inputClient.playClick(progress * 0.1f);
            }

            if (bar.getId() == R.id.vibrate_seekbar && vibrateProgress != progress) {
                vibrateProgress = progress;
                // Plays the vibrate level for the new index so the user feels it while dragging.
                inputClient.vibrate(vibrateValues[vibrateProgress]);
            }

            if (bar.getId() == R.id.keyeaster_sound_seekbar && keyeasterSoundProgress != progress) {
                keyeasterSoundProgress = progress;

                // Looks up the scheme for the English qwerty shortcut each time; when none is
                // found, no preview plays.
                String scheme = themeManager.getKeyFromScheme(
                        themeManager.findSchemeByShortcut("\\method_qwerty_english"));
                if (scheme != null) {
                    inputClient.playSoundFile(progress * 0.1f, scheme);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };



    /**
     * Shared by all three switches. Each branch writes its flag, and the call at the end
     * recomputes every slider's enabled state from settings.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean b) {
            if (btn.getId() == R.id.sound_switch) {
                // Writes the skin or general flag according to useSecondarySettings, matching
                // where the switch's initial state was read.
                if(useSecondarySettings) SettingsManager.getInstance().setSoundSkinHint(b);
                else SettingsManager.getInstance().setSoundHint(b);
                // Unlike the slider listener, hiding here requires the tip to be fully opaque
                // (alpha 1), not just non-zero.
                if (tipContainer != null && lastVolume == 0 && b && soundSeekBar.getProgress() > 0
                        && tipContainer.getAlpha() == 0){
                    setTipVisible(true);
                }else if (tipContainer != null && tipContainer.getAlpha() == 1 && lastVolume == 0
                        && (!b || soundSeekBar.getProgress() == 0)){
                    setTipVisible(false);
                }
                // The radios and the sound icons follow the switch directly; the slider's enabled
                // state comes from refreshEnabledStates below.
                systemDefaultRadio.setEnabled(b);
                skinDefaultRadio.setEnabled(b);
                soundMinIcon.setEnabled(b);
                soundMaxIcon.setEnabled(b);
            }

            if (btn.getId() == R.id.vibrate_switch) {
                SettingsManager.getInstance().setVibrateHint(b);
            }

            if (btn.getId() == R.id.keyeaster_sound_switch) {
                SettingsManager.getInstance().setKeyEasterSoundHint(b);
                keyeasterMinIcon.setEnabled(b);
                keyeasterMaxIcon.setEnabled(b);
            }

            refreshEnabledStates();
        }
    };

    /**
     * ADJUST_SAME leaves the level unchanged; with FLAG_SHOW_UI it brings up the system volume UI
     * so the user can raise it. The ring stream is checked first, and the system stream only when
     * ring is not zero. Any exception is printed and swallowed so a tip click cannot crash the
     * panel.
     */
    private void ensureAudibleVolume() {
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int volumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        if (volumeIndex == 0) {
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (systemVolume == 0) {
            try {
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Showing sets alpha to 0 before fading in, so the 0-to-1 animation starts from transparent;
     * the listeners later read this alpha to tell whether the tip is up. Hiding makes the
     * container and both spacer views GONE and animates alpha from 1 to 0.
     */
    public void setTipVisible(boolean tipVisible) {
        if (tipVisible) {
            soundTop.setVisibility(View.VISIBLE);
            soundBottom.setVisibility(View.VISIBLE);
            tipContainer.setVisibility(View.VISIBLE);
            DeprecatedViewHelper.setAlpha(tipContainer, 0);
            fadeIn(tipContainer);
        } else {
            tipContainer.setVisibility(View.GONE);
            soundTop.setVisibility(View.GONE);
            soundBottom.setVisibility(View.GONE);
            fadeOut(tipContainer);
        }
    }

    /**
     * Plays a 300 ms alpha animation from 0 to 1 on the view.
     */
    private void fadeIn(View v) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
        AnimatorSet as = new AnimatorSet();
        as.play(fadeIn);
        as.setDuration(300);
        as.start();
    }

    /**
     * Plays a 300 ms alpha animation from 1 to 0, ending with the view transparent.
     */
    private void fadeOut(View v) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
        AnimatorSet as = new AnimatorSet();
        as.play(fadeOut);
        as.setDuration(300);
        as.start();
    }

    /**
     * Finds the tip views and gets the AudioManager that ensureAudibleVolume and the volume
     * observer use, so this must run before either is used. It then sets the tip's starting
     * visibility.
     */
    private void initTipViews() {
        tipButton = (TextView) panelView.findViewById(R.id.tip_btn);
        tipButton.setTextColor(NightModeFilter.tintColor(0xffffffff));
        tipText = (TextView) panelView.findViewById(R.id.tip_text);
        tipContainer = (QQLinearLayout) panelView.findViewById(R.id.tip_container);
        ImageView tipIcon = (ImageView) panelView.findViewById(R.id.tip_icon);
        ColorFilter colorFilter = NightModeFilter.getColorFilter();
        tipIcon.setColorFilter(colorFilter);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        boolean soundOn = useSecondarySettings ? settings.isSoundSkinHint() : settings.isSoundHint();
        // Recomputes the same index that initSoundSwitch assigns, from the same settings, so the
        // visibility check uses the stored level.
        soundProgress = findSoundIndex((useSecondarySettings ? settings.getSoundSkinValue() : settings.getSoundHintValue()) * 0.1f);
        // Starts visible only when the system volume is 0, sound is on and the level index is
        // above zero. The hidden branch also sets alpha 0 so the listeners' alpha checks treat the
        // tip as hidden.
        if (systemVolume == 0 && soundOn && soundProgress > 0) {
            tipContainer.setVisibility(View.VISIBLE);
            soundTop.setVisibility(View.VISIBLE);
            soundBottom.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
            DeprecatedViewHelper.setAlpha(tipContainer, 0);
            tipContainer.setEnabled(false);
            soundTop.setVisibility(View.GONE);
            soundBottom.setVisibility(View.GONE);
        }

        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the tip as acted on, then asks the system to show its volume UI.
                tipDismissed = true;
                ensureAudibleVolume();
            }
        });

        // The default skin gets a fixed blue rounded button with white text, both passed through
        // the night mode tint. Other skins build the button from the theme's text colour, with the
        // pressed state at half alpha.
        if (BoardSwitches.defaultSkinActive) {
            ColorStateList nightTextColor = ColorBlendUtils.createPressedColorStateList(NightModeFilter.tintColor(0xffffffff),
                    NightModeFilter.tintColor(0x7fffffff));
            tipButton.setTextColor(nightTextColor);
            StateListDrawable nightDrawable = DrawableFactory.createPressedSelectedCheckedSelector(
                    DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xff3399ff), 6),
                    DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xff2e89e5), 6));
            DeprecatedViewHelper.setBackground(tipButton, nightDrawable);
        } else {
            tipButton.setTextColor(tipTextColor);
            StateListDrawable bg = DrawableFactory.createPressedSelectedCheckedSelector(
                    DrawableFactory.createRoundedRect(textColor, 6),
                    DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(textColor,0.5f), 6));
            DeprecatedViewHelper.setBackground(tipButton, bg);
        }

        // The container, text and silent icon take the theme's tip background and text colour for
        // every skin.
        DeprecatedViewHelper.setBackground(tipContainer, tipBackground);
        tipText.setTextColor(textColor);
        Drawable drawable = BitmapHelper.createResourceDrawable(context, R.drawable.ic_sound_panel_silent,textColor);
        tipIcon.setImageDrawable(drawable);
    }

    /**
     * Clears tipDismissed and stops volume tracking while the panel is on screen.
     */
    @Override
    public void showPanel() {
        super.showPanel();
        tipDismissed = false;
        unregisterVolumeObserver();
    }

    /**
     * Starts tracking volume changes while the panel is hidden; see registerVolumeObserver.
     */
    @Override
    public void hidePanel() {
        super.hidePanel();
        registerVolumeObserver();
    }

    private void registerVolumeObserver() {
        // Snapshots the current system volume first, so the first onChange compares against the
        // volume at hide time.
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        volumeObserver = new VolumeObserver(context, new Handler());
        // Notifications for descendants are on, so any change under the system settings URI
        // reaches onChange; onChange therefore rereads the volume itself rather than assuming what
        // changed.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private void unregisterVolumeObserver() {
        context.getContentResolver().unregisterContentObserver(volumeObserver);
    }

    /**
     * Inner class that reads and updates the outer panel's fields. Its Handler is created on the
     * thread that calls registerVolumeObserver, so onChange runs on that thread's looper.
     */
    class VolumeObserver extends ContentObserver {
        Context context;

        public VolumeObserver(Context mContext, Handler handler) {
            super(handler);
            context = mContext;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Acts only while the sound switch is on and the level is above zero, and reacts only to
         * transitions through zero. For example, 5 to 0 shows the tip, 0 to 3 hides it, and 3 to 2
         * does nothing. lastVolume is updated after each handled call.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!soundSwitch.isChecked() || soundSeekBar.getProgress() == 0) {
                return;
            }
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            if (volume == 0 && volume < lastVolume) {
                setTipVisible(true);
            } else if (lastVolume == 0 && lastVolume < volume) {
                // 恢复由观察者触发，取消掉网键声提示
                tipDismissed = false;
                setTipVisible(false);
            }
            lastVolume = volume;
        }
     }
}
