/*
 * Shows the dictionaries of one category in a grid, with each row's download state, and passes
 * download and paging events from shared managers into its rows. getView binds each row from the
 * item's state in DownloadedDictStore and records the row's ViewHolder in mTaskMap under its
 * dictId. The download callbacks use that map to update a visible row directly, and they also
 * write status and progress into the matching LexiconNode. Scrolling to the end asks
 * SubCateDictLoadManager to load more of the category named by mCateDictId, and a successful load
 * replaces the list with that category's children. The host should call setGridView, setParentView
 * and set mCateDictId before rows or paging are used, and call onResume and onPause to attach and
 * detach the listeners.
 */
package com.tencent.qqpinyin.catedict;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotCateDictListAdapter extends BaseAdapter implements OnScrollListener, SubCateDictLoadManager.CateDictLoadListener, DictDownloadListener {
	/**
	 * Adapter-owned copy of the rows. The constructor and setList copy entries into it, so later
	 * changes to the caller's list are not seen here.
	 */
	List<LexiconNode> mDictList;
	private CateDictManager mDictDownloaderMgr = null;
	private DownloadedDictStore mDictDataMgr = null;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Maps a dictId to the ViewHolder of the row currently bound to it. getView moves entries as
	 * rows are recycled, so a callback for a dict with no bound row finds nothing and updates only
	 * the node.
	 */
	Map<String,ViewHolder> mTaskMap;
	private boolean isFirstEnter = true;
	private View mParentView = null;
	private View mLoadingMoreLayout = null;
	/**
	 * Pixel width each row icon is scaled to. It is recomputed in setGridView and whenever a new
	 * row is inflated.
	 */
	private int mColumnWidth;
	/**
	 * Scroll window saved by onScroll and read by onScrollStateChanged to detect that the last
	 * item is visible.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	public String mCateDictId;
	private SubCateDictLoadManager mSubCateDictLoadManage = null;
	private int mScreenWidth;

	private GridView mGridView;
	/**
	 * Registers with the download manager right away. The sub-category load listener is added only
	 * in onResume, so paging results before the first onResume are not received.
	 */
	public HotCateDictListAdapter(Context context, List<LexiconNode> dictList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mDictList = new ArrayList<LexiconNode>();
		mDictList.addAll(dictList);
		mTaskMap = new HashMap<String, ViewHolder>();
		mDictDownloaderMgr = CateDictManager.getInstance(context);
		mDictDownloaderMgr.addListener(this);
		mDictDataMgr = DownloadedDictStore.getInstance(context);
		mSubCateDictLoadManage = SubCateDictLoadManager.getInstance(context);
		mScreenWidth = ScreenAspectChecker.getScreenSize(context, false)[0];
	}
	
	/**
	 * Re-attaches both listeners and rebinds every row so states changed while paused are shown.
	 * The loading-more footer stays visible only while this category is still being loaded.
	 */
	public void onResume() {
		mDictDownloaderMgr.addListener(this);
		mSubCateDictLoadManage.addListener(this);
		notifyDataSetChanged();			
		LexiconManager dictManager = LexiconManager.getInstance();
		if (dictManager == null)
			return;
		LexiconNode dictCategroyNode = dictManager.getLexicon(mCateDictId);
		if (mLoadingMoreLayout != null && dictCategroyNode != null && mSubCateDictLoadManage.isLoading(dictCategroyNode)) {
			mLoadingMoreLayout.setVisibility(View.VISIBLE);
		} else if (mLoadingMoreLayout != null) {
			mLoadingMoreLayout.setVisibility(View.GONE);
		}
	}
	
	public void onPause() {
		mDictDownloaderMgr.removeListener(this);
		mSubCateDictLoadManage.removeListener(this);
	}
	
	public void setGridView(GridView grid) {
		mGridView = grid;
		mGridView.setOnScrollListener(this);
		// GridView.getColumnWidth is available from API 16. On older devices half the screen width
		// is used instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {   
			mColumnWidth = getColumnWidthNew(mGridView);
		} else {
			mColumnWidth = mScreenWidth/2;
		}						
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private int getColumnWidthNew(GridView grid) {
		return grid.getColumnWidth();
	}
	
	/**
	 * Must run before paging, because loadMoreData and the load callbacks show and hide this
	 * footer without a null check.
	 */
	public void setParentView(View parent) {
		mParentView = parent;
		mLoadingMoreLayout = mParentView.findViewById(R.id.loadingmore);
	}
	
	public void setList(List<LexiconNode> dictList) {
		mDictList.clear();
		mDictList.addAll(dictList);
	}
	
		 
	@Override
	public int getCount() {
		if (mDictList != null) {
			return mDictList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		if (mDictList != null) {
			return mDictList.get(i);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public final class ViewHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView numText;
		public ProgressBar progressBar;
		public TextView finishedText;
		public TextView downloadButton;
		public TextView cancelButton;
		public TextView installingText;
	    public String dictId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;		
		// Fresh row: build the holder, register it for callbacks and scale the icon once. Recycled
		// rows keep their earlier scaling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.hot_cate_dict_list_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.image);
			holder.nameText = (TextView)convertView.findViewById(R.id.dictName);
			holder.numText = (TextView)convertView.findViewById(R.id.dictNum);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.downloadprogress);
			holder.finishedText = (TextView)convertView.findViewById(R.id.downloadfinish);
			holder.downloadButton = (TextView)convertView.findViewById(R.id.download);
			holder.cancelButton = (TextView)convertView.findViewById(R.id.downloadcancel);
			holder.installingText = (TextView)convertView.findViewById(R.id.installing);
			convertView.setTag(holder);
			holder.dictId = mDictList.get(position).file.dictId;
			mTaskMap.put(holder.dictId, holder);
			
			ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {   
				mColumnWidth = getColumnWidthNew(mGridView);
			} else {
				mColumnWidth = mScreenWidth/2;
			}
			// The icon keeps its aspect ratio. For example, a layout of 180x120 with a 360-pixel
			// column gives rate 2.0, so the icon becomes 360x240.
			float rate = (float)mColumnWidth / layoutParams.width;
			layoutParams.width = mColumnWidth;
			layoutParams.height = (int)(layoutParams.height*rate);			
		} else {
			// A recycled row drops its old dictId from mTaskMap first, so progress for the dict it
			// used to show no longer lands on it.
			holder = (ViewHolder) convertView.getTag();
		    mTaskMap.remove(holder.dictId);
			holder.dictId = mDictList.get(position).file.dictId;
			mTaskMap.put(holder.dictId, holder);
		}
		
		//下载按钮点击处理
		holder.downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the manager refuses a new download, only a toast is shown and the row is
				// left unchanged.
				if (!mDictDownloaderMgr.canStartDownload()) {
					Toast toast = ToastUtil.makeText(mContext, 
							 R.string.cate_dict_met_maxlimit, 
							 Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The row switches to cancel and an empty progress bar before the manager
					// reports a start, so the tap gets visible feedback at once.
					holder.downloadButton.setVisibility(View.INVISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.installingText.setVisibility(View.INVISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(0);
					addDownloadDictTask(mDictList.get(position));
					SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 44);
				}
			}
		});
		
		//取消下载按钮点击处理
		holder.cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners are replaced on every bind, so position always refers to the item
				// this row currently shows.
				cancelDownloadDictTask(mDictList.get(position));
			}
		});
		
		DictInfo dictInfo = mDictList.get(position).file;
		// The stored state is checked in a fixed order: installed, downloading, pending,
		// analyzing, otherwise downloadable. The first match decides which of the five widgets is
		// visible.
		if (mDictDataMgr.containsDict(mDictList.get(position))) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.finishedText.setVisibility(View.VISIBLE);
			holder.installingText.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);

		} else if (mDictDataMgr.containsDownloading(mDictList.get(position))) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.finishedText.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.installingText.setVisibility(View.INVISIBLE);
			// Restores the percentage that handleDictDownloadProgress wrote into the node, so a
			// recycled row resumes at the right point.
			holder.progressBar.setProgress(dictInfo.progress);
		} else if (mDictDataMgr.containsPending(mDictList.get(position))) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.finishedText.setVisibility(View.INVISIBLE);
			holder.installingText.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(0);
		} else if (mDictDataMgr.containsAnalyzing(mDictList.get(position))) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.finishedText.setVisibility(View.INVISIBLE);
			holder.installingText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.finishedText.setVisibility(View.INVISIBLE);
			holder.installingText.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		
		String nameStr = dictInfo.name;
		String infoStr = mContext.getString(R.string.cate_dict_num) + " " + dictInfo.wordCount;
		holder.nameText.setText(nameStr);
		holder.numText.setText(infoStr);	
		// A null or empty URL skips Glide and shows the default icon. Glide also falls back to
		// that icon while loading and on error.
		if (dictInfo.iconUrl != null && !dictInfo.iconUrl.equals("")) {
			Glide.with(mContext).load(dictInfo.iconUrl).placeholder(R.drawable.dict_default).error(R.drawable.dict_default).into(holder.icon);
		}
		else {
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dict_default));
		}
		return convertView;
	}

	private void addDownloadDictTask(LexiconNode node) {
		mDictDownloaderMgr.startDownload(node);
	}
	
	private void cancelDownloadDictTask(LexiconNode node) {
		mDictDownloaderMgr.cancelDownload(node);
	}
	
	/**
	 * Linear scan that returns the first node with this dictId, or null. The callbacks therefore
	 * ignore events for dicts not in this list.
	 */
	private LexiconNode findDictItem(String dictId) {
		for (int i = 0, length = mDictList.size(); i < length; ++i) {
			if (mDictList.get(i).file.dictId.equals(dictId)) {
				return mDictList.get(i);
			}
		}
		return null;
	}
	
	@Override
	public void handleDictDownloadStart(String dictId) {
		LexiconNode theDict = findDictItem(dictId);		
		if (theDict != null) {
			theDict.file.status = 1;
		}
	}

	@Override
	public void handleDictDownloadProgress(String dictId, long totalLen,
			long downloadedLen) {
		ViewHolder task = mTaskMap.get(dictId);
		// Percentage by integer math, multiplied before the division. For example, 300 of 1200
		// bytes gives 30000 / 1200 = 25.
		int progress = (int) (downloadedLen * 100 / totalLen);
		if (task != null) {
			task.progressBar.setProgress(progress);
		}	
		LexiconNode theDict = findDictItem(dictId);
		if (theDict != null) {
			theDict.file.progress = progress;
		}
	}

	@Override
	public void handleDictDownloadSuccess(String dictId) {
		ViewHolder task = mTaskMap.get(dictId);		
		if (task != null) {	
			task.progressBar.setProgress(100);
			task.downloadButton.setVisibility(View.INVISIBLE);
			task.cancelButton.setVisibility(View.INVISIBLE);
			task.installingText.setVisibility(View.INVISIBLE);
			task.finishedText.setVisibility(View.VISIBLE);
			task.progressBar.setVisibility(View.INVISIBLE);
			
			// The whole list is invalidated only when the finished dict is the first item. Other
			// rows are updated in place above.
			if ( mDictList.get(0).file.dictId.equals(dictId)) {
				notifyDataSetInvalidated();
			}
		}
		LexiconNode theDict = findDictItem(dictId);
		if (theDict != null) {
			theDict.file.status = 2;
		}
	}

	@Override
	public void handleDictAnalysisStart(String dictId) {
		ViewHolder task = mTaskMap.get(dictId);
		if (task != null) {	
			task.downloadButton.setVisibility(View.INVISIBLE);
			task.cancelButton.setVisibility(View.INVISIBLE);
			task.finishedText.setVisibility(View.INVISIBLE);
			task.installingText.setVisibility(View.VISIBLE);
			task.progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void handleDictDownloadFail(String dictId, int errorCode) {
		ViewHolder task = mTaskMap.get(dictId);
		if (task != null) {
			task.downloadButton.setVisibility(View.VISIBLE);
			task.cancelButton.setVisibility(View.INVISIBLE);
			task.finishedText.setVisibility(View.INVISIBLE);
			task.installingText.setVisibility(View.INVISIBLE);					
			task.progressBar.setVisibility(View.INVISIBLE);
			if ( mDictList.get(0).file.dictId.equals(dictId)) {
				notifyDataSetInvalidated();
			}
			// The failure toast appears only when the dict has a bound row.
			Toast toast = ToastUtil.makeText(mContext, 
                          R.string.cate_dict_download_fail,
         				  Toast.LENGTH_SHORT);
         toast.show();
		} 
		LexiconNode theDict = findDictItem(dictId);
		if (theDict != null) {
			theDict.file.status = 0;
		}
	}

	@Override
	public void handleDictDownloadCancel(String dictId) {
		ViewHolder task = mTaskMap.get(dictId);
		if (task != null) {
			task.downloadButton.setVisibility(View.VISIBLE);
			task.cancelButton.setVisibility(View.INVISIBLE);
			task.finishedText.setVisibility(View.INVISIBLE);
			task.installingText.setVisibility(View.INVISIBLE);
			task.progressBar.setVisibility(View.INVISIBLE);	
			
		} 
				
		LexiconNode theDict = findDictItem(dictId);
		if (theDict != null) {
			theDict.file.status = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging fires when scrolling settles or flings with the last item in view. For example,
		// 20 items, first visible 14 and 6 visible gives 14 + 6 = 20, so more data is requested.
		int itemsLastIndex = getCount();
       if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                && itemsLastIndex == mFirstVisibleItem + mVisibleItemCount) {
    	   loadMoreData();
       } 
	}
	  
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
		mFirstVisibleItem=firstVisibleItem;
		mVisibleItemCount=visibleItemCount;
	    // isFirstEnter is cleared after the first callback that reports visible items. Nothing in
	    // this class reads it.
	    if(isFirstEnter && visibleItemCount>0){
	    	isFirstEnter=false;
	    }
	}

	public void cancelAllTasks() {
		mDictDownloaderMgr.cancelAllDownloads();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private void loadMoreData() {		
		LexiconManager dictManager = LexiconManager.getInstance();
		if (dictManager == null)
			return;
		int size = mDictList.size();
        LexiconNode dictCategroyNode = dictManager.getLexicon(mCateDictId);	
        // number is compared with the loaded row count. For example, 50 against 20 loaded starts a
        // load and shows the footer, and 20 against 20 hides the footer.
        if (dictCategroyNode != null && dictCategroyNode.number > size) {
        	mSubCateDictLoadManage.startLoad(dictCategroyNode);
        	mLoadingMoreLayout.setVisibility(View.VISIBLE);	
        } else {
        	mLoadingMoreLayout.setVisibility(View.GONE);
        }		
	}

	@Override
	public void handleCateDictLoadStart(String dictId) {
	}

	@Override
	public void handleCateDictLoadSuccess(String dictId) {
		// Events for other categories are ignored. On success the list is replaced with all
		// children of the category, not appended to.
		if (!mCateDictId.equals(dictId))
			return;
		mLoadingMoreLayout.setVisibility(View.GONE);
		LexiconManager dictManager = LexiconManager.getInstance();
		if (dictManager != null) {
			LexiconNode dictCategroyNode = dictManager.getLexicon(mCateDictId);
			mDictList.clear();
			mDictList.addAll(dictCategroyNode.children);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleCateDictLoadFail(String dictId, int errorCode) {
		if (!mCateDictId.equals(dictId))
			return;
		mLoadingMoreLayout.setVisibility(View.GONE);
		Toast toast = ToastUtil.makeText(mContext, 
    			 mContext.getString(R.string.download_category_dict_fail_message),
				 Toast.LENGTH_SHORT);
        // This failure toast is centered on screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	@Override
	public void handleCateDictLoadCancel(String dictId) {
		if (!mCateDictId.equals(dictId))
			return;
		mLoadingMoreLayout.setVisibility(View.GONE);
	}

}
