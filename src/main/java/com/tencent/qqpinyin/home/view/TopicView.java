/*
 * Keeps a topic id and shows the topic's title. The id starts as "1" until setTopic replaces it,
 * and getTid reads it back.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tencent.qqpinyin.R;


public class TopicView extends RelativeLayout {
    private TextView titleView;
    private String tid = "1";

    public TopicView(Context context) {
        super(context);
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * titleView is found in onFinishInflate, so this must be called after inflation.
     */
    public void setTopic(String id, String title) {
        this.tid = id;
        titleView.setText(title);
    }

    public String getTid() {
        return tid;
    }
}
