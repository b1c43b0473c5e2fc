/*
 * Hosts two dictionary tabs in one content container: index 0 is the category-dictionary fragment
 * and index 1 is the dictionary-management fragment. Both fragments are built once in onCreate and
 * swapped in with a replace transaction whenever a tab is clicked. The tab text views track their
 * selected state and colour by hand. Opening the screen, switching tabs and opening search each
 * send a numbered settings broadcast, and a background thread saves the user dictionary when the
 * screen is created.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.catedict.CateDictMainFragment;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;

public class DictManagerMainActivity extends BaseFragmentActivity {

    private CateDictMainFragment cateDictFragment = null;
    private Fragment dictManagerFragment = null;
    /**
     * Starts at 1, so the management tab is shown first, matching the selection flags set in
     * onCreate.
     */
    private int currentTab = 1;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView catedictTab;//分类词库
    private TextView managedictTab;//词库管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dict_manage_main_layout);

        catedictTab = (TextView) findViewById(R.id.catedict);
        managedictTab = (TextView) findViewById(R.id.managedict);
        catedictTab.setSelected(false);
        managedictTab.setSelected(true);
        TabSwitchListener tabSwitchListener = new TabSwitchListener();
        catedictTab.setOnClickListener(tabSwitchListener);
        managedictTab.setOnClickListener(tabSwitchListener);

        backButton = (ImageView) findViewById(R.id.back);
        searchButton = (ImageView) findViewById(R.id.search);
        backButton.setOnClickListener(backClickListener);
        searchButton.setOnClickListener(searchClickListener);

        setTabSelectedColor(catedictTab, false);
        setTabSelectedColor(managedictTab, true);

        // Each fragment is created once and reused by showFragment. replace detaches the old
        // fragment, but the same instance comes back on the next switch.
        cateDictFragment = new CateDictMainFragment();
        dictManagerFragment = new DictManagerFragment();
        showFragment(currentTab);

        // Code 24 is sent when the screen opens. Tab switches send 37 or 38, and search sends 39.
        SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 24);
        // Saving runs on its own thread, so onCreate returns without waiting for it.
        new SaveDictThread().start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to whichever fragment is in the container right now, so a fragment on
        // the hidden tab does not receive it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentcontent);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void showFragment(int index) {
        // Any index other than 0 selects the management fragment.
        Fragment fragment = (index == 0 ? cateDictFragment : dictManagerFragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentcontent, fragment);
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved. The cost is that this swap can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    private void setTabSelectedColor(TextView textView, boolean isSelected) {
        if (isSelected) {
            //设置选中的颜色和不是选中的颜色
            textView.setTextColor(this.getResources().getColor(R.color.cate_title_switch_selected_text_color));
        } else {
            textView.setTextColor(this.getResources().getColor(R.color.cate_title_switch_unselected_text_color));
        }

    }


    /**
     * Both tabs share this one listener, which branches on the clicked view id. Each branch sets
     * currentTab, updates both tabs' selected flags and colours, and then shows the matching
     * fragment.
     */
    private class TabSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.catedict:
                    currentTab = 0;
                    managedictTab.setSelected(false);
                    catedictTab.setSelected(true);
                    setTabSelectedColor(catedictTab, true);
                    setTabSelectedColor(managedictTab, false);
                    showFragment(currentTab);

                    SettingProcessBroadcastReceiver.sendSettingBroadcast(DictManagerMainActivity.this, 37);
                    break;

                case R.id.managedict:
                    currentTab = 1;
                    managedictTab.setSelected(true);
                    catedictTab.setSelected(false);
                    setTabSelectedColor(catedictTab, false);
                    setTabSelectedColor(managedictTab, true);
                    showFragment(currentTab);

                    SettingProcessBroadcastReceiver.sendSettingBroadcast(DictManagerMainActivity.this, 38);
                    break;
            }

        }

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DictManagerMainActivity.this.finish();

        }

    };
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mintent = new Intent(DictManagerMainActivity.this, SearchActivity.class);
            mintent.putExtra("searchDictCateNo", "0");
            startActivity(mintent);

            SettingProcessBroadcastReceiver.sendSettingBroadcast(DictManagerMainActivity.this, 39);
        }

    };
    /**
     * Saves the user dictionary through the IMProxy singleton, passing this activity's tag and
     * false. It then calls SymbolProcessTerminate on the adapter singleton, and both steps run in
     * order on this one thread.
     */
    class SaveDictThread extends Thread {
        @Override
        public void run(){
            IMProxy.GetInstance().SaveUserDict("QQ-IME:DictManagerMainActivity", false);
            IMAdaptSogou.getInstance().SymbolProcessTerminate();
        }
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
