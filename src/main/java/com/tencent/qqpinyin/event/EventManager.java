/*
 * Keeps one shared list of online event entries and loads their pictures. checkNew runs an
 * EventOnlineTask on a new thread, and the task's result message reaches the handler. The handler
 * rebuilds the list from the returned Bundles, clears the new-event tip setting on failure or when
 * no entries result, and then reports the message code to the registered Callback.
 * setImageViewBitmap sets an entry's picture as a view background through one shared ImageLoader.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.easter.ImageLoader;
import com.tencent.qqpinyin.easter.ImageLoader.ImageCallback;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    public interface Callback {
        public void result(int resultCode);
    }
    
    Callback mCallback;
    
	private static EventManager mInstance = null;
	List list = new ArrayList();
	static Context mContext = QQPYInputMethodApplication.getApplictionContext();
	private ImageLoader mImageLoader = null;
	
	private EventManager() {
		super();
        mImageLoader = new ImageLoader(ImageLoader.PATHTEMP + "/", 64 * 1024);
	}

	public static EventManager getInstance() {
		if (mInstance == null) {
            synchronized (EventManager.class) {
                if (mInstance == null) {
                	mInstance = new EventManager();
                }
            }
        }
        return mInstance;
	}

	/**
	 * Each call starts its own thread; the list changes only later, when the handler receives the
	 * result.
	 */
	public void checkNew(){
		EventOnlineTask eventOnlineTask = new EventOnlineTask(mContext, handler);
		new Thread(eventOnlineTask).start(); 
	}
	
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that first calls
	 * getInstance.
	 */
	Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EventOnlineTask.ERRORCODE_SUCCESS:
            	Bundle bun = (Bundle)msg.obj;
            	if(bun == null){
            		ConfigSetting.getInstance().setEventHaveNewTips(false);
            		ConfigSetting.getInstance().commit(16);
            	}else{
                	ArrayList listData = bun.getParcelableArrayList(EventOnlineTask.DATA_LIST);
            		if(listData != null){
            			addArray(listData);	
            			// addArray ignores an empty array, so this check clears the tip only when
            			// no entries are left from before either.
            			if(list == null || list.size() == 0){
            				ConfigSetting.getInstance().setEventHaveNewTips(false);
            				ConfigSetting.getInstance().commit(16);
            			}
            		}
            	}
            	break;
            // Failure codes, such as -2 for an unparseable list and -7 for network or JSON errors,
            // also clear the tip.
            default:
            	ConfigSetting.getInstance().setEventHaveNewTips(false);
            	ConfigSetting.getInstance().commit(16);
            	break;
        	}
            
            // Runs after the settings commit and passes the raw code, so a success that carries no
            // data still reports 0.
            if(mCallback != null){
            	mCallback.result(msg.what);
            }
            
			super.handleMessage(msg);
		}
	};
    
    /**
     * Builds one BoardEventBean per Bundle, reading the keys that EventOnlineProtocol.parse wrote;
     * a null or empty array keeps the previous entries.
     */
    final void addArray(ArrayList array){
        if(array == null || array.size() <= 0)
            return;
        list.clear();
        for(int i = 0; i < array.size(); i++){
        	BoardEventBean item = new BoardEventBean();
            Bundle dataBundle = (Bundle)array.get(i);
            item.actTitle = dataBundle.getString(EventOnlineProtocol.actTitle);
            item.actUrl = dataBundle.getString(EventOnlineProtocol.actUrl);
            item.actPicUrl = dataBundle.getString(EventOnlineProtocol.actPicUrl);
            item.actShareUrl = dataBundle.getString(EventOnlineProtocol.actShareUrl);
            item.actSharePic = dataBundle.getString(EventOnlineProtocol.actSharePic);
            item.actShareTitle = dataBundle.getString(EventOnlineProtocol.actShareTitle);
            item.actShareSummary = dataBundle.getString(EventOnlineProtocol.actShareSummary);
            
            list.add(item);
        }
    }
    
    public List getList(){
    	return list;
    }
    
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * A bitmap that loadDrawable returns at once is applied immediately, and one handed to the
	 * callback later is applied then; null or recycled bitmaps are skipped on both paths.
	 */
	public void setImageViewBitmap(final ImageView view, String str){
		if(view != null){
        	Bitmap bitmap = mImageLoader.loadDrawable(
        			str,
        			new ImageCallback() {
        				@Override
        				public void imageLoaded(Bitmap bitmap, String imageUrl) {
        					if (bitmap == null || bitmap.isRecycled()) {
        						return;
        					}
        					view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
        				}
        			});
        	if (bitmap != null && !bitmap.isRecycled()) {
        		view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
        	}

		}
	}

}
