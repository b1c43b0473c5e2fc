/*
 * A toolboard with two tabs backed by UsefulExpressionTask. Tab 0 lists the phrases of the first
 * category, and tab 1 lists recommended texts. The constructor inflates a night or day layout.
 * showPhrasesPanel then binds the views, tab colors and click listeners, loads the categories and
 * shows the starting tab. After that the background and custom-skin tints are applied.
 * refreshTabPanel and refreshRecommendPanel switch which list and container are visible, mark the
 * matching tab selected, and give the list a new PanelPhraseAdapter built from a String array. A
 * red dot drawn by mRingDrawable shows while the task reports a recommendation flag file.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.PanelPhraseAdapter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.task.UsefulExpressionTask;

import java.util.ArrayList;

public class PhrasesBoard extends BaseBoard {

    private TextView[] mPhraseTabs = null;

    /**
     * 0 is the phrase tab; TAB_INDEX_FESTIVIAL (1) is the recommendation tab.
     */
    private int mCurrentTabIndex = 0;
    /**
     * Reset to 0 when it is past the end of the recommendation list.
     */
    private int mCurrentFestivalIndex = 0;

    private InputConnection inputConnection = null;
    /**
     * Category Bundles from the task; each holds a "cid" used to fetch contents and a "cname" used
     * as the tab label.
     */
    private ArrayList mPhraseArrayList = null;
    ArrayList mPhreaseContentArrayList = null;
    ArrayList mFestivalContentArrayList = null;
    PanelPhraseAdapter mPanelPhraseAdapter = null;
    PanelPhraseAdapter mPanelRecommendAdapter = null;
    UsefulExpressionTask mPhreaseTask = null;
    ListView mPhrasesListView = null;
    ListView mFestivalPhraseContent = null;

    View mViewflipper_festival = null;
    View mViewflipper_ph = null;
    TextView mRedPoint = null;

    /**
     * ARGB tab text colors used by getDefaultColorRes.
     */
    int TEXT_COLOR_SELECTED = 0xFF258BFD;// for default skin
    int TEXT_COLOR_UNSELECTED = 0xFF44484D;//for default skin

    int TEXT_NIGHT_COLOR_UNSELECTED = 0xFFBBC3D0;//for night skin


    final int TAB_INDEX_FESTIVIAL = 1;

    /**
     * Paints the red dot behind mRedPoint: a filled circle of radius 6 times the smaller scale
     * factor, centered in its bounds. For example, a factor of 1.5 gives a radius of 9.
     */
    private Drawable mRingDrawable = new Drawable() {

        private Paint mPainter = new Paint();

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int arg0) {
        }

        @Override
        public void setColorFilter(ColorFilter arg0) {
        }

        @Override
        public void draw(Canvas canvas) {
            float factor = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
            float r = 6 * factor;
            float x = getBounds().exactCenterX();
            float y = getBounds().exactCenterY();
            mPainter.setAntiAlias(true);
            mPainter.setStyle(Paint.Style.FILL);
            // Both gradient stops have the same color, so the circle is a flat fill.
            RadialGradient shader = new RadialGradient(x, y, r, new int[]{0xFFFE3D3D,
                    0xFFFE3D3D}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            mPainter.setShader(shader);
            canvas.drawCircle(x, y, r, mPainter);

        }
    };

    public PhrasesBoard(ToolboardManager toolboardManager, IQSParam qsParam) {
        super(3, toolboardManager, qsParam);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // mView must be inflated before showPhrasesPanel, which looks up every child view from it.
        if (ToolboardConst.isNightSkin()) {
            mView = inflater.inflate(R.layout.phrases_board_night, null);
        } else {
            mView = inflater.inflate(R.layout.phrases_board, null);
        }

        init();
        // Starts on tab 0 with recommendation index 0.
        showPhrasesPanel(0, 0);

        initBackground();

        updateForColorfulSkin();
    }

    private int[] getColorRes() {
        int[] resIds = null;
        // Wallpaper skins win first, then colorful skins (bordered or not), then the default
        // colors. Each choice returns {selected color, unselected color}.
        resIds = isWallpaperSkin()
                ? getWallpaperRes()
                : isColorfulSkin()
                        ? (isColorfulSkinBorder() ? getColorfulBorderRes()
                                : getColorfulUnborderRes()) : getDefaultColorRes();
        return resIds;
    }

    private ColorStateList getColorStateList() {
        int[] resIds = getColorRes();
        ColorStateList colors = null;
        // ColorStateList uses the first state set that matches. A pressed or selected tab gets
        // resIds[0]. An unselected tab that is not pressed falls through to the third entry and
        // gets resIds[1].
        int[][] states = new int[][] { new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_selected }, new int[] { -android.R.attr.state_pressed },
                new int[] { -android.R.attr.state_selected } };
        int[] textcolor = new int[] {  resIds[0], resIds[0], resIds[1], resIds[1] };
        colors = new ColorStateList(states, textcolor);
        return colors;
    }

    /**
     * On bordered colorful skins the selected text takes the skin background color, and unselected
     * text takes the font color.
     */
    private int[] getColorfulBorderRes() {
        int [] rest = new int[2];
        rest[0] = getSkinBackgroundColor();
        rest[1] = getFontColor();
        return rest;
    }
    private int[] getColorfulUnborderRes() {
        int [] rest = new int[2];
        rest[0] = getFontColor();;
        // The unselected color is the font color passed through changeColorAlpha with 0.4.
        rest[1] = CustomerSkinUtil.changeColorAlpha(rest[0], 0.4f);
        return rest;
    }
    private int[] getDefaultColorRes() {
        int [] rest = new int[2];

        // When isDefaultSkin is false, the unselected text switches to the night gray; the
        // selected blue is the same in both cases.
        if (ToolboardConst.isDefaultSkin) {
            rest[0] = TEXT_COLOR_SELECTED;
            rest[1] = TEXT_COLOR_UNSELECTED;
        } else {
            rest[0] = TEXT_COLOR_SELECTED;
            rest[1] = TEXT_NIGHT_COLOR_UNSELECTED;

        }
        return rest;
    }

    private int[] getWallpaperRes() {
        int [] rest = new int[2];
        rest[0] = getFontColor();;
        // The unselected color is a fixed gray passed through changeColorAlpha with 0.8, whatever
        // the skin's font color is.
        rest[1] = CustomerSkinUtil.changeColorAlpha(0xFF8B8B8B, 0.8f);
        return rest;
    }

    /**
     * Switches to the recommendation tab by hiding the phrase container, phrase list and red dot
     * and selecting tab 1. The view switch happens before the data check, so with a null or empty
     * list the tab still shows, and the festival list keeps whatever adapter it had.
     */
    final void refreshRecommendPanel() {
        mCurrentTabIndex = TAB_INDEX_FESTIVIAL;
        mViewflipper_ph.setVisibility(View.GONE);
        mPhrasesListView.setVisibility(View.GONE);
        mRedPoint.setVisibility(View.GONE);
        mPhraseTabs[0].setSelected(false);
        mPhraseTabs[1].setSelected(true);
        mViewflipper_festival.setVisibility(View.VISIBLE);
        mFestivalContentArrayList = mPhreaseTask.getRecommendTexts();
        if (mFestivalContentArrayList == null || mFestivalContentArrayList.size() == 0) {
            return;
        }
        // Clamps the stored index when the recommendation list has shrunk.
        if (mCurrentFestivalIndex >= mFestivalContentArrayList.size()) {
            mCurrentFestivalIndex = 0;
        }

        String[] phreaseContent = new String[mFestivalContentArrayList.size()];
        for (int i = 0; i < mFestivalContentArrayList.size(); i++) {
            phreaseContent[i] = (String)mFestivalContentArrayList.get(i);
        }

        // The list gets a fresh adapter on each refresh instead of updating the old one.
        mPanelRecommendAdapter = new PanelPhraseAdapter(mQSParam.getContext(), mQSParam.getPlatform(),
                mQSParam.getNotify(), phreaseContent, mToolboardManager, false,
                2);
        mFestivalPhraseContent.setAdapter(mPanelRecommendAdapter);
    }

    final void refreshTabPanel(int nTabPage) {

        // A pending red point reloads the recommendation and shows the dot; otherwise the dot
        // is hidden.
        if (mPhreaseTask.hasRecFlagFile()) {
            mPhreaseTask.loadRecommend();
            mRedPoint.setVisibility(View.VISIBLE);
        } else {
            mRedPoint.setVisibility(View.GONE);
        }
        // nTabPage indexes the category list, so it must be below its size. The contents Bundle's
        // "list" holds Bundles whose "content" strings become the rows.
        int cid = ((Bundle)mPhraseArrayList.get(nTabPage)).getInt("cid");
        Bundle result = mPhreaseTask.getContentsBundle(cid);
        mPhreaseContentArrayList = (ArrayList)result.get("list");

        String[] phreaseContent = new String[mPhreaseContentArrayList.size()];
        for (int i = 0; i < mPhreaseContentArrayList.size(); i++) {
            phreaseContent[i] = ((Bundle)mPhreaseContentArrayList.get(i)).getString("content");
        }

        mPanelPhraseAdapter = new PanelPhraseAdapter(mQSParam.getContext(), mQSParam.getPlatform(),
                mQSParam.getNotify(), phreaseContent, mToolboardManager, true,
                1);
        mPhrasesListView.setAdapter(mPanelPhraseAdapter);

        mPanelPhraseAdapter.notifyDataSetChanged();

        // Exactly one tab ends up selected, which drives the tab text colors through the
        // ColorStateList.
        for (int i = 0; i < mPhraseTabs.length; i++) {
            if (nTabPage == i) {
                mPhraseTabs[i].setSelected(true);
            } else {
                mPhraseTabs[i].setSelected(false);
            }
        }
        mCurrentTabIndex = nTabPage;

        // Shows the phrase list and container and hides the recommendation container, the reverse
        // of refreshRecommendPanel.
        mPhrasesListView.setVisibility(View.VISIBLE);

        mViewflipper_festival.setVisibility(View.GONE);

        mViewflipper_ph.setVisibility(View.VISIBLE);

    }


    /**
     * Requires at least one category, since the first one's name labels tab 0; tab 1 keeps its
     * layout text.
     */
    private void setCategory() {
        Bundle clist = mPhreaseTask.getCategoriesBundle();
        mPhraseArrayList = (ArrayList)clist.get("list");
        mPhraseTabs[0].setText(((Bundle)mPhraseArrayList.get(0)).getString("cname"));
        mPhraseTabs[0].setVisibility(View.VISIBLE);
        mPhraseTabs[1].setVisibility(View.VISIBLE);
    }

    /**
     * Shows the phrases panel (常用语面板).
     * nPage is the tab index to show, nHour the index of the current recommended phrase.
     */
    private void showPhrasesPanel(int nPage, int nHour) {
        mCurrentTabIndex = nPage;
        mCurrentFestivalIndex = nHour;
        inputConnection = mQSParam.getPlatform().getService().getCurrentInputConnection();

        mFestivalPhraseContent = (ListView)mView.findViewById(R.id.festival_phrases_content);
        mViewflipper_festival = mView.findViewById(R.id.viewflipper_festival);
        mViewflipper_ph = mView.findViewById(R.id.viewflipper_ph);

        mPhraseTabs = new TextView[2];
        mPhraseTabs[0] = (TextView)mView.findViewById(R.id.phrases_tab_0);
        mPhraseTabs[1] = (TextView)mView.findViewById(R.id.phrases_tab_1);

        // Both tabs share one ColorStateList, so only their selected and pressed state sets their
        // color.
        ColorStateList cstiListTextColor = getColorStateList();

        mPhraseTabs[0].setTextColor(cstiListTextColor);
        mPhraseTabs[1].setTextColor(cstiListTextColor);

        mPhrasesListView = (ListView)mView.findViewById(R.id.phrases_listview);

        mPhraseTabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tab click plays the key sound before switching panels.
                mSoundManager.playSoundOfKeyPress(true, null, 5);
                refreshTabPanel(0);
            }
        });
        mPhraseTabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSoundManager.playSoundOfKeyPress(true, null, 5);
                refreshRecommendPanel();
                DataLogger.getInstance().log(DataLogger.PHRASE_RECOMMEND_TAB_CLICK_COUNT);
            }
        });

        // The task is created only once and reused if showPhrasesPanel runs again.
        if (mPhreaseTask == null) {
            mPhreaseTask = new UsefulExpressionTask(mQSParam.getContext(), null);
        }

        mRedPoint = (TextView)mView.findViewById(R.id.red_point);
        mRedPoint.setBackgroundDrawable(mRingDrawable);

        // Categories must load before refreshTabPanel, which reads mPhraseArrayList.
        setCategory();
        if (mCurrentTabIndex == TAB_INDEX_FESTIVIAL) {
            refreshRecommendPanel();
        } else {
            refreshTabPanel(mCurrentTabIndex);
        }

    }
    
    /**
     * On custom skins the two divider views are tinted with the font color passed through
     * changeColorAlpha with 0.8.
     */
    private void updateForColorfulSkin() {
        if (isCustomSkin()) {
            int skinborderPaint = CustomerSkinUtil.changeColorAlpha(getFontColor(),
                    0.8f);
            mView.findViewById(R.id.line).setBackgroundColor(skinborderPaint);
            mView.findViewById(R.id.red_line).setBackgroundColor(skinborderPaint);
        }
        
    }
}
