/*
 * Adapter for a list of KeyboardItem rows, each showing a logo, a name and a category. Row views
 * are reused through a ViewHolder kept in the view tag. Each bind reloads and scales the logo and
 * applies the theme's colours. A click on a row is forwarded to the parent AdapterView's
 * performItemClick, and isEnabled follows each item's mIsEnable flag.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;

class KeyboardSelectAdapter extends BaseAdapter {
	private KeyboardItem[] items;
	private SkinComponents host;

	/**
	 * Cached row subviews, stored as the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView logo;
		TextView nameView;
		TextView summaryView;
	}

	private Context context;
	private LayoutInflater inflater;

	ToolboardSkin theme;
	
	public KeyboardSelectAdapter(SkinComponents host, KeyboardItem[] items, ToolboardSkin theme) {
		this.items = items;
		this.context = host.getContext();
		this.host = host;
		this.theme = theme;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
            convertView = inflater.inflate(R.layout.panel_keyboard_select_item, parent, false);
            holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.kb_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.kb_name);
			holder.summaryView = (TextView) convertView.findViewById(R.id.kb_summary);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
		

		final float scale = ScreenScaler.getMinScale();
		// The logo is loaded through the image manager on every bind and scaled to 78 by 74 by the
		// min scale.
		Bitmap icon = ExpressionBitmapCache.scaleBitmapToSize(host.getComponentRegistry().getImageManager()
				.loadSkinBitmap(items[position].mLogo), scale, 78, 74);
		// The theme's icon width and height are passed to createStatefulTintDrawable as its two
		// size arguments.
		int margin = theme.getIconWidth();
		int iconTopMargin = theme.getIconHeight();
		Drawable iconDrawable = BitmapHelper.createStatefulTintDrawable(context, icon, margin, iconTopMargin);
		holder.logo.setImageDrawable(iconDrawable);
		if (null != items[position].disContent)
			convertView.setContentDescription(items[position].disContent);
		// The logo's selected state reflects whether the item is enabled, so the stateful tint can
		// show the difference.
		holder.logo.setSelected(items[position].mIsEnable);

		holder.nameView.setTextColor(theme.getTitleColor());
		holder.summaryView.setTextColor(theme.getSubtitleColor());

		
		holder.nameView.setText(items[position].mName);
		holder.summaryView.setText(items[position].mCategory);
		
		final View itemView = convertView;
		// Passes the position as both position and id, which matches getItemId.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (parent instanceof AdapterView)
					((AdapterView<?>) parent).performItemClick(itemView, position, position);
			}
		});
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return items[position].mIsEnable;
	}

}
