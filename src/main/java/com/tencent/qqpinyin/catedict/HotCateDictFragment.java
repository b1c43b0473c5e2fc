/*
 * Shows the dictionaries under lexicon node 1.1 in a grid and opens a dialog with their details
 * and download controls when one is tapped. A broadcast receiver registered in onCreate and
 * removed in onDestroy listens for dict update events. Depending on the event, it reloads the list
 * or switches among the grid, the error view and the loading view. The dialog fills the single
 * shared itemHolder. While the dialog is open, downloadListener is registered with
 * CateDictManager, so download events for that dictionary redraw the holder's controls.
 * listVisible is cleared by a network error event and set again by event 4, and it decides whether
 * a reload may reveal the grid.
 */
package com.tencent.qqpinyin.catedict;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HotCateDictFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private DownloadedDictStore downloadManager = null;
	private CateDictManager dictController = null;
	private GridView gridView = null;
	private Context context = null;
	private Dialog dialog;
	private View errorView = null;
	
	private DictUpdateBroadcastReceiver updateReceiver = null;
	private IntentFilter updateFilter = null;
 	
	private View networkErrorRetry = null;

	private boolean listVisible = true;

	private View loadingView = null;
	/**
	 * Shared with listAdapter, so clearing or refilling it changes what the grid shows once the
	 * adapter is notified.
	 */
	private List<LexiconNode> dictList;
	private HotCateDictListAdapter listAdapter;
	private CateDictXmlManager xmlManager = null;
	private TextView dictNameView = null;
	/**
	 * One holder for the whole fragment, refilled by bindItem each time a dialog opens; its dictId
	 * is what the download listener matches events against.
	 */
	DictItemHolder itemHolder = new DictItemHolder();
	DictDownloadViewUpdater downloadListener = new DictDownloadViewUpdater();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity();
		downloadManager = DownloadedDictStore.getInstance(getActivity());
		dictController = CateDictManager.getInstance(getActivity());
		xmlManager = CateDictXmlManager.getInstance(getActivity());
		dictList = new ArrayList<LexiconNode>();
		listAdapter = new HotCateDictListAdapter(getActivity(), dictList);
		updateFilter = new IntentFilter("com.tencent.qqpinyin.action.dictupdate");
		// Registered without a handler, so onReceive runs on the main thread and may change views
		// directly.
		updateReceiver = new DictUpdateBroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(!action.equals("com.tencent.qqpinyin.action.dictupdate")){
					return;
				}

				// A missing event_type counts as 1, a reload. Event 1 reveals the grid only if no
				// network error event has arrived since the last event 4.
				int eventType = intent.getIntExtra("event_type", 1);
				switch(eventType){
				case 1:
					loadDictList();
					if(listVisible == true){
						errorView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
					break;
				case 2:
					CateDictXmlManager.CateDictXmlManagerError defaultErrorCode = CateDictXmlManager.CateDictXmlManagerError.ERROR_NONE; //默认无错误
					// A missing error_code defaults to the ordinal of ERROR_NONE.
					int errorCode = intent.getIntExtra("error_code", defaultErrorCode.ordinal());
					showLoadError(errorCode);
					break;
				case 3:
					showNetworkError();
					break;
				case 4:
					showListView();
					break;
				}
			}
		};
		// The handlers above use views that are assigned later, in onCreateView.
		context.registerReceiver(updateReceiver, updateFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// With no container nothing is inflated, and gridView, errorView and loadingView stay
		// null.
		if(container == null){
			return null;
		}
		View view = inflater.inflate(R.layout.hot_cate_dict_main, container, false);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		
		// A cache color hint of 0 makes the grid draw on a transparent background while scrolling.
		gridView.setCacheColorHint(0);
		errorView = view.findViewById(R.id.network_error);
		// findViewById also checks the view it is called on, so with the same id this returns
		// errorView itself, and the whole error view acts as the retry target.
		networkErrorRetry = errorView.findViewById(R.id.network_error);
		networkErrorRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the tap does nothing. Otherwise the old list is emptied and
				// the loading view shown before CateDictXmlManager is asked to update.
				if (DictConfigClient.isNetworkAvailable(context)) {
					errorView.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					dictList.clear();
					listAdapter.notifyDataSetChanged();
					CateDictXmlManager.getInstance(context).update();
				}
			}
		});
		loadingView = view.findViewById(R.id.full_screen_loading);
		// Besides being the grid's adapter, listAdapter is given references to the grid and to the
		// inflated root view.
		gridView.setAdapter(listAdapter);
		listAdapter.setGridView(gridView);
		listAdapter.setParentView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the grid already has listAdapter when the list is filled and
		// notified.
		loadDictList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks one view to show: the error view with no network, the loading view while
		// xmlManager is busy, the grid when dictList has entries, and the error view again when
		// the list is empty.
		if (!DictConfigClient.isNetworkAvailable(context)) {
			errorView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		} else {
			if (xmlManager.isBusy()) {
				errorView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			} else if (dictList.size() > 0) {
				errorView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			} else {
				errorView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		}
		
		listAdapter.onResume();
	}
	

	@Override public void onPause() {
		super.onPause(); listAdapter.onPause();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; a receiver left registered would keep the
		// fragment reachable from the context.
		context.unregisterReceiver(updateReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3)
	{
		// Ignores taps while a dialog is showing, because itemHolder and downloadListener serve
		// one dialog at a time.
		if (dialog !=null && dialog.isShowing()) {
			return;
		}
		Context mContext = getActivity();
		// Registered before the dialog opens and removed by its cancel and dismiss listeners, so
		// download events reach the holder only while the dialog exists.
		dictController.addListener(downloadListener);
		dialog = new Dialog(mContext,R.style.HotCateDictDialogStyle) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.hot_cate_dict_popup_item);
				// sizes[0] serves as the screen width for all three size calculations below.
				int[] sizes = ScreenAspectChecker.getScreenSize(mContext, false);
				int width = sizes[0];
				
				LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
				ImageView image = (ImageView) findViewById(R.id.image);
				ImageView image_mask = (ImageView)findViewById(R.id.image_mask);
				dictNameView = (TextView)findViewById(R.id.dictName);
				
				ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
				// Dialog width is 2.3/3 of the screen: a width of 1080 gives 828.
				layoutParams.width = (int) (2.3f*width/3);
				dialogLayout.setLayoutParams(layoutParams);
				
				layoutParams = image.getLayoutParams();
				// Image height keeps a 37.8:75 ratio to the screen width: 1080 gives (int)544.32 =
				// 544.
				layoutParams.height = (int) (width*37.8f/75);
				image.setLayoutParams(layoutParams);
				
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) image_mask.getLayoutParams();
				// Mode 0 is UNSPECIFIED, so measure yields the name view's natural height before
				// any layout pass.
				int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
				int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
				dictNameView.measure(widthSpec, heightSpec);
				int h = dictNameView.getMeasuredHeight();
				float density = mContext.getResources().getDisplayMetrics().density;
				// Mask height is the name's height plus 20dp, rounded: h 50 at density 3 gives
				// (int)(50 + 60 + 0.5) = 110.
				params.height = (int) (h + 20 * density + 0.5f);
				image_mask.setLayoutParams(params);
				
				
				
				// Fills itemHolder from the views inside dialogLayout for the tapped position.
				bindItem(position, dialogLayout);
				SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 43);
			}
		};
		// Back presses and outside touches cancel the dialog; cancelling also calls
		// notifyDataSetChanged so the grid rows redraw with the current download state.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				listAdapter.notifyDataSetChanged();
				dictController.removeListener(downloadListener);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dictController.removeListener(downloadListener);
			}
		});
		dialog.show();
	}

	/**
	 * Looks up every holder view under itemView, then sets the texts, the image and the visible
	 * download controls for dictList[position]. The click listeners capture only position and read
	 * dictList when tapped, so they act on whatever entry sits at that index at that moment.
	 */
	private void bindItem(final int position, View itemView)
	{
		// 初始化Holder
		itemHolder.image = (ImageView) itemView.findViewById(R.id.image);
		itemHolder.dictName = (TextView) itemView.findViewById(R.id.dictName);
		itemHolder.dictNum = (TextView) itemView.findViewById(R.id.dictNum);
		itemHolder.author = (TextView) itemView.findViewById(R.id.author);
		itemHolder.updateTime = (TextView) itemView.findViewById(R.id.updatetime);
		itemHolder.dictSize = (TextView) itemView.findViewById(R.id.dictsize);
		itemHolder.sample = (TextView) itemView.findViewById(R.id.itemsample);
		itemHolder.downloadProgress = (ProgressBar) itemView.findViewById(R.id.downloadprogress);
		itemHolder.downloadFinish = (TextView) itemView.findViewById(R.id.downloadfinish);
		itemHolder.download = (TextView) itemView.findViewById(R.id.download);
		itemHolder.downloadCancel = (TextView) itemView.findViewById(R.id.downloadcancel);
		itemHolder.installing = (TextView) itemView.findViewById(R.id.installing);
		itemHolder.dictId = dictList.get(position).file.dictId;
		
		String dictName = "";
		String dictNum = "";
		String author = "";
		String updatetime = "";
		String dictSize = "";
		String sample = "";
		
		DictInfo tempDictInfo = dictList.get(position).file;
		dictName = tempDictInfo.name;
		
		dictNum = context.getString(R.string.cate_dict_num) + " " + tempDictInfo.wordNum;
		
		author = context.getString(R.string.cate_dict_author) + " " + tempDictInfo.author;
		
		dictSize = context.getString(R.string.cate_dict_size) + " " + tempDictInfo.size;

		updatetime = context.getString(R.string.cate_dict_updatetime) + " " + tempDictInfo.updateTime;
		
		sample = context.getString(R.string.cate_dict_samples) + " " + tempDictInfo.wordSample;
		// A space is put after each enumeration comma, and then full-width ASCII forms become
		// half-width; the enumeration comma lies outside that range and stays as it is.
		sample = sample.replaceAll("、", "、 ");
		sample = toHalfWidth(sample);

		// States are checked in order: downloaded, downloading with its stored progress, pending
		// at 0, analyzing, and otherwise the download button; the first match decides which
		// controls are visible.
		if(downloadManager.containsDict(dictList.get(position))){
			itemHolder.download.setVisibility(View.INVISIBLE);
			itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
			itemHolder.downloadFinish.setVisibility(View.VISIBLE);
			itemHolder.installing.setVisibility(View.INVISIBLE);
			itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
		}else if(downloadManager.containsDownloading(dictList.get(position))){
			itemHolder.download.setVisibility(View.INVISIBLE);
			itemHolder.downloadCancel.setVisibility(View.VISIBLE);
			itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
			itemHolder.downloadProgress.setVisibility(View.VISIBLE);
			itemHolder.installing.setVisibility(View.INVISIBLE);
			itemHolder.downloadProgress.setProgress(tempDictInfo.downloadProgress);
		}else if(downloadManager.containsPending(dictList.get(position))){
			itemHolder.download.setVisibility(View.INVISIBLE);
			itemHolder.downloadCancel.setVisibility(View.VISIBLE);
			itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
			itemHolder.installing.setVisibility(View.INVISIBLE);
			itemHolder.downloadProgress.setVisibility(View.VISIBLE);
			itemHolder.downloadProgress.setProgress(0);
		}else if(downloadManager.containsAnalyzing(dictList.get(position))){
			itemHolder.download.setVisibility(View.INVISIBLE);
			itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
			itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
			itemHolder.installing.setVisibility(View.VISIBLE);
			itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
		}else{
			itemHolder.download.setVisibility(View.VISIBLE);
			itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
			itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
			itemHolder.installing.setVisibility(View.INVISIBLE);
			itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
		}
		
		itemHolder.download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When CateDictManager refuses a new download, a toast reports the limit and the
				// views stay as they are.
				if(dictController.canStartDownload()){
					itemHolder.download.setVisibility(View.INVISIBLE);
					itemHolder.downloadCancel.setVisibility(View.VISIBLE);
					itemHolder.installing.setVisibility(View.INVISIBLE);
					itemHolder.downloadProgress.setVisibility(View.VISIBLE);
					itemHolder.downloadProgress.setProgress(0);
					startDownload(dictList.get(position));
					SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 44);
				}else{
					ToastUtil.makeText(context, R.string.cate_dict_met_maxlimit, 0).show();
				}
			}
		});
		
		itemHolder.downloadCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelDownload(dictList.get(position));
			}
		});
	
		// Glide shows dict_default while loading and when loading fails; a null or empty URL sets
		// it directly.
		if(tempDictInfo.imageUrl != null && !tempDictInfo.imageUrl.equals("")){
			Glide.with(context)
				.load(tempDictInfo.imageUrl)
				.placeholder(R.drawable.dict_default)
				.error(R.drawable.dict_default)
				.into(itemHolder.image);
		}else{
			itemHolder.image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.dict_default));
		}
		
		itemHolder.dictName.setText(dictName);
		itemHolder.author.setText(author);
		itemHolder.dictNum.setText(dictNum);
		itemHolder.updateTime.setText(updatetime);
		itemHolder.dictSize.setText(dictSize);
		itemHolder.sample.setText(sample);
		
	}

	private void startDownload(LexiconNode dictInfo)
	{
		dictController.startDownload(dictInfo);
	}

	private void cancelDownload(LexiconNode dictInfo)
	{
		dictController.cancelDownload(dictInfo);
	}
	
	/**
	 * Rebuilds dictList from the children of node 1.1, skipping null children. If LexiconManager
	 * or the node is missing, the list is left empty and the adapter is not notified.
	 */
	public void loadDictList()
	{
		dictList.clear();
		LexiconManager staticParser = LexiconManager.getInstance();
		if(staticParser == null){
			return;
		}
		LexiconNode item = staticParser.getLexicon("1.1");
		LexiconNode child = null;
		if(item != null){
			List<LexiconNode> list = item.children;
			for(int i = 0; list!= null && i < list.size(); ++i ){
				child = list.get(i);
				if(child != null){
					dictList.add(child);
				}
			}
			listAdapter.setList(dictList);
			// Tells the adapter which category the list belongs to.
			listAdapter.mCateDictId = "1.1";
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only one instance exists per fragment; dictId identifies the dictionary the open dialog
	 * shows.
	 */
	private final class DictItemHolder
	{
		public String dictId;
		ImageView image;
		TextView dictName;
		TextView dictNum;
		TextView author;
		TextView dictSize;
		TextView updateTime;
		TextView sample;
		TextView downloadFinish;
		TextView download;
		TextView downloadCancel;
		TextView installing;
		ProgressBar downloadProgress;
	}
	
	
	/**
	 * Shows the same layout as the no-network state but leaves listVisible unchanged.
	 */
	private void showLoadError(int errorCode) {
		errorView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Only sets the flag; the grid becomes visible at the next reload event.
	 */
	private void showListView() {
		listVisible = true;
	}

	/**
	 * 网络错误
	 */
	private void showNetworkError() {
		// Clearing the flag keeps later reload events from revealing the grid until event 4
		// arrives.
		listVisible = false;
		errorView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Receives download events from CateDictManager while a dialog is open; the handlers that act
	 * change itemHolder only when showsDict matches.
	 */
	final class DictDownloadViewUpdater implements DictDownloadListener
	{
		/**
		 * Only events for the dictionary the shown row holds update the row.
		 */
		private boolean showsDict(String dictId)
		{
			return itemHolder != null && dictId != null && dictId.equals(itemHolder.dictId);
		}

		@Override
		public void handleDictDownloadStart(String dictId)
		{

		}

		@Override
		public void handleDictDownloadProgress(String dictId,
				long totalSize, long downloadSize)
		{
			if(showsDict(dictId)){
				// Long arithmetic keeps the product from overflowing before the division:
				// 3,145,728 of 8,388,608 bytes gives 314,572,800 / 8,388,608 = 37. totalSize must
				// be non-zero, since long division by zero throws ArithmeticException.
				int progress = (int) (downloadSize*100/totalSize);
				itemHolder.downloadProgress.setProgress(progress);
			}
		}

		@Override
		public void handleDictDownloadSuccess(String dictId)
		{
			if(showsDict(dictId)){
				// The bar is set to full first, and then it is hidden and only the finished label
				// is shown.
				itemHolder.downloadProgress.setProgress(100);
				itemHolder.download.setVisibility(View.INVISIBLE);
				itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
				itemHolder.downloadFinish.setVisibility(View.VISIBLE);
				itemHolder.installing.setVisibility(View.INVISIBLE);
				itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
			}
		}
	
		@Override
		public void  handleDictDownloadFail(String dictId, int errorType)
		{
			if(showsDict(dictId)){
				// Failure, like cancellation below, brings back only the download button so the
				// user can try again.
				itemHolder.download.setVisibility(View.VISIBLE);
				itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
				itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
				itemHolder.installing.setVisibility(View.INVISIBLE);
				itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
			}
		}
	
		@Override
		public void  handleDictDownloadCancel(String dictId)
		{
			if(showsDict(dictId)){
				itemHolder.download.setVisibility(View.VISIBLE);
				itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
				itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
				itemHolder.installing.setVisibility(View.INVISIBLE);
				itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
			}
		}
	
		@Override
		public void  handleDictAnalysisStart(String dictId)
		{
			// While the dictionary is being analyzed, only the installing label is visible.
			if(showsDict(dictId)){
				itemHolder.download.setVisibility(View.INVISIBLE);
				itemHolder.downloadCancel.setVisibility(View.INVISIBLE);
				itemHolder.downloadFinish.setVisibility(View.INVISIBLE);
				itemHolder.installing.setVisibility(View.VISIBLE);
				itemHolder.downloadProgress.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * U+3000 becomes an ASCII space, and U+FF01 to U+FF5E move down by 65248 (0xFEE0) to ASCII
	 * 0x21 to 0x7E: full-width A, 65313, becomes 65, 'A'. Every other character, including U+FF00
	 * and U+FF5F, passes through unchanged.
	 */
	private String toHalfWidth (String sour )
	{
		char [] ca = sour.toCharArray();
		for ( int i = 0 ; i < ca .length; ++ i ) {
			if (ca [i ] == '\u3000') {
				ca [i ] = ' ';
			} else if (ca [i ] > '\uFF00' && ca [i ] < '\uFF5F' ) {
				ca [i ] = ( char) (ca [i ] - 65248 );
			}
		}
		String returnString = new String (ca );
		return returnString ;
	}

}
