/*
 * Runs the three-step custom skin editor, with tabs for key colors, background and font and a live
 * keyboard preview that every tab container notifies as its listener. A radio group switches which
 * panel is visible. The footer buttons and the back key walk the fixed order key, background,
 * font, with cancel on the first step and save on the last. Saving reads the preview's bitmaps,
 * colors and font plus the state of two tabs on a worker thread and builds and configures the skin
 * through SkinManager. A main-thread Handler then applies the skin and lets SkinApplyResultHandler
 * close the activity.
 */
package com.tencent.qqpinyin.custom_skin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.crash.ErrorLogger;

public class CustomColorfulSkinPreviewActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabRadioGroup;
	private int currentTab;

	private Button cancelButton;
	private Button saveButton;

	private View colorfulKeyPanel;
	private View fontPanel;
	private View backgroundPanel;

	private ColorfulKeyTabContainer colorfulKeyTab;
	private FontTabContainer fontTab;
	private BackgroundTabContainer backgroundTab;

	private KeyBoardView keyboardPreview;

	private long savedSkinId;
	private Handler saveHandler;

	/**
	 * Message codes shared by the save thread and saveHandler; any two distinct values work as
	 * long as both sides use these fields.
	 */
	private final int saveSuccessWhat = 242;
	private final int saveFailureWhat = 243;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_colorful_skin_preview_layout);

		tabRadioGroup = (RadioGroup) findViewById(R.id.rg_color_skin_preview);
		tabRadioGroup.setOnCheckedChangeListener(this);

		colorfulKeyPanel = findViewById(R.id.include_colorful_key_content);
		fontPanel = findViewById(R.id.include_font_content);
		backgroundPanel = findViewById(R.id.include_background_content);

		keyboardPreview = (KeyBoardView) findViewById(R.id.keyboard_preview);

		// The included panels are the tab containers themselves, and the preview listens to each
		// one, so edits reach the preview without passing through this activity.
		colorfulKeyTab = (ColorfulKeyTabContainer) colorfulKeyPanel;
		colorfulKeyTab.setListener(keyboardPreview);
		fontTab = (FontTabContainer) fontPanel;
		fontTab.setOnFontChangeListener(keyboardPreview);
		backgroundTab = (BackgroundTabContainer) backgroundPanel;
		backgroundTab.setListener(keyboardPreview);

		cancelButton = (Button) findViewById(R.id.cancel);
		saveButton = (Button) findViewById(R.id.save);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// currentTab must name the visible panel, because onCheckedChanged hides whatever panel it
		// maps to.
		currentTab = R.id.rb_custom_colorful_skin_key;
		updateButtonLabels();
	}

	/**
	 * Footer labels per step: the first step shows cancel and next, background shows last and
	 * next, and font, as the final step, shows last and over.
	 */
	private void updateButtonLabels() {
		switch (currentTab) {
			case R.id.rb_custom_colorful_skin_key:
				cancelButton.setText(R.string.custom_skin_footer_cancel);
				saveButton.setText(R.string.skin_next);
				break;
			case R.id.rb_custom_skin_font:
				cancelButton.setText(R.string.skin_last);
				saveButton.setText(R.string.skin_over);
				break;
			case R.id.rb_custom_skin_background:
				cancelButton.setText(R.string.skin_last);
				saveButton.setText(R.string.skin_next);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking the tab that is already current changes nothing.
		if (checkedId != currentTab) {

			View oldPanel = getPanelForTab(currentTab);
			View newPanel = getPanelForTab(checkedId);

			// Ids outside the three tabs map to null and are skipped instead of failing.
			if (oldPanel != null) {
				oldPanel.setVisibility(View.GONE);
			}

			if (newPanel != null) {
				newPanel.setVisibility(View.VISIBLE);
			}

			currentTab = checkedId;
			updateButtonLabels();
		}
	}

	@Override
	public void onBackPressed() {

		// Back goes one step earlier instead of closing, and it leaves the activity only from the
		// first tab.
		goToPreviousTab();
	}

	private View getPanelForTab(int tabId) {

		View panel = null;

		switch (tabId) {
			case R.id.rb_custom_colorful_skin_key:
				panel = colorfulKeyPanel;
				break;
			case R.id.rb_custom_skin_font:
				panel = fontPanel;
				break;
			case R.id.rb_custom_skin_background:
				panel = backgroundPanel;
				break;
		}

		return panel;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.cancel:
				goToPreviousTab();
				break;
			case R.id.save:
				// Next moves from key to background to font; each return ends the click once its
				// step is handled.
				switch (currentTab) {
					case R.id.rb_custom_colorful_skin_key:
						tabRadioGroup.check(R.id.rb_custom_skin_background);
						return;
					case R.id.rb_custom_skin_font:
						SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 68);
						saveSkin();
						return;
					case R.id.rb_custom_skin_background:
						tabRadioGroup.check(R.id.rb_custom_skin_font);
						return;
				}
				break;
		}
	}

	private void goToPreviousTab() {

		switch (currentTab) {
			case R.id.rb_custom_colorful_skin_key:
				SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 69);
				// Leaving from the first step reports RESULT_CANCELED to the caller that started
				// this activity for a result.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.rb_custom_skin_font:
				tabRadioGroup.check(R.id.rb_custom_skin_background);
				break;
			case R.id.rb_custom_skin_background:
				tabRadioGroup.check(R.id.rb_custom_colorful_skin_key);
				break;
		}
	}

	/**
	 * Disabling the save button under the lock turns a second tap into a no-op. Only a failure
	 * re-enables the button; after a success it stays disabled while the skin is applied.
	 */
	private synchronized void saveSkin() {

		if (saveButton.isEnabled()) {

			saveButton.setEnabled(false);

			final ProgressDialog progressDialog = ProgressDialog.show(this,
					"",
					"正在保存...",
					true, false);

			// Created here on the main thread, so its messages run on the main thread, where the
			// dialog and views can be touched.
			saveHandler = new Handler() {
				@Override
				public final void handleMessage(Message message) {
					if (message.what == saveSuccessWhat) {
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
							progressDialog.dismiss();
						}

						// Once the skin files are written, switching to the new skin runs in the
						// background, and applyResultHandler finishes this activity when that
						// switch reports back.
						SkinApplyResultHandler applyResultHandler = new SkinApplyResultHandler(CustomColorfulSkinPreviewActivity.this);
						SettingsManager.getInstance().hasPendingWrites(0x11);

						SkinManager.getInstance(getApplicationContext()).changeSkinInBackground(
								CustomColorfulSkinPreviewActivity.this,
								applyResultHandler,
								savedSkinId,
								false,
								null,
								true);
					} else if (message.what == saveFailureWhat) {
						// A failure message always carries the caught exception in obj, which the
						// save thread puts there.
						Exception e = (Exception) message.obj;
						String msg = "保存自定义皮肤错误 错误编码" + e.getMessage();
						ErrorLogger.writeError(e, msg);
						Toast.makeText(CustomColorfulSkinPreviewActivity.this, msg, Toast.LENGTH_LONG).show();
						if (!isFinishing()) {
							progressDialog.dismiss();
						}
						// Re-enabling the button allows another save attempt after a failure.
						saveButton.setEnabled(true);
					}
				}
			};

			Runnable saveThread = new Runnable() {
				@Override
				public void run() {
					try {
						SkinManager manager = SkinManager.getInstance(getApplicationContext());

						// Everything the skin needs is read here, on the worker thread, from the
						// preview and from the background and key tabs.
						Bitmap skinTableImage = keyboardPreview.getBuffer();

						int currentAlpha = keyboardPreview.getCurrentAlpha();

						Bitmap toolbarBitmap = keyboardPreview.getSkinBitmap();
						String fontPath = keyboardPreview.getFontPath();
						int fontColor = keyboardPreview.getTextColor();
						Bitmap[] normalBitmaps = keyboardPreview.getNormalBitmaps();
						Bitmap[] lineBitmaps = keyboardPreview.getLineBitmaps();
						Bitmap[] qwertyNormalBitmaps = keyboardPreview.getQwertyNormalBitmaps();
						Bitmap[] qwertyFunBitmaps = keyboardPreview.getQwertyFunBitmaps();
						Bitmap keyPressBmp = keyboardPreview.getBoxBitmap();

						int defColor = keyboardPreview.getAltKeyColor();
						int hotWordColor = keyboardPreview.getTextColorOrDefault();
						int itemAlphaColor = keyboardPreview.getHintColor();
						int funColor = keyboardPreview.getToolColor();
						int qwertyAlphaColor = keyboardPreview.getTypeIndex();
						int topbarColor = keyboardPreview.getFallbackColor();
						int keyColor = keyboardPreview.getKeyColor();
						int funcColor = keyboardPreview.getFunColor();

						int bgSource = backgroundTab.getSelectionSource();
						int tabState = colorfulKeyTab.getTabState();

						SkinSaveResult result = manager.buildSkin(skinTableImage, currentAlpha, toolbarBitmap, fontPath, fontColor,
								normalBitmaps,
								lineBitmaps,
								qwertyNormalBitmaps,
								qwertyFunBitmaps,
								keyPressBmp);

						// Kept for the success branch of saveHandler, which passes it to
						// changeSkinInBackground.
						savedSkinId = result.id;

						// shadow color: the text color with 60% of its alpha
						String fontModeFuncColor = Integer.toHexString(keyboardPreview.getTextColor());
						// Splits the eight hex digits of the text color into alpha, red, green and
						// blue and scales only the alpha by 0.6. For example, an opaque color with
						// alpha ff (255) gets a shadow alpha of 153.
						int fontModeShadowColor = Color.argb((int) (Integer.parseInt(fontModeFuncColor.substring(0, 2), 16) * 0.6),
								Integer.parseInt(fontModeFuncColor.substring(2, 4), 16),
								Integer.parseInt(fontModeFuncColor.substring(4, 6), 16),
								Integer.parseInt(fontModeFuncColor.substring(6, 8), 16));

						SkinManager.writeSkinConfig(
								keyboardPreview.getTextColor(),
								keyboardPreview.getDefaultKeyColor(),
								keyboardPreview.getTextColor(),
								keyboardPreview.getFunTextColor(),
								fontModeShadowColor,
								5,
								currentAlpha,
								result.skinDir,
								defColor,
								hotWordColor,
								itemAlphaColor,
								funColor,
								topbarColor,
								qwertyAlphaColor,
								keyColor,
								funcColor,
								2,
								0,
								0,
								bgSource,
								tabState);
						// Success is sent only after both the skin build and the config write
						// complete; an exception in either one produces the failure message
						// instead.
						saveHandler.sendEmptyMessage(saveSuccessWhat);
					} catch (Exception e) {

						Message msg = saveHandler.obtainMessage(saveFailureWhat);
						msg.obj = e;
						saveHandler.sendMessage(msg);
						e.printStackTrace();
					}

				}
			};

			new Thread(saveThread).start();
		}
	}

	@Override
	protected void onDestroy() {

		if (saveHandler != null) {
			// Drops queued save results so the handler does not dismiss a dialog or apply a skin
			// for a destroyed activity.
			saveHandler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}

	/**
	 * Starts the editor for a result with request code 2, so the fragment's onActivityResult
	 * receives RESULT_CANCELED after cancel or 1 after a successful apply.
	 */
	public static void launch(Fragment fragment) {
		Intent launcher = new Intent(fragment.getActivity(), CustomColorfulSkinPreviewActivity.class);
		fragment.startActivityForResult(launcher, 2);
		SettingProcessBroadcastReceiver.sendSettingBroadcast(fragment.getActivity(), 65);
	}
}
