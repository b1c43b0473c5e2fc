/*
 * Font tab of the custom skin editor. After inflation it lists the font files in the
 * custom_skin/fonts asset folder and adds one radio button per file, each showing "Abc" in that
 * typeface; it also hosts a colour picker. A font choice reaches the listener as an asset path and
 * a colour choice is passed on unchanged. Both callbacks are dropped while no listener is set.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontTabContainer extends LinearLayout implements
	RadioGroup.OnCheckedChangeListener, CustomSkinColorPicker.ColorChangeListener {
	
	public FontTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontTabContainer(Context context) {
		super(context, null);
	}

	private RadioGroup fontGroup;
	private CustomSkinColorPicker colorPicker;
	private OnFontChangeListener listener;
	
	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain both the radio group and the colour picker. Their
		// listeners are attached before any buttons are added, so the check call at the end
		// already reaches onCheckedChanged.
		try {
			this.fontGroup = 
					(RadioGroup) 
					this.findViewById(R.id.rg_custom_skin_font);
			this.fontGroup
				.setOnCheckedChangeListener(
						this);

			this.colorPicker = 
					(CustomSkinColorPicker) 
					this.findViewById(R.id.custom_skin_font_color_picker);
			this.colorPicker
				.setColorChangeListener(this);
			
			final String[] fonts = 
					this.getContext()
						.getAssets()
						.list("custom_skin/fonts");

			// File names are sorted so the buttons keep a stable order, and the ids assigned below
			// follow that order starting at 0.
			final List<String> fontList = new ArrayList<String>();
			
			for (String string : fonts) {
				fontList.add(string);
			}

			Collections.sort(fontList);

			int id = 0;
			int checkedId = 0;
			
			for (int i = 0; i < fontList.size(); i++) {
				final RadioButton button = new RadioButton(this.getContext());
				final Typeface typeFace = 
						CustomerSkinUtil
							.getTypefaceByName(
									this.getContext(), 
									fontList.get(i));
				button.setTypeface(typeFace);
				button.setText("Abc");
				button.setTextSize(16);
				button.setButtonDrawable(new StateListDrawable());
				button.setBackgroundResource(R.drawable.key_font_style_drawable);
				button.setGravity(Gravity.CENTER);
				// Ids are sequential indices, and the tag keeps the file name; onCheckedChanged
				// goes from the id back to the name through the tag.
				button.setId(id++);
				button.setPadding(0, 0, 0, 0);
				button.setTag(fontList.get(i));
				
				// The default font is checked initially
				if ("0.ttf".equals(fontList.get(i)))
					checkedId = button.getId();
				
				RadioGroup.LayoutParams layoutParams = 
						new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT, 
								RadioGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin =
						CustomerSkinUtil
							.dpToPx(
									this.getContext(), 
									18);
				this.fontGroup.addView(
						button, 
						layoutParams);
			}
			
			// If no file is named 0.ttf, checkedId stays 0 and the first font in sorted order is
			// checked. The resulting callback reaches a listener only if one has already been set.
			this.fontGroup.check(checkedId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		super.onFinishInflate();
	}

	public final void setOnFontChangeListener(OnFontChangeListener listener) {
		this.listener = listener;
	}
	
	public interface OnFontChangeListener {
		void onFontSelected(String font);
		void onColorChanged(int color);
	}

	@Override
	public final void onColorChanged(int color) {
		if (null != this.listener) {
			this.listener.onColorChanged(color);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag holds only the file name, so the listener receives it prefixed with the asset
		// folder, for example custom_skin/fonts/0.ttf.
		Object tag = this.findViewById(checkedId).getTag();
		String font = tag.toString();
		
		if (null != this.listener) {
			this.listener.onFontSelected("custom_skin/fonts/" + font);
		}
	}

	public final void resetColor() {
		// Sets the picker back to opaque white.
		this.colorPicker.setColor(0xFFFFFFFF);
	}
}
