/*
 * Shows one notification message, using the bundle NotifyMessageActivity puts under the "data"
 * extra. Feedback messages (type 4) show only their content. Other messages show the title, and
 * then one of two things. Content type 2 adds a clickable link name that opens the H5 URL in the
 * way set by openType. Otherwise plain content is shown, with extra styling for report-feedback
 * messages. Both the back button and the back key go through exitOrLogin: a logged-in user gets
 * RESULT_OK and the page finishes, while a logged-out user is sent to login.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

public class NotifyMessageSingleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;

    private TextView contentView;
    private TextView titleView;
    private TextView typeView;
    private TextView extraView;

    private int messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_message_single);
        Intent intent = getIntent();
        // The "data" bundle is a precondition: if it is missing, the getInt calls below throw.
        Bundle data = intent.getBundleExtra("data");
        int type = data.getInt("type");
        String content = data.getString("content");
        int UIType = data.getInt("contenttype");
        messageId = data.getInt("id");

        initViews();
        // Feedback messages leave the title view unset and show the raw content.
        if (type == 4) {
            typeView.setText(R.string.notify_message_feedback);
            contentView.setText(content);
        } else {
            typeView.setText(R.string.notify_message_system);
            String title = data.getString("title");
            titleView.setTextSize(16);
            titleView.setText(title);
            if (UIType == 2) {
                final String h5Url = data.getString("H5");
                final String h5Name = data.getString("H5Name");
                final int openType = data.getInt("openType");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!TextUtils.isEmpty(h5Url)) {
                            // The sender already maps open type 0 to 1, so only 1, 2 and 3 reach
                            // here.
                            switch (openType) {
                                case 3:
                                    UriHandler uriHandler = null;

                                    uriHandler = UriHandlerFactory.create(Uri.parse(h5Url), NotifyMessageSingleActivity.this);

                                    if (uriHandler != null) {
                                        uriHandler.handle();
                                    }
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    break;
                                case 2:
                                    try {
                                        Uri uri = Uri.parse(h5Url);
                                        Intent inte = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(inte);
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    BoardEventBean bean = new BoardEventBean();
                                    bean.actUrl = h5Url;
                                    QQBrowserActivity.startWithEventFrom(NotifyMessageSingleActivity.this, bean,
                                            102, false);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    break;
                            }

                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Colours the link text; the highlight colour set below gives the same
                        // colour while the link is pressed.
                        ds.setColor(Color.parseColor("#3399ff"));
                    }
                };
                // The span covers only the appended name. With content "abc" and h5Name "Go", it
                // runs from 3 to 5, so only "Go" is clickable.
                SpannableStringBuilder builder1 = new SpannableStringBuilder(content + h5Name);
                builder1.setSpan(clickableSpan, content.length(), (content + h5Name).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                contentView.setText(builder1);
                contentView.setHighlightColor(Color.parseColor("#3399ff"));
                // Without LinkMovementMethod, the TextView would not pass taps on to the
                // ClickableSpan.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // A report-feedback message gets smaller, darker content and a visible thank-you
                // line under it.
                if (title.equals("举报皮肤反馈")) {
                    contentView.setTextSize(15);
                    contentView.setTextColor(0xff3c4048);
                    extraView.setVisibility(View.VISIBLE);
                    extraView.setText("「您的反馈能帮助我们净化QQ输入法的网络环境，感谢您的反馈」");
                }
                contentView.setText(content);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // exitOrLogin runs before super.onBackPressed() finishes the activity, so a logged-in
        // user's RESULT_OK is set in time; a logged-out user is sent to login.
        exitOrLogin();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.tv_MessageContent);
        titleView = (TextView) findViewById(R.id.tv_MessageTitle);
        typeView = (TextView) findViewById(R.id.tv_MessageType);
        extraView = (TextView) findViewById(R.id.tv_MessageAdd);
        backButton = (ImageView) findViewById(R.id.ll_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // The back button takes the same path as the back key, minus the
                // super.onBackPressed() call.
                exitOrLogin();
                break;
        }
    }

    private void exitOrLogin() {
        // A logged-in user ends the page with RESULT_OK; otherwise login starts and this page
        // stays open under it.
        if (UserManager.getInstance().getCurrentUser() != null) {

            setResult(Activity.RESULT_OK);
            finish();
        } else {
            AccountApi.Holder.getInstance(this).login(null);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

}
