/*
 * Lets the user drag expression packs into a new order and save it. The pack list is read from
 * ExpRepository synchronously in initViews and shown through an ExpSortListAdapter in a
 * DragSortListView. A drop moves one item inside the adapter. Saving writes an order to each pack
 * from the adapter's current list, broadcasts a data change through the handler, sends a setting
 * broadcast and closes. Going back closes without writing anything.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdexp.ExpSortListAdapter;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ThirdExpSortActivity extends CustomTitleBarActivity
{
	private DragSortListView listView = null;
	private ExpSortListAdapter sortAdapter;
	private List<ExpInfo> expList = new ArrayList<ExpInfo>();
	private ImageButton backButton = null;
	private Button aheadButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exp_location_sort);
		initViews();
	}

	private void initViews()
	{
		listView = (DragSortListView) findViewById(R.id.exp_list);
		// The drop listener applies the reorder; the scroll profile sets how fast the list scrolls
		// while a row is dragged near an edge.
		listView.setDropListener(dropListener);
		listView.setDragScrollProfile(scrollProfile);

		backButton = (ImageButton) findViewById(R.id.go_back);
		backButton.setOnClickListener(backClickListener);

		aheadButton = (Button) findViewById(R.id.go_ahead);
		aheadButton.setOnClickListener(saveClickListener);

		// Unlike ThirdExpMgrActivity, this reads the repository on the main thread.
		expList = ExpRepository.getInstance().getExpList(false);
		
		
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id)
			{
			}
		});
		sortAdapter = new ExpSortListAdapter(this, expList);
		listView.setAdapter(sortAdapter);
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// The item is taken from position from, removed, and inserted at position to, so only
			// that one row moves.
			ExpInfo ei = (ExpInfo) sortAdapter.getItem(from);
			sortAdapter.notifyDataSetChanged();
			sortAdapter.remove(ei);
			sortAdapter.insert(ei, to);
		}
	};

	private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile()
	{
		@Override
		public float getSpeed(float w, long t)
		{
			// Above 0.8 the speed is rows per millisecond, e.g. 5 rows gives 5000; otherwise it is
			// linear, e.g. w 0.5 gives 5.
			if (w > 0.8f)
			{
				// Traverse all views in a millisecond
				return ((float) sortAdapter.getCount()) / 0.001f;
			}
			else
			{
				return 10.0f * w;
			}
		}
	};

	/**
	 * Back closes without calling updateExp, so the stored order is unchanged.
	 */
	private OnClickListener backClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	private OnClickListener saveClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			
			if (sortAdapter != null)
			{
				// The order is read from the adapter's list, so the moves made by drops are the
				// ones that get saved.
				expList = sortAdapter.getList();
				int length = expList.size();
				for(int i=0;i<length;i++){
					ExpInfo ei = expList.get(i);
					// order = length - i, highest at the top. This must stay the same as the rule
					// in ThirdExpMgrActivity.onPause, which rewrites these values.
					ei.order = length+1-i-1;
					ExpRepository.getInstance().updateExp(ei);
				}
			}
			// The broadcast goes through the handler, so it is sent after this click returns,
			// while finish() runs here.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = Integer.MAX_VALUE;
			handler.sendMessage(msg);
			SettingProcessBroadcastReceiver.sendSettingBroadcast(ThirdExpSortActivity.this,13);
			finish();
		}
	};
	/**
	 * Built without an explicit looper, so it binds to the thread that creates the activity, the
	 * main thread; case 0 sends the same data-change broadcast as the delete in
	 * ThirdExpMgrActivity.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what) {
			case 0:
				Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
				intent.putExtra("boardID", 2);
				sendBroadcast(intent);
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
