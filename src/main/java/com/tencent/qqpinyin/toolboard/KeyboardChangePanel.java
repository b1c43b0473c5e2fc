/*
 * Builds and drives a keyboard-switching panel with two grids (Chinese and English layouts) and
 * two toggle buttons (floating keyboard and temporary handwriting). The constructor marks the
 * items that match the current keyboard styles, then inflates the layout and wires adapters,
 * listeners and tinted icons in initPanel. A grid tap logs usage, sends a 1011 command carrying
 * the item's method id and its category id OR-ed with the orientation mode, and then dismisses the
 * board. The two buttons use one shared touch listener that redraws their pressed and released
 * icons and acts only when the finger is lifted inside the button.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ToastUtil;

public class KeyboardChangePanel extends BaseBoardPanel {

	private String qwertyIconPath = "/board/keyboard_26.png";
	private String digitIconPath = "/board/keyboard_9.png";
	private String handwritingIconPath = "/board/keyboard_hw.png";
	private String shuangpinIconPath = "/board/keyboard_shuangpin.png";
	private String strokeIconPath = "/board/keyboard_stroke.png";
	private String wubiIconPath = "/board/keyboard_wubi.png";
	private String floatOnIconPath = "/board/float_keyboard_on_icon.png";
	private String floatOffIconPath = "/board/float_keyboard_off_icon.png";
	private String handwritingOnIconPath = "/board/keyboard_hw_on_icon.png";
	private String handwritingOffIconPath = "/board/keyboard_hw_off_icon.png";

	/**
	 * Array order sets the grid order. The method and category ids are what the click handlers
	 * send and what hideBoard matches against. Because these are field initializers, they run
	 * after super(...) returns, so they rely on the base constructor having set context.
	 */
	private KeyboardItem[] cnItems = {
			new KeyboardItem(digitIconPath, "拼音",
					"9键", 2, 1,
					context.getString(R.string.py_digit)),
			new KeyboardItem(qwertyIconPath, "拼音",
					"26键", 2, 2,
					context.getString(R.string.py_qwerty)),
			new KeyboardItem(shuangpinIconPath, "双拼", "",
					31, 2,
					context.getString(R.string.shp_qwerty)),
			new KeyboardItem(strokeIconPath, "笔画", "",
					5, 1,
					context.getString(R.string.stroke_digit)),
			new KeyboardItem(
					handwritingIconPath, "手写", "",
					30, 16,
					context.getString(R.string.hw_none)),
			new KeyboardItem(
						wubiIconPath, "五笔", "",
						4, 2,
						context.getString(R.string.wubi_qwerty)) };

	/**
	 * The English grid has only two entries, both with method id 14. They differ only by category,
	 * 1 or 2, which logClickPingback tests bit by bit.
	 */
	private KeyboardItem[] enItems = {
			new KeyboardItem(digitIconPath, "英文",
					"9键", 14, 1,
					context.getString(R.string.eng_digit)),
			new KeyboardItem(qwertyIconPath, "英文",
					"26键", 14, 2,
					context.getString(R.string.eng_qwerty)) };

	SkinComponents host;
	
	public KeyboardChangePanel(ToolboardManager toolboard2, SkinComponents skinHost) {
		super(2, toolboard2, skinHost);
		this.host = skinHost;
		
		// This runs after the field initializers and before initPanel builds the adapters, so the
		// selected flags are already in place when the grids first render.
		hideBoard();
		
		panelView = LayoutInflater.from(context).inflate(
				R.layout.panel_keyboard_change, null);
		initPanel();
	}

	/**
	 * Does nothing if called before panelView is inflated. Otherwise it paints only the dedicated
	 * background view, not the whole panel.
	 */
	@Override
	protected void applyBackground(Drawable drawable) {
		if (panelView != null) {
			View view = panelView.findViewById(R.id.v_keyboard_change_bg);
			DeprecatedViewHelper.setBackground(view, drawable);
		}
	}
	

	GridView cnKeyboardGrid;
	GridView enKeyboardGrid;

	/**
	 * Must run after panelView is inflated and after hideBoard, because every findViewById here
	 * reads panelView and the adapters show the selected flags set there.
	 */
	@Override
	public void initPanel() {
		super.initPanel();

		cnKeyboardGrid = (GridView) panelView.findViewById(R.id.kb_select_grid_cn);
		enKeyboardGrid = (GridView) panelView.findViewById(R.id.kb_select_grid_en);

		// Grids are made non-focusable so they do not take focus from the input method's editing
		// target.
		cnKeyboardGrid.setFocusable(false);
		enKeyboardGrid.setFocusable(false);

		cnKeyboardGrid.setAdapter(new KeyboardSelectAdapter(host, cnItems, theme));
        enKeyboardGrid.setAdapter(new KeyboardSelectAdapter(host, enItems, theme));
        
        // Floating mode takes priority over orientation, so a landscape floating keyboard still
        // gets 3 columns. In portrait without floating, the column count comes from the layout.
        if (FloatingKeyboardController.isFloatingEnabled()) {
			cnKeyboardGrid.setNumColumns(3);
			enKeyboardGrid.setNumColumns(3);
		} else if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cnKeyboardGrid.setNumColumns(6);
			enKeyboardGrid.setNumColumns(6);
		}

		cnKeyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardItem item = (KeyboardItem) parent.getAdapter().getItem(position);
				if (item != null) {
					// This is logged before the key feedback and the switch event, so the current panel
					// still reports the keyboard being left.
					logInputTypePingback(item.mMethodID);
				}
				client.playKeyFeedback(true, null, 5);

				// Only the presence of item drives logging. The command itself reads cnItems by
				// position.
				if (cnItems[position].mMethodID != 30) {
					int code = cnItems[position].mMethodID;
				}

				// When full handwriting is switched on, the handwriting item sends code 34 instead
				// of 30 and ORs 0x10 into the orientation mode in place of its category 16.
				// logClickPingback has no case for 34, so this branch records no click pingback.
				if (cnItems[position].mMethodID == 30 && SettingsManager.getInstance().isHwFullOpen()) {
					
					boardListener.sendCommand(1011, Integer.valueOf(34), Integer.valueOf(skinHost.getInputController().getOrientationMode() | 0x10));
					logClickPingback(34, 16);
				} else {
					// The second argument packs category and orientation together. For 26-key
					// pinyin (method 2, category 2) and orientation mode m, it is 2 | m.
					boardListener.sendCommand(1011, Integer.valueOf(cnItems[position].mMethodID), Integer.valueOf(cnItems[position].mCategoryID | (skinHost.getInputController().getOrientationMode())));
					logClickPingback(cnItems[position].mMethodID, cnItems[position].mCategoryID);
				}
				
				// With floating enabled and its popup hidden, the candidate panel is revealed
				// again before the board goes away.
				if (FloatingKeyboardController.isFloatingEnabled() && !FloatingKeyboardController.isPopupShowing()) {
					skinHost.getCandidateClient().revealPanel();
				}
				ToolboardManager.dismissBoard();
			}
		});

		enKeyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardItem item = (KeyboardItem) parent.getAdapter().getItem(position);
				if (item != null) {
					logInputTypePingback(item.mMethodID);
				}
				client.playKeyFeedback(true, null, 5);

				if (enItems[position].mMethodID != 30) {
					int code = enItems[position].mMethodID;
				}
				
				boardListener.sendCommand(
						1011,
						Integer.valueOf(enItems[position].mMethodID),
						Integer.valueOf(enItems[position].mCategoryID | skinHost.getInputController().getOrientationMode()));
				logClickPingback(enItems[position].mMethodID, enItems[position].mCategoryID);
				
				if (FloatingKeyboardController.isFloatingEnabled() && !FloatingKeyboardController.isPopupShowing()) {
					skinHost.getCandidateClient().revealPanel();
				}
				
				ToolboardManager.dismissBoard();
			}
		});
		
		// Each button gets three bitmaps. "Active" is the on-image tinted with the icon color.
		// "AltActive" is the off-image tinted with the text color on the default skin, or with the
		// secondary color otherwise. "Inactive" is the off-image tinted with the icon color.
		Bitmap onOriBmp = host.getComponentRegistry().getImageManager().loadSkinBitmap(floatOnIconPath);
		Bitmap offOriBmp = host.getComponentRegistry().getImageManager().loadSkinBitmap(floatOffIconPath);
		onehandIconActive = BitmapHelper.tintBitmap(onOriBmp, theme.getIconColor());
		if (BoardSwitches.isDefaultSkinActive()) {
			onehandIconAltActive = BitmapHelper.tintBitmap(offOriBmp, theme.getTextColor());
		} else {
			onehandIconAltActive = BitmapHelper.tintBitmap(offOriBmp, theme.getSecondaryColor());
		}
		onehandIconInactive = BitmapHelper.tintBitmap(offOriBmp, theme.getIconColor());
		
		Bitmap hwOnOriBmp = host.getComponentRegistry().getImageManager().loadSkinBitmap(handwritingOnIconPath);
		Bitmap hwOffOriBmp = host.getComponentRegistry().getImageManager().loadSkinBitmap(handwritingOffIconPath);
		tempHwIconActive = BitmapHelper.tintBitmap(hwOnOriBmp, theme.getIconColor());
		if (BoardSwitches.isDefaultSkinActive()) {
			tempHwIconAltActive = BitmapHelper.tintBitmap(hwOffOriBmp, theme.getTextColor());
		} else {
			tempHwIconAltActive = BitmapHelper.tintBitmap(hwOffOriBmp, theme.getSecondaryColor());
		}
		tempHwIconInactive = BitmapHelper.tintBitmap(hwOffOriBmp, theme.getIconColor());
		
		onehandIconView = (ImageView) panelView.findViewById(R.id.onehand_icon);
		onehandNameView = (TextView) panelView.findViewById(R.id.onehand_name);
		onehandButton = panelView.findViewById(R.id.onehand_btn);
		// Both buttons share toolbarTouchListener, which tells them apart by view id. It is a
		// field initializer, so it is already assigned by the time the constructor calls
		// initPanel.
		onehandButton.setOnTouchListener(toolbarTouchListener);
		// The label depends on the orientation at init time. It is not updated here on rotation.
		if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			onehandNameView.setText(R.string.toolbar_portrait_float);
		} else {
			onehandNameView.setText(R.string.toolbar_landscape_float);
		}
		updateOneHandIcon(true);
		
		tempHwIconView = (ImageView) panelView.findViewById(R.id.temp_hw_icon);
		tempHwNameView = (TextView) panelView.findViewById(R.id.temp_hw_name);
		tempHwNewTip = (TextView) panelView.findViewById(R.id.temp_hw_new_tip);
		tempHwButton = panelView.findViewById(R.id.temp_hw_btn);
		tempHwButton.setOnTouchListener(toolbarTouchListener);
		tempHwNewTip.setText("new");
		// The "new" badge is a two-layer ring. The outer rounded rect uses textColor, and the
		// inner one uses bgColor inset by borderW. For scale 1.5, radius = (int)(14 × 1.5) = 21
		// and border = (int)(2 × 1.5) = 3.
		float scale = ScreenScaler.getMinScale();
		int bgColor = 0xFFFF3838;
		int textColor = Integer.MAX_VALUE;
		bgColor = NightModeFilter.tintColor(bgColor);
		textColor = NightModeFilter.tintColor(textColor);
		float radius = (int) (7 * 2 * scale);
		int borderW = (int) (scale * 2f);
		Drawable[] ds = new Drawable[2];
		ds[0] = DrawableFactory.createRoundedRect(textColor, radius);
		ds[1] = new InsetDrawable(DrawableFactory.createRoundedRect(bgColor, radius), borderW);
		LayerDrawable bg = new LayerDrawable(ds);
		DeprecatedViewHelper.setBackground(tempHwNewTip, bg);
		// The badge is hidden for good once the temporary handwriting button has been released
		// inside its bounds, because that path calls markKeyboardHwNewShown.
		if (SettingsManager.getInstance().isKeyboardHwNewShown()) {
			tempHwNewTip.setVisibility(View.INVISIBLE);
		}
		updateTempHwIcon(true);
		if (theme != null) {
			// All three divider lines share the theme base color at 80% alpha.
			int lineColor = SkinColorUtils.withAlpha(theme.getBaseColor(), 0.8f);
			panelView.findViewById(R.id.cut_line).setBackgroundColor(lineColor);
			panelView.findViewById(R.id.cut_line_2).setBackgroundColor(lineColor);
			panelView.findViewById(R.id.cut_line_3).setBackgroundColor(lineColor);
		}
	}
	
	/**
	 * release selects the released look. When floating is enabled, the active bitmap is shown in
	 * both states. Otherwise released shows AltActive and pressed shows Inactive.
	 */
	private void updateOneHandIcon(boolean release) {
		onehandNameView.setTextColor(theme.getTextColor());
		if (release) {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				onehandIconView.setImageBitmap(onehandIconActive);
			} else {
				onehandIconView.setImageBitmap(onehandIconAltActive);
			}
		} else {
			if (FloatingKeyboardController.isFloatingEnabled()) {
				onehandIconView.setImageBitmap(onehandIconActive);
			} else {
				onehandIconView.setImageBitmap(onehandIconInactive);
			}
		}
	}
	
	/**
	 * Same state table as updateOneHandIcon, keyed on the keyboard handwriting setting instead of
	 * floating mode. The badge text color is reapplied on every call, passed through the
	 * night-mode tint.
	 */
	private void updateTempHwIcon(boolean release) {
		int textColor = 0xFFFFFFFF;
		textColor = NightModeFilter.tintColor(textColor);
		tempHwNewTip.setTextColor(textColor);
		tempHwNameView.setTextColor(theme.getTextColor());
		if (release) {
			if (SettingsManager.getInstance().isKeyboardHandwriting()) {
				tempHwIconView.setImageBitmap(tempHwIconActive);
			} else {
				tempHwIconView.setImageBitmap(tempHwIconAltActive);
			}
		} else {
			if (SettingsManager.getInstance().isKeyboardHandwriting()) {
				tempHwIconView.setImageBitmap(tempHwIconActive);
			} else {
				tempHwIconView.setImageBitmap(tempHwIconInactive);
			}
		}
	}
	
	/**
	 * For codes 2 and 14, bit 1 is tested before bit 2. A category of 3 therefore logs the 9-key
	 * id. Codes with no case, such as 34, log nothing.
	 */
	private void logClickPingback(int code, int kblayout) {
		switch (code) {
		case 2:
			if ((kblayout & 1) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b20");// 点击拼音9键
			} else if ((kblayout & 2) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b21");// 点击拼音26键
			}
			break;
		case 5:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b23");// 点击笔画
			break;
		case 31:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b25");// 点击双拼
			break;
		case 30:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b24");// 点击手写
			break;
		case 4:
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b26");// 点击五笔
			break;
		case 14:
			if ((kblayout & 1) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b19");// 点击英文9键
			} else if ((kblayout & 2) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b22");// 点击英文26键
			}
			break;
		}
	}

	// Logs a switch between keyboard kinds (Chinese / English)
	private void logInputTypePingback(int code) {
		// Leaves without logging when there is no theme loader or current panel. The pingback id
		// is then chosen from the pair (current kind, target kind) given by getKeyboardKind. For
		// example, current 2 (kind 1) to target 14 (kind 2) gives "b354". If either kind is 0, pid
		// stays empty and nothing is logged.
		PanelManager pm = this.skinHost.getThemeLoader();
		if (pm == null) {
			return;
		}
		SkinPanelBase p = pm.getCurrentPanel();
		if (p == null) {
			return;
		}
		
		int hostKeyboardType = getKeyboardKind(p.getKeyboardType());
		int viceKeyboardType = getKeyboardKind(code);
		String pid = "";
		if (hostKeyboardType == 1) {
			if (viceKeyboardType == 1) {
				pid = "b353";
			} else if (viceKeyboardType == 2) {
				pid = "b354";
			}
		} else if (hostKeyboardType == 2) {
			if (viceKeyboardType == 1) {
				pid = "b355";
			} else if (viceKeyboardType == 2) {
				pid = "b356";
			}
		}
		if (!TextUtils.isEmpty(pid)) {
			PingbackLogger.getInstance(context).log(pid);
		}
	}
	
	/**
	 * The Chinese items are matched against the default style, and the English items against the
	 * current style. Both method id and category must be equal. Every flag is rewritten, so a flag
	 * left over from a previous call cannot stay set.
	 */
	public void hideBoard(){
		int hostKeyboardCode = skinHost.getThemeLoader().getDefaultStyle().keyCode;
		int hostKeyboardCodeExt = skinHost.getThemeLoader().getDefaultStyle().keyType;
		int viceKeyboardCode = skinHost.getThemeLoader().getCurrentStyle().keyCode;
		int viceKeyboardCodeExt = skinHost.getThemeLoader().getCurrentStyle().keyType;

		// mark the items matching the current keyboards as selected
		for (int i = 0; i < cnItems.length; i++) {
			if (cnItems[i].mCategoryID == hostKeyboardCodeExt && cnItems[i].mMethodID == hostKeyboardCode)
				cnItems[i].mIsEnable = true;
			else
				cnItems[i].mIsEnable = false;
			
			// full-screen handwriting selects the handwriting item
			boolean isFullHw = hostKeyboardCode == 34;
			// This override runs after the equality test. When the default style's keyCode is 34,
			// the handwriting item is selected whatever its category.
			if (cnItems[i].mMethodID == 30 && isFullHw) {
				cnItems[i].mIsEnable = true;
			}
		}

		for (int i = 0; i < enItems.length; i++) {
			if (enItems[i].mCategoryID == viceKeyboardCodeExt && enItems[i].mMethodID == viceKeyboardCode)
				enItems[i].mIsEnable = true;
			else
				enItems[i].mIsEnable = false;
		}
	}
	
	private View onehandButton;
	private TextView onehandNameView;
	private ImageView onehandIconView;
	private Bitmap onehandIconActive;
	private Bitmap onehandIconInactive;
	private Bitmap onehandIconAltActive;
	
	private View tempHwButton;
	private TextView tempHwNameView;
	private ImageView tempHwIconView;
	private Bitmap tempHwIconActive;
	private Bitmap tempHwIconInactive;
	private Bitmap tempHwIconAltActive;
	
	private TextView tempHwNewTip;
	
	/**
	 * Always returns true, so these buttons consume every touch event and no click listener on
	 * them fires.
	 */
	private View.OnTouchListener toolbarTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			if (id == R.id.onehand_btn) {
				// For the floating button only, TalkBack blocks all handling. The event is
				// consumed before any icon redraw.
				if (Build.VERSION.SDK_INT >= 14) {
					if (skinHost.getAccessibilityHelper().isTalkBackActive()) {
						ToastUtil.getInstance(null).show("TalkBack不支持浮动键盘", Toast.LENGTH_SHORT);
						return true;
					}
				}
			}
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			
			// Despite the name, this is true only when a hardware keyboard is exposed. In that
			// case a release shows a toast and skips all actions and the release redraw, for both
			// buttons.
			boolean hardKeyboardHiddenOrOpen =
					host.getContext().getResources().getConfiguration().hardKeyboardHidden ==
					Configuration.HARDKEYBOARDHIDDEN_NO;
			
			boolean portrait =
					host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			
			// Touch coordinates are relative to the view, so bounds span (0, 0) to the view's
			// width and height. A release outside it redraws the released icon and performs no
			// action.
			RectF bounds = null;
			if (id == R.id.onehand_btn) {
				bounds = new RectF(0, 0, onehandButton.getWidth(), onehandButton.getHeight());
			} else if (id == R.id.temp_hw_btn) {
				bounds = new RectF(0, 0, tempHwButton.getWidth(), tempHwButton.getHeight());
			}
			switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				if (id == R.id.onehand_btn) {
					updateOneHandIcon(false);
				} else if (id == R.id.temp_hw_btn) {
					updateTempHwIcon(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (hardKeyboardHiddenOrOpen) {
					ToastUtil.getInstance(skinHost).show("蓝牙键盘不支持浮动键盘", Toast.LENGTH_SHORT);
					break;
				}
				if (bounds != null && bounds.contains(event.getX(), event.getY())) {
					client.playKeyFeedback(true, null, 5);
					if (id == R.id.onehand_btn) {
						ToolboardManager.updateBoardSize();
						if (portrait) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b58");
						} else {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b431");
						}
						skinHost.getCandidateClient().show();

						// Flag 7 acts as a once-only guard, so recordFeatureUse(16) is called only
						// on the first floating activation.
						if (!SettingsManager.getInstance().isFlagSet(7)) {
							SettingsManager.getInstance().setFlag(7, true);
							SettingsManager.getInstance().recordFeatureUse(16);
						}
						updateOneHandIcon(true);
					} else if (id == R.id.temp_hw_btn) {
						// Marked before opening board 15. Any exception from the open chain is
						// swallowed, so the icon is still redrawn afterwards.
						SettingsManager.getInstance().markKeyboardHwNewShown();
						// open temphw
						try {
							skinHost.getAnimator().getToolbar().getToolboardManager().openBoard(
									15, true, true);
						} catch (Exception e) {
							// ignored
						}
						// Passing false when handwriting is on still shows the active bitmap,
						// because updateTempHwIcon ignores release in that state. When handwriting
						// is off, true restores AltActive.
						if (SettingsManager.getInstance().isKeyboardHandwriting()) {
							updateTempHwIcon(false);
						} else {
							updateTempHwIcon(true);
						}
					}
				} else {
					if (id == R.id.onehand_btn) {
						updateOneHandIcon(true);
					} else if (id == R.id.temp_hw_btn) {
						updateTempHwIcon(true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move inside the bounds redraws the pressed state. A move outside does not
				// redraw anything.
				if (bounds != null && bounds.contains(event.getX(), event.getY())) {
					if (id == R.id.onehand_btn) {
						updateOneHandIcon(false);
					} else if (id == R.id.temp_hw_btn) {
						updateTempHwIcon(false);
					}
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Maps method codes to two kinds: 1 for the Chinese codes listed in cnItems plus 34, and 2 for
	 * the English code 14. Any other code gives 0, which logInputTypePingback treats as "no
	 * pingback".
	 */
	public int getKeyboardKind(int code) {
		int kind = 0;
		switch (code) {
		case 2:
		case 4:
		case 5:
		case 30:
		case 31:
		case 34:
			kind = 1;
			break;
		case 14:
			kind = 2;
			break;
		}
		return kind;
	}
}
