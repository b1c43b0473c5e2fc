/*
 * Runs a voice input session through a core object and forwards every core callback to the
 * caller's Handler as a message with a VoiceState code, so the receiver handles it on the
 * Handler's thread. startListening makes a fresh core with the current auto-stop, continuous and
 * area settings, and stopListening and onQuit act on that core. onQuit then drops the core. Raw
 * audio gathers in mWaveBuffer between callbacks and is cleared at end of speech and on quit.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrovan.a.a.a;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class VoiceClient implements VoiceState{

	private static final String BUNDLE_KEY = "ERROR";
	
	private a mCore;
	private Context mContext;
	Handler mHandler;
	
	private boolean isAutoStop = true;
	private boolean isContinuous = true;
	private int area = 0;
	
	private int mStatus = DEFAULT;
	public VoiceClient(Context context, Handler handler){
		super();
		mContext = context;
		mHandler = handler;
		area = ConfigSetting.getInstance().getVoiceArea();
	}
	
	/**
	 * Codes 1, 2, 11, 12 and 13 give the network text, 4 and 8 give server busy, and 3, 6, 7 and 9
	 * each have their own text; any other code, such as 5 or 10, falls back to the unknown-error
	 * text.
	 */
	public static String errorMsg(int err) {
		String msg = UNKNOWN_ERROR;
		switch (err) {
			case 1:
			case 2:
			case 11:
			case 12:
			case 13:
				msg = NETWORK_ERROR;
				break;
			case 3:
				msg = AUDIO_ERROR;
				break;
			case 4:
			case 8:
				msg = SERVER_BUSY;
				break;
			case 6:
				msg = NOT_DETECT_VOICE;
				break;
			case 7:
				msg = NO_MATCHED_RESULT;
				break;
			case 9:
				msg = PERMISSION_DENIED;
				break;
		}
		return msg;
	}
	
	final ByteArrayOutputStream mWaveBuffer = new ByteArrayOutputStream();  
    int mSpeechStart;
	private com.evrovan.a.b.a mOcListener = new com.evrovan.a.b.a() {
		@Override
		public void onError(int errorCode) {
			// The error code travels in the message's Bundle under the ERROR key, not as the
			// message object.
			Message msg = mHandler.obtainMessage(MSG_ON_ERROR);
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_KEY, errorCode);
			msg.setData(bundle);
			msg.sendToTarget();
		}

		@Override
		public void onPartResults(List results) {
			mHandler.obtainMessage(MSG_ON_PART_RESULT, results).sendToTarget();
		}

		@Override
		public void onResults(List results) {
			mHandler.obtainMessage(MSG_ON_RESULT, results).sendToTarget();
		}

		@Override
		public void onBeginningOfSpeech() {
			// Records the buffer length when speech starts; bytes before this offset came earlier.
			mSpeechStart = mWaveBuffer.size();  
			mHandler.obtainMessage(MSG_ON_START).sendToTarget();
		}

		@Override
		public void onBufferReceived(short[] buffer) {
			// Each 16-bit sample is written as two bytes, low byte first, so the buffer holds
			// little-endian samples.
			for (short i : buffer) {
				try {
					mWaveBuffer.write((byte)(i & 0xFF));
					mWaveBuffer.write((byte)((i >> 8) & 0xFF));
				} catch (Exception Ex) {
				}
			}
		}

		public void onClientChoose(int first, int second) {
		}

		public void onClientClick(int index) {
		}

		public void onClientUpdate(int first, int second) {
		}

		@Override
		public void onEndOfSpeech() {
			mHandler.obtainMessage(MSG_ON_ENDOFSPEECH).sendToTarget();
			// Cleared after the end message is posted, so the next utterance starts from an empty
			// buffer.
			mWaveBuffer.reset();
		}

		@Override
		public void onQuitQuietly(int errorCode) {
			Message msg = mHandler.obtainMessage(MSG_ON_QUIT_QUIETLY);
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_KEY, errorCode);
			msg.setData(bundle);
			msg.sendToTarget();
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			mHandler.obtainMessage(MSG_ON_INIT).sendToTarget();
		}

		@Override
		public void onRmsChanged(float rms) {
			mHandler.obtainMessage(RECORD_EVENT_VOICE_MSG, rms).sendToTarget();
		}

	};
	
	public void setAutoStop(boolean isAutoStop) {
		this.isAutoStop = isAutoStop;
	}
	
	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}
	
	protected void startListening() {
		// A new core is made on each call, so setAutoStop and setContinuous take effect only at
		// the next start.
		mCore = new a(area, "", mContext, isAutoStop, "/sdcard/", isContinuous);
		mCore.a(mOcListener);
		mStatus = LISTENING;
		mCore.d();
	}

	protected void stopListening() {
		mStatus = WORKING;
		if (mCore != null) {
			mCore.b();
		}
	}
	
	public void onQuit() {
		//退出时直接放弃掉结果
		mStatus = DEFAULT;
		mWaveBuffer.reset();
		if (mCore != null) {
			mCore.c();
			mCore.e();
		}
		// With mCore null, a later stopListening only changes the status, until startListening
		// runs again.
		mCore = null;
	}
}
