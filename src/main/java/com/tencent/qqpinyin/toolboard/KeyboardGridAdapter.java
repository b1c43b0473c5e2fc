/*
 * Feeds a GridView with one row view per KeyboardItem, building each row from a day or night
 * layout and coloring its labels from the current skin. getView inflates the row, applies skin
 * colors through updateCustomSkin, fills in the icon, name and sub text, and marks the icon
 * selected when the item's mIsEnable is set, which picks the selected entry in the color state
 * lists. The item array is stored as given, so flags that the owning board changes on those items
 * show up the next time rows are built. Taps on a row are passed to the parent AdapterView as item
 * clicks.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;

class KeyboardGridAdapter extends BaseAdapter
{    
    /**
     * The caller's array, not a copy; getCount, getItem, getView and isEnabled all index straight
     * into it, so positions must be below its length.
     */
    private KeyboardItem[] mDataList;
    private Context mContext;
	/**
	 * Applied only to the icon and sub text views; the name view keeps the font its layout gives
	 * it.
	 */
	Typeface mTypeface;
    
    public KeyboardGridAdapter(Context context, KeyboardItem[] list, Typeface typeface)
    {
        mDataList = list;
        mContext = context;
        mTypeface = typeface;
    }
    
    /**
     * Builds the icon color list for colorful skins. Android uses the first state row that
     * matches, so pressed or selected views get gridtextColor and all others get the faded color;
     * for example, a selected but unpressed icon fails row one, matches row two and shows
     * gridtextColor. With isBrushTextColorShader true, the highlight is the colorful keyboard
     * background color instead of the key font color.
     */
    private ColorStateList getColorStateList(boolean isBrushTextColorShader) {
        SkinColorCenter skinColorCenter = SkinColorCenter.getInstence(mContext);
		
		int[][] states = new int[][] { 
				new int[] { android.R.attr.state_pressed }, 
				new int[] { android.R.attr.state_selected }, 
				new int[] { -android.R.attr.state_pressed }, 
				new int[] { -android.R.attr.state_selected} 
			}; 
			
		int textColor = skinColorCenter.getKeyFontNormalColor();
		int textColorEnable = CustomerSkinUtil.changeColorAlpha(textColor, 0.4f);
		int gridtextColor = isBrushTextColorShader?skinColorCenter.getColorfulKeyboardBackgroundColor():textColor;

		int[] colors = new int[] { 
			gridtextColor, 
			gridtextColor, 
			textColorEnable, 
			textColorEnable }; 
		
		ColorStateList colorList = new ColorStateList (states, colors); 
		return colorList;
	}
    
    /**
     * Uses the same state layout for non-colorful skins: pressed or selected shows the key font
     * color, and everything else shows a fixed color passed through changeColorAlpha at 0.8.
     */
    private ColorStateList getWallpaperColorStateList() {
		SkinColorCenter skinColorCenter = SkinColorCenter.getInstence(mContext);
		
		int[][] states = new int[][] { 
				new int[] { android.R.attr.state_pressed }, 
				new int[] { android.R.attr.state_selected }, 
				new int[] { -android.R.attr.state_pressed }, 
				new int[] { -android.R.attr.state_selected} 
			}; 
		
		int textColor = skinColorCenter.getKeyFontNormalColor();
		int subtextColorActive = 0xff8b8b8b;
		int textColorEnable = CustomerSkinUtil.changeColorAlpha(subtextColorActive, 0.8f);

		int[] colors = new int[] { 
			textColor, 
			textColor, 
			textColorEnable, 
			textColorEnable }; 
		
		ColorStateList colorList = new ColorStateList (states, colors); 
		return colorList;
	}
	
	/**
	 * Colors the three labels of one freshly inflated row and does nothing when no SkinColorCenter
	 * is returned, which leaves the layout's own colors. The sub text always uses the non-border
	 * colorful list while the icon follows isColorfulSkinborder, and the name gets one flat color
	 * with no state changes.
	 */
	private void updateCustomSkin(View view) {
		SkinColorCenter skinColorCenter = SkinColorCenter.getInstence(mContext);
		if (skinColorCenter != null) {
			TextView textKeyIcon = (TextView) view.findViewById(R.id.text_keyboard_icon);
			TextView textKeyName = (TextView) view.findViewById(R.id.text_name);
			TextView textKeyTip = (TextView) view.findViewById(R.id.text_sub);
			if (skinColorCenter.isColorfulSkin()) {
				textKeyIcon.setTextColor(getColorStateList(skinColorCenter.isColorfulSkinborder()));
				textKeyTip.setTextColor(getColorStateList(false));
			} else {
				textKeyIcon.setTextColor(getWallpaperColorStateList());
				textKeyTip.setTextColor(getWallpaperColorStateList());
			}
			textKeyName.setTextColor(skinColorCenter.getKeyFontNormalColor());
		}
	}
	
    @Override
    public int getCount()
    {
        return mDataList.length;
    }


    @Override
    public Object getItem(int position)
    {
        return mDataList[position];
    }


    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
    	assert(position < this.getCount());
    	
        // Kept for the click handler, which passes this incoming view, not the newly inflated row,
        // to performItemClick.
        final View convertViewbackup = convertView;
        LayoutInflater inflater = (LayoutInflater)mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call whatever convertView holds, and the night or day
        // layout is chosen from the current skin.
        if (ToolboardConst.isNightSkin())
        	convertView = inflater.inflate(R.layout.toolboard_keyboard_night_item, null);
        else
        	convertView = inflater.inflate(R.layout.toolboard_keyboard_day_item, null);

        updateCustomSkin(convertView);
        
        // Clicks are routed through performItemClick so that the board's OnItemClickListener
        // receives them, with position also used as the id to match getItemId.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parent instanceof AdapterView<?>) {
					((AdapterView<?>)parent).performItemClick(convertViewbackup, position, position);
				}
			}
		});

        ((TextView)convertView.findViewById(R.id.text_keyboard_icon)).setTypeface(mTypeface);
        ((TextView)convertView.findViewById(R.id.text_keyboard_icon)).setText(mDataList[position].mLogo);
        // The description is set only when one was supplied, so a null leaves the layout's own
        // value.
        if(mDataList[position].disContent!=null)
        	convertView.setContentDescription(mDataList[position].disContent);
        // This drives the state_selected row of the icon's color list, which highlights the entry
        // for the current keyboard.
        if(mDataList[position].mIsEnable){
        	((TextView)convertView.findViewById(R.id.text_keyboard_icon)).setSelected(true);
        }else{
        	((TextView)convertView.findViewById(R.id.text_keyboard_icon)).setSelected(false);
        }
        ((TextView)convertView.findViewById(R.id.text_name)).setText(mDataList[position].mName);
        ((TextView)convertView.findViewById(R.id.text_sub)).setTypeface(mTypeface);
        ((TextView)convertView.findViewById(R.id.text_sub)).setText(mDataList[position].mCategory);


        return convertView;
    }


    /**
     * Returns mIsEnable, which updateColor sets only on the entries that match the current
     * keyboards.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return mDataList[position].mIsEnable;
    }

}
