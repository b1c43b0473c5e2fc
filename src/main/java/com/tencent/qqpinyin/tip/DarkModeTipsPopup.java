/*
 * Shows a two-button prompt about dark mode over the keyboard and applies the user's choice to the
 * settings. The popup is built lazily on the first show and reused until dismiss, which releases
 * it so the next show inflates a fresh view. The darkModeOn flag fixed at construction picks both
 * the texts and what each button does. show must run before a click, since the OK path uses the
 * skin it stores.
 */
package com.tencent.qqpinyin.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.WindowUtil;

public class DarkModeTipsPopup implements View.OnClickListener  {

	private PopupWindow popupWindow;
	private View tipsView;
	private Context context;
	private SkinComponents skin;
	private boolean darkModeOn;

	/**
	 * darkModeOn decides the texts and button actions for the whole life of this object; nothing
	 * changes it later.
	 */
	public DarkModeTipsPopup(Context context, boolean darkModeOn) {
		this.context = context;
		this.darkModeOn = darkModeOn;
	}

	public void show(View parent, int keyboardWidth, int rowHeight, SkinComponents skin) {
		this.skin = skin;
		// Width and height are taken only when the window is first built; later calls with other
		// sizes reuse the old ones until dismiss clears the window.
		if(popupWindow == null) {
			tipsView = createView();
			popupWindow = new PopupWindow(tipsView, keyboardWidth, rowHeight, false);
			// A background drawable together with outside-touchable lets the platform PopupWindow
			// close on a touch outside it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(true);
		}

		int[] parentLocation = new int[2];
		// Places the popup's top-left corner on the parent's top-left in window coordinates, so it
		// covers the parent from its origin.
		parent.getLocationInWindow(parentLocation);

		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, parentLocation[0], parentLocation[1]);
	}

	public void dismiss() {
		if (popupWindow != null) {
			WindowUtil.dismissPopupSafely(popupWindow);
			// Clearing the field makes the next show rebuild both the view and the window.
			popupWindow = null;
		}
	}

	private View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_popup_darkmode_tips, null);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		// The corner radius grows with the screen style scale; a scale of 1.5 gives 15.
		float corner = 10 * UiUtils.getScreenStyleScale(context);

		final View iconContainer = view.findViewById(R.id.ll_dark_mode_top);
		final TextView btnCancel = (TextView) view.findViewById(R.id.tv_dark_mode_cancel);
		final TextView btnOk = (TextView) view.findViewById(R.id.tv_dark_mode_ok);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		TextView titleView = (TextView) view.findViewById(R.id.tv_dark_mode_title);
		TextView msgView = (TextView) view.findViewById(R.id.tv_dark_mode_msg);
		if (darkModeOn) {
			titleView.setText(R.string.dark_mode_tips_title_open);
			msgView.setText(R.string.dark_mode_tips_msg_open);
		} else {
			titleView.setText(R.string.dark_mode_tips_title_close);
			msgView.setText(R.string.dark_mode_tips_msg_close);
		}

		int normal = Color.TRANSPARENT;
		// Blends 0x0d black (alpha 13 of 255) over opaque white, giving an opaque light grey for
		// the pressed state.
		int select_pressed = ColorUtils.compositeColors(0x0d000000, Color.WHITE);

		Drawable mShapeDrawable = DrawableFactory.createRoundRect(Color.WHITE, corner);
		ViewCompat.setBackground(iconContainer, mShapeDrawable);

		// Each array holds four x/y radius pairs; cancel rounds only the last pair and OK only the
		// third, so each button curves a different single corner.
		float[] fsCancel = {0, 0, 0, 0, 0, 0, corner, corner};
		float[] fsOk = {0, 0, 0, 0, corner, corner, 0, 0};
		Drawable sCancelNormal = DrawableFactory.createRoundRectShape(normal, fsCancel);
		Drawable sCancelPressed = DrawableFactory.createRoundRectShape(select_pressed, fsCancel);
		ViewCompat.setBackground(btnCancel, DrawableFactory.createPressedSelectedCheckedSelector(sCancelNormal, sCancelPressed));
		Drawable sOkNormal = DrawableFactory.createRoundRectShape(normal, fsOk);
		Drawable sOkPressed = DrawableFactory.createRoundRectShape(select_pressed, fsOk);
		ViewCompat.setBackground(btnOk, DrawableFactory.createPressedSelectedCheckedSelector(sOkNormal, sOkPressed));
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss the popup after their settings work; any other view id does
		// nothing.
		switch (v.getId()) {
		case R.id.tv_dark_mode_cancel:
			// Declining the dark-mode offer marks the tip as shown and stops following the system
			// setting; when darkModeOn is false, cancel only dismisses.
			if (darkModeOn) {
				SettingsManager settings = SettingsManager.getInstance();
				settings.setDarkModeTipShown(true);
				settings.setFollowSystemDarkMode(false);
				settings.resetKeyboardState();
			}
			dismiss();
			break;
		case R.id.tv_dark_mode_ok:
			if (darkModeOn) {
				SettingsManager settings = SettingsManager.getInstance();
				settings.setDarkModeTipShown(true);
				settings.setFollowSystemDarkMode(true);
				settings.resetKeyboardState();
				// Uses the skin saved by show to reload the skin for the new follow-system state.
				SkinManager.getInstance().refreshSkinConfig(skin);
			} else {
				// On this path OK stops following the system and, unlike the dark path, does not
				// mark the tip as shown; the toolbar refresh is guarded, so a missing animator or
				// toolbar only logs.
				SettingsManager settings = SettingsManager.getInstance();
				settings.setFollowSystemDarkMode(false);
				settings.resetKeyboardState();
				try {
					skin.getAnimator().getToolbar().refreshItem(18);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dismiss();
			break;
		default:
			break;
		}
	}

}
