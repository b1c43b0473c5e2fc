/*
 * Builds the font board: a grid of fonts and a size row with zoom-out, zoom-in and reset buttons
 * over a live text preview. The grid holds the system default first, then the fonts FontManager
 * reports, then a trailing add entry. The constructor inflates the layout, picks the column count,
 * then runs initPanel and getTitle. Tapping a font stores it through FontManager, resets candidate
 * board 14 and recomputes every item's selected flag from the saved font name. The size buttons
 * step the candidate font level in SettingsManager, update the enabled states, redraw the preview
 * and send a skin command. The typeface and textColor fields are shared between previewDrawable
 * and the grid's item binding.
 */
package com.tencent.qqpinyin.toolboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.FontActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FontPanel extends BaseBoardPanel {

	private TextView defaultButton;

	private ImageView zoomInButton;
	private ImageView zoomOutButton;
	private ImageView sizePreview;
	private GridView gridView;

	/**
	 * Grid column count: 5 in portrait or when the floating keyboard is on, otherwise 8; the
	 * constructor sets it before initPanel hands it to the grid.
	 */
	public int columns = 5;
	private FontManager fontManager = FontManager.getInstance();
	/**
	 * Set by initTitleBar; null makes the preview paint fall back to its default typeface.
	 */
	protected Typeface typeface;
	/**
	 * Theme text colour, used both for grid item titles and for the preview text.
	 */
	private int textColor;
	private String previewText;
	/**
	 * Minimum screen scale captured in the constructor; showBoard sizes the add icon with it.
	 */
	private float scale;
	private QuickAdapter<FontItem> adapter;
	private View container;

	public FontPanel(ToolboardManager toolboardManager,
					 SkinComponents skinHost) {
		// Board id 14 is the same id passed to resetCandidateBoard and closeBoard when a font
		// changes or is deleted.
		super(14, toolboardManager, skinHost);
		panelView = LayoutInflater.from(context).inflate(
				R.layout.panel_font, null);


		int ori=skinHost.getContext().getResources().getConfiguration().orientation;
		boolean isPor=(ori== Configuration.ORIENTATION_PORTRAIT);
		// Example: landscape with the floating keyboard gives 5 columns, landscape docked gives 8.
		columns =  (isPor || FloatingKeyboardController.isFloatingEnabled()) ? 5 : 8;

		previewText = context.getResources().getString(R.string.font_panel_font_size);
		scale = ScreenScaler.getMinScale();

		// initPanel must run first because getTitle writes into the views that initPanel looks up.
		initPanel();
		getTitle();
	}

	@Override
	protected void applyBackground(Drawable d) {
		// Does nothing until panelView has been inflated.
		if (panelView != null)
            DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.v_font_board_bg), d);
	}

	private void initTitleBar() {
		// A non-default saved font takes FontManager's current typeface; the default font leaves
		// typeface null so the preview uses the platform typeface.
		if (!FontManager.defaultFontName.equals(SettingsManager.getInstance().getCandFontFileName())) {
			typeface = fontManager.getTypeface();
		} else {
			typeface=null;
		}
	}

	/**
	 * Refreshes the typeface and redraws the preview, drawing the size preview view with a
	 * software layer.
	 */
	public void hideBoard() {
		initTitleBar();
		sizePreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		previewDrawable.invalidateSelf();
		sizePreview.setImageDrawable(previewDrawable);
	}

	/**
	 * Re-tints the zoom icons, lines and backgrounds from the theme. With no theme it leaves the
	 * default tints set in initPanel.
	 */
	private void getTitle() {
		if (theme == null){
			return;
		}
		textColor = theme.getTextColor();

		// Local copy with the same value as the scale field.
		float scale = ScreenScaler.getMinScale();

		ColorStateList zoomOutColors = theme.getZoomOutColors();
		Drawable zoomOut = BitmapHelper.createScaledTintListDrawable(context,
				R.drawable.ic_font_zoom_out, zoomOutColors, scale, 54, 54);
		zoomOutButton.setImageDrawable(zoomOut);

		ColorStateList zoomInColors = theme.getZoomInColors();
		Drawable getZoomIn = BitmapHelper.createScaledTintListDrawable(context,
				R.drawable.ic_font_zoom_in, zoomInColors, scale, 54, 54);
		zoomInButton.setImageDrawable(getZoomIn);

		defaultButton.setTextColor(theme.getTextColors());

		Drawable background = theme.getContainerBackground();
        DeprecatedViewHelper.setBackground(container, background);

		DeprecatedViewHelper.setBackground(defaultButton, theme.getDefaultButtonStyle());

		// Side and centre divider lines both take the theme's single line colour.
		int lineSide = theme.getLineColor();
		int lineCenter = theme.getLineColor();
		View centerLine = panelView.findViewById(R.id.v_font_line_center);
		centerLine.setBackgroundColor(lineCenter);

		View leftLineView = panelView.findViewById(R.id.v_font_line_left);
		leftLineView.setBackgroundColor(lineSide);

		View rightLineView = panelView.findViewById(R.id.v_font_line_right);
		rightLineView.setBackgroundColor(lineSide);
	}

	/**
	 * The fill is the pressed colour and the one-pixel stroke the normal colour, applied to the
	 * drawable loaded from panel_font_iv_bg.
	 */
	public static GradientDrawable createBackground(int color, int colorPressed, Context context){
		GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.panel_font_iv_bg);
		drawable.setColor(colorPressed);
		drawable.setStroke(1, color);
		return drawable;
	}

	@Override
	public void initPanel() {
		super.initPanel();

		container = panelView.findViewById(R.id.ll_font_bg);
		gridView = (GridView) panelView
				.findViewById(R.id.gv_font_type_list);

		zoomOutButton = (ImageView) panelView
				.findViewById(R.id.iv_font_zoom_out);
		zoomInButton = (ImageView) panelView
				.findViewById(R.id.iv_font_zoom_in);
		defaultButton = (TextView) panelView
				.findViewById(R.id.tv_font_default);
		sizePreview = (ImageView) panelView.findViewById(R.id.iv_font_size);
		// Unlike getTitle, this reads theme without a null check, so theme must be set before
		// initPanel runs.
		textColor = theme.getTextColor();

		float scale = ScreenScaler.getMinScale();
		// Default tint for both zoom icons; getTitle replaces these when a theme is present.
		ColorStateList zoomColors = context.getResources().getColorStateList(R.color.panel_font_tv_color_enable);

		Drawable zoomOut = BitmapHelper.createScaledTintListDrawable(context,
				R.drawable.ic_font_zoom_out, zoomColors, scale, 54, 54);
		zoomOutButton.setImageDrawable(zoomOut);

		Drawable getZoomIn = BitmapHelper.createScaledTintListDrawable(context,
				R.drawable.ic_font_zoom_in, zoomColors, scale, 54, 54);
		zoomInButton.setImageDrawable(getZoomIn);

		zoomInButton.setOnClickListener(enlargeListener);

		zoomOutButton.setOnClickListener(shrinkListener);

		defaultButton.setOnClickListener(resetListener);

		// Levels run from 0 to count minus 1. Example with a count of 5: level 0 disables zoom out
		// and level 4 disables zoom in.
		int level = SettingsManager.getInstance().getCandidateFontLevel();

		if(level <= 0) {
			zoomOutButton.setEnabled(false);
		}

		if(level >= (SettingsManager.getInstance().getCandidateFontLevelCount() - 1)) {
			zoomInButton.setEnabled(false);
		}

		// Warms Glide's cache with the choose image from the app assets.
		Glide.with(context).load("file:///android_asset/custom_fonts/choose.png").preload();

		List<FontItem> fonts = fontManager.refreshAndGetFontItems();

		// A null list becomes empty so the default and add entries can still be inserted.
		if(fonts == null){
			fonts = new ArrayList<>();
		}

		// The default entry has index 0 and carries the default font name; its fileName holds the
		// display label shown as its title.
		FontItem defailtFont = new FontItem();
		defailtFont.index = 0;
		defailtFont.fontName = FontManager.defaultFontName;
		defailtFont.fileName =  context.getResources().getString(R.string.font_panel_system_default);
		fonts.add(0, defailtFont);

		// index -1 marks the trailing "add font" entry
		FontItem addFont = new FontItem();
		addFont.index = -1;
		fonts.add(addFont);
		// Marks an item selected when its fontName equals the saved candidate font file name.
		for (FontItem item : fonts) {
			item.selected = SettingsManager.getInstance().getCandFontFileName().equals(item.fontName);
		}

		gridView.setNumColumns(columns);

		final boolean nightMode = NightModeFilter.isNightModeActive();
		// The night-mode flag is read once, when the adapter is created.
		adapter = new QuickAdapter<FontItem>(skinHost.getContext(), R.layout.item_panel_font_switch, fonts, nightMode){

			View.OnClickListener clickListener;

			View.OnLongClickListener longClickListener;

			@Override
			protected void convert(AdapterHelper helper, FontItem item, int position) {
				bindItem(helper, item, position);
			}

			@Override
			protected void init() {
				super.init();
				// The tapped FontItem comes from the view tag that bindItem sets.
				clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final FontItem item = (FontItem) v.getTag();
						if (item == null) {
							return;
						}

						client.playKeyFeedback(true, null,5);

						// Index -1 is the add entry; index 0 clears the current font back to the
						// default by passing null.
						if(item.index == -1){
							openFontActivity();
						} else {
							// Without storage a toast is shown and neither the font nor the
							// selection changes.
							if(!StorageUtil.isStorageAvailable()){
								ToastUtil.makeText(FontPanel.this.context, R.string.sdcard_not_exist_font_switch_fail, 0).show();
								return;
							}

							if(item.index == 0){
								fontManager.setCurrentFont((FontItem) null);
							} else {
								fontManager.setCurrentFont(item);
							}

							ToolboardManager toolboardManager = skinHost.getAnimator().getToolbar().getToolboardManager();
							toolboardManager.resetCandidateBoard(14);

							List<FontItem> items = adapter.getData();
							// The saved name is read after setCurrentFont, so the tick moves to
							// the font just chosen.
							String currentFont = SettingsManager.getInstance().getCandFontFileName();
							if(CollectionUtils.isNotEmpty(items)){
								for (FontItem font : items) {
									font.selected = currentFont.equals(font.fontName);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				};

				// Default (0) and add (-1) entries ignore long presses but still consume them by
				// returning true; other fonts open the delete dialog.
				longClickListener = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						FontItem item = (FontItem) v.getTag();
						if(item == null || item.index <= 0){
							return true;
						}
						showDeleteDialog(v, item);
						return true;
					}
				};
			}

			protected void bindItem(AdapterHelper helper, FontItem item, int position) {
				// The title is shown for every entry except the add entry.
				helper.setInvisible(R.id.tv_panel_font_title, item.index != -1);
				helper.setText(R.id.tv_panel_font_title, item.fileName);
				helper.setTextColor(R.id.tv_panel_font_title, textColor);

				if(item.index == -1){
					helper.setImageDrawable(R.id.iv_panel_font_img, showBoard());
				} else {
					// Built-in fonts use a bundled preview matched by display name; others load
					// setting_default.png from the font's own dirPath.
					int resId = findPreviewResId(context, item.fileName);
					if(resId !=-1) {
						helper.setImageResource(R.id.iv_panel_font_img, resId);
					} else {
						String path = item.dirPath
								+ "setting_default.png";
						helper.setImageDrawable(R.id.iv_panel_font_img, Drawable.createFromPath(path));
					}
				}

				helper.setBackground(R.id.iv_panel_font_img, isSupportedType());
				// The check mark is visible only on the selected item and is tinted through the
				// night-mode colour filter.
				helper.setInvisible(R.id.iv_panel_font_checked, item.selected);
				ImageView icon = (ImageView) helper.getView(R.id.iv_panel_font_checked);
				icon.getDrawable().setColorFilter(NightModeFilter.getColorFilter());

				// The tag on the frame view is what both listeners read back.
				helper.setTag(R.id.fl_panel_font_img, item);
				helper.setOnClickListener(R.id.fl_panel_font_img,clickListener);
				helper.setOnLongClickListener(R.id.fl_panel_font_img,longClickListener);
			}
		};

		gridView.setAdapter(adapter);

		// Computes the typeface before the preview drawable is first attached.
		initTitleBar();

		sizePreview.setImageDrawable(previewDrawable);

		applyPadding();
	}

	protected Drawable showBoard(){
		// Add icon colour: a fixed tinted colour under the default skin; otherwise the theme base
		// colour with a translucent black composited over it, or the fixed colour when there is no
		// theme. The icon is 48 by 48 scaled by the scale field.
		int defaultColor = NightModeFilter.tintColor(0xFF576579);
		boolean defSkin = BoardSwitches.defaultSkinActive;
		int iconColor = defSkin ? NightModeFilter .tintColor(0xFF576579) : (theme != null ? ColorBlendUtils.compositeOver(theme.getBaseColor(),
				NightModeFilter .tintColor(0x4C000000)) : defaultColor);
		return BitmapHelper.createScaledResourceDrawable(context,
				R.drawable.ic_face_panel_add_doutu, iconColor, scale, 48, 48);
	}

	private StateListDrawable isSupportedType(){
		// Corner radius is 4 times the min scale. Normal is white and checked is light grey at 30
		// percent alpha, both with a 1-pixel grey border at 50 percent alpha. A new selector is
		// built on every bind.
		float leftRightPadding = 4 * ScreenScaler.getMinScale();
		int colorNormal = NightModeFilter.tintColor(0XFFFFFFFF);
		int colorChecked = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0XFFCCD0D7, 0.3f));
		int borderColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0XFF969CA6, 0.5f));
		Drawable backgroundNormal = DrawableFactory.createRoundedRectWithStroke(
				colorNormal, leftRightPadding, borderColor, 1);
		Drawable backgroundChecked = DrawableFactory.createRoundedRectWithStroke(
				colorChecked, leftRightPadding, borderColor, 1);
		StateListDrawable background = DrawableFactory.createPressedSelectedCheckedSelector(
				backgroundNormal, backgroundChecked);
		return background;
	}

	/**
	 * Draws previewText centred at a size of candFontSize × (minScale ÷ screen width ratio) ×
	 * candidate font scale. Example: size 20, min scale 1.5, ratio 1.0, font scale 1.2 gives 36.
	 */
	private Drawable previewDrawable = new Drawable() {
		private Paint paint = new Paint();
		@Override
		public void draw(Canvas canvas) {

			paint.setAntiAlias(true);

			float textSize = FontManager.getInstance().getCandFontSize() * getPreviewScale() * SettingsManager.getInstance().getCandidateFontScale();

			paint.setTextSize(textSize);

			// Without a theme the paint keeps its default colour.
			if(theme != null)
				paint.setColor(textColor);

			paint.setTypeface(typeface);

			// Horizontal centring subtracts half the measured width; the baseline is moved down by
			// a third of the text size so the glyphs sit near the vertical centre.
			float dx = paint.measureText(previewText);
			paint.setColorFilter(NightModeFilter.getColorFilter());

			canvas.drawText(previewText,
					getBounds().exactCenterX() - (dx / 2),
					getBounds().exactCenterY() + textSize / 3, paint);

		}

		private float getPreviewScale() {
			return ScreenScaler.getMinScale() / UiUtils.getScreenWidthRatio();
		}

		// Alpha and external colour filters are ignored; draw applies the night-mode filter
		// itself.
		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}
	};


	/**
	 * Maps a display name to a bundled preview by its position in font_switch_array and needs at
	 * least 5 entries. Example: a name equal to entry 2 gives the kai picture; no match, or a null
	 * context, returns -1.
	 */
	private int findPreviewResId(Context context, String fontName) {

		if(context == null){
			return -1;
		}

		int id= -1;
		String[] fontsPic = context.getResources().getStringArray(R.array.font_switch_array);

		if(fontsPic == null || fontsPic.length < 5 ){
			return -1;
		}

		if(fontsPic[0].equals(fontName)) {
			id = R.drawable.ic_font_pic_default;
		}else if(fontsPic[1].equals(fontName)) {
			id = R.drawable.ic_font_pic_ya;
		}else if(fontsPic[2].equals(fontName)) {
			id = R.drawable.ic_font_pic_kai;
		}else if(fontsPic[3].equals(fontName)) {
			id = R.drawable.ic_font_pic_li;
		}else if(fontsPic[4].equals(fontName)) {
			id = R.drawable.ic_font_pic_yuan;
		}
		return id;
	}

	private void applyPadding() {
		int ori=skinHost.getContext().getResources().getConfiguration().orientation;
		boolean isLand=(ori== Configuration.ORIENTATION_LANDSCAPE);
		// Landscape shrinks the vertical padding by this factor. Example: with scaleHeight 2.0,
		// portrait gives 20 and landscape gives (int) 18.70 = 18.
		float defaultPadding = 0.9350649f;
		float factor = isLand ? defaultPadding : 1f;

		int padding = (int)(10 * ImeSkinController.scaleHeight * factor);
		gridView.setPadding(gridView.getPaddingLeft(), padding, gridView.getPaddingRight(), padding);
	}

	@Override
	public void showPanel() {
		super.showPanel();
		// Clears FontManager's cache each time the panel is shown, after the base class shows it.
		fontManager.clearCache();
	}

	/**
	 * The board is dismissed and the keyboard hidden before the settings screen starts.
	 */
	private void openFontActivity() {
		// Dismisses the board and hides the input view before the font settings screen starts.
		ToolboardManager.dismissBoard();
		skinHost.getInputController().hideInputView();
		PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b101");
		Intent intent = new Intent(context, FontActivity.class);
		// NEW_TASK allows starting from a non-Activity context; CLEAR_TOP brings an existing
		// FontActivity forward instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		ExpressionInputController.placeholder();
	}

	private View.OnClickListener shrinkListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The level is not range-checked here; only the button being disabled at 0 keeps it
			// from going below 0.
			int currentFontLevel = SettingsManager.getInstance()
					.getCandidateFontLevel();
			currentFontLevel -= 1;

			SettingsManager.getInstance().setCandidateFontLevel(
					currentFontLevel);
			// The new level is saved, then typeface and preview refresh, then the enabled states
			// are adjusted.
			SettingsManager.getInstance().hasPendingWrites(1);

			initTitleBar();

			previewDrawable.invalidateSelf();
			sizePreview.setImageDrawable(previewDrawable);
			if (currentFontLevel <= 0) {
				zoomOutButton.setEnabled(false);
			}
			if (currentFontLevel < SettingsManager.getInstance()
					.getCandidateFontLevelCount()) {
				zoomInButton.setEnabled(true);
			}

			// The skin command and the cleared TypefaceManager element list follow every level
			// change, in the same order as in the other two size listeners.
			sendSkinCommand(null);

			TypefaceManager.getElementInfos().clear();
		}
	};

	private View.OnClickListener enlargeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Mirror of shrinkListener: the level goes up by one, and reaching count minus 1
			// disables zoom in.
			int currentFontLevel = SettingsManager.getInstance()
					.getCandidateFontLevel();
			currentFontLevel += 1;

			SettingsManager.getInstance().setCandidateFontLevel(
					currentFontLevel);
			SettingsManager.getInstance().hasPendingWrites(1);

			initTitleBar();

			previewDrawable.invalidateSelf();
			sizePreview.setImageDrawable(previewDrawable);

			if (currentFontLevel >= SettingsManager.getInstance()
					.getCandidateFontLevelCount() - 1) {
				zoomInButton.setEnabled(false);
			}
			if (currentFontLevel > 0) {
				zoomOutButton.setEnabled(true);
			}

			sendSkinCommand(null);

			TypefaceManager.getElementInfos().clear();
		}
	};

	private View.OnClickListener resetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int currentFontLevel = SettingsManager.getInstance()
					.getCandidateFontLevel();
			// -100 resets the candidate font level to its default
			currentFontLevel = -100;

			SettingsManager.getInstance().setCandidateFontLevel(
					currentFontLevel);
			SettingsManager.getInstance().hasPendingWrites(1);

			initTitleBar();

			previewDrawable.invalidateSelf();
			sizePreview.setImageDrawable(previewDrawable);

			// After a reset both buttons are enabled whatever level the default turns out to be.
			zoomInButton.setEnabled(true);
			zoomOutButton.setEnabled(true);

			sendSkinCommand(null);

			TypefaceManager.getElementInfos().clear();
		}
	};


	protected void showDeleteDialog(View v, final FontItem item) {

		// The dialog confirms deleting a user font; the negative button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context, 5);

		builder.setTitle(R.string.font_panel_dialog_title);
		builder.setMessage(R.string.font_panel_dialog_msg);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removes the font's directories and hands the item to
						// FontManager.addItem.
						FontManager.getInstance().deleteFontDirs(item);
						FontManager.getInstance().addItem((Object) item);
						// Deleting the active font falls back to the default and recomputes every
						// selected flag; deleting another font only removes its grid entry. Either
						// way board 14 is closed afterwards.
						if (item.fontName.equals(SettingsManager.getInstance().getCandFontFileName())){
							FontManager.getInstance().setCurrentFont((FontItem) null);
							if (adapter != null) {
								adapter.remove(item);
								List<FontItem> items = adapter.getData();
								String currentFont = SettingsManager.getInstance().getCandFontFileName();
								if (CollectionUtils.isNotEmpty(items)) {
									for (FontItem font : items) {
										font.selected = currentFont.equals(font.fontName);
									}
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							if (adapter != null) {
								adapter.remove(item);
							}
						}
						ToolboardManager toolboardManager = skinHost.getAnimator().getToolbar().getToolboardManager();
						toolboardManager.closeBoard(14);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		AlertDialog dlg = builder.create();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The token of the keyboard view lets the dialog attach to the keyboard's window, with a
		// 50 percent dim behind it.
		lp.token = skinHost.getAnimator().getKeyboardView().getWindowToken();
		lp.dimAmount = 0.5f;
		lp.type = 0x03EB;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.show();
	}
}
