/*
 * Shows a paged grid of online skins and opens a preview for the one tapped. Each page is fetched
 * by a new SkinOnlineTask on a worker thread, which reports back through mHandler. Successful
 * pages are appended to retDate and fed to the adapter, while error codes swap the grid for a
 * tap-to-retry error view. Scroll callbacks track the last visible cell, and settling on the final
 * cell advances mFromIndex by 6 and fetches again until a 103 message sets isLast. onResume
 * rebuilds mSkinIDList from the installed skins so the adapter and the preview intent can tell
 * which skins are already downloaded.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinOnlineAdapter;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.task.SkinOnlineTask;

import java.util.ArrayList;
import java.util.List;

public class SkinHottestActivity extends CustomTitleBarActivity implements OnScrollListener{
	 
	
	/**
	 * Replaced with a new task for every fetch; each worker thread runs the runnable that
	 * getAllSkin returns.
	 */
	SkinOnlineTask mSkinOnlineTask;
	/**
	 * Holds installed skin ids as boxed Long values, so contains(skinid) in the item click handler
	 * matches a long id after autoboxing.
	 */
	List mSkinIDList = new ArrayList();
	LinearLayout container;
	/**
	 * Offset of the next page: 0 for the first fetch, then 6, 12 and so on as the user reaches the
	 * end of the grid.
	 */
	int mFromIndex = 0;
	private SkinManager mSkinManager;
	private int visibleLastIndex = 0;   // index of the last visible grid item
    private int visibleItemCount;
    private long skinid ;
    LinearLayout mLinearLayout = null;
    View mBottomLoading;
    View mFullScreenLoading;
    /**
     * Every Bundle received so far, in grid order, so a tapped grid position indexes straight into
     * it.
     */
    ArrayList retDate;
    /**
     * Set by a 103 message and never reset here, so once true, reaching the end no longer starts
     * fetches.
     */
    Boolean isLast = false;
	SkinOnlineAdapter skinadapter;
	GridView mGrid;
	/**
	 * Created on the UI thread with no explicit Looper, so messages sent from the fetch thread are
	 * handled on the UI thread, where views may be touched.
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			// Both spinners are hidden whatever the message, so a failed or final page still
			// clears the loading state.
			mFullScreenLoading.setVisibility(View.GONE);
			mBottomLoading.setVisibility(View.GONE);
			switch(msg.what){
			case 0:
				Bundle bundle = (Bundle)msg.obj;
				ArrayList list = bundle.getParcelableArrayList("skin_list");
				if(list!=null){
					if(mLinearLayout!=null)
						mLinearLayout.setVisibility(View.GONE);
					if(container!=null)
						container.setVisibility(View.VISIBLE);
					// retDate gets the new page appended, but the adapter receives only the new
					// page, either as its first list or through refreshData.
					retDate.addAll(list);
					if(skinadapter==null){
						 skinadapter = new SkinOnlineAdapter(getApplicationContext(),list,mGrid,mSkinIDList);
						 mGrid.setAdapter(skinadapter);
						
					}else{
						 if(retDate!=null)
						skinadapter.refreshData(list);
						
					}
				}
				break;
			case 101:
			case 102:
				showError();
				break;
			case 103:
				// Only blocks further fetches; the grid keeps what it already shows.
				isLast = true;
				break;

			}
			super.handleMessage(msg);
		}
	};


	 
	protected void onCreate(Bundle savedInstanceState){
	 super.onCreate(savedInstanceState);
     setContentView(R.layout.skin_hottest); 
     View content = LayoutInflater.from(this).inflate(R.layout.skin_list_item, null);
     container = (LinearLayout)this.findViewById(R.id.class_hottest_skin);
     container.addView(content);
     mBottomLoading = (View)findViewById(R.id.bottom_progress);
     mFullScreenLoading = (View)findViewById(R.id.loading);
     retDate = new ArrayList();
     mSkinManager = SkinManager.getInstance(this);
 	 mGrid = (GridView)findViewById(R.id.skin_grid);
     mLinearLayout = (LinearLayout) findViewById(R.id.network_error);
     mLinearLayout.setVisibility(View.GONE);
     mLinearLayout.setOnClickListener(new OnClickListener(){

 		@Override
 		public void onClick(View v) {
 		    // Disabled so repeated taps cannot start several fetches; showError and onResume
 		    // enable it again.
 		    mLinearLayout.setEnabled(false);  
			mSkinOnlineTask = new SkinOnlineTask(getApplicationContext(),mHandler);
			new Thread(mSkinOnlineTask.getAllSkin(mFromIndex,101,"all")).start();               
 		}
      });
     mGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
		       public void onItemClick(AdapterView parent, View view, int position, long id){
			      if(!DictConfigClient.isNetworkAvailable(SkinHottestActivity.this)){
			           showError();
			      }else{
			           Intent intent = new Intent(SkinHottestActivity.this, SkinOnlinePreviewActivity.class);
				       Bundle sk = (Bundle)retDate.get(position);
				       long skinid = sk.getLong("skin_id");
				       boolean check=mSkinIDList.contains(skinid);
				       intent.putExtra("isdownload", check);
				       intent.putExtra("skinid", skinid+"");
			           startActivity(intent);
			      }

			    }	
			});
     mGrid.setOnScrollListener(this);
	 
	 mSkinOnlineTask = new SkinOnlineTask(getApplicationContext(),mHandler);
	 new Thread(mSkinOnlineTask.getAllSkin(mFromIndex,101,"all")).start();
	}
	protected void onResume() { 
		if(DictConfigClient.isNetworkAvailable(this)){
		     // Refetches only when the error view is showing and nothing has loaded yet; otherwise
		     // the grid is simply shown again.
		     if(mLinearLayout.getVisibility()==View.VISIBLE&&(retDate==null||retDate.size()==0)){
		 		mSkinOnlineTask = new SkinOnlineTask(getApplicationContext(),mHandler);
				new Thread(mSkinOnlineTask.getAllSkin(mFromIndex,101,"all")).start();
		     }else{
		       if(container!=null)
		          container.setVisibility(View.VISIBLE);
		       if(mLinearLayout!=null)
		           mLinearLayout.setVisibility(View.GONE);
		     }
		}else{
			if(container!=null)
			    container.setVisibility(View.GONE);
			if(mLinearLayout!=null){
				mLinearLayout.setEnabled(true);
			    mLinearLayout.setVisibility(View.VISIBLE);
			}
		}
		// Rebuilt on every resume so skins downloaded from the preview screen count as installed
		// on return; notifyDataSetChanged lets the adapter redraw with the new ids.
		mSkinIDList.clear();
		for (SkinInfo skin : mSkinManager.getSkinList()) {
			long id = skin.skinId;
			mSkinIDList.add(id);

		}
		if(skinadapter!=null) { skinadapter.notifyDataSetChanged(); }
	    super.onResume(); 
	} 
	
 @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)  
      {  
          // Stores the total item count, not the visible count.
          this.visibleItemCount = totalItemCount;  
          // Position of the last cell on screen; e.g. first visible 12 with 6 visible gives 17.
          visibleLastIndex = firstVisibleItem + visibleItemCount - 1;      
      }
	
 // Load the next page once the grid has been scrolled to its last item
    @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)  
      {  
         if (skinadapter == null) return;
         int itemsLastIndex = skinadapter.getCount() - 1;
         int lastIndex = itemsLastIndex;      
         // A fetch starts only when a fling or stop leaves the last adapter item on screen.
         // Example: 18 items loaded and visibleLastIndex 17 moves mFromIndex from 12 to 18 and
         // shows the bottom spinner.
         if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE)  
              && visibleLastIndex == lastIndex&&!isLast)  
          {  
              mFromIndex = mFromIndex + 6;            
              mBottomLoading.setVisibility(View.VISIBLE);
              mSkinOnlineTask = new SkinOnlineTask(this,mHandler);
              new Thread(mSkinOnlineTask.getAllSkin(mFromIndex,101,"all")).start();
          } 
      }
      protected void showError() { 
    	   // Any exception while switching the views is swallowed.
    	   try {
			container.setVisibility(View.GONE);
			mLinearLayout.setEnabled(true);
			mLinearLayout.setVisibility(View.VISIBLE);
    	   } catch (Exception e) {
			}	 
       } 
      protected void onStart() {
      
          super.onStart();   
      }
}
