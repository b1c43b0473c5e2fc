/*
 * Hosts a quick-phrase word detail fragment in a rounded container with a close button. All extras
 * of the launching intent, such as typeId, typeStatus and from from start(), are copied into the
 * fragment's arguments.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseWordDetail;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseWordDetailFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.QuickPhraseWordListener;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.DrawableUtil;

public class QuickPhraseWordDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener, QuickPhraseWordListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_word_detail);
        View llRoot = $(R.id.ll_quick_phrase_word_root);
        // Scales the whole layout from design units to the current screen.
        AutoLayoutScaler.applyScale(llRoot);
        initCloseButton();
        showDetailFragment(savedInstanceState);
    }

    private void initCloseButton() {
        // The close view uses a pressed-state drawable as its background, and tapping it finishes
        // the activity.
        View vClose = $(R.id.v_quick_phrase_word_close);
        Drawable drawable = DrawableUtil.createPressedStateDrawable(getApplicationContext(),
                R.drawable.ic_skin_detail_close, -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(vClose, drawable);
        vClose.setOnClickListener(this);
    }

    /**
     * Adds the fragment only on a fresh start. On recreation the FragmentManager restores the
     * detail fragment, and replacing it again would rebuild it.
     */
    private void showDetailFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Copying every extra means the fragment sees exactly what start() put in.
                    bundle.putAll(extras);
                }
            }
            Fragment fragment = Fragment.instantiate(getApplicationContext(), QuickPhraseWordDetailFragment.class.getName(), bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_quick_phrase_word_content, fragment);
            // A plain commit is enough here, since it runs inside onCreate before any state is
            // saved.
            fragmentTransaction.commit();
        }
        // The freshly inflated container gets its colour and corners on every start, restored or not.
        GradientDrawable gradientDrawable = DrawableFactory.createRoundedRect(-1, (float) AutoLayoutScaler.scaleWidth(15f));
        DeprecatedViewHelper.setBackground($(R.id.fl_quick_phrase_word_content), gradientDrawable);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_quick_phrase_word_close) {
            finish();
        }
    }

    @Override
    public void onWordSelected(QuickPhraseWordDetail wordDetail) {

    }

    /**
     * Each of the three strings becomes an extra, which showDetailFragment forwards to the
     * fragment.
     */
    public static void start(Activity activity, String typeId, String typeStatus, String from) {
        Intent intent = new Intent(activity, QuickPhraseWordDetailActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("typeStatus", typeStatus);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
