/*
 * Settings screen for the input method's typing options, built from an XML preference resource
 * plus one checkbox added in code. initPreferences looks up each entry by its string-resource key.
 * refreshPreferenceStates copies values from the SettingsManager singleton into the widgets.
 * onPreferenceClick flips the stored setting, pushes some changes into the engine through IMProxy,
 * and keeps dependent options (cloud pinyin, Chinese association, wubi modes, crazy doutu)
 * consistent. The two option lists are written back only in onPause, which also resets keyboard
 * state and posts a FlagsEvent on the default EventBus. Until privacy consent is given,
 * network-related groups are hidden; they return when a restore broadcast arrives, which
 * onActivityResult sends on a successful result.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.FlagBits;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.OptionListPreference;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.SymbolEditorDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own change and click listener. onCreate must run initPreferences before
 * refreshPreferenceStates, because the refresh only touches fields the lookup filled in. Any entry
 * missing from the XML leaves its field null and is passed over by the null checks.
 */
public class InputSettingActivity extends CustomTitleBarPrefActivity
    implements OnPreferenceChangeListener ,OnPreferenceClickListener
{

    /**
     * Only created in the privacy-pending branch of onCreate; onDestroy unregisters it only when
     * non-null, matching that conditional registration.
     */
    private BroadcastReceiver restoreReceiver;

    /**
     * Tick state for the hard-keyboard dialog; showHardKeyboardDialog replaces this initial
     * 16-slot array with the unpacked stored flags on each open, and with the dialog's selection
     * on OK.
     */
    private boolean[] multiChoice = new boolean[16];

    /**
     * The six categories and cloudPinyinPref are assigned only in the privacy-pending branch of
     * onCreate, and the restore receiver reads them back to re-add exactly what was removed.
     */
    private PreferenceCategory translateCategory;
    private PreferenceCategory quickInputCategory;
    private PreferenceCategory crazyDoutuCategory;
    private PreferenceCategory expPinyinCategory;
    private PreferenceCategory symbolCategory;
    private PreferenceCategory chineseSetCategory;
    private Preference cloudPinyinPref;
    /**
     * Set to this activity in onCreate; anonymous listeners use it where they need a Context.
     */
    private Context context;
    private SettingsManager settings;
    private IMProxy imProxy;
    private PreferenceScreen preferenceScreen = null;
    private PreferenceScreen hardKeyboardPref = null;
    private PreferenceScreen fuzzyPref = null;
    private CheckBoxPreference pinyinSentencePref = null;
    private CheckBoxPreference pinyinCorrectionPref = null;
    private CheckBoxPreference pinyinMixInputPref = null;
    private CheckBoxPreference wubiPinyinMixedPref = null;
    private CheckBoxPreference wubiFourCodePref = null;
    private CheckBoxPreference wubiFiveCodePref = null;
    private CheckBoxPreference wubiEnableExtendPref = null;
    private CheckBoxPreference userDataPref = null;
    private CheckBoxPreference contextAwareAdjustPref = null;
    private CheckBoxPreference chineseAssnPref = null;
    private CheckBoxPreference chineseAssnSpaceSelPref = null;
    private Preference unusedPref = null;

    private Preference chineseSymbolCustomPref = null;
    private Preference englishSymbolCustomPref = null;
    private Preference numberSymbolCustomPref = null;
    private Preference symbolFileManagerPref = null;

    private OptionListPreference shuangpinPref = null;
    private OptionListPreference tradsimpPref = null;
    private CheckBoxPreference useCloudPinyinPref = null;
    private CheckBoxPreference cloudWifiOnlyPref = null;
    private CheckBoxPreference cloudMobileOnlyPref = null;
    private CheckBoxPreference cloudAllPref = null;
    private CheckBoxPreference englishAutoAddSpacePref = null;
    private CheckBoxPreference englishAutoCapitalPref = null;
    private CheckBoxPreference englishUpperCasePref = null;
    private CheckBoxPreference englishAssociationPref = null;
    private CheckBoxPreference useExpPinyinPref = null;
    private CheckBoxPreference expPinyinInAssPref = null;
    private CheckBoxPreference yanPinyinInAssPref = null;
    private CheckBoxPreference weixinOneKeySendPref = null;
    private CheckBoxPreference expDownloadPref = null;
    private CheckBoxPreference openCrazyDoutuPref = null;
    private CheckBoxPreference useCrazyDoutuPref = null;
    private CheckBoxPreference stickCrazyDoutuPref = null;
    private CheckBoxPreference quickInputCandClipPref = null;
    private CheckBoxPreference translateIconPref = null;


    /**
     * One event instance reused for every onPause post; the wubi toggles call setHandled(true) on
     * it before it is posted.
     */
    private FlagsEvent settingChangeEvent = new FlagsEvent(true);
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come first: getPreferenceScreen and every findPreference lookup in initPreferences
        // depend on the inflated hierarchy.
        this.addPreferencesFromResource(R.xml.inputsetting);
        context = this;
        settings = SettingsManager.getInstance();
        imProxy = IMProxy.GetInstance();
        initPreferences();
        // onResume runs this again (also on first start, right after onCreate), so the widgets are
        // re-read from settings each time the screen returns to the foreground.
        refreshPreferenceStates();

        // Hide network-related settings until the restore broadcast arrives
        if (!PrivacyStateUtils.isPrivacyAgreed(getApplicationContext())) {
            // The category is kept in a field so the receiver below can add the cloud entry back
            // into the same parent.
            chineseSetCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.input_set_chinese_set_key));
            cloudPinyinPref = preferenceScreen.findPreference(getString(R.string.input_set_cloudpinyin_set_key));
            if (null != cloudPinyinPref){
                // Assumes the Chinese-settings category is present whenever the cloud entry is
                // found, since only the entry is null-checked.
                chineseSetCategory.removePreference(cloudPinyinPref);
            }
            symbolCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.input_set_symbol_set_key));
            // symbolFileManagerPref was already resolved by initPreferences, so only its parent
            // category is looked up here.
            if (null != symbolFileManagerPref){
                symbolCategory.removePreference(symbolFileManagerPref);
            }
            expPinyinCategory = (PreferenceCategory)preferenceScreen.findPreference(getString(R.string.input_set_exppinyin_set_key));
            if (null != expPinyinCategory) {
                // Whole categories are removed from the screen rather than item by item; the crazy
                // doutu, translate and quick-input groups below follow the same pattern.
                preferenceScreen.removePreference(expPinyinCategory);
            }

            crazyDoutuCategory = (PreferenceCategory)preferenceScreen.findPreference(getString(R.string.input_set_crazy_doutu_set_key));
            if (null != crazyDoutuCategory) {
                preferenceScreen.removePreference(crazyDoutuCategory);
            }
            translateCategory = (PreferenceCategory)preferenceScreen.findPreference(getString(R.string.input_set_translate_input_key));
            if (translateCategory != null) {
                preferenceScreen.removePreference(translateCategory);
            }
            quickInputCategory = (PreferenceCategory)preferenceScreen.findPreference(getString(R.string.input_set_quick_input_key));
            if (quickInputCategory != null) {
                preferenceScreen.removePreference(quickInputCategory);
            }

            // The action string is the same one onActivityResult broadcasts on RESULT_OK, which is
            // what links the two.
            IntentFilter restoreFilter = new IntentFilter("com.tencent.qqpinyin.setting_view_restore");
            restoreReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent arg1) {
                    // Adds back the same objects removed in onCreate; each is guarded because its
                    // lookup may have found nothing.
                    if (cloudPinyinPref != null) {
                        chineseSetCategory.addPreference(cloudPinyinPref);
                    }
                    if (expPinyinCategory != null) {
                        preferenceScreen.addPreference(expPinyinCategory);
                    }
                    if (crazyDoutuCategory != null) {
                        preferenceScreen.addPreference(crazyDoutuCategory);
                    }
                    if (translateCategory != null) {
                        preferenceScreen.addPreference(translateCategory);
                    }
                    if (quickInputCategory != null) {
                        preferenceScreen.addPreference(quickInputCategory);
                    }

                    if (symbolFileManagerPref != null) {
                        symbolCategory.addPreference(symbolFileManagerPref);
                    }
                }

            };
            // Registered at runtime, so it receives the broadcast only while this activity
            // instance exists; onDestroy unregisters it.
            registerReceiver(restoreReceiver, restoreFilter);
        }
	}



	/**
	 * Builds a user-data category and checkbox in code and mirrors the checkbox into engine
	 * parameter 29: checked writes 0, unchecked writes 1.
	 */
	private void addUserDataPreference()
    {
        PreferenceCategory cateRuningSetting1 = new PreferenceCategory(this);
        cateRuningSetting1.setTitle(R.string.input_set_user_data_title);

        userDataPref = new CheckBoxPreference(this);
        userDataPref.setTitle(R.string.input_set_user_data_set_title);
        userDataPref.setKey(getString(R.string.input_set_user_data_set_key));

        // The checkbox is added to the screen after the new category, not inside it.
        preferenceScreen.addPreference(cateRuningSetting1);
        preferenceScreen.addPreference(userDataPref);

        userDataPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the Boolean the checkbox is switching to; equals(true) compares
                // against a boxed true, so any non-Boolean value falls into the else branch.
                if (newValue.equals(true)) {
                    imProxy.setParameter(29, 0);
                } else {
                    imProxy.setParameter(29, 1);
                }
                // Returning true lets the checkbox accept the new state.
                return true;
            }
        });
        // setChecked does not go through the change listener, so parameter 29 is written here
        // explicitly to match what is shown. A shut-down state gives unchecked and 1; otherwise
        // the result is checked and 0.
        if (this.imProxy.getShutDownUsrData()) {
            userDataPref.setChecked(false);
            imProxy.setParameter(29, 1);
        } else {
            userDataPref.setChecked(true);
            imProxy.setParameter(29, 0);
        }
    }
    
    /**
     * Resolves each entry by its string-resource key and registers this activity as its click
     * listener; the two option lists get a change listener instead. The XML decides what exists: a
     * key absent from the resource leaves the field null, and later code checks for that.
     */
    private void initPreferences()
    {
        preferenceScreen = this.getPreferenceScreen();

        if (preferenceScreen != null) {
            // Listeners set on the screen itself do not cover its children, so each child gets its
            // own listener below.
            preferenceScreen.setOnPreferenceChangeListener(this);
            preferenceScreen.setOnPreferenceClickListener(this);
        }

        englishAutoAddSpacePref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_english_auto_add_space_set_key));
        if (englishAutoAddSpacePref != null) {
            englishAutoAddSpacePref.setOnPreferenceClickListener(this);
        }

        englishAutoCapitalPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_enlish_auto_capital_upper_case_set_key));
        if (englishAutoCapitalPref != null) {
            englishAutoCapitalPref.setOnPreferenceClickListener(this);
        }

        englishAssociationPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_enlish_association_set_key));
        if (englishAssociationPref != null) {
            englishAssociationPref.setOnPreferenceClickListener(this);
        }
        
        hardKeyboardPref = (PreferenceScreen) preferenceScreen
                .findPreference(this.getString(R.string.input_set_hard_keyboard_set_key));
        if (hardKeyboardPref != null) {
            hardKeyboardPref.setOnPreferenceClickListener(this);
        }
        
        fuzzyPref = (PreferenceScreen) preferenceScreen
                .findPreference(getString(R.string.input_set_fuzzy_set_key));
        if (fuzzyPref != null) {
            fuzzyPref.setOnPreferenceClickListener(this);
        }

        pinyinSentencePref = (CheckBoxPreference) preferenceScreen
                .findPreference(this.getString(R.string.input_set_pinyin_sentence_set_key));
        if (pinyinSentencePref != null) {
            pinyinSentencePref.setOnPreferenceClickListener(this);
        }

        pinyinCorrectionPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_pinyin_correction_set_key));
        if (pinyinCorrectionPref != null) {
            pinyinCorrectionPref.setOnPreferenceClickListener(this);
        }
        
        pinyinMixInputPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_pinyin_mix_input_set_key));
        if (pinyinMixInputPref != null) {
            pinyinMixInputPref.setOnPreferenceClickListener(this);
        }
        // The user-data checkbox is created only when settings allow it; otherwise userDataPref
        // stays null.
        if(settings.isUserDataSettingShown()) {
            addUserDataPreference();
        }

        wubiPinyinMixedPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_wubi_pinyin_mixed_input_set_key));
        if (wubiPinyinMixedPref != null) {
            wubiPinyinMixedPref.setOnPreferenceClickListener(this);
        }
        
        wubiFourCodePref = (CheckBoxPreference) preferenceScreen
            .findPreference(getString(R.string.input_set_wubi_four_code_set_key));
        if (wubiFourCodePref != null) {
            wubiFourCodePref.setOnPreferenceClickListener(this);
        }
        
        wubiFiveCodePref = (CheckBoxPreference) preferenceScreen
            .findPreference(getString(R.string.input_set_wubi_five_code_set_key));
        if (wubiFiveCodePref != null) {
            wubiFiveCodePref.setOnPreferenceClickListener(this);
        }
        
        wubiEnableExtendPref = (CheckBoxPreference) preferenceScreen
            .findPreference(getString(R.string.input_set_wubi_enable_extend_set_key));
        if (wubiEnableExtendPref != null) {
            wubiEnableExtendPref.setOnPreferenceClickListener(this);
        }

        contextAwareAdjustPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_context_aware_adjust_set_key));
        if (contextAwareAdjustPref != null) {
            contextAwareAdjustPref.setOnPreferenceClickListener(this);
        }
        
        chineseAssnPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_chinese_assn_checkbox_set_key));
        if (chineseAssnPref != null) {
            chineseAssnPref.setOnPreferenceClickListener(this);
        }
        
        chineseAssnSpaceSelPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_chinese_assn_space_sel_set_key));
        if (chineseAssnSpaceSelPref != null) {
            chineseAssnSpaceSelPref.setOnPreferenceClickListener(this);
        }
        
        // The option lists use change listeners so onPreferenceChange sees the new value before it
        // is applied; their settings are saved later, in onPause.
        tradsimpPref = (OptionListPreference)preferenceScreen
                .findPreference(getString(R.string.input_set_tradsimp_set_key));
        if (tradsimpPref != null) {
            tradsimpPref.setOnPreferenceChangeListener(this);
        }
        
        
        shuangpinPref = (OptionListPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_shuangpin_set_key));
        if (shuangpinPref != null) {
            shuangpinPref.setOnPreferenceChangeListener(this);
        }

        chineseSymbolCustomPref = preferenceScreen
                .findPreference(getString(R.string.input_set_chinese_symbol_customization_set_key));
        if (chineseSymbolCustomPref != null) {
            chineseSymbolCustomPref.setOnPreferenceClickListener(this);
        }
        
        englishSymbolCustomPref =  preferenceScreen
                .findPreference(getString(R.string.input_set_english_symbol_customization_set_key));
        if (englishSymbolCustomPref != null) {
            englishSymbolCustomPref.setOnPreferenceClickListener(this);
        }
        
        numberSymbolCustomPref =  preferenceScreen
                .findPreference(getString(R.string.input_set_number_symbol_customization_set_key));
        if (numberSymbolCustomPref != null) {
            numberSymbolCustomPref.setOnPreferenceClickListener(this);
        }

        useCloudPinyinPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_cloudpinyin_set_key));
        if (useCloudPinyinPref != null) {
            useCloudPinyinPref.setOnPreferenceClickListener(this);
        }
        
        cloudWifiOnlyPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_cloudpinyin_in_wifi_only_set_key));
        if (cloudWifiOnlyPref != null) {
            cloudWifiOnlyPref.setOnPreferenceClickListener(this);
        }

        cloudMobileOnlyPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_cloudpinyin_in_mobile_only_set_key));
        if (cloudMobileOnlyPref != null) {
            cloudMobileOnlyPref.setOnPreferenceClickListener(this);
        }

        cloudAllPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_cloudpinyin_in_all_set_key));
        if (cloudAllPref != null) {
            cloudAllPref.setOnPreferenceClickListener(this);
        }
        
        useExpPinyinPref  = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_exppinyin_set_key));
        if (useExpPinyinPref != null) {
            useExpPinyinPref.setOnPreferenceClickListener(this);
        }
        
        expPinyinInAssPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_exppinyin_in_ass_set_key));
        if (expPinyinInAssPref != null) {
            expPinyinInAssPref.setOnPreferenceClickListener(this);
        }
        
        yanPinyinInAssPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_yanpinyin_in_ass_set_key));
        if (yanPinyinInAssPref != null) {
            yanPinyinInAssPref.setOnPreferenceClickListener(this);
        }
        
        weixinOneKeySendPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_weixin_onekey_send_set_key));
        // On API levels below JELLY_BEAN the one-key-send checkbox is removed from the
        // expression-pinyin category. The field still holds the object, so the listener below and
        // refreshPreferenceStates still act on it even though it is not shown.
        boolean bEmtSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (!bEmtSupport) {
            PreferenceCategory pCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.input_set_exppinyin_set_key));
            pCategory.removePreference(weixinOneKeySendPref);
        }
        if (weixinOneKeySendPref != null) {
            weixinOneKeySendPref.setOnPreferenceClickListener(this);
        }

        expDownloadPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_exppinyin_in_exp_download_key));
        if (expDownloadPref != null) {
            expDownloadPref.setOnPreferenceClickListener(this);
        }

        openCrazyDoutuPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_open_crazy_doutu_key));
        if (openCrazyDoutuPref != null) {
            openCrazyDoutuPref.setOnPreferenceClickListener(this);
        }
        useCrazyDoutuPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_use_crazy_doutu_key));
        if (useCrazyDoutuPref != null) {
            useCrazyDoutuPref.setOnPreferenceClickListener(this);
        }
        stickCrazyDoutuPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_stick_crazy_doutu_key));
        if (stickCrazyDoutuPref != null) {
            stickCrazyDoutuPref.setOnPreferenceClickListener(this);
        }

        symbolFileManagerPref = preferenceScreen
                .findPreference(getString(R.string.input_set_symbol_file_manager_set_key));
        if (symbolFileManagerPref != null) {
            symbolFileManagerPref.setOnPreferenceClickListener(this);
        }

        quickInputCandClipPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_quick_input_cand_clip_key));
        if (quickInputCandClipPref != null) {
            quickInputCandClipPref.setOnPreferenceClickListener(this);
        }

        translateIconPref = (CheckBoxPreference) preferenceScreen
                .findPreference(getString(R.string.input_set_translate_icon_key));
        if (translateIconPref != null) {
            translateIconPref.setOnPreferenceClickListener(this);
        }

        // These two keys only get the click listener and are not kept in fields; onPreferenceClick
        // matches them by key.
        for (int keyId : new int[] {R.string.input_enlish_upper_case_set_key,
                R.string.input_set_english_url_set_key}) {
            Preference pref = preferenceScreen.findPreference(getString(keyId));
            if (pref != null) {
                pref.setOnPreferenceClickListener(this);
            }
        }
    }

    /**
     * Copies every stored setting into its widget and enforces the dependency rules between
     * options. Where a child option has to be off, it writes that correction back to settings.
     * Because it runs from onCreate and every onResume, each step is written to be repeatable.
     */
    private void refreshPreferenceStates()
    {
        if (hardKeyboardPref != null){
            Configuration config = context.getResources().getConfiguration();
            // Devices whose configuration reports no hardware keys lose the hard-keyboard entry.
            // On later resumes the field is still set, so the removal is attempted again on a
            // screen that no longer contains it.
            if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
                preferenceScreen.removePreference(hardKeyboardPref);
            }
        }

        if(pinyinSentencePref != null) {
            pinyinSentencePref.setChecked(settings.getPinyinSentence());
        }
        
        if (pinyinCorrectionPref != null){
            pinyinCorrectionPref.setChecked(settings.getPinyinCorrection());
        }
        if(pinyinMixInputPref != null) {
            pinyinMixInputPref.setChecked(settings.getPinyinMixInput());
        }
        
        if (contextAwareAdjustPref != null){
            contextAwareAdjustPref.setChecked(settings.isContextAwareAdjust());
        }
        
        if (chineseAssnPref != null){
            chineseAssnPref.setChecked(settings.isChineseAssn());
        }
        
        // Space-selection depends on Chinese association. When association is off, the child is
        // disabled, unchecked and its stored value cleared, so a stale true cannot survive.
        if (chineseAssnSpaceSelPref != null){
            chineseAssnSpaceSelPref.setChecked(settings.isChineseAssnSpaceSel());
            if (!settings.isChineseAssn()){
                chineseAssnSpaceSelPref.setEnabled(false);
                chineseAssnSpaceSelPref.setChecked(false);
                settings.setChineseAssnSpaceSel(false);
            }else
                chineseAssnSpaceSelPref.setEnabled(true);
        }

        // The trad/simp setting is 1-based while the summary array is 0-based: a stored value of 2
        // shows tradsimp_conf_array[1].
        if (tradsimpPref != null) {
            tradsimpPref.setValue(settings.getTradSimpConf());
            String[] supportNumList=this.getResources().getStringArray(R.array.tradsimp_conf_array);
            tradsimpPref.setSummary(supportNumList[settings.getTradSimpConf()-1]);
        }
        
        if (wubiPinyinMixedPref != null) {
            wubiPinyinMixedPref.setChecked(settings.isWubiPinyinMixed());
        }
        
        if (wubiFourCodePref != null) {
            wubiFourCodePref.setChecked(settings.isWubiFourCodeOnScreen());
        }
        
        if (wubiFiveCodePref != null) {
            wubiFiveCodePref.setChecked(settings.isWubiFiveCodeOnScreen());
        }
        
        if (wubiEnableExtendPref != null) {
            wubiEnableExtendPref.setChecked(settings.isWubiEnableExtend());
        }
        
        if (englishAutoAddSpacePref != null) {
           englishAutoAddSpacePref.setChecked(settings.isAutoAddSpace());
        }
        
        if (englishUpperCasePref != null) {
            englishUpperCasePref.setChecked(settings.isEnglishUpperCaseEnabled());
        }
        
        if (englishAutoCapitalPref != null) {
            englishAutoCapitalPref.setChecked(settings.isAutoCapitalUpper());
        }
        
        if (englishAssociationPref != null) {
            englishAssociationPref.setChecked(settings.isEnglishAssociation());
        }
        
        if (shuangpinPref != null) {
            // A stored shuangpin method of 0 is shown as option 6, so the list never displays 0.
            int shpID = settings.getShuangpinMethod();
            if (shpID == 0) {                
                shpID = 6;                
            }
            shuangpinPref.setValue(shpID);
        }
        
        // The three cloud network options depend on the master switch. With it off, all three are
        // disabled, unchecked and cleared in settings. With it on and "all" selected, wifi-only
        // and mobile-only are forced on and locked; otherwise they stay editable.
        if (useCloudPinyinPref != null) {
          useCloudPinyinPref.setChecked(settings.getUseCloudPinyin());
        }
        if (cloudWifiOnlyPref != null) {
            cloudWifiOnlyPref.setChecked(settings.getCloudPinyinWifiOnly());
            if (!settings.getUseCloudPinyin()) {
                cloudWifiOnlyPref.setEnabled(false);
                cloudWifiOnlyPref.setChecked(false);
                settings.setCloudPinyinWifiOnly(false);
            } else {
                if (settings.getCloudPinyinAll()) {
                    cloudWifiOnlyPref.setEnabled(false);
                    cloudWifiOnlyPref.setChecked(true);
                    settings.setCloudPinyinWifiOnly(true);
                } else {
                    cloudWifiOnlyPref.setEnabled(true);
                }
            }
        }

        // Same rule as wifi-only: cleared when the master switch is off, forced on and locked when
        // "all" is set.
        if (cloudMobileOnlyPref != null) {
            cloudMobileOnlyPref.setChecked(settings.getCloudPinyinMobileOnly());
            if (!settings.getUseCloudPinyin()) {
                cloudMobileOnlyPref.setEnabled(false);
                cloudMobileOnlyPref.setChecked(false);
                settings.setCloudPinyinMobileOnly(false);
            } else {
                if (settings.getCloudPinyinAll()) {
                    cloudMobileOnlyPref.setEnabled(false);
                    cloudMobileOnlyPref.setChecked(true);
                    settings.setCloudPinyinMobileOnly(true);
                } else {
                    cloudMobileOnlyPref.setEnabled(true);
                }
            }
        }

        // "All" depends only on the master switch and is never forced on here.
        if (cloudAllPref != null) {
            cloudAllPref.setChecked(settings.getCloudPinyinAll());
            
            if (!settings.getUseCloudPinyin()) {
                cloudAllPref.setEnabled(false);
                cloudAllPref.setChecked(false);
                settings.setCloudPinyinAll(false);
            } else {
                cloudAllPref.setEnabled(true);
            }
        }
        
        if (useExpPinyinPref != null) {
            useExpPinyinPref.setChecked(settings.getUserExpCandidate());
        }
        
        if (expPinyinInAssPref != null) {
            expPinyinInAssPref.setChecked(settings.getUserExpAss());
        }
        
        if (yanPinyinInAssPref != null) {
            yanPinyinInAssPref.setChecked(settings.getUserYanAss());
        }

        // The checkbox reflects whether ThirdExpressionManager reports the emotion helper as
        // enabled, not a stored setting.
        if (weixinOneKeySendPref != null) {
            boolean thirdExpSupport = ThirdExpressionManager.isEmotionHelperEnabled();
            weixinOneKeySendPref.setChecked(thirdExpSupport);
        }

        if (expDownloadPref != null) {
            expDownloadPref.setChecked(settings.isUserExpDownload());
        }

        if (openCrazyDoutuPref != null) {
            openCrazyDoutuPref.setChecked(settings.isCrazyDoutuEnabled());
        }

        // The use option is greyed out while crazy doutu is switched off, but it keeps its stored
        // check state.
        if (useCrazyDoutuPref != null) {
            useCrazyDoutuPref.setChecked(settings.isCrazyDoutuUsed());
            useCrazyDoutuPref.setEnabled(settings.isCrazyDoutuEnabled());
        }

        if (stickCrazyDoutuPref != null) {
            // The stick state is read from toolbar item 24 rather than from SettingsManager.
            boolean isStick = ToolBarConfig.isItemSelected(24);
            stickCrazyDoutuPref.setChecked(isStick);
        }

        if (quickInputCandClipPref != null) {
            boolean eaByPressed = settings.isCandClipOpen();
            quickInputCandClipPref.setChecked(eaByPressed);
        }

        if (translateIconPref != null) {
            boolean iconShow = settings.isTranslateIconShown();
            translateIconPref.setChecked(iconShow);
        }
    }
    
    @Override
    protected void onPause()
    {
        // The two option lists are persisted only here, from their current values, so their
        // choices take effect when the screen is left. Keyboard state is then reset, and the
        // shared settingChangeEvent is posted on the default EventBus.
        super.onPause();
        if(shuangpinPref != null) {
            settings.setShuangpinMethod(shuangpinPref.getMyValue());
        }
        
        if (tradsimpPref != null) {
            settings.setTradSimpConf(tradsimpPref.getMyValue());
        }
        settings.resetKeyboardState();
        EventBus.getDefault().post(settingChangeEvent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshPreferenceStates();
    }

    /**
     * Receives changes from the two option lists. newValue is parsed as an integer string, and
     * only the trad/simp list acts on it: when the value differs from the list's current one, the
     * summary updates, so choosing "3" shows tradsimp_conf_array[2]. Returning true accepts every
     * change; the setting itself is saved in onPause.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();
        int keyMsgID = Integer.parseInt((String)newValue);
        if (key.equals(this.getString(R.string.input_set_tradsimp_set_key))) {
            if ( keyMsgID != tradsimpPref.getMyValue()){
                tradsimpPref.setSummary(this.getResources().getStringArray(R.array.tradsimp_conf_array)[keyMsgID-1]);
            }
        }
        return true;
    }

    /**
     * Dispatches on the clicked entry's key. Most branches flip the stored setting from its
     * current SettingsManager value rather than reading the widget; some then push the new value
     * into the engine. Every exit returns false. The early exits in the five-code-off and symbol
     * branches skip the resetKeyboardState call at the end.
     */
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();
        if (key.equals(this.getString(R.string.input_set_hard_keyboard_set_key))) {

            // Opens the multi-choice dialog; a value is stored only if the user confirms a
            // non-zero selection.
            showHardKeyboardDialog();

        } else if (key.equals(this.getString(R.string.input_set_fuzzy_set_key))) {

            Intent inputSettingIntent = new Intent(this, FuzzySettingActivity.class);
            this.startActivity(inputSettingIntent);
            
        } else if (key.equals(this.getString(R.string.input_set_context_aware_adjust_set_key))) {
        	
			settings.setContextAwareAdjust(!settings.isContextAwareAdjust());

			// The adapter call takes no argument, so it runs after the stored value has been
			// flipped.
			IMAdaptSogou.getInstance().setContextAwareAdjust();

		} else if (key.equals(this.getString(R.string.input_set_chinese_assn_checkbox_set_key))) {
			
			// Turning association off also clears and disables space-selection, matching the rule
			// in refreshPreferenceStates; turning it on only re-enables the child and leaves it
			// unchecked.
			settings.setChineseAssn(!settings.isChineseAssn());
			if (!settings.isChineseAssn()){
			    settings.setChineseAssnSpaceSel(false);
			    if (chineseAssnSpaceSelPref != null){
	                chineseAssnSpaceSelPref.setChecked(false);
	                chineseAssnSpaceSelPref.setEnabled(false);
			    }
			}else{
                if (chineseAssnSpaceSelPref != null)
                    chineseAssnSpaceSelPref.setEnabled(true);
			}
			
			
		} else if (key.equals(this.getString(R.string.input_set_chinese_assn_space_sel_set_key))) {
		    
		    settings.setChineseAssnSpaceSel(!settings.isChineseAssnSpaceSel());
			
		} else if (key.equals(this.getString(R.string.input_set_wubi_pinyin_mixed_input_set_key))) {
		    // Wubi-pinyin mixed and five-code-on-screen are kept mutually exclusive, and both this
		    // switch and the user-data checkbox write engine parameter 29. Turning mixed off
		    // writes 0 and returns early, after resetting keyboard state. Turning it on writes 1
		    // and forces five-code off.
		    settings.setWubiPinyinMixed(!settings.isWubiPinyinMixed());
		    settingChangeEvent.setHandled(true);
			settings.resetKeyboardState();
			if (!settings.isWubiPinyinMixed()){
			    imProxy.setParameter(29, 0);
			    return false;
			}else {
			    imProxy.setParameter(29, 1);
			    if (wubiFiveCodePref != null){
			        // isWubiPinyinMixed is true at this point, so this stores false for five-code
			        // and unchecks its box.
			        settings.setWubiFiveCodeOnScreen(!settings.isWubiPinyinMixed());
	                wubiFiveCodePref.setChecked(settings.isWubiFiveCodeOnScreen());
			    }
			}
			
		} else if (key.equals(this.getString(R.string.input_set_wubi_five_code_set_key))) {
	        // Mirror of the mixed branch. Enabling five-code stores !true = false for mixed and
	        // unchecks it, but only when the mixed checkbox exists. Disabling five-code returns at
	        // once and leaves mixed alone.
	        settings.setWubiFiveCodeOnScreen(!settings.isWubiFiveCodeOnScreen());
	        if (!settings.isWubiFiveCodeOnScreen())
	            return false;
	        else {
	            if (wubiPinyinMixedPref != null){
	                settings.setWubiPinyinMixed(!settings.isWubiFiveCodeOnScreen());
		            settingChangeEvent.setHandled(true);
	                wubiPinyinMixedPref.setChecked(settings.isWubiPinyinMixed());
	                settings.resetKeyboardState();
	            }
	        }
        } else if (key.equals(this.getString(R.string.input_set_wubi_four_code_set_key))) {
            settings.setWubiFourCodeOnScreen(!settings.isWubiFourCodeOnScreen());
            
        } else if (key.equals(this.getString(R.string.input_set_wubi_enable_extend_set_key))) {
            settings.setWubiEnableExtend(!settings.isWubiEnableExtend());
            
        } else if (key.equals(this.getString(R.string.input_set_pinyin_sentence_set_key))) {

			settings.setPinyinSentence(!settings.getPinyinSentence());

        } else if (key.equals(this.getString(R.string.input_set_pinyin_correction_set_key))) {

            settings.setPinyinCorrection(!settings.getPinyinCorrection());

            // The adapter is notified after the flip, without arguments.
            IMAdaptSogou.getInstance().openPinyinCorrection();

        } else if(key.equals(this.getString(R.string.input_set_pinyin_mix_input_set_key))) {
            
            settings.setPinyinMixInput(!settings.getPinyinMixInput());
            // The engine receives the already-flipped value.
            imProxy.setEngMixedInput(settings.getPinyinMixInput());
            
        } else if (key.equals(this.getString(R.string.input_set_english_auto_add_space_set_key))) {

        	settings.setAutoAddSpace(!settings.isAutoAddSpace());

        } else if (key.equals(this.getString(R.string.input_enlish_auto_capital_upper_case_set_key))) {

        	settings.setAutoCapitalUpper(!settings.isAutoCapitalUpper());

		} else if (key.equals(this.getString(R.string.input_enlish_upper_case_set_key))) {
		    // The explanatory dialog appears only when the option is being turned off; turning it
		    // on just stores true.
		    if(settings.isEnglishUpperCaseEnabled()){
		        showTempEnDialog(context);
		        settings.setEnglishUpperCaseEnabled(false);
		    }else{
		        settings.setEnglishUpperCaseEnabled(true);
		    }
		} else if (key.equals(this.getString(R.string.input_enlish_association_set_key))) {

			settings.setEnglishAssociationAndCommit(!settings.isEnglishAssociation());
			
		} else if (key.equals(this.getString(R.string.input_set_use_exppinyin_set_key))) {
		    settings.setUserExpCandidate(!settings.getUserExpCandidate());    
		} else if (key.equals(this.getString(R.string.input_set_use_exppinyin_in_ass_set_key))) {
		    settings.setUserExpAss(!settings.getUserExpAss());    
		} else if (key.equals(this.getString(R.string.input_set_use_yanpinyin_in_ass_set_key))) {
		    settings.setUserYanAss(!settings.getUserYanAss());
		    // The new yan-association value is also passed to the engine through SetAsciiEnabled.
		    imProxy.SetAsciiEnabled(settings.getUserYanAss());
		} else if (key.equals(this.getString(R.string.input_set_use_exppinyin_in_exp_download_key))) {
		    settings.setUserExpDownload(!settings.isUserExpDownload());
		} else if (key.equals(this.getString(R.string.input_set_use_crazy_doutu_key))) {
		    settings.setCrazyDoutuUsed(!settings.isCrazyDoutuUsed());
		} else if (key.equals(this.getString(R.string.input_set_open_crazy_doutu_key))) {
		    // Opening or closing crazy doutu only enables or greys out the use option; its stored
		    // value is left untouched.
		    boolean open = !settings.isCrazyDoutuEnabled();
		    settings.setCrazyDoutuEnabled(open);
		    if (useCrazyDoutuPref != null) {
		        useCrazyDoutuPref.setEnabled(open);
            }
		} else if (key.equals(this.getString(R.string.input_set_stick_crazy_doutu_key))) {
		    // toggleItem reports whether toolbar item 24 could be toggled. On failure, an alert is
		    // built from the toolbar limit strings with 10 as the formatted count, and the
		    // checkbox is unchecked.
		    boolean succ = ToolBarConfig.toggleItem(24);
		    if (!succ) {
		        String title = getString(R.string.tool_bar_more_limit_title);
		        String content = getString(R.string.tool_bar_more_limit_msg, String.valueOf(10));
		        QAlertDialog alertDialog = new QAlertDialog(context, title, content, 1);
		        alertDialog.show();
		        stickCrazyDoutuPref.setChecked(false);
            }
		} else if (key.equals(this.getString(R.string.input_set_use_cloudpinyin_set_key))) {

			// Master cloud switch. Turning it off clears and disables all three network options
			// and writes 0 to engine parameter 10. Turning it on resets to wifi and mobile on,
			// "all" off, all three enabled, and writes 1 to parameter 10.
			settings.setUseCloudPinyin(!settings.getUseCloudPinyin());
			if (!settings.getUseCloudPinyin()) {
			    settings.setCloudPinyinWifiOnly(false);
			    if (cloudWifiOnlyPref != null){
	                cloudWifiOnlyPref.setChecked(false);
	                cloudWifiOnlyPref.setEnabled(false);			        
			    }
			    settings.setCloudPinyinMobileOnly(false);
			    if (cloudMobileOnlyPref != null){
			        cloudMobileOnlyPref.setChecked(false);
			        cloudMobileOnlyPref.setEnabled(false);
			    }
			    settings.setCloudPinyinAll(false);
			    if (cloudAllPref != null){
			        cloudAllPref.setChecked(false);
			        cloudAllPref.setEnabled(false);
			    }
				
				imProxy.setParameter(10, 0);
			} else {
			    settings.setCloudPinyinAll(false);
			    if (cloudAllPref != null){
                    cloudAllPref.setEnabled(true);
                    cloudAllPref.setChecked(false);
			    }
			    settings.setCloudPinyinWifiOnly(true);
			    if (cloudWifiOnlyPref != null){
	                cloudWifiOnlyPref.setEnabled(true);
	                cloudWifiOnlyPref.setChecked(true);
			    }
			    settings.setCloudPinyinMobileOnly(true);
			    if (cloudMobileOnlyPref != null){
			        cloudMobileOnlyPref.setEnabled(true);
			        cloudMobileOnlyPref.setChecked(true);
			    }
			    imProxy.setParameter(10, 1);
			}

        } else if(key.equals(this.getString(R.string.input_set_use_cloudpinyin_in_wifi_only_set_key))){

            // After wifi-only is flipped, if none of wifi-only, mobile-only and "all" remains on,
            // the master switch is turned off and all three options are disabled. Example: with
            // mobile off and "all" off, unticking wifi turns the whole cloud group off.
            settings.setCloudPinyinWifiOnly(!settings.getCloudPinyinWifiOnly());
            if (!settings.getCloudPinyinWifiOnly()&&!settings.getCloudPinyinMobileOnly()&&!settings.getCloudPinyinAll()){
                settings.setUseCloudPinyin(false);
                if (useCloudPinyinPref != null){
                    useCloudPinyinPref.setChecked(false);
                }
                if (cloudAllPref != null){
                    cloudAllPref.setEnabled(false);
                }
                if (cloudMobileOnlyPref != null){
                    cloudMobileOnlyPref.setEnabled(false);
                }
                if (cloudWifiOnlyPref != null){
                    cloudWifiOnlyPref.setEnabled(false);
                }
            }
            
        } else if(key.equals(this.getString(R.string.input_set_use_cloudpinyin_in_mobile_only_set_key))){

            // Same collapse rule as wifi-only: clearing the last active network option switches
            // the master off.
            settings.setCloudPinyinMobileOnly(!settings.getCloudPinyinMobileOnly());
            if (!settings.getCloudPinyinWifiOnly()&&!settings.getCloudPinyinMobileOnly()&&!settings.getCloudPinyinAll()){
                settings.setUseCloudPinyin(false);
                if (useCloudPinyinPref != null){
                    useCloudPinyinPref.setChecked(false);
                }
                if (cloudAllPref != null){
                    cloudAllPref.setEnabled(false);
                }
                if (cloudMobileOnlyPref != null){
                    cloudMobileOnlyPref.setEnabled(false);
                }
                if (cloudWifiOnlyPref != null){
                    cloudWifiOnlyPref.setEnabled(false);
                }
            }
            
        } else if(key.equals(this.getString(R.string.input_set_use_cloudpinyin_in_all_set_key))){

            // "All" on forces wifi and mobile on and locks them. "All" off leaves both on but
            // unlocks them, so the user can then narrow the choice to one.
            settings.setCloudPinyinAll(!settings.getCloudPinyinAll());
            if (settings.getCloudPinyinAll()){
                settings.setCloudPinyinWifiOnly(true);
                if (cloudWifiOnlyPref != null){
                    cloudWifiOnlyPref.setEnabled(false);
                    cloudWifiOnlyPref.setChecked(true);
                }
                settings.setCloudPinyinMobileOnly(true);
                if (cloudMobileOnlyPref != null){
                    cloudMobileOnlyPref.setEnabled(false);
                    cloudMobileOnlyPref.setChecked(true);
                }
            }else{
                settings.setCloudPinyinWifiOnly(true);
                if (cloudWifiOnlyPref != null){
                    cloudWifiOnlyPref.setEnabled(true);
                    cloudWifiOnlyPref.setChecked(true);
                }
                settings.setCloudPinyinMobileOnly(true);
                if (cloudMobileOnlyPref != null){
                    cloudMobileOnlyPref.setEnabled(true);
                    cloudMobileOnlyPref.setChecked(true);
                }
            }
        } else if (key.equals(this.getString(R.string.input_set_english_url_set_key))) {
		    Intent inputIntent = new Intent(this, WebSiteMgrActivity.class);		    
            this.startActivity(inputIntent);
		} else if (key.equals(this.getString(R.string.input_set_chinese_symbol_customization_set_key))) {
		    // Modes 1, 2 and 3 open the symbol editor for the Chinese, English and number keys
		    // respectively; the branch returns before the keyboard reset.
		    showSymbolEditorDialog(1);
            return false;
		} else if (key.equals(this.getString(R.string.input_set_english_symbol_customization_set_key))) {
		    showSymbolEditorDialog(2);
            return false;
        } else if (key.equals(this.getString(R.string.input_set_number_symbol_customization_set_key))) {
            showSymbolEditorDialog(3);
            return false;
        } else if (key.equals(this.getString(R.string.input_set_symbol_file_manager_set_key))) {
            // Opens the symbol file manager and returns before the keyboard reset.
            Intent inputIntent = new Intent(this, SymbolFileManagerSettingActivity.class);
            this.startActivity(inputIntent);
            return false;
        } else if (key.equals(this.getString(R.string.input_set_weixin_onekey_send_set_key))) {
            // The checkbox is re-synced to the helper's actual state, and the dialog is told
            // whether the helper is currently enabled.
            boolean thirdExpEnable = ThirdExpressionManager.isEmotionHelperEnabled();
            weixinOneKeySendPref.setChecked(thirdExpEnable);
            showOffvoiceDialog(this, thirdExpEnable);
        } else if (key.equals(this.getString(R.string.input_set_quick_input_cand_clip_key))) {
            // These two branches set both the checkbox and the stored value explicitly to the
            // flipped stored value.
            boolean eaByPressed = settings.isCandClipOpen();
            quickInputCandClipPref.setChecked(!eaByPressed);
            settings.setCandClipOpen(!eaByPressed);
        } else if (key.equals(this.getString(R.string.input_set_translate_icon_key))) {
            boolean iconShow = settings.isTranslateIconShown();
            translateIconPref.setChecked(!iconShow);
            settings.setTranslateIconShown(!iconShow);
        }
		// Reached by every branch that does not return early.
		settings.resetKeyboardState();
        return false;
    }

    // On success restore the hidden settings, otherwise log out and leave
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 100 is handled; result codes other than OK and CANCELED do nothing.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sendBroadcast(new Intent("com.tencent.qqpinyin.setting_view_restore"));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Logout is attempted only when a session is active.
                if (RemoteServiceProxy.getInstance(context).isLogin()) {
                    RemoteServiceProxy.getInstance(context).logout();
                }
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                ActivityCompat.finishAffinity(this);
            }
        }
    }

    /**
     * Kept as fields so each show method can dismiss its earlier instance and onDestroy can
     * dismiss one still showing.
     */
    private Dialog offvoiceDialog;
    private Dialog tempEnDialog;
	/**
	 * Shows the temp_en_dialog layout. An earlier instance that is still showing is dismissed
	 * first, so only one is on screen. The button dismisses through the field, which holds the new
	 * dialog by the time the button can be clicked.
	 */
	private void showTempEnDialog(final Context context) {
		if (tempEnDialog != null && tempEnDialog.isShowing())
			tempEnDialog.dismiss();
		final LayoutInflater inflater = LayoutInflater.from(context);
		View tempEnView = (View) inflater.inflate(R.layout.temp_en_dialog, null);
		Button button = (Button) tempEnView.findViewById(R.id.bt_temp_en_iknow);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempEnDialog.dismiss();
			}
		});
		tempEnDialog = new Dialog(context,R.style.TempEnDialogStyle);
		tempEnDialog.setContentView(tempEnView);
		// Touching outside the dialog also closes it.
		tempEnDialog.setCanceledOnTouchOutside(true);
		tempEnDialog.show();
	}

    /**
     * Confirmation dialog for the one-key-send option, with text chosen by the flag: true uses the
     * "unused" message and "close" label, false the "used" message and "open" label. OK opens the
     * system accessibility settings on JELLY_BEAN and above. If that launch throws, the option is
     * turned off in settings, flag 16 is cleared and a toast is shown. Nothing is stored when the
     * launch succeeds.
     */
    private void showOffvoiceDialog(final Context context, boolean unUsed) {
        if (offvoiceDialog != null && offvoiceDialog.isShowing())
            offvoiceDialog.dismiss();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View offDialogView = (View) inflater.inflate(R.layout.offvoice_update_dialog, null);
        TextView dialogTitle = (TextView) offDialogView.findViewById(R.id.title);
        dialogTitle.setText(R.string.app_name);
        TextView dialogContent = (TextView) offDialogView.findViewById(R.id.content);
        dialogContent.setText(unUsed ? R.string.weixin_onekey_send_unused : R.string.weixin_onekey_send_used);
        Button okButton = (Button) offDialogView.findViewById(R.id.ok);
        okButton.setText(unUsed ? R.string.weixin_onekey_send_close : R.string.weixin_onekey_send_open);
        Button cancelButton = (Button) offDialogView.findViewById(R.id.cancel);
        cancelButton.setText(R.string.weixin_onekey_send_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets the launch work with whatever Context is
                        // passed in, not only an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        SettingsManager.getInstance().setWeixinOneKeySendEnabled(false);
                        SettingsManager.getInstance().setFlag(16, false);
                        ToastUtil.makeText(context, R.string.weixin_one_key_unsupported_tips, Toast.LENGTH_SHORT).show();
                    }
                }

                // OK dismisses the dialog whether or not the settings screen was opened; below
                // JELLY_BEAN this is all it does.
                if (offvoiceDialog != null) {
                    offvoiceDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offvoiceDialog != null) {
                    offvoiceDialog.dismiss();
                }
            }
        });

        // The dialog is created after both listeners are set; they only read the field when
        // clicked, by which time it holds this instance.
        offvoiceDialog = new Dialog(context, R.style.ExpTagAlertDialogStyle);
        offvoiceDialog.setContentView(offDialogView);
        offvoiceDialog.setCanceledOnTouchOutside(true);
        offvoiceDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when non-null matches the conditional registration in onCreate.
        // Dismissing dialogs that are still showing keeps their windows from outliving the
        // activity.
        super.onDestroy();
        if (restoreReceiver != null) {
            unregisterReceiver(restoreReceiver);
        }

        if (offvoiceDialog != null && offvoiceDialog.isShowing()) {
            offvoiceDialog.dismiss();
        }

        if (tempEnDialog != null && tempEnDialog.isShowing())
            tempEnDialog.dismiss();
    }

    /**
     * The mode comes from the clicked key in onPreferenceClick: 1, 2 or 3.
     */
    private void showSymbolEditorDialog(int inputdMode) {
        SymbolEditorDialog dialog = new SymbolEditorDialog(this, inputdMode);
        dialog.show();
    }
    
    /**
     * Unpacks the stored hard-keyboard type into one boolean per option and shows them as a
     * multi-choice QAlertDialog. On OK, the ticks are packed back into an int. A packed value of 0
     * is rejected with an alert and nothing is stored; any other value is saved through
     * setHardKeyboardSwitch. Only a positive button is set, so leaving the dialog any other way
     * stores nothing.
     */
    private void showHardKeyboardDialog() {
        multiChoice = FlagBits.unpackSmallIntFlags(settings.getHardKeyboardType());
        final QAlertDialog alertKBMode = new QAlertDialog(this, getString(R.string.input_set_hard_keyboard_set_title), R.array.hard_keyboard_type_array, multiChoice, true);
        alertKBMode.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                multiChoice = alertKBMode.GetMultiChoise();
                // The packed value is what the zero check below tests, before anything reaches
                // settings.
                int choice = FlagBits.packIntFlags(multiChoice);
                if(choice == 0) {
                    QAlertDialog alertError = new QAlertDialog(context, getString(R.string.alert), getString(R.string.keyboard_set_select_error), 1);
                    alertError.show();
                } else {
                    settings.setHardKeyboardSwitch(choice);
                }
            }
        });
        alertKBMode.show();
    }

    @Override
    public void onUserInteraction() {
      // Reports each user interaction to SilentCallMonitor before the default handling runs.
      SilentCallMonitor
          .onUserInteraction();
      super.onUserInteraction();
  };
}
