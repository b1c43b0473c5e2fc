/*
 * Handles the zip download for one pack row, started by ThirdSubjectTab.downloadExpZip, and drives
 * that row's download button and progress bar through the request's lifecycle. onStart sets the
 * owner's shared downloading flag, turns the button into a cancel label and shows the bar at zero.
 * onProgress advances the bar, onResult installs the pack through the owner, and onError resets
 * the row. Each path that ends the download clears the owner's downloading flag, so another
 * download can begin.
 */
package com.tencent.qqpinyin.expression;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.ToastUtil;

final class ThirdSubjectTab$6 extends FileResponseHandler {
    /**
     * Tab whose downloading flag, ExpApi helper and installExp method this handler uses; the
     * handler writes the flag back on every outcome.
     */
    final ThirdSubjectTab owner;
    /**
     * The tapped download view; its tag is compared with the pack id before progress is drawn,
     * because the adapter may have rebound the view to another pack.
     */
    final View itemView;
    final ExpInfo expInfo;

    ThirdSubjectTab$6(ThirdSubjectTab tab, View view, ExpInfo info) {
        this.owner = tab;
        this.itemView = view;
        this.expInfo = info;
    }

    @Override
    public final void onResult(FileEntity fileEntity) {
        // A response with empty content counts as a failure. The button is set to 已下载 only
        // after a successful install.
        if (fileEntity != null && !TextUtils.isEmpty(fileEntity.data)) {
            // The pack's local directory replaces the remote icon address, so installExp receives
            // a record that points at local storage.
            String localPath = this.owner.expFileHelper.getExpDir(this.expInfo);
            this.expInfo.iconUrl = localPath;
            boolean installResult = this.owner.installExp(this.expInfo);
            // The flag is cleared before the button changes, whatever installExp returned.
            this.owner.downloading = false;
            if (installResult) {
                ThirdSubjectTab.updateDownloadButton(this.expInfo, this.itemView, true);
                ((TextView) this.itemView.findViewById(R.id.btn_third_subject_download)).setClickable(false);
                return;
            }
        }
        // Reached on a null or empty response, or when installExp returns false.
        ThirdSubjectTab.updateDownloadButton(this.expInfo, this.itemView, false);
        ToastUtil.getInstance(this.owner.skinProvider).show(this.owner.context.getString(R.string.exp_tips_error), Toast.LENGTH_SHORT);
        this.owner.downloading = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.owner.downloading = true;
        TextView textView = (TextView) this.itemView.findViewById(R.id.btn_third_subject_download);
        textView.getBackground().setColorFilter(NightMode.getColorFilter());
        textView.setTextColor(NightMode.applyToColor(0xffffffff));
        ProgressBar progressBar = (ProgressBar) this.itemView.findViewById(R.id.pb_third_subject);
        progressBar.getProgressDrawable().setColorFilter(NightMode.getColorFilter());
        textView.setText("取消");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public final void onProgress(int state, int written, int total) {
        super.onProgress(state, written, total);
        String pkgId = (String) this.itemView.getTag();
        if (pkgId != null && pkgId.equals(this.expInfo.expPkgId)) {
            ProgressBar progressBar = (ProgressBar) this.itemView.findViewById(R.id.pb_third_subject);
            // Percent from bytes: for example, 512 of 2048 gives 51200 / 2048 = 25.
            progressBar.setProgress(written * 100 / total);
        }
    }

    @Override
    public final void onError(AppException e) {
        ThirdSubjectTab.updateDownloadButton(this.expInfo, this.itemView, false);
        // A user cancel, or a null exception, resets the row without a toast; other errors also
        // show the error tip.
        if (e != null && e.type != AppException.ErrorType.CANCEL) {
            ToastUtil.getInstance(this.owner.skinProvider).show(this.owner.context.getString(R.string.exp_tips_error), Toast.LENGTH_SHORT);
        }
        this.owner.downloading = false;
    }
}
