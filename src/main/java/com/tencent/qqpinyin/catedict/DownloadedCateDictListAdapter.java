/*
 * Binds the downloaded category dictionaries to list rows and keeps each row's buttons and
 * progress bar in step with download and analysis callbacks. getView fills a ViewHolder for each
 * row and files it in mTaskMap under the entry's code. The DictDownloadListener callbacks look up
 * mTaskMap with the string they receive and change the matching row's controls directly. After a
 * successful download, the row's next bind swaps the node waiting in mUpdateMap into the shared
 * list. Expansion flags live in a list shared with the owning fragment, and listener registration
 * follows onResume and onPause.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedCateDictListAdapter extends BaseAdapter implements DictDownloadListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the same list object the fragment clears and refills, and getView may replace
     * entries in it.
     */
    List<LexiconNode> mDictList;
    /**
     * Maps a dictionary code to the holder currently showing it. A recycled holder is removed
     * under its old code before being filed again, so each holder sits under at most one code at a
     * time.
     */
    Map<String, ViewHolder> mTaskMap;
    private DownloadedDictStore mDictDataMgr = null;
    private CateDictManager mDictDownloaderMgr = null;
    public DownloadedCateDictListFragment mParentFragment = null;
    /**
     * One flag per position, shared with the fragment, which appends false for every entry. After
     * toggle at most one flag is true.
     */
    private List<Boolean> mExpandedList = null;
	/**
	 * Per-position flag read by the fragment's scroll listener. getView sets it to true whenever a
	 * row binds collapsed, and the listener clears it after shifting rows once.
	 */
	private Map<Integer, Boolean> mScrolledMap = null;
    /**
     * Holds the last view returned for each position. Because views are recycled, one view can be
     * stored under several positions at once.
     */
    private Map < Integer, View > mItemMap = null;
    /**
     * Maps a code to the node to show once that entry's download has succeeded. The fragment's
     * update check fills it.
     */
    private Map<String, LexiconNode> mUpdateMap = null;

    /**
     * Caches a row's child views together with the code it currently shows. hasUpdate is set by
     * handleDictDownloadSuccess so that the next bind swaps in the node from mUpdateMap.
     */
    public final class ViewHolder {
        public TextView dictNameView;
        public TextView newVersionView;
        public LinearLayout summaryLayout;
        public TextView summaryDictNumView;
        public ImageView expandIcon;
        public ImageView collapseIcon;
        public LinearLayout expandLayout;
        public TextView authorView;
        public TextView dictNumView;
        public TextView updateTimeView;
        public TextView sampleView;
        public Button updateButton;
        public Button updateDisabledButton;
        public Button deleteButton;
        public Button cancelButton;
        public Button installingButton;
        public ProgressBar progressBar;
        public String dictCode;
        public boolean hasUpdate;
    }

    /**
     * Registers for download callbacks right away, so they can arrive before onResume. The two
     * lists are kept by reference, so the caller's later changes show up here.
     */
    public DownloadedCateDictListAdapter(Context context, List<LexiconNode> dictList,   List<Boolean> isExpandList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDictList = dictList;
        mExpandedList = isExpandList;
        mDictDataMgr = DownloadedDictStore.getInstance(context);
        mDictDownloaderMgr = CateDictManager.getInstance(context);
        mTaskMap = new HashMap<String, ViewHolder>();
        mItemMap = new HashMap<Integer, View>();
        mUpdateMap = new HashMap<String, LexiconNode>();
        mScrolledMap = new HashMap<Integer, Boolean>();
        mDictDownloaderMgr.addListener(this);
    }

    /**
     * Re-registers for callbacks after onPause removed this adapter.
     */
    public void onResume() {
        mDictDownloaderMgr.addListener(this);
    }

    public void setScolledMap(int position, boolean scrolled) {
    	mScrolledMap.put(position, scrolled);
    }
    
    /**
     * A position that was never recorded counts as scrolled, so the fragment's listener may shift
     * it once.
     */
    public boolean getScrolledMap(int position) {
    	if (mScrolledMap.containsKey(position)) {
    		return mScrolledMap.get(position);
    	} else {
    		return true;
    	}
    }

    public void onPause() {
        mDictDownloaderMgr.removeListener(this);
    }

    /**
     * Once the fragment reference is cleared, the delete button's handler does nothing.
     */
    public void onDestory() {
        mParentFragment = null;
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
    public Object getItem(int position) {
        if (mDictList != null) {
            return mDictList.get(position);
        } else {
            return null;
        }
    }

    /**
     * The position doubles as the row id, so ids are not stable across deletions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Binds the row at position in a fixed order: inflate or recycle the view, refile the holder
     * in mTaskMap, fill the texts, set the expanded or collapsed state, and wire the click
     * handlers. Last, it picks the button set by checking the store's downloading, analyzing and
     * pending sets, in that order.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	String dictName = null;
    	String dictSummary = null;
    	String dictNum = null;
    	String author = null;
    	String updateTime = null;
    	String sample = null;
        ViewHolder holder;
        final ViewHolder tempTask;

        // A new row looks up every child once. The detail views are searched inside expandLayout
        // only.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.downloaded_cate_dict_list_item, null);
            holder.dictNameView = (TextView) convertView.findViewById(R.id.dictName);
            holder.newVersionView = (TextView) convertView.findViewById(R.id.dictHasNewVersion);
            holder.summaryLayout = (LinearLayout) convertView.findViewById(R.id.summarylistinfo);
            
            holder.summaryDictNumView = (TextView) convertView.findViewById(R.id.summaryDictNum);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.expand);
            holder.collapseIcon = (ImageView) convertView.findViewById(R.id.collapse);
            holder.expandLayout = (LinearLayout) convertView.findViewById(R.id.expandlistinfo);
            holder.authorView = (TextView) holder.expandLayout.findViewById(R.id.author);
            holder.dictNumView = (TextView) holder.expandLayout.findViewById(R.id.dictnum);
            holder.updateTimeView = (TextView) holder.expandLayout.findViewById(R.id.updatetime);
            holder.sampleView = (TextView) holder.expandLayout.findViewById(R.id.itemsample);
            holder.updateButton = (Button) holder.expandLayout.findViewById(R.id.updatedict);
            holder.updateDisabledButton = (Button) holder.expandLayout.findViewById(R.id.updatedict_disable);
            holder.deleteButton = (Button) holder.expandLayout.findViewById(R.id.deletedict);
            holder.cancelButton = (Button) holder.expandLayout.findViewById(R.id.downloadcancel);
            holder.installingButton = (Button) holder.expandLayout.findViewById(R.id.installing);
            holder.progressBar = (ProgressBar) holder.expandLayout.findViewById(R.id.downloadprogress);
            holder.hasUpdate = false;
            convertView.setTag(holder);
            holder.dictCode = mDictList.get(position).file.code;
            mTaskMap.put(holder.dictCode, holder);
        } else {
            // For a recycled row, the holder's previous code is removed first, so callbacks for
            // the old entry no longer reach this row.
            holder = (ViewHolder) convertView.getTag();
            mTaskMap.remove(holder.dictCode);
            holder.dictCode = mDictList.get(position).file.code;
            mTaskMap.put(holder.dictCode, holder);
        }
        // Rows alternate colours: even positions 0, 2, 4 use background2 and odd positions use
        // background1.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background2_color));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background1_color));
        }
        DictInfo dictInfo = mDictList.get(position).file;
        // a finished update replaces the list entry with the downloaded node
    	if (mUpdateMap.containsKey(dictInfo.code) && 
    			holder.hasUpdate) {
    		// mUpdateMap is filled by the update check before any download starts, but hasUpdate
    		// is set only on download success. The swap therefore waits for the download, and
    		// clearing both flags makes it happen only once.
    		LexiconNode node = mUpdateMap.get(dictInfo.code);
    		DictInfo newInfo = node.file;
    		dictInfo = newInfo;
        	mDictList.set(position, node);
        	holder.hasUpdate = false;
        	mUpdateMap.remove(newInfo.code);
        	// The collapsed summary and the expanded count show the same text.
        	dictSummary = mContext.getString(R.string.cate_dict_num) 
        			+ " " 
        			+ newInfo.dictNum;
        	dictName = newInfo.name;
        	dictNum = mContext.getString(R.string.cate_dict_num) 
        			+ " " 
        			+ newInfo.dictNum;
        	author = mContext.getString(R.string.cate_dict_author) 
        			+ " " 
        			+ newInfo.author;
        	updateTime = mContext.getString(R.string.cate_dict_updatetime) 
        			+ " " 
        			+ newInfo.updateTime;
        	sample = mContext.getString(R.string.cate_dict_samples) 
        			+ " " 
        			+ newInfo.samples;
    	} else {
    		dictSummary = mContext.getString(R.string.cate_dict_num) 
    				+ " " 
    				+ dictInfo.dictNum;
    		dictName = dictInfo.name;
    		dictNum = mContext.getString(R.string.cate_dict_num) 
    				+ " " 
    				+ dictInfo.dictNum;
    		author = mContext.getString(R.string.cate_dict_author) 
    				+ " " 
    				+ dictInfo.author;
    		updateTime = mContext.getString(R.string.cate_dict_updatetime) 
    				+ " " 
    				+ dictInfo.updateTime;
        	sample = mContext.getString(R.string.cate_dict_samples) 
        			+ " " 
        			+ dictInfo.samples;;
    	}
        holder.dictNameView.setText(dictName);
        holder.summaryDictNumView.setText(dictSummary);
        holder.authorView.setText(author);
        holder.dictNumView.setText(dictNum);
        holder.updateTimeView.setText(updateTime);
        holder.sampleView.setText(sample);
        
        // INVISIBLE keeps the label's space, so the row's layout does not move when the flag
        // changes.
        if (dictInfo.hasNewVersion) {
            holder.newVersionView.setVisibility(View.VISIBLE);
        } else {
            holder.newVersionView.setVisibility(View.INVISIBLE);
        }

        // Expanded rows show the detail area and the collapse icon. A collapsed row sets its
        // scrolled flag again, so the scroll listener may adjust it the next time it is expanded.
        if (mExpandedList.get(position)) {
            holder.summaryLayout.setVisibility(View.GONE);
            holder.expandLayout.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.collapseIcon.setVisibility(View.VISIBLE);
        } else {
        	mScrolledMap.put(position, true);
            holder.summaryLayout.setVisibility(View.VISIBLE);
            holder.expandLayout.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.collapseIcon.setVisibility(View.GONE);
        }

        // The handlers capture position rather than the node, so they act on whichever entry sits
        // at that index when clicked.
        tempTask = holder;
        holder.updateButton.setOnClickListener(new View.OnClickListener () {
        	@Override
        	public void onClick(View v) {
        		// The flag is read at click time. The row switches to cancel plus an empty
        		// progress bar before the download request is made.
        		if (mDictList.get(position).file.hasNewVersion) {
		            tempTask.updateButton.setVisibility(View.INVISIBLE);
		            tempTask.cancelButton.setVisibility(View.VISIBLE);
		            tempTask.installingButton.setVisibility(View.INVISIBLE);
		            tempTask.progressBar.setVisibility(View.VISIBLE);
		            tempTask.progressBar.setProgress(0);
		            addDownloadDictTask(mDictList.get(position));
        		} else {
        			ToastUtil.makeText(mContext, R.string.cate_dict_has_no_new_version, Toast.LENGTH_SHORT).show();
        		}
           }
        });
        

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                if (mParentFragment != null) {
                    // Deleting is refused while any dictionary is being analyzed. Otherwise a
                    // settings broadcast is sent, and the fragment asks the download manager to
                    // delete the entry at this position.
                    if (mDictDataMgr.countAnalyzing()>0) {
                        ToastUtil.makeText(mContext, R.string.cate_dict_analysising, Toast.LENGTH_SHORT).show();
                    } else {	
                        SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 46);
                        mParentFragment.deleteDictAt(position);
                    }
                }
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		cancelDownloadDictTask(mDictList.get(position));
            }
        });
        
        // Downloading takes precedence over analyzing, and analyzing over pending. A downloading
        // row restores its bar from the stored progress, while a pending row starts at 0.
        if (mDictDataMgr.containsDownloading(mDictList.get(position))) {
            holder.updateButton.setVisibility(View.INVISIBLE);
            holder.updateDisabledButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.installingButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(dictInfo.progress);
        } else if (mDictDataMgr.containsAnalyzing(mDictList.get(position))) {
            holder.updateButton.setVisibility(View.INVISIBLE);
            holder.updateDisabledButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.installingButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (mDictDataMgr.containsPending(mDictList.get(position))) {
            holder.updateButton.setVisibility(View.INVISIBLE);
            holder.updateDisabledButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.installingButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
        } else {
        	// In the idle state, exactly one of the two update buttons is visible, chosen by
        	// hasNewVersion.
        	if (dictInfo.hasNewVersion) {
                holder.updateButton.setVisibility(View.VISIBLE);
                holder.updateDisabledButton.setVisibility(View.INVISIBLE);
        	} else {
                holder.updateButton.setVisibility(View.INVISIBLE);
                holder.updateDisabledButton.setVisibility(View.VISIBLE);
        	}
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.installingButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        // Records the bound view so the fragment's scroll listener can find the row by position.
        mItemMap.put(position, convertView);
        return convertView;
    }

    private void addDownloadDictTask(LexiconNode task) {
        mDictDownloaderMgr.startDownload(task);
    }

    private void cancelDownloadDictTask(LexiconNode task) {
        mDictDownloaderMgr.cancelDownload(task);
    }

    /**
     * Searches by file.id, not by code, and returns the first match, or null if there is none.
     */
    private LexiconNode findDictItem(String id) {
        int len = mDictList.size();
        for (int i = 0; i < len; i++) {
            if (mDictList.get(i).file.id.equals(id)) {
                return mDictList.get(i);
            }
        }
        return null;
    }

    /**
     * May return null, or a recycled view that now shows a different position.
     */
    public View getItemView(int pos) {
        return mItemMap.get(pos);
    }

    @Override
    public void handleDictDownloadProgress(String id, long total, long perPhase) {
        ViewHolder taskObj = mTaskMap.get(id);
        // Whole-percent progress from integer arithmetic: perPhase 250 of total 1000 gives 25000 /
        // 1000 = 25.
        int progress = (int)(perPhase*100/total);
        if (taskObj != null) {
            taskObj.progressBar.setProgress(progress);
        }
    }

    @Override
    public void handleDictDownloadStart(String id) {
        
    }
    
    /**
     * Hides the progress controls and shows the disabled update button. It then marks hasUpdate
     * and refreshes the list, so getView swaps in the downloaded node.
     */
    @Override
    public void handleDictDownloadSuccess(String id) {
        ViewHolder taskObj = mTaskMap.get(id);
        if (taskObj != null) {
            taskObj.progressBar.setProgress(100);
            taskObj.updateButton.setVisibility(View.INVISIBLE);
            taskObj.updateDisabledButton.setVisibility(View.VISIBLE);
            taskObj.cancelButton.setVisibility(View.INVISIBLE);
            taskObj.installingButton.setVisibility(View.INVISIBLE);
            taskObj.progressBar.setVisibility(View.INVISIBLE);
            taskObj.newVersionView.setVisibility(View.INVISIBLE);
            taskObj.hasUpdate = true;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Restores the update button on the row if it is visible. The failure toast appears even when
     * no row matches.
     */
    @Override
    public void handleDictDownloadFail(String id, int errorCode) {
        ViewHolder taskObj = mTaskMap.get(id);
        if (taskObj != null) {
            taskObj.updateButton.setVisibility(View.VISIBLE);
            taskObj.cancelButton.setVisibility(View.INVISIBLE);
            taskObj.installingButton.setVisibility(View.INVISIBLE);
            taskObj.progressBar.setVisibility(View.INVISIBLE);
        }
        ToastUtil.makeText(mContext, R.string.cate_dict_download_fail, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Resets the row the same way as a failure, but without a toast.
     */
    @Override
    public void handleDictDownloadCancel(String id) {
        ViewHolder taskObj = mTaskMap.get(id);
        if (taskObj != null) {
            taskObj.updateButton.setVisibility(View.VISIBLE);
            taskObj.cancelButton.setVisibility(View.INVISIBLE);
            taskObj.installingButton.setVisibility(View.INVISIBLE);
            taskObj.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the row to the installing state while the downloaded file is analyzed.
     */
    @Override
    public void handleDictAnalysisStart(String id) {
        ViewHolder taskObj = mTaskMap.get(id);
        if (taskObj != null) {
            taskObj.updateButton.setVisibility(View.INVISIBLE);
            taskObj.updateDisabledButton.setVisibility(View.INVISIBLE);
            taskObj.cancelButton.setVisibility(View.INVISIBLE);
            taskObj.installingButton.setVisibility(View.VISIBLE);
            taskObj.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses every other row, then flips this one, so at most one row is ever expanded. For
     * example, [F,T,F] with toggle(2) gives [F,F,T], while toggle(1) gives all false.
     */
    public void toggle(int position) {
        for (int index = 0; index < mExpandedList.size(); index++) {
            if (index != position) {
                mExpandedList.set(index, false);    
            }
        }
        mExpandedList.set(position, !mExpandedList.get(position));
        notifyDataSetChanged();
    }
    
    /**
     * Returns false for an empty list. Otherwise the index must be within the list.
     */
    public boolean getClick(int totalItemCollect) {
        if (mExpandedList.size()>0) {
            return mExpandedList.get(totalItemCollect);
        } else {
            return false;
        }
    }

	public LexiconNode getmUpdateMap(String code) {
		return mUpdateMap.get(code);
	}

	public void setmUpdateMap(String code, LexiconNode dictInfo) {
		this.mUpdateMap.put(code, dictInfo);
	}
}
