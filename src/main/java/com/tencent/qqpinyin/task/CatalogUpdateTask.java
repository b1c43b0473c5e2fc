/*
 * Downloads the catalog file to a temporary path through DictConfigClient and moves it over the
 * local copy only when the server reports success. The reply's "errno" is then mapped to a
 * message.what code, and that message goes to the handler. The finished flag is false while run()
 * executes and true once the message has been posted.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogUpdateTask extends BaseTask {

    public CatalogUpdateTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        this.finished = false;
        try {
            // The download goes to a separate .tmp file so a failed or partial transfer never
            // replaces the existing catalog.
            String localPath = FileUtils.getAppDataDir(context) + "/cate_catalog.xml";
            String tmpPath = FileUtils.getAppDataDir(context) + "/cate_catalog.xml.tmp";

            DictConfigClient client = DictConfigClient.getInstance(context.getApplicationContext());
            JSONObject result = client.downloadDict("index_trim.xml", -1, 1, tmpPath, handler, 0.8, 0.2);
            if (result != null) {
                // Stays -1 when "errno" is missing, so such a reply falls through to the generic
                // failure code 2. A non-numeric errno makes parseInt throw, which the outer catch
                // also turns into 2.
                int errno = -1;
                try {
                    String errnoStr = result.getString("errno");
                    if (errnoStr != null) {
                        errno = Integer.parseInt(errnoStr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Maps errno to what: 0 gives 1 after the file swap, -100 gives -3, -3 gives -2,
                // and anything else gives 2. For example, errno "-3" yields what = -2.
                if (errno == 0) {
                    // The old file is deleted before the rename so the temporary file can take its
                    // name.
                    FileUtils.deleteFile(localPath);
                    FileUtils.renameFile(tmpPath, localPath);
                    message.what = 1;
                } else if (errno == -100) {
                    message.what = -3;
                } else if (errno == -3) {
                    message.what = -2;
                } else {
                    message.what = 2;
                }
            } else {
                message.what = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 2;
        }
        // A null handler still runs the download and the swap; only the notification is skipped.
        if (handler != null) {
            handler.sendMessage(message);
        }
        this.finished = true;
    }
}
