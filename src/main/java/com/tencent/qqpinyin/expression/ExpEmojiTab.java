/*
 * Builds the paged emoji board of the expression panel. init loads the shared emoji list from
 * ExpConstUtil and creates one empty GridView per page. Later, setPageViewAdapter attaches a
 * cached GridViewAdapter to the requested page. The adapter builds its cells on demand: each page
 * shows 27 emoji slots plus a backspace key in the 28th cell, and slots past the end of the list
 * are filled with invisible delete keys. Tapping an emoji hands its ExpEmojiItemData to the
 * expression manager, and the delete keys remove either the last committed expression string or a
 * single character.
 */
package com.tencent.qqpinyin.expression;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.widget.RepeatButton.RepeatListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpEmojiTab extends ExpBasicTab {

	/**
	 * Asset folder that is joined with each item's mPicName to locate its picture.
	 */
	private final String FILEPATH = "expression/emoji";
	private final String EMOJI_INFO = "emoji.info";
	
	private boolean mIsPort;

	private float mScale = 0f;
	private final int GRID_COLUMN_NUM = 7;
	/**
	 * Caches adapters by page id, so revisiting a page reuses the adapter built the first time.
	 */
	private Map<Integer, GridViewAdapter> mID2AdapterMap = new HashMap<Integer, GridViewAdapter>();
	private boolean mIsNightSkin;
	private View.OnClickListener mDelListener = new View.OnClickListener() {	
		public void onClick(View v) {
			// If the text just before the cursor still equals the last committed expression
			// string, that whole string is deleted at once and the record is cleared. Otherwise a
			// single DEL key event is sent, for example when the string is empty or the user has
			// typed after it.
			String lastCode = mQSParam.getExpressionManager().getCommitString();
			DataLogger.getInstance().log(DataLogger.EXPRESSION_BOARD_KEY_DELETE_COUNT);
			if (lastCode.length() > 0 && mQSParam.getPlatform().getTextBeforeCursor(lastCode.length()).equals(lastCode)) {
				mQSParam.getPlatform().deleteSurroundingText(lastCode.length(), 0);
				mQSParam.getExpressionManager().setCommitString("");
			} else {
				mQSParam.getPlatform().simulateKey(KeyEvent.KEYCODE_DEL, 0, 3);
			} 
		}
	};
	
	private RepeatListener mRepeatListener = new RepeatListener() {
		// Each repeat tick re-fires the click, so holding a delete key keeps deleting; a tick
		// value of -1 is ignored.
		public void onRepeat(View paramView, long paramLong, int paramInt) {
			if (paramInt != -1)
				paramView.performClick();
		}
	};
	private IQSParam mIQSParam;
	
	public ExpEmojiTab(IQSParam param) {
		super(param);
		// Stored before init() because initViewList reads the keyboard and view managers through
		// this field.
		mIQSParam = param;
		init();
	}

	/*
	 * 初始化“删除键”，可以连续删除以及支持背景
	 */
	View initBackspaceBtn() {
		View view = null;
		String bgPath = "expression/";
		bgPath += mIsNightSkin ? "night-delete.png" : "day-delete.png";

		try {
			Bitmap bmp = BitmapFactory.decodeStream(mContext.getAssets().open(bgPath));
			ImageView imageApv = new ImageView(mContext);
			imageApv.setScaleType(ScaleType.CENTER_INSIDE);

			// Scaling runs only when mScale differs from exactly 1.0; the scaled copy replaces the
			// decoded bitmap, and the original is recycled.
			if (mScale == 1.0f) {
				imageApv.setImageBitmap(bmp);
			} else {
				Bitmap tmpBmp = ExpConstUtil.zoomBitmap(bmp, mScale);
				bmp.recycle();
				imageApv.setImageBitmap(tmpBmp);
			}
			

			RepeatView delKey = new RepeatView(mContext);

			if (mIsNightSkin) {
				delKey.setBackgroundResource(R.drawable.expression_night_item_bg_selector);
			} else {
				delKey.setBackgroundResource(R.drawable.expression_day_item_bg_selector);
			}

			delKey.setGravity(Gravity.CENTER);
			delKey.setClickable(true);
			delKey.setOnClickListener(mDelListener);
			// Fires the repeat listener every 50 ms while the key is held.
			delKey.setRepeatListener(mRepeatListener, 50);

			delKey.setGravity(Gravity.CENTER);
			delKey.addView(imageApv);

			view = delKey;

		} catch (IOException e) {
			e.printStackTrace();
			view = null;
		}

		// Returns null if the asset cannot be opened, so that grid cell gets no view.
		return view;
	}
	
	/*
	 * 初始化表情格子里空位处的隐藏删除键
	 */
	View initBlackBtn() {
		View view = null;

		try {
			String bgPath = "expression/";
			bgPath += "night-delete.png";
			Bitmap bmp = BitmapFactory.decodeStream(mContext.getAssets().open(bgPath));
			ImageView imageApv = new ImageView(mContext);
			imageApv.setScaleType(ScaleType.CENTER_INSIDE);

			if (mScale == 1.0f) {
				imageApv.setImageBitmap(bmp);
			} else {
				Bitmap tmpBmp = ExpConstUtil.zoomBitmap(bmp, mScale);
				bmp.recycle();
				imageApv.setImageBitmap(tmpBmp);
			}

			RepeatView delKey = new RepeatView(mContext);
			delKey.setGravity(Gravity.CENTER);
			delKey.setClickable(true);
			delKey.setOnClickListener(mDelListener);
			delKey.setRepeatListener(mRepeatListener, 50);
			delKey.setGravity(Gravity.CENTER);
			delKey.addView(imageApv);
			// Kept INVISIBLE so it still takes up its grid cell and keeps the layout aligned on
			// the last, partly filled page.
			delKey.setVisibility(View.INVISIBLE);

			view = delKey;
		} catch (IOException e) {
			e.printStackTrace();
			view = null;
		}

		return view;
	}
	
	List mItemDataList;
	private Map mItemDataMap;
	
    private void initData() {
        // Must run before initViewList and any adapter use, since both size their work from
        // mItemDataList.
        mItemDataList = ExpConstUtil.getInstance().getEmojiItemDataList();
        mItemDataMap = ExpConstUtil.getInstance().getEmojiItemDataMap();
    }

	/*
	 * 初始化表情每个格子，然后，对格子设置监听器。
	 */
	View initEmojiItem(int index) {
		View view = null;

		// Out-of-range indexes return null instead of throwing.
		if (index >= mItemDataList.size()) {
			return view;
		}

		ExpEmojiItemData itemData = (ExpEmojiItemData) mItemDataList.get(index);
		String emojiPath = FILEPATH + "/" + itemData.mPicName;
		
		try {
			Bitmap bmp = BitmapFactory.decodeStream(mContext.getAssets().open(emojiPath));
	
			ImageView imageApv = new ImageView(mContext);
			imageApv.setScaleType(ScaleType.CENTER_INSIDE);
	
			if (mScale == 1.0f) {
				imageApv.setImageBitmap(bmp);
			} else {
				Bitmap tmpBmp = ExpConstUtil.zoomBitmap(bmp, mScale);
				bmp.recycle();
				imageApv.setImageBitmap(tmpBmp);
			}
	
			LinearLayout layout = new LinearLayout(mContext);
	
			if (mIsNightSkin) {
				layout.setBackgroundResource(R.drawable.expression_night_item_bg_selector);
			} else {
				layout.setBackgroundResource(R.drawable.expression_day_item_bg_selector);
			}
	
			layout.setGravity(Gravity.CENTER);
			// The tag carries the item data that mEmojiItemListener reads back on click.
			layout.setTag(itemData);
			layout.setClickable(true);
			layout.setOnClickListener(mEmojiItemListener);
	
			layout.addView(imageApv);
	
			view = layout;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return view;
	}
			
	private View.OnClickListener mEmojiItemListener = new View.OnClickListener() {
		public void onClick(View v) {
			ExpEmojiItemData data = (ExpEmojiItemData) v.getTag();
			mQSParam.getExpressionManager().expEmojiCommit(data);
		}
	};
	
	private void initViewList() {
		mIsPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int num = mItemDataList.size();
		// 27 emojis per page
		int pageNum = (num + 27 - 1) / 27;
		for (int i = 0; i < pageNum; ++i) {
			GridView gridView = new GridView(mContext);
			gridView.setCacheColorHint(0);
			gridView.setNumColumns(GRID_COLUMN_NUM);
			gridView.setGravity(Gravity.CENTER);
			int VerticalSpacing = 0;
			int paddingTop = 0;
			// Spacing and top padding come from the candidate view height under method id 34, and
			// from the keyboard view height otherwise. Each is reduced by 55 times the smaller
			// scale factor. For example, with a portrait keyboard 600 px high and a factor of 1,
			// the spacing is 600 / 6 - 55 = 45 and the padding is (int)(92.3 - 55) = 37.
			if (mIQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
				if (mIsPort) {
					VerticalSpacing = (int) (mIQSParam.getViewManager().getCandidateView().getHeight() * 4.3f / 5 - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
					paddingTop = (int) (mIQSParam.getViewManager().getCandidateView().getHeight() * 4.3f / 5.5f - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
				} else {
					VerticalSpacing = (int) (mIQSParam.getViewManager().getCandidateView().getHeight() * 3.8f / 5 - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
					paddingTop = (int) (mIQSParam.getViewManager().getCandidateView().getHeight() * 3.8f / 5.5f - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
				}
			} else {
				if (mIsPort) {
					VerticalSpacing = (int) (mIQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 6 - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
					paddingTop = (int) (mIQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 6.5f - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
				} else {
					VerticalSpacing = (int) (mIQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 5.5f - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
					paddingTop = (int) (mIQSParam.getViewManager().getKeyboardView().getHeight() * 1 / 6.0f - Math.min(QSInputMgr.mAbsFactorX,
							QSInputMgr.mAbsFactorY) * 55);
				}
			}
			gridView.setPadding(0, paddingTop, 0, 0);
			gridView.setVerticalSpacing(VerticalSpacing);
			mViewList.add(gridView);
		}
	}
	
	class GridViewAdapter extends BaseAdapter {
		
		/**
		 * Index in mItemDataList of this page's first cell, plus the fixed number of cells on the
		 * page.
		 */
		int start = 0;
		int count = 0;
		
		public GridViewAdapter(int start, int count) {
			this.start = start;
			this.count = count;
		}
		
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			// Returns null for the padding slots past the end of the list.
			return (start + position >= mItemDataList.size()) ? null : mItemDataList.get(start + position);
		}

		public long getItemId(int position) {
			return start + position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// the 28th cell of each page is the backspace key
				if ((position + 1) / 28 == 1) {
					// Views are built only when convertView is null; a recycled view is returned
					// unchanged, with no position check.
					convertView = initBackspaceBtn();
				} else if (start + position >= mItemDataList.size()) {
					convertView = initBlackBtn();
				} else {
					convertView = initEmojiItem(start + position);
				}
			}
			return convertView;
		}
	}
	
	public void clearCache() {
		// Drops the pages and cached adapters; init() must run again before setPageViewAdapter can
		// index mViewList.
		mViewList.clear();
		mID2AdapterMap.clear();
	}
	
	@Override
	protected void init() {
		super.init();
		
		mViewList = new ArrayList();
		// Bitmaps are scaled by the smaller screen factor divided by 1.12, so they keep their
		// original size only when that factor is 1.12.
		mScale = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY) / 1.12f;
		mIsNightSkin = ToolboardConst.isNightSkin();
	    // initData must precede initViewList, which counts pages from mItemDataList.
	    initData();
	    initViewList();
	}
	
	@Override
	public void setPageViewAdapter(int pageId) {
	    GridViewAdapter adapter = null;
	    if (mID2AdapterMap.get(pageId) == null) {
            int num = mItemDataList.size();
            int pageNum = (num + 27 - 1) / 27;
            int start = 0;
            // 27 emojis plus the backspace key per page
            int count = 28;
            for (int i = 0; i < pageNum; ++i) {
                // Each page holds 27 emojis, so page i starts at i * 27. With 60 emojis, page 2
                // starts at 54: its positions 0 to 5 show emojis 54 to 59, positions 6 to 26 are
                // invisible keys, and position 27 is the backspace key.
                start = i * 28 - i * 1;
                if (i == pageId) {
                    break;
                }
            }
            adapter = new GridViewAdapter(start, count);
            mID2AdapterMap.put(pageId, adapter);
	    } else {
	        adapter = mID2AdapterMap.get(pageId);
	    }
	    
	    // Assumes pageId is below the page count built by initViewList.
	    GridView gridView = (GridView) mViewList.get(pageId);
	    gridView.setAdapter(adapter);
	}
}
