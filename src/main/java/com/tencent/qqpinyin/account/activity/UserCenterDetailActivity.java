/*
 * Shows the signed-in account's profile and lets the user change it in place: portrait, nickname,
 * gender, birthday, phone number and signature. A single click listener routes each row tap to one
 * of four things: a bottom-sheet dialog, the date picker, a phone bind flow, or a shared
 * single-line editor that temporarily replaces the detail layout. Every field except the phone
 * number is saved the same way. The field's isXEdited flag and tmpX value are set first, then
 * uploadOnThread reads them on a background thread, sends them in one report call, updates the
 * local AccountManager copy and posts the matching view update back to the main thread. A portrait
 * change passes through camera or album, then the crop screen, then an image upload whose returned
 * id is added to that same report.
 */
package com.tencent.qqpinyin.account.activity;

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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.AccountBindHelper;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.account.api.AccountTag;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.api.listener.SyncListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.util.AccountApi;
import com.tencent.qqpinyin.activity.usercenter.BindPhoneActivity;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.common.api.util.UriPathUtils;
import com.tencent.qqpinyin.common.api.view.CommonCustomDatePicker;
import com.tencent.qqpinyin.common.api.view.CustomDialogBuilder;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.http.DataStringParser;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.DocumentUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RouterSchema({"user://UserCenterDetailActivity"})
public class UserCenterDetailActivity extends Activity {
    // Bitmap decoded from the cropped image. After a successful portrait upload, uploadOnThread
    // writes it to mLocalImagePath and the success action loads it into the portrait view.
    private Bitmap mCustomBitmap = null;
    private Context mContext;

    // Pending-change flags that uploadOnThread reads to decide which keys to send. Each flag is
    // cleared once the server accepts its change, and all of them are cleared on any failure so
    // that a later upload does not resend a rejected edit.
    private boolean isNickNameEdited = false;
    private boolean isSignatureEdited = false;
    private boolean isBirthdayEdited = false;
    private boolean isGenderEdited = false;

    // Request codes for onActivityResult. Camera and album results both lead to a crop request,
    // and only the crop result starts an upload.
    private final int REQUEST_GET_PIC_FROM_CAMERA = 1;
    private final int REQUEST_GET_PIC_FROM_ALBUM = 2;
    private final int REQUEST_CROP_IMAGE = 3;

    // editType records which field the shared editor is writing. editDone and editCancel branch on
    // it, and any value other than the nickname code is treated as the signature.
    private final int EDIT_TYPE_NICKNAME = 1;
    private final int EDIT_TYPE_SIGNATURE = 2;
    private int editType;

    // Set only once a cropped portrait has been decoded. It makes uploadOnThread upload the image
    // file first and add its returned id before the report call.
    private boolean isPortraitEdited = false;

    TextView mNickNameTv;
    TextView mGenderTv;
    TextView mBirthdayTv;
    TextView mPhoneNumberTv;
    TextView mSignature;

    View mDetailLayout;//非编辑状态下的整体布局
    /**
     * 编辑状态下的整体布局
     */
    View mEditLayout;
    /**
     * 设置弹出框的标题
     */
    TextView mEditTitle;
    /**
     * 编辑框
     */
    EditText mEditText;
    /**
     * 编辑框下显示的内容
     */
    TextView mTextCount;

    // Text colors: light gray for the hint text shown when a field is empty, black once a real
    // value is displayed.
    int lightGrayColor = 0xFF969CA6;
    int blackColor = 0xFF3C4048;
    // Values waiting to be uploaded. They are written on the main thread before uploadOnThread
    // starts and read on the upload thread, and the success actions reset the nickname, signature
    // and birthday ones to "".
    private String tmpSignature;
    private String tmpNickName;
    private String tmpBirthday;
    private int tmpGender;
    // Camera output file. onCreate points it under the storage temp path, and takeCamera replaces
    // it with tmp.png in the app data directory; the API 26+ camera branch of onActivityResult
    // crops that file.
    File tmpFile;
    // Current character limit for the editor, shared by lengthFilter, the hint text and the
    // remaining-count label. The click listener sets it to 12 for nickname and 30 for signature
    // before loading text, because the filter also trims text given to setText.
    int MAXBYTES = 12;
    // The one waiting dialog currently tracked. showProgressDialog replaces it, and uploadOnThread
    // dismisses it when the report returns.
    WaitingDialog mProgress;
    // Path of the cropped image, read from the crop result. uploadImage sends the file at this
    // path.
    private String mImagePath;
    // Caps the editor at MAXBYTES Java chars. Returning null accepts the input unchanged and
    // returning "" rejects it entirely; otherwise a shortened prefix of the input is kept.
    InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            int destLen = dest.length();
            int sourceLen = end - start;
            // The span being replaced (dend - dstart) is freed before counting. With MAXBYTES 12,
            // 10 chars present, nothing selected and 5 typed, remaining is 2, so only the first 2
            // new chars are kept. Replacing a 3-char selection in a full 12-char field leaves room
            // for 3.
            int remaining = MAXBYTES - (destLen - (dend - dstart));

            if (remaining <= 0) {
                return "";
            }
            if (remaining >= sourceLen) {
                return null;
            } else {
                // 避免截断代理对
                int invalidIndex = start + remaining - 1;
                // If the last char that would be kept starts a surrogate pair, it is dropped as
                // well. With remaining 2 and a high surrogate at start + 1, only 1 char is
                // returned; when that char is the first one, nothing is inserted.
                if (Character.isHighSurrogate(source.charAt(invalidIndex))) {
                    if (invalidIndex == start) {
                        return "";
                    }
                    else {
                        return source.subSequence(start, invalidIndex);
                    }
                }
                else {
                    return source.subSequence(start, start + remaining);
                }
            }
        }
    };
    // Input method service fetched in onCreate. It forces the keyboard up when the editor opens
    // and hides it when the editor closes.
    InputMethodManager imm;
    // Handles every row of the detail screen plus the editor's back and ok buttons, telling them
    // apart by view id.
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Every editable row checks isEditable() first and shows the maintenance dialog instead
            // of opening an editor. The phone row skips this check.
            if (id == R.id.list_item_portrait) {
                PingbackLogger.getInstance(getApplicationContext()).log("b603");
                if (!AccountManager.getInstance(mContext).getAccountInfo().isEditable()) {
                    openErrorDialog("系统维护中，暂时不可以修改。", "我知道了");
                    return;
                }
                openPortraitDialog();
            }

            else if (id == R.id.list_item_nickname) {
                PingbackLogger.getInstance(getApplicationContext()).log("b609");
                if (!AccountManager.getInstance(mContext).getAccountInfo().isEditable()) {
                    openErrorDialog("系统维护中，暂时不可以修改。", "我知道了");
                    return;
                }
                // The limit must be set before setText because the filter also runs on setText. A
                // stored name longer than 12 chars therefore appears cut to 12 in the editor.
                MAXBYTES = 12;
                editType = EDIT_TYPE_NICKNAME;
                mEditText.setHint(String.format(mContext.getString(R.string.account_detail_edit_hint), MAXBYTES));
                mEditTitle.setText(R.string.account_detail_nickname_edit);
                // The editor replaces the detail layout. Back button, ok, the keyboard's Done key
                // and a back press each return to the detail layout.
                mEditLayout.setVisibility(View.VISIBLE);
                mDetailLayout.setVisibility(View.GONE);

                mEditText.setText(AccountManager.getInstance(mContext).getAccountInfo().getName());
                mEditText.requestFocus();//获取焦点 光标出现
                // Places the cursor at the end of the preloaded text so typing appends.
                mEditText.setSelection(mEditText.length());
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);//强制显示键盘

            }

            else if (id == R.id.list_item_signature) {
                if (!AccountManager.getInstance(mContext).getAccountInfo().isEditable()) {
                    openErrorDialog("系统维护中，暂时不可以修改。", "我知道了");
                    return;
                }
                // Signature allows 30 chars. Setting it here also replaces the 12 left behind by
                // an earlier nickname edit.
                MAXBYTES = 30;
                editType = EDIT_TYPE_SIGNATURE;
                mEditText.setHint(String.format(mContext.getString(R.string.account_detail_edit_hint), MAXBYTES));
                mEditTitle.setText(R.string.account_detail_signature);
                mEditLayout.setVisibility(View.VISIBLE);
                mDetailLayout.setVisibility(View.GONE);

                mEditText.setText(AccountManager.getInstance(mContext).getAccountInfo().getSignature());
                mEditText.requestFocus();
                mEditText.setSelection(mEditText.length());
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

            }

            else if (id == R.id.list_item_gender) {
                PingbackLogger.getInstance(getApplicationContext()).log("b612");
                if (!AccountManager.getInstance(mContext).getAccountInfo().isEditable()) {
                    openErrorDialog("系统维护中，暂时不可以修改。", "我知道了");
                    return;
                }
                openGenderDialog();
            }

            else if (id == R.id.list_item_birthday) {
                PingbackLogger.getInstance(getApplicationContext()).log("b614");
                if (!AccountManager.getInstance(mContext).getAccountInfo().isEditable()) {
                    openErrorDialog("系统维护中，暂时不可以修改。", "我知道了");
                    return;
                }
                openBirthdayDialog();
            }

            else if (id == R.id.list_item_phone_number) {
                // Login type 3 hands the stored number to BindPhoneActivity with bind type 3.
                // Other login types bind a new number through AccountBindHelper when none is
                // stored, or offer to replace the existing one.
                if (AccountManager.getInstance(mContext).getAccountInfo().getLoginType() == 3) {
                    Intent i = new Intent(mContext, BindPhoneActivity.class);
                    i.putExtra("BIND_TYPE", 3);
                    i.putExtra("NUMBER", AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber());
                    startActivity(i);
                } else if (TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber())) {
                    // Mode 1 binds a number. On success the freshly stored number is shown and
                    // user info is refreshed in the background; failures are ignored here.
                    AccountBindHelper.getInstance(mContext).bindPhone(1, new LoginCallback() {

                        @Override
                        public void onBindSuccess() {
                            String phoneNumber = AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber();
                            mPhoneNumberTv.setTextColor(blackColor);
                            mPhoneNumberTv.setText(phoneNumber);
                            LoginManager.getInstance(mContext).refreshUserInfoAsync();
                            PingbackLogger.getInstance(mContext).log("b806");
                        }

                        @Override
                        public void onBindFail(int errorNo, String errorMsg) {

                        }

                    });
                } else {
                    String phoneNumber = AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber();
                    openUnbindDialog(phoneNumber);
                }
            }

            else if (id == R.id.back) {
                UserCenterDetailActivity.this.finish();
            } else if (id == R.id.editText) {

            }

            else if (id == R.id.back_btn) {
                // Cancelling through the editor's back button drops the pending nickname.
                // tmpSignature and isSignatureEdited are not touched on this path.
                mEditLayout.setVisibility(View.GONE);
                mDetailLayout.setVisibility(View.VISIBLE);
                if (imm!=null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                }
                //取消昵称编辑后恢复原样
                isNickNameEdited = false;
                tmpNickName = "";
            } else if (id == R.id.ok_btn) {
                editDone();
            }

        }
    };

    /**
     * 编辑昵称，签名保存后，上传服务器，操作ui等工作
     */
    private void editDone() {
        String editStr = mEditText.getText().toString();
        // Only the nickname must be non-blank. A signature may be saved empty, and the success
        // action then shows the gray hint instead.
        if (editType != EDIT_TYPE_SIGNATURE) {
            if (TextUtils.isEmpty(editStr.trim())) {
                openErrorDialog("昵称不可以为空", "确定");
                return;
            }
        }
        // The typed value goes into a tmp field with its flag set so the upload thread sends it.
        // The editor stays open until the upload succeeds.
        if (editType == EDIT_TYPE_NICKNAME) {
            tmpNickName = editStr;
            isNickNameEdited = true;
        } else {
            tmpSignature = editStr;
            isSignatureEdited =true;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if ( imm != null){
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Runs on the main thread only after a successful report: it updates the row, resets the
        // tmp value and closes the editor. On failure it is never posted, so the editor stays open
        // with the typed text.
        uploadOnThread("修改失败，请检查网络", new Runnable() {
            @Override
            public void run() {
                if (editType == EDIT_TYPE_NICKNAME) {
                    AccountManager.getInstance(mContext).updateNickname(tmpNickName);
                    mNickNameTv.setText(tmpNickName);
                    tmpNickName = "";
                } else {
                    AccountManager.getInstance(mContext).updateSignature(tmpSignature);
                    mSignature.setText(tmpSignature);;
                    if (!TextUtils.isEmpty(tmpSignature)) {
                        mSignature.setTextColor(blackColor);
                        mSignature.setText(tmpSignature);
                    }else {
                        mSignature.setTextColor(lightGrayColor);
                        mSignature.setText(R.string.account_detail_signature_hint);
                    }
                    tmpSignature = "";

                }
                mEditLayout.setVisibility(View.GONE);
                mDetailLayout.setVisibility(View.VISIBLE);
                mEditText.setText("");
            }
        });
        // The waiting dialog is created after the thread starts. Its cancel listener interrupts
        // whichever thread mUserUploadThread holds.
        showProgressDialog("正在上传，请稍候…");
    }

    /**
     * 本地昵称签名取消编辑
     */
    private void editCancel() {
        // Reached from onBackPressed while the editor is visible. It hides the editor and keyboard
        // and clears the pending value for the current edit type.
        mEditLayout.setVisibility(View.GONE);
        mDetailLayout.setVisibility(View.VISIBLE);
        if (imm!=null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (editType == EDIT_TYPE_NICKNAME) {
            isNickNameEdited = false;
            tmpNickName = "";
        } else {
            isNickNameEdited = false;
            tmpSignature = "";
        }
    }

    // Most recent upload thread. Each uploadOnThread call replaces it, and cancelling the waiting
    // dialog interrupts it while it is alive.
    Thread mUserUploadThread;
    // Fallback portrait drawable chosen in initView from the login type. It is also passed to
    // Glide as the error image.
    int mDefaultIconDrawable;
    ImageView mPortrait;
    private String mLocalImagePath;//客户端头像文件地址
    // Taken from the "uid" extra, or from the account's community uid when the extra is empty.
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_detail);
        mContext = this;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Destination for a newly uploaded portrait bitmap: the app data directory plus the
        // account's stored portrait path.
        mLocalImagePath = FileUtils.getAppDataDir(mContext)
                + AccountManager.getInstance(mContext).getAccountInfo().getPortraitFilePath();
        tmpFile = new File(StorageUtil.getStorageRoot(getApplicationContext())
                + getString(R.string.sdcard_temp_path) + "/tmp.png");

        Intent intent = getIntent();
        this.mUid = intent.getStringExtra("uid");
        if (TextUtils.isEmpty(this.mUid)) {
            this.mUid = AccountManager.getInstance(mContext).getAccountInfo().getCommunityUid();
        }
        if (intent != null) {
            intent.getBooleanExtra("isAuto", false);
        }
        // A signed-out account closes the screen before any view is bound or listener installed.
        if (!AccountManager.getInstance(mContext).getAccountInfo().isLogin()) {
            finish();
            return;
        }
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the editor, discarding the edit. Only from the detail layout does it
        // close the activity.
        if (mEditLayout.getVisibility() == View.VISIBLE) {
            editCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void initView() {
        View content = findViewById(R.id.content);
        AutoLayoutResolver.applyScaled(content);
        mDetailLayout = findViewById(R.id.detail_layout);
        mPhoneNumberTv = findViewById(R.id.phone_number);
        mNickNameTv = findViewById(R.id.nickname);
        mGenderTv = findViewById(R.id.gender);
        mBirthdayTv = findViewById(R.id.birthday);
        mSignature = findViewById(R.id.signature);

        mPortrait = findViewById(R.id.portrait);
        View portraitItem = findViewById(R.id.list_item_portrait);
        View nicknameItem = findViewById(R.id.list_item_nickname);
        View genderItem = findViewById(R.id.list_item_gender);
        View birthdayItem = findViewById(R.id.list_item_birthday);
        View phoneNumberItem = findViewById(R.id.list_item_phone_number);
        View signatureItem = findViewById(R.id.list_item_signature);
        TextView mUidTv = findViewById(R.id.tv_uid);
        View mBack = findViewById(R.id.back);
        portraitItem.setOnClickListener(mClickListener);
        nicknameItem.setOnClickListener(mClickListener);
        genderItem.setOnClickListener(mClickListener);
        birthdayItem.setOnClickListener(mClickListener);
        phoneNumberItem.setOnClickListener(mClickListener);
        signatureItem.setOnClickListener(mClickListener);
        mBack.setOnClickListener(mClickListener);

        // Login types 1 and 2 get one default portrait; all other types get the other.
        if (AccountManager.getInstance(mContext).getAccountInfo().getLoginType() == 2
                || AccountManager.getInstance(mContext).getAccountInfo().getLoginType() == 1) {
            mDefaultIconDrawable = R.drawable.user_center_default_portrait;
        } else {
            mDefaultIconDrawable = R.drawable.portrait_detail;
        }
        mUidTv.setText(AccountManager.getInstance(mContext).getAccountInfo().getCommunityUid());
        mPortrait.setImageResource(mDefaultIconDrawable);
        initPortrait();

        mNickNameTv.setText(AccountManager.getInstance(mContext).getAccountInfo().getName());
        if (TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber())) {
            mPhoneNumberTv.setText(mContext.getString(R.string.account_detail_phone_hint));
            mPhoneNumberTv.setTextColor(lightGrayColor);
        } else {
            String phone = AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber();
            // A number of 11 or more chars keeps everything before its last 8 chars plus its last
            // 4, with "****" in between, so its length is unchanged. An 11-char number shows its
            // first 3 chars, "****", then its last 4. Shorter numbers are shown as stored.
            if (phone.length() >= 11) {
                phone = phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4);
                mPhoneNumberTv.setText(phone);
            } else {
                mPhoneNumberTv.setText(AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber());
            }
            mPhoneNumberTv.setTextColor(blackColor);
        }
        // Gender is stored as "0" for female and "1" for male. Any other value, including null,
        // shows the gray hint.
        if ("0".equals(AccountManager.getInstance(mContext).getAccountInfo().getGender())) {
            mGenderTv.setText("女");
            mGenderTv.setTextColor(blackColor);
        } else if ("1".equals(AccountManager.getInstance(mContext).getAccountInfo().getGender())) {
            mGenderTv.setText("男");
            mGenderTv.setTextColor(blackColor);
        } else {
            mGenderTv.setText(mContext.getString(R.string.account_detail_gender_hint));
            mGenderTv.setTextColor(lightGrayColor);
        }
        if (!TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getBirthday())) {
            mBirthdayTv.setText(AccountManager.getInstance(mContext).getAccountInfo().getBirthday());
            mBirthdayTv.setTextColor(blackColor);
        } else {
            mBirthdayTv.setText(mContext.getString(R.string.account_detail_birthday_hint));
            mBirthdayTv.setTextColor(lightGrayColor);
        }
        // An empty signature leaves whatever text the layout defines for that view.
        if (!TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getSignature())) {
            mSignature.setText(AccountManager.getInstance(mContext).getAccountInfo().getSignature());
            mSignature.setTextColor(blackColor);
        }

        mEditText = findViewById(R.id.editText);
        View mEditLayoutBackBtn = findViewById(R.id.back_btn);
        View mEditLayoutOkBtn = findViewById(R.id.ok_btn);
        mEditLayout = findViewById(R.id.edit_layout);
        mEditTitle = findViewById(R.id.edit_title);
        mTextCount = findViewById(R.id.text_count);

        // The screen starts in detail mode, with the editor hidden.
        mEditLayout.setVisibility(View.GONE);
        mDetailLayout.setVisibility(View.VISIBLE);

        mEditText.setOnClickListener(mClickListener);
        mEditLayoutBackBtn.setOnClickListener(mClickListener);
        mEditLayoutOkBtn.setOnClickListener(mClickListener);
        mEditText.setFilters(new InputFilter[]{lengthFilter});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Because lengthFilter caps the text at MAXBYTES, this count runs from MAXBYTES down
            // to 0. It also updates when the click listener loads stored text.
            @Override
            public void afterTextChanged(Editable s) {
                //显示剩余可输入的字符数
                mTextCount.setText("" + (MAXBYTES - s.length()));
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done action saves just like the ok button. Returning true
                // consumes the action; other actions fall through to default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    editDone();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载头像到view
     */
    private void initPortrait() {
        // A non-empty local portrait path is decoded and shown circle-cropped, with the default
        // drawable as the error image. With only a remote URL, a download is started and the
        // default image is shown meanwhile. iconListener calls this method again on sync.
        if (!TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getPortraitFilePath())) {
            Bitmap defaultBitmap = BitmapFactory.decodeFile(
                    AccountManager.getInstance(mContext).getAccountInfo().getPortraitFilePath());

            Glide.with(this)
                    .load(defaultBitmap)
                    .error(mDefaultIconDrawable)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mPortrait);
        } else if (!TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getPortraitUrl())) {
            LoginManager.getInstance(this).downloadPortrait();
            Glide.with(this)
                    .load(Integer.valueOf(mDefaultIconDrawable)) // 显示默认图
                    .apply(RequestOptions.circleCropTransform())
                    .into(mPortrait);
        } else {
            Glide.with(this)
                    .load(Integer.valueOf(mDefaultIconDrawable)) // 显示默认图
                    .apply(RequestOptions.circleCropTransform())
                    .into(mPortrait);
        }
    }

    // Bottom-sheet menu: the first item takes a photo, the second picks from the album, and cancel
    // only closes. The dialog is dismissed before any action runs.
    private void openPortraitDialog() {
        final Dialog dialog = new Dialog(mContext,
                R.style.accountCustomDialogStyle);
        dialog.setOwnerActivity(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animationstyle);// 设置窗口弹出动画
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View diaView = inflater.inflate(R.layout.user_portrait_menu, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int id = view.getId();
                if (id == R.id.list_item1) {
                    takeCameraForPermission();
                } else if (id == R.id.list_item2) {
                    // The picked image comes back under REQUEST_GET_PIC_FROM_ALBUM and goes on to
                    // cropping. A device without a picker app gets a toast instead of a crash.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setType("image/*");
                    pickIntent.putExtra("return-data", true);
                    pickIntent.putExtra("outputFormat",
                            Bitmap.CompressFormat.PNG.toString());
                    pickIntent.putExtra("noFaceDetection", true);
                    try {
                        startActivityForResult(pickIntent,
                                REQUEST_GET_PIC_FROM_ALBUM);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.makeText(mContext,
                                "未找到相册应用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int i = R.id.list_item_cancel;
                }
            }
        };
        View list_item1 = diaView.findViewById(R.id.list_item1);
        View list_item2 = diaView.findViewById(R.id.list_item2);
        View list_item_cancel = diaView.findViewById(R.id.list_item_cancel);
        list_item1.setOnClickListener(clickListener);
        list_item2.setOnClickListener(clickListener);
        list_item_cancel.setOnClickListener(clickListener);
        dialog.setContentView(diaView);
        dialog.show();
        // Window attributes are applied after show so the sheet spans the full width with content
        // height. Clearing the decor padding lets it reach the screen edges.
        WindowManager.LayoutParams wl = window.getAttributes();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    private void takeCameraForPermission() {
        // Forwards straight to takeCamera. onRequestPermissionsResult also ends in takeCamera when
        // the camera permission is granted.
        takeCamera();
    }

    private void takeCamera() {
        // The photo target is tmp.png in the app data directory. From API 24 a FileProvider
        // content URI is used, since plain file URIs cannot be shared with other apps there. Only
        // from API 26 is the URI passed as EXTRA_OUTPUT; below that, onActivityResult reads the
        // bitmap from the "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);
        tmpFile = new File(FileUtils.getAppDataDir(getApplicationContext()) + "/tmp.png");
        Uri cameraUri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            cameraUri = FileProvider.getUriForFile(mContext,
                    "com.tencent.qqpinyin.provider", tmpFile);
        } else {
            cameraUri = Uri.fromFile(tmpFile);
        }
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, REQUEST_GET_PIC_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.makeText(mContext, "未找到相机应用", Toast.LENGTH_SHORT).show();
        }
    }
    // Shows a one-button message dialog with no title, whose button only dismisses it. It is used
    // for maintenance blocks, an empty nickname and the server errors 20001 and 20002.
    private void openErrorDialog(String message, String button) {
        final CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
        builder.setButton(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.setTitleAndMessage(null, message);
        builder.show();
    }

    // Shows the current number with replace and cancel buttons. Replace runs bindPhone in mode 2,
    // and on success refreshes user info and shows the newly stored number.
    private void openUnbindDialog(String phoneNumber) {
        final CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                AccountBindHelper.getInstance(mContext).bindPhone(2, new LoginCallback() {
                    @Override
                    public void onBindSuccess() {
                        String phoneNumber = AccountManager.getInstance(mContext).getAccountInfo().getPhoneNumber();
                        LoginManager.getInstance(mContext).refreshUserInfoAsync();
                        mPhoneNumberTv.setTextColor(blackColor);
                        mPhoneNumberTv.setText(phoneNumber);
                    }
                    @Override
                    public void onBindFail(int errorNo, String errorMsg) {

                    }

                });
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        };
        builder.setButtons(mContext.getString(R.string.replace), ok, mContext.getString(R.string.cancel), cancel);
        builder.setTitleAndMessage(null, mContext.getString(R.string.unbind_dialog_msg) + phoneNumber);
        builder.show();
    }

    private void openGenderDialog() {
        final Dialog dialog = new Dialog(mContext,
                R.style.accountCustomDialogStyle);
        dialog.setOwnerActivity(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animationstyle);// 设置窗口弹出动画
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View diaView = inflater.inflate(R.layout.user_gender_dialog, null);
        View list_item1 = diaView.findViewById(R.id.list_item_male);
        View list_item2 = diaView.findViewById(R.id.list_item_female);
        View list_item_cancel = diaView.findViewById(R.id.list_item_cancel);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int id = view.getId();
                // Male sets tmpGender to 1 and female to 0; each starts the waiting dialog and
                // upload before this dialog is dismissed. Cancel does nothing but dismiss.
                if (id == R.id.list_item_male) {
                    tmpGender = 1;
                    isGenderEdited = true;
                    showProgressDialog("正在上传，请稍候…");
                    uploadOnThread("修改失败，请检查网络", new Runnable() {
                        @Override
                        public void run() {
                            // Runs after success. tmpGender is not reset, so it keeps the last
                            // chosen value.
                            mGenderTv.setText(tmpGender == 0 ? "女" : "男");
                            mGenderTv.setTextColor(blackColor);
                        }
                    });
                } else if (id == R.id.list_item_female) {
                    tmpGender = 0;
                    isGenderEdited = true;
                    showProgressDialog("正在上传，请稍候…");
                    uploadOnThread("修改失败，请检查网络", new Runnable() {
                        @Override
                        public void run() {
                            mGenderTv.setText(tmpGender == 0 ? "女" : "男");
                            mGenderTv.setTextColor(blackColor);
                        }
                    });
                } else {
                    int i = R.id.list_item_cancel;
                }
                dialog.dismiss();
            }
        };
        list_item_cancel.setOnClickListener(clickListener);
        list_item1.setOnClickListener(clickListener);
        list_item2.setOnClickListener(clickListener);
        dialog.setContentView(diaView);
        dialog.show();
        WindowManager.LayoutParams wl = window.getAttributes();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    private void openBirthdayDialog() {
        CommonCustomDatePicker.OnDateSelectedListener listener = new CommonCustomDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String data, boolean changed) {
                // The picked date string is uploaded exactly as the picker delivers it. On success
                // it becomes the row text and tmpBirthday is cleared.
                tmpBirthday = data;
                isBirthdayEdited = true;
                showProgressDialog("正在上传，请稍候…");
                uploadOnThread("修改失败，请检查网络", new Runnable() {
                    @Override
                    public void run() {
                        mBirthdayTv.setText(tmpBirthday);
                        mBirthdayTv.setTextColor(blackColor);
                        tmpBirthday = "";
                    }
                });
            }
        };
        Date date = new Date();
        // The upper bound is December 31 of the current year in the device's default zone. The
        // range starts at 1900-01-01, and the picker opens on the stored birthday or on
        // 2000-01-01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String today = sdf.format(date);
        CommonCustomDatePicker pvTime = new CommonCustomDatePicker(mContext,
                listener, "1900-01-01", today + "-12-31");
        pvTime.setIsLoop(true);
        pvTime.setShowDate(true);
        if (!TextUtils.isEmpty(AccountManager.getInstance(mContext).getAccountInfo().getBirthday())) {
            pvTime.show(AccountManager.getInstance(mContext).getAccountInfo().getBirthday());
        } else {
            pvTime.show("2000-01-01");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled, so a cancelled camera, picker or crop does nothing. Camera
        // and album results go to cropPhoto, and only the crop result starts the portrait upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_PIC_FROM_CAMERA) {
                // Below API 26 no EXTRA_OUTPUT was given, so the bitmap arrives in the "data"
                // extra. It is written to the storage temp path on a background thread, and
                // cropping starts only if that write returned a URI.
                if (Build.VERSION.SDK_INT < 26) {
                    final Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String tmpAddress = StorageUtil.getStorageRoot(getApplicationContext())
                                    + getString(R.string.sdcard_temp_path) + "/tmp.png";
                            Uri contentUri = savePicToFile(bitmap, tmpAddress);
                            if (contentUri != null) {
                                cropPhoto(contentUri, REQUEST_CROP_IMAGE);
                            }
                        }
                    }).start();
                } else {
                    cropPhoto(Uri.fromFile(tmpFile),
                            REQUEST_CROP_IMAGE);
                }
            } else if (requestCode == REQUEST_GET_PIC_FROM_ALBUM) {
                // The album result is turned into a path. Under scoped storage the path string is
                // parsed as a URI; otherwise it is wrapped as a file URI. An empty path shows a
                // not-found toast.
                String path = UriPathUtils.getPath(mContext, intent);
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.makeText(mContext, R.string.skin_photo_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    Uri imageUri = DocumentUtil.isScopedStorage() ? Uri.parse(path) : Uri.fromFile(new File(path));
                    cropPhoto(imageUri, REQUEST_CROP_IMAGE);
                }
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // The crop result's path is decoded here for display and later sent as the upload
                // file by uploadImage.
                mImagePath = UriPathUtils.getPath(mContext, intent);

                if (DocumentUtil.isScopedStorage()) {
                    mCustomBitmap = DocumentUtil.decodeUri(mContext, Uri.parse(mImagePath));
                } else {
                    mCustomBitmap = BitmapFactory.decodeFile(mImagePath);
                }

                // Setting the flag before uploadOnThread makes the thread upload the image first.
                // If no id comes back, ret stays -1 and the "upload failed" message passed here is
                // shown.
                isPortraitEdited = true;
                showProgressDialog("正在上传，请稍候…");
                uploadOnThread("上传失败，请检查网络", new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(getApplicationContext())
                                .load(mCustomBitmap)
                                .error(mDefaultIconDrawable)
                                .apply(RequestOptions.circleCropTransform())
                                .into(mPortrait);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen pauses, whether or not the editor is open.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // If a permission dialog helper is still held, its warning is shown and the reference is
        // dropped before the activity goes away.
        if (mRequestPermissionDialog != null) {
            mRequestPermissionDialog.showWarningDialog();
            mRequestPermissionDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 将用户的信息异步上传服务器
     *
     * @param toastMessage 上传失败且无对应错误码时的提示
     * @param action       上传成功后在主线程执行的操作
     */
    private void uploadOnThread(final String toastMessage, final Runnable action) {
        mUserUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ret stays -1 unless a report call runs, so any path that skips the report ends
                // in the failure branch with toastMessage. If no flag is set at all, the thread
                // ends without any request or UI change.
                int ret = -1;
                if (isPortraitEdited ||
                        isNickNameEdited ||
                        isSignatureEdited ||
                        isGenderEdited ||
                        isBirthdayEdited ) {
                    // One request carries every pending change, in this order: signature,
                    // nickname, sex plus sexModified = 1, birthday, then the image id.
                    List<KeyValue> list = new ArrayList<>();
                    if (isSignatureEdited) {
                        KeyValue kv = new KeyValue();
                        kv.setKey("signature");
                        kv.setValue(tmpSignature);
                        list.add(kv);
                    }

                    if (isNickNameEdited) {
                        KeyValue kv = new KeyValue();
                        kv.setKey("nickname");
                        kv.setValue(tmpNickName);
                        list.add(kv);
                    }
                    if (isGenderEdited) {
                        KeyValue kv = new KeyValue();
                        kv.setKey("sex");
                        kv.setValue(tmpGender);
                        list.add(kv);
                        KeyValue genderEdited = new KeyValue("sexModified", 1);
                        list.add(genderEdited);
                    }
                    if (isBirthdayEdited) {
                        KeyValue kv = new KeyValue();
                        kv.setKey("birthday");
                        kv.setValue(tmpBirthday);
                        list.add(kv);
                    }

                    if (isPortraitEdited) {
                        // The image is uploaded first under the account's community uid. The
                        // report goes out only once a non-empty id is returned.
                        String aid = uploadImage(AccountManager.getInstance(UserCenterDetailActivity.this.mContext).getAccountInfo().getCommunityUid(), mImagePath);
                        if (!TextUtils.isEmpty(aid)) {
                            list.add(new KeyValue("aid", aid));
                            ret = AccountApi.reportWordsInfo(mContext, list);
                        }
                    } else {
                        ret = AccountApi.reportWordsInfo(mContext, list);
                    }
                    // 0 means the server accepted the report; any other code, including -1, takes
                    // the failure branch.
                    if (ret == 0) {
                        Intent broadcastIntent = new Intent("com.tencent.qqpinyin.user.USER_INFO_CHANGED");

                        // The local AccountManager copy is updated field by field, each flag is
                        // cleared after its update, and dynamic_changed is put on the broadcast
                        // only for nickname and portrait changes.
                        if (isNickNameEdited) {
                            broadcastIntent.putExtra("dynamic_changed", true);
                            AccountManager.getInstance(mContext).updateNickname(tmpNickName);
                            PingbackLogger.getInstance(getApplicationContext()).log("b611");
                            isNickNameEdited = false;
                        }
                        if (isGenderEdited) {
                            AccountManager.getInstance(mContext).updateSex(tmpGender);
                            PingbackLogger.getInstance(getApplicationContext()).log("b613");
                            isGenderEdited = false;
                        }
                        if (isBirthdayEdited) {
                            AccountManager.getInstance(mContext).updateBirthday(tmpBirthday);
                            PingbackLogger.getInstance(getApplicationContext()).log("b616");
                            isBirthdayEdited = false;
                        }
                        if (isSignatureEdited) {
                            AccountManager.getInstance(mContext).updateSignature(tmpSignature);
                            isSignatureEdited = false;
                        }

                        if (isPortraitEdited) {
                            broadcastIntent.putExtra("dynamic_changed", true);
                            LoginManager.getInstance(mContext).refreshPhoneUser();
                            // mkdir creates only the last missing directory level. The icon path
                            // is recorded only if the bitmap was actually written.
                            File file = new File(mLocalImagePath);
                            //防止文件夹的没创建过
                            File dirFile = file.getParentFile();
                            dirFile.mkdir();
                            boolean success = FileUtils.saveBitmapToFile(mLocalImagePath, mCustomBitmap);
                            if (success) {
                                AccountManager.getInstance(mContext).updateIconPath(mLocalImagePath);
                            }
                            PingbackLogger.getInstance(getApplicationContext()).log("b608");
                            isPortraitEdited = false;
                        }
                        // Marks the result OK for the screen that started this one, so it can tell
                        // that profile data changed.
                        setResult(RESULT_OK);
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (action != null) {
                            // The action touches views, so it is posted through a view to run on
                            // the main thread.
                            mNickNameTv.post(action);
                        }
                        mContext.sendBroadcast(broadcastIntent);

                    } else {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // Clearing every flag means the next edit starts clean, although the
                        // rejected values were never stored locally.
                        isNickNameEdited = false;
                        isGenderEdited = false;
                        isBirthdayEdited = false;
                        isSignatureEdited = false;
                        isPortraitEdited = false;
                        final int errorCode = ret;
                        mNickNameTv.post(new Runnable() {
                            @Override
                            public void run() {
                                //对各种情况进行处理
                                String message;
                                // 20001 and 20002 get a dialog, while 10001, 10002 and 20003 get a
                                // toast naming the code. Any other code gets the caller's message,
                                // including -1 when the image id was empty.
                                switch (errorCode) {
                                    case 10001:
                                        message = "缺少参数(10001)";
                                        ToastUtil.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 10002:
                                        message = "参数错误(10002)";
                                        ToastUtil.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 20001:
                                        message = "操作不成功，请修改或稍后重试";
                                        openErrorDialog(message, "我知道了");
                                        break;
                                    case 20002:
                                        message = "系统维护中，暂时不可以修改。";
                                        openErrorDialog(message, "我知道了");
                                        break;
                                    case 20003:
                                        message = "图片上传失败(20003)";
                                        ToastUtil.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        ToastUtil.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        mUserUploadThread.setName("UserUploadThread");
        mUserUploadThread.start();
    }

    /**
     * 裁剪图片
     */
    public void cropPhoto(Uri uri, int requestCode) {
        try {
            // Opens CropPortraitActivity with a 1:1 aspect, 300x300 output and a circular crop.
            // The result returns to onActivityResult under requestCode, and any exception while
            // starting shows a toast instead.
            Intent intent = new Intent(mContext, CropPortraitActivity.class);
            intent.setData(uri);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("scale", false);
            intent.putExtra("temp_name", "temp_portrait");
            intent.putExtra("circle_crop", true);

            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(mContext, " 图片剪切失败 错误编码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把图像转化为Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /**
     * 显示进度条
     *
     * @param message --消息
     */
    private void showProgressDialog(String message) {
        // Only one waiting dialog is kept: an open one is dismissed and replaced. While the
        // activity is finishing the new dialog is not shown, but the field still points at it.
        if (null != mProgress && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = WaitingDialog.createDialog(mContext);
        mProgress.setMessage(message);
        mProgress.hideButtonBar(true);
        if (!isFinishing()) {
            mProgress.show();
        }
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //如果线程在上传，直接结束
                if (mUserUploadThread.isAlive()) {
                    mUserUploadThread.interrupt();
                }
            }
        });
    }
    /**
     * 设置图片在不同状态下的不同效果
     *
     * @param mDefault    原本图片
     * @param mTouchedOrSelected  按下图片
     */
    public static StateListDrawable getDrawable(
            Drawable mDefault, Drawable mTouchedOrSelected) {
        // StateListDrawable uses the first entry whose states all match, so order decides.
        // Pressed, selected, checked or focused while enabled gets mTouchedOrSelected, and any
        // other enabled state gets mDefault. The focused-only entry is reached only by a disabled
        // focused view, and the empty set catches everything else.
        StateListDrawable bg = new StateListDrawable();

        bg.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, mTouchedOrSelected);
        bg.addState(new int[]{android.R.attr.state_selected,
                android.R.attr.state_enabled}, mTouchedOrSelected);
        bg.addState(new int[]{android.R.attr.state_checked,
                android.R.attr.state_enabled}, mTouchedOrSelected);
        bg.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, mTouchedOrSelected);
        bg.addState(new int[]{android.R.attr.state_enabled},
                mDefault);
        bg.addState(new int[]{android.R.attr.state_focused},
                mTouchedOrSelected);
        bg.addState(new int[]{android.R.attr.state_window_focused},
                mDefault);
        bg.addState(new int[]{}, mDefault);
        return bg;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grant array, which Android sends when the request is interrupted, closes the
        // screen.
        if (grantResults == null || grantResults.length == 0) {
            finish();
            return;
        }

        String androidCameraPermission = Manifest.permission.CAMERA;
        // Only the first permission is checked. A denied camera permission shows the explanation
        // toast if the helper exists; a granted one opens the camera.
        if (androidCameraPermission.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (mRequestPermissionDialog != null) {
                    mRequestPermissionDialog.popupPermissiontoast(true,
                            R.string.request_permission_deny_camera_explain);
                }
            } else {
                takeCamera();
            }
        }
    }
    private RequestPermissionDialog mRequestPermissionDialog;

    private String uploadImage(String uid, String path) {
        // Two steps: fetch an upload token for the uid, then post the file with that token. An
        // empty token or path yields "", which makes uploadOnThread skip the report.
        String token = getUploadToken(uid);
        return getUploadImageAid(token, path);
    }

    private String getUploadToken(String uid) {
        // Sends bid = uid, btype 3 and ftype 1, with empty content and duration, as an encrypted,
        // uncached request, and returns the "token" field of the JSON reply. An empty reply, bad
        // JSON or a network exception returns "".
        String aid = "";
        String url = AccountApi.UPLOAD_TOKEN_URL;
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("bid", uid));
        params.add(new KeyValue("btype", 3));
        params.add(new KeyValue("ftype", 1));
        params.add(new KeyValue("content", ""));
        params.add(new KeyValue("duration", ""));

        RequestWrapper<String> requestWrapper = new RequestWrapper<>(getApplicationContext(),
                url, params, Request.RequestMethod.ENCRYPT_WALL);
        requestWrapper.setCacheEnabled(false);
        requestWrapper.setTag(url);
        DataStringParser callback = new DataStringParser();
        requestWrapper.setCallback(callback);

        Request<String> req = requestWrapper.getRequest();
        HttpURLConnection conn = null;
        try {
            // A blocking network call. It is reached only through uploadImage on the upload
            // thread.
            conn = HttpConnector.openConnection(requestWrapper.getRequest(), null);
            String result = req.callback.parseResponse(conn, req);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                aid = jsonObject.optString("token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return aid;
    }

    private String getUploadImageAid(String token, String path) {
        // Sends the file as a multipart POST under the field "files" with type image/png, the
        // token in the query string and retry disabled. It returns the first element of the
        // reply's "aid" array, or "" for a missing token or path, an empty array, bad JSON or an
        // exception.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(path)) {
            return "";
        }

        String aid = "";
        String urlStr = AccountApi.UPLOAD_IMAGE_URL + "?token=" + token;
        Request<String> req = new Request<>(getApplicationContext(), Request.RequestMethod.POST, urlStr);
        req.setRetryEnabled(false);
        req.setPostParams(false);
        req.setTag(urlStr);
        DataStringParser callback = new DataStringParser();
        req.setCallback(callback);
        ArrayList<FileEntity> fileItems = new ArrayList<>();
        FileEntity item = new FileEntity();
        File imgFile = DocumentUtil.fileFromPath(path);
        item.fileName = imgFile.getName();
        item.filePath = imgFile.getAbsolutePath();
        item.name = "files";
        item.mimeType = "image/png";
        fileItems.add(item);
        req.files = fileItems;
        HttpURLConnection conn = null;
        try {
            conn = HttpConnector.openConnection(req, null);
            String result = req.callback.parseResponse(conn, req);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.optJSONArray("aid");
                if (jsonArray != null && jsonArray.length() > 0) {
                    aid = jsonArray.optString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return aid;
    }

    // Reloads the portrait view whenever a sync is signalled, so a newly downloaded portrait
    // replaces the default image.
    SyncListener iconListener = new SyncListener() {
        @Override
        public void onSync() {
            initPortrait();
        }
    };

    AccountTag callback = new AccountTag() {

    };

    public static Uri savePicToFile(Bitmap bitmap, String fileString) {
        // Returns null for a null bitmap or a null path. Otherwise it creates any missing parent
        // directories, writes the bitmap as JPEG at quality 100 and returns a file URI. A write
        // error also returns null, and try-with-resources closes the stream in every case.
        if (bitmap == null) {
            return null;
        }
        if (fileString == null) {
            return null;
        }
        File file = new File(fileString);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //加在onUserInteraction()方法中即可
    @Override
    public void onUserInteraction(){
        // SilentCallMonitor is told of each user interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
