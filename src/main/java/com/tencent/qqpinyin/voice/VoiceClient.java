/*
 * Drives an in-process recognizer (CoreControl). startListening builds a new recognizer each time,
 * and onQuit cancels and destroys it. The OutsideCallListener passes recognizer events to the
 * Handler as numbered messages; integer codes go in a Bundle under "ERROR". Incoming audio is also
 * stored as raw 16-bit PCM bytes in mWaveBuffer. errorMsg turns those error codes into display
 * labels.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.OutsideCallListener;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VoiceClient implements VoiceState, IQVoiceAction {
    
    private static final String BUNDLE_KEY = "ERROR";
    
    private CoreControl mCore = null;
    
    private Context mContext;
    Handler mHandler;
    
    /**
     * isAutoStop and isContinuous are read only when startListening builds the recognizer, so
     * changing them later does not affect one that is already running.
     */
    private boolean isAutoStop = true;
    private boolean isContinuous = true;
    /**
     * Read once from ConfigSetting in the constructor and passed as the first CoreControl
     * argument.
     */
    private int area = 0;
    /**
     * Written as 0 by onQuit, 1 by startListening and 2 by stopListening.
     */
    private int mStatus = 0;
    
    /**
     * Holds little-endian 16-bit samples as bytes; mSpeechStart records the byte offset where
     * speech began.
     */
    final ByteArrayOutputStream mWaveBuffer = new ByteArrayOutputStream();
    int mSpeechStart;
    
    public VoiceClient(Context c, Handler h) {
        mContext = c;
        mHandler = h;
        
        area = ConfigSetting.getInstance().getVoiceArea();
    }
    
    @Override
    public void hide() {
    }

    @Override
    public void onQuit() {
        mStatus = 0;
        // The buffer is cleared before the recognizer is torn down; mCore is nulled even when it
        // was already null.
        mWaveBuffer.reset();
        if(mCore != null) {
        	mCore.cancelListening();
            mCore.destroy();	
        }
        mCore = null;
    }

    public void setAutoStop(boolean b) {
        isAutoStop = b;
    }
    
    public void setContinuous(boolean b) {
        isContinuous = b;
    }
    
    @Override
    public void startListening() {
        try {
            mCore = new CoreControl(area, 5, 0, 1, 0, 0, 0, 0, 2, "", mContext,
                    isAutoStop, "/sdcard/", isContinuous, true, 60, "", "gbk", false, false);
            mCore.setRecognizingListener(mOcListener);
            // Set before startListening is called, so it stays 1 even if that call throws.
            mStatus = 1;
            mCore.startListening(false, "");
        } catch (Exception e) {
            // Any exception from building or starting the recognizer becomes message 2 with
            // ERROR=9.
            Message msg = mHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY, 9);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    
    @Override
    public void stopListening() {
        // The status changes even when no recognizer exists.
        mStatus = 2;
        if(mCore != null) {
            mCore.stopListening();	
        }
    }
    
    private OutsideCallListener mOcListener = new OutsideCallListener() {
        
        @Override
        public void onBeginningOfSpeech() {
            // Measured in bytes; after 100 buffered samples it would be 200.
            mSpeechStart = mWaveBuffer.size();
            mHandler.obtainMessage(9).sendToTarget();
        }

        @Override
        public void onBufferReceived(short[] buff0) {
            // store each sample as two little-endian bytes
            for (short s: buff0) {
                try {
                    // The low byte is written first, then the high byte; for example, 0x1234
                    // becomes 0x34, 0x12.
                    mWaveBuffer.write((byte)(s & 0xFF));
                    mWaveBuffer.write((byte)((s >> 8) & 0xFF));
                } catch (Exception e) {
                    
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            mHandler.obtainMessage(4).sendToTarget();
            // Resetting here means the buffer only ever holds audio from the current utterance.
            mWaveBuffer.reset();
        }

        @Override
        public void onError(int err) {
            Message msg = mHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY, err);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onPartResults(List result) {
            // Partial results are posted as message 5, final results as message 1; both carry the
            // list as obj.
            mHandler.obtainMessage(5, result).sendToTarget();
        }

        @Override
        public void onQuitQuietly(int succ) {
            // succ travels under the same ERROR key that error messages use.
            Message msg = mHandler.obtainMessage(6);
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY, succ);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onReadyForSpeech(Bundle paramBundle) {
            mHandler.obtainMessage(8).sendToTarget();
        }

        @Override
        public void onResults(List result) {
            mHandler.obtainMessage(1, result).sendToTarget();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            mHandler.obtainMessage(7, rmsdB).sendToTarget();
        }

        public void onClientClick(int index) {
            
        }

        public void onClientUpdate(int scrollX, int scrollY) {
            
        }

        public void onClientChoose(int start, int end) {
            
        }

        @Override
        public void onResults4OldVersion(Bundle results) {
            // The older Bundle-based callbacks are converted into the list form and sent through
            // the same handlers.
            onResults(candidates(results));
        }

        @Override
        public void onPartResults4OldVersion(Bundle partialResults) {
            onPartResults(candidates(partialResults));
        }

        // The Bundle form carries the candidates of the one result under "content".
        private List<List<String>> candidates(Bundle bundle) {
            List<List<String>> list = new ArrayList<List<String>>();
            // A missing "content" entry yields an empty outer list rather than null.
            List<String> content = bundle.getStringArrayList("content");
            if (content != null) {
                list.add(content);
            }
            return list;
        }

        @Override
        public void onAGCEnabled(boolean enable) {
        }
    };
    
    /**
     * Several codes share one label: for example, 12 returns the same text as 1, and any unlisted
     * code, such as 5 or 10, falls to the default.
     */
    public static String errorMsg(int errCode) {
        String strRes = "";
        switch (errCode) {
        case 1:
        case 2:
        case 11:
        case 12:
        case 13: strRes = "网络连接失败"; break;
        case 3: strRes = "音频问题"; break;
        case 4:
        case 8: strRes = "服务器繁忙"; break;
        case 6: strRes = "未检测到声音";  break;
        case 7: strRes = "无匹配结果"; break;
        case 9: strRes = "权限受限"; break;
        default: strRes = "未知错误";  break;
        }
        return strRes;
    }
}
