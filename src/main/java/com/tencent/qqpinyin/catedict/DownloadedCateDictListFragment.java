/*
 * Shows the downloaded category dictionaries in a list, loaded from DownloadedDictProvider through
 * a CursorLoader and rebuilt from DownloadedDictStore on each resume. Both paths clear and refill
 * dictList and expandedList, which the adapter holds by reference. Each path inserts nodes at the
 * front and runs checkUpdate on each one. checkUpdate marks entries that have a newer catalog
 * version, or, for some setting values, a missing .scel file, and queues a node for the adapter's
 * update map. Item clicks toggle expansion, the scroll listener pulls an expanded row back down
 * when its top is hidden, and deletion goes through the download manager, which reports back
 * through a Handler.
 */
package com.tencent.qqpinyin.catedict;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedCateDictListFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private DownloadedCateDictListAdapter listAdapter;
    private List<LexiconNode> dictList;
    private ArrayList<Boolean> expandedList = null;
    private DownloadedDictStore dictDataMgr = null;
    private LexiconManager settingsMgr = null;
    private CateDictManager dictDownloaderMgr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dictDataMgr = DownloadedDictStore.getInstance(getActivity());
        settingsMgr = LexiconManager.getInstance();
        dictDownloaderMgr = CateDictManager.getInstance(getActivity());
    }

    /**
     * The shift happens only when the first visible row is expanded, its top is above the list
     * edge, and it has not been shifted since it last bound collapsed. In that case every visible
     * row moves down by the hidden amount, so a top of -40 moves each row down 40 pixels. The flag
     * is then cleared so the shift happens once.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			View it = null;
			it = listAdapter.getItemView(firstVisibleItem); 
			
			if (it != null && it.getTop() < 0 && 
					listAdapter.getClick(firstVisibleItem) &&
					listAdapter.getScrolledMap(firstVisibleItem)) {
				int deltX = 0 - it.getTop();
				for (int i = 0; i < visibleItemCount; i ++) {
					it = listAdapter.getItemView(firstVisibleItem + i);
					// setTop and setBottom exist from API 11. Older platforms apply the same
					// offset through layout.
					if (Build.VERSION.SDK_INT >= 11) {
					    it.setTop(it.getTop() + deltX);
					    it.setBottom(it.getBottom() + deltX);
					} else {
					    // below the 11
					    it.layout(it.getLeft(), it.getTop() + deltX, it.getRight(), it.getBottom() + deltX);
					}
				}
				listAdapter.setScolledMap(firstVisibleItem, false);
			} 
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created when there is no container to attach it to.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.downloaded_cate_dict_layout, container, false);
        listView = (ListView)view.findViewById(R.id.downloadedcatedictlist);  
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(0);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists are created once and handed to the adapter. Later loads clear and refill them
        // instead of replacing them, so the adapter keeps seeing the same objects.
        dictList = new ArrayList<LexiconNode>();
        expandedList = new ArrayList<Boolean>();

        listAdapter = new DownloadedCateDictListAdapter(getActivity(), dictList,  expandedList);
        listAdapter.mParentFragment = this;
        if (listView != null) {
            listView.setAdapter(listAdapter);
            listView.setOnScrollListener(scrollListener);
        }
        // Starts loader 0, whose results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        listAdapter.onResume();
        // Rebuilds from the store each time the fragment returns, which also re-runs the update
        // check.
        reloadDictList();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        listAdapter.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listAdapter.toggle(position);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            ToastUtil.makeText(getActivity(), "delect item", 0);
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * The download manager is given a Handler and the index, and the Handler's message carries
     * that index in what. The range check guards against a list that changed before the reply. The
     * entry is removed from the store database and from both lists at the same index, which keeps
     * the lists aligned.
     */
    public void deleteDictAt(int index) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what >= 0 && message.what < dictList.size()) {
                    LexiconNode delTask = dictList.get(message.what);
                    dictDataMgr.deleteDb(delTask);
                    dictList.remove(message.what);
                    expandedList.remove(message.what);
                    listAdapter.notifyDataSetChanged();
                }
            }
        };
        String dictName = dictList.get(index).file.name;
        dictDownloaderMgr.buildCellDict(getActivity(), handler, index, dictName);
    }
    
    /**
     * Compares version strings parsed as integers, so both must be numeric. For example, catalog
     * "5" against local "3" marks the entry and queues the catalog node. When the catalog has no
     * entry, only the file check applies, and the entry's own node is queued.
     */
    private void checkUpdate(LexiconNode node) {
    	if (node == null || node.file == null || settingsMgr == null) {
    		return;
    	}
    	int dictShowVersion = SettingsManager.getInstance().getDictShowVersion();
    	LexiconNode storeNode = settingsMgr.findLexicon(node.file.id);
        if (storeNode == null) {
        	// Same setting range as the check further down, applied to an entry the catalog does
        	// not know.
        	if (dictShowVersion > 0 && dictShowVersion <= 1991) {
        		String path = ReportParamBuilder.getScelCellDir() + node.file.name + ".scel";
        		File file = new File(path);
        		if (!file.exists()) {
            		node.file.hasNewVersion = true;
            		listAdapter.setmUpdateMap(node.file.code, 
            				node);
        		}
        	}
            return;
        }
        if (Integer.valueOf(storeNode.file.version).intValue() >
                Integer.valueOf(node.file.version)) {
        	// has update
        	node.file.hasNewVersion = true;
    		listAdapter.setmUpdateMap(node.file.code, 
    				storeNode);
        } else if (dictShowVersion > 0 && dictShowVersion <= 1991) {
        	// up to version 1991, a missing .scel file also counts as an update
    		String path = ReportParamBuilder.getScelCellDir() + storeNode.file.name + ".scel";
    		File file = new File(path);
    		if (!file.exists()) {
        		node.file.hasNewVersion = true;
        		listAdapter.setmUpdateMap(node.file.code, 
        				storeNode);
    		}
        }
    }
    
    /**
     * Rebuilds both lists from the store. Each entry is inserted at the front, so rows appear
     * newest first, in reverse of the store order. If the store is null, the lists stay empty.
     */
    private void reloadDictList() {
        dictList.clear();
        expandedList.clear();

        List<LexiconNode> dictList2  = null;
        dictList2 = dictDataMgr.getDicts();
        if(dictList2==null){
            return;
        }
        for (int i = 0, size = dictList2.size(); i<size ; i++) {
            LexiconNode task = dictList2.get(i);
            if(task==null || task.file==null){
                continue;
            }
            LexiconNode curnode=null;
            // A failed parser lookup is logged, and the entry is kept without a catalog value;
            // without a parsed catalogue it is kept the same way.
            try{
            	if (settingsMgr != null) {
            		curnode =settingsMgr.findLexicon(task.file.id);
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            // Only the catalog value is copied from the catalog node. Every other field keeps the
            // store's value.
            if(curnode!=null && curnode.file!=null && task.file!=null){
                task.file.catalogValue=curnode.file.catalogValue;
            }
            // Front insertion reverses the order. expandedList is appended instead, which is
            // harmless because every flag is false.
            dictList.add(0, task);
            expandedList.add(false);
            checkUpdate(task);
        }
        listAdapter.notifyDataSetChanged();
    }
    
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all rows and columns of the provider with no selection or sort order.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), DownloadedDictProvider.CONTENT_URI,
                null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        loadCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Also resets the store's dictionary set and refills it from the cursor, so the store and the
     * list hold the same nodes. Each row is read into a new node with an empty DictInfo.
     */
    public void loadCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        dictList.clear();
        expandedList.clear();
        dictDataMgr.clearDicts();
        
        while (cursor.moveToNext()) {
            LexiconNode task = new LexiconNode();
            task.file = new DictInfo();
            DownloadedDictStore.readFromCursor(task, cursor);
            dictList.add(0, task);
            expandedList.add(false);
            dictDataMgr.addDict(task);
            checkUpdate(task);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from this fragment so later delete clicks are ignored.
        if(listAdapter!=null){
            listAdapter.onDestory(); 
        }
        super.onDestroy();
    }
}
