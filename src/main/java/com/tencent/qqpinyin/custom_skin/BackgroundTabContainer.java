/*
 * Shows the background tab of the custom skin editor, which offers a radio group of twelve preset
 * backgrounds and a color picker, and reports the user's choice to one
 * BackgroundSelectionListener. The four static tables are parallel, so index i of each describes
 * the same preset, and a switch maps each checked radio button to its index. A preset choice and a
 * picked color exclude each other: picking a color clears the radio check. selectionSource records
 * which kind of choice came last, and the saver reads it through getSelectionSource.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;

public class BackgroundTabContainer extends LinearLayout implements RadioGroup.OnCheckedChangeListener, CustomSkinColorPicker.ColorChangeListener {

	/**
	 * Parallel tables indexed by preset: entry i of backgroundPaths, backgroundFileNames,
	 * backgroundColors and backgroundAlphas belongs to radio button bg(i+1), so all four must keep
	 * the same length and order.
	 */
	private static final String[] backgroundPaths = new String[] {
		
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
		"custom_skin/xdpi/colorful/tiledpaper/",
	};
	private static final String[] backgroundFileNames = new String[] {
		
		"1.png",
		"2.png",
		"3.png",
		"4.png",
		"5.png",
		"6.png",
		"7.png",
		"8.png",
		"9.png",
		"10.png",
		"11.png",
		"12.png",
	};
	
	/**
	 * Color sent along with each preset, read only through the same index as that preset's image.
	 */
	private static final int[] backgroundColors = new int[] {
		
		-5316495,
		-608424,
		-9077885,
		-11881329,
		-339745,
		-7359271,
		-13619152,
		-2970759,
		-1241567,
		-16094871,
		-15067370,
		-11702195,
	};
	
	private static final int[] backgroundAlphas = new int[] {
		
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1
	};
	
	private RadioGroup backgroundRadioGroup;
	private CustomSkinColorPicker colorPicker;
	private BackgroundSelectionListener listener;
	
	/**
	 * Resolved on the first checked preset and reused after that.
	 */
	private String skinBaseDir;
	// 1: a background picture was picked, 2: a plain color was picked
	private int selectionSource = 2;

	public BackgroundTabContainer(Context context) {
		super(context, null);
	}

	public BackgroundTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		
		// The children exist only after inflation, so the lookups and listener wiring happen here
		// and not in the constructors.
		backgroundRadioGroup = (RadioGroup) findViewById(R.id.rg_custom_skin_background);
		colorPicker = (CustomSkinColorPicker) findViewById(R.id.custom_skin_background_color_picker);
		
		backgroundRadioGroup.setOnCheckedChangeListener(this);
		colorPicker.setColorChangeListener(this);
		
		super.onFinishInflate();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck() in onColorChanged fires this callback with -1, and skipping that value
		// keeps a color pick from being reported as a preset.
		if (checkedId != -1) {
			
			if (skinBaseDir == null) {
				skinBaseDir = CustomerSkinUtil.getSupportFolder(getContext());
			}
			
			String fileName = null;
			String filePath = null;
			int bgColor = 0;
			int bgAlpha = 0;
			
			// Example: checking bg3 selects index 2, which gives file name 3.png from the
			// tiledpaper folder together with the third color and the third alpha.
			switch (checkedId) {
			case R.id.bg1:
				fileName = backgroundFileNames[0];
				bgColor = backgroundColors[0];
				filePath = backgroundPaths[0];
				bgAlpha = backgroundAlphas[0];
				break;
			case R.id.bg2:
				fileName = backgroundFileNames[1];
				bgColor = backgroundColors[1];
				filePath = backgroundPaths[1];
				bgAlpha = backgroundAlphas[1];
				break;
			case R.id.bg3:
				fileName = backgroundFileNames[2];
				bgColor = backgroundColors[2];
				filePath = backgroundPaths[2];
				bgAlpha = backgroundAlphas[2];
				break;
			case R.id.bg4:
				fileName = backgroundFileNames[3];
				bgColor = backgroundColors[3];
				filePath = backgroundPaths[3];
				bgAlpha = backgroundAlphas[3];
				break;
			case R.id.bg5:
				fileName = backgroundFileNames[4];
				bgColor = backgroundColors[4];
				filePath = backgroundPaths[4];
				bgAlpha = backgroundAlphas[4];
				break;
			case R.id.bg6:
				fileName = backgroundFileNames[5];
				bgColor = backgroundColors[5];
				filePath = backgroundPaths[5];
				bgAlpha = backgroundAlphas[5];
				break;
			case R.id.bg7:
				fileName = backgroundFileNames[6];
				bgColor = backgroundColors[6];
				filePath = backgroundPaths[6];
				bgAlpha = backgroundAlphas[6];
				break;
			case R.id.bg8:
				fileName = backgroundFileNames[7];
				bgColor = backgroundColors[7];
				filePath = backgroundPaths[7];
				bgAlpha = backgroundAlphas[7];
				break;
			case R.id.bg9:
				fileName = backgroundFileNames[8];
				bgColor = backgroundColors[8];
				filePath = backgroundPaths[8];
				bgAlpha = backgroundAlphas[8];
				break;
			case R.id.bg10:
				fileName = backgroundFileNames[9];
				bgColor = backgroundColors[9];
				filePath = backgroundPaths[9];
				bgAlpha = backgroundAlphas[9];
				break;
			case R.id.bg11:
				fileName = backgroundFileNames[10];
				bgColor = backgroundColors[10];
				filePath = backgroundPaths[10];
				bgAlpha = backgroundAlphas[10];
				break;
			case R.id.bg12:
				fileName = backgroundFileNames[11];
				bgColor = backgroundColors[11];
				filePath = backgroundPaths[11];
				bgAlpha = backgroundAlphas[11];
				break;
			}
			
			// selectionSource changes only when a listener is attached, so without one it keeps
			// its previous value.
			if (listener != null) {
				selectionSource = 1;
				// The reported path is the formatted folder string followed by the preset's file
				// name.
				listener.onBackgroundPicked(String.format(filePath, skinBaseDir) + fileName, bgColor, bgAlpha);
			}
		}
	}

	@Override
	public final void onColorChanged(int color) {
		// Clearing the check first makes the radio group show no preset while the picked color is
		// in effect; the -1 callback this triggers is ignored above.
		backgroundRadioGroup.clearCheck();
		if (listener != null) {
			selectionSource = 2;
			listener.onColorPicked(color);
		}
	}
	
	public final void setListener(BackgroundSelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns 1 after a preset pick and 2 after a color pick, and starts at 2 before any choice.
	 */
	public final int getSelectionSource() {
		return selectionSource;
	}

	/**
	 * Receiver of the tab's result; when a listener is set, exactly one of its methods fires for
	 * each user choice.
	 */
	public static interface BackgroundSelectionListener {
		
		public void onBackgroundPicked(String backgroundPath, int bgColor, int bgAlpha);
		public void onColorPicked(int color);
	}
}
