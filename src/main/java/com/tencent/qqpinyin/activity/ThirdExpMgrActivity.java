/*
 * Shows the installed expression packs and loads them off the main thread. onResume posts message
 * 1 to a worker HandlerThread, which reads ExpRepository and hands the list back as message 1 on
 * uiHandler. That message refills expList in place and switches the empty image and the sort
 * button. Message 0 on uiHandler removes a pack by row index from the repository, the list and its
 * directory, then broadcasts a data change. onDestroy quits the worker and drops the messages
 * still queued on both handlers.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.thirdexp.ExpDownloadManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpMgrListAdapter;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed third-party expression packs. Rows can be deleted (uiHandler message 0) or
 * opened, and the shown order is written back as each pack's order on every pause.
 */
public class ThirdExpMgrActivity extends CustomTitleBarActivity
{
	private ListView listView = null;
	private ImageView noneImageView = null;
	
	private ImageButton backButton = null;
	private Button aheadButton = null;
	
	private List<ExpInfo> expList = new ArrayList<ExpInfo>();
	private ExpMgrListAdapter listAdapter;
	
    private int screenWidth = 0;
    private float density = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Element 0 of the preview size is used as the width; density scales the 720x1141 empty
        // image, e.g. a width equal to designHeight gives density 1 and a 720x1141 image.
        screenWidth = ExpressionBitmapCache.getPreviewSize(this)[0];
        density = screenWidth / ImeSkinController.designHeight;
        
        setContentView(R.layout.exp_location_mgr);
        initViews();
	}
	
    private void initViews()
    {
    	listView = (ListView) findViewById(R.id.exp_list);
    	
    	backButton = (ImageButton)findViewById(R.id.go_back);
    	backButton.setOnClickListener(backClickListener);
    	
    	aheadButton = (Button)findViewById(R.id.go_ahead);
    	aheadButton.setOnClickListener(forwardClickListener);
    	
    	noneImageView = (ImageView)findViewById(R.id.exp_location_mgr_iv_none);
    	noneImageView.setVisibility(View.INVISIBLE);
    	
		listView.setVisibility(View.VISIBLE);
		// The adapter is built over expList and given uiHandler; expList is only ever cleared and
		// refilled, never reassigned, so the adapter and the handlers keep working on the same
		// list object.
		listAdapter = new ExpMgrListAdapter(this, uiHandler, expList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id)
			{
				ExpInfo ei = (ExpInfo)av.getAdapter().getItem(pos);
				if (ei != null) {
					// The pack with id "expressme" has no detail screen here, so tapping its row
					// does nothing.
					if("expressme".equals(ei.expPkgId)){
						return ;
					}
					Intent intent = new Intent(ThirdExpMgrActivity.this, ThirdExpInfoActivity.class);
					intent.putExtra("expPkgId", ei.expPkgId);
					startActivity(intent);					
				}
			}
		});
		// The worker is started in initViews, which runs from onCreate, so workHandler exists
		// before onResume sends its first message.
		workThread = new HandlerThread("thirdExpMgr_thread");
		workThread.start();
		// This handler runs on the worker looper, so getExpList(false) stays off the main thread;
		// other message codes are ignored.
		workHandler = new Handler(workThread.getLooper()){
			
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
				{
					List<ExpInfo> list = ExpRepository.getInstance().getExpList(false);
					uiHandler.obtainMessage(1, list).sendToTarget();
				}
					break;
				default:
					break;
				}

			}
		};
    }
    private HandlerThread workThread;
    private Handler workHandler;
    private OnClickListener backClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
        	finish();
        }
    };
    
    /**
     * Opens the sort screen; when this activity resumes, onResume reloads the list so the new
     * order shows.
     */
    private OnClickListener forwardClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
        	Intent intent = new  Intent(ThirdExpMgrActivity.this, ThirdExpSortActivity.class);
        	startActivity(intent);
        }
    };
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Every pack is written back with updateExp on each pause, even when nothing moved.
    	int length = expList.size();
	    for(int i=0;i<length;i++){
	    	ExpInfo ei = expList.get(i);
	    	// order = length - i, so the top row gets the highest value; with 3 packs the
	    	// orders are 3, 2, 1. ThirdExpSortActivity uses the same rule on save.
	    	ei.order = length+1-i-1;
	    	ExpRepository.getInstance().updateExp(ei);
	    }
    }
    
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so changes made on the sort or detail screens show when the
		// user returns.
		workHandler.sendEmptyMessage(1);
	}
    
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}


	@Override
	protected void onDestroy()
	{
		// Quitting the looper drops the worker's pending loads, and clearing uiHandler stops an
		// already queued result from touching views after destroy.
		if(workThread!=null){
			workThread.quit();
		}
		if(workHandler!=null){
			workHandler.removeCallbacksAndMessages(null);
		}
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Bound to the main looper, so all changes to expList and the views happen on the UI thread;
	 * message 0 carries a row index in arg1 and message 1 carries a list in obj.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
			{
				int expIndex = msg.arg1;
				// An out-of-range index is ignored, e.g. index 3 when only 3 rows remain, as can
				// happen after a reload.
				if(expIndex<0||expIndex>=expList.size()){
					return;
				}
				ExpInfo expInfo = expList.get(expIndex);
				if(expInfo!=null){
					ExpRepository.getInstance().removeExp(expInfo.expPkgId);
				}
				expList.remove(expIndex);
				listAdapter.notifyDataSetChanged();
				if(expList.size()<=0){
					// With density 1.5 the image is loaded at 1080x1711, since 1141*1.5 = 1711.5
					// is truncated by the int cast.
					int screenWidth = (int)(720*density);
					int screenHeight = (int)(1141*density);
					Glide.with(getApplicationContext())
					.load("file:///android_asset/custom_exps/mgr_none.png")
					.override(screenWidth, screenHeight)
					.into(noneImageView);
					
					noneImageView.setVisibility(ImageView.VISIBLE);
				}
				// Reordering needs at least two packs; this path only hides the button, while a
				// reload through message 1 can show it again.
				if(expList==null||expList.size()<2){
					aheadButton.setVisibility(View.INVISIBLE);
				}
				ExpRepository.getInstance().deleteExpDir(expInfo.expPkgId);
				
				// The same action with boardID 2 is sent by ThirdExpSortActivity after a saved
				// order.
				Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
				intent.putExtra("boardID", 2);
				sendBroadcast(intent);
				ToastUtil.getInstance(null).show();
				// When the download manager has a list adapter, it receives the removed pack
				// through update.
				if(ExpDownloadManager.getInstance().getListAdapter()!=null){
					ExpDownloadManager.getInstance().getListAdapter().update(expInfo);
				}
			}
				break;
			case 1:
			{
				List<ExpInfo> list = (List<ExpInfo>)msg.obj;
				// A null result leaves the current list as it is. An empty result clears it, so
				// the empty image appears.
				if(list != null){
					expList.clear();
					expList.addAll(list);
				}
				listAdapter.notifyDataSetChanged();
				
				// Unlike message 0, this branch also hides the image and shows the button again
				// when packs come back.
				if(CollectionUtils.size(expList) <= 0){
					int screenWidth = (int)(720*density);
					int screenHeight = (int)(1141*density);
					Glide.with(getApplicationContext())
					.load("file:///android_asset/custom_exps/mgr_none.png")
					.override(screenWidth, screenHeight)
					.into(noneImageView);
					
					noneImageView.setVisibility(ImageView.VISIBLE);
				} else {
					noneImageView.setVisibility(View.INVISIBLE);
				}
				if(CollectionUtils.size(expList)<2){
					aheadButton.setVisibility(View.INVISIBLE);
				} else {
					aheadButton.setVisibility(View.VISIBLE);
				}
			}
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
