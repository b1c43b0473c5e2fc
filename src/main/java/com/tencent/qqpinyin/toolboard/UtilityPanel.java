/*
 * Builds the toolboard's text-editing panel, with a direction pad, line start and end keys, select
 * and select-all toggles, and enter, delete, cut, copy, paste and clipboard keys. The constructor
 * inflates a portrait or landscape layout and calls initPanel, which binds every view to one
 * shared click listener, applies theme colours and tints the icons. Clicks go through that
 * listener into the InputController, and every click ends by recolouring the arrows. The selected
 * state of selectView and selectAllView is the only selection state kept, and it decides whether
 * cursor keys extend a selection.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.HoverHelper;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.widget.DirectionBackgroundView;
import com.tencent.qqpinyin.widget.RepeatButton;

public class UtilityPanel extends BaseBoardPanel {
	private ImageView arrowUp;
	private ImageView arrowDown;
	private ImageView arrowLeft;
	private ImageView arrowRight;
	private ImageView beginOfLineView;
	private ImageView endOfLineView;
	/**
	 * Its selected flag is the selection mode: while set, the four arrow keys are sent with shift
	 * and the line keys extend the selection.
	 */
	private TextView selectView;
	private TextView selectAllText;
	private TextView clipBoardText;
	private View clipBoardView;
	private TextView clipNewTip;
	/**
	 * Selected only after a select-all with text beside the cursor. While set, the line start and
	 * end keys receive 1 and true.
	 */
	private View selectAllView;
	private View enterView;
	
	private ImageView deleteIcon;
	private ImageView enterIcon;
	private TextView copyText;
	private TextView cutText;
	private TextView pasteText;
	
	/**
	 * True for a portrait orientation or an enabled floating keyboard. It picks the layout and
	 * where the clipboard icon sits.
	 */
	private boolean portrait;
	public UtilityPanel(
			ToolboardManager toolboard, SkinComponents skinHost) {
		super(4, toolboard, skinHost);
		// Portrait and floating keyboards use the vertical layout
		boolean isPortrait = skinHost.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		boolean floating = FloatingKeyboardController.isFloatingEnabled();
		portrait = isPortrait || floating;
		// Inflated with no parent, so the panel's owner must attach panelView itself.
		View p = LayoutInflater.from(context).inflate(portrait? R.layout.panel_utility : R.layout.panel_utility_land, null);
		this.panelView = p;
		// This runs after panelView is assigned, because initPanel looks up every child view through
		// it.
		initPanel();
	}

	@Override
	protected void applyBackground(Drawable dr) {
		// Paints the inner v_utility_bg view rather than the root. It does nothing while panelView
		// is still null.
		View root = panelView;
		if (root != null) {
			View background = root.findViewById(R.id.v_utility_bg);
			DeprecatedViewHelper.setBackground(background, dr);
		}
	}

	@Override
	public void initPanel() {
		// On API 14 and above the toolbar provider is fetched here and the result is discarded.
		// bindRepeatButton fetches it again before attaching hover handling.
		if (Build.VERSION.SDK_INT >= 14) {
			skinHost.getAccessibilityHelper().getToolbarProvider();
		}
		super.initPanel();
		// hideBoard must run first, because it fills every view field that showBoard and
		// updateArrowColors then dereference.
		hideBoard();
		showBoard();
		updateArrowColors();
	}

	@Override
	public void showPanel() {
		super.showPanel();
		// The clipboard is paused while this panel is visible and resumed in hidePanel, so the two
		// calls must stay paired.
		skinHost.getClipboard().pause();
	}

	@Override
	public void hidePanel() {
		super.hidePanel();
		skinHost.getClipboard().resumeShow();
	}

	/**
	 * Looks up and stores the panel's child views and wires all clickable ones to clickListener.
	 * On API 11 and above it also builds the clipboard "new" badge. Below that it hides the
	 * clipboard key and fixes the size of the direction pad.
	 */
	private void hideBoard() {
		arrowDown = (ImageView) panelView.findViewById(R.id.iv_utility_down);
		arrowUp = (ImageView) panelView.findViewById(R.id.iv_utility_up);
		arrowLeft = (ImageView) panelView.findViewById(R.id.iv_utility_left);
		arrowRight = (ImageView) panelView.findViewById(R.id.iv_utility_right);

		deleteIcon = (ImageView) panelView.findViewById(R.id.delete_text);
		copyText = (TextView) panelView.findViewById(R.id.copy_text);
		pasteText = (TextView) panelView.findViewById(R.id.paste_text);
		cutText = (TextView) panelView.findViewById(R.id.cut_text);
		enterIcon = (ImageView) panelView.findViewById(R.id.enter_text);

		{
			RepeatButton view = (RepeatButton) panelView.findViewById(R.id.cut);
			// Only cut and copy are made non-long-clickable; paste, delete and the arrows keep
			// their default.
			view.setLongClickable(false);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.copy);
			view.setLongClickable(false);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.paste);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.delete);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.down);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.up);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.left);
			bindRepeatButton(view);
		}
		{
			final RepeatButton view = (RepeatButton) panelView.findViewById(R.id.right);
			bindRepeatButton(view);
		}
		
		selectAllView = panelView.findViewById(R.id.select_all);
		selectAllView.setOnClickListener(clickListener);
		enterView = panelView.findViewById(R.id.enter);
		enterView.setOnClickListener(clickListener);
		
		selectAllText = (TextView) panelView.findViewById(R.id.select_all_text);
		beginOfLineView = (ImageView) panelView.findViewById(R.id.beginOfLine);
		beginOfLineView.setOnClickListener(clickListener);
		endOfLineView = (ImageView) panelView.findViewById(R.id.endOfLine);
		endOfLineView.setOnClickListener(clickListener);
		selectView = (TextView) panelView.findViewById(R.id.select);
		selectView.setOnClickListener(clickListener);
		clipBoardView = panelView.findViewById(R.id.clip_board);
		clipNewTip = (TextView) panelView.findViewById(R.id.clip_new_tip);
		if (Build.VERSION.SDK_INT >= 11) {
			clipBoardView.setOnClickListener(clickListener);
			clipBoardText = (TextView) panelView.findViewById(R.id.clip_board_text);
			
			// The badge is two stacked rounded rects: a tinted outer fill, and a red fill inset by
			// w*density so the outer layer shows as a ring. With density 1.5 the corner radius is
			// (int)(14*1.5)=21 and the inset is (int)(2*1.5)=3.
			clipNewTip.setText("new");
			final float density = ScreenScaler.getMinScale();
			final int solidColor = NightModeFilter.tintColor(0xFFFF3838);
			int w = 2;
			Drawable[] layers = new Drawable[]{
					DrawableFactory.createRoundedRect(NightModeFilter.tintColor(Integer.MAX_VALUE), (int)(14 * density)),
					new InsetDrawable(DrawableFactory.createRoundedRect(solidColor, (int)(14 * density)), (int)(w * density))
			};
			LayerDrawable layer = new LayerDrawable(layers);
			DeprecatedViewHelper.setBackground(clipNewTip, layer);
			int textColor = NightModeFilter.tintColor(android.graphics.Color.WHITE);
			clipNewTip.setTextColor(textColor);
			// The badge stays hidden once the setting is cleared, which the clip_board click does
			// permanently.
			if(!SettingsManager.getInstance().shouldShowClipboardNewTip()) {
				clipNewTip.setVisibility(View.INVISIBLE);
			}
		} else {
			View direction = panelView.findViewById(R.id.direction);
			// These are raw pixel sizes, not scaled by ScreenScaler, and apply only on API levels
			// below 11.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(312, 270);
			rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
			direction.setLayoutParams(rllp);
			
			clipBoardView.setVisibility(View.GONE);
			clipNewTip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every repeat with a count other than -1 fires the same click again, so holding a key repeats
	 * its action at the 50 interval passed to RepeatButton. Hover handling is attached only on API
	 * 14+ when a toolbar provider exists.
	 */
	private void bindRepeatButton(RepeatButton button) {
		button.setOnClickListener(clickListener);
		button.setRepeatListener(new RepeatButton.RepeatListener() {
			
			@Override
			public void onRepeat(View view, long duration, int repeatcount) {
				if(repeatcount != -1){
					view.performClick();
				}
			}
		}, 50);
		if (Build.VERSION.SDK_INT >= 14) {
			HoverHelper helper = skinHost.getAccessibilityHelper().getToolbarProvider();
			if (helper != null) {
				helper.attachClickHover(button);
			}
		}
	}

	/**
	 * Applies theme colours and icons. Without a theme, the text colour falls back to a fixed
	 * tinted value and the key backgrounds are left as inflated.
	 */
	private void showBoard() {
		final DirectionBackgroundView dbv = (DirectionBackgroundView)panelView.findViewById(R.id.direction_bg);
		int tmpTextColor = NightModeFilter.tintColor(0xFF3C4048);
		if (theme != null) {
			tmpTextColor = theme.getTextColor();
			// With the default skin the pad stroke uses a fixed tinted colour; otherwise it uses
			// the theme text colour at alpha factor 0.4.
			dbv.setStrokeColor(BoardSwitches.defaultSkinActive ? NightModeFilter.tintColor(0x7F969CA6) : SkinColorUtils.withAlpha(tmpTextColor, 0.4f));
			dbv.setBarColor(getTitle());
			dbv.invalidate();
			DeprecatedViewHelper.setBackground(clipBoardView, theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(selectAllView, theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.copy), theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.paste), theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.delete), theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.cut), theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.enter), theme.getKeyBackground());
			DeprecatedViewHelper.setBackground(selectView, theme.getKeyBackground());

			// initTitleBar is called once per arrow so each view gets its own StateListDrawable;
			// one Drawable instance shared by several views would share its pressed state.
			DeprecatedViewHelper.setBackground(arrowUp, initTitleBar());
			DeprecatedViewHelper.setBackground(arrowDown, initTitleBar());
			DeprecatedViewHelper.setBackground(arrowLeft, initTitleBar());
			DeprecatedViewHelper.setBackground(arrowRight, initTitleBar());
		}
		
		final int color = tmpTextColor;
		// Any exception while tinting icons is printed and the remaining setters in the block are
		// skipped, so icons and text may be only partly coloured.
		try {
			final float scale = ScreenScaler.getMinScale();
			Drawable d_arrow_up = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_up, color, scale, 60,60);
			Drawable d_arrow_down = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_down, color, scale, 60,60);
			Drawable d_arrow_left = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_left, color,scale, 60,60);
			Drawable d_arrow_right = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_right, color,scale, 60, 60);
			
			Drawable d_arrow_home = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_home, color, scale, 60,60);
			Drawable d_arrow_end = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_arrow_end, color, scale, 60,60);

			Drawable d_enter = BitmapHelper.
					createScaledResourceDrawable(
					context, R.drawable.ic_utility_enter, color, scale, 60, 60);
			Drawable d_delete = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_delete, color, scale,
							60, 60);
			// The clipboard icon is drawn at 54x54 before scaling; the other icons use 60x60.
			Drawable clipboard = BitmapHelper
					.createScaledResourceDrawable(context,
							R.drawable.ic_utility_clipboard, color, scale,
							54, 54);
			
			arrowUp.setImageDrawable(d_arrow_up);
			arrowDown.setImageDrawable(d_arrow_down);
			arrowLeft.setImageDrawable(d_arrow_left);
			arrowRight.setImageDrawable(d_arrow_right);
			beginOfLineView.setImageDrawable(d_arrow_home);
			endOfLineView.setImageDrawable(d_arrow_end);
			
			enterIcon.setImageDrawable(d_enter);
			deleteIcon.setImageDrawable(d_delete);
			// The portrait layout places the clipboard icon left of its label, and the landscape
			// layout places it above.
			if (portrait) {
				clipBoardText.setCompoundDrawablesWithIntrinsicBounds(
						clipboard, null, null, null);
			} else {
				clipBoardText.setCompoundDrawablesWithIntrinsicBounds(null,
						clipboard, null, null);
			}
			
			clipBoardText.setCompoundDrawablePadding((int)(6 * scale));
			// The label keeps its colour when GONE; the visible case takes the panel text colour.
			if (clipBoardText.getVisibility() != View.GONE) {
				clipBoardText.setTextColor(color);
			}
			{
				
				selectAllText.setTextColor(color);
				
				copyText.setTextColor(color);
				cutText.setTextColor(color);
				pasteText.setTextColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles every key on the panel. Each action runs in its own try/catch, so a failing
	 * InputController call is only printed. After any click, including unknown ids,
	 * updateArrowColors runs so the arrow tint follows the selection state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			client.playKeyFeedback(true, null, 5);
			switch (v.getId()) {
			case R.id.select_all:
				try {
					InputController controller = skinHost.getInputController();
					// The cursor position is passed as the second argument of the one-character
					// reads on each side. Select-all runs only when at least one of the two reads
					// returns a character, so an empty field leaves both toggles off.
					int skipFlag = controller.getInputService().getCursorPosition();
					CharSequence after = controller.getInputConnection().getTextAfterCursor(1, skipFlag);
					CharSequence before = controller.getInputConnection().getTextBeforeCursor(1, skipFlag);
					
					if ((before != null && before.length() > 0) || (after != null && after.length() > 0)) {
						selectView.setSelected(true);
						selectAllView.setSelected(true);
						// Sends the platform selectAll context-menu id, then marks both toggles on
						// so later line keys and arrows extend the selection.
						skinHost.getInputController().commitCode(android.R.id.selectAll);
						v.setContentDescription(context.getString(R.string.utility_selectall_cancel));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.enter:
				try {
					skinHost.getInputController().sendKeyAction(KeyEvent.KEYCODE_ENTER, 0, 3);
					// Enter, delete, copy, paste and cut all clear both toggles and reset the
					// accessibility label, leaving the selection mode off.
					selectView.setSelected(false);
					selectAllView.setSelected(false);
					selectView.setContentDescription(context.getString(R.string.utility_select));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.delete:
				try {
					skinHost.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DEL, false);
					selectView.setSelected(false);
					selectAllView.setSelected(false);
					selectView.setContentDescription(context.getString(R.string.utility_select));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.copy:
				try {
					skinHost.getInputController().commitCode(android.R.id.copy);
					selectView.setSelected(false);
					selectAllView.setSelected(false);
					selectView.setContentDescription(context.getString(R.string.utility_select));
					// After copy the input view is shown again; the other actions do not do this.
					skinHost.getInputController().showInputView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.paste:
				try {
					// When ExpressionInputController.isWeixinEditor() is true, the first clip
					// item's text is committed directly through ExpressionInputController instead
					// of sending the paste id. A null or empty clip commits nothing, yet the
					// toggles below are still cleared.
					if (ExpressionInputController.isWeixinEditor()) {
						try {
							ClipboardManager clipboard = (ClipboardManager) context
									.getSystemService(context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipboardMonitor.getPrimaryClip(clipboard);
							if (clipData != null) {
								if (clipData.getItemCount() > 0) {
									ClipData.Item item = clipData.getItemAt(0);
									CharSequence text = item.getText();
									ExpressionInputController
											.commitText(skinHost, text);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						skinHost.getInputController().commitCode(android.R.id.paste);
					}
					
					selectView.setSelected(false);
					selectAllView.setSelected(false);
					selectView.setContentDescription(context.getString(R.string.utility_select));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.cut:
				try {
					skinHost.getInputController().commitCode(android.R.id.cut);
					selectView.setSelected(false);
					selectAllView.setSelected(false);
					selectView.setContentDescription(context.getString(R.string.utility_select));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.down:
				try {
					// The shift flag passed with each arrow key is the selectView state, so the
					// same key either moves the cursor or grows the selection.
					skinHost.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_DOWN, selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.up:
				try {
					skinHost.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_UP, selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.left:
				try {
					skinHost.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_LEFT, selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.right:
				try {
					skinHost.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_RIGHT, selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.beginOfLine:
				try {
					// After select-all, both line keys pass 1 and true. Otherwise they pass 0 and
					// the selectView state. Start of line calls sendKeyToIme, and end of line
					// calls sendKeyDirect.
					skinHost.getInputController().sendKeyToIme(selectAllView.isSelected()? 1: 0, selectAllView.isSelected()? true: selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.endOfLine:
				try {
					skinHost.getInputController().sendKeyDirect(selectAllView.isSelected()? 1: 0, selectAllView.isSelected()? true: selectView.isSelected());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.select:
				try {
					// Turning selection off also clears select-all and shows the input view again.
					// Turning it on uses the same one-character test as select-all, so it stays
					// off when no text sits next to the cursor.
					if (selectView.isSelected()) {
						selectView.setSelected(false);
						if(selectAllView.isSelected())
						{
							selectAllView.setSelected(false);
						}
						isSupportedType();
						selectView.setContentDescription(context.getString(R.string.utility_select));
					} else {
						InputController controller2 = skinHost.getInputController();
						int skipFlag2 = controller2.getInputService().getCursorPosition();
						CharSequence after2 = controller2.getInputConnection().getTextAfterCursor(1, skipFlag2);
						CharSequence before2 = controller2.getInputConnection().getTextBeforeCursor(1, skipFlag2);

						if ((before2 != null && before2.length() > 0) || (after2 != null && after2.length() > 0)) {
							selectView.setSelected(true);
							selectView.setContentDescription(context.getString(R.string.utility_select_cancel));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.clip_board:
				// The tip setting is cleared before switching, so the badge stays hidden from then
				// on. The board then switches to 16 and a pingback is logged.
				SettingsManager.getInstance().setShowClipboardNewTip(false);
				clipNewTip.setVisibility(View.INVISIBLE);
				boardListener.switchBoard(16);
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b222");
				break;
			default:
				break;
			}
			updateArrowColors();
		}
	};
	
	/**
	 * Builds a two-state key background. Both states have a 2 px border at alpha factor 0.4 of
	 * borderColor. The normal fill is textColor at alpha factor 0.1, and the pressed fill is a
	 * fixed tinted colour that depends on whether the default skin is active.
	 */
	public static StateListDrawable createButtonBackground(int borderColor, int textColor, int radius) {
		StateListDrawable sd = new StateListDrawable();
		Drawable dis = createRoundRect(SkinColorUtils.withAlpha(borderColor, 0.4f), SkinColorUtils.withAlpha(textColor, 0.1f), radius);
		int tint = BoardSwitches.isDefaultSkinActive() ? 0x7FCCD0D7 : com.tencent.qqpinyin.util.ColorBlendUtils.multiplyAlpha(0xFF000000, 0.05f);
		Drawable pre = createRoundRect(SkinColorUtils.withAlpha(borderColor, 0.4f), NightModeFilter.tintColor(tint), radius);
		
		sd.addState(new int[]{
				android.R.attr.state_pressed
		}, pre);
		// The empty state set matches any state, and StateListDrawable uses the first matching
		// entry, so this entry must come after the pressed one or it would hide it.
		sd.addState(new int[]{
		}, dis);
		
		return sd;
	}
	
	/**
	 * Arrow key background with 5 dp corners. When not pressed it is colour 0, which Android reads
	 * as fully transparent. Pressed, it shows a tinted fill that depends on whether the default
	 * skin is active.
	 */
	private StateListDrawable initTitleBar() {
		StateListDrawable sd = new StateListDrawable();
		float radius = SkinColorUtils.dpToPx(context, 5);
		Drawable dis = DrawableFactory.createRoundedRect(0, radius);
		int tint = BoardSwitches.isDefaultSkinActive() ? 0x7FCCD0D7 : com.tencent.qqpinyin.util.ColorBlendUtils.multiplyAlpha(0xFF000000, 0.1f);
		Drawable pre = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(tint), radius);
		
		sd.addState(new int[]{
				android.R.attr.state_pressed
		}, pre);
		sd.addState(new int[]{
		}, dis);
		
		return sd;
	}
	
	/**
	 * The textColor parameter is used as the fill colour, and the stroke is a fixed 2 px wide.
	 */
	private static Drawable createRoundRect(int borderColor, int textColor, int radius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(textColor);
		gd.setCornerRadius(radius);
		gd.setStroke(2, borderColor);
		return gd;
	}
	
	/**
	 * Black for a light skin and white otherwise, night-tinted, at alpha factor 0.1. It is used as
	 * the pad's bar colour and needs a non-null theme.
	 */
	private int getTitle() {
		int color = theme.isLightSkin() ? 0xFF000000 : 0xFFFFFFFF;
		color = NightModeFilter.tintColor(color);
		return SkinColorUtils.withAlpha(color, 0.1f);
	}
	
	/**
	 * Only brings the input view back; the select toggle calls it when selection mode is switched
	 * off.
	 */
	private void isSupportedType() {
		skinHost.getInputController().showInputView();
	}
	
	/**
	 * Re-tints the six cursor icons and the select label. In selection mode it uses the theme's
	 * selected text colour, or a fixed tinted colour without a theme. Otherwise it uses the theme
	 * text colour, or the default tint. It runs on every click and at the end of initPanel, so it
	 * replaces the arrow icons set in showBoard.
	 */
	private void updateArrowColors() {
		int color = NightModeFilter.tintColor(0xFF3C4048);
		if (selectView.isSelected()) {
			color = NightModeFilter.tintColor(0xFF3399FF);
			if (theme != null) {
				color = theme.getSelectedTextColor();
			}
		} else if (theme != null) {
			color = theme.getTextColor();
		}
		final float scale = ScreenScaler.getMinScale();
		Drawable d_arrow_up = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_up, color, scale, 60, 60);
		Drawable d_arrow_down = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_down, color, scale, 60, 60);
		Drawable d_arrow_left = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_left, color, scale, 60, 60);
		Drawable d_arrow_right = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_right, color, scale, 60, 60);
		
		Drawable d_arrow_home = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_home, color, scale, 60, 60);
		Drawable d_arrow_end = BitmapHelper
				.createScaledResourceDrawable(context,
						R.drawable.ic_utility_arrow_end, color, scale, 60, 60);

		arrowUp.setImageDrawable(d_arrow_up);
		arrowDown.setImageDrawable(d_arrow_down);
		arrowLeft.setImageDrawable(d_arrow_left);
		arrowRight.setImageDrawable(d_arrow_right);
		beginOfLineView.setImageDrawable(d_arrow_home);
		endOfLineView.setImageDrawable(d_arrow_end);
		
		selectView.setTextColor(color);
		
	}
	
}
