/*
 * Hosts three skin lists as embedded child activities inside one screen, switched by a bottom bar
 * of newest, hottest and downloaded tabs. Each tab handler recolors the three bars, marks one
 * label selected, starts its child through the LocalActivityManager under a fixed id and adds the
 * child's decor view to the container, which onClick empties first. One intent field is reused for
 * the tab launches and is re-targeted with setClass each time. The options menu appears only on
 * the downloaded tab and opens a file picker; the picked path is sent out again as an import-skin
 * broadcast.
 */
package com.tencent.qqpinyin.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.AsyncImageLoader;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.widget.QAlertDialog;

public class OnlineSkinPreviewActivity extends ActivityGroup implements
        View.OnClickListener {
    private static final String TAG = "OnlineSkinPreviewActivity";
    private TextView newestView;
    private TextView hosttestView;
    private TextView categorytView;
    /**
     * Stays 0 until the first resume that finds the network up; onResume then loads the home tab
     * and increments it, so that happens once.
     */
    private int state;
    /**
     * Action of the broadcast sent after a skin file is picked; the path goes under SKINPATH.
     */
    public static final String IMPORT_SKIN_BROADCAST_MSG = "com.tencent.qqpinyin.importskin";
    private static final int MENU_DEFAULT_SETTING = Menu.FIRST;
    public static final String SKINPATH = "skinpath";
    /** Extra: true when the network was up as the screen was opened; false opens the downloaded tab. */
    public static final String NETWORK_AVAILABLE = "network_available";
    /** Extra: open on the online skins. */
    public static final String TAG_DEFUALT_ONLINESKIN = "default_online_skin";
    /** Extra: the screen was opened from the keyboard, so leaving it ends the task. */
    public static final String BACK_PROCESS_EXIT_KEY = "back_process_exit";
    private LinearLayout container;
    /**
     * Window of the child most recently started by a tab handler.
     */
    private Window subActivity;
    private RelativeLayout mBottomCategoryBar = null;
    private RelativeLayout mBottomHottestBar = null;
    private RelativeLayout mBottomNewestBar = null;

    /**
     * Created lazily by onClick or showDownloadedSkin; the hottest and newest handlers expect
     * onClick to have created it.
     */
    private Intent intent = null;
    /**
     * True only while the downloaded tab is shown; onPrepareOptionsMenu returns it, so the import
     * menu is offered only there.
     */
    private boolean mShowMenu = false;


    private void initBottom() {
        newestView = (TextView) findViewById(R.id.newest);
        hosttestView = (TextView) findViewById(R.id.hottest);
        categorytView = (TextView) findViewById(R.id.category);
        mBottomCategoryBar = (RelativeLayout) findViewById(R.id.categorylayout);
        mBottomNewestBar = (RelativeLayout) findViewById(R.id.newestlayout);
        mBottomHottestBar = (RelativeLayout) findViewById(R.id.hottestlayout);

        newestView.setOnClickListener(this);
        hosttestView.setOnClickListener(this);
        categorytView.setOnClickListener(this);
        // Newest starts selected, matching the tab that onResume opens when the network is up.
        newestView.setSelected(true);

    }

    /**
     * Unlike the tab handlers, it uses a local intent and window and empties the container itself,
     * because onResume calls it without going through onClick.
     */
    private void initHomePage() {
        newestView.setSelected(true);
        mBottomHottestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        mBottomNewestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar_onfocus));
        mBottomCategoryBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        if (container != null) {
            container.removeAllViews();
        }
        Intent intent = new Intent();
        intent.setClass(OnlineSkinPreviewActivity.this, SkinNewestActivity.class);
        Window subActivity = getLocalActivityManager().startActivity(
                "subActivity1", intent);
        container.addView(subActivity.getDecorView());
    }

    private void showDownloadedSkin() {
        // This can run from onCreate before any click, so it creates the shared intent itself.
        if (intent == null) {
            intent = new Intent();
        }
        mBottomHottestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        mBottomNewestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        mBottomCategoryBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar_onfocus));
        categorytView.setSelected(true);
        hosttestView.setSelected(false);
        newestView.setSelected(false);
        // The downloaded tab hosts the local skin list under id subActivity3.
        intent.setClass(OnlineSkinPreviewActivity.this,
                SkinLocalPreviewActivity.class);
        subActivity = getLocalActivityManager().startActivity("subActivity3",
                intent);
        container.addView(subActivity.getDecorView());
    }

    private void showHottestSkin() {
        mBottomHottestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar_onfocus));
        mBottomNewestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        mBottomCategoryBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        hosttestView.setSelected(true);
        newestView.setSelected(false);
        categorytView.setSelected(false);
        // Relies on onClick having created the shared intent, since only onClick calls this.
        intent.setClass(OnlineSkinPreviewActivity.this,
                SkinHottestActivity.class);
        subActivity = getLocalActivityManager().startActivity("subActivity2",
                intent);
        container.addView(subActivity.getDecorView());
    }

    private void showNewestSkin() {
        mBottomHottestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        mBottomNewestBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar_onfocus));
        mBottomCategoryBar.setBackgroundColor(getResources().getColor(
                R.color.bottom_bar));
        newestView.setSelected(true);
        hosttestView.setSelected(false);
        categorytView.setSelected(false);
        intent.setClass(OnlineSkinPreviewActivity.this, SkinNewestActivity.class);
        // Uses the same child id as initHomePage.
        subActivity = getLocalActivityManager().startActivity("subActivity1",
                intent);
        container.addView(subActivity.getDecorView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with request code 1003, the picker started from the options menu, is
        // handled; every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1003: {
                        Intent i = new Intent(IMPORT_SKIN_BROADCAST_MSG);
                        Bundle bundle = data.getExtras();
                        // The picker returns the chosen file under selectFileName in its result
                        // extras.
                        String skinFilePath = bundle.getString("selectFileName");
                        i.putExtra(SKINPATH, skinFilePath);
                        sendBroadcast(i);
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        DictConfigClient.isNetworkAvailable(this);
        // Emptied before any tab is shown, so only the chosen child's view remains in the
        // container.
        container.removeAllViews();
        if (intent == null) {
            intent = new Intent();
        }
        switch (v.getId()) {
            case R.id.newest:
                mShowMenu = false;
                showNewestSkin();

                break;

            case R.id.hottest:
                mShowMenu = false;
                showHottestSkin();

                break;

            case R.id.category:
                // The import menu belongs to the downloaded tab only.
                mShowMenu = true;
                showDownloadedSkin();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Bundle bd = i.getExtras();
        setContentView(R.layout.skin_layout);
        // The container must be found before initBottom and showDownloadedSkin, which add to it
        // and style the bars.
        container = (LinearLayout) findViewById(R.id.container);
        initBottom();
        // getBoolean returns false for a missing key, so without a true extra the screen opens on
        // the downloaded tab right away.
        if (!bd.getBoolean(NETWORK_AVAILABLE)) {
            showDownloadedSkin();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item, whose id onOptionsItemSelected matches.
        menu.add(Menu.NONE, MENU_DEFAULT_SETTING, Menu.NONE, R.string.import_skin);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown, once for the host of all three tabs.
        AsyncImageLoader.clearImageMap();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_DEFAULT_SETTING: {
                // Without an SD card a warning dialog replaces the picker.
                if (!QSDCard.exist()) {
                    QAlertDialog ab = new QAlertDialog(OnlineSkinPreviewActivity.this,
                            getString(R.string.attention), getString(R.string.sdcard_ready), 1);
                    ab.show();
                } else {
                    Intent intent = new Intent(OnlineSkinPreviewActivity.this, FileGridActivity.class);

                    Bundle bundle = new Bundle();
                    // The bundle keys are the texts of string resources rather than literals; the
                    // picker starts at the SD card path from QSDCard, in import mode.
                    bundle.putString(getApplicationContext().getString(R.string.title), getApplicationContext().getString(R.string.tarconfig_skin_title));
                    bundle.putString(getApplicationContext().getString(R.string.suffix), "qis#ssfxx");
                    bundle.putString(getApplicationContext().getString(R.string.curentpath), QSDCard.getPath());
                    bundle.putString("viewType", "import");
                    intent.putExtras(bundle);

                    // 1003 is the request code onActivityResult matches.
                    startActivityForResult(intent, 1003);
                }
            }
        }
        // Reports every item as handled, after the superclass has seen it.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning false hides the menu, so it appears only while mShowMenu is true.
        return mShowMenu;
    }

    @Override
    protected void onResume() {

        // Runs before super.onResume; an offline start keeps the downloaded tab from onCreate, and
        // the home tab replaces it on the first resume that finds the network up.
        if (DictConfigClient.isNetworkAvailable(this)) {
            if (state == 0) {
                state++;
                initHomePage();
            }
        }
        super.onResume();
    }

}
