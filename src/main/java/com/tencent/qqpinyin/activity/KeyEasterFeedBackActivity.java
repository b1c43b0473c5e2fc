/*
 * Collects a feedback request made of required text, an optional contact line and an optional
 * picked image, and sends it through a background upload task while keeping unsent input as a
 * draft row in a content provider. onCreate reads the launch type, binds views whose hint and
 * title texts depend on that type, then loads the newest stored row into the fields. Two text
 * watchers keep contentValid and addressValid current and restyle the submit controls. submit runs
 * FeedbackUploadTask on its own thread, and the result comes back through uploadHandler, which on
 * success deletes the draft row and closes the screen. onDestroy stores the current fields as a
 * draft unless a successful upload cleared saveDraft.
 */
package com.tencent.qqpinyin.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyEasterProvider;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.FeedBackData;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.task.FeedbackUploadTask;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyEasterFeedBackActivity extends BaseActivity implements View.OnClickListener{
	private TextView submitButton;
	private EditText addressEdit;
	private EditText contentEdit;
	private View backButton;
	private TextView contentCountView;
	/**
	 * Starts as the record loaded from the provider; collectInfo replaces it with a fresh snapshot
	 * before every draft save and every submit.
	 */
	private FeedBackData feedbackInfo = null;
	private TextView addressCountView;
	private ContentResolver contentResolver;
	private ImageView imageView;
	private TextView contentTitleView = null;
	private TextView feedbackTitleView = null;
	/**
	 * Path of the image sent with the feedback and stored in the "image" column; null means no
	 * image.
	 */
	private String imagePath = null;
	/**
	 * Starts true because an empty contact is accepted, while contentValid starts false because
	 * empty content is not.
	 */
	private boolean addressValid = true;
	private boolean contentValid = false;
	private boolean hasImage = false;
	private Dialog dialog = null;
	/**
	 * Cleared while an upload is running and set back by uploadHandler on any result, so repeated
	 * taps cannot start a second upload thread.
	 */
	private boolean canSubmit = true;
	private boolean saveDraft = true;
	/**
	 * Id of the draft row loaded at start, or -1 when none was found; it is deleted before a new
	 * draft is inserted and after a successful upload.
	 */
	private int recordId = -1;
	private TextView rightTextView;
	/**
	 * Defaults to 2 when the extra is absent; the launch helpers pass 3 or 4. It selects hint
	 * texts, the broadcast key, and is sent with the feedback.
	 */
	private int fromType;
	private static final String KEY_FROM_TYPE = "key_from_type";
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.keyeaster_info);
		Intent intent = getIntent();
		fromType = intent.getIntExtra(KEY_FROM_TYPE, 2);
		// storageDir is static and set only here, so image saving depends on onCreate having run.
		storageDir = FileUtils.getAppDataDir(this) + "/";
		// Views are bound before loadLastRecord because readRecord writes into the edit texts, and
		// contentResolver must be set first or the query is skipped and an empty record returned.
		bindViews();
		contentResolver =  getContentResolver();
		feedbackInfo = loadLastRecord();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		// A draft is written only when both fields pass their watchers, so empty or over-long
		// content is never stored.
		if (saveDraft && addressValid && contentValid) {
			saveDraft();
		}
		// Drops result messages already queued so they are not handled after the screen is gone.
		if (uploadHandler != null) {
			uploadHandler.removeCallbacksAndMessages(null);
		}
	}

	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAILED = 2;
	
	/**
	 * Created on the main thread during construction, so the upload thread's messages are handled
	 * on the UI thread.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			canSubmit = true;
			switch (msg.what) {
				case UPLOAD_SUCCESS:
					// The feedback has been sent, so the draft it was loaded from is removed.
					if (recordId != -1) {
						String args [] = {String.valueOf(recordId)};
						contentResolver.delete(KeyEasterProvider.CONTENT_URI, "id=?", args);
					}
					ToastUtil.makeText(KeyEasterFeedBackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
					
					// Cleared before finish so onDestroy does not write the just-sent text back as
					// a new draft.
					saveDraft = false;
					
					hideKeyboard(getApplicationContext());
					
					finish();
					break;
				case UPLOAD_FAILED:
					ToastUtil.makeText(KeyEasterFeedBackActivity.this, "提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Uses the content field's window token to close the soft keyboard before the screen finishes.
	 */
	private void hideKeyboard(Context context) {
		 
		InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm != null) {
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
	}
	
	private static final int MAX_CONTENT_SIZE = 300;
	private TextWatcher contentWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// Counts characters left out of 300. For example 10 chars leaves 290 and is valid; 305
		// chars leaves -5, turns the counter red and is invalid; an empty field leaves 300 and is
		// also invalid.
		public void afterTextChanged(Editable s) {
			if (s != null) {
				int length = MAX_CONTENT_SIZE - s.length();
				if (length < 0) {
					contentValid = false;
					contentCountView.setTextColor(Color.RED);
				} else if (length < MAX_CONTENT_SIZE) {
					contentValid = true;
					contentCountView.setTextColor(0xffcfd2d4);
				} else {
					contentValid = false;
					contentCountView.setTextColor(0xffcfd2d4);
				}
				// The counter shows the remaining number, which can be negative.
				contentCountView.setText(length + "");
			}
			refreshSubmitState();
		}
	};
	
	private static final int MAX_ADDRESS_SIZE = 50;
	private TextWatcher addressWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// Any length up to 50 is valid, including empty; 51 characters leaves -1, marks the field
		// invalid and turns the counter red.
		public void afterTextChanged(Editable s) {
			if (s != null) {
				int length = MAX_ADDRESS_SIZE - s.length();
				if (length < 0) {
					addressValid = false;
					addressCountView.setTextColor(Color.RED);
				} else {
					addressValid = true;
					addressCountView.setTextColor(0xffcfd2d4);
				}
				addressCountView.setText(length + "");
			}
			refreshSubmitState();
		}
	};
	
	/**
	 * Rebuilds feedbackInfo from the fields and device info, then replaces the loaded draft row by
	 * deleting it and inserting the new values.
	 */
	private void saveDraft() {
		collectInfo();
		ContentValues values = new ContentValues();
		fillValues(values);
		if (contentResolver != null) {
			if (recordId != -1) {
				String args [] = {String.valueOf(recordId)};
				contentResolver.delete(KeyEasterProvider.CONTENT_URI, "id=?", args);
			}
			contentResolver.insert(KeyEasterProvider.CONTENT_URI, values);
		}
	}
	
	/**
	 * Column names must match those read in readRecord; nothing is added when feedbackInfo is
	 * null, and the image comes from imagePath rather than from feedbackInfo.
	 */
	private void fillValues(ContentValues values) {
		if (feedbackInfo != null) {
			values.put("contact", feedbackInfo.contact);
			values.put("content", feedbackInfo.content);
			values.put("imei", feedbackInfo.imei);
			values.put("network", feedbackInfo.network);
			values.put("phone_model", feedbackInfo.phoneModel);
			values.put("resolution", feedbackInfo.resolution);
			values.put("system_v", feedbackInfo.systemVersion);
			values.put("version", feedbackInfo.version);
			values.put("channelID", feedbackInfo.channelId);
			values.put("image", imagePath);
		}
	}
	
	/**
	 * Only changes how the submit controls look; onClick checks validity again before sending.
	 */
	private void refreshSubmitState() {
		if (contentValid&&addressValid) {
			rightTextView.setVisibility(View.VISIBLE);
			submitButton.setBackgroundResource(R.drawable.feed_back_submit_bg);
		} else {
			rightTextView.setVisibility(View.INVISIBLE);
			submitButton.setBackgroundResource(R.drawable.feed_back_unsubmit_bg);
		}
		
	}
	
	/**
	 * Queries every stored row and treats the last cursor row as the newest draft; with no rows it
	 * returns an empty FeedBackData and recordId stays -1.
	 */
	private FeedBackData loadLastRecord() {
		FeedBackData ret = new FeedBackData();
		Cursor cursor = null;
		if (contentResolver != null) {
			cursor = ContactsMonitor.query(contentResolver, KeyEasterProvider.CONTENT_URI, null, null, null, null);
		}
		if (cursor != null&&cursor.getCount() > 0) {
			cursor.moveToLast();
			readRecord(ret, cursor);
		}
		return ret;
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if any expected column is missing.
	 */
	private void readRecord(FeedBackData feedBackData, Cursor cursor) {
		recordId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		int contactIndex = cursor.getColumnIndexOrThrow("contact");
		int contentIndex = cursor.getColumnIndexOrThrow("content");
		int imageIndex = cursor.getColumnIndexOrThrow("image");
		int phone_modelIndex = cursor.getColumnIndexOrThrow("phone_model");
		int imeiIndex = cursor.getColumnIndexOrThrow("imei");
		int system_vIndex = cursor.getColumnIndexOrThrow("system_v");
		int resolutionIndex = cursor.getColumnIndexOrThrow("resolution");
		int versionIndex = cursor.getColumnIndexOrThrow("version");
		int networkIndex = cursor.getColumnIndexOrThrow("network");
		int channelIndex = cursor.getColumnIndexOrThrow("channelID");
		
		String contact = cursor.getString(contactIndex);
		String content = cursor.getString(contentIndex);
		String image = cursor.getString(imageIndex);
		String phone_model = cursor.getString(phone_modelIndex);
		String imei = cursor.getString(imeiIndex);
		String system_v = cursor.getString(system_vIndex);
		String resolution = cursor.getString(resolutionIndex);
		String version = cursor.getString(versionIndex);
		String network = cursor.getString(networkIndex);
		String channelID = cursor.getString(channelIndex);
		
		feedBackData.contact = contact;
		feedBackData.content = content;
		imagePath = image;
		feedBackData.phoneModel = phone_model;
		feedBackData.imei = imei;
		feedBackData.systemVersion = system_v;
		feedBackData.resolution = resolution;
		feedBackData.version = version;
		feedBackData.network = network;
		feedBackData.channelId = channelID;
		// fromType comes from the current launch, not from the stored row.
		feedBackData.fromType = fromType;
		
		// Setting the text fires the watchers, so counters and validity flags match the restored
		// draft.
		addressEdit.setText(contact);
		addressEdit.setSelection(contact.length());
		contentEdit.setText(content);
		contentEdit.setSelection(content.length());
		if (content != null) {
			submitButton.setBackgroundResource(R.drawable.feed_back_submit_bg);
		}
		if (imagePath != null) {
			showImage(imagePath);
		}
	}
	
	/**
	 * A path whose file no longer exists leaves the image hidden and hasImage false, so tapping
	 * the add area opens the picker again.
	 */
	private void showImage(String iamgePath) {
		Bitmap bitmap = null;
		File httpCacheFile = new File(iamgePath);
		if (httpCacheFile.exists()) {
			bitmap = BitmapFactory.decodeFile(iamgePath);
		}
		 
		if (bitmap!=null) {
			// The thumbnail is a 46dp square in pixels; at density 2.0 that is 92 by 92.
			int w = DensityUtils.dip2px(getApplicationContext(), 46.0F);
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, w, w);
			if (thumbnail!=null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(thumbnail);
				hasImage = true;
			}
			bitmap.recycle();
			System.gc();
		}
		 
	}
	
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back:
				hideKeyboard(getApplicationContext());
				finish();
				break;
			// Without an image the tap opens the gallery; with one it opens the dialog to re-pick,
			// delete or cancel.
			case R.id.fl_add:
				if (!hasImage) {
					pickImage();
				} else {
					showImageDialog();
				}
				break;
			// Both the bottom button and the title-bar text submit; input must be valid, no upload
			// may be running, the network must be up and content must not be blank.
			case R.id.submit:
			case R.id.rightView:
				if (!contentValid||!addressValid) {
					break;
				}
				if (!canSubmit) {
					break;
				}
				// Set again so a failed upload still leaves the input saved as a draft when the
				// screen closes.
				saveDraft = true;
				if (DictConfigClient.isNetworkAvailable(this)) {
					if (isContentEmpty()) {
						ToastUtil.makeText(KeyEasterFeedBackActivity.this, "反馈内容为空，提交失败！", Toast.LENGTH_SHORT).show();
					} else {
						submit();
					}
				} else {
					ToastUtil.makeText(KeyEasterFeedBackActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}
	
	/**
	 * Whitespace-only text counts as empty; for example three spaces pass the watcher (297 left)
	 * but are rejected here.
	 */
	private boolean isContentEmpty() {
		String content = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
			return false;
		}
		return true;
	}
	
	private void showImageDialog() {
		// Kept in a field so onDestroy can dismiss it.
		dialog = new Dialog(this, R.style.FeedBackDialogStyle) {
			protected void onCreate(Bundle b) {
				super.onCreate(b);
				setContentView(R.layout.feedback_dialog);
				   
				TextView rechoose = (TextView) findViewById(R.id.rechoose);
				rechoose.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						pickImage();
						dialog.dismiss();
					}
				});
				TextView delete = (TextView) findViewById(R.id.delete);
				delete.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Clearing imagePath means later drafts and submits carry no image; the
						// saved file on disk is left as it is.
						hasImage = false;
						imageView.setVisibility(View.GONE);
						imagePath = null;
						dialog.dismiss();
					}
				});
				TextView cancel = (TextView) findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		};
		dialog.show();
	}
	
	
	private void submit() {
		// Cleared before the thread starts so a second tap during upload is ignored.
		canSubmit = false;
		
		// Takes a snapshot of the fields on the UI thread before the task receives feedbackInfo.
		collectInfo();
		
		FeedbackUploadTask uploadTask = new FeedbackUploadTask(this, uploadHandler, feedbackInfo, imagePath);
		Thread t = new Thread(uploadTask);
		t.setName("FeedBackTask");
		t.start();
		
		// The broadcast goes out as soon as the thread starts, whatever the upload result.
		sendFeedbackBroadcast(getApplicationContext(), fromType);
		
	}
	
	private void collectInfo() {
		feedbackInfo = new FeedBackData();
		feedbackInfo.contact = addressEdit.getText().toString();
		feedbackInfo.content = contentEdit.getText().toString();
		DeviceProfile info = DeviceProfile.Holder.get(this);
		feedbackInfo.imei = info.getImei();
		feedbackInfo.phoneModel = info.getModel();
		feedbackInfo.systemVersion = Build.VERSION.RELEASE;
		
		int[] size = ScreenAspectChecker.getScreenSize(this, true);
		// Joined as size[0]*size[1], for example 1080*1920.
		feedbackInfo.resolution = size[0] + "*" + size[1];
		
		feedbackInfo.network = DictConfigClient.getNetworkType(this);
		// Version name and code joined with a dot, for example name 8.1 and code 123 give 8.1.123.
		feedbackInfo.version = AppVersionUtil.getVersionName(this) + "." + AppVersionUtil.getVersionCode(this);
		feedbackInfo.channelId = ReportParamBuilder.getInstance(this).getOperatorCode();
		feedbackInfo.fromType = fromType;
		// Concatenation with "" turns a null result into the text "null".
		feedbackInfo.extraInfo = SettingsManager.getInstance().getFeedbackExtraInfo() + "";
		// 用户ID
		User currentUser = UserManager.getInstance().getCurrentUser();
		if(currentUser!=null){
			feedbackInfo.userId = currentUser.getUserId();
		}else {
			feedbackInfo.userId = "";
		}
		ReportParamBuilder reportParams = ReportParamBuilder.getInstance(this);
		feedbackInfo.uniqueId = reportParams.getUniqueId();
		feedbackInfo.inputStyle = reportParams.getInputStyle();
	}
	
	private void pickImage() {
		Intent intent;
        try {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Request code 1024 is matched in onActivityResult.
            startActivityForResult(intent, 1024);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.gallery_disable_tips);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled picks are ignored.
		if (requestCode == 1024 && resultCode == -1 && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				loadImageFromUri(uri);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the whole picked stream into memory, decodes it, writes a compressed copy to
	 * storageDir plus photoFileName, then shows a thumbnail sized to the image view.
	 */
	private void loadImageFromUri(Uri uri) {
		try {
			InputStream inputStream = contentResolver.openInputStream(uri);
			Bitmap bitmap = null;
			byte [] array = readStream(inputStream);
			if (array != null) {
				bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
			}
			if (bitmap == null) {
				ToastUtil.makeText(KeyEasterFeedBackActivity.this, "添加图片失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			saveBitmap(bitmap, storageDir, photoFileName);
			Bitmap bmp2 = ThumbnailUtils.extractThumbnail(bitmap, imageView.getWidth(), imageView.getHeight());
			if (bmp2 != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bmp2);
				hasImage = true;
				File file = new File(storageDir + photoFileName);
				// imagePath is set only when the saved copy exists, so a failed write leaves the
				// previous path in place.
				if (file.exists()) {
					imagePath = storageDir + photoFileName;
				}
			} else {
				ToastUtil.makeText(KeyEasterFeedBackActivity.this, "添加图片失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmap.recycle();
			System.gc();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the directory when needed and writes BitmapUtils.compressBitmap output for the
	 * values 600 and 200 * 1024; a failed open or write deletes the file.
	 */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir, fileName);
        FileOutputStream fout = null;
		
		try {
			fout = new FileOutputStream(file);
			if (bitmap == null) return;
			byte[] bytes = BitmapUtils.compressBitmap(bitmap, 600, 200 * 1024);
			if (bytes != null) {
				fout.write(bytes);
				fout.flush();
			}
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes the input, and returns
	 * all bytes at once.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while((len = inputStream.read(buffer)) != -1) {
		byteArrayOutputStream.write(buffer, 0, len);
		}
		byteArrayOutputStream.close();
		inputStream.close();
		return byteArrayOutputStream.toByteArray();
	}
	
	private void bindViews() {
		submitButton = (TextView)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		addressEdit = (EditText)findViewById(R.id.edit_address);
		addressEdit.addTextChangedListener(addressWatcher);
		contentEdit = (EditText)findViewById(R.id.edit_content);
		contentEdit.addTextChangedListener(contentWatcher);
		findViewById(R.id.fl_add).setOnClickListener(this);
		imageView = (ImageView)findViewById(R.id.iv_add);
		
		rightTextView = (TextView)findViewById(R.id.rightView);
		rightTextView.setText("提交");
		rightTextView.setOnClickListener(this);
		
		contentCountView = (TextView)findViewById(R.id.content_count);
		addressCountView = (TextView)findViewById(R.id.address_count);
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		contentTitleView = (TextView) findViewById(R.id.content_title);
		feedbackTitleView = (TextView) findViewById(R.id.feedback_title_text);
		// Any type other than 2, 3 or 4 keeps the texts from the layout.
		switch (fromType) {
		case 3:
			contentEdit.setHint("任何与皮肤相关的想法都可以告诉我们噢! \n比如：想要什么样的皮肤，也可以上传相关图片！~（@^_^@）");
			contentTitleView.setText("皮肤描述（必填）");
			feedbackTitleView.setText("求皮肤");
			break;
		case 2:
			contentEdit.setHint("任何与彩蛋相关的想法都可以告诉我们噢! \n比如：希望显示什么样的彩蛋效果，也可以上传相关图片！~（@^_^@）");
			contentTitleView.setText("彩蛋描述（必填）");
			feedbackTitleView.setText("求彩蛋");
			break;
		case 4:
			contentEdit.setHint("任何与表情相关的想法都可以告诉我们噢! \n比如：想要什么样的表情，也可以上传相关图片！~（@^_^@）");
			contentTitleView.setText("表情描述（必填）");
			feedbackTitleView.setText("求表情");
			break;
		default:
			break;
		}
	}
	
	/**
	 * A fixed name, so each new pick overwrites the previous saved image.
	 */
	public static String photoFileName = "KeyEaster.jpg";
	
	/**
	 * Ends with "/" so paths can be built by plain concatenation.
	 */
	public static String storageDir;
	
	/**
	 * Opens the screen with type 3, the skin request texts.
	 */
	public static void launchSkinFeedback(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, KeyEasterFeedBackActivity.class);
		intent.putExtra(KEY_FROM_TYPE, 3);
		context.startActivity(intent);
	}
	
	/**
	 * Opens with type 4; FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by clearing activities above it.
	 */
	public static void launchFromNotification(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, KeyEasterFeedBackActivity.class);
		intent.putExtra(KEY_FROM_TYPE, 4);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Maps type 3 to 147, 4 to 148 and 2 to 149; any other type sends 145.
	 */
	private void sendFeedbackBroadcast(Context context, int type) {
		int broadcastKey = 145;
		switch (type) {
			case 3:
				broadcastKey = 147;
				break;
			case 4:
				broadcastKey = 148;
				break;
			case 2:
				broadcastKey = 149;
				break;
		}
		SettingProcessBroadcastReceiver.sendSettingBroadcast(context,broadcastKey);
	}
	@Override
	public void onUserInteraction() {
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
