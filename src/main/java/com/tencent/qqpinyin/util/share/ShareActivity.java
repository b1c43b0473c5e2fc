/*
 * Hosts a single share request. start puts a type code in the intent, and handleIntent takes the
 * sender that ShareManager holds and gives it this activity. After a 500 ms delay it calls the
 * sender method that matches the code. The screen finishes on its second onResume, on any activity
 * result, or on a tap on the empty container. onNewIntent runs handleIntent again, so a later
 * request delivered to this instance fetches the sender and posts the share again.
 */
package com.tencent.qqpinyin.util.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

/**
 * Bare host screen that runs one share through the sender stored in ShareManager, then closes when
 * the user comes back or a result arrives.
 */
public class ShareActivity extends BaseActivity {
    private FrameLayout container;
    private ShareSender sender;
    /**
     * Stays false until the first onResume. Any later resume means the user has come back from the
     * share target, so the screen finishes.
     */
    private boolean resumed = false;
    private int shareType;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A null window background and an empty FrameLayout keep this host screen visually bare
        // while the share runs.
        getWindow().setBackgroundDrawable(null);
        container = new FrameLayout(this);
        setContentView(container);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * NEW_TASK is needed because callers may pass a non-activity context; SharePopup passes its
     * application context.
     */
    public static void start(Context context, int shareType) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_type", shareType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        // ShareManager must already hold the sender, as SharePopup.shareTo arranges. A null sender
        // closes the screen before any listener or delayed task is set up.
        sender = ShareManager.getInstance().getShareSender();
        if (sender == null) {
            finish();
            return;
        } else {
            sender.setActivity(this);
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareType = intent.getIntExtra("share_type", 0);
        // The share runs 500 ms later on the container's handler and reads shareType only when it
        // fires. Code 3 goes to shareBubbleImage. Any code outside 1 to 5, including the default 0
        // for a missing extra, calls nothing.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (shareType) {
                    case 1:
                        sender.shareToWeixinFriends();
                        break;
                    case 2:
                        sender.shareToWeixinTimeline();
                        break;
                    case 3:
                        sender.shareBubbleImage();
                        break;
                    case 4:
                        sender.shareToQq();
                        break;
                    case 5:
                        sender.shareToQzone();
                        break;
                    default:
                        break;
                }
            }
        }, 500);
    }

    @Override
    public void onUserInteraction() {
        // The interaction is reported to SilentCallMonitor before the base class handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
