/*
 * A row view that finds its right-side icon once inflated; as a click listener it only writes a
 * debug log entry.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.tencent.qqpinyin.R;


public class SwitchTopicView extends RelativeLayout implements View.OnClickListener {
    private ImageView icon;

    public SwitchTopicView(Context context) {
        super(context);
    }

    public SwitchTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Available only after inflation, because child views do not exist before onFinishInflate.
        icon = findViewById(R.id.iv_right);
    }

    @Override
    public void onClick(View v) {
        Log.d("switch", "onClick: ");
    }
}
