/*
 * Builds a keyboard-skin preview from a picture passed in the launching intent and saves it as a
 * custom skin. The picture is scaled to the preview size. A black tint, a button-fill overlay and
 * a text-colour overlay are then drawn over it, using alpha values taken from two seek bars.
 * Saving runs on a worker thread that posts start, error and end messages to a main-thread
 * Handler, installs the skin through SkinManager, and then asks whether to apply it. The state
 * extra decides whether saving installs anything and how declining behaves. The overlay bitmaps
 * are reloaded on resume and recycled on stop and before saving, while the scaled background and
 * preview bitmaps live until onDestroy.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.media.SkinCustomConfig;
import com.tencent.qqpinyin.media.SkinCustomException;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.IOException;
import com.tencent.qqpinyin.crash.ErrorLogger;

public class SkinCustomPreviewActivity extends AbstractSkinCustomActivity {

	public static final String BITMAP_DATA_KEY = "bitmap_data_key";
	/**
	 * Result codes for the caller: 1 once a skin is applied, 2 when the user declines; the delete
	 * button and the back key finish with 0 instead.
	 */
	public static final int RESULT_USE_SKIN_NO = 2;
	public static final int RESULT_USE_SKIN_YES = 1;
	
	/**
	 * Button-fill overlay decoded from skin_bg_fill; its full size becomes srcRect.
	 */
	private Bitmap fgBgBitmap;
	/**
	 * Text-colour overlay chosen by the current pick-colour index; replaced in onPickColor.
	 */
	private Bitmap fgTextBitmap;
	/**
	 * distRect and distRectF cover the whole preview; srcRect comes from fgBgBitmap and is reused
	 * for the text overlay, so both overlays are sampled over the same region.
	 */
	private RectF distRectF;
	private Rect distRect;
	private Rect srcRect;
	private Canvas mPreviewCanvas;

	/**
	 * Message codes posted by the saving thread to the handler built in beginSaving.
	 */
	private final int SAVE_SKIN_START = 241;
	private final int SAVE_SKIN_END = 242;
	private final int SAVE_SKIN_SHOW_ERROR = 243;

	/**
	 * intent extra key for the custom skin state
	 */
	public static final String STATE_NAME = "skin_custom_state";
	/**
	 * Read from STATE_NAME, defaulting to 1 when the extra is missing; onSave installs only in
	 * states 1 and 4, and state 2 also reads skin_id as the skin being edited.
	 */
	int mState = 2;

	private Button mButtonDelete = null;
	Button mButtonUse = null;
	
	private String IMAGE_FILE_PATH = "";
	
	Context mContext = null;
	private Uri mImageData = null;
	private Paint mPaint = new Paint();
	SkinManager mSkinManager;
	/**
	 * Zero means no skin id is known; showUseAlert applies a skin only when this is nonzero.
	 */
	long mCurrentEditSkinId = 0L;
	
	/**
	 * Gates the error toasts; it is read from resources at the end of onCreate, after the first
	 * preview is built, so that build always sees true.
	 */
	boolean showErrorCode = true;
	
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.custom_skin_preview_button_use) {
				// save skin
				beginSaving();
			}else if (v.getId() == R.id.ButtonDelete) {
				setResult(0);
				finish();
			}
		}
	};
	
	
	/**
	 * apply the skin with the given id
	 */
	final void applySkin(long id) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setResult(RESULT_USE_SKIN_YES);
					finish();
				} else if (msg.what == 2) {

					finish();
				}
			}
		};
		ConfigSetting.getInstance().setIsChangeSkinBgPic(true);
		mSkinManager.changeSkinInBackground(SkinCustomPreviewActivity.this, handler, id, true, null, true);
	}

	/**
	 * use to create the skin saving thread, and start it
	 */
	final void beginSaving() {
		final ProgressDialog dialog = ProgressDialog.show(mContext, "", "正在保存...", true, false);
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Disabling the controls stops alpha changes while the saving thread runs.
				case SAVE_SKIN_START:
					mButtonUse.setEnabled(false);
					mButtonBgSeekBar.setEnabled(false);
					mKbBgSeekBar.setEnabled(false);
					mButtonUse.setText(R.string.custom_skin_saving);
					break;
				case SAVE_SKIN_END:
					mButtonUse.setText(R.string.custom_skin_save_end);
					dialog.dismiss();
					showUseAlert();
					break;
				// The end message still follows an error, so the alert is shown anyway, with
				// mCurrentEditSkinId keeping its earlier value.
				case SAVE_SKIN_SHOW_ERROR:
					if (showErrorCode) {
						Exception e = (Exception) msg.obj;
						String errorMsg = "保存自定义皮肤错误 错误编码" + e.getMessage();
						ErrorLogger.writeError(e, errorMsg);
						Toast.makeText(SkinCustomPreviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		};
		Runnable saveSkinRunnable = new Runnable() {
			public void run() {
				handler.sendEmptyMessage(SAVE_SKIN_START);
				// onSave reads only previewBitmap and bgBitmap, so the overlays are released
				// before installing.
				destroySkinPic();

				try {
					onSave();
				} catch (Exception e) {
					Message msg = handler.obtainMessage(SAVE_SKIN_SHOW_ERROR);
					msg.obj = e;
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(SAVE_SKIN_END);
			}
		};
		new Thread(saveSkinRunnable).start();
	}
	
	
	/**
	 * recycle skin bitmap memory
	 */
	final void destroySkinPic() {
		// Fields are nulled after recycling so the null checks in loadSkinPic decode them again.
		if (fgBgBitmap != null) {
			fgBgBitmap.recycle();
			fgBgBitmap = null;
		}

		if (fgTextBitmap != null) {
			fgTextBitmap.recycle();
			fgTextBitmap = null;
		}
	}
	
	/**
	 * find the views in current layout
	 */
	private void findViews() {

		mButtonDelete = (Button) findViewById(R.id.ButtonDelete);
		mButtonDelete.setOnClickListener(mButtonListener);
		mButtonUse = (Button) findViewById(R.id.custom_skin_preview_button_use);
		mButtonUse.setOnClickListener(mButtonListener);
	}

	/**
	 * load bitmap from res
	 */
	private void loadSkinPic() {
		// Only missing bitmaps are decoded, so calling this on every resume keeps bitmaps that are
		// already loaded.
		try {

			if (fgBgBitmap == null) {
				fgBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skin_bg_fill);
			}

			if (fgTextBitmap == null) {
				fgTextBitmap = BitmapFactory.decodeResource(getResources(), SkinCustomConfig.SKIN_KB_TEXT_COLOR_RES_IDS[getPickColorIndex()]);
			}
		} catch (Exception e) {
			if (showErrorCode) {
				String errorMsg = "制作皮肤 载入皮肤资源错误 错误编码303";
				ErrorLogger.writeError(e, errorMsg);
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * perform saving operation
	 * 
	 * @exception SkinCustomException
	 */
	final void onSave() throws SkinCustomException {

		try {
			// Nothing is installed in other states, such as 2, where mCurrentEditSkinId stays the
			// id from the intent.
			if ((mState == 1 || mState == 4) && previewBitmap != null && bgBitmap != null) {
				mCurrentEditSkinId = mSkinManager.installCustomSkin(previewBitmap, bgBitmap, getKeyboardBgAlpha(), getButtonBgAlpha(),
						SkinCustomConfig.SKIN_KB_DATA_NAME[getPickColorIndex()], SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS[getPickColorIndex()]).mId;
			}
		} catch (IOException e) {
			// The code "505" becomes the exception message, which the handler appends to the error
			// text.
			throw new SkinCustomException("505");
		}
	}

	private Bitmap previewBitmap = null;
	private Bitmap bgBitmap = null;

	/**
	 * The picture sources are tried in order: a "data" extra, the action string parsed as a URI,
	 * the intent data, the "image_uri" extra, then the extras bundle. Returns true only when a
	 * preview was drawn, and false on a decode error or when no picture is found.
	 */
	private boolean showCustomSkinPreview(Intent intent) {
		Bitmap temp = null;
		try {
			if (intent.hasExtra("data")) {
				temp = (Bitmap) intent.getParcelableExtra("data");
			} else {
				ContentResolver resolver = mContext.getContentResolver();
				if (intent.getAction() != null) {
					try {
						temp = BitmapFactory.decodeStream(resolver.openInputStream(Uri.parse(intent.getAction())));
					} catch (Exception e) {
						String errorMsg = "制作皮肤失败 错误编码3021";
						ErrorLogger.writeError(e, errorMsg);
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
						return false;
					}
				} else if (intent.getData() != null) {
					try {
						temp = BitmapFactory.decodeStream(resolver.openInputStream(intent.getData()));
					} catch (Exception e) {
						String errorMsg = "制作皮肤失败 错误编码3022";
						ErrorLogger.writeError(e, errorMsg);
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
						return false;
					}
					// The decoded source file is removed once it has been read.
					QFile.delete(intent.getData().getPath());
				} else {

					if (mImageData != null) {
						try {
							temp = BitmapFactory.decodeStream(resolver.openInputStream(mImageData));
							QFile.delete(mImageData.getPath());
						} catch (Exception e) {
							String errorMsg = "制作皮肤失败 错误编码3023";
							ErrorLogger.writeError(e, errorMsg);
							Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
							return false;
						}
					} else {

						Bundle extras = intent.getExtras();
						if (extras != null) {
							temp = (Bitmap) extras.getParcelable("data");
						}
					}
				}
			}

			if (temp != null) {

				// The preview size comes from integer resources, and the picture is stretched to
				// it without filtering.
				final int kSkinInitWidth = mContext.getResources().getInteger(R.integer.preview_image_width);
				final int kSkinInitHeight = mContext.getResources().getInteger(R.integer.preview_image_height);
				try {
					bgBitmap = Bitmap.createScaledBitmap(temp, kSkinInitWidth, kSkinInitHeight, false);
				} catch (Exception e) {
					String errorMsg = "制作皮肤失败 错误编码3024";
					ErrorLogger.writeError(e, errorMsg);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				}

				try {
					fgBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.skin_bg_fill);
				} catch (Exception e) {
					String errorMsg = "制作皮肤失败 错误编码3025";
					ErrorLogger.writeError(e, errorMsg);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				}

				try {
					previewBitmap = Bitmap.createBitmap(kSkinInitWidth, kSkinInitHeight, Bitmap.Config.ARGB_8888);
				} catch (Exception e) {
					String errorMsg = "制作皮肤失败 错误编码3026";
					ErrorLogger.writeError(e, errorMsg);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				}
				mPreviewCanvas = new Canvas(previewBitmap);
				distRectF = new RectF(0, 0, kSkinInitWidth, kSkinInitHeight);
				distRect = new Rect(0, 0, kSkinInitWidth, kSkinInitHeight);
				srcRect = new Rect(0, 0, fgBgBitmap.getWidth(), fgBgBitmap.getHeight());
				// Keyboard tint alpha runs from 153 at progress 0 down to 0 at max, and button
				// alpha runs from 255 down to 0. For example, max 100 and progress 50 give 76 and
				// 127 after truncation.
				setKeyboardBgAlpha((int) (153.0 - (mKbBgSeekBar.getProgress() * 153.0)
						/ mKbBgSeekBar.getMax()));
				setButtonBgAlpha((int) (255.0 - (mButtonBgSeekBar.getProgress() * 255.0)
						/ mButtonBgSeekBar.getMax()));
				// fgBgBitmap is already set, so this call only loads the text overlay.
				loadSkinPic();

				drawPreviewBitmap(getKeyboardBgAlpha(),getButtonBgAlpha(), getPickColorIndex());
				return true;
			}else {
				if (showErrorCode) {
					String errorMsg = "制作皮肤 未找到图片错误 错误编码305";
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (OutOfMemoryError e) {
			if (showErrorCode) {
				String errorMsg = "制作皮肤 图片过大，剪切图片失败 错误编码304";
				ErrorLogger.writeError(e, errorMsg);
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			}
			return false;
		} catch (Exception e) {
			if (showErrorCode) {
				String errorMsg = "制作皮肤 显示预览图错误 错误编码302";
				ErrorLogger.writeError(e, errorMsg);
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			}
			return false;
		} finally {
			QFile.delete(IMAGE_FILE_PATH);
		}
		// Reached when no picture was found.
		return false;
	}
	
	
	/**
	 * Use applies the installed skin. Declining applies the edited skin again in state 2 only if
	 * it is the first skin SkinManager reports, and otherwise just finishes; cancelling finishes
	 * with result 2.
	 */
	final void showUseAlert() {
		QAlertDialog alert = new QAlertDialog(mContext, mContext.getString(R.string.alert_dialog_skin_custom_preview_title),
				mContext.getString(R.string.alert_dialog_skin_custom_preview_message), 2);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) {
					if (mCurrentEditSkinId != 0) {
						setResult(RESULT_USE_SKIN_YES);
						applySkin(mCurrentEditSkinId);
					}
				} else {
					// This result is overwritten with 1 if applySkin succeeds.
					setResult(RESULT_USE_SKIN_NO);
					if (mState == 2) {
						// if we were edit a skin
						long curId = mSkinManager.getFirstSkinId();
						if (mCurrentEditSkinId != 0 && mCurrentEditSkinId == curId) {
							applySkin(mCurrentEditSkinId);
						} else {
							finish();
						}
					} else {
						finish();
					}
				}
			}
		};
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				setResult(RESULT_USE_SKIN_NO);
				((Activity) mContext).finish();
			}
		});
		alert.setPositiveButton(mContext.getString(R.string.alert_dialog_button_use), listener);
		alert.setNegativeButton(mContext.getString(R.string.alert_dialog_button_browser), listener);
		alert.show();
	}

	@Override
	protected void drawPreviewBitmap(int kbAlpha, int buAlpha, int kbTextResIds) {
		try {
			// Layers are drawn in this order: background, a full-preview black rectangle at
			// kbAlpha, the button fill at buAlpha, then the text at full opacity. mPaint is
			// shared, and the previous call leaves it at alpha 255, so the background redraws
			// opaque over the old layers.
			mPreviewCanvas.drawBitmap(bgBitmap, 0, 0, mPaint);
			
			//set keyboard alpha
			mPaint.setColor(Color.BLACK);
			mPaint.setAlpha(kbAlpha);
			mPreviewCanvas.drawRect(distRect, mPaint);
			
			//set button alpha
			mPaint.setAlpha(buAlpha);
			mPreviewCanvas.drawBitmap(fgBgBitmap, srcRect, distRectF, mPaint);
			
			// Resetting to 255 keeps the text opaque and leaves the paint opaque for the next
			// background draw.
			mPaint.setAlpha(255);
			mPreviewCanvas.drawBitmap(fgTextBitmap, srcRect, distRectF, mPaint);
			
			mImageViewPreview.setImageBitmap(previewBitmap);
		} catch (Exception e) {
			if (showErrorCode) {
				String errorMsg = "制作皮肤 生成预览图错误 错误编码301";
				ErrorLogger.writeError(e, errorMsg);
				Toast.makeText(SkinCustomPreviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		findViews();

		Intent intent = getIntent();
		if (intent != null) {
			mImageData = (Uri) intent.getParcelableExtra("image_uri");
			// A missing state extra defaults to 1, the install-on-save state.
			mState = intent.getIntExtra(STATE_NAME, 1);
			if (mState == 2) {
				mCurrentEditSkinId = intent.getLongExtra("skin_id", 0);
			}

			// The activity closes if no preview could be built.
			if (!showCustomSkinPreview(intent)) {
				finish();
			}
		} 
		mSkinManager = SkinManager.getInstance(this);
        showErrorCode = this.getResources().getBoolean(R.bool.show_skin_cust_exception_code);
	}

	@Override
	protected void onDestroy() {

		if (null != bgBitmap) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		if (null != previewBitmap) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is swallowed on press and handled on release in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with result 0, the same as the delete button.
			setResult(0);
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPickColor(int resId) {
		if (fgTextBitmap != null) {
			fgTextBitmap.recycle();
			fgTextBitmap = null;
		}
		
		fgTextBitmap = BitmapFactory.decodeResource(getResources(), SkinCustomConfig.SKIN_KB_TEXT_COLOR_RES_IDS[resId]);
	}

	@Override
	protected void onResume() {
		// Reloads the overlays that onStop recycled.
		loadSkinPic();
		super.onResume();
	}

	@Override
	protected void onStop() {
		destroySkinPic();
		super.onStop();
	}

}
