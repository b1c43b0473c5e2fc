/*
 * Shows modal dialogs over the keyboard window. One is the voice settings panel, one is a
 * voice-language picker and one prompts for an offline voice download or upgrade. All three share
 * the single `dialog` field, and the settings and language dialogs dismiss any dialog still
 * showing before they build their own. One `clickListener` handles taps by view id for rows and
 * buttons in both the settings and language dialogs. `downloadListener` drives the progress ring
 * of the most recent settings dialog and closes it when the download ends. Confirming the update
 * prompt calls `showVoiceSettingDialog(true)`, which starts or resumes the download. `dialogType`
 * connects these steps: it decides which idle indicator is restored on cancel and which wording
 * the result toast uses.
 */
package com.tencent.qqpinyin.voice;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single lazily created manager keeps the state of whichever dialog is currently on screen, so
 * only one of its dialogs is tracked at a time.
 */
public class VoiceSettingDialogManager {
    /**
     * Created once by getInstance and never replaced, so the host passed on the first call fixes
     * `context` and `host` for every later dialog.
     */
    private static VoiceSettingDialogManager instance = null;
    SkinComponents host;

    Context context;
    /**
     * Points into the offline voice row of the most recently inflated settings dialog; set to null
     * when a download finishes so later progress callbacks are dropped.
     */
    DonutProgress progressView;
    CustomServiceDialog dialog;
    boolean downloading = false;
    ArrayList<DownloadInfo> settingItems;
    SettingChangeListener changeListener;
    /**
     * Set by showLanguageDialog and told the index of the language row the user taps.
     */
    SettingChangeListener languageListener;
    ArrayList<DownloadInfo> languageItems;
    LanguageListAdapter languageAdapter;
    /**
     * Set by showVoiceSettingDialog or showOfflineVoiceUpdateDialog. The offline row's click
     * handler reads it to pick which idle indicator to restore after a cancel, and
     * onDownloadFinish reads it to choose install or upgrade wording.
     */
    private int dialogType;
    VoiceDownloadManager offlineVoiceManager;

    /**
     * Later calls return the existing instance and ignore their host argument.
     */
    public static VoiceSettingDialogManager getInstance(SkinComponents host) {
        if (instance == null) {
            synchronized (VoiceSettingDialogManager.class) {
                if (instance == null) {
                    instance = new VoiceSettingDialogManager(host);
                }
            }
        }
        return instance;
    }

    private VoiceSettingDialogManager(SkinComponents host) {
        context = host.getContext();
        this.host = host;
    }

    /**
     * Each row is packed into a DownloadInfo. The second argument is the subtitle text, the
     * boolean is the checked state and the last argument is the row kind read by bindItem (1
     * toggle row, 2 link row). The list order matters because showVoiceSettingDialog binds indices
     * 0 to 4 to fixed views, and the click handler reports those same indices to changeListener.
     */
    private ArrayList<DownloadInfo> buildVoiceSettingItems() {
        boolean showVoiceKeyboard = SettingsManager.getInstance().isVoiceKeepBoard();

        ArrayList<DownloadInfo> results = new ArrayList<>();

        results.add(new DownloadInfo("长文本模式", "不限时长，连续输入大段文字", SettingsManager.getInstance().isVoiceLongText(), 1));
        results.add(new DownloadInfo("语音键盘", "启用后语音界面支持删除、输入表情等", showVoiceKeyboard, 1));
        results.add(new DownloadInfo("耳语识别", "轻声说话也能精确识别", SettingsManager.getInstance().isVoiceWhisper(), 1));
        results.add(new DownloadInfo("语音修改模式", "指令快速修改，操作更便捷", SettingsManager.getInstance().isVoiceModify(), 1));
        results.add(new DownloadInfo("更多语音设置", "标点设置、离线语音等", false, 2));

        return results;
    }

    /**
     * When update is true, the offline row goes straight into download mode and starts a download,
     * or resumes showing one, whatever the install state is.
     */
    public Dialog showVoiceSettingDialog(boolean update) {

        // The `dialog` field is reused, so any dialog still showing is closed before it is
        // replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View topContainer = LayoutInflater.from(context).inflate(
                R.layout.voice_setting_dialog, null);
        View container = topContainer.findViewById(R.id.dialog_bg);
        View offlineVoice = topContainer.findViewById(R.id.list_item_off_voice);
        View mode = topContainer.findViewById(R.id.list_item_mode);
        View voiceKeyboard = topContainer.findViewById(R.id.list_item_voice_keyboard);
        View whisper = topContainer.findViewById(R.id.list_item_whisper);
        View fastModify = topContainer.findViewById(R.id.list_item_modify_mode);
        View more = topContainer.findViewById(R.id.list_item_more_setting);
        View ok = topContainer.findViewById(R.id.ok_btn);
        View transBg = topContainer.findViewById(R.id.container);
        // Reassigned on every show so download callbacks update the ring in the newest dialog.
        progressView = (DonutProgress) offlineVoice.findViewById(R.id.progress);
        progressView.setFinishedStrokeWidth(AutoLayoutResolver.scaleHeight(6.0f));
        progressView.setUnfinishedStrokeWidth(AutoLayoutResolver.scaleHeight(6.0f));

        // The listener is set and the callback registered again on each show, so progress goes to
        // this instance even if another dialog set its own listener in between.
        offlineVoiceManager = VoiceDownloadManager.getInstance(context, (SkinComponents) null);
        offlineVoiceManager.setDownloadListener(downloadListener);
        offlineVoiceManager.registerCallback();

        AutoLayoutResolver.applyScaled(container);
        boolean isHasOfflineVoice = VoiceSessionManager.isOfflineModelInstalled();
        boolean isHasTwoVoice = VoiceSessionManager.hasOfflineVoice();

        // 1: offer download, 2: offer upgrade, 0: hide the offline voice item
        if (!isHasTwoVoice && !isHasOfflineVoice) {
            // Neither offline check is true, so nothing is installed and the row offers a
            // download.
            dialogType = 1;
        } else if (isHasTwoVoice && !isHasOfflineVoice) {
            // hasOfflineVoice is true while isOfflineModelInstalled is false, so the row offers an
            // upgrade.
            dialogType = 2;
        } else {
            // Any case where isOfflineModelInstalled is true ends here, so outside update mode the
            // offline row is hidden.
            dialogType = 0;
        }
        // A null storage root also hides the offline row, but only in the non-update branch.
        String storageRoot = StorageUtil.getStorageRoot();

        // Update mode hides both idle indicators and shows the ring. If a download is already
        // running it only syncs the ring to the current progress, so the download is not started
        // twice.
        if (update) {
            progressView.setVisibility(View.VISIBLE);
            offlineVoice.findViewById(R.id.update_tv).setVisibility(View.GONE);
            offlineVoice.findViewById(R.id.download_icon).setVisibility(View.GONE);
            if (offlineVoiceManager.isDownloading()) {
                progressView.setProgress(offlineVoiceManager.getProgress());
            } else {
                offlineVoiceManager.download(true);
            }
        } else {
            if (dialogType == 0 || storageRoot == null) {
                offlineVoice.setVisibility(View.GONE);
            } else {
                if (dialogType == 2) {
                    // The upgrade button gets a pressed and normal rounded background, scaled like
                    // the ring stroke.
                    StateListDrawable backgroundSelector = DrawableFactory.createPressedSelector(
                            DrawableFactory.createRoundedRect(0xFF3399FF, AutoLayoutResolver.scaleHeight(6.0f)),
                            DrawableFactory.createRoundedRect(0xFF2E89E5, AutoLayoutResolver.scaleHeight(6.0f)));
                    DeprecatedViewHelper.setBackground(offlineVoice.findViewById(R.id.update_tv), backgroundSelector);
                    // If the dialog is reopened while an upgrade is downloading, the ring takes
                    // the place of the button at the current progress.
                    if (offlineVoiceManager.isDownloading()) {
                        offlineVoice.findViewById(R.id.update_tv).setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(offlineVoiceManager.getProgress());
                    } else {
                        offlineVoice.findViewById(R.id.update_tv).setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                } else if (offlineVoiceManager.isDownloading()) {
                    offlineVoice.findViewById(R.id.download_icon).setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(offlineVoiceManager.getProgress());
                } else {
                    offlineVoice.findViewById(R.id.download_icon).setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }
        }

        // The last row gets the bottom-rounded background because it closes the list.
        DeprecatedViewHelper.setBackgroundResource(more, R.drawable.list_item_bottom_bg);


        // The list is rebuilt from SettingsManager on every show, so each checkbox reflects the
        // stored value at the time the dialog opens.
        settingItems = buildVoiceSettingItems();
        bindItem(settingItems.get(0), mode);
        bindItem(settingItems.get(1), voiceKeyboard);
        bindItem(settingItems.get(2), whisper);
        bindItem(settingItems.get(3), fastModify);
        bindItem(settingItems.get(4), more);
        offlineVoice.setOnClickListener(clickListener);
        mode.setOnClickListener(clickListener);
        voiceKeyboard.setOnClickListener(clickListener);
        whisper.setOnClickListener(clickListener);
        fastModify.setOnClickListener(clickListener);
        more.setOnClickListener(clickListener);
        ok.setOnClickListener(clickListener);

        transBg.setOnClickListener(clickListener);
        int mActiveInputMode = SettingsManager.getInstance().getVoiceLanguage();
        // For voice language values 1, 2 and 4, the long-text row is greyed and disabled, so taps
        // on it do not reach clickListener. Its stored setting is left as it is.
        if (mActiveInputMode == 1 || mActiveInputMode == 4 || mActiveInputMode == 2) {
            setItemEnabled(mode, false);
        }

        // The dialog is bound to the keyboard view's window token so it is shown over the keyboard
        // window.
        dialog = new CustomServiceDialog(context,
                host.getAnimator().getKeyboardView().getWindowToken());
        dialog.setContentView(topContainer);
        dialog.show();
        // Every dismissal runs this, including ones from the OK button, a background tap, the
        // more-settings row or a finished download.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                VoiceInputManager.create(host).onLevelChanged(22);
            }
        });
        return dialog;
    }

    VoiceDownloadManager.DownloadListener2 downloadListener = new VoiceDownloadManager.DownloadListener2() {
        @Override
        public void onDownloadFinish() {
            // Returns early if no settings dialog has yet obtained the download manager.
            if (null == offlineVoiceManager) {
                return;
            }
            // The install check and file deletion run on the thread pool, and the toast and
            // dismissal run on the main thread in onPostExecute.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean result = offlineVoiceManager.isModelInstalled();
                    // The model.awb file under the plugin path is deleted only when the download
                    // manager and VoiceSessionManager both report an installed model.
                    if (result && VoiceSessionManager.isModelInstalled()) {
                        FileUtils.deleteFile(StorageUtil.getStorageRoot() + context.getString(R.string.sdcard_plugin_path) + File.separator + "model.awb");
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    String tip;
                    if (result) {
                        // A dialogType of 1 selects install wording; 2 and 0 both select upgrade
                        // wording.
                        tip = dialogType == 1 ? "离线语音安装完成" : "离线语音升级完成";
                    } else {
                        tip = dialogType == 1 ? "离线语音安装失败" : "离线语音升级失败";
                    }
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    // Clearing the ring first makes any progress callback that arrives after this
                    // point a no-op.
                    progressView = null;
                    dialog.dismiss();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onProgress(final int progress) {
            // progressView is null after a finish, so a late progress update must be ignored.
            if (progressView != null) {
                progressView.setProgress(progress);
            }
        }

        @Override
        public void onError(int error) {
            // 5: download cancelled
            if (error == 5) {
                Toast.makeText(context, "离线语音下载已取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "离线语音下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shared by both the settings and language dialogs. Each case acts on the tapped view and the
     * shared `dialog` field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cancel:
                case R.id.container:
                    if (dialog != null && dialog.isShowing()) {
                        // The dismissal is posted to the window's decor view, so it runs after the
                        // current click has been dispatched instead of inside it.
                        final Window window = dialog.getWindow();
                        window.getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceSettingDialogManager.this.dialog.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.language_list_item:
                    // The row index comes from the tag that LanguageListAdapter.getView writes on
                    // every bind.
                    int position = (Integer) v.getTag(R.id.id_view_position);
                    // Acts as a radio group, leaving exactly one language selected. Tapping index
                    // 2 of 5 leaves only item 2 with autoInstall true.
                    for (int i = 0; i < languageItems.size(); i++) {
                        if (i == position) {
                            languageItems.get(i).autoInstall = true;
                        } else {
                            languageItems.get(i).autoInstall = false;
                        }
                    }
                    languageAdapter.notifyDataSetChanged();
                    if (languageListener != null) {
                        languageListener.onSettingChanged(position);
                    }
                    break;
                case R.id.list_item_mode:
                    View checkView = v.findViewById(R.id.check);
                    // The new state is taken from the check view's current selection, not from
                    // settingItems, so the on-screen state is the one toggled.
                    boolean select = !checkView.isSelected();
                    checkView.setSelected(select);
                    // Long-text mode alone also calls hasPendingWrites(1) after saving.
                    SettingsManager.getInstance().setVoiceLongText(select);
                    SettingsManager.getInstance().hasPendingWrites(1);
                    if (changeListener != null) {
                        changeListener.onSettingChanged(0);
                    }

                    break;
                case R.id.list_item_voice_keyboard:
                    checkView = v.findViewById(R.id.check);
                    select = !checkView.isSelected();
                    checkView.setSelected(select);
                    SettingsManager.getInstance().setVoiceKeepBoard(select);
                    if (changeListener != null) {
                        changeListener.onSettingChanged(1);
                    }
                    break;
                case R.id.list_item_whisper:
                    checkView = v.findViewById(R.id.check);
                    select = !checkView.isSelected();
                    checkView.setSelected(select);
                    SettingsManager.getInstance().setVoiceWhisper(select);
                    if (changeListener != null) {
                        changeListener.onSettingChanged(2);
                    }
                    break;
                case R.id.list_item_modify_mode:
                    checkView = v.findViewById(R.id.check);
                    select = !checkView.isSelected();
                    checkView.setSelected(select);
                    SettingsManager.getInstance().setVoiceModify(select);
                    if (changeListener != null) {
                        changeListener.onSettingChanged(3);
                    }
                    // Switching modify mode also stops and clears any voice input in progress.
                    VoiceInputManager.create(host).stopAndClear();
                    break;
                case R.id.list_item_more_setting:
                    // The dialog is dismissed before the activity starts, which also triggers the
                    // dismiss listener set in showVoiceSettingDialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (changeListener != null) {
                        changeListener.onSettingChanged(4);
                    }
                    VoiceInputManager.create(host).dismissPanels();
                    Intent intent = new Intent(context, VoiceSettingActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context,
                    // and CLEAR_TOP brings back an existing instance of it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ExpressionInputController.placeholder();
                    break;
                case R.id.ok_btn:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.list_item_off_voice:
                    // Tapping the row toggles the download. While it runs, a tap cancels it and
                    // restores the icon when dialogType is 1, or the upgrade button otherwise.
                    if (offlineVoiceManager != null && offlineVoiceManager.isDownloading()) {
                        if (dialogType == 1) {
                            v.findViewById(R.id.download_icon).setVisibility(View.VISIBLE);
                        } else {
                            v.findViewById(R.id.update_tv).setVisibility(View.VISIBLE);
                        }
                        progressView.setVisibility(View.GONE);
                        offlineVoiceManager.cancel();
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.update_tv).setVisibility(View.GONE);
                        v.findViewById(R.id.download_icon).setVisibility(View.GONE);
                        // The ring is reset to zero before a new download so a stale value from an
                        // earlier attempt is not shown.
                        progressView.setProgress(0.0f);
                        offlineVoiceManager.download(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Disabled rows have their text at 0.4 alpha and their checkbox at 0.2; enabling restores all
     * three to full opacity.
     */
    private void setItemEnabled(View item, boolean enable) {
        TextView title = (TextView) item.findViewById(R.id.title);
        TextView subTitle = (TextView) item.findViewById(R.id.sub_title);
        View check = item.findViewById(R.id.check);
        if (!enable) {
            title.setAlpha(0.4f);
            subTitle.setAlpha(0.4f);
            check.setAlpha(0.2f);
        } else {
            title.setAlpha(1.0f);
            subTitle.setAlpha(1.0f);
            check.setAlpha(1.0f);
        }
        item.setEnabled(enable);
    }

    /**
     * The row kind comes from versionCode: 2 is a link row with an anchor, 1 is a toggle whose
     * check follows autoInstall, 0 is a radio row whose select view follows autoInstall, and 3 is
     * a centred cancel footer. Any other value leaves the inflated view as it is. The `url` field
     * carries the subtitle text.
     */
    public static void bindItem(DownloadInfo downloadInfo, View item) {
        View select = item.findViewById(R.id.select);
        TextView title = (TextView) item.findViewById(R.id.title);
        TextView subTitle = (TextView) item.findViewById(R.id.sub_title);
        View check = item.findViewById(R.id.check);
        View anchor = item.findViewById(R.id.anchor);

        if (downloadInfo.versionCode == 2) {
            title.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            title.setText(downloadInfo.name);
            subTitle.setText(downloadInfo.url);
            anchor.setVisibility(View.VISIBLE);
        } else if (downloadInfo.versionCode == 1) {
            title.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            title.setText(downloadInfo.name);
            subTitle.setText(downloadInfo.url);
            check.setVisibility(View.VISIBLE);
            check.setSelected(downloadInfo.autoInstall);
        } else if (downloadInfo.versionCode == 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(downloadInfo.name);
            select.setVisibility(View.VISIBLE);
            select.setSelected(downloadInfo.autoInstall);
        } else if (downloadInfo.versionCode == 3) {
            ((LinearLayout) item).setGravity(Gravity.CENTER);
            DeprecatedViewHelper.setBackgroundResource(item, R.drawable.list_item_bottom_bg);
            title.setVisibility(View.VISIBLE);
            title.setText("取消");
        }
    }

    /**
     * What the position means depends on the caller: a settings row index from 0 to 4, a language
     * row index, or 0 and 1 from the update prompt's buttons.
     */
    interface SettingChangeListener {
        void onSettingChanged(int position);
    }

    /**
     * Binds the language rows and gives every row the shared click listener, which reads the
     * position tag to find out which row was tapped.
     */
    class LanguageListAdapter extends BaseAdapter {

        private ArrayList<DownloadInfo> items;
        private LayoutInflater inflater;
        View.OnClickListener clickListener;
        boolean selectable;

        public LanguageListAdapter(Context context, ArrayList<DownloadInfo> items,
                                   View.OnClickListener clickListener) {
            this.items = items;
            this.selectable = selectable;
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through a ViewHolder. The position tag is rewritten on every bind
         * because a recycled view may now stand for a different row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.voice_language_list_item, parent, false);
                holder.selectView = convertView.findViewById(R.id.select);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.newTipView = (TextView) convertView.findViewById(R.id.tv_new_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setTag(R.id.id_view_position, position);
            // Scaling runs on every bind, including for recycled views.
            AutoLayoutResolver.applyScaled(convertView);

            if (clickListener != null) {
                convertView.setOnClickListener(clickListener);
            }

            DownloadInfo item = items.get(position);

            // The `ready` flag only decides whether the new-item tip is shown in this list.
            if (item.ready) {
                holder.newTipView.setVisibility(View.VISIBLE);
            } else {
                holder.newTipView.setVisibility(View.GONE);
            }
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.name);
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setSelected(item.autoInstall);

            return convertView;
        }

        class ViewHolder {
            View selectView;
            TextView titleView;
            TextView newTipView;
        }
    }

    /**
     * Walks two parallel resource arrays. The value array must be at least as long as the name
     * array, and each value must parse as an int, or Integer.parseInt throws
     * NumberFormatException. The row whose value equals the active voice language is the one
     * selected.
     */
    private ArrayList<DownloadInfo> buildLanguageItems() {
        int mActiveInputMode = SettingsManager.getInstance().getVoiceLanguage();
        ArrayList<DownloadInfo> results = new ArrayList<>();
        boolean isYitiVoiceOpen = SettingsManager.getInstance().isLanguageNewTipEnabled();
        // The flag is consumed on read, so the new tips appear only on the first build after the
        // flag was enabled.
        if (isYitiVoiceOpen)
            SettingsManager.getInstance().setLanguageNewTipEnabled(false);
        String[] allLang = context.getResources().getStringArray(R.array.language_dialog_option_name_array);
        String[] allLangValue = context.getResources().getStringArray(R.array.language_option_value_array);
        // Only names in this list get the new tip, and only while the flag was set.
        List<String> yitiCantContain = Arrays.asList("韩语", "日语", "同声传译（中译日）", "同声传译（日译中）", "同声传译（中译韩）", "同声传译（韩译中）");
        for (int i = 0; i < allLang.length; i++) {
            boolean autoInstall = mActiveInputMode == Integer.parseInt(allLangValue[i]);
            DownloadInfo item = new DownloadInfo(allLang[i], "", autoInstall, 0);
            if (isYitiVoiceOpen) {
                if (yitiCantContain.contains(allLang[i])) {
                    item.setReady(true);

                }
            }
            results.add(item);
        }
        return results;
    }

    public Dialog showLanguageDialog(SettingChangeListener changeListener) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Kept in the field so clickListener can report the chosen language row after the dialog
        // is built.
        languageListener = changeListener;

        View topContainer = LayoutInflater.from(context).inflate(
                R.layout.voice_select_language, null);

        View container = topContainer.findViewById(R.id.dialog_bg);
        AutoLayoutResolver.applyScaled(container);
        ListView list = topContainer.findViewById(R.id.list);
        View transContainer = topContainer.findViewById(R.id.container);
        transContainer.setOnClickListener(clickListener);
        View cancel = topContainer.findViewById(R.id.cancel);
        cancel.setOnClickListener(clickListener);
        languageItems = buildLanguageItems();
        languageAdapter = new LanguageListAdapter(context, languageItems, clickListener);
        list.setAdapter(languageAdapter);

        int[] screenWH = ScreenAspectChecker.getScreenSize(context, false);
        float itemH = context.getResources().getDimension(R.dimen.voice_list_item_height);
        // The height estimate is the number of rows plus three, times the row height. For 10
        // languages at 50 px that is 650; on a 600 px screen the list is capped at 600 − 150 =
        // 450.
        int dialogHeight = (int) ((languageAdapter.getCount() + 2 + 1) * itemH);
        if (dialogHeight > screenWH[1]) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) list.getLayoutParams();
            layoutParams.height = (int) (screenWH[1] - itemH * 3);
        }

        // The cancel button is bound as a kind 3 row, giving it the centred footer look.
        bindItem(new DownloadInfo("取消", "", false, 3), cancel);

        dialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView().getWindowToken());
        dialog.setContentView(topContainer);
        dialog.show();

        return dialog;
    }

    /**
     * On API levels 23 to 28 without storage permission, this requests the permission and returns
     * without showing anything, so the caller has to call again once permission is granted.
     */
    public void showOfflineVoiceUpdateDialog(int type, final SettingChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(AppContext.getAppContext())
                    .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(
                            new DelegatingStrategy(
                                    "存储权限申请",
                                    "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"
                            )
                    ).setStrategy(
                    new ActivityStrategy(
                            "存储权限申请",
                            "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。")
            ).execute();
            return;
        }

        if (type != 1 && type != 2) { // 1 下载, 2 升级
            return;
        }
        // Stored so that later download toasts and the offline row's idle indicator match the
        // prompt the user accepted.
        dialogType = type;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.offvoice_update_dialog2, null);
        View dialog_bg = contentView.findViewById(R.id.dialog_bg);
        AutoLayoutResolver.applyScaled(dialog_bg);
        // This replaces the `dialog` field without dismissing a dialog that may already be
        // showing.
        dialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView()
                .getWindowToken());
        dialog.setContentView(contentView);
        dialog.show();

        View.OnClickListener btnLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn:
                        dialog.dismiss();
                        // The listener hears 0 only when the stored count is exactly 2 at click
                        // time. The count is bumped on each show, so the second prompt's left
                        // button reports it, while a third prompt (count 3) does not.
                        if (SettingsManager.getInstance().getOfflineVoiceRemindCount() == 2) {
                            listener.onSettingChanged(0); //不再提醒传 0
                        }
                        break;
                    case R.id.right_btn:
                        // On confirm, showVoiceSettingDialog(true) dismisses this prompt through
                        // the shared field and starts or resumes the download.
                        if (!StorageUtil.isStorageAvailable()) {
                            ToastUtil.getInstance(host).show("未开启存储权限或未安装SD卡，请检查后再下载！", Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        } else {
                            listener.onSettingChanged(1); //去下载传 1
                            showVoiceSettingDialog(true);
                        }

                        break;
                }
            }
        };

        TextView btn1 = contentView.findViewById(R.id.left_btn);
        btn1.setOnClickListener(btnLis);
        TextView btn2 = contentView.findViewById(R.id.right_btn);
        btn2.setOnClickListener(btnLis);

        TextView tip = contentView.findViewById(R.id.content);
        String offvoicePluginSize = context.getResources().getString(R.string.offvoice_plugin_size);

        // The first prompt (count 0) offers a later reminder; every later prompt offers to stop
        // reminding.
        long remindTime = SettingsManager.getInstance().getOfflineVoiceRemindCount();

        if (remindTime == 0) {
            btn1.setText("下次提醒");
        } else {
            btn1.setText("不再提醒");
        }
        if (type == 2) {
            tip.setText("检测到离线语音有更新，是否立即升级？");
            btn2.setText("去升级");
        } else if (type == 1) {
            tip.setText("下载离线语音，无需联网也能语音输入 [" + offvoicePluginSize + "]");
            btn2.setText("去下载");
        }
        // The count and timestamp are updated on every show, whichever button is pressed
        // afterwards or if none is.
        SettingsManager.getInstance().setOfflineVoiceRemindCount(++remindTime);
        long time = System.currentTimeMillis();
        SettingsManager.getInstance().setOfflineVoiceRemindTime(time);
    }

}
