/*
 * Runs one share action from an empty, backgroundless host activity and closes itself once the
 * user comes back. The intent carries a share bean, an integer share type and a quick-phrase flag.
 * handleIntent reads them and, 200 ms later, dispatches to QuickPhraseManager when the flag is set
 * or to ExpShareManager otherwise. The activity finishes on a tap on its empty container, on any
 * activity result, or on the second and any later onResume.
 */
package com.tencent.qqpinyin.activity.exp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.util.ExpShareManager;

public class EmotionShareActivity extends BaseActivity {

    private FrameLayout container;
    /**
     * Stays false until the first onResume. A later resume means the user has returned from the
     * share target, which triggers finish.
     */
    private boolean resumed;
    private ExpShareManager.ExpShareBean shareBean;
    private int shareType;
    /**
     * Holds this same activity; it is passed only to the Weibo quick-phrase call.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Clears the window background and uses a bare FrameLayout as the only content, so this
        // activity draws nothing of its own.
        getWindow().setBackgroundDrawable(null);
        container = new FrameLayout(this);
        setContentView(container);
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish on any resume after the first one
        if (resumed) {
            finish();
        } else {
            resumed = true;
        }
    }

    private void handleIntent(Intent intent) {
        // Any tap on the empty container closes the activity.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareBean = intent.getParcelableExtra("share_bean");
        // A missing type defaults to 0, which matches no case below, so nothing is shared.
        shareType = intent.getIntExtra("share_type", 0);
        final boolean quickPhrase = intent.getBooleanExtra("isQuickPhraseShare", false);
        // Dispatch is posted to the container 200 ms later rather than run inline, so it happens
        // after onCreate or onNewIntent has returned. It reads the fields set by the latest
        // intent.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Following the called methods: 1 is WeChat, 2 Qzone, 3 Weibo or plain text, 4
                // WeChat Moments and 5 QQ. Each type has a quick-phrase branch and a share-bean
                // branch.
                switch (shareType) {
                    case 3:
                        if (quickPhrase) {
                            // Only the Weibo quick-phrase call takes the stored context in
                            // addition to the activity.
                            QuickPhraseManager.getInstance().shareToWeibo(context, EmotionShareActivity.this);
                        } else {
                            ExpShareManager.shareText(EmotionShareActivity.this, shareBean);
                        }
                        break;
                    case 1:
                        if (quickPhrase) {
                            QuickPhraseManager.getInstance().shareToWechat(EmotionShareActivity.this);
                        } else {
                            ExpShareManager.shareToWeChat(EmotionShareActivity.this, shareBean);
                        }
                        break;
                    case 2:
                        if (quickPhrase) {
                            QuickPhraseManager.getInstance().shareToQzone(EmotionShareActivity.this);
                        } else {
                            ExpShareManager.shareToQzone(EmotionShareActivity.this, shareBean);
                        }
                        break;
                    case 4:
                        if (quickPhrase) {
                            QuickPhraseManager.getInstance().shareToWechatTimeline(EmotionShareActivity.this);
                        } else {
                            ExpShareManager.shareToWeChatMoments(EmotionShareActivity.this, shareBean);
                        }
                        break;
                    case 5:
                        if (quickPhrase) {
                            QuickPhraseManager.getInstance().shareToQQ(EmotionShareActivity.this);
                        } else {
                            ExpShareManager.shareToQq(EmotionShareActivity.this, shareBean);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned to this activity ends it, whatever the request or result code.
        finish();
    }


    public static void startShare(Context context, int type, ExpShareManager.ExpShareBean bean) {
        // Overload for shares that are not quick phrases.
        startShare(context, type, bean, false);
    }

    public static void startShare(Context context, int type, ExpShareManager.ExpShareBean bean, boolean isQuickPhrase) {
        Intent intent = new Intent(context, EmotionShareActivity.class);
        intent.putExtra("share_bean", bean);
        intent.putExtra("share_type", type);
        intent.putExtra("isQuickPhraseShare", isQuickPhrase);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK permits launching from a non-activity context. CLEAR_TOP removes any activities
        // above an existing instance in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // Forwards every user interaction to SilentCallMonitor before the normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
