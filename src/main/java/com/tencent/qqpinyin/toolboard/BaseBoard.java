/*
 * Base class for tool board panels that holds the context, IQSParam, board id, root view, sound
 * manager and custom skin parameters. The skin parameters come from SkinColorCenter at
 * construction. Subclasses inflate mView and call init, which loads the icon typeface. setViewSize
 * repaints the background when any size changes, choosing a plain color, a skin bitmap or the
 * current background rescaled. Several skin helpers branch on the mode value in mIniParams, and a
 * null mIniParams means no custom skin.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.custom_skin.CustomSkinIniParams;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.ImageUtil;

public class BaseBoard {
	/**
	 * The constructor assigns this again with the same call.
	 */
	protected Context mContext = QQPYInputMethodApplication
			.getApplictionContext();
	
	protected IQSParam mQSParam;

	protected int mId;
	protected View mView;
	
	
	protected ToolboardManager mToolboardManager = null;
	
	private CustomSkinIniParams mIniParams;
	
	/**
	 * The last sizes passed to setViewSize start at 0, so the first non-zero size triggers a
	 * repaint.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int mTotalHeight = 0;
	
	private static final String TAG = "BaseBoard";
	
	protected Typeface mTypeface;
	
	protected SoundManager mSoundManager;
	
	public BaseBoard(int id, ToolboardManager manager, IQSParam iQSParam) {
		this.mContext = QQPYInputMethodApplication.getApplictionContext();
		this.mToolboardManager = manager;
		this.mQSParam = iQSParam;
		this.mId = id;
		mSoundManager = SoundManager.getInstance(mContext);
		// If SkinColorCenter returns null, mIniParams stays null and the custom-skin checks return
		// false.
		initIniParams();
	}
	
	private void initIniParams() {
		SkinColorCenter msc = SkinColorCenter.getInstence(mContext);
		if(msc != null) {
			mIniParams = msc.getParams();
		}
	}
	
	public View getView() {
		return mView;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setViewSize(int width, int height, int totalHeight) {
		// Returns without work when all three sizes are unchanged, so repeated layout passes don't
		// rebuild bitmaps.
		if (width != mWidth || height != mHeight || totalHeight != mTotalHeight) {
			mWidth = width;
			mHeight = height;
			mTotalHeight = totalHeight;
			if (isCustomSkinBackgroundNeeded()) {
				if (isColorBg()) {
					mView.setBackgroundColor(getBackgroundColor());
				}else {
					Bitmap bitmap = getBackgroundBitmap();
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
						mView.setBackgroundDrawable(bd);
					}
				}
			} else {
				// Without custom skin parameters, the current background is re-rendered at the new
				// size, and a null result leaves the old background in place.
				Drawable drawable = mView.getBackground();
				Bitmap bitmap = ImageUtil.getKeyBoardBG(mContext, drawable,
						mWidth, mHeight, totalHeight);
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),
							bitmap);
					mView.setBackgroundDrawable(bd);
				}
			}
		}
	}

	public void init() {
		// Tries the shared font pool first, then loads the font from assets.
		mTypeface = mQSParam.getPoolMgr().getFontPool().getTypeface("fonts/QSIcon.ttf");
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/QSIcon.ttf");
		}
	}
	
	public void onWindowHidden() {
		
	}
	
	protected void initBackground() {

	}
	
	/**
	 * Returns true for any custom skin whose mode is not 1, and false without parameters.
	 */
	protected boolean isColorfulSkin() {
		if (mIniParams != null) {
			if (mIniParams.getmMode() == 1) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	protected boolean isColorfulSkinBorder() {
		if (mIniParams != null) {
			// Only modes 12 and 13 count.
			if (mIniParams.getmMode() == 12 || mIniParams.getmMode() == 13) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	protected boolean isCustomSkin() {
		if (mIniParams != null) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean isWallpaperSkin() {
		if (mIniParams != null) {
			if (mIniParams.getmMode() == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	protected boolean isCustomSkinBackgroundNeeded() {
		if (mIniParams == null) {
			return false;
		}
		return true;
	}

	/**
	 * Modes 10, 12 and 13 use a solid color. mIniParams must be non-null, which setViewSize
	 * ensures through isCustomSkinBackgroundNeeded.
	 */
	protected boolean isColorBg() {
		boolean ret = false;
		if (mIniParams.getmMode() == 12 || mIniParams.getmMode() == 10
				|| mIniParams.getmMode() == 13) {
			ret = true;
		}
		return ret;
	}
	
	protected Bitmap getBackgroundBitmap () {
			Bitmap bitmap = null;
			// Modes 1 and 11 rescale the view's current background using the stored sizes, and
			// other modes take ImageUtil's unsized keyboard background.
			if (mIniParams.getmMode() != 1 && mIniParams.getmMode() != 11) {
			bitmap = ImageUtil.getKeyBoardBG(mContext);
		} else {
			Drawable drawable = mView.getBackground();
			bitmap = ImageUtil.getKeyBoardBG(mContext, drawable, mWidth,
					mHeight, mTotalHeight);
		}
		return bitmap;
	}

	
	protected int getBackgroundColor() {
		// Modes 12 and 13 use the key background color, and every other mode uses the background
		// color.
		switch (mIniParams.getmMode()) {
		case 1:
		case 10:
		case 11:
			return mIniParams.getmBackgroundColor();
		case 12:
		case 13:
			return mIniParams.getmKeyBackgroundColor();
		default:
			return mIniParams.getmBackgroundColor();
		}
	}
	
	/**
	 * Returns black when there are no custom skin parameters.
	 */
	protected int getFontColor() {
		if (mIniParams != null) {
			return mIniParams.getmKeyNormalColor();
		} else {
			return Color.BLACK;
		}
	}
	
	protected int getSkinBackgroundColor() {
		int key = mIniParams.getmBackgroundColor();
		return key;
	}
	protected int getKeyBackgroundColor() {
		int key = mIniParams.getmKeyBackgroundColor();
		return key;
	}
	
	private static final String BUTTON_TEXT_PIN = "\ue0d3";
	private static final String BUTTON_TEXT_UNPIN = "\ue0d2";
	
}
