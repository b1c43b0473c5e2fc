/*
 * Lets the user pick an image from the system gallery and routes the result either into a
 * crop-then-DIY flow, when launched with the "crazy_doutu" source, or into an audited save as a
 * favorite expression. onCreate and onNewIntent record the "from" extra and open the picker with
 * request code 2. onActivityResult handles 2 for the picked image and 3 for the cropped image. The
 * activity finishes after a result unless a branch returns early to wait for another result or for
 * the asynchronous audit callback, which then finishes it. The progress dialog is shown only while
 * that audit runs.
 */
package com.tencent.qqpinyin.activity.exp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.crazydoutu.CrazyDoutuDIYActivity;
import com.tencent.qqpinyin.custom_skin.HaveATryActivity;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYCropActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.manager.ImageTextSecurityManager;
import com.tencent.qqpinyin.util.LegacyApiAdapter;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

public class EmotionGalleryActivity extends BaseActivity {

    /**
     * Source tag from the launching intent. "crazy_doutu" sends a picked image to cropping instead
     * of saving it; any other value, including null, takes the save path.
     */
    private String from;
    /**
     * Created on first use by showProgressDialog and reused after that.
     */
    private Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        openGallery();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch onto the existing instance replaces the source tag before reopening the
        // picker, so the newest launch decides the route.
        from = intent.getStringExtra("from");
        openGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // Resolves the picked content into a file path. An empty result is reported as
                    // a collection failure further down, after the storage checks.
                    String filePath = LegacyApiAdapter.getPathFromIntent(EmotionGalleryActivity.this.getApplicationContext(),
                            data);
                    // The checks run in order and the first failing one picks the toast. Storage
                    // availability and free space are checked before the path itself.
                    if (!StorageUtil.isStorageAvailable()) {
                        showToast(R.string.exp_sdcard_not_found_fav);
                    } else if (!StorageUtil.hasEnoughSpace()) {
                        showToast(R.string.exp_sdcard_not_enough);
                    } else if (TextUtils.isEmpty(filePath)) {
                        ToastUtil.makeText(getApplicationContext(), R.string.exp_collect_fail, Toast.LENGTH_SHORT)
                                .show();
                    } else if ("crazy_doutu".equals(from)) {
                        // Returns without finishing so this activity stays alive to receive the
                        // crop result under request code 3.
                        SkinDIYCropActivity.startForCrazyDoutu(this, filePath, 3);
                        return;
                    } else if (FavoriteExpManager.isFileOversized(filePath)) {
                        showToast(R.string.exp_too_large_fav_fail);
                    } else if (!DictConfigClient.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.image_save_fail);
                        // Finishes and returns here, so the shared finish at the end of the method
                        // is not reached.
                        finish();
                        return;
                    } else {
                        showProgressDialog();
                        // The audit runs asynchronously. Returning below keeps the activity open
                        // until one of the two callbacks dismisses the dialog and finishes it.
                        ImageTextSecurityManager.auditImage(getApplicationContext(), filePath, new JsonDataParser<ImageTextSecurityManager.TextSecurityResult>() {
                            @Override
                            public void onResult(ImageTextSecurityManager.TextSecurityResult result) {
                                super.onResult(result);
                                dismissProgressDialog();
                                // Only a non-null result with its sensitive flag set adds the
                                // image as a favorite and opens the add-expression screen. A null
                                // result or a cleared flag shows the save-failure toast.
                                if (result != null && result.sensitive) {
                                    FavoriteExpManager.addThirdFavorite(EmotionGalleryActivity.this, filePath, "", "");
                                    HaveATryActivity.startAddExp(EmotionGalleryActivity.this);
                                } else {
                                    showToast(R.string.image_save_fail);
                                }
                                finish();
                            }

                            @Override
                            public void onError(AppException exception) {
                                super.onError(exception);
                                dismissProgressDialog();
                                showToast(R.string.image_save_fail);
                                finish();
                            }
                        });
                        return;
                    }
                }
                break;
            }
            case 3: {
                //制作狂斗图
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop screen returns the cropped file path in the "image" extra. An empty
                    // path or a cancelled crop falls through to finish.
                    String cropImagePath = data.getStringExtra("image");
                    if (!TextUtils.isEmpty(cropImagePath)) {
                        CrazyDoutuDIYActivity.start(this, cropImagePath);
                    }
                }
                break;
            }
        }
        // Reached by every branch that did not return early, including a non-OK result code and an
        // unknown request code, so cancelling the picker closes this activity.
        finish();
    }

    public static void startGallery(Context context) {
        Intent intent = new Intent(context, EmotionGalleryActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK clears the target
        // task before this activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startGalleryForDoutu(Context context) {
        Intent intent = new Intent(context, EmotionGalleryActivity.class);
        intent.putExtra("from", "crazy_doutu");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void openGallery() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            // Uses ACTION_PICK over external media images. Request code 2 ties the result to the
            // first case in onActivityResult.
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.gallery_disable_tips);
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_skin_used_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Skips showing when the dialog is already visible or the activity is finishing, and any
        // exception from show is swallowed.
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        // The cancel is skipped while the activity is finishing, and exceptions from it are
        // swallowed.
        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Forwards every user interaction to SilentCallMonitor before the normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
