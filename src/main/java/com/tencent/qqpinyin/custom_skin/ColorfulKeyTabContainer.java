/*
 * Edits two key colors, one for regular keys and one for function keys, through a shared color
 * picker, and toggles a border mode that locks both. Clicking either key button makes it the
 * target: selectedId records it, the button gets the pressed background, and the picker is loaded
 * with that key's stored color. Later picker changes are routed by selectedId to tint that button,
 * store the color and notify the ColorfulKeyListener. The border switch flips borderOpen, either
 * graying and disabling both buttons or restoring their tint and highlight, and tabState mirrors
 * that mode for the saver.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class ColorfulKeyTabContainer extends LinearLayout implements View.OnClickListener, CustomSkinColorPicker.ColorChangeListener {
	
	private ImageButton keyButton;
	private TextView keyText;
	private ImageButton funcButton;
	private TextView funcText;
	private ImageButton borderSwitch;
	
	private CustomSkinColorPicker colorPicker;
	private ColorfulKeyListener listener;
	/**
	 * Id of the key button the picker currently edits; it starts as the regular key.
	 */
	private int selectedId;
	// 1 while the key colors can be edited, 2 after the border switch disabled them
	private int tabState = 1;
	
	/**
	 * True while the key buttons are editable; each border switch click inverts it after the
	 * branch for the old value has run.
	 */
	private boolean borderOpen = true;
	
	/**
	 * Fallback values only; onFinishInflate replaces them with the color resources.
	 */
	private int keyColor = 0xFFF87351;
	private int funcColor = 0xFF56A2E3;

	public ColorfulKeyTabContainer(Context context) {
		super(context, null);
	}

	public ColorfulKeyTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		
		selectedId = R.id.colorful_key;
		
		keyColor = getResources().getColor(R.color.custom_colorful_key_default_color);
		funcColor = getResources().getColor(R.color.custom_colorful_fun_default_color);
		
		keyButton = (ImageButton) findViewById(R.id.colorful_key);
		keyText = (TextView) findViewById(R.id.colorful_key_text);
		
		funcButton = (ImageButton) findViewById(R.id.colorful_func);
		funcText = (TextView) findViewById(R.id.colorful_func_text);
		
		borderSwitch = (ImageButton) findViewById(R.id.border_switch);
		colorPicker = (CustomSkinColorPicker) findViewById(R.id.custom_skin_font_color_picker);
		
		colorPicker.setColorChangeListener(this);
		
		keyButton.setOnClickListener(this);
		funcButton.setOnClickListener(this);
		borderSwitch.setOnClickListener(this);
		colorPicker.setOnClickListener(this);
		
		// The initial tints show the default colors before any pick.
		keyButton.setColorFilter(keyColor);
		
		funcButton.setColorFilter(funcColor);
		
		super.onFinishInflate();
	}

	@Override
	public final void onColorChanged(int color) {
		
		// Only the two key ids are handled, so any other selectedId leaves both colors unchanged.
		switch (selectedId) {
		
			case R.id.colorful_key:
				keyButton.setColorFilter(color);
				keyColor = color;
				if (listener != null) {
					listener.onKeyColorChanged(color);
				}
				break;
				
			case R.id.colorful_func:
				funcButton.setColorFilter(color);
				funcColor = color;
				if (listener != null) {
					listener.onFuncColorChanged(color);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.colorful_key:
			
			// Clicking the key that is already selected does nothing, so the picker is not reset
			// to the stored color.
			if (selectedId != R.id.colorful_key) {
				
				selectedId = R.id.colorful_key;
				
				keyButton.setBackgroundResource(R.drawable.abc_press);
				funcButton.setBackgroundResource(0);
				
				// Loading the stored color makes the picker show the current value of the newly
				// targeted key.
				colorPicker.setColor(keyColor);
			}
			break;
			
		case R.id.colorful_func:
			
			if (selectedId != R.id.colorful_func) {
				
				selectedId = R.id.colorful_func;
				
				funcButton.setBackgroundResource(R.drawable.abc_press);
				keyButton.setBackgroundResource(0);
				
				colorPicker.setColor(funcColor);
			}
			break;
			
		case R.id.border_switch:
			
			// When borderOpen is true, this enters border mode: both keys get a fixed light gray,
			// lose their highlight and are disabled. The else branch undoes this using the saved
			// keyColor and funcColor.
			if (borderOpen) {
				
				borderSwitch.setImageResource(R.drawable.box_open);
				
				keyButton.setColorFilter(0xffe9e9e9);
				funcButton.setColorFilter(0xffe9e9e9);
				
				keyButton.setBackgroundResource(0);
				funcButton.setBackgroundResource(0);
				
				keyButton.setEnabled(false);
				funcButton.setEnabled(false);
				
				if (listener != null) {
					// The listener gets true when border mode is entered and false when it is
					// left.
					listener.onBorderToggled(true);
				}
				
				colorPicker.setNoFrameMode(true);
				
				tabState = 2;
			} else {
				
				borderSwitch.setImageResource(R.drawable.box_closed);
				
				// Restores the highlight on whichever key was the target before border mode.
				switch (selectedId) {
				case R.id.colorful_key:
					keyButton.setBackgroundResource(R.drawable.abc_press);
					break;
				case R.id.colorful_func:
					funcButton.setBackgroundResource(R.drawable.abc_press);
					break;
				}
				
				keyButton.setColorFilter(keyColor);
				funcButton.setColorFilter(funcColor);
				
				keyButton.setEnabled(true);
				funcButton.setEnabled(true);
				
				if (listener != null) {
					listener.onBorderToggled(false);
				}
				
				colorPicker.setNoFrameMode(false);
				
				tabState = 1;
			}
			
			borderOpen = !borderOpen;
			break;
		}
	}
	
	public final void setListener(ColorfulKeyListener listener) {
		
		this.listener = listener;
	}
	
	/**
	 * Returns 1 while the keys are editable and 2 in border mode; the value is read when the skin
	 * is saved.
	 */
	public final int getTabState() {
		
		return tabState;
	}
	
	public static interface ColorfulKeyListener {
		
		public void onBorderToggled(boolean borderClosed);
		public void onKeyColorChanged(int color);
		public void onFuncColorChanged(int color);
	}
}
