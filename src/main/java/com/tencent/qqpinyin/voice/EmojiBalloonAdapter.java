/*
 * Backs a row of emoji cells followed by one "more" text cell. The constructor picks up to six
 * emoji: recent ones that the platform and the current editor can show, then tops them up from the
 * "hot" group. It pads the list to six with nulls, decodes and scales each emoji into a square
 * icon, and appends a final null entry for the text cell. getView inflates one of two layouts
 * depending on whether the position is last, sizes each cell from the base widths times a screen
 * scale factor, and enables only the cell at selectPosition. An emoji bitmap is read from the
 * downloaded expression folder when its order is 1, otherwise from assets.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.PhraseGroup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiRecentTab;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.EmojiTab;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmojiBalloonAdapter extends BaseAdapter {

	/**
	 * Base widths in unscaled units; the constructor multiplies them by a screen scale factor.
	 */
	private static final int ITEM_WIDTH = 60;

	private static final int LAST_ITEM_WIDTH = 96;
	private static final int ITEM_HEIGHT = 76;

	Context mContext;
	SkinComponents mParam;
	ToolboardSkin mColorConfig;
	float scale;
	/**
	 * Parallel to the first six entries of mList; an entry is null where there is no emoji or
	 * decoding failed.
	 */
	ArrayList<Bitmap> bitmapList = new ArrayList<>();
	/**
	 * The only position drawn enabled; defaults to the first cell.
	 */
	int selectPosition = 0;
	int height;
	int width;
	int width2;
	private List<PhraseItem> mList ;
	public EmojiBalloonAdapter(SkinComponents paramSkin) {
		mParam = paramSkin;
		mContext = mParam.getContext();
		mColorConfig = SkinManager.getInstance().getToolboardConfig();
        scale = ScreenScaler.getMinScale();
		
		// Square icon edge in pixels, e.g. a scale of 1.5 gives 81.
		int iconSize = (int)(54 * scale);
		
	    boolean isFloatingKeyboard = FloatingKeyboardController.isFloatingEnabled();
	    int screenOrientation = mParam.getContext().getResources().getConfiguration().orientation;
	    // Any orientation other than portrait, including undefined, counts as landscape here.
	    boolean isLandscape = screenOrientation != Configuration.ORIENTATION_PORTRAIT;
        PointF scaleF = ScreenScaler.getScreenScale();
	    float charScaleX = scaleF.x;
	    float charScaleY = scaleF.y;
		
		// A docked keyboard in landscape uses the Y factor: with 1.2, width is 72 and width2 is
		// (int)115.2 = 115.
		if (isLandscape && !isFloatingKeyboard) {
			// 横屏
			width = (int) (charScaleY * ITEM_WIDTH);
			width2 = (int) (charScaleY * LAST_ITEM_WIDTH);
			
		} else {
			// 竖屏
			width = (int) (charScaleX * ITEM_WIDTH);
			width2 = (int) (charScaleX * LAST_ITEM_WIDTH);
		}
		
		mList = getRecentEmoji();
		// Pad to six emoji slots
		for (int i = mList.size(); i < 6; i++) {
			mList.add(null);
		}
		
		for(int i = 0 ;i < mList.size();i++){
			Bitmap bitmap = null;
			if(mList.get(i) != null){
				bitmap = getEmojiBitmap(mList.get(i));
			}
			
			// Only a present, unrecycled bitmap is scaled; otherwise the null or recycled value is
			// kept so indices stay aligned with mList.
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmapList.add(BitmapUtil.resizeBitmap(bitmap,iconSize,iconSize));
			}else{
				bitmapList.add(bitmap);
			}
		}
		// Trailing "more" item
		mList.add(null);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position gets its own view type, so a recycled view always comes from the same
		// layout and its holder fields match.
		return position == (mList.size()-1) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EmojiViewHolder holder = null;
		
		if(convertView == null){

			if(position == (mList.size()-1)){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_balloon_last_item_layout, parent,false);
				holder = new EmojiViewHolder(convertView);
				holder.textView.setTextColor(mColorConfig.getTextColor());
				GradientDrawable nomarlDrawable = DrawableFactory.createRoundedRect(mColorConfig.getItemBackgroundColor(), 8 * scale);
		        // The pressed state reuses the normal drawable, so pressing does not change the
		        // look.
		        GradientDrawable pressedDrawable = nomarlDrawable;
		        ColorDrawable disableDrawable = new ColorDrawable(Color.TRANSPARENT);
		        StateListDrawable drawable = DrawableFactory.createPressedEnabledSelector(nomarlDrawable, pressedDrawable, disableDrawable);
				DeprecatedViewHelper.setBackground(holder.textView, drawable);
				holder.rootView.getLayoutParams().width = width2;
				holder.textView.setText("更多");
				holder.textView.setVisibility(View.VISIBLE);
				holder.splitLine.setVisibility(View.VISIBLE);
			}else{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_balloon_item_layout, parent,false);
				holder = new EmojiViewHolder(convertView);
		        GradientDrawable nomarlDrawable = DrawableFactory.createRoundedRect(mColorConfig.getItemBackgroundColor(), 8 * scale);
		        GradientDrawable pressedDrawable = nomarlDrawable;
		        ColorDrawable disableDrawable = new ColorDrawable(Color.TRANSPARENT);
		        StateListDrawable drawable = DrawableFactory.createPressedEnabledSelector(nomarlDrawable, pressedDrawable, disableDrawable);
		        DeprecatedViewHelper.setBackground(holder.imageView, drawable);
				holder.rootView.getLayoutParams().width = width;
				holder.textView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				if(bitmapList.get(position) != null)
					holder.imageView.setImageBitmap(bitmapList.get(position));
			}
			
			convertView.setTag(holder);
		}else{
			holder =  (EmojiViewHolder)convertView.getTag();
		}
		
		// Only the selected position is enabled and every other cell is disabled, which changes
		// which drawable in the state list is shown.
		if(position == (mList.size()-1)){
			if(selectPosition == position){
				holder.textView.setEnabled(true);
			}else{
				holder.textView.setEnabled(false);
			}
		}else{
			// Set on every bind because a recycled view may still show another position's image; a
			// null entry clears it.
			holder.imageView.setImageBitmap(bitmapList.get(position));
			if(selectPosition == position){
				holder.imageView.setEnabled(true);
			}else{
				holder.imageView.setEnabled(false);
			}
		}

		return convertView;
	}

	/**
	 * No range check: a position outside the list leaves every cell disabled.
	 */
	public void setSelect(int position){
		selectPosition = position;
		notifyDataSetChanged();
	}
	
	public int getSelect(){
		return selectPosition;
	}

	
	/**
	 * Scans every group titled "smile" for code "1F604"; the break leaves only the inner loop, so
	 * a match in a later smile group replaces an earlier one, and null is returned when there is
	 * none.
	 */
	public static PhraseItem getSmileEmoji(SkinComponents param) {
		List<PhraseGroup> groups = param.getExpressionPanel().getEmojiManager().getCategories();
		if (groups == null) {			
			return null;
		}
		PhraseItem item = null;
		for (PhraseGroup phraseGroup : groups) {
            if (phraseGroup.getTitle().equals("smile")) {
                for (PhraseItem phraseItem : phraseGroup.getItems()) {
                	if (phraseItem.text.equals("1F604")) {
                		item = phraseItem;
        				break;
    				}
                }
            }
        }
		return item;
	}

	// Recently used emoji first, then filled up from the "hot" group
	private List<PhraseItem> getRecentEmoji() {
		final int maxCount = 6;
		final List<PhraseItem> hotList = new ArrayList<PhraseItem>();
		final List<PhraseItem> resultSet = new ArrayList<PhraseItem>();
		
		boolean forWeixin = ExpressionInputController.isWeixinEditor();
		boolean forQQ = ExpressionInputController.isQqEditor();
		int sdkversion = Build.VERSION.SDK_INT;
		List<PhraseGroup> groups = mParam.getExpressionPanel().getEmojiManager().getCategories();
		if(groups == null || groups.isEmpty()){
			return resultSet;
		}
		// Collects only supported hot items, stopping each group's scan at six; the merge below
		// caps the final result at six.
		for (PhraseGroup phraseGroup : groups) {
            if (phraseGroup.getTitle().equals("hot")) {
                for (PhraseItem phraseItem : phraseGroup.getItems()) {
                	if (EmojiTab.isEmojiSupported(sdkversion,forWeixin,forQQ,phraseItem)) {
                		hotList.add(phraseItem);
						if (hotList.size() >= maxCount) {
		        			break;
		        		}
    				}
                }
            }
        }
		
		EmojiRecentsManager recentsManager = EmojiRecentsManager.getInstance(mContext);
		if (!CollectionUtils.isEmpty(recentsManager)) {
			AssetManager am = mContext.getAssets();

			for (PhraseItem item : recentsManager) {
				// Order 1 marks an emoji stored in the expression folder, as getEmojiBitmap reads
				// it.
				if (item.order == 1) {
					String emojiPath = ExpressionInputController.getExpFolder() + item.code;
					File emojiFile = new File(emojiPath);
					if (!emojiFile.exists()) {
						// Fall back to the bundled asset when the downloaded file is gone
						String assetPath = "expression/emoji/" + item.code;
						if (EmojiRecentTab.assetExists(am, assetPath)) {
							// Changes the shared recent item so that getEmojiBitmap then loads it
							// from assets.
							item.order = 0;
						} else {
							continue;
						}
					}
				}
				
				if (!EmojiRecentTab.isEmojiSupported(sdkversion,forWeixin,forQQ,item)) {
					continue;
				}
				resultSet.add(item);
				if (resultSet.size() >= maxCount) {
        			break;
        		}
			}
		}
		
		// Tops up with hot items not already present, e.g. four usable recents take the first two
		// new hot items.
		for (PhraseItem phraseItem : hotList) {
			if (resultSet.size() >= maxCount) {
				break;
			}
			if (!resultSet.contains(phraseItem)) {
				resultSet.add(phraseItem);
			}
		}
		return resultSet;
	}

	/**
	 * Returns null when the asset cannot be opened or the data does not decode.
	 */
	public Bitmap getEmojiBitmap(PhraseItem item){
		String url = "expression/emoji/" + item.code;
		if (item.order == 1) {
			url = ExpressionInputController.getExpFolder() + item.code;
		}
		Bitmap bitmap = null;
		try {
			if(item.order == 1){
				bitmap = BitmapFactory.decodeFile(url);
			}else{
				bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(url));
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public class EmojiViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;

		View splitLine;

		TextView textView;

		View rootView;

		public EmojiViewHolder(View v) {
			super(v);
			rootView = v;
			imageView = (ImageView) v.findViewById(R.id.img);
			textView = (TextView)v.findViewById(R.id.text);
			splitLine = v.findViewById(R.id.split_line);
		}
	}



}
