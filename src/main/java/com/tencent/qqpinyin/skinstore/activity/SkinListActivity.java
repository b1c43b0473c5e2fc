/*
 * Shows a skin list screen. It reads a title, list id, branch and used-skin id from the same
 * intent keys that launch writes, and builds the top bar. On first creation it places a
 * SkinListFragment in the container. Unless branch is 1, it shows a new/hot order toggle. Each tap
 * on the toggle flips the radio selection and forwards the new ordering to whichever fragment
 * occupies the container, if that fragment implements OnOrderTypeChangedListener.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.SkinListFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class SkinListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Implemented by the container's fragment to receive order changes; byNew is true when the
     * "new" ordering was just selected.
     */
    public interface OnOrderTypeChangedListener {
        void onOrderTypeChanged(boolean byNew);
    }

    private TextView rightText;
    private RadioGroup orderTypeGroup;
    /**
     * Taken from the "key_used_id" extra, defaulting to 0, and handed to the fragment.
     */
    private long usedSkinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_list);
        // These defaults stay in effect only if the activity has no intent.
        String title = "";
        int id = 0, branch = 0;
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("key_skin_title");
            id = intent.getIntExtra("key_id", 0);
            branch = intent.getIntExtra("key_branch", 0);
            usedSkinId = intent.getLongExtra("key_used_id", 0);
        }

        setupTopBar(title, branch);
        // Runs only on first creation, so a fragment restored by the fragment manager after
        // recreation is not replaced by a new instance.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            Fragment fragment = SkinListFragment.newInstance(this, usedSkinId, branch, id);
            String tag = fragment.getClass().getName();
            // onClick later finds this fragment by the container id, not by this tag.
            transaction.replace(R.id.fl_skin_edit_container, fragment, tag);
            transaction.commit();
        }
    }

    private void setupTopBar(String title, int branch) {
        final ImageView backImageView = $(R.id.iv_skin_back);
        backImageView.setVisibility(View.VISIBLE);

        TextView titleText = $(R.id.tv_skin_title);
        rightText = $(R.id.tv_skin_right);

        AutoLayoutResolver.applyTextSize(titleText);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(title);
        rightText.setVisibility(View.GONE);

        ViewStub vsOrderType = $(R.id.vs_skin_order_type);
        // The stub is inflated for every branch; for branch 1 it becomes INVISIBLE rather than
        // GONE, so the top bar keeps its space.
        View rootOrder = vsOrderType.inflate();
        // orderTypeGroup is assigned only in this branch, and the click listener that reads it is
        // attached only here too.
        if (1 != branch) {
            orderTypeGroup = $(rootOrder, R.id.rg_order_type);
            // These two buttons are looked up on the activity, not under rootOrder.
            RadioButton buttonNew = $(R.id.rb_order_type_new);
            RadioButton buttonHot = $(R.id.rb_order_type_hot);
            AutoLayoutResolver.applyTextSize(buttonNew);
            AutoLayoutResolver.applyTextSize(buttonHot);

            // The toggle always starts on the "new" ordering.
            orderTypeGroup.check(R.id.rb_order_type_new);
            $(rootOrder, R.id.v_order_type).setOnClickListener(this);
        } else {
            rootOrder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * position is stored as "key_id" and comes back in onCreate as the id passed to
     * SkinListFragment.newInstance.
     */
    public static void launch(Context context, long usedSkinId, int position, String title, int branch) {
        Intent intent = new Intent(context, SkinListActivity.class);
        intent.putExtra("key_used_id", usedSkinId);
        intent.putExtra("key_id", position);
        intent.putExtra("key_skin_title", title);
        intent.putExtra("key_branch", branch);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (R.id.v_order_type == v.getId()) {
            // toggle between the "new" and "hot" ordering
            int id = orderTypeGroup.getCheckedRadioButtonId();
            // Swaps the selection, e.g. hot checked becomes new, so byNew is true; if neither
            // button matches, id is re-checked unchanged.
            if (id == R.id.rb_order_type_hot) {
                id = R.id.rb_order_type_new;
            } else if (id == R.id.rb_order_type_new) {
                id = R.id.rb_order_type_hot;
            }
            orderTypeGroup.check(id);

            boolean byNew = id == R.id.rb_order_type_new;

            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fl_skin_edit_container);
            if (fragment != null && fragment instanceof OnOrderTypeChangedListener) {
                ((OnOrderTypeChangedListener) fragment).onOrderTypeChanged(byNew);
            }
            // Broadcast code 101 is sent on every toggle, whether or not a listening fragment was
            // found.
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 101);
        }
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
