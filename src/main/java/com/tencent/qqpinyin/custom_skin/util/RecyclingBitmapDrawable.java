/*
 * Tracks how many places display or cache a bitmap, and recycles the bitmap once both counts are
 * zero and it has been shown at least once. setDisplayed updates the counts under the object's
 * lock, then runs that check.
 */
package com.tencent.qqpinyin.custom_skin.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int cacheCount;
    private int displayCount;
    private boolean wasDisplayed;
	

    public void setDisplayed(boolean isDisplayed){
    	synchronized (this) {
    		if(isDisplayed){
        		++displayCount;
        		wasDisplayed = true;
        	}else{
        		--displayCount;
        	}
		}
    	
    	recycleIfUnused();
    }
    
	private synchronized void recycleIfUnused() {
		if (cacheCount <= 0 && displayCount <= 0 && wasDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
    }
	
	private synchronized boolean hasValidBitmap(){
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
