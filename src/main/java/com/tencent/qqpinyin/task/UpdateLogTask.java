/*
 * Turns an update log, stored Base64-encoded in GBK in the "Content" entry of the params bundle,
 * into a readable summary of added words. run decodes the log, counts lines whose first token is
 * "+", lists up to ten of those words and builds the summary text. The message carries what 1 with
 * the result, Version and ModifyTime, or what 2 if the GBK charset is unsupported.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.Base64;

import java.io.UnsupportedEncodingException;

public final class UpdateLogTask extends MessageTask {
    private Bundle params = null;

    public UpdateLogTask(Context context, Bundle bundle) {
        super(context, null);
        this.params = bundle;
    }

    @Override
    public final void run() {
        this.finished = false;
        try {
            // The Base64 output is read as GBK bytes, and an unsupported charset takes the what 2
            // branch.
            String log = new String(Base64.decode(this.params.getString("Content")), "gbk");
            int j = 0;
            String temp_words = this.context.getString(R.string.check_update_details) + "\n";
            String[] words_array = log.split("\r\n");
            String add_words = "";
            // Starting at index 1 skips the first CRLF-separated line. A line counts when its
            // first space-separated token is "+", so "+ 你好" adds "你好". Every such line is counted,
            // but only the first ten are listed.
            for (int i = 1; i < words_array.length; i++) {
                String line = words_array[i];
                String[] line_array = line.split(" ");
                if (line_array.length >= 2 && line_array[0].equals("+")) {
                    String word = line_array[1];
                    j++;
                    if (j <= 10) {
                        add_words = add_words + word + "\n";
                    }
                }
            }
            temp_words = temp_words + this.context.getString(R.string.check_update_add) + String.valueOf(j) + this.context.getString(R.string.tiao) + " " + "\n\n";
            temp_words = temp_words + this.context.getString(R.string.check_update_add_content) + "\n";
            temp_words = temp_words + "-------------------------" + "\n";
            temp_words = temp_words + add_words;

            this.message.what = 1;
            Bundle data = new Bundle();
            data.putString("result", temp_words);
            data.putInt("Version", this.params.getInt("Version"));
            data.putString("ModifyTime", this.params.getString("ModifyTime"));
            this.message.setData(data);
        } catch (UnsupportedEncodingException e) {
            this.message.what = 2;
            e.printStackTrace();
        }
        // The constructor passes no handler, so the message is sent only if one is assigned later.
        if (this.handler != null) {
            this.handler.sendMessage(this.message);
        }
        this.finished = true;
    }
}
