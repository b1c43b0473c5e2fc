/*
 * Guides the user through enabling this app's input method in the system settings and then
 * selecting it as the current one. Once that is done, it hands off to a splash screen or to a
 * download dialog. onCreate and onNewIntent parse the launching intent; if the app is already the
 * default input method, they redirect at once or dispatch the data URI to a UriHandler. Otherwise
 * the URI is marked deferred, and refreshGuideState replays it after the app becomes default and a
 * broadcast has arrived. onResume rebuilds both step buttons each time. onPause and
 * onActivityResult toggle resumeDialogPending, which decides whether the enable reminder dialog
 * appears.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.QQInputActivateService;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.DocumentUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.BaseCustomDialog;

import java.util.List;

public class GuideDialogActivity extends Activity{

    /**
     * Set from the "is_from_system_setting" extra; onResume clears it after scheduling one
     * automatic click on the switch button, so the picker opens at most once per launch.
     */
    private boolean fromSystemSetting;
    boolean imeEnabled;
    boolean inputSwitchPending;
    private View startInputButton;
    private View switchInputButton;
    /**
     * Created and registered in each onStart; unregistered in onStop or by the receiver itself
     * after its first broadcast.
     */
    InputMethodChangedBroadCast inputMethodReceiver = null;
    private View rootView;
    /**
     * Only the broadcast sets this; refreshGuideState replays a deferred URI only after it is
     * true.
     */
    boolean imeChangedReceived;
    /**
     * Carries the launch extras and the current data URI to the activation service. It stays null
     * if onCreate returned before building it, which is why every use is null-checked.
     */
    private Intent activateServiceIntent;
    private Uri dataUri;
    /**
     * True when handleUri saw a URI while the app was not the default input method, so the URI can
     * be dispatched later.
     */
    private boolean uriDeferred = false;
    /**
     * When non-empty, finishAndRedirect opens the download dialog instead of the splash screen.
     */
    private String expDownloadId;

    private ImageView startInputIcon;
    private ImageView switchInputIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so it applies to the window that call sets up.
        boolean isDefaultInput = AppPackageUtil.isDefaultInputMethod(this);
        if (isDefaultInput) {
            setTheme(R.style.transfer_activity);
        }
        super.onCreate(savedInstanceState);

        // Starting true makes the first onResume after creation skip the reminder dialog.
        resumeDialogPending = true;
        imeChangedReceived = false;
        Intent intent = getIntent();
        dataUri = intent.getData();

        // Default with no URI means there is nothing to guide, so the activity redirects without
        // inflating a layout. With a URI, handleUriIntent either dispatches it (if default) or
        // defers it and returns false, so the guide is shown.
        if(isDefaultInput && dataUri == null){
            processIntent(intent);
            finishAndRedirect();
            return;
        }else if(handleUriIntent(dataUri, intent)){
            finish();
            return;
        }

        setContentView(R.layout.guide_enable_qqinput);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(true)
                .init();

        activateServiceIntent = new Intent(this,
                QQInputActivateService.class);

        // The extras are copied so the service receives the same launch parameters as this
        // activity.
        Bundle extras = intent.getExtras();
        if (null != extras) {
            activateServiceIntent.putExtras(extras);
        }
        activateServiceIntent.setData(dataUri);
        processIntent(intent);

        // Redirects immediately if the app already became the default input method.
        refreshGuideState();

        imeEnabled = isImeEnabled();

        if(!imeEnabled){
            PingbackLogger.initFirstInstall();
            PingbackLogger.logOnce("c79");
        }
    }

    /**
     * Reads the download id and the system-setting flag from the extras. A non-empty "id" query
     * parameter on a URI with the checked scheme prefix overrides the extra; for example,
     * "...?id=7" sets expDownloadId to "7".
     */
    private void processIntent(Intent intent) {
        expDownloadId = intent.getStringExtra("exp_download_id");
        fromSystemSetting = intent.getBooleanExtra("is_from_system_setting", false);
        Uri data = intent.getData();
        if(data != null){
            if(data.toString().startsWith("com.tencent.qqpinyin.thirdexp://")){
                String id = data.getQueryParameter("id");
                if(!TextUtils.isEmpty(id)){
                    expDownloadId = id;
                }
            }
        }
    }

    /**
     * Returns true only when the app is the default input method and the factory produced a
     * handler. When the app is not default, it returns false and sets uriDeferred for a later
     * retry. A null URI returns false and leaves uriDeferred as it was.
     */
    private boolean handleUri(Uri dataUri) {
        if(dataUri == null){
            return false;
        }
        boolean handled = false;
        uriDeferred = false;
        if(AppPackageUtil.isDefaultInputMethod(this)){
            UriHandler uriHandler = UriHandlerFactory.create(dataUri,this);
            if(uriHandler != null){
                uriHandler.handle();
                handled = true;
            }
        }else{
            uriDeferred = true;
        }
        return handled;
    }

    /**
     * Reports whether the intent's data URI was dispatched, in which case the caller finishes.
     */
    private boolean handleUriIntent(Uri dataUri, Intent intent) {
        if(handleUri(intent.getData())){
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces both the stored URI and the service data, so later replays and service starts
        // use the newest intent.
        dataUri = intent.getData();
        if(activateServiceIntent == null){
            activateServiceIntent = new Intent(this,
                    QQInputActivateService.class);
        }
        activateServiceIntent.setData(dataUri);
        if(handleUriIntent(intent.getData(), intent)){
            finish();
            return;
        }
        processIntent(intent);
        String data = intent.getDataString();
        // Runs after processIntent so that expDownloadId already reflects the new intent when the
        // redirect picks its target.
        if(AppPackageUtil.isDefaultInputMethod(this) && data == null){
            finishAndRedirect();
            return;
        }
        refreshGuideState();
    }

    /**
     * Scans the enabled input methods for one whose package equals this app's package and returns
     * true on the first match.
     */
    private boolean isImeEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeList = imm.getEnabledInputMethodList();
        for(InputMethodInfo imi : imeList){
            if(imi.getPackageName() != null && imi.getPackageName().equals(this.getPackageName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Set true by onCreate and onPause; cleared by onActivityResult and by onResume itself.
     * Because onPause always runs before a later onResume, the reminder appears only when
     * onActivityResult cleared it, which happens on return from the settings screen started for a
     * result.
     */
    private boolean resumeDialogPending;

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any service left running by an earlier enable click before the screen state is
        // recomputed.
        stopActivateService();

        imeEnabled = false;
        inputSwitchPending = false;

        String imid = DeviceInfoMonitor.getString(getContentResolver(), Secure.DEFAULT_INPUT_METHOD);
        // Finishes when the default IME id contains this package but not its ".pad" variant. For
        // example, "pkg/.Svc" finishes, while "pkg.pad/.Svc" stays on the guide.
        if (imid != null && imid.contains(this.getPackageName()) && !imid.contains(this.getPackageName() + ".pad")) {
            finish();
            return;
        }

        // Recomputed on every resume because the user may have changed it in the settings screen.
        imeEnabled = isImeEnabled();

        rootView = findViewById(R.id.ll_guide_root_view);
        startInputButton = findViewById(R.id.fl_guide_btn_first);
        switchInputButton = findViewById(R.id.fl_guide_btn_second);

        // Each button gets its own drawable from a separate call, so their states are independent.
        DeprecatedViewHelper.setBackground(startInputButton, createButtonDrawable());
        DeprecatedViewHelper.setBackground(switchInputButton, createButtonDrawable());

        startInputIcon = findViewById(R.id.iv_guide_start_input);
        switchInputIcon = findViewById(R.id.iv_guide_switch_input);

        AutoLayoutResolver.applyUnscaled(rootView);

        // Step one (enable) is shown as done with a check mark and disabled once enabled; step two
        // (switch) is clickable only after step one.
        if(imeEnabled){
            startInputButton.setEnabled(false);
            startInputIcon.setImageResource(R.drawable.ic_guide_check_mark);

            switchInputButton.setEnabled(true);
            switchInputIcon.setImageResource(R.drawable.ic_guide_right_arrow);

        }else{
            startInputButton.setEnabled(true);
            startInputIcon.setImageResource(R.drawable.ic_guide_right_arrow);

            switchInputButton.setEnabled(false);
            switchInputIcon.setImageResource(R.drawable.ic_guide_right_arrow);
        }

        // enable QQPinYin according to the enabled inputs in android.Language.Inputs menu
        startInputButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The service runs only outside scoped storage. It is stopped first so the restart
                // carries the current download id.
                if(activateServiceIntent != null && !DocumentUtil.isScopedStorage()) {
                    stopActivateService();
                    activateServiceIntent.putExtra("exp_download_id",expDownloadId);
                    startService(activateServiceIntent);
                }

                int msgId = R.string.guide_enable_qqinput_tips;

                Intent imeSettings = new Intent();
                imeSettings.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                imeSettings.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                // If no activity handles the settings action, the toast shows the not-found
                // message instead of the tip.
                try {
                    startActivityForResult(imeSettings, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    msgId = R.string.msg_setting_guide_no_activity_found;
                }

                Toast toast = ToastUtil.makeText(getApplicationContext(),
                        msgId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                PingbackLogger.logOnce("c40");
            }
        });

        // switch to QQPinYin if QQPinYin is enabled in android.Language.Inputs menu
        switchInputButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();

                int msgId = R.string.guide_select_qqinput_tips;
                Toast toast = ToastUtil.makeText(getApplicationContext(),
                        msgId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                PingbackLogger.logOnce("c41");
                PingbackLogger.logOnce("c42");
            }
        });

        // When the flag is set, the dialog is skipped and the flag is consumed, so only a return
        // from settings with the IME still disabled shows the reminder.
        if(resumeDialogPending){
            resumeDialogPending = false;
        }else if(!imeEnabled){
            BaseCustomDialog builder = new BaseCustomDialog(this);
            builder.setTitle(R.string.guide_qqinput_dialog_title);
            builder.setMessage(R.string.guide_qqinput_dialog_message);
            builder.setNegativeButton(R.string.guide_qqinput_dialog_close, null);
            builder.setPositiveButton(R.string.guide_qqinput_dialog_enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The positive button reuses the enable click path, including the service
                    // start and the toast.
                    startInputButton.performClick();
                }
            });
            builder.create().show();
        }

        // After returning from the system settings with the IME enabled, the picker opens
        // automatically following a 300 ms delay.
        if(imeEnabled && fromSystemSetting){
            if(switchInputButton != null){
                fromSystemSetting = false;
                switchInputButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchInputButton.performClick();
                    }
                }, 300);
            }
        }
    }

    /**
     * Builds a three-state background: enabled and pressed draws the gradient with an overlay
     * layer, disabled draws a flat rounded rect, and any other state draws the gradient.
     * StateListDrawable uses the first matching state set, so the empty catch-all set must be
     * added last.
     */
    private Drawable createButtonDrawable() {
        float scaledHeight = AutoLayoutResolver.scaleHeight(52);
        GradientDrawable disabledDrawable = DrawableFactory.createRoundedRect(
                0x4C969CA6,
                scaledHeight);
        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                0xFF29B3FF, 0xFF1985FF});
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The corner radius is the same scaled value used for the other two layers, so all states
        // share one outline.
        normalDrawable.setCornerRadius(scaledHeight);

        GradientDrawable pressedAlphaDrawable = DrawableFactory.createRoundedRect(
                0x1A000000,
                scaledHeight);
        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{
                normalDrawable,
                pressedAlphaDrawable,
        });

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        drawable.addState(new int[0], normalDrawable);
        return drawable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the flag here lets the following onResume show the reminder if the IME is still
        // disabled.
        resumeDialogPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumeDialogPending = true;
    }

    @Override
    protected void onDestroy() {
        stopActivateService();
        super.onDestroy();
    }

    /**
     * A no-op when the intent was never built; failures from stopService are logged and ignored.
     */
    private void stopActivateService(){
        if(activateServiceIntent != null){
            try {
                stopService(activateServiceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        // A fresh receiver is registered on each start and listens only for the single action
        // added below.
        inputMethodReceiver = new InputMethodChangedBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpinyin.intent.action.SKINSTORE_START");
        registerReceiver(inputMethodReceiver, intentFilter);

        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver already
            // unregistered itself, so that exception is ignored.
            if (inputMethodReceiver != null) {
                unregisterReceiver(inputMethodReceiver);
            }
        } catch (IllegalArgumentException e) {
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    /**
     * Reacts only when the default IME id contains this package, without the ".pad" exclusion used
     * in onResume. It marks step two done and, if a URI was deferred and the broadcast arrived,
     * tries it. If that succeeds it finishes; otherwise it falls through to the redirect.
     */
    public void refreshGuideState() {
        String imid = DeviceInfoMonitor.getString(getContentResolver(), Secure.DEFAULT_INPUT_METHOD);
        if (imid != null && imid.contains(this.getPackageName())) {
            // The buttons are null until the first onResume has looked them up.
            if(switchInputButton != null){
                switchInputButton.setEnabled(false);
                switchInputIcon.setImageResource(R.drawable.ic_guide_check_mark);
            }
            if(imeChangedReceived && uriDeferred){
                if(handleUri(dataUri)){
                    finish();
                    return;
                }
            }
            finishAndRedirect();
        }
    }

    /**
     * Chooses the download dialog when a download id is present, otherwise the splash screen with
     * the original launch extras, then finishes with a fade transition.
     */
    private void finishAndRedirect() {
        if(!TextUtils.isEmpty(expDownloadId)){
            EmotionDownloadDialogActivity.start(this,expDownloadId);
        }else{
            SplashActivity.startSplashActivity(this,getIntent() != null ? getIntent().getExtras() : null);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * NEW_TASK allows a non-activity context to start it, and CLEAR_TOP clears activities above an
     * existing instance. The download id is put after the extras, so it overrides any same key
     * inside them.
     */
    public static void start(Context context, String expDownloadId, Uri dataUri, Bundle extras) {
        Intent intent = new Intent(context, GuideDialogActivity.class);
        if(dataUri != null){
            intent.setData(dataUri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        if(extras != null){
            intent.putExtras(extras);
        }
        intent.putExtra("exp_download_id",expDownloadId);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    public class InputMethodChangedBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PingbackLogger.logOnce("c43");
            // Unregisters itself so the guide state is refreshed for at most one broadcast per
            // registration.
            unregisterReceiver(inputMethodReceiver);
            imeChangedReceived = true;
            refreshGuideState();
        }
    }

}
