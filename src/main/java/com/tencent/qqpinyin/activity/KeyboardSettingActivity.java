/*
 * Lets the user view and edit keyboard input settings. The screen is inflated from XML.
 * `bindPreferences` then finds each preference by its string-resource key and registers this
 * activity as its change or click listener. `refreshPreferences` copies values from
 * `SettingsManager` and `ToolBarConfig` into the widgets, both at creation and on every resume.
 * Edits flow back through two handlers: `onPreferenceChange` writes list and paired-checkbox
 * values and updates their summaries, while `onPreferenceClick` flips stored booleans or edits the
 * toolbar selection, which is capped at 10 ids. `onPause` saves that selection and posts a
 * `FlagsEvent`. When the agreement check in `onCreate` fails, five look-and-feel entries are
 * hidden until a restore broadcast adds them back.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.AlphaSeekBarPreference;
import com.tencent.qqpinyin.widget.CandSizePreference;
import com.tencent.qqpinyin.widget.KeyboardSizePreference;
import com.tencent.qqpinyin.widget.OptionListPreference;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.SoundSeekBarPreference;
import com.tencent.qqpinyin.widget.VibratorSeekBarPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 输入设置页
 */
public class KeyboardSettingActivity extends CustomTitleBarPrefActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Singleton fetched in `onCreate` before binding and refreshing; every handler below reads and
     * writes settings through it, so it must be assigned before `refreshPreferences` first runs.
     */
    private SettingsManager settings;
    /**
     * Holds this activity; passed to each seek-bar `upDateSeekBar` call and used as the owner of
     * the limit dialogs shown from `onPreferenceClick`.
     */
    private Context activityContext;
    /**
     * Cached by `bindPreferences`; the lookups in `onCreate`'s agreement branch reuse it, which is
     * why binding has to happen before that branch.
     */
    private PreferenceScreen preferenceScreen = null;

    /**
     * Switches in this group are handled by click: the handler flips the stored boolean in
     * `SettingsManager` instead of reading the checkbox, and `refreshPreferences` sets the
     * checkbox from that same stored value.
     */
    private CheckBoxPreference ballonHintSwitchPreference = null;
    private CheckBoxPreference followDarkModePreference = null;
    private CheckBoxPreference press3DSkinSwitchPreference = null;
    private CheckBoxPreference pressAnimSwitchPreference = null;
    private CheckBoxPreference pressDigitTagPreference = null;
    private CheckBoxPreference useSystemSoundPreference = null;
    private CheckBoxPreference calculatorPreference = null;

    /**
     * These seek-bar preferences get no listener here; they are only redrawn through
     * `upDateSeekBar` in `refreshPreferences`.
     */
    private KeyboardSizePreference keyboardSizePreference = null;
    private CandSizePreference candSizePreference = null;
    private SoundSeekBarPreference soundSeekBarPreference = null;
    private AlphaSeekBarPreference alphaSeekBarPreference = null;
    private VibratorSeekBarPreference vibratorSeekBarPreference = null;

    /**
     * List preferences whose value is an index into their entries; the summary is always
     * `getEntries()[value]`, both when refreshed and when changed.
     */
    private OptionListPreference reenterKeyPreference = null;
    private OptionListPreference reenterKeyPositionPreference = null;

    /**
     * Toolbar item checkboxes; each is tied to one fixed numeric item id, used both in the weight
     * switch of `refreshPreferences` and in the matching `toggleSelection` call of
     * `onPreferenceClick`. The two places must stay in step.
     */
    private CheckBoxPreference keyboardSwitchPreference = null;
    private CheckBoxPreference customPhasePreference = null;
    private CheckBoxPreference inputEditorPreference = null;
    private CheckBoxPreference onlineVoiceInputPreference = null;
    private CheckBoxPreference gamePreference = null;
    private CheckBoxPreference skinPreference = null;
    private CheckBoxPreference simplifiedTraditionalPreference = null;
    private CheckBoxPreference expressionPreference = null;
    private CheckBoxPreference magicVoicePreference = null;
    private CheckBoxPreference wordDictPreference = null;
    private CheckBoxPreference soundPreference = null;
    private CheckBoxPreference keyboardHeightPreference = null;
    private CheckBoxPreference fontOptionPreference = null;
    private CheckBoxPreference morePreference = null;
    private CheckBoxPreference headIconPreference = null;
    private CheckBoxPreference chatBubblePreference = null;
    /**
     * Toolbar item ids currently selected, in insertion order. It is rebuilt from `ToolBarConfig`
     * on each refresh, edited only through `toggleSelection` (which refuses to grow it past 10 and
     * never adds a duplicate), and written back by `saveToolbarSelection`.
     */
    private ArrayList<Integer> selectedItemIds = new ArrayList<Integer>();

    /**
     * Simple and normal mode checkboxes act as a pair: the change handler always sets the other
     * one to the opposite state.
     */
    private CheckBoxPreference simpleModePreference;
    private CheckBoxPreference normalModePreference;
    private CheckBoxPreference quickTranslatePreference;
    private CheckBoxPreference quickPhrasePreference;
    private CheckBoxPreference crazyDoutuPreference;
    private CheckBoxPreference emojiModePreference;
    private CheckBoxPreference keyboardHandwritePreference;
    private CheckBoxPreference nightModePreference;
    /**
     * Option lists for keyboard behaviour; the change handler stores the chosen index and, for all
     * but the clear-key list and the digit-key list, resets the keyboard state.
     */
    private OptionListPreference pinyin9ClearPreference;
    private OptionListPreference pinyin9ZeroPreference;
    private OptionListPreference pinyin26SplitPreference;
    private OptionListPreference strokeSplitPreference;
    private OptionListPreference digitKeyPreference;
    private OptionListPreference keyboardLayoutPreference;

    private CheckBoxPreference oneHandLandModePreference = null;
    private CheckBoxPreference oneHandPortGesturePreference = null;
    private CheckBoxPreference oneHandLandGesturePreference = null;
    /**
     * Multi-select whose values are the strings "1", "2", "4" and "8", each one bit of the
     * hard-keyboard flags; entry i matches bit 1 << i.
     */
    private MultiSelectListPreference hardKeyboardPreference;
    private CheckBoxPreference singleHandPreference = null;
    private CheckBoxPreference clipboardPreference = null;

    /**
     * Set only in `onCreate`'s agreement branch: the category and the five preferences removed
     * from it are kept so the restore receiver can add the same objects back.
     */
    private PreferenceCategory toolbarCategory;
    private Preference toolbarPreference;
    private Preference press3DSkinPreference;
    private Preference pressAnimPreference;
    private Preference soundEffectPreference;
    private Preference ballonHintPreference;
    /**
     * Non-null only when it was registered in `onCreate`; `onDestroy` relies on that to decide
     * whether to unregister.
     */
    private BroadcastReceiver restoreReceiver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must precede `bindPreferences`, since `getPreferenceScreen` returns the screen
        // built here and every lookup goes through it.
        addPreferencesFromResource(R.xml.keyboardsetting);
        activityContext = this;
        settings = SettingsManager.getInstance();
        // Bind before refresh: `refreshPreferences` works on the fields assigned by
        // `bindPreferences`.
        bindPreferences();
        refreshPreferences();
        // When the agreement check returns false, five entries are removed from the look-and-feel
        // category and kept in fields. A broadcast can later put them back without rebuilding the
        // screen.
        if (!PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
            toolbarCategory = (PreferenceCategory) preferenceScreen
                    .findPreference(getString(R.string.input_set_look_and_feel_set_key));
            // Found through the screen, which searches nested categories, but removed from
            // `toolbarCategory`, so each of these five is expected to sit directly in that
            // category.
            toolbarPreference = (Preference) preferenceScreen.
                    findPreference(getString(R.string.input_set_toolbar_set_key));
            // Each removal is guarded so a key absent from the XML is skipped; the receiver uses
            // the same null checks, so only what was found is re-added.
            if (toolbarPreference != null) {
                toolbarCategory.removePreference(toolbarPreference);
            }
            press3DSkinPreference = (Preference) preferenceScreen
                    .findPreference(getString(R.string.input_set_press_key_3Dskin_set_key));
            if (press3DSkinPreference != null) {
                toolbarCategory.removePreference(press3DSkinPreference);
            }
            pressAnimPreference = (Preference) preferenceScreen
                    .findPreference(getString(R.string.input_set_press_key_anim_set_key));
            if (pressAnimPreference != null) {
                toolbarCategory.removePreference(pressAnimPreference);
            }
            soundEffectPreference = (Preference) preferenceScreen
                    .findPreference(getString(R.string.input_set_sound_effect_set_key));
            if (soundEffectPreference != null) {
                toolbarCategory.removePreference(soundEffectPreference);
            }
            ballonHintPreference = (Preference) preferenceScreen
                    .findPreference(getString(R.string.input_set_press_key_ballon_hint_set_key));
            if (ballonHintPreference != null) {
                toolbarCategory.removePreference(ballonHintPreference);
            }
            // Listens for the restore action; on receipt each held preference is added back to
            // `toolbarCategory`.
            IntentFilter filter = new IntentFilter("com.tencent.qqpinyin.setting_view_restore");
            restoreReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (toolbarPreference != null) {
                        toolbarCategory.addPreference(toolbarPreference);
                    }
                    if (press3DSkinPreference != null) {
                        toolbarCategory.addPreference(press3DSkinPreference);
                    }
                    if (pressAnimPreference != null) {
                        toolbarCategory.addPreference(pressAnimPreference);
                    }
                    if (soundEffectPreference != null) {
                        toolbarCategory.addPreference(soundEffectPreference);
                    }
                    if (ballonHintPreference != null) {
                        toolbarCategory.addPreference(ballonHintPreference);
                    }
                }
            };
            // Registration happens only inside this branch, so `restoreReceiver` stays null when
            // the agreement check passes.
            registerReceiver(restoreReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the conditional registration in `onCreate`: unregistering only a receiver that
        // was actually registered.
        if (restoreReceiver != null) {
            unregisterReceiver(restoreReceiver);
        }
    }


    private void bindPreferences() {
        // Reads the screen inflated in `onCreate`; all later `findPreference` calls in this method
        // use it.
        preferenceScreen = getPreferenceScreen();

        if (preferenceScreen != null) {
            // Registered on the screen itself, in addition to the per-preference registrations
            // below.
            preferenceScreen.setOnPreferenceChangeListener(this);
            preferenceScreen.setOnPreferenceClickListener(this);
        }

        // Each lookup casts to the concrete widget type and attaches a listener only when the key
        // was found. Change listeners are used where the handler needs the proposed `newValue`;
        // click listeners where it flips a stored value or reads the already-toggled checkbox.
        simpleModePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_key_simple_mode));
        if (simpleModePreference != null) {
            simpleModePreference.setOnPreferenceChangeListener(this);
        }

        normalModePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_key_normal_mode));
        if (normalModePreference != null) {
            normalModePreference.setOnPreferenceChangeListener(this);
        }

        // Click rather than change listener: `onPreferenceClick` toggles `isBallonHint` in
        // `SettingsManager` itself, ignoring the checkbox state.
        ballonHintSwitchPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_press_key_ballon_hint_set_key));
        if (ballonHintSwitchPreference != null) {
            ballonHintSwitchPreference.setOnPreferenceClickListener(this);
        }

        followDarkModePreference = (CheckBoxPreference) preferenceScreen.
                findPreference(getString(R.string.input_set_follow_system_dark_mode_set_key));
        if (followDarkModePreference != null) {
            followDarkModePreference.setOnPreferenceClickListener(this);
        }

        press3DSkinSwitchPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_press_key_3Dskin_set_key));
        if (press3DSkinSwitchPreference != null) {
            press3DSkinSwitchPreference.setOnPreferenceClickListener(this);
        }

        pressAnimSwitchPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_press_key_anim_set_key));
        if (pressAnimSwitchPreference != null) {
            pressAnimSwitchPreference.setOnPreferenceClickListener(this);
        }

        pressDigitTagPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_press_key_digit_tag_set_key));
        if (pressDigitTagPreference != null) {
            pressDigitTagPreference.setOnPreferenceClickListener(this);
        }

        useSystemSoundPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_system_sound_set_key));
        if (useSystemSoundPreference != null) {
            useSystemSoundPreference.setOnPreferenceClickListener(this);
        }

        calculatorPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_calculator_set_key));
        if (calculatorPreference != null) {
            calculatorPreference.setOnPreferenceClickListener(this);
        }

        // The change handler maps "0", "1" and "2" onto the two reenter-key mode flags.
        reenterKeyPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_reenter_key_set_key));
        if (reenterKeyPreference != null) {
            reenterKeyPreference.setOnPreferenceChangeListener(this);
        }

        reenterKeyPositionPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_reenter_key_position_set_key));
        if (reenterKeyPositionPreference != null) {
            reenterKeyPositionPreference.setOnPreferenceChangeListener(this);
        }

        // Toolbar checkboxes from here on use click listeners; by the time the click listener runs
        // the checkbox has already toggled, so `isChecked()` there is the new state.
        keyboardSwitchPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_keyboard_switch_set_key));
        if (keyboardSwitchPreference != null) {
            keyboardSwitchPreference.setOnPreferenceClickListener(this);
        }

        customPhasePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_custom_phase_set_key));
        if (customPhasePreference != null) {
            customPhasePreference.setOnPreferenceClickListener(this);
        }

        inputEditorPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_input_editor_set_key));
        if (inputEditorPreference != null) {
            inputEditorPreference.setOnPreferenceClickListener(this);
        }

        onlineVoiceInputPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_online_voice_input_set_key));
        if (onlineVoiceInputPreference != null) {
            onlineVoiceInputPreference.setOnPreferenceClickListener(this);
        }

        gamePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_game_set_key));
        if (gamePreference != null) {
            gamePreference.setOnPreferenceClickListener(this);
        }

        quickTranslatePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_quick_translate_set_key));
        if (quickTranslatePreference != null) {
            quickTranslatePreference.setOnPreferenceClickListener(this);
        }

        quickPhrasePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_quick_phrase_set_key));
        if (quickPhrasePreference != null) {
            quickPhrasePreference.setOnPreferenceClickListener(this);
        }

        crazyDoutuPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_crazy_doutu_set_key));
        if (crazyDoutuPreference != null) {
            crazyDoutuPreference.setOnPreferenceClickListener(this);
        }

        emojiModePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_emoji_mode_set_key));
        if (emojiModePreference != null) {
            emojiModePreference.setOnPreferenceClickListener(this);
        }

        skinPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_skin_set_key));
        if (skinPreference != null) {
            skinPreference.setOnPreferenceClickListener(this);
        }

        simplifiedTraditionalPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_simplified_traditional_set_key));
        if (simplifiedTraditionalPreference != null) {
            simplifiedTraditionalPreference.setOnPreferenceClickListener(this);
        }

        expressionPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_expression_set_key));
        if (expressionPreference != null) {
            expressionPreference.setOnPreferenceClickListener(this);
        }

        magicVoicePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_magic_voice_set_key));
        if (magicVoicePreference != null) {
            magicVoicePreference.setOnPreferenceClickListener(this);
        }

        wordDictPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_worddict_set_key));
        if (wordDictPreference != null) {
            wordDictPreference.setOnPreferenceClickListener(this);
        }

        singleHandPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_single_hand_set_key));
        if (singleHandPreference != null) {
            singleHandPreference.setOnPreferenceClickListener(this);
        }

        clipboardPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_clipboard_set_key));
        if (clipboardPreference != null) {
            clipboardPreference.setOnPreferenceClickListener(this);
        }

        soundPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_sound_set_key));
        if (soundPreference != null) {
            soundPreference.setOnPreferenceClickListener(this);
        }

        keyboardHeightPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_keyboard_height_set_key));
        if (keyboardHeightPreference != null) {
            keyboardHeightPreference.setOnPreferenceClickListener(this);
        }

        fontOptionPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_font_option_set_key));
        if (fontOptionPreference != null) {
            fontOptionPreference.setOnPreferenceClickListener(this);
        }

        morePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_more_set_key));
        if (morePreference != null) {
            morePreference.setOnPreferenceClickListener(this);
        }

        headIconPreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_head_icon_set_key));
        if (headIconPreference != null) {
            headIconPreference.setOnPreferenceClickListener(this);
        }

        chatBubblePreference =  (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_chatbubble_set_key));
        if (chatBubblePreference != null) {
            chatBubblePreference.setOnPreferenceClickListener(this);
        }

        nightModePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_night_mode_set_key));
        if (nightModePreference != null) {
            nightModePreference.setOnPreferenceClickListener(this);
        }

        keyboardHandwritePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_keyboard_handwrite_set_key));
        if (keyboardHandwritePreference != null) {
            keyboardHandwritePreference.setOnPreferenceClickListener(this);
        }

        // The four option lists that follow report a string index through `onPreferenceChange`,
        // parsed by `parseIntValue`.
        pinyin9ClearPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_pingyin9_clear_key));
        if (pinyin9ClearPreference != null) {
            pinyin9ClearPreference.setOnPreferenceChangeListener(this);
        }

        pinyin9ZeroPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_pingyin9_zero_key));
        if (pinyin9ZeroPreference != null) {
            pinyin9ZeroPreference.setOnPreferenceChangeListener(this);
        }

        pinyin26SplitPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_pingyin26_split_key));
        if (pinyin26SplitPreference != null) {
            pinyin26SplitPreference.setOnPreferenceChangeListener(this);
        }

        strokeSplitPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_stroke_split_key));
        if (strokeSplitPreference != null) {
            strokeSplitPreference.setOnPreferenceChangeListener(this);
        }

        // For this multi-select, `newValue` arrives as a set of strings, which `parseFlagSet`
        // folds into one int.
        hardKeyboardPreference = (MultiSelectListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_hardkeyboard_setting_key));
        if (hardKeyboardPreference != null) {
            hardKeyboardPreference.setOnPreferenceChangeListener(this);
        }

        digitKeyPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_key_digit_set_key));
        if (digitKeyPreference != null) {
            digitKeyPreference.setOnPreferenceChangeListener(this);
        }

        keyboardLayoutPreference = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_keyboard_layout_key));
        if (keyboardLayoutPreference != null) {
            keyboardLayoutPreference.setOnPreferenceChangeListener(this);
        }

        // The one-hand checkboxes use change listeners; their handler ignores any `newValue` that
        // is not a `Boolean`.
        oneHandLandModePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_onehand_landmode_set_key));
        if (oneHandLandModePreference != null) {
            oneHandLandModePreference.setOnPreferenceChangeListener(this);
        }

        oneHandPortGesturePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_onehand_port_gesture_set_key));
        if (oneHandPortGesturePreference != null) {
            oneHandPortGesturePreference.setOnPreferenceChangeListener(this);
        }

        oneHandLandGesturePreference = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_onehand_land_gesture_set_key));
        if (oneHandLandGesturePreference != null) {
            oneHandLandGesturePreference.setOnPreferenceChangeListener(this);
        }

        // The size and seek-bar preferences are only looked up, with no listener attached here.
        keyboardSizePreference = (KeyboardSizePreference) preferenceScreen.
                findPreference(getString(R.string.ui_set_skin_size_key));

        candSizePreference = (CandSizePreference) preferenceScreen.
                findPreference(getString(R.string.input_set_candidate_size_set_key));

        soundSeekBarPreference = (SoundSeekBarPreference) preferenceScreen.
                findPreference(getString(R.string.input_set_press_key_sound_hint_set_key));

        vibratorSeekBarPreference = (VibratorSeekBarPreference) preferenceScreen.
                findPreference(getString(R.string.input_set_press_key_vibrate_hint_set_key));

        alphaSeekBarPreference = (AlphaSeekBarPreference) preferenceScreen.
                findPreference(getString(R.string.input_set_onehand_alpha_set_key));
    }

    /**
     * Copies stored settings into every widget. It is called from `onCreate` and `onResume`, so
     * values changed elsewhere show when the screen returns. It also clears and rebuilds
     * `selectedItemIds` from `ToolBarConfig`, discarding any unsaved toolbar edits.
     */
    private void refreshPreferences() {
        if (ballonHintSwitchPreference != null) {
            ballonHintSwitchPreference.setChecked(settings.isBallonHint());
        }

        if (followDarkModePreference != null) {
            followDarkModePreference.setChecked(settings.isFollowSystemDarkMode());
        }

        if (press3DSkinSwitchPreference != null) {
            press3DSkinSwitchPreference.setChecked(settings.isPress3DSkinEnabled());
        }

        if (pressAnimSwitchPreference != null) {
            pressAnimSwitchPreference.setChecked(settings.isPressAnimEnabled());
        }

        if (pressDigitTagPreference != null) {
            pressDigitTagPreference.setChecked(settings.isDigitTagHint());
        }

        if (useSystemSoundPreference != null) {
            // Which flag is shown depends on `isSoundSkin`, the same choice the click handler
            // makes when it toggles this switch.
            useSystemSoundPreference.setChecked(settings.isSoundSkin()
                    ? settings.isSoundSkinUseSystem() : settings.isUseSystemSound());
        }

        if (calculatorPreference != null) {
            calculatorPreference.setChecked(settings.isCalculatorEnabled());
        }

        // Each seek bar redraws itself from the given context; the method is called for every one
        // that was found.
        if (keyboardSizePreference != null) {
            keyboardSizePreference.upDateSeekBar(activityContext);
        }

        if (candSizePreference != null) {
            candSizePreference.upDateSeekBar(activityContext);
        }

        if (soundSeekBarPreference != null) {
            soundSeekBarPreference.upDateSeekBar(activityContext);
        }

        if (alphaSeekBarPreference != null) {
            alphaSeekBarPreference.upDateSeekBar(activityContext);
        }

        if (vibratorSeekBarPreference != null) {
            vibratorSeekBarPreference.upDateSeekBar(activityContext);
        }

        if (reenterKeyPreference != null) {
            // Index 0 means neither mode. The first mode wins if both flags are set. Example:
            // first=false, second=true gives 2, so the summary is `entries[2]`, the same numbering
            // the change handler parses.
            int value = 0;
            if (settings.isReenterKeyFirstMode()) {
                value = 1;
            } else if (settings.isReenterKeySecondMode()) {
                value = 2;
            }
            reenterKeyPreference.setValue(value);
            reenterKeyPreference.setSummary(reenterKeyPreference.getEntries()[value]);
        }

        if (reenterKeyPositionPreference != null) {
            // The stored position serves directly as both the list value and the entry index.
            int pos = settings.getReenterKeyPosition();
            reenterKeyPositionPreference.setValue(pos);
            reenterKeyPositionPreference.setSummary(reenterKeyPositionPreference.getEntries()[pos]);
        }

        if (pinyin9ClearPreference != null) {
            // Entry 0 is first mode, the clear key. Anything else shows entry 1.
            int value = settings.isDigitClear() ? 0 : 1;
            pinyin9ClearPreference.setValue(value);
            pinyin9ClearPreference.setSummary(pinyin9ClearPreference.getEntries()[value]);
        }

        if (pinyin9ZeroPreference != null) {
            // Stored mode is used as both value and entry index, matching how the change handler
            // saves the parsed index.
            int value = settings.getPinyin9ZeroMode();
            pinyin9ZeroPreference.setValue(value);
            pinyin9ZeroPreference.setSummary(pinyin9ZeroPreference.getEntries()[value]);
        }

        if (pinyin26SplitPreference != null) {
            int value = settings.getPinyin26SplitMode();
            pinyin26SplitPreference.setValue(value);
            pinyin26SplitPreference.setSummary(pinyin26SplitPreference.getEntries()[value]);
        }

        if (strokeSplitPreference != null) {
            int value = settings.getStrokeSplitMode();
            strokeSplitPreference.setValue(value);
            strokeSplitPreference.setSummary(strokeSplitPreference.getEntries()[value]);
        }

        // Turns the flag bits into the multi-select's string values and a space-separated summary.
        // Example: flag 5 (1 | 4) yields values {"1","4"} and summary `entries[0]` + " " +
        // `entries[2]` + " ". The change handler builds its summary the same way.
        if (hardKeyboardPreference != null) {
            Set<String> value = new HashSet<>();
            StringBuilder sb = new StringBuilder();
            CharSequence[] entries = hardKeyboardPreference.getEntries();
            int flag = settings.getHardKeyboardFlags();
            if ((flag & 1) != 0) {
                value.add(String.valueOf(1));
                sb.append(entries[0]);
                sb.append(" ");
            }
            if ((flag & 2) != 0) {
                value.add(String.valueOf(2));
                sb.append(entries[1]);
                sb.append(" ");
            }
            if ((flag & 4) != 0) {
                value.add(String.valueOf(4));
                sb.append(entries[2]);
                sb.append(" ");
            }
            if ((flag & 8) != 0) {
                value.add(String.valueOf(8));
                sb.append(entries[3]);
                sb.append(" ");
            }
            hardKeyboardPreference.setValues(value);
            hardKeyboardPreference.setSummary(sb);
        }

        if (digitKeyPreference != null) {
            int value = settings.getDigitKeyMode();
            digitKeyPreference.setValue(value);
            digitKeyPreference.setSummary(digitKeyPreference.getEntries()[value]);
        }

        if (keyboardLayoutPreference != null) {
            // The boolean becomes index 1 or 0; the change handler turns it back into a boolean
            // with `"1".equals`.
            int value  = settings.isKeyboardLayoutAlternate() ? 1 : 0;
            keyboardLayoutPreference.setValue(value);
            keyboardLayoutPreference.setSummary(keyboardLayoutPreference.getEntries()[value]);
        }

        if (oneHandLandModePreference != null) {
            oneHandLandModePreference.setChecked(settings.isOneHandLandOpen());
        }

        if (oneHandPortGesturePreference != null) {
            oneHandPortGesturePreference.setChecked(settings.isOneHandPortGesture());
        }

        if (oneHandLandGesturePreference != null) {
            oneHandLandGesturePreference.setChecked(settings.isOneHandLandGesture());
        }

        // Summaries come from the stored flags, using the same two strings the change handler
        // picks from.
        if (settings.isOneHandPortGesture()) {
            oneHandPortGesturePreference.setSummary(
                    getString(R.string.input_set_onehand_gesture_enable_set_summary));
        } else {
            oneHandPortGesturePreference.setSummary(
                    getString(R.string.input_set_onehand_gesture_disable_set_summary));
        }

        if (settings.isOneHandLandGesture()) {
            oneHandLandGesturePreference.setSummary(
                    getString(R.string.input_set_onehand_gesture_enable_set_summary));
        } else {
            oneHandLandGesturePreference.setSummary(
                    getString(R.string.input_set_onehand_gesture_disable_set_summary));
        }

        // 1 = simple mode, 2 = normal mode
        int layoutStyle = settings.getLayoutStyle();
        // Both boxes come from one stored value, so they stay consistent; a value other than 1 or
        // 2 leaves both unchecked.
        simpleModePreference.setChecked(layoutStyle == 1);
        normalModePreference.setChecked(layoutStyle == 2);
        // The list is cleared and the toolbar boxes are unchecked first, so the loop below starts
        // from nothing. Otherwise ids from a previous refresh would remain and unselected items
        // would keep their checks.
        selectedItemIds.clear();
        keyboardSwitchPreference.setChecked(false);
        customPhasePreference.setChecked(false);
        inputEditorPreference.setChecked(false);
        onlineVoiceInputPreference.setChecked(false);
        gamePreference.setChecked(false);
        skinPreference.setChecked(false);
        simplifiedTraditionalPreference.setChecked(false);
        expressionPreference.setChecked(false);
        wordDictPreference.setChecked(false);
        clipboardPreference.setChecked(false);
        singleHandPreference.setChecked(false);
        soundPreference.setChecked(false);
        keyboardHeightPreference.setChecked(false);
        morePreference.setChecked(false);
        keyboardHandwritePreference.setChecked(false);
        nightModePreference.setChecked(false);
        quickPhrasePreference.setChecked(false);
        crazyDoutuPreference.setChecked(false);
        emojiModePreference.setChecked(false);
        magicVoicePreference.setChecked(false);
        if (headIconPreference != null) {
            // Head-icon state 1 means checked; `saveToolbarSelection` writes the checkbox back as
            // 1 or 0.
            headIconPreference.setChecked(settings.getHeadIconState() == 1);
        }
        fontOptionPreference.setChecked(false);
        // Queries 11 slots (0 through 10) from `ToolBarConfig`. Each weight with a case checks its
        // box and adds that id through `toggleSelection`, so list order follows slot order. A
        // weight with no case is skipped. Example: slots returning 6, 9 and 0 give
        // `selectedItemIds` [6, 9] with skin and more checked.
        for (int i = 0; i <= 10; i++) {
            int weight = ToolBarConfig.getItemWeight(i);
            switch (weight) {
                case 2:
                    keyboardSwitchPreference.setChecked(true);
                    toggleSelection(2, true);
                    break;
                case 3:
                    customPhasePreference.setChecked(true);
                    toggleSelection(3, true);
                    break;
                case 4:
                    inputEditorPreference.setChecked(true);
                    toggleSelection(4, true);
                    break;
                case 5:
                    onlineVoiceInputPreference.setChecked(true);
                    toggleSelection(5, true);
                    break;
                case 6:
                    skinPreference.setChecked(true);
                    toggleSelection(6, true);
                    break;
                case 7:
                    simplifiedTraditionalPreference.setChecked(true);
                    toggleSelection(7, true);
                    break;
                case 8:
                    wordDictPreference.setChecked(true);
                    toggleSelection(8, true);
                    break;
                case 9:
                    morePreference.setChecked(true);
                    toggleSelection(9, true);
                    break;
                case 10:
                    singleHandPreference.setChecked(true);
                    toggleSelection(10, true);
                    break;
                case 11:
                    keyboardHeightPreference.setChecked(true);
                    toggleSelection(11, true);
                    break;
                case 12:
                    soundPreference.setChecked(true);
                    toggleSelection(12, true);
                    break;
                case 13:
                    expressionPreference.setChecked(true);
                    toggleSelection(13, true);
                    break;
                case 14:
                    fontOptionPreference.setChecked(true);
                    toggleSelection(14, true);
                    break;
                case 15:
                    keyboardHandwritePreference.setChecked(true);
                    toggleSelection(15, true);
                    break;
                case 16:
                    clipboardPreference.setChecked(true);
                    toggleSelection(16, true);
                    break;
                case 18:
                    nightModePreference.setChecked(true);
                    toggleSelection(18, true);
                    break;
                case 19:
                    gamePreference.setChecked(true);
                    toggleSelection(19, true);
                    break;
                case 20:
                    quickTranslatePreference.setChecked(true);
                    toggleSelection(20, true);
                    break;
                case 21:
                    quickPhrasePreference.setChecked(true);
                    toggleSelection(21, true);
                    break;
                case 24:
                    crazyDoutuPreference.setChecked(true);
                    toggleSelection(24, true);
                    break;
                case 25:
                    chatBubblePreference.setChecked(true);
                    toggleSelection(25, true);
                    break;
                case 27:
                    emojiModePreference.setChecked(true);
                    toggleSelection(27, true);
                    break;
                case 28:
                    magicVoicePreference.setChecked(true);
                    toggleSelection(28, true);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Saving on every pause keeps `ToolBarConfig` current even if the activity is never
        // finished; the following `onResume` then rebuilds the selection from what was just saved.
        super.onPause();
        saveToolbarSelection();
        // After saving, a handled `FlagsEvent` built with false is posted on the default
        // `EventBus`.
        FlagsEvent event = new FlagsEvent(false);
        event.setHandled(true);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs all widgets and the toolbar selection from storage each time the screen comes
        // to the front.
        refreshPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The key is matched against resource strings in order. Each branch stores the new value
        // in `SettingsManager` and refreshes the affected summary; the method returns true, so the
        // preference accepts the new value.
        String key = preference.getKey();
        if (key.equals(getString(R.string.input_set_key_digit_set_key))) {
            // List values arrive as index strings; an unparsable value falls back to 0.
            int value = parseIntValue(newValue);
            settings.setDigitKeyMode(value);
            digitKeyPreference.setSummary(digitKeyPreference.getEntries()[value]);
        } else if (key.equals(getString(R.string.input_set_key_simple_mode))) {
            // Checkbox `newValue` is a `Boolean`. Example: checking simple unchecks normal and
            // stores style 1; unchecking simple checks normal and stores style 2.
            boolean checked = (boolean) newValue;
            normalModePreference.setChecked(!checked);
            settings.setLayoutStyle(checked ? 1 : 2);
        } else if (key.equals(getString(R.string.input_set_key_normal_mode))) {
            boolean checked = (boolean) newValue;
            simpleModePreference.setChecked(!checked);
            settings.setLayoutStyle(checked ? 2 : 1);
        } else if (getString(R.string.input_set_pingyin9_clear_key).equals(key)) {
            // "0" selects first mode, the clear key (isDigitClear), and "1" second mode, the word
            // key.
            settings.setDigitClear("0".equals(newValue));
            // `setDigitClear` is true only for the exact string "0", while the summary index comes
            // from the parsed number.
            int value = parseIntValue(newValue);
            pinyin9ClearPreference.setSummary(pinyin9ClearPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_pingyin9_zero_key).equals(key)) {
            int value = parseIntValue(newValue);
            settings.setPinyin9ZeroMode(value);
            // The keyboard state is reset after the zero-key mode changes; the two split modes
            // below do the same.
            settings.resetKeyboardState();
            pinyin9ZeroPreference.setSummary(pinyin9ZeroPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_pingyin26_split_key).equals(key)) {
            int value = parseIntValue(newValue);
            settings.setPinyin26SplitMode(value);
            settings.resetKeyboardState();
            pinyin26SplitPreference.setSummary(pinyin26SplitPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_stroke_split_key).equals(key)) {
            int value = parseIntValue(newValue);
            settings.setStrokeSplitMode(value);
            settings.resetKeyboardState();
            strokeSplitPreference.setSummary(strokeSplitPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_hardkeyboard_setting_key).equals(key)) {
            // Example: selection {"2","8"} gives 10, stored as the flags, with summary
            // `entries[1]` + " " + `entries[3]` + " ".
            int value = parseFlagSet(newValue);
            settings.setHardKeyboardFlags(value);
            StringBuilder stringBuilder = new StringBuilder();
            CharSequence[] entries = hardKeyboardPreference.getEntries();
            if ((value & 1) != 0) {
                stringBuilder.append(entries[0]);
                stringBuilder.append(" ");
            }
            if ((value & 2) != 0) {
                stringBuilder.append(entries[1]);
                stringBuilder.append(" ");
            }
            if ((value & 4) != 0) {
                stringBuilder.append(entries[2]);
                stringBuilder.append(" ");
            }
            if ((value & 8) != 0) {
                stringBuilder.append(entries[3]);
                stringBuilder.append(" ");
            }
            hardKeyboardPreference.setSummary(stringBuilder);
        } else if (getString(R.string.input_set_keyboard_layout_key).equals(key)) {
            // Only "1" turns the alternate layout on; any other value turns it off, and the
            // keyboard state is reset.
            settings.setKeyboardLayoutAlternate("1".equals(newValue));
            settings.resetKeyboardState();
            int value = parseIntValue(newValue);
            keyboardLayoutPreference.setSummary(keyboardLayoutPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_onehand_landmode_set_key).equals(key)) {
            // A null or non-`Boolean` value is accepted without touching settings, so only real
            // checkbox changes are stored.
            if (newValue == null || !(newValue instanceof Boolean)) {
                return true;
            }
            boolean checked = (boolean) newValue;
            settings.setOneHandLandOpen(checked);
        } else if (getString(R.string.input_set_onehand_port_gesture_set_key).equals(key)) {
            if (newValue == null || !(newValue instanceof Boolean)) {
                return true;
            }
            boolean checked = (boolean) newValue;
            settings.setOneHandPortGesture(checked);
            // The summary is updated here because `refreshPreferences` sets it only on create and
            // resume.
            if (checked) {
                oneHandPortGesturePreference.setSummary(
                        getString(R.string.input_set_onehand_gesture_enable_set_summary));
            } else {
                oneHandPortGesturePreference.setSummary(
                        getString(R.string.input_set_onehand_gesture_disable_set_summary));
            }
        } else if (getString(R.string.input_set_onehand_land_gesture_set_key).equals(key)) {
            if (newValue == null || !(newValue instanceof Boolean)) {
                return true;
            }
            boolean checked = (boolean) newValue;
            settings.setOneHandLandGesture(checked);
            if (checked) {
                oneHandLandGesturePreference.setSummary(
                        getString(R.string.input_set_onehand_gesture_enable_set_summary));
            } else {
                oneHandLandGesturePreference.setSummary(
                        getString(R.string.input_set_onehand_gesture_disable_set_summary));
            }
        } else if (getString(R.string.input_set_reenter_key_set_key).equals(key)) {
            // "0", "1" and "2" set the two mode flags so at most one is true. Any other string
            // leaves both unchanged, while the summary still uses its parsed index (0 if
            // unparsable).
            if ("0".equals(newValue)) {
                settings.setReenterKeyFirstMode(false);
                settings.setReenterKeySecondMode(false);
            } else if ("1".equals(newValue)) {
                settings.setReenterKeyFirstMode(true);
                settings.setReenterKeySecondMode(false);
            } else if ("2".equals(newValue)) {
                settings.setReenterKeyFirstMode(false);
                settings.setReenterKeySecondMode(true);
            }
            int value = parseIntValue(newValue);
            reenterKeyPreference.setSummary(reenterKeyPreference.getEntries()[value]);
        } else if (getString(R.string.input_set_reenter_key_position_set_key).equals(key)) {
            // The parsed index is stored as the position and used as the summary entry.
            int position = parseIntValue(newValue);
            settings.setReenterKeyPosition(position);
            reenterKeyPositionPreference.setSummary(reenterKeyPositionPreference.getEntries()[position]);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // The title and message are prepared before branching, for the limit dialog; the message
        // is formatted with 10, the same cap that `toggleSelection` enforces.
        String title = getString(R.string.tool_bar_more_limit_title);
        String msg = getString(R.string.tool_bar_more_limit_msg, String.valueOf(10));
        if (key.equals(getString(R.string.input_set_press_key_ballon_hint_set_key))) {
            // Plain toggles flip the stored value rather than reading the checkbox; this relies on
            // `refreshPreferences` having set each checkbox from that same value.
            settings.setBallonHint(!settings.isBallonHint());
        } else if (key.equals(getString(R.string.input_set_follow_system_dark_mode_set_key))) {
            settings.setFollowSystemDarkMode(!settings.isFollowSystemDarkMode());
        } else if (key.equals(getString(R.string.input_set_press_key_3Dskin_set_key))) {
            settings.setPress3DSkinEnabled(!settings.isPress3DSkinEnabled());
        } else if (key.equals(getString(R.string.input_set_press_key_anim_set_key))) {
            settings.setPressAnimEnabled(!settings.isPressAnimEnabled());
        } else if (key.equals(getString(R.string.input_set_press_key_digit_tag_set_key))) {
            settings.setDigitTagHint(!settings.isDigitTagHint());
        } else if (key.equals(getString(R.string.input_set_use_system_sound_set_key))) {
            // With a sound skin active the skin's own system-sound flag is flipped; otherwise the
            // general one is. This mirrors the choice made in `refreshPreferences`.
            if (settings.isSoundSkin()) {
                settings.setSoundSkinUseSystem(!settings.isSoundSkinUseSystem());
            } else {
                settings.setUseSystemSound(!settings.isUseSystemSound());
            }
        } else if (key.equals(getString(R.string.input_set_calculator_set_key))) {
            settings.setCalculatorEnabled(!settings.isCalculatorEnabled());
        } else if (key.equals(getString(R.string.input_set_keyboard_switch_set_key))) {
            // `isChecked()` already reflects the click, so it is passed as the requested state.
            // `toggleSelection` returns false only when checking with 10 ids already selected;
            // then the dialog is shown and the box unchecked. Example: 10 selected, user checks
            // this item, so the box reverts and the list stays at 10.
            boolean ret = toggleSelection(2,
                    keyboardSwitchPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                keyboardSwitchPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_keyboard_handwrite_set_key))) {
            boolean ret = toggleSelection(
                    15, keyboardHandwritePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                keyboardHandwritePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_night_mode_set_key))) {
            boolean ret = toggleSelection(18, nightModePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                nightModePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_custom_phase_set_key))) {
            boolean ret = toggleSelection(3,
                    customPhasePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                customPhasePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_input_editor_set_key))) {
            boolean ret = toggleSelection(4,
                    inputEditorPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                inputEditorPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_online_voice_input_set_key))) {
            boolean ret = toggleSelection(5,
                    onlineVoiceInputPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                onlineVoiceInputPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_game_set_key))) {
            boolean ret = toggleSelection(19,
                    gamePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                gamePreference.setChecked(false);
            }
            // The game-item clicked flag is set on every click of this item, whether the selection
            // was accepted or not.
            settings.setGameItemClicked(true);
        } else if (key.equals(getString(R.string.input_set_quick_translate_set_key))) {
            boolean ret = toggleSelection(20,
                    quickTranslatePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                quickTranslatePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_quick_phrase_set_key))) {
            boolean ret = toggleSelection(21,
                    quickPhrasePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                quickPhrasePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_crazy_doutu_set_key))) {
            boolean ret = toggleSelection(24,
                    crazyDoutuPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                crazyDoutuPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_emoji_mode_set_key))) {
            boolean ret = toggleSelection(27,
                    emojiModePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                emojiModePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_skin_set_key))) {
            boolean ret = toggleSelection(6, skinPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                skinPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_simplified_traditional_set_key))) {
            boolean ret = toggleSelection(7,
                    simplifiedTraditionalPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                simplifiedTraditionalPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_expression_set_key))) {
            boolean ret = toggleSelection(13,
                    expressionPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                expressionPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_worddict_set_key))) {
            boolean ret = toggleSelection(8,
                    wordDictPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                wordDictPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_clipboard_set_key))) {
            boolean ret = toggleSelection(16,
                    clipboardPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                clipboardPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_single_hand_set_key))) {
            boolean ret = toggleSelection(10,
                    singleHandPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                singleHandPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_sound_set_key))) {
            boolean ret = toggleSelection(12,
                    soundPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                soundPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_keyboard_height_set_key))) {
            boolean ret = toggleSelection(11,
                    keyboardHeightPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                keyboardHeightPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_font_option_set_key))) {
            boolean ret = toggleSelection(14,
                    fontOptionPreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                fontOptionPreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_more_set_key))) {
            boolean ret = toggleSelection(9,
                    morePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                morePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_chatbubble_set_key))) {
            boolean ret = toggleSelection(25,
                    chatBubblePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                chatBubblePreference.setChecked(false);
            }
        } else if (key.equals(getString(R.string.input_set_magic_voice_set_key))) {
            boolean ret = toggleSelection(28,
                    magicVoicePreference.isChecked());
            if (!ret) {
                (new QAlertDialog(activityContext, title, msg, 1)).show();
                magicVoicePreference.setChecked(false);
            }
        }
        // Returning false reports the click as not consumed, so any further click handling
        // configured on the preference can still run.
        return false;
    }

    /**
     * Adds or removes `itemId` in `selectedItemIds` and reports whether the request was allowed. A
     * check is refused whenever the list already holds 10 ids, checked before searching.
     * Unchecking is always allowed, even for an id not in the list.
     */
    private Boolean toggleSelection(int itemId, boolean checked) {
        int valueIndex = -1;
        if (checked && selectedItemIds.size() >= 10) {
            return false;
        }
        // Linear search for the id's position; `get(i)` unboxes, so `==` compares values.
        for (int i = 0; i < selectedItemIds.size(); i++) {
            if (selectedItemIds.get(i) == itemId) {
                valueIndex = i;
                break;
            }
        }

        // Adding only when absent keeps the list free of duplicates, for example when
        // `refreshPreferences` meets the same weight in two slots.
        if (checked && valueIndex == -1) {
            selectedItemIds.add(itemId);
        }

        if (!checked && valueIndex != -1) {
            // `valueIndex` is an int, so this calls `remove(int)` and removes by position; passing
            // the id itself would be read as an index and remove the wrong entry.
            selectedItemIds.remove(valueIndex);
        }
        // True for every uncheck and every accepted check.
        return true;
    }

    /**
     * 保存工具栏按钮选择
     */
    private void saveToolbarSelection() {
        // The head-icon checkbox becomes 1 or 0 and is saved with the ids, in their current order,
        // through `ToolBarConfig`, which `refreshPreferences` reads back.
        int showHead = headIconPreference.isChecked() ? 1 : 0;
        ToolBarConfig.saveItemIds(selectedItemIds, showHead);
    }

    /**
     * Turns a list value into an index. Example: "2" gives 2; null gives 0; "abc" prints the
     * exception and gives 0, so summaries then show entry 0.
     */
    private int parseIntValue(Object newValue) {
        int res = 0;
        if (newValue != null) {
            try {
                res = Integer.parseInt(newValue.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * ORs the parsed strings together. Example: {"1","4"} gives 5. An empty set gives 0, and
     * repeated bits cannot change the result.
     */
    private int parseFlagSet(Object newValue) {
        int res = 0;
        Set<String> set = (Set<String>) newValue;
        for (String val : set) {
            res |= Integer.parseInt(val);
        }
        return res;
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to `SilentCallMonitor` before the superclass handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
