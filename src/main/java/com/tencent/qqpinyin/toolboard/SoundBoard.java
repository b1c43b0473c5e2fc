/*
 * Builds the tool-board panel for key sound, vibration and festival key-effect sound. Each row has
 * an on/off QSwitch, a SeekBar and two end labels. The constructor inflates a night or normal
 * layout, then init() looks up the views, loads each row's value array from resources, restores
 * the saved switch state and maps the saved setting to a seekbar index. Dragging a bar previews
 * the effect through SoundManager and updates that row's current index; releasing it writes the
 * chosen array value to ConfigSetting. Toggling a switch stores the flag and re-runs
 * updateElementState, which enables or disables the matching row.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.widget.QSwitch;

public class SoundBoard extends BaseBoard {

	private Drawable mKeyEasterThumb;

	/**
	 * Seekbar thumbs, built in initSeekbar from one decoded bitmap.
	 */
	private Drawable mSoundThumb;
	private Drawable mVibrateThumb;
	/**
	 * End-label text for the sound and festival rows, shown with mTypeface.
	 */
	private String mSoundMinText = "\uee12";
	private String mSoundMaxText = "\uee08";
	private View mKeyEasterBarView;
	private SeekBar mKeyEasterSeekBar;
	private QSwitch mKeyEasterSwitch;
	private TextView mKeyEasterTextView;
	private SeekBar mSoundSeekBar;

	private QSwitch mSoundSwitch;
	private String mVibrateMinText = "\uee14";
	private String mVibrateMaxText = "\uee13";
	private SeekBar mVibrateSeekBar;
	private QSwitch mVibrateSwitch;
	/**
	 * Last seekbar index seen for the sound row; onProgressChanged compares against it so a
	 * preview plays only when the index actually changes.
	 */
	int mSoundCurValue;
	private String[] mSoundConfigStrings = null;
	/**
	 * Filled by initSoundConfig; element i is the volume that seekbar position i stands for, so
	 * the array length fixes the bar's maximum.
	 */
	float[] mSoundConfigValues = null;

	private String[] mKeyEasterConfigStrings = null;
	/**
	 * Filled from the same two resource arrays as the sound row.
	 */
	float[] mKeyEasterConfigValues = null;

	private String[] mVibrateConfigStrings = null;
	/**
	 * Vibration values, stored and compared as ints without the ×10 scaling used by the two sound
	 * rows.
	 */
	int[] mVibrateConfigValues = null;
	int mKeyEasterCurValue;
	int mVibrateCurValue;

	/**
	 * Field initializers run after the BaseBoard constructor returns, so mContext is read at that
	 * point for SoundManager.
	 */
	KeyEasterManager keyEasterMgr = KeyEasterManager.getInstance();
    SoundManager mSoundManager = SoundManager.getInstance(mContext);
    ConfigSetting mConfigSetting = ConfigSetting.getInstance();

	/**
	 * The layout must be inflated before init(), because init() resolves every child view from
	 * mView; isNightSkin() returns whatever the last ToolboardConst.refrush computed.
	 */
	public SoundBoard(ToolboardManager manager, IQSParam iqsParam) {
		super(ToolboardConst.SOUND_BOARD, manager, iqsParam);

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ToolboardConst.isNightSkin()) {
			mView = vi.inflate(R.layout.sound_night_layout, null);
		} else {
			mView = vi.inflate(R.layout.sound_layout, null);
		}
        init();
		initBackground();
	}

	/**
	 * Draws a drawable at its intrinsic size into a new bitmap, using ARGB_8888 unless the
	 * drawable reports PixelFormat.OPAQUE, in which case RGB_565 is enough. A drawable without an
	 * intrinsic size reports -1, which makes Bitmap.createBitmap throw.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();

		int height = drawable.getIntrinsicHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height,

		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

		: Bitmap.Config.RGB_565);

		Canvas canvas2 = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas2);
		return bitmap;
	}

	/**
	 * Enabled views get the given color and disabled views the same color at 0.25 alpha. The
	 * enabled spec is listed first because ColorStateList uses the first spec that matches the
	 * view's state.
	 */
	private ColorStateList getColorStateList(int color) {
		float alpha = 0.25f;
		int unClickedColor = color;
		int changedColor = CustomerSkinUtil
				.changeColorAlpha(unClickedColor, alpha);
		int[][] states = new int[2][1];
		states[0] = new int[] { android.R.attr.state_enabled, };
		states[1] = new int[] { -android.R.attr.state_enabled, };
		int[] colors = new int[] { unClickedColor, changedColor };
		return new ColorStateList(states, colors);
	}

	/**
	 * Maps a stored value to a seekbar index: the first element not less than value, clamped to 0
	 * below the first element and to the last index above the last. The interval search expects
	 * ascending values, and an empty array throws on element 0. Example with {0.2, 0.5, 1.0}: 0.1
	 * gives 0, 0.6 falls in (0.5, 1.0] and gives 2, 1.5 gives 2.
	 */
	private int getIndexOfKeyEasterArray(float value) {
		int index = 0;

		if (value <= mKeyEasterConfigValues[0]) {
			return index;
		} else if (value >= mKeyEasterConfigValues[mKeyEasterConfigValues.length - 1]) {
			index = mKeyEasterConfigValues.length - 1;
			return index;
		}

		// Only reached when value lies strictly between the first and last element, so with
		// ascending values one interval (a[i], a[i+1]] matches.
		for (int i = 0; i < mKeyEasterConfigValues.length; i++) {
			if (i < mKeyEasterConfigValues.length - 1) {
				if (value > mKeyEasterConfigValues[i]
						&& value <= mKeyEasterConfigValues[i + 1]) {
					index = i + 1;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Same lookup over mSoundConfigValues; initSound passes the stored int times 0.1, so a stored
	 * 5 is looked up as 0.5.
	 */
	private int getIndexOfSoundArray(float value) {
		int index = 0;

		if (value <= mSoundConfigValues[0]) {
			return index;
		} else if (value >= mSoundConfigValues[mSoundConfigValues.length - 1]) {
			index = mSoundConfigValues.length - 1;
			return index;
		}

		for (int i = 0; i < mSoundConfigValues.length; i++) {
			if (i < mSoundConfigValues.length - 1) {
				if (value > mSoundConfigValues[i]
						&& value <= mSoundConfigValues[i + 1]) {
					index = i + 1;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Same lookup over the int vibration values, compared directly with the stored setting.
	 */
	private int getIndexOfVibrateArray(int value) {
		int index = 0;

		if (value <= mVibrateConfigValues[0]) {
			return index;
		} else if (value >= mVibrateConfigValues[mVibrateConfigValues.length - 1]) {
			index = mVibrateConfigValues.length - 1;
			return index;
		}

		for (int i = 0; i < mVibrateConfigValues.length; i++) {
			if (i < mVibrateConfigValues.length - 1) {
				if (value > mVibrateConfigValues[i]
						&& value <= mVibrateConfigValues[i + 1]) {
					index = i + 1;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * The festival row is visible only when the manager's check passes, the effect is not switched
	 * off, a festival name exists and a sound exists; otherwise its title and bar are hidden. The
	 * switch and seekbar are set up in every case.
	 */
	private void initKeyEaster() {

		if (keyEasterMgr.check("\\method_qwerty_english")
				&& !keyEasterMgr.isKeyEasterOff()) {
			String festivalName = keyEasterMgr.checkFestivalName();
			if (festivalName != null && keyEasterMgr.existSound()) {
				mKeyEasterTextView.setVisibility(View.VISIBLE);
				mKeyEasterBarView.setVisibility(View.VISIBLE);
				// Title is a fixed label followed by the festival name in full-width parentheses.
				mKeyEasterTextView.setText("音效（" + festivalName + "）");
			} else {
				mKeyEasterTextView.setVisibility(View.GONE);
				mKeyEasterBarView.setVisibility(View.GONE);
			}
		} else {
			mKeyEasterTextView.setVisibility(View.GONE);
			mKeyEasterBarView.setVisibility(View.GONE);
		}

		// The listener is attached before setChecked, so any change event from restoring the saved
		// flag goes through mSwitchChangeListener.
		mKeyEasterSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
		mKeyEasterSwitch.setChecked(ConfigSetting.getInstance()
				.getKeyEasterSoundHint());
		TextView tVirw = (TextView) mView.findViewById(R.id.sound_hint_min_key_easter);
		tVirw.setTypeface(mTypeface);
		tVirw.setText(this.mSoundMinText);

		TextView tVirwm = (TextView) mView.findViewById(R.id.sound_hint_max_key_easter);
		tVirwm.setTypeface(mTypeface);
		tVirwm.setText(this.mSoundMaxText);

		// Must run before setMax below, which reads the array length.
		initKeyEasterConfig(mContext);

		mKeyEasterSeekBar.setMax(mKeyEasterConfigValues.length - 1);
		mKeyEasterSeekBar.setKeyProgressIncrement(1);
		mKeyEasterSeekBar.setOnSeekBarChangeListener(mBarListener);
		// Assigned before setProgress, so the progress callback sees an unchanged index and plays
		// no preview when the board opens.
		mKeyEasterCurValue = getIndexOfKeyEasterArray(mConfigSetting
				.getKeyEasterSoundValue() * 0.1f);

		mKeyEasterSeekBar.setProgress(mKeyEasterCurValue);

	}

	/**
	 * Labels come from one string array and values are parsed from the other; an entry that is not
	 * a float makes Float.parseFloat throw NumberFormatException.
	 */
	private void initKeyEasterConfig(Context context) {
		mKeyEasterConfigStrings = context.getResources().getStringArray(
				R.array.keysound_num_array);
		String[] values = context.getResources().getStringArray(
				R.array.keysound_name_array);
		mKeyEasterConfigValues = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			mKeyEasterConfigValues[i] = Float.parseFloat(values[i]);
		}
	}

	/**
	 * Padding and thumb size are scaled by the smaller of the two input-manager factors so they
	 * grow uniformly. Example: a 30-pixel thumb dimension with factors 1.5 and 1.2 uses 1.2 and
	 * gives a 36 by 36 thumb.
	 */
	private void initSeekbar() {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.tool_board_seek_bar_thumb);

		float minFactor = Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		int seekBarThumbSize = (int) mContext.getResources().getDimension(
				R.dimen.shape_size_37);
		float paddingLeft = mContext.getResources().getDimension(
				R.dimen.shape_size_40);
		float paddingRight = mContext.getResources().getDimension(
				R.dimen.shape_size_41);
		mSoundSeekBar.setPadding((int) (paddingLeft * minFactor),
				mSoundSeekBar.getPaddingTop(), (int) (paddingRight * minFactor),
				mSoundSeekBar.getPaddingBottom());
		mVibrateSeekBar.setPadding((int) (paddingLeft * minFactor),
				mVibrateSeekBar.getPaddingTop(), (int) (paddingRight
						* minFactor), mVibrateSeekBar.getPaddingBottom());
		mKeyEasterSeekBar.setPadding((int) (paddingLeft * minFactor),
				mKeyEasterSeekBar.getPaddingTop(), (int) (paddingRight
						* minFactor), mKeyEasterSeekBar.getPaddingBottom());

		// Each bar gets its own BitmapDrawable around the shared bitmap, passed separately through
		// zoomDrawable.
		mSoundThumb = new BitmapDrawable(bitmap);
		mSoundThumb = zoomDrawable(mSoundThumb, seekBarThumbSize * minFactor,
				seekBarThumbSize * minFactor);
		mSoundSeekBar.setThumb(mSoundThumb);

		mVibrateThumb = new BitmapDrawable(bitmap);
		mVibrateThumb = zoomDrawable(mVibrateThumb, seekBarThumbSize
				* minFactor, seekBarThumbSize * minFactor);
		mVibrateSeekBar.setThumb(mVibrateThumb);

		mKeyEasterThumb = new BitmapDrawable(bitmap);
		mKeyEasterThumb = zoomDrawable(mKeyEasterThumb, seekBarThumbSize
				* minFactor, minFactor * seekBarThumbSize);
		mKeyEasterSeekBar.setThumb(mKeyEasterThumb);
	}

	/**
	 * Restores the sound row: switch state, labels, value array, bar range 0 to length minus 1,
	 * and the index of the stored setting.
	 */
	private void initSound() {

		mSoundSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
		mSoundSwitch
				.setChecked(ConfigSetting.getInstance().getSoundHint());
		TextView tVirw = (TextView) mView.findViewById(R.id.sound_hint_min);
		tVirw.setTypeface(mTypeface);
		tVirw.setText(this.mSoundMinText);

		TextView tVirwm = (TextView) mView.findViewById(R.id.sound_hint_max);
		tVirwm.setTypeface(mTypeface);
		tVirwm.setText(this.mSoundMaxText);

		initSoundConfig(mContext);

		mSoundSeekBar.setMax(mSoundConfigValues.length - 1);
		mSoundSeekBar.setKeyProgressIncrement(1);
		mSoundSeekBar.setOnSeekBarChangeListener(mBarListener);
		// Assigned before setProgress so the first callback does not play a preview.
		mSoundCurValue = getIndexOfSoundArray(mConfigSetting.getSoundValue() * 0.1f);
		mSoundSeekBar.setProgress(mSoundCurValue);

	}

	/**
	 * Reads the same resource arrays as initKeyEasterConfig, so both sound rows offer the same
	 * steps.
	 */
	private void initSoundConfig(Context context) {
		mSoundConfigStrings = context.getResources().getStringArray(
				R.array.keysound_num_array);
		String[] values = context.getResources().getStringArray(
				R.array.keysound_name_array);
		mSoundConfigValues = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			mSoundConfigValues[i] = Float.parseFloat(values[i]);
		}
	}

	/**
	 * Applies one scaled minimum size and thumb text padding to all three switches, using the same
	 * smaller factor as initSeekbar.
	 */
	private void initSwitch() {
		float defaultSwitchMinWidth = mContext.getResources().getDimension(
				R.dimen.shape_size_38);
		float defaultSwitchMinHeight = mContext.getResources().getDimension(
				R.dimen.shape_size_39);
		float thumbTextPadding = mContext.getResources().getDimension(
				R.dimen.shape_size_42);
		float factor = Math
				.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		mSoundSwitch.setSwitchMinHeight((int) (defaultSwitchMinHeight * factor));
		mSoundSwitch.setSwitchMinWidth((int) (defaultSwitchMinWidth * factor));
		mSoundSwitch.setThumbTextPadding((int) (thumbTextPadding * factor));

		mKeyEasterSwitch
				.setSwitchMinHeight((int) (defaultSwitchMinHeight * factor));
		mKeyEasterSwitch
				.setSwitchMinWidth((int) (defaultSwitchMinWidth * factor));
		mKeyEasterSwitch
				.setThumbTextPadding((int) (thumbTextPadding * factor));

		mVibrateSwitch
				.setSwitchMinHeight((int) (defaultSwitchMinHeight * factor));
		mVibrateSwitch
				.setSwitchMinWidth((int) (defaultSwitchMinWidth * factor));
		mVibrateSwitch
				.setThumbTextPadding((int) (thumbTextPadding * factor));
	}

	private void initVibrate() {

		mVibrateSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
		mVibrateSwitch.setChecked(ConfigSetting.getInstance()
				.getVibrateHint());
		TextView tVirw = (TextView) mView.findViewById(R.id.vibrate_hint_min);
		tVirw.setTypeface(mTypeface);
		tVirw.setText(this.mVibrateMinText);

		TextView tVirwm = (TextView) mView.findViewById(R.id.vibrate_hint_max);
		tVirwm.setTypeface(mTypeface);
		tVirwm.setText(this.mVibrateMaxText);

		initVibrateConfig(mContext);
		mVibrateSeekBar.setMax(mVibrateConfigValues.length - 1);
		mVibrateSeekBar.setKeyProgressIncrement(1);
		mVibrateSeekBar.setOnSeekBarChangeListener(mBarListener);
        // The stored vibration value is compared unscaled with the int array.
        mVibrateCurValue = getIndexOfVibrateArray(mConfigSetting.getVibratorValue());
		mVibrateSeekBar.setProgress(mVibrateCurValue);

	}

	/**
	 * Integer.parseInt throws NumberFormatException on any entry that is not an integer.
	 */
	private void initVibrateConfig(Context context) {
		mVibrateConfigStrings = context.getResources().getStringArray(
				R.array.vibrate_num_array);
		String[] values = context.getResources().getStringArray(
				R.array.vibrate_name_array);
		mVibrateConfigValues = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			mVibrateConfigValues[i] = Integer.parseInt(values[i]);
		}
	}

	/**
	 * Shared by all three bars and dispatched on the bar's view id; progress is always an index
	 * into that row's config array.
	 */
	private SeekBar.OnSeekBarChangeListener mBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (seekBar.getId() == R.id.sound_seekbar) {
				if (mSoundCurValue != progress) {
					mSoundCurValue = progress;
					// Preview volume is the index times 0.1, so index 3 plays at 0.3.
					mSoundManager.sound(progress * 0.1f);
				}
			}
			if (seekBar.getId() == R.id.vibrate_seekbar) {
				if (mVibrateCurValue != progress) {
					mVibrateCurValue = progress;
					// Vibrates with the array value at this index.
					mSoundManager.vibrate(mVibrateConfigValues[progress]);
				}
			}

			if (seekBar.getId() == R.id.sound_seekbar_key_easter) {
				if (mKeyEasterCurValue != progress) {
					mKeyEasterCurValue = progress;
					// The festival sound path is looked up on every change, and no preview plays
					// when it is null.
					String pinyin = "\\method_qwerty_english";
					String path = keyEasterMgr
							.getFirstSoundPath(keyEasterMgr
									.getBeanByCommitStr(pinyin));
					if (path != null) {
						mSoundManager.playKESound(progress * 0.1f, path);
					}
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Settings are written only when the finger lifts, so dragging previews without saving.
		// Sound values are saved as int tenths: an array value of 0.5 saves 5, which initSound
		// reads back as 0.5.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getId() == R.id.sound_seekbar) {
                mConfigSetting.setSoundValue((int) (mSoundConfigValues[seekBar
						.getProgress()] * 10));
			}
			if (seekBar.getId() == R.id.vibrate_seekbar) {
                mConfigSetting.setVibratorValue(mVibrateConfigValues[seekBar
						.getProgress()]);
			}

			if (seekBar.getId() == R.id.sound_seekbar_key_easter) {
                mConfigSetting
						.setKeyEasterSoundValue((int) (mKeyEasterConfigValues[seekBar
								.getProgress()] * 10));
			}

		}
	};

	/**
	 * Stores the flag for whichever switch changed; the festival switch also turns the manager's
	 * sound off when unchecked. Every change then refreshes all rows.
	 */
	private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.sound_switch) {
				ConfigSetting.getInstance()
						.setSoundHint(isChecked);
			}
			if (buttonView.getId() == R.id.vibrate_switch) {
				ConfigSetting.getInstance()
						.setVibrateHint(isChecked);
			}

			if (buttonView.getId() == R.id.sound_switch_key_easter) {
				ConfigSetting.getInstance()
						.setKeyEasterSoundHint(isChecked);
				keyEasterMgr.setSoundOff(!isChecked);
			}
			updateElementState();
		}
	};

	/**
	 * Reads all three flags back from ConfigSetting rather than from the switches and enables or
	 * disables each row's labels and bar. With a colorful skin, disabled labels take the dimmed
	 * color from getColorStateList.
	 */
	final void updateElementState() {
		Boolean soundSwtichChecked = ConfigSetting.getInstance()
                .getSoundHint();

		mView.findViewById(R.id.sound_hint_min).setEnabled(soundSwtichChecked);
		mView.findViewById(R.id.sound_hint_max).setEnabled(soundSwtichChecked);
		mSoundSeekBar.setEnabled(soundSwtichChecked);

		Boolean vibrateSwitchChecked = ConfigSetting.getInstance()
                .getVibrateHint();

		mView.findViewById(R.id.vibrate_hint_min).setEnabled(
				vibrateSwitchChecked);
		mView.findViewById(R.id.vibrate_hint_max).setEnabled(
				vibrateSwitchChecked);
		mVibrateSeekBar.setEnabled(vibrateSwitchChecked);

		Boolean keyeasterSwitchChecked = ConfigSetting.getInstance()
                .getKeyEasterSoundHint();

		mView.findViewById(R.id.sound_hint_min_key_easter).setEnabled(
				keyeasterSwitchChecked);
		mView.findViewById(R.id.sound_hint_max_key_easter).setEnabled(
				keyeasterSwitchChecked);
		mKeyEasterSeekBar.setEnabled(keyeasterSwitchChecked);
	}

	/**
	 * Only a colorful skin is recoloured: every title and end label gets the key font color,
	 * dimmed when disabled. Other skins keep the layout's colors, and a null SkinColorCenter is
	 * skipped.
	 */
	private void updateForColorfulSkin() {
		SkinColorCenter skinCenter = SkinColorCenter.getInstence(mContext);
		if (skinCenter != null) {
			if (skinCenter.isColorfulSkin()) {
				int color = skinCenter.getKeyFontNormalColor();
				ColorStateList colorStateList = getColorStateList(color);
				TextView tip1 = (TextView) mView
						.findViewById(R.id.key_easter_title);
				tip1.setTextColor(colorStateList);
				TextView kamin = (TextView) mView
						.findViewById(R.id.sound_hint_min_key_easter);
				kamin.setTextColor(colorStateList);
				TextView kamax = (TextView) mView
						.findViewById(R.id.sound_hint_max_key_easter);
				kamax.setTextColor(colorStateList);
				TextView tip3 = (TextView) mView.findViewById(R.id.sound_title);
				tip3.setTextColor(colorStateList);
				TextView smin = (TextView) mView.findViewById(R.id.sound_hint_min);
				smin.setTextColor(colorStateList);
				TextView smax = (TextView) mView.findViewById(R.id.sound_hint_max);
				smax.setTextColor(colorStateList);
				TextView tip2 = (TextView) mView.findViewById(R.id.vibrate_title);
				tip2.setTextColor(colorStateList);
				TextView hmin = (TextView) mView
						.findViewById(R.id.vibrate_hint_min);
				hmin.setTextColor(colorStateList);
				TextView hmax = (TextView) mView
						.findViewById(R.id.vibrate_hint_max);
				hmax.setTextColor(colorStateList);
			}
		}
	}

	private void updateTextColor(TextView textView, int color) {
		ColorStateList colorStateList = getColorStateList(color);
		textView.setTextColor(colorStateList);
	}


	/**
	 * Draws the drawable into a bitmap and returns a filtered copy scaled by w over the intrinsic
	 * width and h over the intrinsic height. Example: a 40-pixel-wide bitmap zoomed to 36 uses sx
	 * 0.9.
	 */
	private Drawable zoomDrawable(Drawable drawable, float w, float h)

	{
		int width = drawable.getIntrinsicWidth();

		int height = drawable.getIntrinsicHeight();

		Bitmap oldbmp = drawableToBitmap(drawable);

		Matrix matrix = new Matrix();

		float sx = ((float) w / width);

		float sy = ((float) h / height);

		matrix.postScale(sx, sy);


		// The source region is the whole bitmap; the matrix alone sets the output size.
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,

		matrix, true);

		return new BitmapDrawable(newbmp);
	}

	/**
	 * Views are resolved first because every init helper uses them. Switches and bars are sized
	 * after their values are restored. updateElementState and the skin colors come last so they
	 * see the restored settings.
	 */
	@Override
	public void init() {
		super.init();
		mKeyEasterSwitch = (QSwitch) mView.findViewById(R.id.sound_switch_key_easter);
		mSoundSwitch = (QSwitch) mView.findViewById(R.id.sound_switch);
		mVibrateSwitch = (QSwitch) mView.findViewById(R.id.vibrate_switch);
		mKeyEasterSeekBar = (SeekBar) mView.findViewById(R.id.sound_seekbar_key_easter);
		mSoundSeekBar = (SeekBar) mView.findViewById(R.id.sound_seekbar);
		mVibrateSeekBar = (SeekBar) mView.findViewById(R.id.vibrate_seekbar);
		mKeyEasterTextView = (TextView) mView.findViewById(R.id.key_easter_title);
		mKeyEasterBarView = (View) mView.findViewById(R.id.key_easter_bar);
		initSound();
		initVibrate();
		initKeyEaster();
		initSwitch();
		initSeekbar();
		updateElementState();
		updateForColorfulSkin();
	}

}
