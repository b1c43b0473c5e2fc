/*
 * Hosts a QuickPhraseListFragment for the list id "mid" under a title bar with a back button. The
 * static starters put "mid", and in one case "title", into the intent. onCreate reads them,
 * initViews draws the back icon and the title truncated to width 12, and on first creation the
 * fragment is added with mid in its arguments. onKeywordChanged later replaces the title with a
 * keyword, truncated the same way.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseListFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.KeywordListener;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.BitmapHelper;

public class QuickPhraseListActivity extends BaseFragmentActivity implements View.OnClickListener, KeywordListener {
    /**
     * Read from the intent and handed to the fragment as its "mid" argument.
     */
    private String mid;
    /**
     * Set only when the screen was opened through startWithTitle; the other starters put no
     * "title" extra.
     */
    private String title;
    private TextView titleView;


    public static void startWithTitle(Activity context, String mid, String title) {
        Intent intent = new Intent(context, QuickPhraseListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("mid", mid);
        context.startActivity(intent);
    }

    public static void startWithMid(Activity context, String mid) {
        Intent intent = new Intent(context, QuickPhraseListActivity.class);
        intent.putExtra("mid", mid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_list);

        Intent passIntent = getIntent();
        if (null != passIntent) {
            mid = passIntent.getStringExtra("mid");
            title = passIntent.getStringExtra("title");
        }

        initViews();

        // On recreation the fragment manager restores the fragment it already has, so the fragment
        // is added only on a fresh start.
        if (null == savedInstanceState) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("mid", mid);
            Fragment fragment = Fragment.instantiate(this, QuickPhraseListFragment.class.getName(), bundle);
            // The fragment's class name serves as its tag.
            ft.replace(R.id.fl_quick_list_content, fragment, fragment.getClass().getName());
            ft.commit();
        }
    }

    private void initViews() {
        View titleContainer = $(R.id.fl_quick_list_title);
        AutoLayoutScaler.applyScale(titleContainer);

        ImageView backImageView = (ImageView) $(R.id.iv_quick_list_back);
        Drawable drawable = BitmapHelper.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, 0xFF202020,
                0x7F202020);
        backImageView.setImageDrawable(drawable);
        backImageView.setOnClickListener(this);

        titleView = (TextView) $(R.id.tv_quick_list_title);
        // Limits the title to width 12 as measured by StringHelper.
        String truncToWidth = StringHelper.truncateToWidth(title, 12);
        titleView.setText(truncToWidth);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_quick_list_back:
                finish();
                return;
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // Guards calls made before initViews has bound the title view.
        if (null == titleView) {
            return;
        }

        // The keyword replaces the title text, keeping the same width 12 limit.
        String truncToWidth = StringHelper.truncateToWidth(keyword, 12);
        titleView.setText(truncToWidth);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Opens this screen for the phrase list mid. A context that is no activity starts it in a new task.
     */
    public static void start(Context context, String mid) {
        Intent intent = new Intent(context, QuickPhraseListActivity.class);
        intent.putExtra("mid", mid);
        // A non-activity context has no task of its own, so NEW_TASK is needed for startActivity
        // to work from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
