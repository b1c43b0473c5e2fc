/*
 * Binds search-result dictionary nodes to list rows that have download, cancel, progress,
 * installing and done controls, and keeps those rows in step with the shared CateDictManager. Each
 * bound row's ViewHolder is stored in mTaskMap under the dictionary file id it shows, so the
 * download callbacks, which only carry an id, can find the row on screen. Each callback also
 * writes progress or status onto the matching node in mDictList, so a row rebuilt later by getView
 * shows the same state. The owner must pair onResume and onPause, and call onDestory last, to
 * manage the listener registration.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultListAdapter extends BaseAdapter implements DictDownloadListener {
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<com.tencent.qqpinyin.settings.LexiconNode> mDictList;
    /**
     * Maps a dictionary file id to the holder last bound to it; a callback for an id with no entry
     * changes only the node data, not any row.
     */
    Map<String, ViewHolder> mTaskMap;
    private CateDictManager mDictDownloaderMgr = null;
    private DownloadedDictStore mDictDataMgr = null;

    public SearchResultListAdapter(Context context, ArrayList<com.tencent.qqpinyin.settings.LexiconNode> dicts) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDictList = dicts;
        mTaskMap = new HashMap<String, ViewHolder>();
        mDictDownloaderMgr = CateDictManager.getInstance(mContext);
        // Registration happens here as well as in onResume, so callbacks arrive from the moment
        // the adapter is built.
        mDictDownloaderMgr.addListener(this);
        mDictDataMgr = DownloadedDictStore.getInstance(mContext);
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (mDictList != null) ? mDictList.size() : 0;
    }

    public void onResume() {
        mDictDownloaderMgr.addListener(this);
    }

    public void onPause() {
        mDictDownloaderMgr.removeListener(this);
    }

    /**
     * clearListeners empties the shared manager's whole listener list, not just this adapter's
     * entry. After this call the adapter must not bind rows or show toasts, because both read
     * mContext.
     */
    public void onDestory() {
        mDictDownloaderMgr.clearListeners();
        mContext = null;
    }

    public Object getItem(int position) {
        return (mDictList != null) ? mDictList.get(position) : null;
    }

    /**
     * Ids are plain positions, so they are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = null;

        final ViewHolder holder;
        // A fresh row caches its child views in a holder and keeps it as the view tag, so recycled
        // rows skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            item = mInflater.inflate(R.layout.search_cate_dict_list_item, null);

            holder.titleView = (TextView) item.findViewById(R.id.title);
            holder.infoView = (TextView) item.findViewById(R.id.info);
            holder.progressBar = (ProgressBar) item.findViewById(R.id.downloadprogress);
            holder.finishIcon = (ImageView) item.findViewById(R.id.downloadfinish);

            holder.downloadButton = (TextView) item.findViewById(R.id.download);
            holder.installingView = (TextView) item.findViewById(R.id.installing);
            holder.cancelButton = (TextView) item.findViewById(R.id.downloadcancel);

            item.setTag(holder);

            holder.dictNo = mDictList.get(position).file.id;
            mTaskMap.put(holder.dictNo, holder);
        } else {
            item = convertView;
            holder = (ViewHolder) item.getTag();
            // A recycled row first drops its old id from mTaskMap, so callbacks for the dictionary
            // that scrolled away no longer change this row.
            mTaskMap.remove(holder.dictNo);
            holder.dictNo = mDictList.get(position).file.id;
            mTaskMap.put(holder.dictNo, holder);
        }

        // Rows alternate backgrounds: even positions use color 1 and odd positions use color 2.
        if (position % 2 == 0) {
            item.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background1_color));
        } else {
            item.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background2_color));
        }

        // Listeners are set again on every bind, because a recycled row must act on its new
        // position, not the old one.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the manager refuses another download, only the limit toast shows and the
                // row stays as it is. Otherwise the row switches to cancel plus a zero progress
                // bar before any progress callback arrives.
                if (mDictDownloaderMgr.canStartDownload()) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.installingView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    addDownloadDictTask(mDictList.get(position));
                } else {
                    Toast toast = ToastUtil.makeText(mContext, R.string.cate_dict_met_maxlimit, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is not reset here; handleDictDownloadCancel does that when the manager
                // reports the cancel.
                cancelDownloadDictTask(mDictList.get(position));
            }

        });

        DictInfo item_dict = mDictList.get(position).file;
        // The text is the label string, a space, and the word count; with wordNumber 3500 it reads
        // as the label followed by " 3500".
        String itemInfo = mContext.getString(R.string.cate_dict_num) + " " + item_dict.wordNumber;

        // The checks run in a fixed order: installed, downloading, pending, analyzing, and finally
        // not downloaded; the first match wins. Because rows are recycled, each branch must set
        // the visibility of the views it depends on.
        if (mDictDataMgr.containsDict(mDictList.get(position))) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (mDictDataMgr.containsDownloading(mDictList.get(position))) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Reads the percentage that handleDictDownloadProgress stored on the node, so a row
            // scrolled back into view resumes at the right point.
            holder.progressBar.setProgress(item_dict.progress);
        } else if (mDictDataMgr.containsPending(mDictList.get(position))) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
        } else if (mDictDataMgr.containsAnalyzing(mDictList.get(position))) {
            // INVISIBLE rather than GONE keeps the button's space, so the installing label does
            // not shift the layout.
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.titleView.setText(item_dict.name);
        holder.infoView.setText(itemInfo);

        return item;
    }

    private void addDownloadDictTask(com.tencent.qqpinyin.settings.LexiconNode dictInfo) {
        mDictDownloaderMgr.startDownload(dictInfo);
    }

    private void cancelDownloadDictTask(com.tencent.qqpinyin.settings.LexiconNode dictInfo) {
        mDictDownloaderMgr.cancelDownload(dictInfo);
    }

    /**
     * Linear scan over mDictList by file id; returns the first match, or null when the id belongs
     * to none of the search results.
     */
    private com.tencent.qqpinyin.settings.LexiconNode findDictItem(String dictNo) {
        com.tencent.qqpinyin.settings.LexiconNode dict = null;

        int len = mDictList.size();
        for (int i = 0; i < len; i++) {
            if (mDictList.get(i).file.id.equals(dictNo)) {
                dict = mDictList.get(i);
                break;
            }
        }

        return dict;
    }

    public final class ViewHolder {
        public TextView titleView;
        public TextView infoView;
        public ProgressBar progressBar;
        public ImageView finishIcon;

        public TextView downloadButton;
        public TextView installingView;
        public TextView cancelButton;

        public String dictNo;
    }

    @Override
    public void handleDictDownloadProgress(String dictId, long totalBytes, long rcvBytes) {
        ViewHolder holder = mTaskMap.get(dictId);
        // The multiplication happens in long arithmetic before the division. For example, 512000
        // received of 2048000 bytes gives 51200000 / 2048000 = 25.
        int progress = (int) (rcvBytes * 100 / totalBytes);
        if (holder != null) {
            holder.progressBar.setProgress(progress);
        }
        // The node is updated even when no row is bound to it, so getView can restore the
        // percentage later.
        com.tencent.qqpinyin.settings.LexiconNode dict = findDictItem(dictId);
        if (dict != null) {
            dict.file.progress = progress;
        }
    }

    @Override
    public void handleDictDownloadSuccess(String dictId) {
        ViewHolder holder = mTaskMap.get(dictId);
        if (holder != null) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        com.tencent.qqpinyin.settings.LexiconNode dict = findDictItem(dictId);
        if (dict != null) {
            // downloaded
            dict.file.status = 2;
        }
    }

    @Override
    public void handleDictDownloadFail(String dictId, int errCode) {
        ViewHolder holder = mTaskMap.get(dictId);
        if (holder != null) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);

            // The failure toast shows only when a row for this id is on screen.
            Toast toast = ToastUtil.makeText(mContext, R.string.cate_dict_download_fail, Toast.LENGTH_SHORT);
            toast.show();
        }
        com.tencent.qqpinyin.settings.LexiconNode dict = findDictItem(dictId);
        if (dict != null) {
            // not downloaded
            dict.file.status = 0;
        }
    }

    @Override
    public void handleDictDownloadCancel(String dictId) {
        ViewHolder holder = mTaskMap.get(dictId);
        if (holder != null) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.INVISIBLE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        com.tencent.qqpinyin.settings.LexiconNode dict = findDictItem(dictId);
        if (dict != null) {
            // not downloaded
            dict.file.status = 0;
        }
    }

    @Override
    public void handleDictDownloadStart(String dictId) {
        // Only the node status changes here; the row already switched to progress when the
        // download button was clicked.
        com.tencent.qqpinyin.settings.LexiconNode dict = findDictItem(dictId);
        if (dict != null) {
            // downloading
            dict.file.status = 1;
        }
    }

    @Override
    public void handleDictAnalysisStart(String dictId) {
        // The node status is left as it is; only a bound row switches to the installing label.
        ViewHolder holder = mTaskMap.get(dictId);
        if (holder != null) {
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.installingView.setVisibility(View.VISIBLE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
