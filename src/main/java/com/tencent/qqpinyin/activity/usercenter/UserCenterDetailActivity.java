/*
 * Shows the signed-in user's profile (portrait, nickname, phone number, gender, birthday and
 * signature) and lets the user change each field. onCreate reads the current user from UserManager
 * and closes the screen if there is none; otherwise initViews fills the rows and routes every tap
 * through one shared click listener. Nickname and signature are edited in an in-page overlay that
 * swaps with the detail layout. Gender uses a bottom dialog, birthday a date picker, and the
 * portrait goes camera or gallery, then the crop screen, then onActivityResult. Each edit first
 * stores a pending value and a change flag, then calls uploadProfile, whose background thread
 * reads those fields, sends them, copies them into the User on success and posts a UI runnable
 * plus a LoginEvent.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.LoginEvent;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ImageDecoder;
import com.tencent.qqpinyin.util.CacheDirUtil;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.common.api.util.UriPathUtils;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.widget.CustomActivityDialog;
import com.tencent.qqpinyin.common.api.view.CommonCustomDatePicker;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Profile screen state lives in plain fields shared between the UI thread and the upload thread
 * started by uploadProfile; the pending values and change flags below must be set before each
 * upload starts.
 */
public class UserCenterDetailActivity extends Activity {
    TextView nicknameView;
    TextView phoneView;
    TextView genderView;
    TextView birthdayView;
    TextView signatureView;
    /**
     * Placeholder portrait drawable, picked in initViews from the login type; loadPortrait and
     * portraitHandler fall back to it when there is no usable image.
     */
    int defaultImageId;
    User user;
    View detailLayout;
    View editLayout;
    ImageView imageView;
    TextView editTitle;
    EditText editText;
    TextView mTextCount;
    PersonalCenterProgressDialog mProgressDialog;
    /**
     * Output file for the camera capture; it is rebuilt before each capture and read back as the
     * crop source when the camera result arrives.
     */
    File tempFile;
    private Context context;
    InputMethodManager inputMethodManager;
    /**
     * Cropped portrait decoded in onActivityResult; after a successful upload the thread saves it
     * to portraitFilePath and the success runnable shows it.
     */
    private Bitmap mBitmap = null;
    /**
     * Path of the cropped image returned by the crop screen, passed to uploadPortrait.
     */
    private String imagePathPop;
    /**
     * Most recent upload thread; cancelling the progress dialog interrupts it if it is still
     * alive.
     */
    Thread chaoCiThread;
    /**
     * Request codes for startActivityForResult: 1 camera, 2 gallery pick, 3 crop, 4 binding a new
     * phone number, 5 replacing the bound number.
     */
    private final int codeFirst = 1, codeSecond = 2, codeThird = 3, codeFourth = 4, codeFifth = 5;
    /**
     * editType takes one of these two values to tell submitEdit, cancelEdit and the success
     * runnable which field the overlay is editing.
     */
    private final int nicknameEditType = 1;
    private final int signatureEditType = 2;
    /**
     * Pending values that the upload thread sends and, on success, writes into the User; each is
     * used only while its matching change flag is set.
     */
    private String newSignature1;
    private String newNickname;
    private int newGender;
    private String newBirthday;
    /**
     * Set when the overlay opens for nickname or signature; anything other than nicknameEditType
     * is handled as a signature edit.
     */
    private int editType;
    /**
     * Change flags tell uploadProfile which fields to send; they are cleared per field after a
     * successful upload and all at once after a failure.
     */
    private boolean changeSignature = false;
    private boolean changeNickname = false;
    private boolean changeGender = false;
    private boolean changeBirthday = false;
    /**
     * Storage-permission prompt kept so onRequestPermissionsResult can report through it and
     * onDestroy can close it.
     */
    private RequestPermissionDialog permissionDialog = null;

    /**
     * ARGB colours: hintColor greys out placeholder text for empty fields, textColor is used once
     * a field has a real value.
     */
    int hintColor = 0xFF969CA6;
    int textColor = 0xFF3C4048;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_detail);
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Destination where a successfully uploaded portrait is saved locally.
        portraitFilePath = CacheDirUtil.getCacheDir(context) + getString(R.string.user_face_path);
        tempFile = new File(StorageUtils.getSdCardPath() + getString(R.string.sdcard_temp_path) + "/tmp.png");
        Intent intent = getIntent();
        // The isAuto extra only selects which of two pingback events is logged for this visit.
        if (intent != null && intent.getBooleanExtra("isAuto", false)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b620");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b602");
        }
        user = UserManager.getInstance().getCurrentUser();
        // initViews dereferences user throughout, so with no logged-in user the screen closes
        // without building its views.
        if (user == null) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the edit overlay first and leaves the screen only when the overlay is
        // hidden.
        if (editLayout.getVisibility() == View.VISIBLE) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Rescales the content views for the screen density before the views are looked up and
        // filled.
        DensityUtils.adjustViews(findViewById(R.id.content));

        detailLayout = findViewById(R.id.detail_layout);
        phoneView = (TextView) findViewById(R.id.phone_number);
        nicknameView = (TextView) findViewById(R.id.nickname);
        genderView = (TextView) findViewById(R.id.gender);
        birthdayView = (TextView) findViewById(R.id.birthday);
        signatureView = (TextView) findViewById(R.id.signature);
        imageView = (ImageView) findViewById(R.id.portrait);

        View fuctionPortrait = findViewById(R.id.list_item_portrait);
        View fuctionNickname = findViewById(R.id.list_item_nickname);
        View fuctionGender = findViewById(R.id.list_item_gender);
        View fuctionBirthday = findViewById(R.id.list_item_birthday);
        View fuctionPhone = findViewById(R.id.list_item_phone_number);
        View fuctionSignature = findViewById(R.id.list_item_signature);
        View backButton = findViewById(R.id.back);
        fuctionPortrait.setOnClickListener(clickListener);
        fuctionNickname.setOnClickListener(clickListener);
        fuctionGender.setOnClickListener(clickListener);
        fuctionBirthday.setOnClickListener(clickListener);
        fuctionPhone.setOnClickListener(clickListener);
        fuctionSignature.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);


        user = UserManager.getInstance().getCurrentUser();
        // Login types 1 and 2 use one default portrait, every other type uses the other.
        if (user.getLoginType() == 2 || user.getLoginType() == 1) {
            defaultImageId = R.drawable.user_center_default_portrait;
        } else {
            defaultImageId = R.drawable.portrait_detail;
        }
        imageView.setImageResource(defaultImageId);
        loadPortrait();
        nicknameView.setText(user.getName());
        //设置手机号
        if (TextUtils.isEmpty(user.getPhoneNumber())) {
            phoneView.setText(context.getString(R.string.detail_phone_hint));
            phoneView.setTextColor(hintColor);
        } else {
            String number = user.getPhoneNumber();
            // Numbers of 11 or more characters keep everything before the last eight, then four
            // stars, then the last four; for example 13812345678 becomes 138****5678. Shorter
            // numbers are shown unmasked.
            if (number.length() >= 11) {
                String prifix = number.substring(0, number.length() - 8);
                String phoneNumber = prifix + "****" + number.substring(number.length() - 4);
                phoneView.setText(phoneNumber);
            } else {
                phoneView.setText(user.getPhoneNumber());
            }
            phoneView.setTextColor(textColor);
        }
        //性别
        if (user.getGender() == 0) {
            genderView.setText("女");
            genderView.setTextColor(textColor);
        } else if (user.getGender() == 1) {
            genderView.setText("男");
            genderView.setTextColor(textColor);
        } else {
            genderView.setText(context.getString(R.string.detail_gender_hint));
            genderView.setTextColor(hintColor);
        }

        if (!TextUtils.isEmpty(user.getBirthday())) {
            birthdayView.setText(user.getBirthday());
            birthdayView.setTextColor(textColor);
        } else {
            birthdayView.setText(context.getString(R.string.detail_birthday_hint));
            birthdayView.setTextColor(hintColor);
        }

        // An empty signature leaves the row with whatever text and colour the layout defines.
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(user.getSignature());
            signatureView.setTextColor(textColor);
        }
        //编辑浮层
        editText = (EditText) findViewById(R.id.editText);
        View backBtn = findViewById(R.id.back_btn);
        View okBtn = findViewById(R.id.ok_btn);
        editLayout = findViewById(R.id.edit_layout);
        editTitle = (TextView) findViewById(R.id.edit_title);
        mTextCount = (TextView) findViewById(R.id.text_count);

        // The overlay starts hidden; the row handlers swap it with the detail layout.
        editLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        editText.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);

        // 输入字数限制
        editText.setFilters(new InputFilter[]{lengthFilter});
        // 监听输入框内容
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters remaining, counted in UTF-16 units, so an emoji made of a
                // surrogate pair uses two.
                mTextCount.setText("" + (maxLength - s.length()));
            }
        });
        // 监听软键盘
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action submits just like the OK button; other actions are
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitEdit();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Limit applied by lengthFilter: 24 for nickname and 30 for signature, set when the overlay
     * opens.
     */
    int maxLength = 24;

    InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence dd = null;
            // Room left after removing the replaced range. Example: a 20-character field, limit
            // 24, pasting 10 characters with nothing selected gives allowLen 4, so only the first
            // 4 are kept.
            int allowLen = maxLength - (dest.length() - (dend - dstart));
            // Returning an empty string rejects the whole insertion, while null accepts the source
            // unchanged.
            if (allowLen <= 0) {
                dd = "";
            } else if (allowLen >= end - start) {
                dd = null;
            } else {
                int newEnd = start + allowLen;
                char iend = source.charAt(newEnd - 1);
                // When the cut would end on a high surrogate, one more char is dropped so half a
                // surrogate pair is never inserted; if nothing is left, the insertion is rejected.
                if (Character.isHighSurrogate(iend)) {
                    newEnd--;
                    if (newEnd == start) {
                        dd = "";
                    } else {
                        dd = source.subSequence(start, newEnd);
                    }
                } else {
                    dd = source.subSequence(start, newEnd);
                }
            }

            return dd;
        }

    };

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the profile rows, the overlay buttons and the back arrow,
            // dispatching on the view id.
            switch (view.getId()) {
                // Closes the overlay without uploading; only the nickname's pending state is reset
                // here.
                case R.id.back_btn://取消编辑
                    editLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    changeNickname = false;
                    newNickname = "";
                    break;
                case R.id.ok_btn://完成编辑
                    submitEdit();
                    break;
                case R.id.list_item_portrait://点击头像
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b603");
                    // When the user is not editable, a maintenance notice is shown and the edit is
                    // blocked.
                    if (!user.getEditable()) {
                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                        break;
                    }
                    /**
                     * 处理照相 相册界面
                     */
                    showPortraitMenu();
                    break;
                case R.id.list_item_nickname://点击昵称
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b609");
                    if (!user.getEditable()) {
                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                        break;
                    }
                    // maxLength is set before setText so the prefilled name is already held to the
                    // nickname limit.
                    maxLength = 24;
                    editType = nicknameEditType;
                    editText.setHint(String.format(context.getString(R.string.detail_edit_hint), maxLength));
                    editTitle.setText(R.string.detail_nickname_edit);
                    editLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    // Prefills the current value, puts the caret at the end and forces the soft
                    // keyboard open.
                    editText.setText(user.getName());
                    editText.requestFocus();
                    editText.setSelection(editText.length());
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.list_item_gender://点击性别
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b612");
                    if (!user.getEditable()) {
                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                        break;
                    }
                    showGenderDialog();
                    break;
                case R.id.list_item_birthday://点击出生年月
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b614");
                    if (!user.getEditable()) {
                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                        break;
                    }
                    showBirthdayPicker();
                    break;
                case R.id.list_item_phone_number://点击手机号
                    // For login type 3 the bind screen opens with BIND_TYPE 3 and no result is
                    // awaited.
                    if (user.getLoginType() == 3) {
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        intent.putExtra("BIND_TYPE", 3);
                        intent.putExtra("NUMBER", user.getPhoneNumber());
                        startActivity(intent);
                        break;
                    }
                    // 判断是否有手机号 有：去修改 无：去绑定
                    if (TextUtils.isEmpty(user.getPhoneNumber())) {
                        // 去绑定手机
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        intent.putExtra("NUMBER", "");
                        intent.putExtra("BIND_TYPE", 1);
                        startActivityForResult(intent, codeFourth);

                    } else {
                        //当前手机号
                        String phone = user.getPhoneNumber();
                        //点击变更
                        showUnbindDialog(phone);

                    }
                    break;
                case R.id.list_item_signature://点击个性签名
                    if (!user.getEditable()) {
                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                        break;
                    }
                    // Signature editing reuses the overlay with a limit of 30, again set before
                    // the text is filled in.
                    maxLength = 30;
                    editType = signatureEditType;
                    editText.setHint(String.format(context.getString(R.string.detail_edit_hint), maxLength));
                    editTitle.setText(R.string.detail_signature);
                    editLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    editText.setText(user.getSignature());
                    editText.requestFocus();
                    editText.setSelection(editText.length());
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传个人信息
     */
    private void submitEdit() {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b610");
        // Despite its name, this holds the overlay text for whichever field is being edited.
        String newSignature = editText.getText().toString();
        // Only the nickname must be non-blank after trimming; a signature may be cleared.
        if (editType != signatureEditType && TextUtils.isEmpty(newSignature.trim())) {
            showMessageDialog("昵称不可以为空", "确定");
        } else {
            // The value and its flag are stored before uploadProfile starts because the background
            // thread reads them from these fields.
            if (editType == nicknameEditType) {
                newNickname = newSignature;
                changeNickname = true;
            } else {
                newSignature1 = newSignature;
                changeSignature = true;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }


            // The runnable runs on the UI thread only after a successful upload; it updates the
            // row, resets the pending value and closes the overlay.
            uploadProfile("修改失败，请检查网络", new Runnable() {
                @Override
                public void run() {
                    if (editType == nicknameEditType) {
                        user.setName(newNickname);
                        nicknameView.setText(newNickname);
                        newNickname = "";
                    } else {
                        user.setSignature(newSignature1);
                        signatureView.setText(newSignature1);
                        //签名修改成功
                        if (!TextUtils.isEmpty(newSignature1)) {
                            signatureView.setTextColor(textColor);
                            signatureView.setText(newSignature1);
                        } else {
                            signatureView.setTextColor(hintColor);
                            signatureView.setText(R.string.detail_signature_hint);
                        }
                        newSignature1 = "";
                    }
                    editLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    editText.setText("");
                }
            });
            // showProgressDialog replaces any dialog already showing, and its cancel interrupts
            // the upload thread just started.
            showProgressDialog("正在上传，请稍候…");
        }
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        editLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (editType == nicknameEditType) {
            changeNickname = false;
            newNickname = "";
        } else {
            changeNickname = false;
            newSignature1 = "";
        }
    }


    /**
     * Reloads the portrait after a user sync reported through UserManager: the download runs only
     * when bit 8 of msg.what is set and bits 0x10 and 0x20 are both clear. It is registered after
     * a phone binding changes the user id.
     */
    Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 同步成功后重新加载头像
            if ((msg.what & 0x10) == 0 &&
                    (msg.what & 0x20) == 0 &&
                    (msg.what & 8) != 0) {
                UserManager.getInstance().downloadIcon(true, portraitHandler);
            }
        }
    };

    /**
     * Receives the outcome of downloadIcon. On 0 only login type 2 reverts to the default image;
     * any other value decodes the current user's saved portrait file and shows it rounded, leaving
     * the image unchanged if decoding fails.
     */
    Handler portraitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (user.getLoginType() == 2) {
                    imageView.setImageResource(defaultImageId);
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(UserManager.getInstance().getCurrentUser().getPortraitFilePath());
                if (bitmap != null) {
                    imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
                }
            }
        }
    };

    /**
     * 加载头像
     */
    private void loadPortrait() {
        // A saved local file wins. With only a URL, the default is shown rounded while
        // downloadIcon fetches the image for portraitHandler. With neither, the rounded default
        // stays.
        if (!TextUtils.isEmpty(user.getPortraitFilePath())) {
            Bitmap bitmap = BitmapFactory.decodeFile(user.getPortraitFilePath());
            if (bitmap != null) {
                imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            }
        } else if (!TextUtils.isEmpty(user.getPortraitUrl())) {
            Drawable drawable = getResources().getDrawable(defaultImageId);
            Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
            if (bitmap != null) {
                imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            }
            UserManager.getInstance().downloadIcon(false, portraitHandler);
        } else {
            Drawable drawable = getResources().getDrawable(defaultImageId);
            Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
            if (bitmap != null) {
                imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            }
        }
    }


    private void showPortraitMenu() {

        // On API 23 and later, without storage write permission the permission prompt (request
        // code 205) is shown instead of the menu, and the answer arrives in
        // onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                &&
                (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED)
                ) {
            permissionDialog = new RequestPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 205, R.string.request_permission_title_storage_explain, R.string.request_permission_deny_storage_explain_icon);
            permissionDialog.showWarningDialog();


        } else {

            // Bottom sheet menu with camera, gallery and cancel items; cancel falls through to the
            // default branch after the dismiss.
            final Dialog dialog = new Dialog(context, R.style.customDialogStyle);
            dialog.setOwnerActivity(UserCenterDetailActivity.this);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.animationstyle);

            View view = LayoutInflater.from(context).inflate(R.layout.user_portrait_menu, null);

            View.OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu is dismissed before any action, so cancel needs no case of its own.
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.list_item1://照相
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("return-data", true);
                            // A fresh temp file object is built for each capture; the camera
                            // result is later read back from this same path.
                            tempFile = new File(StorageUtils.getSdCardPath() + getString(R.string.sdcard_temp_path) + "/tmp.png");

                            Uri uri;
                            // From API 24 on, a file URI may not be handed to another app, so a
                            // content URI from the FileProvider authority is used; older versions
                            // use the plain file URI.
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(context, "com.tencent.qqpinyin.provider", tempFile);
                            } else {
                                uri = Uri.fromFile(tempFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            try {
                                // With no camera app installed, the start throws
                                // ActivityNotFoundException and a toast is shown instead; the
                                // pingback is logged only once the start succeeds.
                                startActivityForResult(intent, codeFirst);
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b604");
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.makeText(context, "未找到相机应用",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.list_item2://选取照片
                            // Gallery pick whose result returns under codeSecond and then goes
                            // through the same crop step as the camera.
                            Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                            getAlbum.setType("image/*");
                            getAlbum.putExtra("return-data", true);
                            getAlbum.putExtra("outputFormat",
                                    Bitmap.CompressFormat.PNG.toString());
                            getAlbum.putExtra("noFaceDetection", true);
                            try {
                                startActivityForResult(getAlbum, codeSecond);
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b605");
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.makeText(context, "未找到相册应用",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            View list_item1 = view.findViewById(R.id.list_item1);
            View list_item2 = view.findViewById(R.id.list_item2);
            View list_item3 = view.findViewById(R.id.list_item_cancel);
            list_item1.setOnClickListener(clickListener);
            list_item2.setOnClickListener(clickListener);
            list_item3.setOnClickListener(clickListener);
            dialog.setContentView(view);
            dialog.show();

            // After show, the decor padding is removed and the window is set to full width and
            // content height so the menu spans the screen's bottom edge.
            WindowManager.LayoutParams params = window.getAttributes();
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * 提示弹出框
     */
    private void showMessageDialog(String Tip1, String hint) {
        // Single-button notice; the button only dismisses it.
        final CustomActivityDialog dialog = new CustomActivityDialog(context);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setButtons(hint, listener);
        dialog.setTitleContent(null, Tip1);
        dialog.show();
    }

    /**
     * Confirms replacing the bound number; confirming opens the bind screen with BIND_TYPE 2 and
     * the current number, returning under codeFifth.
     */
    private void showUnbindDialog(final String phone) {
        final CustomActivityDialog dialog = new CustomActivityDialog(context);

        OnClickListener listener1 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(context, BindPhoneActivity.class);
                intent.putExtra("NUMBER", phone);
                intent.putExtra("BIND_TYPE", 2);

                startActivityForResult(intent, codeFifth);
            }
        };
        OnClickListener listener2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog.setButtons(context.getString(R.string.replace), listener1, context.getString(R.string.cancel), listener2);
        dialog.setTitleContent(null, context.getString(R.string.unbind_dialog_msg) + phone);
        dialog.show();
    }

    /**
     * Bottom sheet for picking gender. Choosing male sets newGender to 1 and female to 0, then the
     * upload starts; cancel only closes the sheet.
     */
    private void showGenderDialog() {
        final Dialog dialog = new Dialog(context, R.style.customDialogStyle);
        dialog.setOwnerActivity(UserCenterDetailActivity.this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animationstyle);

        View view = LayoutInflater.from(context).inflate(R.layout.user_gender_dialog, null);
        //男
        View maleView = view.findViewById(R.id.list_item_male);
        //女
        View femaleView = view.findViewById(R.id.list_item_female);
        View cancelView = view.findViewById(R.id.list_item_cancel);
        //男女点击点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice sets newGender and its flag before uploadProfile starts; the success
                // runnable maps 0 to female and any other value to male for the row.
                switch (v.getId()) {
                    case R.id.list_item_male:
                        newGender = 1;
                        changeGender = true;
                        showProgressDialog("正在上传，请稍候…");
                        uploadProfile("修改失败，请检查网络", new Runnable() {
                            @Override
                            public void run() {
                                String name = newGender == 0 ? "女" : "男";
                                genderView.setText(name);
                                genderView.setTextColor(textColor);
                            }
                        });
                        break;
                    case R.id.list_item_female:
                        newGender = 0;
                        changeGender = true;
                        showProgressDialog("正在上传，请稍候…");

                        uploadProfile("修改失败，请检查网络", new Runnable() {
                            @Override
                            public void run() {
                                String name = newGender == 0 ? "女" : "男";
                                genderView.setText(name);
                                genderView.setTextColor(textColor);
                            }
                        });
                        break;
                    default:
                        break;
                }
                // The sheet closes on every click, including cancel, which matches no case.
                dialog.dismiss();
            }
        };
        cancelView.setOnClickListener(clickListener);
        maleView.setOnClickListener(clickListener);
        femaleView.setOnClickListener(clickListener);
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void showBirthdayPicker() {
        // A picked date is stored as newBirthday and uploaded at once; isPick only controls
        // whether an extra pingback event is logged.
        final CommonCustomDatePicker.OnDateSelectedListener datePickListener = new CommonCustomDatePicker.OnDateSelectedListener() {

            @Override
            public void onDateSelected(final String time, boolean isPick) {
                newBirthday = time;
                changeBirthday = true;
                showProgressDialog("正在上传，请稍候…");
                uploadProfile("修改失败，请检查网络", new Runnable() {
                    @Override
                    public void run() {
                        birthdayView.setText(newBirthday);
                        birthdayView.setTextColor(textColor);
                        newBirthday = "";
                    }
                });

                if (isPick) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b615");
                }
            }
        };


        // Only the current year is formatted, so the picker's upper bound is the last day of the
        // current year, and its lower bound is fixed in the constructor call.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        CommonCustomDatePicker mCustomDatePicker = new CommonCustomDatePicker(context, datePickListener, "1900-01-01", sdf.format(date) + "-12-31");
        mCustomDatePicker.setIsLoop(true);

        mCustomDatePicker.setShowDate(true);
        // The picker opens on the saved birthday, or on a fixed default date when none is set.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            mCustomDatePicker.show(user.getBirthday());
        } else {
            mCustomDatePicker.show("2000-01-01");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Canceled or failed results are ignored, and super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == codeFirst) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b606");
                // The camera wrote its image to tempFile, which is now sent to the crop screen;
                // the crop result returns under codeThird.
                startPortraitCrop(Uri.fromFile(tempFile), codeThird);
            } else if (requestCode == codeSecond) {
                // The gallery path is checked in order: storage mounted, enough free space,
                // non-empty path; the first failing check shows its toast and stops the flow.
                String path = UriPathUtils.getPath(context, intent);
                if (!StorageUtils.isSdCardMounted()) {
                    ToastUtil.makeText(context, R.string.exp_sdcard_not_found, Toast.LENGTH_SHORT).show();
                } else if (!StorageUtils.hasEnoughSpace()) {
                    ToastUtil.makeText(context, R.string.exp_sdcard_not_enough, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(path)) {
                    ToastUtil.makeText(context, R.string.skin_photo_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b606");
                    Uri picUri = null;
                    // Depending on ImageDecoder, the returned path is either a content URI string
                    // or a file system path, so the URI is built to match.
                    if (ImageDecoder.usesContentUri()) {
                        picUri = Uri.parse(path);
                    } else {
                        File file = new File(path);
                        picUri = Uri.fromFile(file);
                    }

                    startPortraitCrop(picUri, codeThird);
                }
            } else if (requestCode == codeThird) {
                // The cropped image is decoded the same way as the gallery path, then
                // portraitChanged routes the upload through the portrait branch of uploadProfile.
                imagePathPop = UriPathUtils.getPath(context, intent);
                if (ImageDecoder.usesContentUri()) {
                    mBitmap = ImageDecoder.decodeBitmap(context, Uri.parse(imagePathPop));
                } else {
                    mBitmap = BitmapFactory.decodeFile(imagePathPop);
                }
                portraitChanged = true;
                showProgressDialog("正在上传，请稍候…");
                uploadProfile("上传失败，请检查网络", new Runnable() {
                    @Override
                    public void run() {
                        if (mBitmap != null) {
                            imageView.setImageBitmap(BitmapUtil.toRoundBitmap(mBitmap));
                        }
                    }
                });
            } else if (requestCode == codeFourth) {
                // The bind screen returns the new id as UnionId, which becomes both the union id
                // and the user id; if it differs from the original id, syncHandler is registered
                // to reload the portrait after a sync. The row is then refreshed from the user's
                // phone number.
                String unionId = intent.getStringExtra("UnionId");
                user.setUnionId(unionId);
                user.setUserId(unionId);
                if (!user.getOriginUserId().equals(unionId)) {
                    UserManager.getInstance().addHandler(syncHandler);
                }
                String phone = user.getPhoneNumber();
                phoneView.setTextColor(textColor);
                phoneView.setText(phone);
            } else if (requestCode == codeFifth) {
                // Same handling as a new binding, for the number-replacement flow.
                String unionId = intent.getStringExtra("UnionId");
                user.setUnionId(unionId);
                user.setUserId(unionId);
                if (!user.getOriginUserId().equals(unionId)) {
                    UserManager.getInstance().addHandler(syncHandler);
                }
                String phone = user.getPhoneNumber();
                phoneView.setTextColor(textColor);
                phoneView.setText(phone);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen loses the foreground, whether or not the overlay
        // is open.
        InputMethodManager inputMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMM.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the permission prompt so its window does not outlive the activity.
        if (permissionDialog != null) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }

        super.onDestroy();
    }

    private boolean portraitChanged = false;

    private String portraitFilePath;

    /**
     * Runs one upload on a new thread. If no change flag is set, the thread does nothing; success
     * and failure both dismiss the progress dialog and report back to the UI thread through
     * nicknameView.post.
     */
    private void uploadProfile(final String errorTip, final Runnable successRunnable) {
        chaoCiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //表明若有变化，可以上传请求参数
                if (portraitChanged || changeNickname || changeSignature || changeGender || changeBirthday) {
                    int uploaded = 0;
                    List<KeyValue> params = new ArrayList<KeyValue>();
                    // Collects one key-value pair per changed text or gender field; gender is sent
                    // as 0 for female and 1 for male.
                    if (changeSignature) {
                        KeyValue requestParam = new KeyValue();
                        requestParam.setKey("signature");
                        requestParam.setValue(newSignature1);
                        params.add(requestParam);
                    }

                    if (changeNickname) {
                        KeyValue requestParam = new KeyValue();
                        requestParam.setKey("nickname");
                        requestParam.setValue(newNickname);
                        params.add(requestParam);
                    }

                    if (changeGender) {
                        KeyValue requestParam = new KeyValue();
                        requestParam.setKey("sex");
                        //0女1男
                        requestParam.setValue(Integer.valueOf(newGender));
                        params.add(requestParam);
                    }

                    if (changeBirthday) {
                        KeyValue requestParam = new KeyValue();
                        requestParam.setKey("birthday");
                        requestParam.setValue(newBirthday);
                        params.add(requestParam);
                    }

                    // When portraitChanged is set, only the portrait is uploaded in this call and
                    // the collected params are not sent.
                    if (portraitChanged) {
                        uploaded = ConfigApiClient.getInstance().uploadPortrait(context, user, imagePathPop);
                        // A portrait upload returning 0 is followed by a fresh profile fetch; a
                        // null result or a status other than "0" turns the outcome into -1, which
                        // ends up showing the generic error tip.
                        if (uploaded == 0) {
                            User info = ConfigApiClient.getInstance().getUserInfo(context, user);
                            if (info == null || !info.getStatus().equals("0")) {
                                uploaded = -1;
                            } else {
                                user.setPortraitUrl(info.getPortraitUrl());
                            }
                        }
                    } else {
                        uploaded = ConfigApiClient.getInstance().updateUserInfo(context, user, params);
                    }

                    if (uploaded == 0) {
                        // The event is built before the flags are cleared, so it records which
                        // fields this upload changed.
                        LoginEvent event = new LoginEvent(changeNickname, changeSignature, changeBirthday, changeGender, portraitChanged);
                        if (changeNickname) {
                            user.setName(newNickname);
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b611");
                            changeNickname = false;
                        }

                        if (changeGender) {
                            user.setGender(newGender);
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b613");
                            changeGender = false;
                        }

                        if (changeBirthday) {
                            user.setBirthday(newBirthday);
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b616");
                            changeBirthday = false;
                        }

                        if (changeSignature) {
                            user.setSignature(newSignature1);
                            changeSignature = false;
                        }
                        if (portraitChanged) {
                            // Creates the portrait file's parent directory (one level), then saves
                            // the bitmap; the user's portrait path is updated only if the save
                            // succeeds.
                            new File(portraitFilePath).getParentFile().mkdir();
                            if (QFile.saveBitmap(portraitFilePath, mBitmap)) {
                                user.setPortraitFilePath(portraitFilePath);
                            }
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b608");
                            portraitChanged = false;
                        }

                        // Persists the updated user and sets RESULT_OK so a caller that launched
                        // this screen for a result can tell a change was made.
                        UserManager.getInstance().saveUser();
                        setResult(Activity.RESULT_OK);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (successRunnable != null) {
                            // Posting through a view moves the success runnable onto the UI
                            // thread, since this code runs on the upload thread.
                            nicknameView.post(successRunnable);
                        }
                        EventBus.getDefault().post(event);

                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // After a failure every flag is cleared so the next upload sends only
                        // freshly made changes.
                        changeNickname = changeGender = changeBirthday = changeSignature = portraitChanged = false;
                        final int ret = uploaded;
                        nicknameView.post(new Runnable() {
                            @Override
                            public void run() {
                                String str = null;
                                // 10001, 10002 and 20003 show a toast with the code, 20001 and
                                // 20002 show a dialog instead of a toast, and any other value,
                                // including -1, shows the caller's errorTip.
                                switch (ret) {
                                    case 10001:
                                        str = "缺少参数(10001)";
                                        break;
                                    case 10002:
                                        str = "参数错误(10002)";
                                        break;
                                    case 20001:
                                        showMessageDialog("操作不成功，请修改或稍后重试", "我知道了");
                                        return;
                                    case 20002:
                                        showMessageDialog("系统维护中，暂时不可以修改。", "我知道了");
                                        return;
                                    case 20003:
                                        str = "图片上传失败(20003)";
                                        break;
                                    default:
                                        str = errorTip;
                                        break;
                                }
                                ToastUtil.makeText(context, str, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        chaoCiThread.setName("UserUploadThread");
        chaoCiThread.start();
    }

    /**
     * Opens the crop screen for a square 300 by 300 circular crop of the given image, using
     * mPhotoPickFlag2 as the request code; any exception becomes a toast.
     */
    public void startPortraitCrop(Uri uri, int mPhotoPickFlag2) {
        try {

            Intent getImageByCrop = new Intent(context, CropPortraitActivity.class);
            getImageByCrop.setData(uri);
            getImageByCrop.putExtra("aspectX", 1);
            getImageByCrop.putExtra("aspectY", 1);
            getImageByCrop.putExtra("outputX", 300);
            getImageByCrop.putExtra("outputY", 300);
            getImageByCrop.putExtra("scale", false);
            getImageByCrop.putExtra("temp_name", "temp_portrait");
            getImageByCrop.putExtra("circle_crop", true);

            startActivityForResult(getImageByCrop, mPhotoPickFlag2);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(context, " 图片剪切失败 错误编码"
                    + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds a
     * content URI from its id. If there is no row and the file exists, a new row is inserted and
     * its URI returned; otherwise the result is null.
     */
    public static Uri getImageUri(Context context, File file) {
        Uri mediaUri = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            mediaUri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                mediaUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return mediaUri;
    }


    /**
     * Replaces any visible progress dialog with a new one, showing it only while the activity is
     * not finishing; cancelling it interrupts the upload thread if it is still running.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = PersonalCenterProgressDialog.createDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.hideButtonBar(true);
        if (!isFinishing()) {
            mProgressDialog.show();
        }

        mProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (chaoCiThread.isAlive()) {
                            chaoCiThread.interrupt();
                        }
                    }
                });
    }


    /**
     * 创建一个Drawable选择器
     *
     * @param normal 默认显示图
     * @param select 按下、选中或获得焦点时显示的图
     */
    public static StateListDrawable createSelectorDrawable(
            Drawable normal, Drawable select) {
        // A StateListDrawable uses the first state set that matches, so the pressed, selected,
        // checked and focused sets must come before the plain enabled entry; the empty set last is
        // the catch-all.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, select);
        bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, select);
        bg.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, select);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, select);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{android.R.attr.state_focused}, select);
        bg.addState(new int[]{android.R.attr.state_window_focused}, normal);
        bg.addState(new int[]{}, normal);
        return bg;
    }


    /**
     * An empty result finishes the screen. Otherwise only the first entry is read: a denial makes
     * the permission prompt show its denial toast, and a grant calls it with false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (grantResults == null || grantResults.length == 0) {
            finish();
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_toast);
        } else {
            permissionDialog.popupPermissiontoast(false, 0);
        }


    }
}
