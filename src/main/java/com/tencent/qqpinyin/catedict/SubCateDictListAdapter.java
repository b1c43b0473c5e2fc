/*
 * Binds a list of LexiconNode dictionaries to rows that show a name, a word count and a download
 * state, and turns download events from CateDictManager into row updates. getView picks each row's
 * state from DownloadedDictStore and keeps mTaskMap pointing from a dictionary id to the holder of
 * the row now showing it. The download and cancel buttons pass the row's node to CateDictManager,
 * which reports back through the DictDownloadListener methods. Those methods update the mapped row
 * when there is one and write progress or installState into the node. onResume and onPause attach
 * and detach the adapter as a listener.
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
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 二级分类词库列表的适配器
 *
 */
public class SubCateDictListAdapter extends BaseAdapter implements DictDownloadListener{
    
    /**
     * These are the backing rows; a null list gives no rows. The nodes belong to the caller, and
     * their file fields are written by the download callbacks below.
     */
    List<LexiconNode> mDictList;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private CateDictManager mDictDownloaderMgr = null;
    private DownloadedDictStore mDictDataMgr = null;
    
    // 词库ID到列表项的映射
    Map<String, DictItemHolder> mTaskMap;
    
    public SubCateDictListAdapter(Context context, List<LexiconNode> dictList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDictList = dictList;
        // Holds only rows bound by getView; when a row is recycled, it is remapped under the id it
        // now shows.
        mTaskMap = new HashMap<String, DictItemHolder>();
        mDictDownloaderMgr = CateDictManager.getInstance(mContext);
        mDictDataMgr = DownloadedDictStore.getInstance(mContext);
        // Registers at construction, so callbacks are received before any onResume call.
        mDictDownloaderMgr.addListener(this);
    }
    
    /**
     * 列表页面暂停/启动监听
     * */
    public void onResume(){
        mDictDownloaderMgr.addListener(this);
    }
    
    /**
     * While paused, events change neither rows nor node fields. When getView next binds the rows,
     * they rely on DownloadedDictStore and the stored node progress.
     */
    public void onPause(){
        mDictDownloaderMgr.removeListener(this);
    }
    
    /**
     * Caches a row's child views and the id of the dictionary the row currently shows, so a
     * callback carrying a task id can reach the right widgets.
     */
    public final class DictItemHolder {        
        public TextView titleView;        // 词库名称
        public TextView infoView;       // 词库数量信息
        public ProgressBar progressBar; // 下载进度条
        public ImageView downloadFinishIcon; // 下载完成
        public TextView downloadButton; // 下载按钮
        public TextView cancelButton;   // 取消按钮
        public TextView installingText; // 安装中
        public String dictId;           // 词库ID
    }
    
    @Override
    public int getCount() {
        
        // A null list yields zero rows rather than an exception.
        if(mDictList != null){
            return mDictList.size();
        }
        
        return 0;
    }

    @Override
    public Object getItem(int index) {
        
        if(mDictList != null){
            return mDictList.get(index);
        }
        
        return null;
    }

    @Override
    public long getItemId(int index) {
        
        // The position doubles as the id, so ids change if the list is reordered.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        DictItemHolder clickHolder = null;
        
        // A new row inflates its views once and keeps the holder as the view tag; a recycled row
        // reuses that tag.
        if (convertView == null) {
            
            clickHolder = new DictItemHolder();
            convertView = mInflater.inflate(R.layout.sub_cate_dict_desc_list_item, null);
            clickHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            clickHolder.infoView = (TextView) convertView.findViewById(R.id.info);
            clickHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.downloadprogress);
            clickHolder.downloadFinishIcon = (ImageView) convertView.findViewById(R.id.downloadfinish);
            clickHolder.downloadButton = (TextView) convertView.findViewById(R.id.download);
            clickHolder.cancelButton = (TextView) convertView.findViewById(R.id.downloadcancel);
            clickHolder.installingText = (TextView) convertView.findViewById(R.id.installing);
            convertView.setTag(clickHolder);
            
            String dictId = mDictList.get(position).file.id;
            clickHolder.dictId = dictId;
            mTaskMap.put(dictId, clickHolder);
        } else {
            clickHolder = (DictItemHolder) convertView.getTag();
            // A recycled row first drops the id it showed before, so callbacks for that dictionary
            // stop touching it, then registers under its new id. If two rows carry the same id,
            // the later put wins.
            mTaskMap.remove(clickHolder.dictId);
            
            String dictId = mDictList.get(position).file.id;
            clickHolder.dictId = dictId;
            mTaskMap.put(dictId, clickHolder);
        }
        
        // 背景色区别
        if (0 == (position % 2)) {
            // Even positions take the first background colour and odd ones the second; for
            // example, position 3 gives 3 % 2 = 1 and so the second colour.
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background1_color));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sub_cate_item_background2_color));
        }
        
        // holder当作final变量传递，才能在点击事件中使用
        final DictItemHolder holder = clickHolder;
        
        // 下载
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // canStartDownload guards the limit on concurrent downloads. When it passes, the
                // row switches to the in-progress look at 0% before the task is queued, without
                // waiting for any callback.
                if(mDictDownloaderMgr.canStartDownload()){          // 能下载
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.installingText.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    // position is captured at bind time. The listener is replaced on every bind,
                    // so a recycled row always queues the node it now shows.
                    addDownloadDictTask(mDictList.get(position));
                    
                    // 报表数据
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 45);       
                }else{
                    
                    // 已达到同时下载的上限
                    Toast addNewTip = ToastUtil.makeText(mContext, R.string.cate_dict_met_maxlimit, Toast.LENGTH_SHORT);
                    // Nothing is queued and the row keeps its download button.
                    addNewTip.show();
                }
            }
        });
        
        // 取消下载
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is not changed here; it changes when handleDictDownloadCancel arrives.
                cancelDownloadDictTask(mDictList.get(position));
            }
        });

        DictInfo item = mDictList.get(position).file;
        String dictName = mDictList.get(position).name;
        String dictTip = mDictList.get(position).summary;
        // States are tested in this order and the first match wins: installed, downloading,
        // waiting, installing, otherwise not installed. The choice comes from DownloadedDictStore,
        // not from the node's installState.
        if(mDictDataMgr.containsDict(mDictList.get(position))){
            
            // 下载完成/已安装
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadFinishIcon.setVisibility(View.VISIBLE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }else if (mDictDataMgr.containsDownloading(mDictList.get(position))){
            
            // 下载中
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Resumes at the percentage last stored on this node by handleDictDownloadProgress.
            holder.progressBar.setProgress(item.progress);
        }else if (mDictDataMgr.containsPending(mDictList.get(position))){
            
            // 等待下载
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // A queued task has no progress yet, so the bar starts at 0.
            holder.progressBar.setProgress(0);
        }else if(mDictDataMgr.containsAnalyzing(mDictList.get(position))){
            
            // 安装中
            holder.downloadButton.setVisibility(View.GONE);
            // No cancel button is offered while the dictionary is being installed.
            holder.cancelButton.setVisibility(View.INVISIBLE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }else{
            
            // 未安装
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        
        // 词库数量
        String dictCount = mContext.getString(R.string.cate_dict_num) + " " + item.wordCount;
        // The title comes from the DictInfo name, not the node's own name.
        holder.titleView.setText(item.name);
        holder.infoView.setText(dictCount);

        return convertView;
    }
    
    /**
     * 添加下载词库任务
     * 在外面确定数量是否超过了上限，这里只负责下载
     * @param node 节点信息
     */
    private void addDownloadDictTask(LexiconNode node){
        // Does not check the concurrent limit; callers must call canStartDownload first, as the
        // download button does.
        mDictDownloaderMgr.startDownload(node);
    }

    /**
     * 取消下载词库任务
     * @param node 节点信息
     */
    private void cancelDownloadDictTask(LexiconNode node){    // 取消正在下载的任务
        mDictDownloaderMgr.cancelDownload(node);
    }
    
    /**
     * 找dictItem
     * @param taskId 下载的任务ID，实际上就是节点的ID
     * @return LexiconNode
     */
    private LexiconNode findDictItem(String taskId){      // 找dicItem
        
        LexiconNode dictItem = null;
        // Scans the list in order and returns the first node whose file id equals taskId, or null
        // if none does; mDictList must be non-null here.
        int count = mDictList.size();
        for(int i = 0 ; i < count ; i++) {
            
            if(mDictList.get(i).file.id.equals(taskId)){
                dictItem = mDictList.get(i);
                break;
            }
        }
        
        return dictItem;
    }
    
    /**
     * Updates the mapped row's bar and stores the same percentage on the node, so getView can
     * restore the bar once the row is rebound.
     */
    @Override
    /**
     * UI显示下载的进度条
     * @param taskId 下载的任务ID，实际上就是节点的ID
     * @param total 总字节数
     * @param finished 完成的字节数
     */
    public void handleDictDownloadProgress(String taskId, long total, long finished) {
        
        DictItemHolder holder = (DictItemHolder) mTaskMap.get(taskId);
        // Multiplies before dividing, in long arithmetic, then casts to int; for example, finished
        // 512 of total 2048 gives 51200 / 2048 = 25. total must be nonzero, or the division throws
        // ArithmeticException.
        int progressVal = (int) (finished * 100 / total);
        if(holder != null) {
            holder.progressBar.setProgress(progressVal);
        }
        
        // 更新dicItem数据
        LexiconNode item = findDictItem(taskId);
        if (item != null) {
            item.file.progress = progressVal;
        }
        
    } 

    /**
     * Shows the finished icon on the mapped row and marks the node installed (2).
     */
    @Override
    /**
     * UI显示下载、安装完成
     * @param taskId 下载的任务ID，实际上就是节点的ID
     */
    public void handleDictDownloadSuccess(String taskId) {
        
        DictItemHolder holder = mTaskMap.get(taskId);
        if(holder != null) {     
            
            holder.progressBar.setProgress(100);
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadFinishIcon.setVisibility(View.VISIBLE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        
        // 更新dictItem数据
        LexiconNode dictItem = findDictItem(taskId);        
        if (dictItem != null) {
            dictItem.file.installState = 2;    // 0未安装 1正在安装 2已安装
        }
    }
    
    /**
     * Returns the mapped row to its download button and marks the node not installed (0). The
     * failure toast is shown only when the row is mapped, so a failure for a dictionary with no
     * bound row shows nothing.
     */
    @Override
    /**
     * UI显示下载失败
     * @param taskId 下载的任务ID，实际上就是节点的ID
     * @param errorCode 错误码
     */
    public void handleDictDownloadFail(String taskId, int errorCode) {
        
        DictItemHolder holder = mTaskMap.get(taskId);
        if (holder != null) {
            
            // UI更新
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            
            ToastUtil.makeText(mContext, R.string.cate_dict_download_fail, Toast.LENGTH_SHORT).show();
        }
        
        // 更新数据
        LexiconNode dictItem = findDictItem(taskId);
        if(dictItem != null){
            dictItem.file.installState = 0;    // 0未安装 1正在安装 2已安装
        }
    }

    /**
     * Resets the row the same way a failure does, but without a toast; installState goes back to
     * 0.
     */
    @Override
    /**
     * UI恢复到未下载状态
     * @param taskId 下载的任务ID，实际上就是节点的ID
     */
    public void handleDictDownloadCancel(String taskId) {
        
        DictItemHolder holder = mTaskMap.get(taskId);            
        if (holder != null) {
            
            // 恢复按钮默认显示
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.INVISIBLE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }             
         
        // 更新dictItem数据
        LexiconNode dictItem = findDictItem(taskId);        
        if (dictItem != null) {
            dictItem.file.installState = 0;    // 0未安装 1正在安装 2已安装
        }
    }

    /**
     * Only the node's installState changes here, to 1; no row is updated.
     */
    @Override
    /**
     * 更新dicItem状态为正在安装
     * @param taskId 下载的任务ID，实际上就是节点的ID
     */
    public void handleDictDownloadStart(String taskId) {
        
        LexiconNode dictItem = findDictItem(taskId);
        if(dictItem != null){
            dictItem.file.installState = 1;    // 0未安装 1正在安装 2已安装
        }
    }

    /**
     * Only the row changes, to the installing text; installState is not touched here.
     */
    @Override
    /**
     * UI显示安装中
     * @param taskId 下载的任务ID，实际上就是节点的ID
     */
    public void handleDictAnalysisStart(String taskId) {
        
        DictItemHolder holder = mTaskMap.get(taskId);
        if(holder != null) {
            
            // 显示安装中
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.installingText.setVisibility(View.VISIBLE);
            holder.downloadFinishIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
