/*
 * Lets a user name, tag and describe a skin they built, then publish it to the skin store. start
 * packs the SkinUploadData, source and category into the Intent that onCreate reads back.
 * initViews wires the form, its input filters and the draft restore, and onClick handles closing,
 * tag selection and upload. Unless the page was opened from the DIY flow, the name, tag, category
 * and story are kept as a draft in preferences under keys prefixed with the local skin id;
 * saveDraft writes them on close or back, and a successful upload removes them. The upload
 * callback shows a progress dialog, moves the skin data to the server-assigned id and returns to
 * home with a result bundle, while errors map status codes to toasts or to a phone-binding retry.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYPublishDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.VisibilityListener;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.widget.ShadowLayout;

/**
 * Also acts as the VisibilityListener, and onVisibilityChanged(true) re-runs the publish click.
 */
public class SkinDIYPublishActivity extends BaseFragmentActivity implements View.OnClickListener, VisibilityListener {
    /**
     * Created by the first showProgressDialog call and reused for every later upload attempt.
     */
    private Dialog progressDialog;

    /**
     * The extras use the keys "data", "from" and "skin_category", and onCreate reads them back
     * with the same keys.
     */
    public static void start(Activity act, SkinUploadData data, String from, int cate) {
        Intent intent = new Intent(act, SkinDIYPublishActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("from", from);
        intent.putExtra("skin_category", cate);
        act.startActivity(intent);
    }

    /**
     * The skin being published; form values are copied into it just before upload, and on success
     * its skinId is replaced by the server id.
     */
    private SkinUploadData uploadData;
    /**
     * True only when the from extra equals "diy"; such launches neither restore nor clear drafts.
     */
    private boolean fromDiy;
    private InputMethodManager inputMethodManager;
    private EditText nameEdit;
    private TextView tagView;
    private DialogFragment publishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_skin_diy_publish);
        // Scales the inflated layout tree from its root; the sizes computed in initViews go
        // through the same resolver, so they match it.
        AutoLayoutResolver.applyScaled($(R.id.rl_skin_diy_publish_root));
        uploadData = (SkinUploadData) getIntent().getParcelableExtra("data");
        // The local skin id as text, fixed for the activity's life; it prefixes every draft key
        // even after uploadData.skinId changes on success.
        skinIdText = String.valueOf(uploadData.skinId);
        String from = getIntent().getStringExtra("from");
        skinCategory = getIntent().getIntExtra("skin_category", 0);
        // Any other from value, null included, counts as not from DIY.
        fromDiy = "diy".equals(from);
        initViews();
        // Logs one of two pingback codes, chosen by whether skinCategory is 1.
        PingbackLogger.getInstance(getApplicationContext()).log(skinCategory == 1 ? "b916" : "b731");
    }

    private Button publishButton;

    /**
     * Views are looked up first, and the name and story filters are attached before any draft text
     * is restored, so setText on a restored draft also passes through those filters.
     */
    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ImageView closeImage = $(R.id.iv_div_publish_close);
        publishButton = $(R.id.btn_diy_publish);
        publishButton.setOnClickListener(this);
        tagView = $(R.id.tv_diy_publish_tag);
        nameEdit = $(R.id.et_diy_skin_name);
        closeImage.setOnClickListener(this);
        tagView.setOnClickListener(this);
        // Normal and pressed colors for the tag text; the drawable built next uses its own color
        // pair for the end icon.
        ColorStateList tagIconColor = ColorBlendUtils.createPressedColorStateList(0xff666A78, 0x7f666A78);
        tagView.setTextColor(tagIconColor);
        Drawable tagDrawable = BitmapHelper.createStatefulDrawableFromResource(this, R.drawable.right_anchor, 0xb2969CA6, 0x7f666A78);
        // Relative placement puts the arrow on the end side, so it flips under right-to-left
        // layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tagView, null, null, tagDrawable, null);

        initNameFilter();
        ColorStateList closeIconColor = ColorBlendUtils.createPressedColorStateList(0x7fffffff, 0xffffffff);
        Drawable closeDrawable = BitmapHelper.createTintListDrawableFromResource(getApplicationContext(), R.drawable.ic_div_publish_close, closeIconColor);
        closeImage.setImageDrawable(closeDrawable);

        // The 40-unit radius goes through the same height scaling as the layout, so the button's
        // rounded shape keeps its proportions across screens.
        float bgRadius = AutoLayoutResolver.scaleHeight(40f);
        Drawable btnBgNormal = DrawableFactory.createRoundRect(0xff3399ff, bgRadius);
        Drawable btnBgPressed = DrawableFactory.createRoundRect(0xff2e89e5, bgRadius);
        Drawable btnBgDrawable = DrawableFactory.createPressedSelector(btnBgNormal, btnBgPressed);
        DeprecatedViewHelper.setBackground(publishButton, btnBgDrawable);

        int rectCornerPx = AutoLayoutResolver.scaleHeight(10f);
        // The runnable is created once and kept in a field; the 200 ms delay gives the name field
        // time to be laid out before the soft keyboard is requested for it.
        if (showKeyboardTask == null) {
            showKeyboardTask = new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(nameEdit, 0);
                }
            };
        }
        nameEdit.postDelayed(showKeyboardTask, 200);
        storyEdit = $(R.id.et_diy_skin_story);

        GradientDrawable storyStrokeDrawable = DrawableFactory.createRoundedRect(0x21CCD0D7, rectCornerPx);
        DeprecatedViewHelper.setBackground(storyEdit, storyStrokeDrawable);

        wordCountView = $(R.id.tv_diy_word_count);

        // Shows the story length in chars after every edit; a surrogate pair such as an emoji
        // counts as two.
        storyEdit.addTextChangedListener(new TextWatcher() {
            int count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCountView.setText(String.valueOf(s.length()));
            }
        });
        // The truncation comes from LengthFilter(200) through super.filter; the override only
        // decides when to warn. keep is the room left once the replaced span is removed: with 199
        // chars and nothing selected, keep is 1, so pasting 5 plain chars keeps 1 without a toast,
        // and keep 0 or less always shows the toast.
        InputFilter lengthFilter = new InputFilter.LengthFilter(200) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // dest.length: current length
                // source begin & index
                int keep = 200 - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    showToast(R.string.skin_diy_story_limit);
                } else if (keep < end - start) {
                    int index = start + keep;
                    // When the last char that would fit is a high surrogate, the pair is not
                    // split, and if that leaves nothing to insert the user is warned as well; with
                    // keep 1 and an emoji typed, index backs off to start and the toast shows.
                    if (Character.isHighSurrogate(source.charAt(index - 1))) {
                        --index;
                        if (index == start) {
                            showToast(R.string.skin_diy_story_limit);
                        }
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        // Replaces any filters set in the layout, so this is the only filter on the story field.
        storyEdit.setFilters(new InputFilter[]{lengthFilter});
        ShadowLayout contentView = $(R.id.ll_diy_publish_content);
        float shadowSize = AutoLayoutResolver.scaleHeight(10f);
        float shadowOffset = AutoLayoutResolver.scaleHeight(4f);
        contentView.setShadowInfo(0x0C000000, shadowSize, 1f,
                shadowOffset, shadowSize,
                0xffffffff);
        ShadowLayout btnContentView = $(R.id.ll_diy_publish_btn);
        btnContentView.setShadowInfo(0x593399FF, shadowSize, 0f,
                shadowOffset,
                AutoLayoutResolver.scaleHeight(40f),
                0xff3399ff);


        // Draft restore, skipped for DIY launches. Category and story are read only when a tag was
        // saved, because they are restored inside that branch.
        if (!fromDiy) {
            String restoredName = PrefUtils.getString(getApplicationContext(), skinIdText + "_name");
            if (!TextUtils.isEmpty(restoredName)) {
                nameEdit.setText(restoredName);
            }
            String restoredTag = PrefUtils.getString(getApplicationContext(), skinIdText + "_tag");
            if (!TextUtils.isEmpty(restoredTag)) {
                tagName = restoredTag;
                cateName = PrefUtils.getString(getApplicationContext(), skinIdText + "_cate");
                // Tags are stored comma-separated and shown with the ideographic comma.
                tagView.setText(formatTags(restoredTag));
                story = PrefUtils.getString(getApplicationContext(), skinIdText + "_story");
                storyEdit.setText(story);
            }
        }
    }

    private EditText storyEdit;

    /**
     * The filters run in array order: the char check comes first, so the length filter only sees
     * input it accepted.
     */
    private void initNameFilter() {
        InputFilter invalidCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the input as typed; returning "" drops the whole inserted
                // text, not just the rejected chars.
                return StringHelper.isValidName(source) ? null : "";
            }
        };
        // Caps the name at a display length of 12 as measured by StringHelper.getDisplayLength,
        // which is not a plain char count.
        InputFilter lengthFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // dest.length: current length
                // source begin & index
                int keep = 12 - ((int) StringHelper.getDisplayLength(dest.toString()) - (dend - dstart));
                // keep is 12 minus the current display length, plus the count of chars being
                // replaced. With a display length of 10 and no selection, keep is 2, so typing 4
                // plain chars reaches the last branch and keeps the first 2.
                if (keep <= 0) {
                    // The limit toast shows only for input that passes the char check; invalid
                    // text is dropped silently.
                    if (StringHelper.isValidName(source)) {
                        showToast(R.string.skin_diy_skin_name_limit);
                    }
                    return "";
                } else if (keep >= end - start) {
                    // Everything fits, so the input is kept unchanged.
                    return null;
                } else {
                    int index = start + keep;
                    // Backs off one char so a surrogate pair is never split; if no char remains,
                    // the input is dropped with the same toast.
                    if (Character.isHighSurrogate(source.charAt(index - 1))) {
                        --index;
                        if (index == start) {
                            if (StringHelper.isValidName(source)) {
                                showToast(R.string.skin_diy_skin_name_limit);
                            }
                            return "";
                        }
                    }
                    return source.subSequence(start, index);
                }
            }
        };
        nameEdit.setFilters(new InputFilter[]{invalidCharFilter, lengthFilter});
    }

    /**
     * Comma-separated tag names and their category, coming from the tag picker or a restored draft
     * and "" until one is chosen; both are sent with the upload and saved in the draft.
     */
    private String tagName = "", cateName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the value passed as the last argument of SkinDIYTagListActivity.start
        // in onClick; other codes and cancelled results leave the current tags unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            tagName = data.getStringExtra("name");
            cateName = data.getStringExtra("cate");
            tagView.setText(formatTags(tagName));
        }
    }

    /**
     * Null or empty gives ""; otherwise every comma becomes U+3001, so "a,b,c" is shown as
     * "a、b、c".
     */
    private String formatTags(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return "";
        }
        return tagName.replaceAll(",", "\u3001"); // enumeration comma
    }

    /**
     * Read from the intent; the value 1 selects a different set of pingback codes, and it is
     * passed on to the tag picker.
     */
    private int skinCategory;
    private Runnable showKeyboardTask;
    private String skinIdText;
    /**
     * Set true on each failure path: an empty name, no network, or a server error.
     */
    private boolean publishFailed;

    /**
     * Handles the close icon, the tag row and the publish button; other view ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_div_publish_close: {
                // close this page,and return to home page
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b733");
                // The draft is saved before navigating, so the typed values survive leaving the
                // page.
                saveDraft();
                // Returns home with is_diy_success false; FLAG_ACTIVITY_CLEAR_TOP brings an
                // existing home instance forward and clears the activities above it, then this
                // page finishes.
                RouterBus.getInstance().build("home://HomeActivity")
                        .with("from", "skin_diy")
                        .with("is_diy_success", false)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(this);
                finish();
                break;
            }
            case R.id.tv_diy_publish_tag: {
                // select tags
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b738");
                // The result comes back in onActivityResult with request code 1.
                SkinDIYTagListActivity.start(this, tagName, skinCategory, 1);
                break;
            }
            case R.id.btn_diy_publish: {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b732");
                String name = nameEdit.getText().toString();
                tagView.getText().toString();
                // Kept in the field so onSkinSuccess can check it once the upload finishes.
                story = storyEdit.getText().toString();
                // Only the name is required; an empty tag or story still goes on to publish.
                if (TextUtils.isEmpty(name)) {
                    // no name
                    publishFailed = true;
                    showToast(R.string.skin_diy_skin_name_empty);
                } else {
                    // publish
                    if (SettingsManager.getInstance().isPublishDialogEnabled()) {
                        // Reached only while the publish dialog setting is on: the click just
                        // shows the dialog, which is instantiated once and reused, and no upload
                        // starts in this branch.
                        if (publishDialog == null) {
                            publishDialog = (DialogFragment)
                                    SkinDIYPublishDialogFragment.instantiate(this,
                                            SkinDIYPublishDialogFragment.class.getName());
                        }
                        publishDialog.show(getSupportFragmentManager(), "dialog");
                    } else {
                        // check network
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            // With no network nothing is sent; the user gets a toast and can press
                            // publish again.
                            publishFailed = true;
                            showToast(R.string.skin_diy_publish_net_error);
                        } else {
                            // Any earlier request registered under the upload tag is cancelled,
                            // with interruption requested, before a new one is sent.
                            if (RequestManager.getInstance().hasTag("https://assets.example/QQinput/mobile_skin/skin_maker/skin_upload?q=")) {
                                RequestManager.getInstance().cancelByTagAndInterrupt("https://assets.example/QQinput/mobile_skin/skin_maker/skin_upload?q=", true);
                            }
                            User user = UserManager.getInstance().getLoggedInUser();
                            // hasPhone becomes 1 when the logged-in user has a phone number and 0
                            // when it is empty; with no user it keeps its incoming value.
                            if (user != null) {
                                uploadData.hasPhone = !TextUtils.isEmpty(user.getPhoneNumber()) ? 1 : 0;
                            }
                            // Callback order used here: onStart shows the progress dialog,
                            // parseResult runs parseSkinId, then either onResult or onError
                            // follows.
                            JsonDataParser<SkinStoreManager.SkinId> callback = new JsonDataParser<SkinStoreManager.SkinId>() {
                                @Override
                                public void onResult(SkinStoreManager.SkinId data) {
                                    onSkinSuccess(data);
                                }

                                @Override
                                public SkinStoreManager.SkinId parseResult(SkinStoreManager.SkinId object) throws AppException {
                                    return parseSkinId(object);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showProgressDialog();
                                }

                                // When the server returns an id, the preview images are copied
                                // from the local id to the server id before the result is
                                // delivered.
                                public SkinStoreManager.SkinId parseSkinId(SkinStoreManager.SkinId data) throws AppException {
                                    boolean is3D = uploadData.is3d == 1;
                                    if (!TextUtils.isEmpty(data.skinId)) {
                                        long sId = Long.parseLong(data.skinId);
                                        SkinManager.getInstance().copySkinPreviews(uploadData.skinId, sId, is3D);
                                    }

                                    return super.parseResult(data);
                                }

                                public void onSkinSuccess(SkinStoreManager.SkinId data) {
                                    super.onResult(data);
                                    // Falls back to the local id when the server sent no id, so
                                    // the updates below still target an existing skin.
                                    final long sId = TextUtils.isEmpty(data.skinId) ? uploadData.skinId : Long.parseLong(data.skinId);
                                    // The skin info is moved to the new id first; the record is
                                    // then removed by the old local id, and a switch broadcast
                                    // goes out with -1 and the new id.
                                    SkinManager.getInstance().updateSkinInfo(uploadData.skinId, sId, uploadData.skinName, data.picSquare);
                                    SkinManager.getInstance().removeSkinRecord(uploadData.skinId);
                                    SkinManager.sendSwitchSkinBroadcast(getApplicationContext(), -1L, sId);
                                    dismissProgressDialog();
                                    // From here on uploadData carries the server id, so the skinId
                                    // in the home bundle is the published one.
                                    uploadData.skinId = sId;
                                    ThemeStatistics.getInstance().recordPublishSource(uploadData.publishSource);
                                    PingbackLogger.getInstance(getApplicationContext())
                                            .log(skinCategory == 1 ? "b917" : "b698");
                                    if (uploadData.is3d == 1) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b699");
                                    }
                                    if (skinCategory == 1 && uploadData.diyFlag == 1) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b919");
                                    }
                                    if (!TextUtils.isEmpty(story)) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b812");
                                    }
                                    // Drafts are keyed by skinIdText, the original local id, so
                                    // this removal still finds them after skinId was changed
                                    // above.
                                    if (!fromDiy) {
                                        PrefUtils.remove(getApplicationContext(), skinIdText + "_name");
                                        PrefUtils.remove(getApplicationContext(), skinIdText + "_tag");
                                        PrefUtils.remove(getApplicationContext(), skinIdText + "_cate");
                                        PrefUtils.remove(getApplicationContext(), skinIdText + "_story");
                                    }
                                    // The same action that saveDraft broadcasts.
                                    Intent deleteIntent = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN");
                                    sendBroadcast(deleteIntent);
                                    Bundle toHome = new Bundle();
                                    toHome.putString("from", "skin_diy");
                                    if (uploadData != null) {
                                        toHome.putString("image", uploadData.iconPath);
                                        toHome.putInt("is3d", uploadData.is3d);
                                        toHome.putInt("isSound", uploadData.isSound);
                                        toHome.putString("skinName", uploadData.skinName);
                                        toHome.putBoolean("is_diy_success", true);
                                        // reviewImg is true only for category 0 skins whose
                                        // reviewFlag is 0, while reviewName is always true.
                                        toHome.putBoolean("reviewImg", uploadData.skinCategory == 0 && uploadData.reviewFlag == 0);
                                        toHome.putBoolean("reviewName", true);
                                        toHome.putString("skinId", String.valueOf(uploadData.skinId));
                                        toHome.putInt("skinCategory", uploadData.skinCategory);
                                    }
                                    toHome.putInt("shareType", data.shareType);
                                    // A null or empty picSquare is sent as "".
                                    String image = !TextUtils.isEmpty(data.picSquare) ? data.picSquare : "";
                                    toHome.putString("imageUrl", image);
                                    // Opens home with CLEAR_TOP and finishes this page, as on
                                    // close but with the success bundle.
                                    RouterBus.getInstance().build("home://HomeActivity").with(toHome)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .navigation(SkinDIYPublishActivity.this);
                                    finish();
                                }

                                // Every error marks the attempt failed and hides the progress
                                // dialog; the status-specific handling runs only for a non-null
                                // exception.
                                @Override
                                public void onError(AppException e) {
                                    super.onError(e);
                                    publishFailed = true;
                                    dismissProgressDialog();
                                    if (e != null) {
                                        switch (e.statusCode) {
                                            case 301: {
                                                // 命名非法
                                                showToast(R.string.skin_diy_name_illegal);
                                                break;
                                            }
                                            case 302: {
                                                // 预览图非法
                                                showToast(R.string.skin_diy_preview_illegal);
                                                break;
                                            }
                                            // Besides the toast, codes 303 and 305 mark the local
                                            // skin as deleted through SkinManager.
                                            case 303: {
                                                // 强制重新上传皮肤
                                                showToast(R.string.skin_diy_upload_fail_3);
                                                SkinManager.getInstance().markSkinDeleted(uploadData.skinId);
                                                break;
                                            }
                                            // Opens phone binding; a successful bind clicks the
                                            // publish button again, which re-runs the whole
                                            // publish path in onClick, and a failed bind does
                                            // nothing.
                                            case 304: {
                                                // 提示绑定手机号
                                                AccountApi.Holder.getInstance(SkinDIYPublishActivity.this).bind(1, new LoginCallback() {

                                                    @Override
                                                    public void onBindSuccess() {
                                                        if (publishButton != null) {
                                                            // 触发上传动作
                                                            publishButton.performClick();
                                                        }
                                                    }

                                                    @Override
                                                    public void onBindFail(int code, String msg) {

                                                    }
                                                });
                                                break;
                                            }
                                            case 305: {
                                                showToast(R.string.skin_diy_upload_fail_4);
                                                SkinManager.getInstance().markSkinDeleted(uploadData.skinId);
                                                break;
                                            }
                                            default: {
                                                // 其他错误提示直接重试
                                                showToast(R.string.skin_diy_upload_fail);
                                                break;
                                            }
                                        }
                                    }
                                }
                            };
                            // Form values are copied just before the upload starts, after the
                            // callback is built, so onSkinSuccess reads this skinName.
                            uploadData.skinName = nameEdit.getText().toString();
                            uploadData.tag = tagName;
                            uploadData.category = cateName;
                            uploadData.story = story;
                            SkinStoreManager.uploadSkin(callback, uploadData);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the draft, then the default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }

    private String story;

    /**
     * Skipped when there is no skin id. Only non-empty values are written, so clearing a field
     * leaves any earlier saved value in place; tag and category come from the fields, name and
     * story from the edit texts.
     */
    private void saveDraft() {
        if (TextUtils.isEmpty(skinIdText)) {
            return;
        }
        // save user input,after next start
        String name = nameEdit.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            PrefUtils.putString(getApplicationContext(), skinIdText + "_name", name);
        }
        if (!TextUtils.isEmpty(tagName)) {
            PrefUtils.putString(getApplicationContext(), skinIdText + "_tag", tagName);
        }
        if (!TextUtils.isEmpty(cateName)) {
            PrefUtils.putString(getApplicationContext(), skinIdText + "_cate", cateName);
        }
        String storyText = storyEdit.getText().toString();
        if (!TextUtils.isEmpty(storyText)) {
            PrefUtils.putString(getApplicationContext(), skinIdText + "_story", storyText);
        }
        // Sent on every save, the same action used after a successful upload.
        Intent deleteIntent = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN");
        sendBroadcast(deleteIntent);
    }

    private TextView wordCountView;

    /**
     * Built lazily and made uncancelable by back or an outside touch, so it stays up until
     * dismissProgressDialog; a second call does not show another copy.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this,
                    R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_skin_upload_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Skipped while the activity is finishing; any exception from cancel is printed and ignored.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A visible=true notification re-runs the publish click; changes to hidden are ignored.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (publishButton != null) {
                publishButton.performClick();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Reports the interaction to SilentCallMonitor before the default handling.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
