/*
 * Hosts a two-tab home screen, skins at index 0 and quick phrases at index 1, in a view pager
 * driven by an indicator bar. Each launch or new intent goes through handleIntent, which reads the
 * "key_to" extra, selects a tab and may start a follow-up screen; unmatched intents are offered to
 * the skin fragment first. Per-tab reporting flags are reset for each intent so a launcher start
 * is reported at most once per tab. The activity also listens on EventBus for quick phrase save
 * results and, after a type request, shows a word dialog.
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
import com.tencent.qqpinyin.event.QuickPhraseSaveEvent;
import com.tencent.qqpinyin.event.QuickPhraseTypeEvent;
import com.tencent.qqpinyin.event.QuickPhraseWordEvent;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseFragment;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseWordDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinStoreFragment;
import com.tencent.qqpinyin.widget.ShadowLayout;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.viewpager.SViewPager;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

public class HomeActivity2 extends BaseFragmentActivity {

    private SViewPager homeViewPager;

    private IndicatorPagerHelper indicatorHelper;

    private HomeTabAdapter tabAdapter;

    /**
     * Read from the "is_from_laucher" extra on every intent; all reporting below is skipped when
     * it is false.
     */
    private boolean fromLauncher;  // 是否从桌面启动，决定是否上报

    /**
     * Unlike the two flags below, this is never reset by a new intent, so the page-change report
     * fires at most once per activity instance.
     */
    private boolean tabZeroReported;

    private boolean skinStoreReported;

    private boolean quickPhraseReported;

    private String keyTo;

    private String typeId;

    private DialogFragment wordDialog;

    /**
     * Set only by the "quick_phrase_type" route and not cleared anywhere here; save events are
     * ignored until it is true.
     */
    private boolean quickPhraseTypePending;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        // Scales the whole inflated tree before the child views are looked up and configured.
        AutoLayoutResolver.applyScaled((View) $(R.id.fl_home_root_view));
        homeViewPager = $(R.id.svp_home);

        FixedIndicatorView indicatorView = $(R.id.fiv_home_indicator);
        ShadowLayout slBottomContent = $(R.id.sl_home_bottom_content);
        slBottomContent.setShadow(0x1A000000, DensityUtils.dp2px(12.0F), 0.0F, 0.0F);
        indicatorView.setSplitMethod(2);
        tabAdapter = new HomeTabAdapter(getSupportFragmentManager());
        indicatorHelper = new IndicatorPagerHelper(indicatorView, homeViewPager);
        indicatorHelper.setAdapter(tabAdapter);

        // Must be paired with the unregister in onDestroy, or EventBus keeps delivering to a
        // destroyed activity.
        EventBus.getDefault().register(this);

        skinStoreReported = false;
        quickPhraseReported = false;
        // Fresh flags plus fromLauncher from the launch intent let the first tab shown report
        // once.
        handleIntent(getIntent(), false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resetting here means a reused instance reports again for the new intent, unlike a single
        // once-per-instance guard.
        skinStoreReported = false;
        quickPhraseReported = false;
        handleIntent(intent, true);
    }

    private void handleIntent(final Intent intent, boolean isNewIntent) {

        // The listener is removed before any tab switch, so the programmatic setCurrentItem calls
        // below run with no listener attached; show*Tab re-adds it afterwards via
        // ensureTabListener.
        if (indicatorHelper != null) {
            indicatorHelper.setOnIndicatorPageChangeListener(null);
        }

        keyTo = intent.getStringExtra("key_to");
        fromLauncher = intent.getBooleanExtra("is_from_laucher", false);

        if("skin_store".equals(keyTo)){
            showSkinStoreTab();
        }else if("quick_phrase_store".equals(keyTo)){
            showQuickPhraseTab();
        }else if("quick_phrase".equals(keyTo)){
            showQuickPhraseTab();
            // Opens on the quick phrase tab, then starts the detail screen on top with the
            // "positison" extra, defaulting to 0.
            SkinHaveATryActivity.start(this, intent.getIntExtra("positison", 0));
        }else if("quick_phrase_cate".equals(keyTo)){
            showQuickPhraseTab();
            QuickPhraseDetailActivity.start(this, intent.getStringExtra("cateId"));
        }else if("quick_phrase_type".equals(keyTo)){
            showQuickPhraseTab();
            // typeId is kept so onQuickPhraseSaveEvent can post it again later in a
            // QuickPhraseWordEvent.
            typeId = intent.getStringExtra("typeId");
            quickPhraseTypePending = true;
            QuickPhraseTypeEvent show = new QuickPhraseTypeEvent();
            show.setTypeId(typeId);
            EventBus.getDefault().post(show);
        }else if("quick_phrase_list".equals(keyTo)){
            showQuickPhraseTab();
            QuickPhraseListActivity.start(this, intent.getStringExtra("mid"));
        }else if("quick_phrase_mine".equals(keyTo)){
            showQuickPhraseTab();
            // Redundant after showQuickPhraseTab but harmless, since ensureTabListener only
            // installs a listener when none is set.
            ensureTabListener();
            QuickPhraseMineActivity.start(this);
        }else if("bubble_list".equals(keyTo)){
            showSkinStoreTab();
            BubbleListActivity.start(this);
        }else {

            // 其他情况交给皮肤tab处理，未处理时切到萌语tab
            if(homeViewPager != null){
                // Deferred to a later main-thread message so tab 0 can be built by then; if
                // getCachedFragment(0) is null or not a SkinStoreFragment, consumed stays false
                // and the quick phrase tab is shown.
                homeViewPager.post(new Runnable() {
                    @Override
                    public void run() {

                        boolean consumed = false;
                        Fragment tab = tabAdapter.getCachedFragment(0);
                        // 皮肤tab intent
                        if(tab != null && tab instanceof SkinStoreFragment){
                            SkinStoreFragment fragment = (SkinStoreFragment) tab;
                            Bundle argumentsBundle = intent.getExtras();
                            // The full extras are stored on the fragment as well as handled now.
                            fragment.setPendingBundle(argumentsBundle);
                            consumed = fragment.handleSkinArguments(argumentsBundle);
                        }

                        // When the skin fragment consumes the extras, no tab switch happens and
                        // the listener removed at the top of handleIntent stays unset.
                        if(consumed == false) {
                            showQuickPhraseTab();
                        }
                    }
                });
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickPhraseSaveEvent(QuickPhraseSaveEvent event) {
        if(event != null) {
            if(event.isSaved && event.isSuccess) {

                // Saves unrelated to a "quick_phrase_type" route are dropped, as are unsaved or
                // failed ones.
                if(quickPhraseTypePending== false) {
                    return;
                }

                QuickPhraseWordEvent show = new QuickPhraseWordEvent();
                show.setTypeId(typeId);
                EventBus.getDefault().post(show);

                // One dialog instance is kept and reused: it is dismissed, then shown again with a
                // null tag rather than recreated.
                if(wordDialog != null){
                    wordDialog.dismiss();
                }

                if(wordDialog == null) {
                    wordDialog = (DialogFragment) Fragment.instantiate(getApplicationContext(), QuickPhraseWordDialogFragment.class.getName());
                }
                wordDialog.show(getSupportFragmentManager(), null);
            }
        }
    }

    private void showQuickPhraseTab(){
        if(indicatorHelper != null){
            // Index 1 matches getItem's QuickPhraseFragment; false is passed as the second
            // argument to setCurrentItem.
            indicatorHelper.setCurrentItem(1, false);
        }
        // Reporting happens even when the pager is already on this tab, but only once per intent
        // because of the flag.
        reportQuickPhraseOnce();
        ensureTabListener();
    }

    public void showSkinStoreTab(){
        if(indicatorHelper != null){
            indicatorHelper.setCurrentItem(0, false);
        }
        reportSkinStoreOnce();
        ensureTabListener();
    }

    private void reportQuickPhraseOnce(){
        // The flag is set whether or not the start came from the launcher, so a non-launcher
        // intent uses up the single report.
        if(quickPhraseReported == false){
            if (fromLauncher) {
                PingbackLogger.logEvent(new String[]{"c147"});
            }
            quickPhraseReported = true;
        }
    }

    private void reportSkinStoreOnce(){
        // Same once-per-intent rule as reportQuickPhraseOnce, but reported through a settings
        // broadcast with code 112.
        if(skinStoreReported == false){
            if (fromLauncher) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 112);
            }
            skinStoreReported = true;
        }
    }

    private void ensureTabListener(){
        // Installs a listener only when none is set, so repeated calls in one handleIntent pass do
        // not stack listeners.
        if(indicatorHelper != null && indicatorHelper.getOnIndicatorPageChangeListener() == null) {
            indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
                @Override
                public void onIndicatorPageChange(View v, int preView, int location) {
                    // Only preView 0 reports, sending the same 112 broadcast as
                    // reportSkinStoreOnce, and only for launcher starts.
                    switch (preView) {
                        case 0:
                            if (tabZeroReported == false) {
                                if (fromLauncher) {
                                    SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 112);
                                }
                                tabZeroReported = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; a successful result for request code 110 closes the home
        // screen too.
        if (requestCode == 110 && resultCode == -1) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Supplies two tabs whose order must stay in step with the indices used by showSkinStoreTab
     * (0) and showQuickPhraseTab (1).
     */
    private class HomeTabAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

        private LayoutInflater inflater;

        private String[] tabTitles = {"皮肤", "萌语"};

        /**
         * Each row holds the normal and selected icon; both entries use the same resource, so the
         * states differ only by tint.
         */
        private int[][] tabIcons = {{R.drawable.ic_home_skin_store, R.drawable.ic_home_skin_store},{R.drawable.ic_home_quick_phrase, R.drawable.ic_home_quick_phrase}};

        public HomeTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            // Bounds position to 0 or 1, so getItem's null return for other positions is never
            // reached through this count.
            return tabTitles.length;
        }

        @Override
        public View getTabView(int position, View view, ViewGroup container) {
            // A recycled view is reused; scaling and styling are still applied on every call.
            if (view == null) {
                view = inflater.inflate(R.layout.item_home_tab, container, false);
            }
            AutoLayoutResolver.applyScaled(view);
            TextView tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvIcon.setText(tabTitles[position]);
            tvIcon.setTextColor(ColorStateUtils.createColorStateList(0xFF202020, 0xFF0084FF));
            // Example: 84 dp is converted by DensityUtils.dp2px into a pixel size used for both
            // width and height of each icon.
            int imgSize = DensityUtils.dp2px(84.0F);
            Drawable normalDrawable = BitmapDrawableUtils.createScaledResourceDrawable(getApplicationContext(), tabIcons[position][0], 0xFF202020, 1.0f, imgSize, imgSize);
            Drawable selectedDrawable = BitmapDrawableUtils.createScaledResourceDrawable(getApplicationContext(), tabIcons[position][1], 0xFF0084FF, 1.0f, imgSize, imgSize);
            // The selector holds the normal and selected icons, and the text colour state list
            // uses the same two colours.
            tvIcon.setCompoundDrawablesWithIntrinsicBounds(null, ColorStateUtils.createSelector(normalDrawable, selectedDrawable), null, null);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                // The skin fragment gets an empty argument Bundle; the quick phrase fragment gets
                // none.
                fragment = Fragment.instantiate(getApplicationContext(), SkinStoreFragment.class.getName(), new Bundle());

            } else if (position == 1) {
                fragment = Fragment.instantiate(getApplicationContext(), QuickPhraseFragment.class.getName());
            }

            return fragment;
        }
    }

    /**
     * The four starters all set NEW_TASK, so they can be called with a non-activity context, and
     * CLEAR_TOP, which removes activities above an existing instance.
     */
    public static void startQuickPhraseCate(Context context, String cateId){
        Intent i = new Intent(context, HomeActivity2.class);
        i.putExtra("cateId", cateId);
        i.putExtra("key_to", "quick_phrase_cate");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Whether a running instance gets onNewIntent or is recreated through onCreate depends on its
     * launch mode; both paths end in handleIntent.
     */
    public static void startQuickPhraseType(Context context, String typeId){
        Intent i = new Intent(context, HomeActivity2.class);
        i.putExtra("typeId", typeId);
        i.putExtra("key_to", "quick_phrase_type");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * The list id travels under the "mid" key, which handleIntent passes to
     * QuickPhraseListActivity.
     */
    public static void startQuickPhraseList(Context context, String listId){
        Intent i = new Intent(context, HomeActivity2.class);
        i.putExtra("mid", listId);
        i.putExtra("key_to", "quick_phrase_list");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Carries no extra besides "key_to"; handleIntent opens the quick phrase tab and then
     * QuickPhraseMineActivity.
     */
    public static void startQuickPhraseMine(Context context) {
        Intent i = new Intent(context, HomeActivity2.class);
        i.putExtra("key_to", "quick_phrase_mine");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
