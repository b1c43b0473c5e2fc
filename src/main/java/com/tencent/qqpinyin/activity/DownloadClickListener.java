/*
 * Runs when the detail page's download button is tapped. It builds a SkinDetailBean from the
 * page's extras and installs the skin on a worker thread. It then reports back on the main looper,
 * where it hides the loading view, sets the button state and shows a toast.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;

/**
 * Downloads and installs the skin of the detail page ("DownUrl", "SkinID", "SkinName" extras)
 * off the main thread. The button stays disabled once the skin is installed.
 */
final class DownloadClickListener implements View.OnClickListener {
    private final SkinDetailedActivity activity;
    private final Bundle extras;

    DownloadClickListener(SkinDetailedActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {
        // Disabling the button first keeps a second tap from starting a parallel download while
        // this one runs.
        activity.downloadButton.setEnabled(false);
        activity.loadingView.setVisibility(View.VISIBLE);
        final SkinDetailBean bean = new SkinDetailBean();
        // SkinID must be a decimal number string, or parseLong throws here on the main thread.
        bean.skinId = Long.parseLong(extras.getString("SkinID"));
        bean.skinName = extras.getString("SkinName");
        bean.zipUrl = extras.getString("DownUrl");
        // Bound to the main looper so the result can touch views; the same handler is also passed
        // to installSkinFromHandler.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call on the worker thread; a null or empty folder path is taken as a
                // failed install.
                final String folder = SkinManager.getInstance(activity)
                        .installSkinFromHandler(handler, bean.zipUrl, bean);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed during the download; in that case its views
                        // are left alone.
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.loadingView.setVisibility(View.GONE);
                        boolean installed = !TextUtils.isEmpty(folder);
                        // Success keeps the button disabled, and a failure enables it again so the
                        // user can retry.
                        activity.downloadButton.setEnabled(!installed);
                        Toast.makeText(activity, installed ? R.string.downloaded
                                : R.string.download_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
