/*
 * Runnable that runs a font conversion through a native call on whatever thread executes it, then
 * posts FontManager.FTFTOTTF_SUCC to a Handler. The JNI object and both names must be set before
 * run, or it does nothing; the handler is optional.
 */
package com.tencent.qqpinyin.thirdfont;

import android.os.Handler;
import android.os.Message;

import com.etrump.jni.ftftottfJNI;

/**
 *
 * 异步转换ftf到ttf格式
 * 
 */
class FontConvert implements Runnable{
	private String name1 = null;
	private String name2 = null;
	private ftftottfJNI jni = null;
	private Handler mHandler = null;
	
	public FontConvert() {
	}

	@Override
	public void run() {
		if (name1 != null && name2 != null && jni != null) {
			jni.ftf_to_ttf(name1, name2, 0);// 开始转换
			
			Message msg = new Message();
			msg.what = FontManager.FTFTOTTF_SUCC;
			// Without a handler the conversion still runs, but no one is notified.
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void setConvertJNI(ftftottfJNI jni) {
		this.jni = jni;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void setName(String name1,String name2) {
		this.name1 = name1;
		this.name2 = name2;
	}

}
