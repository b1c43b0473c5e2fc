/*
 * Searches category dictionaries by keyword and lists the matching dictionary files, with a footer
 * that pages in more results. A search starts from the search button or the keyboard's search
 * action. Spaces are stripped from the query. With no network, the local lexicon tree is walked;
 * otherwise a SearchCatalogTask runs on a worker thread and reports back through a Handler. On
 * success the handler asks the shared DictListParser to load the first page, and the load-more
 * button asks it for further pages. matchedItems is the list shared with the adapter, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.catedict.SearchResultListAdapter;
import com.tencent.qqpinyin.catedict.DictListParser;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.task.SearchCatalogTask;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item-click and editor-action listener, so the keyboard's search key runs
 * the same flow as the search button.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {
    
    private LexiconManager settingsManager;
    /**
     * Category the offline search starts from; parseIntent sets it, so it must run before any
     * search.
     */
    private String dictCateNo;
    /**
     * Shared parser that holds the paging state; onCreate sets its page size to 10 before any
     * load.
     */
    private DictListParser dictSearcher;
    /**
     * Last submitted query with spaces removed; the result handler, load-more and the empty
     * message all read this value, not the live text field.
     */
    private String searchKeyword;
    /**
     * Backing list of the adapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list.
     */
    private ArrayList<LexiconNode> matchedItems;
    /**
     * Rebuilt for each online search; it is created on the UI thread, so the worker thread's
     * messages are handled there.
     */
    private Handler searchHandler = null;
    
    private TextView emptyTextView;
    private View emptyView;
    private ListView resultListView;
    private View footerView;
    private View loadingView;
    private ImageView backButton;
    private TextView searchButton;
    private EditText queryEditText;
    private View loadMoreProgress;
    private View loadMoreButton;
    private ImageView clearButton;
    private SearchResultListAdapter resultAdapter;
    
    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            SearchActivity.this.finish();
        }
    };
    
    private View.OnClickListener clearListener = new View.OnClickListener() {
        public void onClick(View v) {
            SearchActivity.this.queryEditText.setText("");
            SearchActivity.this.clearButton.setVisibility(View.GONE);
        }
    };
    
    /**
     * Hides the keyboard, then normalizes the query, e.g. "ab c" becomes "abc"; an empty result
     * stops here. Without network it falls back to the local tree search; otherwise it shows the
     * full-screen loading view until the handler hides it.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            SearchActivity.this.searchKeyword = SearchActivity.this.queryEditText.getText().toString();
            SearchActivity.this.searchKeyword = 
                SearchActivity.this.searchKeyword.replace(" ", "");
            if (SearchActivity.this.searchKeyword == null || SearchActivity.this.searchKeyword.equals(""))
                return;
            if (!DictConfigClient.isNetworkAvailable(SearchActivity.this)) {
                SearchActivity.this.runSearch();
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            SearchActivity.this.startSearchTask();
        }
    };
    
    /**
     * Footer states; setLoadMoreState acts only on NONE, LOADING and LOADMORE, so LOAD_FINISH
     * leaves the footer as it was.
     */
    enum LoadMoreState {
        LOAD_MORE_STATE_NONE,
        LOAD_MORE_STATE_LOADING,
        LOAD_MORE_STATE_LOADMORE,
        LOAD_MORE_STATE_LOAD_FINISH,
    };
    
    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        public void onClick(View v) {
            SearchActivity.this.loadMoreResults();
        }
    };
    
    /**
     * Shows the clear button only while the field has text. beforeTextChanged sees the text before
     * an edit and onTextChanged the text after it, so the later call decides: deleting the last
     * character ends with the button hidden.
     */
    private TextWatcher queryWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (SearchActivity.this.queryEditText.getText().toString().equals(""))  {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (SearchActivity.this.queryEditText.getText().toString().equals("")) {
                clearButton.setVisibility(View.GONE);
            }
            else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    
    /**
     * The page size and the empty matchedItems list must exist before initViews hands the list to
     * the adapter; parseIntent runs last to set the category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cate_dict_search);
        settingsManager = LexiconManager.getInstance();
        dictSearcher = DictListParser.getInstance();
        dictSearcher.setPageSize(10);
        matchedItems = new ArrayList<LexiconNode>();
        initViews();
        parseIntent(getIntent());
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        loadingView = findViewById(R.id.full_screen_loading);
        loadingView.setVisibility(View.GONE);
        // The footer is inflated without a parent and added before setAdapter; it holds both the
        // load-more button and its progress view.
        footerView = inflater.inflate(R.layout.sub_cate_dict_loadmore, null);
        loadMoreButton = footerView.findViewById(R.id.download);
        loadMoreProgress = footerView.findViewById(R.id.loading);
        resultListView = (ListView)findViewById(R.id.search_result_list);
        resultListView.addFooterView(footerView);
        resultListView.setOnItemClickListener(this);
        resultAdapter = new SearchResultListAdapter(this, matchedItems);
        resultListView.setAdapter(resultAdapter);
        // The list and the empty view both start hidden; the first search result decides which of
        // them appears.
        resultListView.setVisibility(View.GONE);
        queryEditText = (EditText)findViewById(R.id.search_query_edit_text);
        queryEditText.addTextChangedListener(queryWatcher);
        queryEditText.setOnEditorActionListener(this);
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(backListener);
        searchButton = (TextView)findViewById(R.id.search);
        searchButton.setOnClickListener(searchClickListener);
        
        emptyView = findViewById(R.id.result_empty);
        emptyTextView = (TextView)findViewById(R.id.result_empty_text);
        emptyView.setVisibility(View.GONE);
        
        loadMoreButton.setOnClickListener(loadMoreListener);
        
        clearButton  = (ImageView)findViewById(R.id.search_query_edit_delete_text);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clearListener);
    }
    
    /**
     * A reused instance stores the new intent so later getIntent calls see it, and the category is
     * read again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        parseIntent(intent);
    }
    
    private void parseIntent(Intent intent) {
        dictCateNo = intent.getStringExtra("searchDictCateNo");
        
        // The extra is overridden: the search always starts at category "0".
        dictCateNo = "0";
    }
    
    /**
     * Offline search: hides the footer and rebuilds matchedItems from the lexicon tree under
     * dictCateNo. It then shows either the list or the no-result message, which puts the keyword
     * between two string resources.
     */
    private void runSearch() {
        setLoadMoreState(LoadMoreState.LOAD_MORE_STATE_NONE);
        // With no settings manager there is nothing to search, so any non-empty keyword yields the
        // empty message.
        if (settingsManager == null) {
            matchedItems.clear();
            if ((searchKeyword == null) || (searchKeyword.equals(""))) {
                return;
            }
            resultListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            String notify = getString(R.string.cate_dict_search_result_prex)
            	+ this.searchKeyword + getString(R.string.cate_dict_search_result_append);
            emptyTextView.setText(notify);
        } else {
            matchedItems.clear();
            LexiconNode dictNode = settingsManager.getLexicon(dictCateNo);
            if (dictNode != null) {
                collectMatches(dictNode, searchKeyword);
            }
            // Notified right after the refill so the adapter's count matches the new list.
            resultAdapter.notifyDataSetChanged();
            
            if (matchedItems.size() == 0) {
                resultListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                String notify = getString(R.string.cate_dict_search_result_prex)
                	+ this.searchKeyword + getString(R.string.cate_dict_search_result_append);
                emptyTextView.setText(notify);
            } else {
                resultListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }            
        }
    }

    /**
     * Depth-first walk. A node of type TYPE_FILE is a leaf whose file name gets a plain substring
     * test, e.g. keyword "abc" matches "xabcy". Any other node recurses into its children in
     * order, so results follow tree order. A null node or null child list ends that branch.
     */
    private void collectMatches(LexiconNode node, String keyword) {
        if (node == null) {
            return;
        }
        if (node.type == LexiconManager.TYPE_FILE) {
            if (node.file.name.contains(keyword) && isNotMatched(node)) {
                matchedItems.add(node);
            }
        } else {
            List children = node.children;
            if (children != null) {
                for (int i=0; i<children.size(); ++i) {
                    collectMatches((LexiconNode) children.get(i), keyword);
                }
            }
        }
    }

    /**
     * Returns false when a file with the same id is already listed, so a file reached through
     * several branches appears once; the scan is linear over the current matches.
     */
    private boolean isNotMatched(LexiconNode node) {
        for (int i=0; i<matchedItems.size(); ++i) {
            if (matchedItems.get(i).file.id.equals(node.file.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the online search on a named worker thread and handles its result messages on the UI
     * thread.
     */
    private void startSearchTask() {
        searchHandler = new Handler (){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // The 2001 message carries a "path" in its data bundle, from which the parser
                // loads the first page. Old rows are cleared first; a null page leaves the list
                // empty with the list and empty-view visibility unchanged.
                case 2001:
                    loadingView.setVisibility(View.GONE);
                    matchedItems.clear();
                    resultAdapter.notifyDataSetChanged();
                    String path = msg.getData().getString("path");
                    ArrayList<LexiconNode> searchCateNodes = 
                        dictSearcher.loadDicts(path, searchKeyword);
                    if ((searchCateNodes != null)) {
                        if (searchCateNodes.size()>0) {
                            matchedItems.addAll(searchCateNodes);
                            resultAdapter.notifyDataSetChanged();
                            // Runs after addAll so the displayed count it compares includes this
                            // page.
                            updateLoadMoreState();
                            
                            resultListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        else {
                            showEmptyResult();
                        }
                    }
                    break;
                // Codes 2002, 2003 and 2004 all end in the empty message; unknown codes fall to
                // default and leave the loading view showing.
                case 2002:
                    showEmptyResult();
                    break;
                case 2003:
                    showEmptyResult();
                    break;
                case 2004:
                    showEmptyResult();
                    break;
                default:
                    break;
                }
            }
            
        };
        // The task gets the handler to post back to and the keyword as it was when the search
        // started.
        SearchCatalogTask task = new SearchCatalogTask(SearchActivity.this, searchHandler, searchKeyword);
        Thread thread = new Thread(task);
        thread.setName("searchCateDictXMLTask");
        thread.start();
    }
    
    /**
     * Shared empty-state display; it also hides the loading view, so it can end an online search.
     */
    private void showEmptyResult() {
        loadingView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);                        
        String notify = getString(R.string.cate_dict_search_result_prex)
            + this.searchKeyword + getString(R.string.cate_dict_search_result_append);
        emptyTextView.setText(notify);
    }

    private void setLoadMoreState(LoadMoreState state) {
        if (state == LoadMoreState.LOAD_MORE_STATE_NONE) {
            loadMoreButton.setVisibility(View.INVISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);
        }
        else if (state == LoadMoreState.LOAD_MORE_STATE_LOADMORE) {
            loadMoreButton.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);
        }
        else if (state == LoadMoreState.LOAD_MORE_STATE_LOADING) {
            loadMoreButton.setVisibility(View.INVISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the load-more button only while fewer items are shown than the parser's getCount().
     * E.g. with a count of 25 and pages of 10, the button stays after 10 and 20 items and goes at
     * 30. Zero shown items always hide it.
     */
    private void updateLoadMoreState() {
        int displayItems = matchedItems.size();
        int totalItems = dictSearcher.getCount();
        if (displayItems ==0 || displayItems>=totalItems)
            setLoadMoreState(LoadMoreState.LOAD_MORE_STATE_NONE);
        else
            setLoadMoreState(LoadMoreState.LOAD_MORE_STATE_LOADMORE);        
    }
    
    /**
     * Without network it only shows a centered toast and leaves the footer as it is. Otherwise it
     * asks the parser for the next page with a null path, unlike the first load, appends what
     * comes back and recomputes the footer.
     */
    private void loadMoreResults() {
        if (!DictConfigClient.isNetworkAvailable(this)) {
            Toast toast = ToastUtil.makeText(this, this.getString(R.string.no_network_message),Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;            
        }
        setLoadMoreState(LoadMoreState.LOAD_MORE_STATE_LOADING);
        ArrayList<LexiconNode> appendedItems = dictSearcher.loadDicts(null, searchKeyword);
        if (appendedItems != null) {
            matchedItems.addAll(appendedItems);
            resultAdapter.notifyDataSetChanged();
        }
        updateLoadMoreState();
    }
    
    /**
     * Handles only IME_ACTION_SEARCH and mirrors the search button. Returning true for it, even on
     * an empty query, consumes the action; other actions return false so default handling applies.
     */
    @Override
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
        if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            SearchActivity.this.searchKeyword = SearchActivity.this.queryEditText.getText().toString();
            SearchActivity.this.searchKeyword = SearchActivity.this.searchKeyword.replace(" ", "");
            if (SearchActivity.this.searchKeyword == null || SearchActivity.this.searchKeyword.equals("")) 
                return true;
            if (!DictConfigClient.isNetworkAvailable(this)) {
                runSearch();
                return true;
            }

            this.loadingView.setVisibility( View.VISIBLE );
            startSearchTask();
            return true;
        }

        return false;
    }
    
    /**
     * Lets the adapter release its resources before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (resultAdapter != null)
            resultAdapter.onDestory();
        super.onDestroy();
    };
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
    
}
