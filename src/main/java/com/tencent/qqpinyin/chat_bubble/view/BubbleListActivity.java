/*
 * Screen that hosts a BubbleListViewContainer and acts as its listener. Its static start does not
 * open this class directly: it launches SplashActivity with extras that name the bubble list as
 * the target.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.view.BubbleListViewContainer;

public class BubbleListActivity extends BaseActivity implements BubbleListViewContainer.Listener {

    BubbleListViewContainer listContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bubble_list);

        listContainer = (BubbleListViewContainer) findViewById(R.id.bubble_list_root);
        // The container gets this activity as its Listener, so container callbacks land here.
        listContainer.setup(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Callable from any Context. FLAG_ACTIVITY_NEW_TASK is required by Android when the context is
     * not an Activity, and CLEAR_TOP drops any activities above an existing SplashActivity in the
     * task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_index", 3);
        intent.putExtra("key_to", "bubble_list");

        // Set the new task and clear top flags
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
