/*
 * Receives the results of SkinOnlineTask on the main thread and applies them to
 * SkinNewestActivity. Every message first hides both loading views. Then what 101 and 102 show the
 * retry panel, 0 delivers a page of skins in a Bundle under "skin_list", and 103 marks the list as
 * complete.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.adapter.SkinOnlineAdapter;

import java.util.ArrayList;

class SkinNewestHandler extends Handler {
    
    final SkinNewestActivity activity;
    
    SkinNewestHandler(SkinNewestActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
	public void handleMessage(Message msg) {
	    activity.mFullScreenLoading.setVisibility(View.GONE);
	    activity.mBottomLoading.setVisibility(View.GONE);
	    switch (msg.what) {
	        case 101:
	        case 102:
	            activity.showError();
	            break;
	        case 0: {
	            Bundle bundle = (Bundle) msg.obj;
	            ArrayList list = bundle.getParcelableArrayList("skin_list");
	            if (list != null) {
	                if (activity.mLinearLayout != null)
	                    activity.mLinearLayout.setVisibility(View.GONE);
	                if (activity.container != null)
	                    activity.container.setVisibility(View.VISIBLE);
	                
	                // retDate collects every page, because item clicks look up the clicked skin in
	                // it by grid position.
	                activity.retDate.addAll(list);
	                // The first page creates the adapter together with the shared installed-skin
	                // list; later pages go to refreshData.
	                if (activity.mSkinadapter == null) {
	                    activity.mSkinadapter = new SkinOnlineAdapter(activity, list, activity.mGrid,
	                            activity.mSkinIDList);
	                    activity.mGrid.setAdapter(activity.mSkinadapter);
	                } else {
	                    if (activity.retDate != null) {
	                        activity.mSkinadapter.refreshData(list);
	                    }
	                }
	            }
	        }
	            break;
	        case 103: {
	            activity.isLast = true;
	        }
	            break;
	        default:
	            break;
	   }
	    super.handleMessage(msg);
	}
}
