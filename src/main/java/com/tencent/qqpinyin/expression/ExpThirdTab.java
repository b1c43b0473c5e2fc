/*
 * Shows one downloaded expression pack as pages of 4x2 grids and sends the chosen picture to the
 * app being typed into. init parses the pack's JSON picture list into mItemDataList, dropping
 * entries whose files are missing, and initViewList then builds one GridView per eight items.
 * setPageViewAdapter builds and caches a GridViewAdapter for a page when that page is shown. The
 * shared touch listener turns touches into taps, long-press previews and drags. A long press comes
 * from a Timer whose task posts to a Handler, which calls itemLongClickListener. A tap ends in
 * commitExps, which picks a send path from the target app's package name.
 */
package com.tencent.qqpinyin.expression;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.thirdexp.ExpImageLoader;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpThirdTab extends ExpBasicTab {
	/**
	 * Set by initViewList from the screen factors; initItem uses it to decide whether decoded
	 * pictures need resizing.
	 */
	private float mScale = 0.0F;
	List mItemDataList = new ArrayList();
	private ExpInfo mExpInfo = null;
	/**
	 * Page index to the GridViewAdapter built for it, so each page's item range is worked out only
	 * once.
	 */
	private Map mID2AdapterMap;
	private boolean mIsPort;
	private static final int EXPRESSION_WEIXIN_CHAT_EDITOR_FLAG_MIN_VERSION = 440;
	private static final int EXPRESSION_WEIXIN_CHAT_EDITOR_FLAG_MIN_VERSION_QQ = 520;
	/**
	 * Pressed-cell background, picked in init from the night or light skin.
	 */
	int drawable = 0;
	private LayoutInflater mInflater;
	ExpGifWin mExpGifWin = new ExpGifWin();
	private boolean mIsNightSkin;
	/**
	 * isLong, prePosition, preView and data are shared by the touch listener and the long-press
	 * Handler; data is the item the Handler previews.
	 */
	boolean isLong = false;
	int prePosition = 0;
	View preView = null;
	ExpItem data = null;
	boolean isMove = false;
	/**
	 * Copy of the last ACTION_DOWN event; MOVE and UP measure their distance from it.
	 */
	MotionEvent mDownEvent;
	IQSParam mIQSParam;
	/**
	 * Only GridView pages are handled, and it always returns false so the grid still gets the
	 * event.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof GridView) {
				final GridView mGridView = (GridView) v;
				GridViewAdapter mGridViewAdapter = (GridViewAdapter) mGridView
						.getAdapter();
				final int start = mGridViewAdapter.getStart();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMove = false;
					if (mDownEvent != null) {
						mDownEvent.recycle();
					}
					// The framework reuses event objects, so the down event is copied, and the
					// previous copy is recycled first.
					mDownEvent = MotionEvent.obtain(event);
					isLong = false;
					// Cell index within the page plus the adapter's start gives the index into
					// mItemDataList.
					prePosition = start + getPosition(v, event);
					if (prePosition >= mItemDataList.size() || prePosition < 0) {
						return false;
					}
					data = (ExpItem) mItemDataList.get(prePosition);
					if (preView != null) {
						preView.setBackgroundResource(R.drawable.emoji_bg_normal);
					}
					// Finds the cell because initItem tags each cell view with its ExpItem.
					preView = mGridView.findViewWithTag(data);
					Handler h = new Handler();
					// The highlight waits 120 ms and is skipped if a move started first, so a
					// scroll does not flash the cell.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (preView != null && !isMove) {
								preView.setBackgroundResource(drawable);
							}
						}
					}, 120);
					startTimerTask();
					break;
				case MotionEvent.ACTION_MOVE:
					// The drag threshold is a twentieth of the grid height on either axis, e.g. 20
					// px for a 400 px grid; past it the long-press timer is cancelled.
					if (Math.abs((event.getRawY() - mDownEvent.getRawY())) > (mGridView
							.getHeight() / 20)
							|| Math.abs(event.getRawX() - mDownEvent.getRawX()) > (mGridView
									.getHeight() / 20)) {
						isMove = true;
						stopTimerTask();
						int position = start + getPosition(v, event);
						// Only during a long press does the preview follow the finger to the new
						// cell and move the highlight with it.
						if (prePosition != position && isLong) {
							prePosition = position;
							if (prePosition >= mItemDataList.size()
									|| prePosition < 0) {
								return false;
							}
							data = (ExpItem) mItemDataList.get(prePosition);
							mExpGifWin.openGifWin(mIQSParam, data);
							if (preView != null) {
								preView.setBackgroundResource(R.drawable.emoji_bg_normal);
							}
							preView = mGridView.findViewWithTag(data);
							if (preView != null) {
								preView.setBackgroundResource(drawable);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// A lift close to the down point commits the item, but itemClickListener
					// ignores it once a long press has fired.
					if (isConsideredSingleTap(mDownEvent, event)) {
						if (prePosition >= mItemDataList.size()
								|| prePosition < 0) {
							return false;
						}
						data = (ExpItem) mItemDataList.get(prePosition);
						itemClickListener(data);
					}
				// UP has no break, so a lift also runs this cleanup: the delayed highlight reset,
				// the closed preview and the stopped timer.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					if (preView != null) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (preView != null) {
									isMove = true;
									preView.setBackgroundResource(R.drawable.emoji_bg_normal);
								}
							}
						}, 120);
					}
					// Undoes the scroll lock that itemLongClickListener sets on the pager.
					mQSParam.getExpressionManager().getViewPager()
							.setScrollable(true);
					mExpGifWin.closeGifWin();
					stopTimerTask();
					break;
				}
			}
			return false;
		}
	};
	
	// Maps a touch point to the cell index of the 4x2 grid
	final int getPosition(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float width = (float) v.getWidth();
		float height = (float) v.getHeight();
		int p1;
		float p2 = width / 4;
		float p3 = height / 2;
		// Columns are a quarter of the width: at width 400, x=250 falls in 200..300, so p1=2; an x
		// past every column resets p1 to 0.
		for (p1 = 0; p1 <= 4; p1++) {
			if (x <= (p1 + 1) * p2 && x >= p1 * p2)
				break;
		}
		if (p1 > 4)
			p1 = 0;
		// Rows are half the height: at height 200, y=150 gives row 1, so cell 2+1*4=6; a y outside
		// both rows keeps row 0.
		for (int p4 = 0; p4 <= 2; p4++) {
			if (y <= (p4 + 1) * p3 && y >= p4 * p3)
				return p1 + p4 * 4;
		}
		return p1;
	}

	/**
	 * Builds one cell for a global item index and tags it with its ExpItem for the touch listener;
	 * an index past the list gives null.
	 */
	final View initItem(int position) {
		if (position >= mItemDataList.size())
			return null;
		ExpItem data = (ExpItem) mItemDataList.get(position);
		String picUrl = data.expPicUrl;
		String picText = data.expPicText;
		View view = mInflater.inflate(R.layout.expression_item, null);
		view.setTag(data);
		ImageView pic = (ImageView) view.findViewById(R.id.exp_itempic);
		final TextView text = (TextView) view.findViewById(R.id.exp_itemtext);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.exp_itempicbg);
		pic.setClickable(false);
		linearLayout.setClickable(false);
		// Checks the shared picture cache first; on a miss the file is decoded, resized when
		// mScale is not 1, and cached.
		Bitmap bmp = ExpConstUtil.getInstance().getExpBmpCache(picUrl);
		if (bmp == null) {
			if (QFile.exists(picUrl)) {
				bmp = BitmapFactory.decodeFile(picUrl);
				if (mScale != 1.0F) {
					Bitmap bmpZipped = ExpConstUtil.zoomBitmap(bmp, mScale, 180, 180);
					if (bmp != null)
						bmp.recycle();
					bmp = bmpZipped;
				}
				ExpConstUtil.getInstance().putExpBmpCache(picUrl, bmp);
			}
		}
		// With no picture, a toast asks the user to delete the pack and download it again, and the
		// cell stays blank.
		if (bmp == null) {
			ToastManager.getInstance(mIQSParam).show(
					"部分表情图片被删除，请删除表情包后重新下载！", 100);
		} else {
			pic.setImageBitmap(bmp);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 24);
			if (ToolboardConst.isNightSkin()) {
				text.setTextColor(0xffe1e4e7);
			} else {
				text.setTextColor(Color.BLACK);
			}
			text.setText(picText);
		}
		return view;
	}

	private void initViewList() {
		mIsPort = (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		int listsize = mItemDataList.size();
		// Both branches give the number of pages rounded up, e.g. 16 items make 2 pages, 17 make 3
		// and an empty list makes none.
		int gridViewsize = (listsize % 8 == 0) ? (listsize / 8 - 1) + 1
				: listsize / 8 + 1;
		for (int i = 0; i < gridViewsize; i++) {
			GridView gridView = new GridView(mContext);
			gridView.setCacheColorHint(0x00000000);
			gridView.setNumColumns(4);
			gridView.setGravity(Gravity.CENTER);
			int verticalSpacing;
			int padding;
			// The picture's scaled height of mScale*180 is subtracted from a share of the
			// candidate view height here and of the keyboard view height in the else branch.
			if (mIQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
				if (mIsPort == true) {
					mScale = Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) / 1.68F;
					verticalSpacing = (int) (mIQSParam.getViewManager()
							.getCandidateView().getHeight()
							* 10.75F / 8.0F - mScale * 180.0F);
					padding = (int) (mIQSParam.getViewManager()
							.getCandidateView().getHeight()
							* 10.55F / 8.0F - mScale * 180.0F);
				} else {
					mScale = Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) / 1.7F;
					verticalSpacing = (int) (mIQSParam.getViewManager()
							.getCandidateView().getHeight()
							* 9.45F / 8.0F - mScale * 180.0F);
					padding = (int) (mIQSParam.getViewManager()
							.getCandidateView().getHeight()
							* 9.25F / 8.0F - mScale * 180.0F);
				}
			} else {
				if (mIsPort == true) {
					mScale = Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) / 1.68F;
					// Example: keyboard 800 px high, mScale 0.5: spacing 800*2.1/8-90=120, padding
					// 800*2.2/8-90=130.
					verticalSpacing = (int) (mIQSParam.getViewManager()
							.getKeyboardView().getHeight()
							* 2.1F / 8.0F - mScale * 180.0F);
					padding = (int) (mIQSParam.getViewManager()
							.getKeyboardView().getHeight()
							* 2.2F / 8.0F - mScale * 180.0F);
				} else {
					mScale = Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) / 2.0F;
					verticalSpacing = (int) (mIQSParam.getViewManager()
							.getKeyboardView().getHeight()
							* 2.2F / 8.0F - mScale * 180.0F);
					padding = (int) (mIQSParam.getViewManager()
							.getKeyboardView().getHeight()
							* 2.2F / 8.0F - mScale * 180.0F);
				}
			}
			gridView.setPadding(0, padding, 0, 0);
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setSelector(mContext.getResources().getDrawable(
					R.drawable.emoji_bg_normal));
			// Every page shares one listener, which finds its page's offset through the grid's
			// adapter.
			gridView.setOnTouchListener(mOnTouchListener);
			mViewList.add(gridView);
		}
	}

	final void itemClickListener(ExpItem data) {
		// A long press sets isLong, so the lift that ends the preview sends nothing.
		if (!isLong) {
			commitExps(data);
		}
	}

	final void itemLongClickListener(ExpItem data) {
		mExpGifWin.openGifWin(mIQSParam, data);
		// Stops the pager from turning pages while the preview follows the finger.
		mQSParam.getExpressionManager().getViewPager().setScrollable(false);
		isLong = true;
	}

	/**
	 * WeChat and QQ get picture files and every other app gets the caption as bracketed text. The
	 * counting logs run on every path except the early return for a missing file.
	 */
	public void commitExps(ExpItem data) {
		EditorInfo editorInfo = mQSParam.getExpressionManager()
				.getEditorInfo();
		IWXAPI weixinApi = mQSParam.getExpressionManager().getWeixinApi();
		final String packageName = (editorInfo == null ? ""
				: editorInfo.packageName);
		DataLogger.getInstance().log(DataLogger.ONLINE_EXP_CLICK);
		if (packageName.equals("com.tencent.mm")) {
			int weixinVersion = ExpressionManager.getAppVersionName(mContext,
					"com.tencent.mm");
			if (data.isGif) {
				// Newer WeChat versions take the GIF path typed in as a string; older ones get an
				// emoji message through the WeChat SDK.
				if (weixinVersion >= EXPRESSION_WEIXIN_CHAT_EDITOR_FLAG_MIN_VERSION_QQ) {
					String filePath = data.expPicGifUrl;
					if (mQSParam != null && mQSParam.getPlatform() != null) {
						mQSParam.getPlatform().commitString(filePath);
					}
				} else {
					// send gif;
					String emojiGifPath = data.expPicGifUrl;
					String emoJiPngPath = data.expPicUrl;
					WXEmojiObject emoji = new WXEmojiObject();
					emoji.emojiPath = emojiGifPath;
					WXMediaMessage msg = new WXMediaMessage(emoji);
					msg.title = "Emoji Title";
					msg.description = "Emoji Description";
					// The thumbnail is the whole still picture read as bytes.
					msg.thumbData = WeinxinQQUtil.readFromFile(emoJiPngPath, 0,
							(int) new File(emoJiPngPath).length());
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("emoji");
					req.message = msg;
					req.scene = 0;
					weixinApi.sendReq(req);
				}
			} else {
				// Same split for still pictures: newer versions get the path returned by
				// ExpImageLoader.commitPic as text, older ones get an image share.
				if (weixinVersion >= EXPRESSION_WEIXIN_CHAT_EDITOR_FLAG_MIN_VERSION) {
					String filePath = data.expPicUrl;
					filePath = ExpImageLoader.getInstance().commitPic(filePath);
					if (mQSParam != null && mQSParam.getPlatform() != null) {
						mQSParam.getPlatform().commitString(filePath);
					}
				} else {
					String filePath = data.expPicUrl;
					File file = new File(filePath);
					// Without the file the method returns before decoding, so the WeChat counter
					// is not logged.
					if (!file.exists()) {
						Toast.makeText(mContext, "请检查图片是否存在",
								100).show();
						return;
					}
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(filePath);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.description = "";
					Bitmap bmp = BitmapFactory.decodeFile(filePath);
					// The thumbnail is half the picture's size on each side, e.g. 180x180 becomes
					// 90x90.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
							bmp.getWidth() / 2, bmp.getHeight() / 2, true);
					bmp.recycle();
					msg.thumbData = WeinxinQQUtil
							.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = 0;
					if (weixinApi != null) {
						weixinApi.sendReq(req);
					}
				}
			}
			DataLogger.getInstance().log(DataLogger.ONLINE_EXP_WEIXIN_CLICK);
		} else if (packageName.equals("com.tencent.mobileqq")) {
			DataLogger.getInstance().log(DataLogger.ONLINE_EXP_QQ_CLICK);
			// GIFs are shared from their own path, while still pictures first go through
			// commitQQPic.
			String filePath = data.isGif ? data.expPicGifUrl : data.expPicUrl;
			if (!data.isGif) {
				filePath = ExpImageLoader.getInstance().commitQQPic(filePath);
			}
			Intent intent = new Intent();
			intent.setPackage("com.tencent.mobileqq");
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_TEXT, data.expPicText);
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + filePath));
			// The activity is started from the input service, which has no task of its own, so a
			// new-task flag is needed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mQSParam.getPlatform().getService().startActivity(intent);
		} else {
			// Other apps get the caption in brackets, e.g. "smile" becomes "[smile]".
			String displayText = "[" + data.expPicText + "]";
			if (mQSParam != null && mQSParam.getPlatform() != null) {
				mQSParam.getPlatform().commitString(displayText);
			}
			mQSParam.getNotify().msgProc(6002, displayText, null);
			DataLogger.getInstance().log(DataLogger.ONLINE_EXP_OTHER_CLICK);
		}
	}

	private String buildTransaction(final String type) {
		// Gives the type followed by the current time in milliseconds, or the time alone when type
		// is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public ExpThirdTab(IQSParam iQSParam, ExpInfo expInfo) {
		super(iQSParam);
		mID2AdapterMap = new HashMap();
		// Both fields are set before init, which reads them to build the list and the pages.
		mIQSParam = iQSParam;
		mExpInfo = expInfo;
		init();
	}

	@Override
	protected void init() {
		super.init();
		mViewList = new ArrayList();

		// The skin is read once here, so the pressed background follows the skin in effect when
		// the tab is built.
		mIsNightSkin = ToolboardConst.isNightSkin();
		if (mIsNightSkin) {
			drawable = R.drawable.emoji_bg_night_skin;
		} else {
			drawable = R.drawable.emoji_bg_light_skin;
		}
		mInflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		try {
			// A null picList leaves the tab with no items and no pages.
			if (mExpInfo.picList != null) {
				JSONArray expPicArray = new JSONArray(mExpInfo.picList);
				for (int i = 0; i < expPicArray.length(); ++i) {
					JSONObject jsonObj = expPicArray.optJSONObject(i);
					ExpItem expData = new ExpItem();
					// getString throws when a key is missing, which ends parsing; items already
					// added are kept.
					expData.expPicGifUrl = jsonObj.getString("expPicGifUrl");
					expData.expPicText = jsonObj.getString("expPicText");
					expData.expPicUrl = jsonObj.getString("expPicUrl");
					expData.isGif = mExpInfo.isGif;
					// A GIF pack keeps an item only if both its GIF and its still file exist;
					// other packs need only the still file.
					if (expData.isGif) {
						if (QFile.exists(expData.expPicGifUrl)
								&& QFile.exists(expData.expPicUrl)) {
							mItemDataList.add(expData);
						}
					} else {
						if (QFile.exists(expData.expPicUrl)) {
							mItemDataList.add(expData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Pages are built last because their number depends on the filtered list size.
		initViewList();
	}

	protected Timer mTimer = null;
	protected TimerTask mTimerTask = null;
	protected boolean mTimerRunning = false;
	protected Handler mHandler = null;
	/**
	 * Squared tap radius: moves under 30 px count as a tap.
	 */
	private int mSingleTapSquare = 30 * 30;

	/**
	 * A fresh TimerTask is made for each press because a cancelled or finished task cannot be
	 * scheduled again.
	 */
	public void initTimer() {
		if (mHandler == null)
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					itemLongClickListener(data);
				}
			};
		mTimerTask = null;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Cleared before posting so stopTimerTask does not cancel a timer that has already
				// fired.
				mTimerRunning = false;
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};
	}

	public boolean isConsideredSingleTap(MotionEvent p1, MotionEvent p2) {
		// Example: moves of 20 and 20 px give 800 < 900, a tap; 25 and 20 give 1025, not a tap.
		final int deltaX = (int) p2.getX() - (int) p1.getX();
		final int deltaY = (int) p2.getY() - (int) p1.getY();
		return (deltaX * deltaX + deltaY * deltaY) < mSingleTapSquare;
	}

	@Override
	public void setPageViewAdapter(int index) {
		GridViewAdapter adapter = null;
		// Computed only on a page's first request, then reused from mID2AdapterMap.
		if (mID2AdapterMap.get(index) == null) {
			int listsize = mItemDataList.size();
			int itemcount = 0;
			int itemstart = 0;
			int prevstart = 0;
			int i = 0;
			// Walks pages eight items at a time: with 17 items, index 2 starts at 16 with a count
			// of 1.
			while (true) {
				// an index past the last page falls back to the last page
				if (i > listsize / 8) {
					itemstart = prevstart;
					break;
				}
				int nextstart = itemstart + 8;
				itemcount = nextstart > listsize ? listsize - itemstart : 8;
				if (i == index) {
					break;
				}
				i++;
				prevstart = itemstart;
				itemstart = nextstart;
			}
			adapter = new GridViewAdapter(itemstart, itemcount);
			mID2AdapterMap.put(index, adapter);
		} else {
			adapter = (GridViewAdapter) mID2AdapterMap.get(index);
		}
		// The adapter is cached even for an index with no grid, which only gets nothing attached.
		if (index >= 0 && index < mViewList.size()) {
			GridView grid = (GridView) mViewList.get(index);
			grid.setAdapter(adapter);
		}
	}

	/**
	 * Shows count items of mItemDataList starting at start, one page's slice.
	 */
	class GridViewAdapter extends BaseAdapter {
		int start = 0;
		int count = 0;

		public GridViewAdapter(final int istart, final int icount) {
			super();
			start = istart;
			count = icount;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int p1) {
			return (start + p1) >= mItemDataList.size() ? null : mItemDataList
					.get(start + p1);
		}

		@Override
		public long getItemId(int p1) {
			return start + p1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new cells are built, through initItem with the global index; a reused view is
			// returned as is.
			if (convertView == null) {
				View layout = initItem(position + start);
				return layout;
			} else {
				return convertView;
			}
		}

		public int getStart() {
			return start;
		}
	}

	public void startTimerTask() {
		try {
			initTimer();
			mTimer = new Timer();
			// Fires once after the system long-press timeout unless stopTimerTask cancels it
			// first.
			mTimer.schedule(mTimerTask, ViewConfiguration.getLongPressTimeout());
			mTimerRunning = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimerTask() {
		// The running flag keeps cancel off a Timer that was never created.
		if (mTimerRunning) {
			mTimer.cancel();
			mTimerRunning = false;
		}
	}
}
