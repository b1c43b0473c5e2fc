/*
 * Hosts two SkinMyFragment pages in a ViewPager with a tab indicator, plus a title bar that
 * switches between a normal state and an edit mode for deleting skins. The fragments report back
 * through the SkinMyHost methods. updateCount redraws the bar's labels and colors for a given mode
 * and selection count. setSkinCount collects one count per tab to decide whether there is anything
 * to delete. setAllChecked passes an edit-mode flag to the page that is not current. Both the
 * right-button toggle and exitEditMode end by calling updateCount, which rewrites editMode and
 * selectedCount.
 */
package com.tencent.qqpinyin.skinstore.activity;

import com.tencent.qqpinyin.skinstore.fragment.callback.SkinMyHost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.SkinMyFragment;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.widge.indicator.ScrollIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SkinMyActivity extends BaseFragmentActivity implements View.OnClickListener, SkinMyHost {
    /**
     * Implemented by page fragments that take part in edit mode; the activity checks each adapter
     * page with instanceof before calling it.
     */
    public interface EditModeListener {
        void setEditMode(boolean editMode);

        void getSelectedCount();
    }

    private Context context;
    private boolean editMode;
    private TextView editModeLeft;
    private TextView editModeRight;
    private TextView editModeTitle;
    private Typeface iconTypeface;
    /**
     * Set by setSkinCount when the tab counts sum to zero; while true the right button stays grey
     * and clicking it only shows a toast.
     */
    private boolean nothingToDelete = false;
    private List<Pair<String, Fragment>> pagers;
    private SkinStoreActivity.SkinPagerAdapter pramAdapter;
    private int selectedCount;
    private int skinType;
    /**
     * Buffer of per-tab counts from setSkinCount; it holds at most two entries and is cleared as
     * soon as the second one arrives.
     */
    private List<Integer> skins = new ArrayList();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SkinMyActivity.class));
    }

    /**
     * A skin_type extra of 1 opens the second tab, because onCreate passes the extra to
     * setCurrentItem; start() sends no extra, so it opens the first tab. Request code 3 is the
     * code the fragment's onActivityResult receives.
     */
    public static void startForResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SkinMyActivity.class);
        intent.putExtra("skin_type", 1);
        fragment.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_my);
        this.context = this;
        this.skinType = getIntent().getIntExtra("skin_type", 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_skin_my);
        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.vp_skin_my_indicator);
        int barHeight = DensityUtils.dip2px(this.context, 3.0f);
        SlideScrollBar slideBarStyle = new SlideScrollBar(this, Color.parseColor("#3399FF"), barHeight);
        slideBarStyle.setBarWidth(DensityUtils.dip2px(this.context, 52.0f));
        indicator.setScrollBar(slideBarStyle);
        int colorSelect = Color.parseColor("#3399FF");
        indicator.setOnTransitionListener(new IndicatorColorBuilder().setColor(colorSelect, Color.parseColor("#8d8f93")));
        // With only two pages, a limit of one keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        IndicatorPagerHelper indicatorController = new IndicatorPagerHelper(indicator, viewPager);
        List<Pair<String, Fragment>> pagers = new ArrayList<>(2);
        SkinMyFragment.newInstance(this.context, 0);
        // Page order fixes the tab indices: index 0 is built with SkinMyFragment type 0 and index
        // 1 with type 1, the same values skin_type selects above.
        Fragment downloaded = SkinMyFragment.newInstance(this.context, 0);
        Fragment self = SkinMyFragment.newInstance(this.context, 1);
        pagers.add(Pair.create("已下载", downloaded));
        pagers.add(Pair.create("已制作", self));
        this.pagers = pagers;
        this.pramAdapter = new SkinStoreActivity.SkinPagerAdapter(this.context, getSupportFragmentManager(), this.pagers);
        this.pramAdapter.notifyDataSetChanged();
        indicatorController.setAdapter(this.pramAdapter);
        indicatorController.setCurrentItem(this.skinType);
        this.editModeLeft = (TextView) $(R.id.tv_skin_back);
        this.editModeTitle = (TextView) $(R.id.tv_skin_title);
        this.editModeRight = (TextView) $(R.id.tv_skin_right);
        AutoLayoutResolver.applyScaled(this.editModeLeft);
        AutoLayoutResolver.applyScaled(this.editModeTitle);
        AutoLayoutResolver.applyScaled(this.editModeRight);
        this.iconTypeface = TypefaceManager.getTypeface("QSIcon");
        // When TypefaceManager returns null for the icon font, it is loaded straight from the
        // assets so the back label can still render its glyphs.
        if (this.iconTypeface == null) {
            this.iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/QSIcon.ttf");
        }
        this.editModeLeft.setTypeface(this.iconTypeface);
        // Starts in normal mode with zero selections, so the bar shows its default labels.
        updateCount(false, 0);
        this.editModeLeft.setOnClickListener(this);
        this.editModeRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skin_back:
                if (!this.editMode) {
                    finish();
                    return;
                } else {
                    exitEditMode();
                    return;
                }
            case R.id.tv_skin_right:
                // Checks run in order: first nothing to delete at all, then edit mode with nothing
                // selected; only when both pass does the mode toggle.
                if (this.nothingToDelete) {
                    showToast("没有可删除的皮肤");
                    return;
                } else if (this.editMode && this.selectedCount == 0) {
                    showToast("请选择删除皮肤");
                    return;
                } else {
                    // Leaving edit mode with a selection shows the deleted toast before the flag
                    // flips.
                    if (this.editMode) {
                        showToast("已删除");
                    }
                    this.editMode = !this.editMode;
                    boolean targetEditMode = this.editMode;
                    if (this.pramAdapter != null) {
                        // Each page that implements EditModeListener is asked for its selected
                        // count.
                        for (int i = 0; i < this.pramAdapter.getCount(); i++) {
                            Fragment fragment = this.pramAdapter.getItem(i);
                            if (fragment != null && fragment instanceof EditModeListener) {
                                ((EditModeListener) fragment).getSelectedCount();
                            }
                        }
                    }
                    // The count restarts at zero on every toggle; fragments report new counts
                    // through updateCount.
                    updateCount(this.editMode, 0);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        if (this.editMode) {
            exitEditMode();
        } else {
            finish();
        }
    }

    /**
     * Resets the bar first, then tells every listening page, the current one included, to leave
     * edit mode.
     */
    private void exitEditMode() {
        updateCount(false, 0);
        for (int i = 0; i < this.pramAdapter.getCount(); i++) {
            Fragment fragment = this.pramAdapter.getItem(i);
            if (fragment instanceof EditModeListener) {
                ((EditModeListener) fragment).setEditMode(false);
            }
        }
    }

    @Override
    public final void updateCount(boolean mode, int count) {
        this.editMode = mode;
        this.selectedCount = count;
        String strLeft = SkinStoreConstants.DefaultLabels.BACK;
        int colorLeft = Color.parseColor("#494b4f");
        String strTitle = "我的皮肤";
        int colorTitle = Color.parseColor("#494b4f");
        String strRight = "选择";
        int colorRight = Color.parseColor("#3399ff");
        // In edit mode the left label turns to cancel and the right label to delete, which is
        // greyed when nothing is selected. For example, updateCount(true, 2) formats the title
        // with 2 and keeps the delete label in the active color.
        if (mode) {
            if (this.selectedCount > 0) {
                strLeft = "取消";
                colorLeft = Color.parseColor("#3399ff");
                strTitle = String.format(Locale.CHINA, "已选%d个", Integer.valueOf(this.selectedCount));
                colorTitle = Color.parseColor("#494b4f");
                strRight = "删除";
                colorRight = Color.parseColor("#3399ff");
            } else {
                strLeft = "取消";
                colorLeft = Color.parseColor("#3399ff");
                strTitle = "选择皮肤";
                colorTitle = Color.parseColor("#494b4f");
                strRight = "删除";
                colorRight = Color.parseColor("#bfc0c1");
            }
        }
        this.editModeLeft.setText(strLeft);
        this.editModeLeft.setTextColor(colorLeft);
        this.editModeTitle.setText(strTitle);
        this.editModeTitle.setTextColor(colorTitle);
        this.editModeRight.setText(strRight);
        this.editModeRight.setTextColor(colorRight);
        // Runs last, so it overrides the right color set by either branch.
        if (this.nothingToDelete) {
            this.editModeRight.setTextColor(Color.parseColor("#bfc0c1"));
        }
    }

    @Override
    public final int getSkinCount() {
        return this.selectedCount;
    }

    @Override
    public final void setAllChecked(boolean mode) {
        // The current page is skipped, so only the other tab gets the flag; the current fragment
        // is looked up again on each pass.
        for (int i = 0; i < this.pramAdapter.getCount(); i++) {
            Fragment current = this.pramAdapter.getCurrentFragment();
            Fragment fragment = this.pramAdapter.getItem(i);
            if (current != fragment && (fragment instanceof EditModeListener)) {
                ((EditModeListener) fragment).setEditMode(mode);
            }
        }
    }

    @Override
    public final void setSkinCount(int count) {
        // Every call adds one count, since the buffer is emptied whenever it reaches two. For
        // example, counts 0 then 3 sum to 3, so nothingToDelete becomes false; counts 0 then 0
        // make it true.
        if (this.skins.size() < 2) {
            this.skins.add(Integer.valueOf(count));
        }
        // once both tabs reported their counts, grey out delete when both are empty
        if (this.skins.size() == 2) {
            int sum = 0;
            for (Integer num : this.skins) {
                sum += num.intValue();
            }
            this.skins.clear();
            this.nothingToDelete = sum == 0;
            if (this.nothingToDelete) {
                // Only greys the button; a later non-zero sum leaves the color alone until the
                // next updateCount repaints it.
                this.editModeRight.setTextColor(Color.parseColor("#bfc0c1"));
            }
        }
    }
}
