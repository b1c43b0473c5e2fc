/*
 * Runs a looper thread whose handler takes packed point arrays, feeds them to the handwriting
 * engine one x,y pair at a time, and reports candidate lists or a clear to the listener. The
 * handler is created only inside run, so getHandler returns null until the thread has started.
 * Only messages whose what is 0 are handled: they carry points in obj and a session id in arg1.
 */
package com.tencent.qqpinyin.handwrite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.List;

public final class RecognizeThread implements Runnable{

	private HandwriteEngine recognizer;
	private ResultListener listener;
	
	private Handler handler;
	private int stateCode = 1;
	/**
	 * Starts true and is only ever set true again here; when false, points still reach the engine
	 * but no results are reported.
	 */
	private boolean listening = true;
	
	private int sessionId = -1;

	public RecognizeThread(ResultListener listener, HandwriteEngine recognizer) {
		this.listener = listener;
		this.running = false;
		this.recognizer = recognizer;
	}
	
	public final Handler getHandler() {
		return handler;
	}

	private boolean running;
	 

	@Override
    public final void run() {
		running = true;
		Looper.prepare();
		
		handler = new Handler(Looper.myLooper()) {
			
			 @Override
			 public final void handleMessage(Message message) {
				super.handleMessage(message);
				try {
					if (!running) return;
					
					switch (message.what) {
					case 0:
						int[] points = (int[]) message.obj;
						sessionId = message.arg1;

						if (recognizer == null) break;

						// 每两个int为一个坐标点
						for (int i = 0; i < points.length; i += 2) {
							// With an odd-length array, copyOfRange pads the last pair with a
							// zero.
							int[] tmp = Arrays.copyOfRange(points, i, i + 2);
							int result = recognizer.setTargets(tmp);
							if (result < 0) {
								listener.onCleared();
								// This break leaves only the for loop, so the remaining points are
								// dropped.
								break;
							}

							if (!listening) continue;

							// Results 1 and 2 are the only ones reported, and only 2 sets
							// isUpdate; for example, a result of 1 calls onResult(list, false,
							// sessionId).
							if (result == 1 || result == 2) {
								List<String> list = recognizer.getResults();
								boolean isUpdate = result == 2;
								listener.onResult(list, isUpdate, sessionId);
							}
						}
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		};

		Looper.loop();
    }

	public final void enableListening() {
		listening = true;
	}
}
