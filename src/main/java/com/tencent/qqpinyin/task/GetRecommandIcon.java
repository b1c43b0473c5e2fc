/*
 * Fetches bytes from a URL with UpdateService.fetchBytes and writes them to the
 * sys_recommend_logo_file path formatted with the id, then sends the empty message 0. A null URL
 * or any exception sends nothing, so the handler only hears about a successful save.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.UpdateService;

import java.io.FileOutputStream;

public class GetRecommandIcon extends BaseTask {

    /** 网络的url地址 */
    private String mUrl;
    private long mId;

    public GetRecommandIcon(Context context, Handler handler, String url, long id) {
        super(context, handler);
        this.mUrl = url;
        mId = id;
    }

    @Override
    public void run() {
        try {
            if (mUrl != null) {
                byte[] b = UpdateService.fetchBytes(mUrl);
                // The id is turned into a string and substituted into the path format resource, so
                // each id gets its own file.
                FileOutputStream fos = new FileOutputStream(context.getString(R.string.sys_recommend_logo_file, "" + mId));
                fos.write(b, 0, b.length);
                fos.close();
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {

        }
    }

}
