/*
 * Shows one page of a skin picker with two tiles, each made of an image, a name label, a selection
 * marker and a progress bar, inflated from a day or a night layout. setData maps a page index onto
 * two consecutive entries of a skin list and loads their previews scaled to 558x450. Slots with no
 * skin get a plus tile that opens the online skin screen. Tapping a skin that is not selected
 * shows its progress bar and starts a background skin change through SkinManager; any message that
 * comes back to the shared handler hides both bars and dismisses the toolboard. recycle frees the
 * loaded preview bitmaps.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.OnlineSkinPreviewActivity;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.io.File;
import java.util.List;

public class SkinPagerItemView extends FrameLayout {

	Context mContext;
	IQSParam mQSParem;
    SoundManager mSoundManager;
	private ImageView mSkinLeft = null;
	private ImageView mSkinRight = null;

	View mBtnLeft = null;
	View mBtnRight = null;
	View mProcessbarLeft = null;
	View mProcessbarRight = null;

	/**
	 * Static, so it is shared by every instance and reassigned on each setupViews call, from the
	 * font cache or else from the asset.
	 */
	private static Typeface mTypeface = null;
	private TextView mNameLeft = null;
	private TextView mNameRight = null;

	/**
	 * Kept in fields so that recycle can free them later.
	 */
	private Bitmap mBitmapLeft = null;
	private Bitmap mBitmapRight = null;

	/**
	 * This constructor leaves mQSParem and mSoundManager null, but the click listeners and
	 * getparentView dereference them, so pages that receive setData need the three-argument
	 * constructor.
	 */
	public SkinPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupViews();
	}

	public SkinPagerItemView(Context context, IQSParam param, SoundManager soundManager) {
		super(context);
		mContext = context;
        mQSParem = param;
        mSoundManager = soundManager;
		setupViews();
	}

	/**
	 * Stretches the image to exactly 558x450 unless it already has that size, scaling each axis on
	 * its own, so the aspect ratio is not kept; for example, 1116x900 gets scale factors 0.5 and
	 * 0.5. If the file is missing or cannot be decoded, decodeFile returns null, getHeight then
	 * throws, and the catch turns any exception into a null result.
	 */
	public static final Bitmap lessenUriImage(String pathName) {
		Bitmap bitMap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;

			// 加载图片
			bitMap = BitmapFactory.decodeFile(pathName, opts);

			// 如果达到要求，则不进行缩放
			if(bitMap.getHeight() != 450 || bitMap.getWidth() != 558){
				// 缩放到 558x450
				Matrix matrix = new Matrix();
				matrix.postScale(558.0f / bitMap.getWidth(), 450.0f / bitMap.getHeight());

				// 产生缩放后的Bitmap对象
				Bitmap resizeBitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);

				// The scaled copy is a new bitmap, so the source is recycled here and only the
				// copy is returned.
				bitMap.recycle();
				
				bitMap = resizeBitmap;
			}

		} catch (Exception e) {
			bitMap = null;
		}
		return bitMap;
	}

	/**
	 * The page index selects list slots index*2 and index*2+1, and remaining = list.size() -
	 * index*2 picks each tile's branch. With a list of size 5: index 1 gives 3, so skins 2 and 3
	 * are shown; index 2 gives 1, so the left tile shows skin 4 and the right tile becomes the
	 * plus tile; index 3 gives -1, so the left tile is the plus tile and the right tile shows the
	 * smart icon with its marker hidden.
	 */
	public void setData(final List list, final int index) {

		// Passed to changeSkinInBackground; any message it receives hides both progress bars and the
		// toolboard.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mProcessbarLeft.setVisibility(View.INVISIBLE);
				mProcessbarRight.setVisibility(View.INVISIBLE);
				ToolboardManager.dismissBoard();
			};
		};

		if (list.size() - index * 2 > 0) {
			IMSkin skin = (IMSkin)list.get(index * 2);
			String previewPath = skin.mPreviewPath;
			// The selected skin is previewed from a fixed preview.png in the skin_path directory
			// instead of from its own mPreviewPath.
			if(skin.mChecked){
				previewPath = mContext.getString(R.string.skin_path) + File.separator + "preview.png";
			}
			mBitmapLeft = lessenUriImage(previewPath);
			// Replaces the last three characters with "jpg", so "a/b.png" becomes "a/b.jpg", which
			// only works for three-letter extensions. If both loads fail, the image view keeps its
			// layout image, but the name is still set.
			if(mBitmapLeft == null){//maybe exists jpg
				mBitmapLeft = lessenUriImage(previewPath.substring(0, previewPath.length()-3) + "jpg");
			}
			
			if(mBitmapLeft != null){
				mSkinLeft.setImageBitmap(mBitmapLeft);
				mSkinLeft.setContentDescription(((IMSkin)list.get(index * 2)).mSkinName);
			}
			mNameLeft.setText(((IMSkin)list.get(index * 2)).mSkinName);

			// 点击皮肤
			mSkinLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSoundManager.playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
					mProcessbarLeft.setVisibility(View.VISIBLE);
					mBtnLeft.setSelected(true);
					mBtnRight.setSelected(false);

					// getparentView returns null when neither the keyboard window nor the
					// candidate window is attached.
					SkinManager.getInstance(mContext).changeSkinInBackground(mContext, handler, ((IMSkin)list.get(index * 2)).mId, false, getparentView(), true);
				}
			});

			// Overrides the listener set just above, so tapping the active skin only plays the
			// click and closes the toolboard, without changing the skin again.
			if (((IMSkin)list.get(index * 2)).mChecked) {
				mBtnLeft.setSelected(true);
				mSkinLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mSoundManager.playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
						ToolboardManager.dismissBoard();
					}
				});
			}
		} else if (list.size() - index * 2 <= 0) {
            if(ToolboardConst.isNightSkin()){
                mSkinLeft.setImageResource(R.drawable.mine_plus_night);
            }
            else{
                mSkinLeft.setImageResource(R.drawable.mine_plus_normal);
            }
            mSkinLeft.setContentDescription("更多皮肤");
			mNameLeft.setVisibility(View.INVISIBLE);
			mSkinLeft.setOnClickListener(mNewSkinListener);
		}

		// The right tile needs at least two entries remaining from index*2.
		if (list.size() - index * 2 > 1) {
			IMSkin skin = (IMSkin)list.get(index * 2 + 1);
			String previewPath = skin.mPreviewPath;
			if(skin.mChecked){
				previewPath = mContext.getString(R.string.skin_path) + File.separator + "preview.png";
			}
			mBitmapRight = lessenUriImage(previewPath);
			if(mBitmapRight == null){//maybe exists jpg
				mBitmapRight = lessenUriImage(previewPath.substring(0, previewPath.length()-3) + "jpg");
			}
			if(mBitmapRight != null){
				mSkinRight.setImageBitmap(mBitmapRight);
				mSkinRight.setContentDescription(((IMSkin)list.get(index * 2 + 1)).mSkinName);
			}
			mNameRight.setText(((IMSkin)list.get(index * 2 + 1)).mSkinName);

			// 点击皮肤
			mSkinRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSoundManager.playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
					mProcessbarRight.setVisibility(View.VISIBLE);
					mBtnLeft.setSelected(false);
					mBtnRight.setSelected(true);

					SkinManager.getInstance(mContext).changeSkinInBackground(mContext, handler, ((IMSkin)list.get(index * 2 + 1)).mId, false, getparentView(), true);
				}
			});

			if (((IMSkin)list.get(index * 2 + 1)).mChecked) {
				mBtnRight.setSelected(true);
				mSkinRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mSoundManager.playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
						ToolboardManager.dismissBoard();
					}
				});
			}
		} else if (list.size() - index * 2 == 1) {
            if(ToolboardConst.isNightSkin()){
                mSkinRight.setImageResource(R.drawable.mine_plus_night);
            }
            else{
                mSkinRight.setImageResource(R.drawable.mine_plus_normal);
            }
			mNameRight.setVisibility(View.INVISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
			mSkinRight.setOnClickListener(mNewSkinListener);
		} else {
			mNameRight.setVisibility(View.INVISIBLE);
			mSkinRight.setImageResource(R.drawable.mine_icon_smart);
			mBtnRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The day or night layout is chosen once, when the view is built, so a later theme switch
	 * needs new views. The inflated tree is added as this FrameLayout's only child.
	 */
	private void setupViews() {

		mTypeface = QSFontPool.getTypefaceFromCache("QSIcon");
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/QSIcon.ttf");
		}

		LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext());
        View layout;
		if(ToolboardConst.isNightSkin()) {
            layout = inflater.inflate(R.layout.mine_skin_item_night, null);
        }
        else{
            layout = inflater.inflate(R.layout.mine_skin_item, null);
        }

		mSkinLeft = (ImageView) layout.findViewById(R.id.mine_pager_item_image_left);
		mSkinRight = (ImageView) layout.findViewById(R.id.mine_pager_item_image_right);
		mNameLeft = (TextView) layout.findViewById(R.id.mine_pager_item_name_left);
		mNameRight = (TextView) layout.findViewById(R.id.mine_pager_item_name_right);

		mBtnLeft = layout.findViewById(R.id.mine_pager_item_select_left);
		mBtnRight = layout.findViewById(R.id.mine_pager_item_select_right);

		mProcessbarLeft = layout.findViewById(R.id.mine_pager_item_processbar_left);
		mProcessbarRight = layout.findViewById(R.id.mine_pager_item_processbar_right);

		this.addView(layout);
	}

	/**
	 * Plus tile: closes the toolboard and IME window before opening OnlineSkinPreviewActivity. NEW_TASK
	 * lets it start from a non-Activity context.
	 */
	OnClickListener mNewSkinListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
            mSoundManager.playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
            ToolboardManager.dismissBoard();
            // The IME window is hidden through the platform object before the activity starts,
            // which needs mQSParem to be set.
            mQSParem.getPlatform().hideImeWindow();

            Intent intent = new Intent(mContext, OnlineSkinPreviewActivity.class);
            intent.putExtra(OnlineSkinPreviewActivity.TAG_DEFUALT_ONLINESKIN,
                    true);
            intent.putExtra(OnlineSkinPreviewActivity.BACK_PROCESS_EXIT_KEY,
                    true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DataLogger.getInstance().log(DataLogger.SKIN_SETTING_PLUS_CLICK);
            mContext.startActivity(intent);
		}
	};

	/**
	 * Returns the keyboard view if its window token exists and its binder is alive, otherwise the
	 * candidate view under the same test, otherwise null. The result is passed to
	 * changeSkinInBackground.
	 */
	public View getparentView() {
		View v = mQSParem.getViewManager().getKeyboardView();
		if (v != null) {
			IBinder token = v.getWindowToken();
			if (token != null && token.isBinderAlive()) {
				return v;
			}
		}
		v = mQSParem.getViewManager().getCandidateView();
		if (v != null) {
			IBinder token = v.getWindowToken();
			if (token != null && token.isBinderAlive()) {
				return v;
			}
		}
		return null;
	}

	public void reload() {
	}

	/**
	 * Each bitmap is recycled at most once and its field is cleared, and both image views are
	 * emptied so they stop referencing the bitmaps. setData must run again before the page shows
	 * previews.
	 */
	public void recycle() {
		if (mBitmapLeft != null && !mBitmapLeft.isRecycled()) {
			mBitmapLeft.recycle();
			mBitmapLeft = null;
		}
		if (mBitmapRight != null && !mBitmapRight.isRecycled()) {
			mBitmapRight.recycle();
			mBitmapRight = null;
		}
		mSkinLeft.setImageBitmap(null);
		mSkinRight.setImageBitmap(null);
	}
}
