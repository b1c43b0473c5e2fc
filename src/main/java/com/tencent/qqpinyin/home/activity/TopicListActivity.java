package com.tencent.qqpinyin.home.activity;

import android.content.Intent;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.home.model.TopicInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The topic list web page ("url" extra). When the page picks a topic (setSelectedTopic), the
 * topic goes back to the caller as "topic_id" and "topic_name" and the page closes.
 */
@RouterSchema("home://TopicListActivity")
public class TopicListActivity extends AbstractWebActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicSelected(TopicInfo info) {
        Intent data = new Intent();
        data.putExtra("topic_id", info.getTid());
        data.putExtra("topic_name", info.getTname());
        setResult(RESULT_OK, data);
        finish();
    }
}
