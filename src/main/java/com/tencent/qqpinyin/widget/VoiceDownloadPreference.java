/*
 * Runs the offline-voice settings entry as one dialog whose content and buttons change with a type
 * value: a download or upgrade prompt, download progress, a mode list, or an uninstall
 * confirmation. A single inflated content view is built once and reused by every dialog shown.
 * setDialogType switches which parts of that view are visible, onPrepareDialogBuilder picks the
 * title and button labels, and showDialog swaps in the mPositive and mNegative listeners so a
 * press can change state without closing the dialog. The shared VoiceDownloadManager reports back
 * through onProgress, onDownloadFinish and onError, which move the type on and dismiss the dialog.
 * Mode choices and the enabled flag are stored in SettingsManager.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.SpeechEngineManager;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;

import java.io.File;

public class VoiceDownloadPreference extends DialogPreference
        implements View.OnClickListener, VoiceDownloadManager.DownloadListener2 {
    public static final int TYPE_HINT = 0;
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_UNINSTALL = 3;
    public static final int TYPE_UPGRADE = 4; // 提示升级
    public static final int TYPE_UPGRADE_PROGRESS = 5; // 下载更新

    private String mDialogTitle = "";

    private View mUpdateIcon;

    /**
     * Inflated once in the constructor and handed to every new dialog, so its child views keep
     * their state between openings.
     */
    public View contentView = null;
    /**
     * Current state of the dialog; every method here reads it to decide titles, buttons, visible
     * views and what a button press does.
     */
    private int mDialogType = TYPE_HINT;
    public TextView mHint = null;
    public TextView mUninstallHint = null;
    private TextView mSize = null;
    private TextView mPercent = null;
    private ProgressBar mProgress = null;
    private View mList = null;
    private View mDownloadLayout = null;
    private RadioButton mNoNetwork = null;
    private RadioButton mNoWifi = null;

    private boolean mIsBacktask = false;

    private Context mContext = null;

    /**
     * Shared download manager; this preference registers itself as its listener in the
     * constructor.
     */
    private VoiceDownloadManager mVoiceDownloadManager = null;

    private int mOrignalLayout = -1;

    /**
     * Installed on the dialog's buttons in showDialog; the listeners passed to the builder are
     * null placeholders that only make the buttons exist.
     */
    private View.OnClickListener mPositive = null;
    private View.OnClickListener mNegative = null;

    /**
     * Looks up every sub-view once so setDialogType and the listeners can toggle them. The dialog
     * content is built here, so those fields are non-null before any callback arrives.
     */
    public VoiceDownloadPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOrignalLayout = getWidgetLayoutResource();
        // Replaces the widget area with a layout holding the icon that onCreateView shows for the
        // upgrade state.
        setWidgetLayoutResource(R.layout.preference_widget_icon);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.download_dialog_layout, null);
        mHint = (TextView) contentView.findViewById(R.id.download_hint);
        mUninstallHint = (TextView) contentView.findViewById(R.id.uninstall_hint);
        mSize = (TextView) contentView.findViewById(R.id.size);
        mPercent = (TextView) contentView.findViewById(R.id.percent);

        mDownloadLayout = contentView.findViewById(R.id.downloading);
        mProgress =
                (ProgressBar) contentView.findViewById(R.id.download_progress_bar);

        mList = contentView.findViewById(R.id.list);
        mNoNetwork = (RadioButton) contentView.findViewById(R.id.no_network);
        mNoWifi = (RadioButton) contentView.findViewById(R.id.no_wifi);
        contentView.findViewById(R.id.list_item1).setOnClickListener(this);
        contentView.findViewById(R.id.list_item2).setOnClickListener(this);

        mVoiceDownloadManager = VoiceDownloadManager.getInstance(context, null);
        // After these calls the manager's progress, finish and error events reach this preference
        // even while no dialog is open.
        mVoiceDownloadManager.setDownloadListener(this);
        mVoiceDownloadManager.registerCallback();

        init();
    }

    private void init() {
        mPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getDialogType();
                if (type == TYPE_HINT || type == TYPE_UPGRADE) {
                    // Checks the network before switching to a progress state, so a failed check
                    // leaves the type as the prompt it was.
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtil.getInstance((SkinComponents) null).show("网络异常,请稍候重试…", Toast.LENGTH_SHORT);
                        getDialog().dismiss();
                        return;
                    }
                    if (type == TYPE_HINT) {
                        setDialogType(TYPE_PROGRESS);
                    } else {
                        setDialogType(TYPE_UPGRADE_PROGRESS);
                    }

                    boolean enabled = SettingsManager.getInstance().isOfflineVoiceEnabled();
                    boolean isInstalled = SpeechEngineManager.checkPluginModelExists();

                    // The type has already switched to a progress view here, so a missing SD card
                    // puts the old type back before closing the dialog.
                    if (!StorageUtils.isAvailable()) {
                        ToastUtil.getInstance((SkinComponents) null).show("SD卡不存在，请安装SD卡进行下载！", Toast.LENGTH_SHORT);
                        setDialogType(type);
                        getDialog().dismiss();
                    } else {
                        // A model that is present but turned off is switched on instead of
                        // downloaded again. The dialog goes straight to the list state and closes,
                        // so the button relabeling below never runs.
                        if (isInstalled && !enabled) {
                            SettingsManager.getInstance().setOfflineVoiceEnabled(true);
                            SettingsManager.getInstance().setOfflineVoiceSource(1);
                            ToastUtil.getInstance((SkinComponents) null).show("离线语音已启用！", 100);
                            setSummary(SpeechEngineManager.getNetworkPolicyLabel());
                            setDialogType(TYPE_LIST);
                            getDialog().dismiss();
                            return;
                        } else {
                            // Zeroes the bar and size text before the download starts, because the
                            // reused content view may still show numbers from an earlier run.
                            onProgress(0);
                            mVoiceDownloadManager.download(true);
                        }

                        // The dialog stays open as a progress view. The positive button is
                        // relabeled for backgrounding and the negative one hidden, so the only way
                        // out is to background the download.
                        Dialog dialog = getDialog();
                        if (dialog instanceof AlertDialog) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText("后台下载");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(
                                    View.GONE);
                        }
                    }
                } else if (type == TYPE_PROGRESS || type == TYPE_UPGRADE_PROGRESS) {
                    // Dismissing here runs the dismiss listener while the type is still a progress
                    // type, which shows the background toast if the download is still running.
                    mIsBacktask = true;
                    getDialog().dismiss();
                } else if (type == TYPE_UNINSTALL) {
                    // The type is set before the dismiss, so the dismiss listener sees HINT or
                    // LIST and does not apply its uninstall-to-list reset on top.
                    if (deletePlugin()) {
                        setSummary(new String("未启用"));
                        setDialogType(TYPE_HINT);
                    } else {
                        String summary = SpeechEngineManager.getNetworkPolicyLabel();
                        setSummary(summary);
                        setDialogType(TYPE_LIST);
                    }
                    getDialog().dismiss();
                } else if (type == TYPE_LIST) {
                    getDialog().dismiss();
                }
            }
        };

        // In the list state, the negative button labeled for uninstall turns the open dialog into
        // the uninstall confirmation in place. Every other state simply closes.
        mNegative = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getDialogType();
                Dialog dialog = getDialog();
                if (type == TYPE_LIST) {
                    if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).setTitle("卸载离线语音");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setVisibility(View.VISIBLE);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setText("卸载");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setVisibility(View.VISIBLE);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setText("取消");
                    }
                    setDialogType(TYPE_UNINSTALL);
                } else {
                    dialog.dismiss();
                }
            }
        };
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // A download can still be running from an earlier dialog that went to the background.
        // Reopening then shows progress, as an upgrade if the offline service is already
        // installed, otherwise as a first download.
        if (mVoiceDownloadManager.isDownloading()) {
            if (SpeechEngineManager.checkOfflineServiceInstalled()) {
                setDialogType(TYPE_UPGRADE_PROGRESS);
            } else {
                setDialogType(TYPE_PROGRESS);
            }
        }

        if (mDialogType == TYPE_HINT) {
            builder.setTitle("下载离线语音");
            builder.setPositiveButton("立即下载", null);
            builder.setNegativeButton("取消", null);
        } else if (mDialogType == TYPE_PROGRESS) {
            builder.setTitle("下载离线语音");
            builder.setPositiveButton("后台下载", null);
        } else if (mDialogType == TYPE_LIST) {
            builder.setTitle("离线语音");
            builder.setPositiveButton("取消", null);
            builder.setNegativeButton("卸载离线语音", null);
            // Mode 1 checks the first radio button and mode 2 the second. Any other value leaves
            // both as they were last set.
            if (SettingsManager.getInstance().getOfflineVoiceMode() == 1) {
                mNoNetwork.setChecked(true);
                mNoWifi.setChecked(false);
            } else if (SettingsManager.getInstance().getOfflineVoiceMode() == 2) {
                mNoNetwork.setChecked(false);
                mNoWifi.setChecked(true);
            }
        } else if (mDialogType == TYPE_UNINSTALL) {
            builder.setTitle("卸载离线语音");
            builder.setPositiveButton("卸载", null);
            builder.setNegativeButton("取消", null);
        } else if (mDialogType == TYPE_UPGRADE) {
            builder.setTitle("升级离线语音");
            builder.setPositiveButton("立即升级", null);
            builder.setNegativeButton("取消", null);
        } else if (mDialogType == TYPE_UPGRADE_PROGRESS) {
            builder.setTitle("升级离线语音");
            builder.setPositiveButton("后台下载", null);
        }

        // The reused view is still attached to the previous dialog's layout after that dialog
        // closes. It has to be detached first, because Android rejects adding a view that already
        // has a parent.
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ViewGroup contentLayout =
                        (ViewGroup) contentView.getParent();
                contentLayout.removeView(contentView);
            }
            builder.setView(contentView);
        }
    }

    /**
     * Only shows or hides parts of the shared content view and fills in the hint text. Titles and
     * button labels of an open dialog are changed by the callers, not here.
     */
    public void setDialogType(int type) {
        mDialogType = type;
        if (mDialogType == TYPE_HINT) {
            mDialogTitle = "下载离线语音";
            mHint.setVisibility(View.VISIBLE);

            String size = mContext.getResources().getString(R.string.offvoice_plugin_size);
            mHint.setText("无需联网也能语音输入 [" + size + "]");

            mDownloadLayout.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mUninstallHint.setVisibility(View.GONE);
        } else if (mDialogType == TYPE_PROGRESS) {
            mDialogTitle = "下载离线语音";
            mHint.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            mUninstallHint.setVisibility(View.GONE);
        } else if (mDialogType == TYPE_LIST) {
            mDialogTitle = "离线语音";
            mHint.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            mUninstallHint.setVisibility(View.GONE);
        } else if (mDialogType == TYPE_UNINSTALL) {
            mDialogTitle = "卸载离线语音";
            mHint.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mUninstallHint.setVisibility(View.VISIBLE);
        } else if (mDialogType == TYPE_UPGRADE) {
            mDialogTitle = "升级离线语音";
            mHint.setVisibility(View.VISIBLE);

            String size = mContext.getResources().getString(R.string.offvoice_plugin_size);
            mHint.setText("提高稳定性，识别更准确" + " [" + size + "]");

            mDownloadLayout.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mUninstallHint.setVisibility(View.GONE);
        } else if (mDialogType == TYPE_UPGRADE_PROGRESS) {
            mDialogTitle = "升级离线语音";
            mHint.setVisibility(View.GONE);
            mDownloadLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            mUninstallHint.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons exist only after super.showDialog creates the dialog, so listeners and
     * visibility are set afterwards. Setting a listener directly on the button bypasses
     * AlertDialog's automatic dismiss on click.
     */
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        Dialog dialog = getDialog();
        dialog.setCancelable(true);
        // Back still cancels the dialog and triggers the dismiss listener, but a tap outside does
        // not.
        dialog.setCanceledOnTouchOutside(false);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                mPositive);
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setOnClickListener(mNegative);

        // we should not cancel for progress type
        if (mDialogType == TYPE_PROGRESS) {
            button.setVisibility(View.GONE);
        }

        // dialog title
        if (mDialogType == TYPE_LIST) {
            dialog.setTitle("离线语音");
        } else if (mDialogType == TYPE_UNINSTALL) {
            dialog.setTitle("卸载离线语音");
        } else if (mDialogType == TYPE_UPGRADE) {
            dialog.setTitle("升级离线语音");
        } else if (mDialogType == TYPE_UPGRADE_PROGRESS) {
            dialog.setTitle("升级离线语音");
            button.setVisibility(View.GONE);
        } else {
            dialog.setTitle("下载离线语音");
        }

        // Closing the dialog by any means (button, back, onPause, callbacks) passes through here.
        // A progress state with a live download turns into a background download. A closed
        // uninstall confirmation returns to the list state for the next opening.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogType == TYPE_PROGRESS || mDialogType == TYPE_UPGRADE_PROGRESS) {
                    if (mVoiceDownloadManager.isDownloading()) {
                        showBackgroundToast();
                    }
                } else if (mDialogType == TYPE_UNINSTALL) {
                    setDialogType(TYPE_LIST);
                }
            }
        });
    }

    public int getDialogType() {
        return mDialogType;
    }

    /**
     * Calls cancelDownload on the manager, then toasts according to whether the state is download
     * or upgrade progress. Other types get no toast.
     */
    public void showBackgroundToast() {
        if (mVoiceDownloadManager != null) {
            mVoiceDownloadManager.cancelDownload();
        }

        if (mDialogType == TYPE_PROGRESS) {
            Toast.makeText(mContext, "离线语音进入后台下载", Toast.LENGTH_SHORT).show();
        } else if (mDialogType == TYPE_UPGRADE_PROGRESS) {
            Toast.makeText(mContext, "离线语音正在后台升级", Toast.LENGTH_SHORT).show();
        }

        mIsBacktask = true;
    }

    /**
     * Success is judged by isModelInstalled, not by the state. The state only chooses between
     * install and upgrade wording and where a failure leads: a failed first download goes back to
     * the HINT prompt, a failed upgrade back to the UPGRADE prompt.
     */
    @Override
    public void onDownloadFinish() {
        boolean isInstalled = mVoiceDownloadManager.isModelInstalled();

        String hint = "";
        if (isInstalled) {
            String summary = SpeechEngineManager.getNetworkPolicyLabel();
            setSummary(summary);

            if (mDialogType == TYPE_PROGRESS) {
                hint = "离线语音安装完成";
            } else {
                hint = "离线语音升级完成";
            }

            // mUpdateIcon is assigned in onCreateView, so this relies on the preference's row
            // having been created before the download finishes.
            mUpdateIcon.setVisibility(View.INVISIBLE);
            setDialogType(TYPE_LIST);
        } else {
            if (mDialogType == TYPE_PROGRESS) {
                hint = "离线语音安装失败";
                setSummary("未启用");
                setDialogType(TYPE_HINT);
            } else {
                hint = "离线语音升级失败";
                String summary = SpeechEngineManager.getNetworkPolicyLabel();
                setSummary(summary);

                setDialogType(TYPE_UPGRADE);
            }
        }

        Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();

        // The type has already left the progress states, so the dismiss listener does not start
        // the background path for a finished download.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onProgress(int progressInt) {
        if (mProgress != null) {
            mProgress.setProgress(progressInt);
            mPercent.setText(progressInt + "%");

            // The stored size is treated as bytes. Example: progress 50 with 10485760 bytes gives
            // 50 × 10485760 / 100 / 1048576 = 5.0, shown as "5.0M/10.0M". The first product and
            // division are done in float before converting to double.
            float totalSize = SettingsManager.getInstance().getVoiceOffApkSize();
            double downloadSize =
                    (progressInt * totalSize / 100.0F / 1024.0D / 1024.0D);
            String progress = String.format("%.1fM/%.1fM", downloadSize, totalSize / 1024.0D / 1024.0D);
            mSize.setText(progress);
        }
    }

    @Override
    public void onError(int err) {
        // Only error codes 1, 4 and 7 get a toast. Any other code skips straight to the cleanup
        // below.
        if (err == 1) {
            Toast.makeText(mContext, "离线语音下载失败", Toast.LENGTH_SHORT).show();
        } else if (err == 4) {
            Toast.makeText(mContext, "离线语音下载服务异常", Toast.LENGTH_SHORT).show();
        } else if (err == 7) {
            Toast.makeText(mContext, "网络异常，请稍候再试…", Toast.LENGTH_SHORT).show();
        }
        // Removes a partial download file under the APK download path. deletePlugin uses a
        // different resource path for the installed model.
        String plugin_path =
                StorageUtils.getPath() + mContext.getString(R.string.sdcard_apk_path) + File.separator
                        + "model.awb";
        if (FileUtils.existsNonEmpty(plugin_path)) {
            FileUtils.deleteFile(plugin_path);
        }

        // Resetting to HINT before the dismiss keeps the dismiss listener from treating the failed
        // download as a background one.
        setDialogType(TYPE_HINT);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onClick() {
        // if sdcard not exist
        if (!StorageUtils.isAvailable()) {
            ToastUtil.getInstance((SkinComponents) null).show("SD卡不存在，请安装SD卡进行下载！", Toast.LENGTH_SHORT);
            return;
        }

        if (mVoiceDownloadManager.isDownloading()) {
            if (SpeechEngineManager.checkOfflineServiceInstalled()) {
                setDialogType(TYPE_UPGRADE_PROGRESS);
            } else {
                setDialogType(TYPE_PROGRESS);
            }
        }

        showDialog(null);
    }

    /**
     * Handles taps on the two mode rows of the list. Each row checks its radio button, stores mode
     * 1 or 2 and the source value 1, updates the summary and closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_item1:
                mNoNetwork.setChecked(true);
                mNoWifi.setChecked(false);
                SettingsManager.getInstance().setOfflineVoiceMode(1);
                SettingsManager.getInstance().setOfflineVoiceSource(1);
                setSummary("无网络时启用");
                getDialog().dismiss();
                break;
            case R.id.list_item2:
                mNoNetwork.setChecked(false);
                mNoWifi.setChecked(true);
                SettingsManager.getInstance().setOfflineVoiceMode(2);
                SettingsManager.getInstance().setOfflineVoiceSource(1);
                setSummary("未连接Wi-Fi时启用");
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Closes any open dialog when the host pauses. The dismiss listener then runs for the current
     * type, so a pause during a download takes the background path.
     */
    public void onPause() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true if no model was present or the model file was deleted. When the offline service
     * is installed, it also asks the manager to uninstall it and shows no toast here.
     */
    private boolean deletePlugin() {
        boolean ret = false;

        boolean isInstalled = SpeechEngineManager.checkPluginModelExists();

        if (isInstalled) {
            String plugin_path =
                    StorageUtils.getPath() + mContext.getString(R.string.sdcard_plugin_path)
                            + File.separator + "model.awb";
            ret = FileUtils.deleteFile(plugin_path);
            if (SpeechEngineManager.checkOfflineServiceInstalled()) {
                mVoiceDownloadManager.uninstallOfflineService();
            } else if (ret) {
                Toast.makeText(mContext, "离线语音已卸载", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "离线语音卸载失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "离线语音已卸载", Toast.LENGTH_SHORT).show();
            ret = true;
        }

        return ret;
    }

    /**
     * The icon is visible only while the state is UPGRADE when the row is built. onDownloadFinish
     * hides it again after a successful install.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        View typeView = super.onCreateView(parent);
        mUpdateIcon = typeView.findViewById(R.id.icon);
        if (mDialogType == TYPE_UPGRADE) {
            mUpdateIcon.setVisibility(View.VISIBLE);
        } else {
            mUpdateIcon.setVisibility(View.INVISIBLE);
        }
        return typeView;
    }
}
