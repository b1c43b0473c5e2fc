/*
 * Lays out a horizontal strip of equal-width items built from ExpandMenuItem data, with a thin
 * vertical divider between neighbours, and later recolours or re-icons chosen items to show them
 * enabled or disabled. setItems must run first: it builds the children, and the other methods find
 * items by child position, with items at even positions and dividers at odd ones. Taps pass a
 * debounce check, then reach the ExpandMenuListener with the index given to setItems and the
 * tapped title text. getmHeight measures the first item and caches the result.
 */
package com.tencent.qqpinyin.widget.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.DebounceChecker;

import java.util.ArrayList;
import java.util.List;

public class ExpandMenuView extends LinearLayout {

	/**
	 * Child positions of the first and second items; the divider between them sits at position 1.
	 */
	private final int firstIndex = 0;
	private final int secondIndex = 2;
	/**
	 * Scratch references shared by createItemView and updateItemState; they hold whichever views
	 * were last touched.
	 */
	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;

	private List<ExpandMenuItem> items = null;
	private int index = 0;
	private ExpandMenuListener listener = null;
	/**
	 * Zero means not yet measured, so getmHeight measures again until it gets a non-zero value.
	 */
	private int cachedHeight;
	private int layoutType;

	public ExpandMenuView(Context context) {
		super(context);
	}

	public ExpandMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Copies the given list, then appends one view per item and, after every item but the last, a
	 * divider, so n items yield 2n - 1 children.
	 */
	public void setItems(int layoutType, int index, List<ExpandMenuItem> items) {
		this.items = new ArrayList<ExpandMenuItem>();
		this.layoutType = layoutType;
		this.items.addAll(items);
		this.index = index;
		int size = this.items.size();
		for(int i =0; i < size; i++){
			View item = createItemView(this.layoutType, this.items.get(i));
			// Width 0 with weight 1 gives every item an equal share of the strip's width.
			this.addView(item, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // 防重点击
					if(DebounceChecker.isRepeatedCall()){
						return;
					}
					
					// Reads the title from position 1 of the item layout, the same position
					// getTitleAt uses.
					TextView t = (TextView)((ViewGroup)v).getChildAt(1);
					// The index field is read at tap time, so a later setItems call changes what
					// earlier items report.
					listener.onClickExpandMenu(ExpandMenuView.this.index, t.getText().toString());
				}
			});
			
			if(i < (size-1)){
				// The divider is a full-height box in the menu background colour holding a shorter
				// line centred vertically.
				LinearLayout linear = new LinearLayout(this.getContext());
				LinearLayout.LayoutParams params = new LayoutParams(
						getResources().getDimensionPixelOffset(R.dimen.expand_menu_vertical_line_width),LayoutParams.MATCH_PARENT);
				linear.setBackgroundColor(getResources().getColor(R.color.expand_menu_bg));
				View line = new View(this.getContext());
				line.setBackgroundColor(getResources().getColor(R.color.expand_menu_divider_color));
				LinearLayout.LayoutParams p = new LayoutParams(
						getResources().getDimensionPixelOffset(R.dimen.expand_menu_vertical_line_width),
						getResources().getDimensionPixelOffset(R.dimen.expand_menu_vertical_line_height));
				p.gravity = Gravity.CENTER_VERTICAL;
				linear.addView(line, p);
				
				this.addView(linear,params);
			}
		}
	}

	public void setItemState(int groupType, String itemTitle, boolean enable) {
		updateItemState(groupType, itemTitle, enable, null);
	}

	/**
	 * Type 0 switches the first two items (children 0 and 2) together. Types 1 and 2 update the
	 * item with the given title. Any other type changes nothing.
	 */
	public void updateItemState(int groupType, String itemTitle, boolean enable,
			String subtitle) {
		int fgColor = getResources().getColor(R.color.expand_menu_text);
		int disableColor = getResources().getColor(R.color.expand_menu_text_disable);
		// Type 0 treats children 0 and 2 as the edit and sync items and switches both to the
		// normal or the disabled icon set.
		if (groupType == 0) {
			if(enable){
				// 可用状态
				titleView = getTitleAt(firstIndex);
				titleView.setTextColor(fgColor);
				iconView = getIconAt(firstIndex);
				iconView.setImageResource(R.drawable.edit);
				
				titleView = getTitleAt(secondIndex);
				titleView.setTextColor(fgColor);
				iconView = getIconAt(secondIndex);
				iconView.setImageResource(R.drawable.sync);
			}else{
				// 禁用状态
				titleView = getTitleAt(firstIndex);
				titleView.setTextColor(disableColor);
				iconView = getIconAt(firstIndex);
				iconView.setImageResource(R.drawable.edit_dis);
				
				titleView = getTitleAt(secondIndex);
				titleView.setTextColor(disableColor);
				iconView = getIconAt(secondIndex);
				iconView.setImageResource(R.drawable.sync_dis);
			}
			// A non-clickable item no longer passes taps to the listener attached in setItems.
			getChildView(firstIndex).setClickable(enable);
			getChildView(secondIndex).setClickable(enable);
		} else if (groupType == 1 || 
				groupType == 2) {
			// A title that is a suffix of the clear or update string, including either whole
			// string, leaves the view unchanged.
			if(getResources().getString(R.string.clear).endsWith(itemTitle) ||
					getResources().getString(R.string.update).endsWith(itemTitle)){
				return;
			}
			// An unmatched title resolves to the first item, so the branches below then restyle
			// child 0.
			int itemIndex = indexOfTitle(itemTitle);
			// Enabled shows the checked icon, the normal text colour and the opened label;
			// disabled shows the unchecked icon, the disabled colour and the closed label. The
			// auto_update_dict branch below does the same.
			if(getResources().getString(R.string.auto_update).equals(itemTitle)){
				if(enable){
					// Returns early if the item is missing, for example before setItems, or
					// if it lacks any of its three sub-views.
					if(getIconAt(itemIndex) == null || getTitleAt(itemIndex) == null ||
							getSubtitleAt(itemIndex) == null){
						return;
					}
					iconView = getIconAt(itemIndex);
					iconView.setImageResource(R.drawable.auto_update_checked);
					
					titleView = getTitleAt(itemIndex);
					titleView.setTextColor(fgColor);
					
					subtitleView = getSubtitleAt(itemIndex);
					subtitleView.setTextColor(fgColor);
					subtitleView.setText(R.string.opened);
				}else{
					if(getIconAt(itemIndex) == null || getTitleAt(itemIndex) == null ||
							getSubtitleAt(itemIndex) == null){
						return;
					}
					iconView = getIconAt(itemIndex);
					iconView.setImageResource(R.drawable.auto_update_unchecked);
					
					titleView = getTitleAt(itemIndex);
					titleView.setTextColor(disableColor);
					
					subtitleView = getSubtitleAt(itemIndex);
					subtitleView.setTextColor(disableColor);
					subtitleView.setText(R.string.closed);
				}
			}else if(getResources().getString(R.string.sync).equals(itemTitle)){
			}else if(getResources().getString(R.string.auto_update_dict).equals(itemTitle)){
				if(enable){
					if(getIconAt(itemIndex) == null || getTitleAt(itemIndex) == null ||
							getSubtitleAt(itemIndex) == null){
						return;
					}
					iconView = getIconAt(itemIndex);
					iconView.setImageResource(R.drawable.auto_update_checked);
					
					titleView = getTitleAt(itemIndex);
					titleView.setTextColor(fgColor);
					
					subtitleView = getSubtitleAt(itemIndex);
					subtitleView.setTextColor(fgColor);
					subtitleView.setText(R.string.opened);
				}else{
					if(getIconAt(itemIndex) == null || getTitleAt(itemIndex) == null ||
							getSubtitleAt(itemIndex) == null){
						return;
					}
					iconView = getIconAt(itemIndex);
					iconView.setImageResource(R.drawable.auto_update_unchecked);
					
					titleView = getTitleAt(itemIndex);
					titleView.setTextColor(disableColor);
					
					subtitleView = getSubtitleAt(itemIndex);
					subtitleView.setTextColor(disableColor);
					subtitleView.setText(R.string.closed);
				}
			}
		}
	}
	/**
	 * Measures on first call; with no children the height stays 0 and each call measures again.
	 */
	public int getmHeight() {
		if(cachedHeight == 0){
			getMenuHeight();
		}
		return cachedHeight;
	}

	/**
	 * Overrides the cached height; setting 0 makes the next getmHeight measure again.
	 */
	public void setmHeight(int mHeight) {
		this.cachedHeight = mHeight;
	}
	
	public void setExpandMenuLisener(ExpandMenuListener listener){
		this.listener = listener;
	}

	/**
	 * Measures only the first item and caches its height as the menu's height. For an item added
	 * by setItems, p.width is 0, so getChildMeasureSpec gives an EXACTLY 0 width; p.height is
	 * MATCH_PARENT (-1), not above 0, so the height spec is UNSPECIFIED and the item reports its
	 * content height.
	 */
	private void getMenuHeight() {
		if (this.getChildAt(0) == null) {
			return;
		}

		ViewGroup.LayoutParams p = getChildAt(0).getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		getChildAt(0).measure(childWidthSpec, childHeightSpec);
		cachedHeight = getChildAt(0).getMeasuredHeight();
	}
	
	/**
	 * Type 1 inflates an icon-and-title layout, type 2 an icon, title and visible subtitle; any
	 * other type returns null.
	 */
	private View createItemView(int type, ExpandMenuItem item){
		View itemView = null;
		switch (type) {
		case 1:
			itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.expand_menu_type1_item, null);
			iconView = (ImageView)itemView.findViewById(R.id.iv_item);
			titleView = (TextView)itemView.findViewById(R.id.tv_item);
			iconView.setImageResource(item.getIconRes());
			titleView.setText(item.getTitle());
			break;
		case 2:
			itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.expand_menu_type2_item, null);
			iconView = (ImageView)itemView.findViewById(R.id.iv_item);
			titleView = (TextView)itemView.findViewById(R.id.tv_item1);
			iconView.setImageResource(item.getIconRes());
			titleView.setText(item.getTitle());
			subtitleView = (TextView)itemView.findViewById(R.id.tv_item2);
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(item.getSubtitle());
			break;
		default:
			break;
		}
		return itemView;
	}
	
	/**
	 * Child index of the item with this title; the first item when none has it.
	 */
	private int indexOfTitle(String itemTitle){
		// Steps by two to visit only item positions and skip dividers.
		for (int i = 0; i < getChildCount(); i += 2) {
			TextView title = getTitleAt(i);
			if (title != null && itemTitle.equals(title.getText().toString())) {
				return i;
			}
		}
		return firstIndex;
	}

	private View getChildView(int childIndex){
		return getChildAt(childIndex);
	}
	
	/**
	 * Returns null only when no child exists at that position; otherwise takes position 0 of the
	 * item layout, while the sibling helpers take the title at 1 and the subtitle at 2.
	 */
	private ImageView getIconAt(int childIndex){
		View tmp = getChildView(childIndex);
		if(tmp == null){
			return null;
		}
		return (ImageView)((ViewGroup)getChildAt(childIndex)).getChildAt(0);
	}
	
	private TextView getTitleAt(int childIndex){
		View tmp = getChildView(childIndex);
		if(tmp == null){
			return null;
		}
		return (TextView)((ViewGroup)getChildAt(childIndex)).getChildAt(1);
	}
	
	private TextView getSubtitleAt(int childIndex){
		View tmp = getChildView(childIndex);
		if(tmp == null){
			return null;
		}
		return (TextView)((ViewGroup)getChildAt(childIndex)).getChildAt(2);
	}
}
