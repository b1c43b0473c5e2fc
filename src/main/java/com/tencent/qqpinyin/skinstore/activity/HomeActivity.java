/*
 * Hosts a two-tab home screen, skin store on tab 0 and quick phrases on tab 1, and routes each
 * launch intent to a tab by its "key_to" extra, sometimes opening a further activity on top.
 * onCreate and onNewIntent both reset the per-intent statistics flags and then call handleIntent.
 * Showing a tab logs its statistics at most once per intent and then attaches a tab-change
 * listener that logs every later tab switch by the user. For the "quick_phrase_type" route, the
 * activity posts a type event over EventBus and shows a word dialog when a matching save-result
 * event comes back.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.view.BubbleListActivity;
import com.tencent.qqpinyin.event.QuickPhraseAddEvent;
import com.tencent.qqpinyin.event.QuickPhraseSaveResultEvent;
import com.tencent.qqpinyin.event.QuickPhraseTypeEvent;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseFragment;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseWordDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinStoreFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.HomeTabCallback;
import com.tencent.qqpinyin.widget.ShadowLayout;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.indicator.viewpager.SViewPager;
import com.tencent.qqpinyin.util.DrawableUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class HomeActivity extends BaseFragmentActivity implements HomeTabCallback{
    private SViewPager viewPager;
    private TabAdapter tabAdapter;
    private IndicatorPagerHelper tabIndicator;

    /**
     * Set only by the "quick_phrase_type" route. It gates whether a save-result event leads to the
     * dialog, and nothing in this class clears it.
     */
    private boolean awaitingSaveResult;
    /**
     * Created once, then dismissed and shown again for each later qualifying save result.
     */
    private DialogFragment saveDialog;
    private String typeId;
    /**
     * This flag and the next one make the tab statistics fire at most once per intent. onCreate
     * and onNewIntent reset both.
     */
    private boolean skinStoreStatLogged;
    private boolean quickPhraseStatLogged;
    private boolean fromLauncher;

    private String keyTo;
    /**
     * Unlike the two per-intent flags, this is never reset, so the tab-0 listener sends its
     * launcher broadcast at most once per activity instance.
     */
    private boolean tabSkinStoreStatLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs before the views are looked up, so the adapted sizes apply to the whole layout
        // under the root view.
        DensityUtils.adaptView($(R.id.fl_home_root_view));

        viewPager = $(R.id.svp_home);

        FixedIndicatorView indicatorView = $(R.id.fiv_home_indicator);
        ((ShadowLayout)$(R.id.sl_home_bottom_content)).setShadow(0x1A000000, DensityUtils.dp(12), 0, 0);
        indicatorView.setSplitMethod(2);

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabIndicator = new IndicatorPagerHelper(indicatorView, viewPager);
        tabIndicator.setAdapter(tabAdapter);

        // Registration comes before handleIntent, so a save result that follows the type event
        // posted there can reach onQuickPhraseSaveEvent. onDestroy removes it.
        EventBus.getDefault().register(this);

        skinStoreStatLogged = false;
        quickPhraseStatLogged = false;
        handleIntent(getIntent(), false);

        PingbackLogger.logEvent("c170");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        skinStoreStatLogged = false;
        quickPhraseStatLogged = false;
        // The flag resets mean that a new intent, for example from one of the startWith helpers,
        // logs its tab statistics again.
        handleIntent(intent, true);
    }

    private void handleIntent(final Intent intent, boolean newIntent) {
        // Removing the listener first lets bindTabSelectListener install a fresh one after the
        // route has picked its tab. The programmatic tab selection below therefore runs with no
        // listener attached.
        if (tabIndicator != null) {
            tabIndicator.setOnIndicatorPageChangeListener(null);
        }

        keyTo = intent.getStringExtra("key_to");
        fromLauncher = intent.getBooleanExtra("is_from_laucher", false);
        if ("quick_phrase_store".equals(keyTo)) {
            showQuickPhraseTab();
        } else if ("quick_phrase".equals(keyTo)) {
            showQuickPhraseTab();
            // Worked example: key_to "quick_phrase" with "positison" 3 selects tab 1, logs the
            // quick phrase statistics once, then starts SkinHaveATryActivity with 3. A missing
            // extra passes 0.
            SkinHaveATryActivity.start(this, intent.getIntExtra("positison", 0));
        } else if ("quick_phrase_cate".equals(keyTo)) {
            showQuickPhraseTab();
            QuickPhraseDetailActivity.start(this, intent.getStringExtra("cateId"));
        } else if ("quick_phrase_type".equals(keyTo)) {
            showQuickPhraseTab();
            typeId = intent.getStringExtra("typeId");
            // 保存成功后 显示操作dialog
            awaitingSaveResult = true;
            QuickPhraseTypeEvent event = new QuickPhraseTypeEvent();
            event.setTypeId(typeId);
            EventBus.getDefault().post(event);

        } else if ("quick_phrase_list".equals(keyTo)) {
            showQuickPhraseTab();
            QuickPhraseListActivity.start(this, intent.getStringExtra("mid"));
        } else if ("quick_phrase_mine".equals(keyTo)) {
            showQuickPhraseTab();
            bindTabSelectListener();
            QuickPhraseMineActivity.start(this);
        } else if ("skin_store".equals(keyTo))
            showSkinStoreTab();
        else if ("bubble_list".equals(keyTo)) {
            showSkinStoreTab();
            BubbleListActivity.start(this);
        } else if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    boolean needQuickPhrase = true;
                    Fragment fragment = tabAdapter.getFragment(0);
                    if (fragment != null && fragment instanceof SkinStoreFragment) {
                        SkinStoreFragment skinStoreFragment = (SkinStoreFragment) fragment;
                        Bundle extras = intent.getExtras();
                        skinStoreFragment.setPendingBundle(extras);
                        // If tab 0 holds no SkinStoreFragment, or that fragment reports that it
                        // did not handle the extras, the quick phrase tab is shown instead.
                        needQuickPhrase = !skinStoreFragment.handleSkinArguments(extras);
                    }
                    if (needQuickPhrase) {
                        showQuickPhraseTab();
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread, so showing the dialog fragment here is done from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickPhraseSaveEvent(QuickPhraseSaveResultEvent event) {
        if (null != event) {
            // All three must hold: the event reports a save, it asks for a dialog, and this
            // activity launched the type route.
            if (event.saved && event.showDialog) {
                if (awaitingSaveResult) {
                    QuickPhraseAddEvent event1 = new QuickPhraseAddEvent();
                    event1.setTypeId(typeId);
                    EventBus.getDefault().post(event1);
                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }
                    if (saveDialog == null) {
                        // The dialog is instantiated from its class name with no arguments, so
                        // everything it shows comes from its own code.
                        saveDialog = (DialogFragment)Fragment.instantiate(getApplicationContext(), QuickPhraseWordDialogFragment.class.getName());
                    }
                    saveDialog.show(getSupportFragmentManager(), null);
                }
            }
        }
    }

    private void showQuickPhraseTab() {
        if (tabIndicator != null) {
            // The false argument selects tab 1 without the smooth scroll.
            tabIndicator.setCurrentItem(1, false);
        }
        reportQuickPhraseStats();
        bindTabSelectListener();
    }

    @Override
    public void showSkinStoreTab() {
        if (tabIndicator != null)
            tabIndicator.setCurrentItem(0, false);
        reportSkinStoreStats();
        bindTabSelectListener();
    }

    private void reportQuickPhraseStats() {
        if (!quickPhraseStatLogged) {
            // The launcher-only event is logged before the general one, and both are covered by
            // the same once-per-intent flag.
            if (fromLauncher) {
                PingbackLogger.logEvent("c147");
            }
            PingbackLogger.logEvent("c148");
            quickPhraseStatLogged = true;
        }
    }

    private void reportSkinStoreStats() {
        if (!skinStoreStatLogged) {
            if (fromLauncher) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this.getApplicationContext(), 112);
            }
            PingbackLogger.logEvent("c28");
            skinStoreStatLogged = true;
        }
    }

    private void bindTabSelectListener() {
        // Binding only when no listener is set keeps repeated calls, as in the "quick_phrase_mine"
        // route, from replacing an existing listener.
        if (tabIndicator != null && tabIndicator.getOnIndicatorPageChangeListener() == null) {
            tabIndicator.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
                @Override
                public void onIndicatorPageChange(View tabView, int itemPosition, int tabPosition) {
                    // These use the tab position rather than the item position. Every switch logs
                    // again, unlike the guarded logging done when the activity routes to a tab.
                    switch (tabPosition) {
                        case 0:
                            if (!tabSkinStoreStatLogged) {
                                if (fromLauncher) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 112);
                                }
                                tabSkinStoreStatLogged = true;
                            }
                            PingbackLogger.logEvent("c28");
                            break;
                        case 1:
                            PingbackLogger.logEvent("c148");
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110 with RESULT_OK closes this screen. Other results are ignored.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void startWithCate(Context context, String cateId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("cateId", cateId);
        intent.putExtra("key_to", "quick_phrase_cate");
        // NEW_TASK lets these helpers start the activity from a non-activity context. With
        // CLEAR_TOP, an existing instance in the task ends up handling the intent, through
        // onNewIntent or a fresh onCreate depending on launch mode, and handleIntent runs either
        // way.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, String typeId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("key_to", "quick_phrase_type");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithList(Context context, String mid) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("key_to", "quick_phrase_list");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithMine(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("key_to", "quick_phrase_mine");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Provides the tab views and page fragments. Positions come from the two-entry title array, so
     * index 0 is the skin store and index 1 is quick phrases throughout the activity.
     */
    private class TabAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {
        private String tabTitles[] = new String[] {"皮肤", "萌语"};
        /**
         * Each row uses the same icon resource twice. getTabView tints the two copies in the two
         * label colours, so the icon changes colour together with the text.
         */
        private int tabIcons[][] = new int[][]{
                new int[]{R.drawable.ic_home_skin_store, R.drawable.ic_home_skin_store},
                new int[]{R.drawable.ic_home_quick_phrase, R.drawable.ic_home_quick_phrase}
        };
        private LayoutInflater inflater;

        public TabAdapter(FragmentManager fm) {
            super(fm);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            // The title array sets the page count at 2, so getItem and getTabView only see
            // positions 0 and 1.
            return tabTitles.length;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_home_tab, container, false);
            }
            // Runs for both freshly inflated and recycled views, so a reused view is adapted
            // again.
            DensityUtils.adaptView(v);
            TextView text = (TextView) v.findViewById(R.id.tv_icon);
            text.setText(tabTitles[position]);
            text.setTextColor(DrawableFactory.createSelectedColorList(0xFF202020, 0xFF0084FF));
            // Both tinted copies get the same 84-dp bounds, so switching between them does not
            // change the tab layout.
            int iconSize = DensityUtils.dp(84);
            Drawable pressedDrawable = DrawableUtil.createTintedDrawable(getApplicationContext(), tabIcons[position][0], 0xFF202020, 1,
                    iconSize, iconSize);
            Drawable notPressedDrawable = DrawableUtil.createTintedDrawable(getApplicationContext(), tabIcons[position][1], 0xFF0084FF, 1,
                    iconSize, iconSize);
            text.setCompoundDrawablesWithIntrinsicBounds(null,
                    DrawableFactory.createSelectedSelector(pressedDrawable, notPressedDrawable), null, null);
            return v;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0)
                fragment = Fragment.instantiate(getApplicationContext(), SkinStoreFragment.class.getName(), new Bundle());
            else if (position == 1) {
                fragment = Fragment.instantiate(getApplicationContext(), QuickPhraseFragment.class.getName());
            }
            return fragment;
        }
    }
}
