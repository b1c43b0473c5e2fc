/*
 * One page of the category pager: a list of a category's child dictionaries plus a load-more
 * footer. Setup runs in a fixed order: onCreateView inflates the list and footer,
 * onActivityCreated attaches the footer and an adapter over dictList, and onResume registers with
 * SubCateDictLoadManager. onResume then picks the footer state from whether a load is running and
 * how many items are held. loadMore starts a load for cateDict, and the load callbacks, filtered
 * by category id, either refill dictList from cateDict.children or restore the load-more button.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager page listing a category's children. A footer offers loading more while fewer items are
 * held than cateDict.number.
 */
public class SubCateDictFragment extends Fragment implements SubCateDictLoadManager.CateDictLoadListener {
    /**
     * NONE and LOAD_FINISH both remove the footer, LOADMORE shows the button, and LOADING shows
     * the spinner.
     */
    enum LoadMoreState {
        LOAD_MORE_STATE_NONE,
        LOAD_MORE_STATE_LOADING,
        LOAD_MORE_STATE_LOADMORE,
        LOAD_MORE_STATE_LOAD_FINISH
    }

    private SubCateDictListAdapter listAdapter;
    private LexiconNode cateDict;
    /**
     * The same list object lives for the fragment's whole life and is shared with the adapter, so
     * it is changed in place and never replaced.
     */
    private List<LexiconNode> dictList;
    private LoadMoreState loadState = LoadMoreState.LOAD_MORE_STATE_NONE;
    private SubCateDictLoadManager loadManager = null;
    private View footerView;
    private ListView listView;
    private View loadMoreButton;
    private View loadingView;
    Context context = null;

    public SubCateDictFragment() {
        dictList = new ArrayList<>();
    }

    /**
     * Copies into the existing list, so the adapter's reference to it stays valid. A fragment that
     * never gets a parent node has its footer removed in onResume.
     */
    public void setData(LexiconNode dictparent, List<LexiconNode> list) {
        dictList.clear();
        dictList.addAll(list);
        cateDict = dictparent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loadManager = SubCateDictLoadManager.getInstance(context);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        listView.addFooterView(footerView);

        listAdapter = new SubCateDictListAdapter(getActivity(), dictList);
        listView.setAdapter(listAdapter);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private void updateLoadState(LoadMoreState state) {
        if (state == LoadMoreState.LOAD_MORE_STATE_NONE) {
            listView.removeFooterView(footerView);
        } else if (state == LoadMoreState.LOAD_MORE_STATE_LOADMORE) {
            loadMoreButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        } else if (state == LoadMoreState.LOAD_MORE_STATE_LOADING) {
            loadMoreButton.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.LOAD_MORE_STATE_LOAD_FINISH) {
            listView.removeFooterView(footerView);
        }

        loadState = state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment is not placed in a layout, so no view is built.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.sub_cate_dict_fragment_layout, container, false);
        listView = (ListView) view.findViewById(R.id.catedictlist);

        footerView = inflater.inflate(R.layout.sub_cate_dict_loadmore, null);
        loadMoreButton = footerView.findViewById(R.id.download);
        loadingView = footerView.findViewById(R.id.loading);

        return view;
    }

    public void onResume() {
        super.onResume();
        // listAdapter is created in onActivityCreated, which runs before onResume.
        listAdapter.onResume();
        if (cateDict == null) {
            updateLoadState(LoadMoreState.LOAD_MORE_STATE_NONE);
            return;
        }
        // The listener is registered only while the fragment is resumed, so a finished load can be
        // missed. The state is therefore worked out again below from isLoading and the list size.
        loadManager.addListener(this);
        boolean loading = loadManager.isLoading(cateDict);
        if (loading) {
            updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOADING);
        } else {
            // For example, 20 held of a category number of 50 shows the button; 50 of 50 removes
            // the footer.
            if (dictList.size() < cateDict.number) {
                updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOADMORE);
            } else {
                updateLoadState(LoadMoreState.LOAD_MORE_STATE_NONE);
            }
        }
    }

    public void onPause() {
        super.onPause();
        listAdapter.onPause();
        loadManager.removeListener(this);
    }

    private void loadMore() {
        // With no network, only a centred toast shows and the footer state stays as it was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast messageTip = ToastUtil.makeText(context, context.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            messageTip.setGravity(Gravity.CENTER, 0, 0);
            messageTip.show();
            return;
        }

        // This avoids a second request for a category that is already loading.
        boolean loading = loadManager.isLoading(cateDict);
        if (loading) {
            return;
        }

        updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOADING);
        loadManager.startLoad(cateDict);
    }

    @Override
    public void handleCateDictLoadStart(String dictId) {

    }

    @Override
    public void handleCateDictLoadSuccess(String dictId) {
        // Every page registers with the same load manager, so each page ignores results for other
        // categories.
        if (!cateDict.id.equals(dictId)) {
            return;
        }

        // The list is refilled from the node's children, and the footer is removed after any
        // success, whatever the new count.
        dictList.clear();
        dictList.addAll(cateDict.children);
        updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOAD_FINISH);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleCateDictLoadFail(String dictId, int errorCode) {
        if (!cateDict.id.equals(dictId)) {
            return;
        }
        // After a failure the button returns so the user can try again.
        updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOADMORE);
        Toast messageTip = ToastUtil.makeText(context, context.getString(R.string.download_category_dict_fail_message),
            Toast.LENGTH_SHORT);
        // Codes 4 and 6, and any other code, all end with the same download-failure message.
        switch (errorCode) {
        case 4:
            messageTip = ToastUtil.makeText(context, context.getString(R.string.download_category_dict_fail_message),
                Toast.LENGTH_SHORT);
            break;
        case 6:
            messageTip = ToastUtil.makeText(context, context.getString(R.string.download_category_dict_fail_message),
                Toast.LENGTH_SHORT);
            break;
        default:
            break;
        }

        messageTip.setGravity(Gravity.CENTER, 0, 0);
        messageTip.show();
    }

    @Override
    public void handleCateDictLoadCancel(String dictId) {
        if (!cateDict.id.equals(dictId)) {
            return;
        }
        // A cancel restores the button without a toast.
        updateLoadState(LoadMoreState.LOAD_MORE_STATE_LOADMORE);
    }
}
