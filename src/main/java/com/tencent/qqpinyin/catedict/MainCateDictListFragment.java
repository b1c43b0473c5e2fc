/*
 * Fragment that lists dictionary categories and switches among three views: the list, a
 * full-screen loading view and a network error view. It chooses among them from network
 * availability, whether CateDictXmlManager is busy, and dictupdate broadcasts. The list is built
 * from the children of node "0" in LexiconManager, and the same ArrayList is handed to the
 * adapter, so reloadDictList refreshes the screen by editing it and notifying. The broadcast
 * receiver is registered in onCreate and unregistered in onDestroy. Tapping a row opens
 * SubCateDictActivity for that category.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;

import java.util.ArrayList;
import java.util.List;

public class MainCateDictListFragment extends Fragment implements OnItemClickListener {
	private MainCateDictListAdapter adapter;
	private ListView dictListView;
	private static final String[] defaultItems = new String[] {
		"item1",
		"item2",
		"item3"
	};

    private LexiconManager dictManager;
	private List<LexiconNode> dictList;
	private LexiconNode currentCateDict;
	/**
	 * Id of the root node whose children become the rows. onCreate sets it to "0".
	 */
	String cateDictNo;
	private View networkErrorView = null;
	private DictUpdateBroadcastReceiver dictUpdateReceiver = null;
	private IntentFilter intentFilter = null;
	private View retryButton = null;
	private Context context = null;
	/**
	 * Set false by event 3 and true by event 4. While false, event 1 reloads the data but leaves
	 * the error view showing.
	 */
	private boolean isDataReady = true;
	private View loadingView = null;
	private CateDictXmlManager xmlManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		context = getActivity();
		dictManager = LexiconManager.getInstance();
		cateDictNo = "0";
		dictList = new ArrayList<LexiconNode>();
		xmlManager = CateDictXmlManager.getInstance(getActivity());
		intentFilter = new IntentFilter("com.tencent.qqpinyin.action.dictupdate");
		dictUpdateReceiver = new DictUpdateBroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.tencent.qqpinyin.action.dictupdate")) {
					// A missing event_type counts as 1, a reload. Values other than 1 to 4 are
					// ignored.
					int eventType = intent.getIntExtra("event_type", 1);
					switch (eventType) {
					case 1:
						reloadDictList();
						if (isDataReady == true) {
							networkErrorView.setVisibility(View.GONE);
							dictListView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						}
						break;
					case 2:
						CateDictXmlManager.CateDictXmlManagerError error = CateDictXmlManager.CateDictXmlManagerError.ERROR_NONE;
				        int code = intent.getIntExtra("error_code", error.ordinal());
				        showErrorView(code);					
						break;
					case 3:			
						onDataPending();					
						break;
					case 4:						
						onDataReady();
						break;
					default:
						break;
					}
				}
			}
		};
		// Registered with the activity context so broadcasts arrive across every later lifecycle
		// step until onDestroy.
		context.registerReceiver(dictUpdateReceiver, intentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter gets the fragment's own dictList, so every reloadDictList refreshes it
		// without handing over a new list.
		adapter = new MainCateDictListAdapter(getActivity(), dictList);
		dictListView.setAdapter(adapter);
		adapter.setListView(dictListView);
        reloadDictList();        		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.cate_dict_main_listview, container, false);
		dictListView = (ListView)view.findViewById(android.R.id.list);
		dictListView.setOnItemClickListener(this);
		dictListView.setCacheColorHint(0);
		networkErrorView = view.findViewById(R.id.network_error);
		retryButton = networkErrorView.findViewById(R.id.network_error);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no network the tap does nothing and the error view stays. Otherwise the
				// loading view shows, the rows are emptied, and a new update is started whose
				// result arrives by broadcast.
				if (!DictConfigClient.isNetworkAvailable(context)) {
					return;
				}
				networkErrorView.setVisibility(View.GONE);
				dictListView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				dictList.clear();
				adapter.notifyDataSetChanged();
				CateDictXmlManager xmlManager = CateDictXmlManager.getInstance(context);
		        xmlManager.update();				
			}
		});
		loadingView = view.findViewById(R.id.full_screen_loading);
		return view;
	}
	
	@Override
	public void onResume() {  
		super.onResume(); 		
		if (!DictConfigClient.isNetworkAvailable(getActivity())) {
			networkErrorView.setVisibility(View.VISIBLE);
			dictListView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);	
		} else {	
			// Order matters: a running update shows loading even when old rows exist. Without rows
			// and without an update the error view is shown.
			if (xmlManager.isBusy()) {
				networkErrorView.setVisibility(View.GONE);
				dictListView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);			
			} else if (dictList.size() > 0) {
				networkErrorView.setVisibility(View.GONE);
				dictListView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);			
			} else {
				networkErrorView.setVisibility(View.VISIBLE);
				dictListView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);				
			}	
		}
		adapter.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		adapter.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(dictUpdateReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LexiconNode dict = dictList.get(position);
		Intent intent = new Intent(getActivity(), SubCateDictActivity.class);
		// The tapped category id goes to the sub-category screen under the "dictCataNo" extra.
		intent.putExtra("dictCataNo", dict.id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void reloadDictList() {	
		dictManager = LexiconManager.getInstance();
		if (dictManager == null)
			return;
		// The rows are rebuilt from scratch on each call. A null manager or a missing root leaves
		// the list unchanged and skips the notification.
		dictList.clear();
        currentCateDict = dictManager.getLexicon(cateDictNo);
        if (currentCateDict != null) {
        	dictList.addAll(currentCateDict.children);
        	for (int i = 0; i < dictList.size(); ++i) {
        		LexiconNode node = dictList.get(i);
        		if (node.id.equals("1")) {
        			dictList.remove(i);
        			// Steps the index back after a removal so the element that shifted into this
        			// slot is still checked.
        			--i;
        		} else {
            		// Summary is rebuilt from empty on each reload, so repeated reloads do not
            		// append twice.
            		node.summary = "";
            		List<LexiconNode> children = node.children;
            		if (children != null) {
            			for (int j = 0; j < children.size(); ++j) {
            				LexiconNode dictNode = children.get(j);
            				// Each child name is followed by a space. For example, children "A"
            				// and "B" give "A B ".
            				node.summary += dictNode.name;
            				node.summary += " ";
            			}
            		}
        		}		
        	}
        	adapter.notifyDataSetChanged();        	
        }				
	}
	
	/**
	 * Shows the error view in place of the list and the loading view.
	 */
	private void showErrorView(int errorCode) {
		networkErrorView.setVisibility(View.VISIBLE);
		dictListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}	
	
	private void onDataReady() {
		isDataReady = true;
	}
	
	/**
	 * Marks data as not ready and shows the error view until a later event changes it.
	 */
	private void onDataPending() {
		isDataReady =false;
		networkErrorView.setVisibility(View.VISIBLE);
		dictListView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
}
