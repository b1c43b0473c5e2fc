/*
 * Lets the user place a crop box over an image and saves the boxed region as a PNG in the app data
 * directory, returning its file Uri as the result. onCreate reads intent extras, sets a decode
 * width limit from the screen size, then loads the bitmap from an inline "data" parcelable or by
 * decoding the intent's path with downsampling and EXIF rotation. A background thread waits on a
 * latch while the main thread hands the bitmap to the CropPortraitView, then setupRunnable posts
 * creation of a HighlightView sized to 80% of the view width. Saving runs in an HttpAsyncTask that
 * cuts out the crop rect, optionally resizes it, writes the file and sets the result before
 * finishing.
 */
package com.tencent.qqpinyin.account.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.usercenter.CropPortraitView;
import com.tencent.qqpinyin.activity.usercenter.HighlightView;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.common.api.util.UriPathUtils;
import com.tencent.qqpinyin.common.api.view.ProgressView;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.DocumentUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Convert large image to avatar
 */
public class CropPortraitActivity extends Activity {

	/**
	 * Created with the activity on the main thread; the crop thread posts view updates and the
	 * dismiss step through it.
	 */
	private final Handler handler = new Handler();

	// These are various options can be specified in the intent.
	private boolean scaleUpIfNeeded = true;
	/**
	 * Taken from the "circle_crop" intent extra and again from the extras in readSavedState, then
	 * handed to the HighlightView.
	 */
	private boolean circleCrop = false;

	// 截取框比例
	float cropRatio = 0.8f;

	/**
	 * Working source image; it is replaced by rotated copies and recycled during saving.
	 */
	private Bitmap bitmap;
	private Bitmap overlayBitmap;
	private Matrix rotateMatrix = new Matrix();
	private CropPortraitView cropView;
	HighlightView highlightView;
	private Button saveButton;
	private Button discardButton;
	private ProgressView loadingView;
	/**
	 * Set by the save task; onPostExecute builds the result Uri from it.
	 */
	private String outputPath = "";
	private final String defaultTempName = "tmp_crop";
	private String tempName = null;
	/**
	 * Set only in readSavedState, defaulting to 1; setupHighlight divides aspectY by aspectX to
	 * get the crop box height ratio.
	 */
	private int aspectX;
	private int aspectY;

	/**
	 * Maximum decoded width; computeMaxSize overwrites it before any decode.
	 */
	private int maxSize = 800;

	// Output image size
	private int outputX;
	/**
	 * When outputX and outputY are both nonzero, saving either draws straight into that size or
	 * resizes afterwards, chosen by scaleOutput.
	 */
	private int outputY;
	private boolean scaleOutput;
	/**
	 * True when the intent carries "base_matrix"; setupHighlight restores the saved view matrices
	 * once and then clears it.
	 */
	private boolean restoreMatrix;

	/**
	 * EXIF rotation in degrees: 0, 90, 180 or 270.
	 */
	int rotation = 0;
	boolean matrixPending = false;
	float[] baseMatrixValues = null;
	float[] supMatrixValues = null;

	private Context context = this;

	private Toast toast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.crop_image_layout);

		Intent intent = getIntent();
		tempName = intent.getStringExtra("temp_name");
		baseMatrixValues = intent.getFloatArrayExtra("base_matrix");
		supMatrixValues = intent.getFloatArrayExtra("sup_matrix");
		if (baseMatrixValues != null) {
			restoreMatrix = true;
		}
		Bundle extras = intent.getExtras();

		circleCrop = intent.getBooleanExtra("circle_crop", false);

		// Views must exist before setupCropImage touches cropView, and computeMaxSize must run
		// first because the decode reads maxSize.
		initViews();
		computeMaxSize();
		setupCropImage(intent, extras);
		loadingView.setAlpha(0);

	}

	private void initViews() {
		cropView = findViewById(R.id.image);
		cropView.setErrorListener(new CropPortraitView.ErrorListener() {
			@Override
			public void onCropError() {
				// Errors reported by the view cancel the whole crop.
				ToastUtil.makeText(context, "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		saveButton = findViewById(R.id.save);
		discardButton = findViewById(R.id.discard);
		loadingView = findViewById(R.id.pv_loading);

		discardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// An out-of-memory error raised during this call shows a toast and cancels the
					// crop.
					saveCroppedImage();
				} catch (OutOfMemoryError e) {
					ToastUtil.makeText(CropPortraitActivity.this, "图片太大，剪切失败", Toast.LENGTH_SHORT).show();
					new Intent();
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	private void readSavedState(Bundle savedInstanceState) {
		// The view gets its activity reference even when no bundle is passed.
		cropView.activity = this;
		if (savedInstanceState != null) {
			// Absent keys give a 1:1 aspect and an output size of 0, which turns off fixed-size
			// output.
			aspectX = savedInstanceState.getInt("aspectX", 1);
			aspectY = savedInstanceState.getInt("aspectY", 1);
			outputX = savedInstanceState.getInt("outputX");
			outputY = savedInstanceState.getInt("outputY");
			scaleOutput = savedInstanceState.getBoolean("scale", true);
			scaleUpIfNeeded = savedInstanceState.getBoolean("scaleUpIfNeeded", true);
			circleCrop = savedInstanceState.getBoolean("circle_crop", false);
			tempName = savedInstanceState.getString("temp_name", null);
		}
	}

	private void setupCropImage(Intent intent, Bundle extras) {
		readSavedState(extras);

		// An inline bitmap under "data" wins; decodeSourceBitmap skips decoding when bitmap is
		// already set.
		bitmap = extras.getParcelable("data");

		decodeSourceBitmap(intent);

		if (bitmap == null) {
			// Fallback decode of the Uri path at full size, without sampling or rotation.
			bitmap = BitmapFactory.decodeFile(intent.getData().getPath());
		}

		if (bitmap == null) {
			// With nothing decodable the activity ends without setting a result.
			finish();
			return;
		}

		prepareCropView();
		// imageLoaded becomes true only after prepareCropView, so on this first call its check
		// passes and the bitmap goes to the view at once.
		imageLoaded = true;
	}

	private void computeMaxSize() {
		// Examples: a shortest screen side of 320 gives 300, 600 gives 600, 1080 stays 1080.
		int minSize = ScreenUtils.getMinScreenSize(this);
		if (minSize <= 320) {
			maxSize = 300;
		} else if (minSize <= 480) {
			maxSize = 400;
		} else if (minSize <= 720) {
			maxSize = 600;
		} else {
			maxSize = minSize;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and handled on key up, so one press cancels once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showTooSmallError() {
		ToastUtil.makeText(this, "宽度小于50个像素，无法裁剪", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void decodeSourceBitmap(Intent intent) {
		try {
			if (bitmap == null) {
				String path = UriPathUtils.getPath(context, intent);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				o.inJustDecodeBounds = true;
				File orgFile = new File(path);

				DocumentUtil.decodeFile(getApplicationContext(), path, o);
				float scale = 1.0f;
				// Only width is compared. Example: width 1000 with maxSize 600 gives scale 1.667
				// and inSampleSize (int) 2.167 = 2; width 3000 gives 5.
				if (o.outWidth > maxSize) {
					scale = o.outWidth * 1f / maxSize;
					o.inSampleSize = (int) (scale + 0.5f);
				}

				// The check uses the unsampled bounds from the first decode.
				if (o.outWidth < 50 || o.outHeight < 50) {// 如果宽度或高度小于50，不能裁剪
					showTooSmallError();
				}
				o.inJustDecodeBounds = false;

				bitmap = DocumentUtil.decodeFile(getApplicationContext(), path, o);

				if (path != null && Build.VERSION.SDK_INT > 4) {
					// Rotates the decoded pixels upright according to the file's EXIF orientation.
					rotation = readExifRotation(DocumentUtil.fileFromPath(path).getAbsolutePath());
				}
				rotateBitmap(rotation);
			}
		} catch (Error e) {
			ToastUtil.makeText(this, R.string.account_skin_custom_corp_img_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void rotateBitmap(int rotation) {
		if (rotation == 0) {
			return;
		}
		// Rotating about the centre with createBitmap yields a bitmap sized to the rotated bounds,
		// so 90 and 270 swap width and height.
		rotateMatrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		try {
			// 尝试rotateMatrix，若出错则放弃
			Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
			// createBitmap can return the same instance, so the old bitmap is recycled only when a
			// new one was made.
			if (bitmap != b2) {
				bitmap.recycle();
				bitmap = b2;
			}
		} catch (OutOfMemoryError | Exception ex) {
		}
	}

	private int readExifRotation(String path) {
		ExifInterface exif = null;
		try {
			// An unreadable file leaves exif null and the rotation 0.
			exif = new ExifInterface(path);
		} catch (Exception e) {
		}
		int result = 0;
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			// Only the three pure rotations map to degrees; flipped and other orientations give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
					break;
			}
		}
		return result;
	}

	boolean imageLoaded = false;

	private void prepareCropView() {
		if (isFinishing()) {
			return;
		}
		if (!imageLoaded) {
			cropView.setBitmap(bitmap, true);
		}
		runInBackground(null, "处理中...", new Runnable() {
			public void run() {
				// The latch blocks the crop thread until the main thread has bound the bitmap and
				// set up the highlight, so setupRunnable sees that state.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap current = bitmap;
				// 在主线程更新视图，完成后再设置裁剪框
				handler.post(new Runnable() {
					public void run() {
						// current is the bitmap read on the crop thread; if the field changed
						// since, the view is switched back to that snapshot and the newer bitmap
						// is recycled.
						if (current != bitmap && current != null) {
							cropView.setBitmap(current, true);
							bitmap.recycle();
							bitmap = current;
						}
						if (cropView.highlight == null) {
							cropView.initHighlight(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Interruption is rethrown unchecked; DialogDismissRunnable still posts its
					// dismiss step in its finally block.
					throw new RuntimeException(e);
				}
				// Runs on the crop thread but only posts work to the main thread.
				setupRunnable.run();
			}
		}, handler);
	}

	Runnable setupRunnable = new Runnable() {

		float scale = 1f;
		Matrix imageMatrix;

		// Maps a view-space rectangle into bitmap coordinates by applying the inverse of the image
		// matrix.
		private RectF mapRectInverse(Matrix m, Rect rect) {
			final RectF rf = new RectF(rect);
			final Matrix inverse = new Matrix();

			m.invert(inverse);

			inverse.mapRect(rf);

			return rf;
		}

		private void setupHighlight() {
			cropView.resetView();
			if (restoreMatrix) {
				Matrix matrix = new Matrix();
				matrix.setValues(baseMatrixValues);
				Matrix supMatrix = new Matrix();
				supMatrix.setValues(supMatrixValues);
				cropView.restoreMatrices(matrix, supMatrix);
			}
			restoreMatrix = false;
			HighlightView hv;
			if (overlayBitmap != null) {
				hv = new HighlightView(cropView, overlayBitmap);
			} else {
				hv = new HighlightView(cropView);
			}
			Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			// Example: aspect 1:1 and a view 1000 wide gives an 800 by 800 box with left 100 and
			// top (height - 800) / 2.
			final float widthHeightRate = aspectY * 1.0f / aspectX;

			final float cropWidth = cropView.getWidth() * 0.8f;
			final float cropHeight = widthHeightRate * cropWidth;

			final float cropLeft = (cropView.getWidth() - cropWidth) / 2;
			final float cropTop = (cropView.getHeight() - cropHeight) / 2;

			final Rect imageRect = new Rect();
			RectF cropRectF = new RectF(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
			cropRectF.round(imageRect);
			cropView.setDrawRect(imageRect);
			cropView.setBitmapRect(bitmapRect);

			imageMatrix = cropView.getImageMatrix();
			RectF displayRect = mapRectInverse(imageMatrix, imageRect);
			float scaleRate;

			// make sure at least one dimension (horizontal or vertical) of the image is larger than the crop window
			if (bitmapRect.width() < bitmapRect.height()) {
				if (bitmapRect.width() <= displayRect.width()) {
					scaleRate = displayRect.width() / bitmapRect.width();
				} else {
					scaleRate = 1.0f;
				}
			} else {
				if (bitmapRect.height() <= displayRect.height()) {
					scaleRate = displayRect.height() / bitmapRect.height();
				} else {
					scaleRate = 1.0f;
				}
			}
			cropView.setScaleFactor(scaleRate);

			if (logMatrix) {
				float[] v = new float[9];
				imageMatrix.getValues(v);
			}

			// The aspect ratio is enforced only when both aspect values are nonzero.
			boolean applyAspectRatio = aspectX != 0 && aspectY != 0;
			hv.setup(imageMatrix, bitmapRect, imageRect, circleCrop, applyAspectRatio);

			cropView.setHighlightView(hv);
		}

		@Override
		public void run() {
			scale = 1f / scale;

			handler.post(new Runnable() {
				public void run() {
					// When the view already has a highlight, such as one made by initHighlight,
					// only its circle mode is updated.
					if (cropView.highlight == null) {
						setupHighlight();
					} else {
						cropView.highlight.setCircleCrop(circleCrop);
					}
					// Messages from the highlight go to emptyHandler, which drops them.
					cropView.highlight.setMessageHandler(emptyHandler);
					cropView.invalidate();
					if (cropView.highlight != null) {
						// Setting highlightView is what lets saveCroppedImage proceed.
						highlightView = cropView.highlight;
						highlightView.setFocused(true);
					}
				}
			});
		}
	};
	private Handler emptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Runs a task and posts the dialog dismissal to the handler in a finally block, so it happens
	 * even when the task throws.
	 */
	private static class DialogDismissRunnable implements Runnable {

		private final Runnable task;
		private final ProgressDialog dialog;
		private final Handler handler;

		public DialogDismissRunnable(Runnable task, ProgressDialog dialog, Handler handler) {
			this.dialog = dialog;
			this.task = task;
			this.handler = handler;
		}

		public void run() {
			try {
				task.run();
			} finally {
				handler.post(dismissRunnable);
			}
		}

		private final Runnable dismissRunnable = new Runnable() {
			public void run() {
				// A null dialog, or one with no window, is left alone.
				if (dialog == null) {
					return;
				}
				if (dialog.getWindow() == null) {
					return;
				}

				dialog.dismiss();
			}
		};
	}

	private static void runInBackground(String title, String message, Runnable job, Handler handler) {
		// No dialog is passed, so the posted dismiss step returns at once; the job runs on a
		// thread named CropThread.
		Thread thread = new Thread(new DialogDismissRunnable(job, null, handler));
		thread.setName("CropThread");
		thread.start();
	}

	/**
	 * Set true inside doInBackground and not reset here, so later taps are ignored; the save
	 * button is also disabled in onPreExecute.
	 */
	public boolean cropping = false;

	private void saveCroppedImage() {
		if (highlightView == null) {
			return;
		}
		if (cropping) {
			return;
		}

		new HttpAsyncTask<Void, Void, Boolean>() {

			private ProgressDialog progressDialog;
			private String errorMessage;

			@Override
			protected void onPreExecute() {
				saveButton.setEnabled(false);
				// Modal, non-cancelable progress dialog shown while cropping.
				progressDialog = ProgressDialog.show(CropPortraitActivity.this, "", "正在剪切...", true, false);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				cropping = true;
				Rect r;
				Bitmap croppedImage;
				// Fixed-size branch: the crop rect is stretched into exactly outputX by outputY,
				// whatever its own aspect.
				if (outputX != 0 && outputY != 0 && !scaleOutput) {
					croppedImage = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(croppedImage);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					r = highlightView.getCropRect();
					Rect dstRect = new Rect(0, 0, outputX, outputY);
					canvas.drawBitmap(bitmap, r, dstRect, null);
					bitmap.recycle();
				} else {
					r = highlightView.getCropRect();
					// Left and top are clamped to at least 1. Example: a rect with left -3 gets
					// left 1, shrinking its width by 4.
					if (r.left <= 0) {
						r.left = 1;
					}
					if (r.top <= 0) {
						r.top = 1;
					}
					int width = r.width();
					int height = r.height();
					if (width <= 0 || height <= 0) {
						errorMessage = "图片过小";
						return false;
					}

					croppedImage = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
					Canvas canvas = new Canvas(croppedImage);
					Rect dstRect = new Rect(0, 0, width, height);
					canvas.drawBitmap(bitmap, r, dstRect, null);
					bitmap.recycle();

					// Scale the image to the required dimensions
					if (outputX != 0 && outputY != 0 && scaleOutput) {
						// scaleAndCropBitmap is told to recycle its input, so the unscaled crop is
						// freed when a new bitmap is made.
						croppedImage = scaleAndCropBitmap(new Matrix(), croppedImage, outputX, outputY, scaleUpIfNeeded,
								true);
					}
				}
				String dataDir;
				// Without a temp name, a timestamp in the file name keeps saves apart; with one,
				// every save writes the same file name.
				if (tempName == null) {
					dataDir = FileUtils.getAppDataDir(getApplicationContext());
					outputPath = dataDir
							+ File.separator
							+ defaultTempName
							+ String.valueOf(System.currentTimeMillis()) + ".png";
				} else {
					dataDir = FileUtils.getAppDataDir(getApplicationContext());
					outputPath = dataDir + File.separator
							+ tempName + ".png";
				}
				cropView.resetView();
				try {
					File file = new File(dataDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					File localFile = new File(outputPath);
					FileOutputStream outputStream = new FileOutputStream(localFile);
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					// An unwritable output path reports the no-storage message.
					errorMessage = getResources().getString(
							R.string.account_no_sdcard_message_for_skin);
					return false;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// "photo_path" only decides whether a failure finishes right away; finish is
				// called at the end either way.
				String path = getIntent().getStringExtra("photo_path");
				if (!result) {
					if (errorMessage != null) {
						ToastUtil.makeText(CropPortraitActivity.this, errorMessage, Toast.LENGTH_LONG)
								.show();
					} else if (StorageUtil.hasEnoughSpace(getApplicationContext())){
						ToastUtil.makeText(CropPortraitActivity.this,
								R.string.account_no_sdcard_message_for_skin,
								Toast.LENGTH_LONG).show();
					} else {
						ToastUtil.makeText(CropPortraitActivity.this, R.string.account_skin_custom_sdcard_no_enough_space,Toast.LENGTH_LONG).show();
					}
					if (path != null) {
						finish();
					} else {
						setResult(RESULT_CANCELED, null);
					}
				} else {
					Intent d = new Intent();
					// The result data carries a file Uri to the written PNG.
					d.setData(Uri.fromFile(new File(outputPath)));

					setResult(RESULT_OK, d);
				}
				try {
					// Dismissal is guarded because the dialog may no longer be showing.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				CropPortraitActivity.this.finish();
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * Fits a bitmap to newWidth by newHeight, scaling it to cover the target and then
	 * centre-cropping. When scaleUp is false and the source is smaller in either dimension, the
	 * source is instead drawn unscaled and centred on a new bitmap of the target size.
	 */
	private static Bitmap scaleAndCropBitmap(Matrix m, Bitmap bitmap, int newWidth, int newHeight,
			boolean scaleUp, boolean recycle) {
		int deltaX = bitmap.getWidth() - newWidth;
		int deltaY = bitmap.getHeight() - newHeight;
		Paint p = new Paint();
		p.setAntiAlias(true);

		if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
			Bitmap b2 = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b2);

			// Example: source 80 by 200, target 100 by 100, giving src (0,50,80,150) and dst
			// (10,0,90,100), so the image is centred with side margins.
			int halfDeltaX = Math.max(0, deltaX / 2);
			int halfDeltaY = Math.max(0, deltaY / 2);

			Rect src = new Rect(halfDeltaX, halfDeltaY,
					Math.min(newWidth, bitmap.getWidth()) + halfDeltaX,
					Math.min(newHeight, bitmap.getHeight()) + halfDeltaY);

			int dstX = (newWidth - src.width()) / 2;
			int dstY = (newHeight - src.height()) / 2;

			Rect dst = new Rect(dstX, dstY, newWidth - dstX, newHeight
					- dstY);
			c.drawBitmap(bitmap, src, dst, p);
			if (recycle) {
				bitmap.recycle();
			}

			return b2;
		}

		float bitmapWidthF = bitmap.getWidth();
		float bitmapHeightF = bitmap.getHeight();
		float bitmapAspect = bitmapWidthF / bitmapHeightF;
		float viewAspect = newWidth / (float) newHeight;

		// A source wider than the target is scaled by height so its width overflows for cropping.
		// Example: 400 by 200 to 100 by 100 scales by 0.5 to 200 by 100, then crops from x = 50.
		if (bitmapAspect > viewAspect) {
			float scale = newHeight / (float) bitmap.getHeight();
			// Scales from 0.9 to 1.0 skip resizing; the crop then simply trims the slightly larger
			// image, e.g. height 105 to 100.
			if (scale < 0.9F || scale > 1.0F) {
				m.setScale(scale, scale);
			} else {
				m = null;
			}
		} else {
			float scale = newWidth / (float) bitmap.getWidth();
			if (scale < 0.9F || scale > 1.0F) {
				m.setScale(scale, scale);
			} else {
				m = null;
			}
		}

		Bitmap b1;
		if (m != null) {
			b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} else {
			b1 = bitmap;
		}

		if (recycle && b1 != bitmap) {
			bitmap.recycle();
		}

		int dx1 = Math.max(0, b1.getWidth() - newWidth);
		int dy1 = Math.max(0, b1.getHeight() - newHeight);

		// The offsets centre the crop window in the scaled bitmap.
		Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, newWidth, newHeight);

		if (b2 != b1) {
			// The intermediate is recycled if it is a scaled copy or if the caller allowed
			// recycling.
			if (recycle || b1 != bitmap) {
				b1.recycle();
			}
		}

		return b2;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	boolean logMatrix = false;

	@Override
	public void onUserInteraction() {
		// Reports the interaction to SilentCallMonitor before the framework's default handling.
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
