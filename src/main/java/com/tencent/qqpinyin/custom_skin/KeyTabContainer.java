/*
 * Key tab of the custom skin editor. Two radio groups choose a key shape and a key style. Each
 * change rebuilds the normal and pressed key image asset paths from the dpi folder, the shape
 * folder and the image names, and sends them with the toolbar image path to the style listener.
 * Style changes also notify the skin change listener. The choices are kept as numbered indices,
 * shape 1 to 6 and style 1 to 3, which callers read through the getters.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;

public class KeyTabContainer extends LinearLayout 
implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Shape folder names under custom_skin/<dpi folder>/. Selections pick from these arrays by
	 * index, so their order must not change.
	 */
	private static final String[] SHAPE_NAMES = 
		{"angle", "card", "default", "rhombus", "round", "polygon"};
	private static final String[] KEY_BG_NAMES = 
		{"function_normal.9.png", "key_normal.9.png", 
			"line_normal.9.png", "press.9.png"};
	/**
	 * Toolbar images are full asset paths, unlike key image names, which are joined with the dpi
	 * and shape folders.
	 */
	private static final String[] TOOLBAR_BG_PATHS = {
		"custom_skin/xdpi/toolbar/tool_box_line.9.png", 
		"custom_skin/xdpi/toolbar/tool_box.9.png"};
	
	/**
	 * This constructor keeps the "xdpi" folder. Only the attribute constructor asks CustomerSkinUtil
	 * for the folder.
	 */
	public KeyTabContainer(Context context) {
		super(context, null);
	}

	public KeyTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dpiFolder = CustomerSkinUtil.getSupportFolder(context);
	}

	private RadioGroup keyGroup;
	private RadioGroup styleGroup;
	private OnStyleChangeListener listener;
	/**
	 * The initial values match the default shape and the light-dark style, so the getters and
	 * paths agree before anything is checked.
	 */
	private int type = 1;
	private int style = 1;
	private String dpiFolder = "xdpi";
	private String shape = SHAPE_NAMES[2];
	private String keyBg = KEY_BG_NAMES[1];
	private String keyBgPressed = KEY_BG_NAMES[0];
	private String suggestBg = TOOLBAR_BG_PATHS[1];
	private SkinChangeListener skinChangeListener;
	
	@Override
	protected void onFinishInflate() {
		// Both groups must exist in the inflated layout; this container handles both and tells
		// them apart by group id.
		this.keyGroup = (RadioGroup) this.findViewById(R.id.key_group);
		this.styleGroup = (RadioGroup) this.findViewById(R.id.style_group);

		this.keyGroup.setOnCheckedChangeListener(this);
		this.styleGroup.setOnCheckedChangeListener(this);
		
		super.onFinishInflate();
	}

	@Override
	public void onCheckedChanged(RadioGroup inGroup, int checkedId) {
		// A checked id that no inner case lists keeps the previous values, but listeners are still
		// notified.
		final int groupId = inGroup.getId();
		
		switch(groupId) {
		case R.id.key_group:
			switch(checkedId) {
			case R.id.key_default:
				this.shape = SHAPE_NAMES[2];
				this.type = 1;
				break;
			case R.id.key_angle:
				this.shape = SHAPE_NAMES[0];
				this.type = 2;
				break;
			case R.id.key_round:
				this.shape = SHAPE_NAMES[4];
				this.type = 3;
				break;
			case R.id.key_rhombus:
				this.shape = SHAPE_NAMES[3];
				this.type = 4;
				break;
			case R.id.key_card:
				this.shape = SHAPE_NAMES[1];
				this.type = 5;
				break;
			case R.id.key_polygon:
				this.shape = SHAPE_NAMES[5];
				this.type = 6;
				break;
			}
			
			this.notifyStyleChanged();
			
			break;
		case R.id.style_group:
			switch(checkedId) {
			case R.id.style_light_dark:
				this.keyBg = KEY_BG_NAMES[1];
				this.keyBgPressed = KEY_BG_NAMES[0];
				this.suggestBg = TOOLBAR_BG_PATHS[1];
				this.style = 1;
				break;
			case R.id.style_light:
				this.keyBg = KEY_BG_NAMES[1];
				this.keyBgPressed = KEY_BG_NAMES[1];
				this.suggestBg = TOOLBAR_BG_PATHS[1];
				this.style = 2;
				break;
			case R.id.style_line:
				this.keyBg = KEY_BG_NAMES[2];
				this.keyBgPressed = KEY_BG_NAMES[2];
				this.suggestBg = TOOLBAR_BG_PATHS[0];
				this.style = 3;
				break;
			}

			this.notifyStyleChanged();
			
			// Only style changes trigger onSkinChanged; shape changes are reported through the
			// style listener alone.
			if (null != this.skinChangeListener) {
				this.skinChangeListener.onSkinChanged();
			}
			
			break;
		}
	}

	public final void setOnStyleChangeListener(
			OnStyleChangeListener listener) {
		this.listener = listener;
	}

	public final void setOnSkinChangedListener(
			SkinChangeListener listener) {
		this.skinChangeListener = listener;
	}
	
	private void notifyStyleChanged() {
		if (null != this.listener) {
			// For example, with the xdpi folder, the round shape and the light-dark style, normal
			// is custom_skin/xdpi/round/key_normal.9.png and pressed is
			// custom_skin/xdpi/round/function_normal.9.png.
			String normalPath = "custom_skin/" + dpiFolder + "/" + this.shape + "/" + this.keyBg;
			String pressedPath = "custom_skin/" + dpiFolder + "/" + this.shape + "/" + this.keyBgPressed;
			this.listener.onStyleChanged(normalPath, pressedPath, this.suggestBg);
		}
	}

	/**
	 * The numbering is 1 default, 2 angle, 3 round, 4 rhombus, 5 card, 6 polygon, which does not
	 * follow the SHAPE_NAMES order.
	 */
	public final int getShapeIndex() {
		return this.type;
	}

	/**
	 * The numbering is 1 light-dark, 2 light, 3 line.
	 */
	public final int getStyleIndex() {
		return this.style;
	}

	public interface OnStyleChangeListener {
		void onStyleChanged(String normalPath, String pressedPath, String toolBarPath);
	}

}
