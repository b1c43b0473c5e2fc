/*
 * Runs a native font conversion from inputPath to outputPath, then posts a what 255 message to the
 * handler if one is set. setPaths must come first: a null path makes run return silently.
 */
package com.tencent.qqpinyin.thirdfont;

import android.os.Handler;
import android.os.Message;

import com.etrump.jni.ETConverter;

class FontConvertTask implements Runnable {

    private String inputPath = null;

    private String outputPath = null;

    private Handler handler = null;

    public FontConvertTask() {}

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPaths(String input, String output) {
        inputPath = input;
        outputPath = output;
    }

    @Override
    public void run() {
        if (inputPath == null)
            return;
        if (outputPath == null)
            return;

        // The converter's result is ignored, so the message is sent whether or not conversion
        // succeeded.
        ETConverter.getInstance().native_ftf2ttf(inputPath, outputPath, null, 18);

        Message msg = new Message();
        msg.what = 255;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
