/*
 * Runs a share picked by the caller and then gets out of the way. startShareActivity packs a share
 * type, an optional image path and a message into the launching intent. handleIntent reads them on
 * create or on a new intent, then waits 200 ms before calling the matching ShareHelper method. The
 * activity finishes in three cases: when it is resumed a second time, when a result comes back, or
 * when its empty content is tapped.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.easter.ShareHelper;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

/**
 * 彩蛋分享Activity
 */
public class KeyEasterShareActivity extends BaseActivity {

    /**
     * Read from the share_type extra; values 1 to 5 pick a share target, and any other value
     * shares nothing.
     */
    private int shareType;
    private String imagePath;
    private String message;
    private FrameLayout container;
    /**
     * Stays false through the first onResume after creation, so only a later resume, such as
     * coming back from the share target, finishes the activity.
     */
    private boolean resumed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty full-screen view that serves as the post target for the delayed share and as
        // the tap-to-dismiss area.
        container = new FrameLayout(this);
        setContentView(container);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag; every resume after it finishes the activity.
        if (resumed) {
            finish();
        } else {
            resumed = true;
        }
    }

    private void handleIntent(Intent intent) {
        // The fields are overwritten on each intent, and the runnable reads them only when it
        // runs, so a second intent within 200 ms changes the share the first one posted.
        shareType = intent.getIntExtra("share_type", 1);
        imagePath = intent.getStringExtra("image_path");
        message = intent.getStringExtra("message");
        // The 200 ms delay runs the share after the current call returns rather than inside
        // onCreate or onNewIntent.
        container.postDelayed(new Runnable() {
            public void run() {
                // Each type has two forms: a non-empty imagePath shares the image, and an empty or
                // null one falls back to sharing the message.
                switch (shareType) {
                    case 1:
                        if (TextUtils.isEmpty(imagePath)) {
                            ShareHelper.shareWebpageToWeChatSession(KeyEasterShareActivity.this, message);
                        } else {
                            ShareHelper.shareImageToWeChatSession(KeyEasterShareActivity.this, imagePath);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(imagePath)) {
                            ShareHelper.shareWebpageToWeChatTimeline(KeyEasterShareActivity.this, message);
                        } else {
                            ShareHelper.shareImageToWeChatTimeline(KeyEasterShareActivity.this, imagePath);
                        }
                        break;
                    case 3:
                        if (TextUtils.isEmpty(imagePath)) {
                            ShareHelper.shareTextWithoutTitle(KeyEasterShareActivity.this, message);
                        } else {
                            ShareHelper.shareText(KeyEasterShareActivity.this, imagePath, message);
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(imagePath)) {
                            ShareHelper.shareAppToQq(KeyEasterShareActivity.this, message);
                        } else {
                            ShareHelper.shareLocalImage(KeyEasterShareActivity.this, imagePath);
                        }
                        break;
                    case 5:
                        if (TextUtils.isEmpty(imagePath)) {
                            ShareHelper.shareAppToQzone(KeyEasterShareActivity.this, message);
                        } else {
                            ShareHelper.shareLocalImageToQzoneDefault(KeyEasterShareActivity.this, imagePath);
                        }
                        break;
                }
            }
        }, 200);

        // Tapping anywhere on the blank content dismisses the activity, including before the
        // delayed share has started.
        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a started share screen ends this activity, whatever the request or
        // result code.
        finish();
    }

    /**
     * Callers outside an Activity, such as a service, can use this because FLAG_ACTIVITY_NEW_TASK
     * is added.
     */
    public static void startShareActivity(Context context, int shareType, String imagePath, String message) {
        Intent intent = new Intent(context, KeyEasterShareActivity.class);
        intent.putExtra("share_type", shareType);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With CLEAR_TOP, a launch may reach an existing instance, and the new extras then arrive
        // through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
