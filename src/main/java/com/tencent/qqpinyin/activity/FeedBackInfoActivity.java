/*
 * Collects a feedback message, optional contact text and one optional picked image, and uploads
 * them with device details on a background thread. The activity restores the last draft row from
 * FeedBackProvider on start and writes a new draft when it is destroyed while the input is valid
 * and nothing has been submitted successfully. Two TextWatchers keep contentValid and addressValid
 * current, and those flags decide whether the submit controls look active and whether onClick may
 * submit. The upload result comes back through submitHandler, which deletes the draft and closes
 * the page on success. Launches of type 5, and of type 1 when ReportParamBuilder reports a
 * connection, also check for an app update and show a clickable link that leads into
 * UpdateDownloader.
 */
package com.tencent.qqpinyin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.FeedBackProvider;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.settings.FeedBackData;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.task.CrashLogUploadTask;
import com.tencent.qqpinyin.task.FeedbackUploadTask;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户反馈页面
 */
public class FeedBackInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot of the form plus device data; collectFeedbackInfo replaces it with a fresh object
     * each time, and loadDraft sets it first from the stored draft.
     */
    protected FeedBackData feedbackInfo = null;
    private String title;
    /**
     * Set in onCreate to the app data directory plus a trailing slash, so imageDir + imageFileName
     * forms a full path without another separator.
     */
    public static String imageDir;
    /**
     * Every picked image is saved under this one name, so a new pick overwrites the previous file.
     */
    public static String imageFileName = "feedback.jpg";
    /**
     * Stays null until a picked image has been saved to disk or a draft holding a path is loaded;
     * the delete option in the image dialog sets it back to null, so later drafts and uploads
     * carry no image.
     */
    private String imagePath = null;

    /**
     * 联系方式
     */
    private boolean addressValid = true;

    /**
     * 反馈内容
     */
    private boolean contentValid = false;
    /**
     * Decides whether tapping the add area opens the picker or the re-choose/delete/cancel dialog.
     */
    private boolean hasImage = false;
    private Dialog imageDialog = null;

    /**
     * Cleared while an upload runs and set again by submitHandler on any message, which stops a
     * second tap from starting a parallel upload.
     */
    private boolean submitEnabled = true;
    /**
     * True means the current text should be kept as a draft in onDestroy; only a successful upload
     * clears it.
     */
    private boolean draftPending = true;
    /**
     * Id of the draft row read from the provider, or -1 when no draft was loaded.
     */
    private int draftId = -1;

    /**
     * Set only by the version-check handler; onUpdateClicked uses it to pick between starting the
     * update flow and the up-to-date dialog.
     */
    private boolean hasUpdate = false;
    /**
     * Created only in setupUpdateChecker, so it stays null for launch types that skip the update
     * check, and every use is null-guarded.
     */
    private UpdateDownloader updateChecker;

    private RequestPermissionDialog permissionDialog = null;
    private ContentResolver contentResolver;
    /**
     * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
     */
    private static final int GELARY_WITH_DATA = 1024;

    /**
     * Launch type read from the "key_from_type" extra: the launch helpers below pass 1, 5 or 8,
     * and a missing extra gives 0.
     */
    private int fromType;

    protected EditText contentEdit;
    protected EditText addressEdit;
    protected ImageView addImageView;
    private TextView updateText;
    protected TextView contentCountView;
    protected TextView addressCountView;
    protected TextView submitButton;
    protected View backView;
    protected TextView rightView;
    /**
     * Receives the upload outcome: FeedbackUploadTask gets this handler, what 1 leads to the
     * success toast and what 2 to the failure toast.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Re-enabled before the switch, so any message, including an unknown what value,
            // allows submitting again.
            submitEnabled = true;
            switch (msg.what) {
                case 1:
                    // On success the stored draft row is removed, since the feedback no longer
                    // needs to be kept.
                    if (draftId != -1) {
                        String[] whereArgs = new String[] {
                                String.valueOf(draftId)
                        };
                        contentResolver.delete(FeedBackProvider.CONTENT_URI, "id=?", whereArgs);
                    }
                    ToastUtil.makeText(FeedBackInfoActivity.this, "提交成功！",
                            Toast.LENGTH_SHORT).show();
                    // Cleared so that onDestroy, which runs after finish below, does not write the
                    // submitted text back as a new draft.
                    draftPending = false;
                    hideKeyboard(getApplicationContext());
                    finish();
                    break;
                case 2:
                    ToastUtil.makeText(FeedBackInfoActivity.this, "提交失败，请稍后重试！",
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    protected TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Remaining characters out of 300: a 10-character text gives 290 (valid), an empty
                // text gives 300 (invalid because nothing was typed), and 305 characters give -5,
                // which turns the counter red.
                int count = MAX_CONTENT_LEN - s.length();
                if (count < 0) {
                    contentValid = false;
                    contentCountView.setTextColor(Color.RED);
                } else if (count < MAX_CONTENT_LEN) { // content is not empty
                    contentValid = true;
                    contentCountView.setTextColor(0xFFCFD2D4);
                } else {
                    contentValid = false;
                    contentCountView.setTextColor(0xFFCFD2D4);

                }
                contentCountView.setText("" + count);
            }
            // Runs even when s is null, so the submit controls always show the latest flag values.
            updateSubmitState();
        }
    };

    protected TextWatcher addressWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Unlike the content, an empty contact is valid: 0 characters give 50, and only
                // more than 50 characters mark it invalid.
                int count = MAX_ADDRESS_LEN - s.length();
                if (count < 0) {
                    addressValid = false;
                    addressCountView.setTextColor(Color.RED);
                } else {
                    addressValid = true;
                    addressCountView.setTextColor(0xFFCFD2D4);
                }
                addressCountView.setText("" + count);
            }
            updateSubmitState();
        }
    };
    /**
     * The watchers derive the counter text and validity from these two limits.
     */
    private static final int MAX_CONTENT_LEN = 300;
    private static final int MAX_ADDRESS_LEN = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the title is set before initViews reads it, initViews runs before
        // loadDraft because readDraft writes into the edit fields, and contentResolver is assigned
        // before loadDraft queries through it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_info);

        // Type 5 and type 8 get their own titles; any other type keeps the title from the layout.
        fromType = getIntent().getIntExtra("key_from_type", 0);
        if (fromType == 5) {
            title = getString(R.string.evaluate_bad);
        } else if (fromType == 8) {
            title = getString(R.string.feed_back_juveniles_problem);
        }
        imageDir = FileUtils.getAppDataDir(this) + "/";
        initViews();
        contentResolver = getContentResolver();
        feedbackInfo = loadDraft();

        // The update check runs for every type-5 launch, but for type 1 only when
        // ReportParamBuilder reports a connection.
        if (5 == fromType
                || 1 == fromType && ReportParamBuilder.getInstance(getApplicationContext()).isConnected()) {
            setupUpdateChecker();
        }

    }

    /**
     * Returns true when storage is usable; otherwise it asks for the storage permission on API 23
     * and later, or shows a toast on older systems, and returns false so the caller stops.
     */
    private boolean ensureStorageAvailable() {
        if (StorageUtil.isStorageAvailable(getApplicationContext())) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            ToastUtil.makeText(getApplicationContext(), R.string.sdcard_not_exist_apk_download_fail, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void requestStoragePermission() {
        // Only API levels 23 to 28 get the runtime WRITE_EXTERNAL_STORAGE request, and only when
        // it has not been granted; on other levels this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29) {
            if (!PermissionUtils.hasPermission(
                    AppContext.getAppContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The request goes through PermissionManager with two strategies, each holding a
                // title and an explanation text.
                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                        .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                        .execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty or null result closes the activity, whatever the request code.
        if (null == grantResults || grantResults.length == 0) {
            finish();
            return;
        }
        // Only request code 222 is handled; on a grant the stored update is shown, and on a denial
        // only the explanation toast is shown.
        if (222 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_explain_apk_download);
                }
            } else {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(false, R.string.request_permission_deny_storage_explain_apk_download);
                }
                if (null != updateChecker) {
                    updateChecker.showStoredUpdate();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed first, the draft is then saved, and pending handler messages are
        // dropped last so that a late upload result is not handled after destruction.
        super.onDestroy();
        if (null != permissionDialog) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }
        if (null != imageDialog) {
            imageDialog.dismiss();
        }

        // Draft rules: nothing is stored after a successful submit, or while the content is empty
        // or either field is over its limit.
        if (draftPending && addressValid && contentValid) {
            saveDraft();
        }
        if (null != submitHandler) {
            submitHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the content field's window token, which is valid for any field in the same window.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(contentEdit
                    .getWindowToken(), 0);
        }
    }

    /**
     * Replaces the stored draft: the fields are collected again, the row with draftId is deleted
     * when a draft was loaded, and a new row is inserted.
     */
    private void saveDraft() {
        collectFeedbackInfo();
        ContentValues values = new ContentValues();
        fillDraftValues(values);

        if (contentResolver != null) {
            if (draftId != -1) {
                String[] whereArgs = new String[] {
                        String.valueOf(draftId)
                };
                contentResolver.delete(FeedBackProvider.CONTENT_URI, "id=?", whereArgs);
            }
            contentResolver.insert(FeedBackProvider.CONTENT_URI, values);
        }
    }

    /**
     * The column names here must match those read in readDraft, or a saved draft will not load
     * back.
     */
    private void fillDraftValues(ContentValues values) {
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
            // The image path comes from the activity field, not from feedbackInfo, so it reflects
            // the latest pick or delete.
            values.put("image", imagePath);
        }

    }

    /**
     * Both the header "提交" view and the submit button follow the same two flags; when either flag
     * is false the header view stays invisible but still takes up its space.
     */
    private void updateSubmitState() {
        if (contentValid && addressValid) {
            rightView.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.drawable.feed_back_submit_bg);
        } else {
            rightView.setVisibility(View.INVISIBLE);
            submitButton.setBackgroundResource(R.drawable.feed_back_unsubmit_bg);
        }
    }

    /**
     * The header right view and the submit button share onClick, so both submit in the same way.
     */
    protected void initViews() {
        TextView titleTextView = findViewById(R.id.feedback_title_text);

        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        submitButton = findViewById(R.id.submit);
        updateText = findViewById(R.id.tv_feed_back_update);
        submitButton.setOnClickListener(this);
        addressEdit = findViewById(R.id.edit_address);
        addressEdit.addTextChangedListener(addressWatcher);

        contentEdit = findViewById(R.id.edit_content);
        contentEdit.addTextChangedListener(contentWatcher);
        findViewById(R.id.fl_add).setOnClickListener(this);
        addImageView = findViewById(R.id.iv_add);
        rightView = findViewById(R.id.rightView);
        rightView.setText("提交");
        rightView.setOnClickListener(this);
        contentCountView = findViewById(R.id.content_count);
        addressCountView = findViewById(R.id.address_count);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
    }

    /**
     * Always returns a non-null FeedBackData; when the provider returns no cursor or no rows, the
     * object keeps its defaults and draftId stays -1.
     */
    private FeedBackData loadDraft() {
        FeedBackData draftData = new FeedBackData();

        Cursor cursor = null;
        if (contentResolver != null) {
            cursor = ContactsMonitor.query(contentResolver, FeedBackProvider.CONTENT_URI, null, null,
                    null, null);
        }

        if (cursor != null && cursor.getCount() > 0) {
            // Only the last row is read, which is the newest draft if more than one row exists.
            cursor.moveToLast();
            readDraft(draftData, cursor);
        }

        return draftData;
    }

    /**
     * Fills draftData and the form from the current cursor row and records its id in draftId.
     */
    private void readDraft(FeedBackData draftData, Cursor cursor) {
        draftId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        int contactId = cursor.getColumnIndexOrThrow("contact");
        int contentId = cursor.getColumnIndexOrThrow("content");
        int imageId = cursor.getColumnIndexOrThrow("image");
        int modelId = cursor.getColumnIndexOrThrow("phone_model");

        int imeiId = cursor.getColumnIndexOrThrow("imei");
        int versionId = cursor.getColumnIndexOrThrow("system_v");
        int resolutionId = cursor.getColumnIndexOrThrow("resolution");
        int currentVersionId = cursor.getColumnIndexOrThrow("version");
        int networkId = cursor.getColumnIndexOrThrow("network");
        int channelId = cursor.getColumnIndexOrThrow("channelID");
        draftData.contact = cursor.getString(contactId);
        draftData.content = cursor.getString(contentId);
        imagePath = cursor.getString(imageId);
        draftData.phoneModel = cursor.getString(modelId);
        draftData.imei = cursor.getString(imeiId);
        draftData.systemVersion = cursor.getString(versionId);
        draftData.resolution = cursor.getString(resolutionId);
        draftData.version = cursor.getString(currentVersionId);
        draftData.network = cursor.getString(networkId);
        draftData.channelId = cursor.getString(channelId);
        // The stored launch type is not read; the draft takes the type of the current launch.
        draftData.fromType = fromType;
        // setText fires the TextWatchers, so contentValid, addressValid and the counters are
        // worked out again from the restored text.
        addressEdit.setText(draftData.contact);
        addressEdit.setSelection(draftData.contact.length());
        contentEdit.setText(draftData.content);
        contentEdit.setSelection(draftData.content.length());
        if (draftData.content != null) {
            submitButton.setBackgroundResource(R.drawable.feed_back_submit_bg);
        }

        // A stored path is shown only if the file still exists and decodes; otherwise hasImage
        // stays false.
        if (imagePath != null) {
            showImagePreview(imagePath);
        }
    }

    private void showImagePreview(String imagePath) {
        Bitmap bitmap = null;
        File f = new File(imagePath);
        if (f.exists()) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap != null) {
            // The preview is a square 46dp per side, converted to pixels for this screen.
            int width = DensityUtils.dpToPx(getApplicationContext(), 46f);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, width);
            if (thumbnail != null) {
                addImageView.setVisibility(View.VISIBLE);
                addImageView.setImageBitmap(thumbnail);
                hasImage = true;
            }
            // The full-size bitmap is recycled once the thumbnail exists, since only the thumbnail
            // stays on screen.
            bitmap.recycle();
            System.gc();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideKeyboard(this);
                finish();
                break;
            case R.id.fl_add:
                // With no image yet a tap opens the gallery; with an image it opens the
                // re-choose/delete/cancel dialog.
                if (!hasImage) {
                    pickImage();
                } else {
                    showImageOptionsDialog();
                }
                break;

            case R.id.rightView:
            case R.id.submit:
                // Taps are ignored while either field is invalid or an upload is already running.
                if (contentValid && addressValid && submitEnabled) {
                    // Set again so that leaving before the upload reports success still saves the
                    // text in onDestroy.
                    draftPending = true;
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // The length check only ensures at least one character, so text made only
                        // of spaces reaches this check and is refused.
                        if (isContentEmpty()) {
                            ToastUtil.makeText(getApplicationContext(), "反馈内容为空，提交失败！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            submitFeedback();
                        }

                    } else {
                        ToastUtil.makeText(getApplicationContext(), "网络异常，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * True for empty text and for text that is only whitespace, because trim removes it all.
     */
    private boolean isContentEmpty() {
        String content = contentEdit.getText().toString();

        return TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim());
    }

    /**
     * Each call builds a new dialog in imageDialog, and onDestroy dismisses the last one.
     */
    private void showImageOptionsDialog() {
        imageDialog = new Dialog(this, R.style.FeedBackDialogStyle) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.feedback_dialog);
                TextView rechoose = findViewById(R.id.rechoose);

                rechoose.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pickImage();
                        imageDialog.dismiss();
                    }
                });

                TextView delete = findViewById(R.id.delete);
                delete.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deleting hides the preview and clears the path; the saved file on disk
                        // is not removed.
                        hasImage = false;
                        addImageView.setVisibility(View.GONE);
                        imagePath = null;
                        imageDialog.dismiss();
                    }
                });

                TextView cancel = findViewById(R.id.cancel);
                cancel.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
            }
        };
        imageDialog.show();

    }

    /**
     * Starts two background threads, one for the feedback upload and one for the crash log, and
     * does not wait for either; only the first reports back through submitHandler.
     */
    private void submitFeedback() {
        if (fromType == 8) {
            PingbackLogger.logEvent(new String[] {"c275"});
        }

        // Cleared before the thread starts, so a fast result message cannot be overwritten by this
        // line.
        submitEnabled = false;
        // feedbackInfo is rebuilt from the current fields right before it is passed to the task.
        collectFeedbackInfo();
        FeedbackUploadTask feedbackTask = new FeedbackUploadTask(this, submitHandler, feedbackInfo,
                imagePath);
        Thread uploadThread = new Thread(feedbackTask);
        uploadThread.setName("FeedBackTask");
        uploadThread.start();
        reportFromType(getApplicationContext(), fromType);
        CrashLogUploadTask errLogTask = new CrashLogUploadTask(this);
        Thread errInfoThread = new Thread(errLogTask);
        errInfoThread.setName("ExceptionInfoTask");
        errInfoThread.start();
    }

    /**
     * Builds a fresh FeedBackData from the form, device, build and user state.
     */
    private void collectFeedbackInfo() {

        ReportParamBuilder paramBuilder = ReportParamBuilder.getInstance(this);

        feedbackInfo = new FeedBackData();
        feedbackInfo.contact = addressEdit.getText().toString();
        feedbackInfo.content = contentEdit.getText().toString();
        DeviceProfile deviceInfo = DeviceProfile.Holder.get(this);
        // The IMEI and Android id are joined with an underscore into one field.
        feedbackInfo.imei = deviceInfo.getImei() + "_" + deviceInfo.getAndroidId();
        feedbackInfo.phoneModel = deviceInfo.getModel();
        feedbackInfo.systemVersion = android.os.Build.VERSION.RELEASE;
        int[] size = ScreenAspectChecker.getScreenSize(this, true);
        // Written as width*height, for example 1080*2340.
        feedbackInfo.resolution = size[0] + "*" + size[1];
        feedbackInfo.network = NetworkUtils.getNetworkTypeName(this);

        // The version name and version code are joined with a dot: name 2.0 and code 15 give
        // "2.0.15".
        feedbackInfo.version = AppVersionUtil.getVersionName(this) + "."
                + AppVersionUtil.getVersionCode(this);
        feedbackInfo.channelId = paramBuilder.getOperatorCode();
        feedbackInfo.fromType = fromType;
        feedbackInfo.settingValue = SettingsManager.getInstance().getDictState() + "";

        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            feedbackInfo.userId = user.getUserId();
        } else {
            // An empty string is used instead of null when no user is signed in.
            feedbackInfo.userId = "";
        }

        feedbackInfo.uniqueId = paramBuilder.getUniqueId();

        feedbackInfo.inputStyle = paramBuilder.getInputStyle();
    }

    /**
     * Opens a picker for any image type; if starting it throws, for example because no app handles
     * the intent, a toast is shown.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, GELARY_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.gallery_disable_tips);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles a successful result of the gallery pick; every other result falls through
        // to super.
        if (requestCode == GELARY_WITH_DATA && resultCode == RESULT_OK) {
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    try {
                        // The whole image is read into memory and decoded once; that bitmap is
                        // used both for the compressed file and the preview.
                        InputStream inputStream = contentResolver.openInputStream(originalUri);
                        byte[] datas = readStream(inputStream);
                        Bitmap bitmap = null;
                        if (datas != null) {
                            bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                        }
                        if (bitmap != null) {
                            saveBitmap(bitmap, imageDir, imageFileName);
                            // The thumbnail takes the preview view's current size in pixels.
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                                    addImageView.getWidth(), addImageView.getHeight());
                            if (thumbnail != null) {
                                addImageView.setVisibility(View.VISIBLE);
                                addImageView.setImageBitmap(thumbnail);
                                hasImage = true;
                                File f = new File(imageDir, imageFileName);
                                // The path is stored only when the file was written, so a failed
                                // save shows a preview but uploads no image.
                                if (f.exists()) {
                                    imagePath = imageDir + imageFileName;
                                }
                                bitmap.recycle();
                                System.gc();
                            } else {
                                ToastUtil.makeText(this, "添加图片失败！", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            ToastUtil.makeText(this, "添加图片失败！", Toast.LENGTH_SHORT).show();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a compressed copy of photo to dir/filename, creating the folder first; when writing
     * fails the partial file is deleted.
     */
    public static void saveBitmap(Bitmap photo, String dir, String filename) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(dir, filename);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (photo != null) {
                // BitmapUtils produces the encoded bytes; when it returns null nothing is written.
                byte[] data = BitmapUtils.compressBitmap(photo, 600, 200 * 1024);
                if (data != null) {
                    out.write(data);
                    out.flush();
                }
            }
        } catch (FileNotFoundException e) {
            file.delete();
            e.printStackTrace();
        } catch (IOException e) {
            file.delete();
            e.printStackTrace();
        } finally {
            // the stream stays null when the file could not be opened
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
     * streams; a 2500-byte stream takes reads of 1024, 1024 and 452 bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);

        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Opens the page with launch type 1, which adds the update check when ReportParamBuilder
     * reports a connection.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackInfoActivity.class);
        intent.putExtra("key_from_type", 1);
        activity.startActivity(intent);
    }

    /**
     * Launch type 8 sets the juveniles title and logs an extra event when submitting.
     */
    public static void launchForJuveniles(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackInfoActivity.class);
        intent.putExtra("key_from_type", 8);
        activity.startActivity(intent);
    }

    /**
     * Launch type 5 sets the evaluate_bad title and always starts the update check.
     */
    public static void launchForBadEvaluation(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackInfoActivity.class);
        intent.putExtra("key_from_type", 5);
        activity.startActivity(intent);
    }

    /**
     * Maps launch type 1 to 145, 5 to 146 and 8 to 151 and broadcasts the result; any other type
     * also sends 145.
     */
    private void reportFromType(Context context, int state) {
        int type = 145;
        if (state == 1) {
            type = 145;
        } else if (state == 5) {
            type = 146;
        } else if (state == 8) {
            type = 151;
        }
        SettingProcessBroadcastReceiver.sendSettingBroadcast(context, type);
    }

    private void setupUpdateChecker() {
        hasUpdate = false;
        // Bound to the main looper so the view updates in handleMessage happen on the UI thread.
        Handler versionCheckHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // A what of 2 marks an update as available and turns part of the update text
                    // into a blue link.
                    case 2: {
                        hasUpdate = true;

                        ClickableSpan span = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {

                                onUpdateClicked();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#3399ff"));
                            }
                        };

                        SpannableStringBuilder builder = SpanUtils.setClickSpan(
                                getString(R.string.feed_back_update),
                                getString(R.string.feed_back_update_target), span);
                        updateText.setText(builder);
                        // A transparent highlight keeps the text from showing a colored box when
                        // the link is pressed.
                        updateText.setHighlightColor(getResources().getColor(
                                android.R.color.transparent));
                        // Without LinkMovementMethod the ClickableSpan would not receive taps.
                        updateText.setMovementMethod(LinkMovementMethod.getInstance());
                        updateText.setVisibility(View.VISIBLE);
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b481");
                    }
                    break;
                    // A what of -100 only logs an event and leaves hasUpdate as it was.
                    case -100: {
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b483");
                    }
                    break;
                    default:
                        // Any other what value marks the update as unavailable, so a tap on the
                        // link shows the up-to-date dialog.
                        hasUpdate = false;
                        break;
                }
            }
        };

        updateChecker = new UpdateDownloader(this);
        updateChecker.checkForUpdate(versionCheckHandler);
    }

    /**
     * With an update known, a running download shows its progress; otherwise storage is checked
     * before the stored update is shown, and the click is logged either way.
     */
    private void onUpdateClicked() {
        if (hasUpdate) {
            if (DownloadService.isServiceRunning(this)) {
                updateChecker.showProgress();
            } else {
                if (ensureStorageAvailable()) {
                    updateChecker.showStoredUpdate();
                }
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b482");
            }

        } else {
            // Shown when the version-check handler has not reported an update.
            new QAlertDialog(this, getString(R.string.version_check_title),
                    getString(R.string.version_is_lastest_message),
                    1).show();
        }
    }

    @Override
    protected void onResume() {

        // The download receiver is registered here and unregistered in onPause, so it only listens
        // while the page is visible.
        if (null != updateChecker) {
            updateChecker.registerDownloadReceiver();
        }

        if (null != updateChecker) {
            if (DownloadService.isServiceRunning(this)) {
                // Progress reopens only once after returning from the notification, because the
                // flag is cleared first.
                if (QQPYInputMethodApplication.isFromNotification()) {
                    QQPYInputMethodApplication.setFromNotification(false);
                    updateChecker.showProgress();
                }
            } else {
                // With no download service running, any progress display left open is closed.
                updateChecker.dismissProgress();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != updateChecker) {
            try {
                // Exceptions are swallowed, so unregistering a receiver that is not registered
                // does not stop the pause.
                updateChecker.unregisterDownloadReceiver();
            } catch (Exception e) {

            }
        }
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is passed to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
