/*
 * Builds the phrase toolboard panel with two tabs: tab 0 lists the phrases of the first category
 * from UsefulExpressionTask, and tab 1 lists its recommended texts, each in its own ListView
 * through a PanelPhraseAdapter. The constructor inflates the layout, then initPanel() sets up a
 * dismissible tip bar that leads to the quick phrase board, and setupViews() finds views, wires
 * the tab clicks and opens tab 0. showCategory() and isSupportedType() switch tabs by swapping
 * visibility, selection and adapters, and both keep currentTab in step. Colors come from the
 * active theme, or from a fixed palette when the default skin is active.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.PanelPhraseAdapter;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;

public class PhrasePanel extends BaseBoardPanel {
    /**
     * Two tab labels: index 0 is the category tab and index 1 the recommended-text tab.
     * showCategory() loops over both to set the selection.
     */
    private TextView[] tabViews = null;
    /**
     * Index of the open tab: 1 means the recommended-text tab, and any other value is a category
     * index.
     */
    private int currentTab = 0;
    /**
     * Position within the recommended texts; reset to 0 when it lies past the end of a newly
     * loaded list.
     */
    private int currentIndex = 0;

    private ArrayList<Bundle> categories = null;
    ArrayList<Bundle> phrases = null;
    ArrayList<String> festivalPhrases = null;
    PanelPhraseAdapter phraseAdapter = null;
    PanelPhraseAdapter festivalAdapter = null;
    UsefulExpressionTask phraseTask = null;

    ListView phraseList = null;
    ListView festivalList = null;
    View festivalFlipper = null;
    View phraseFlipper = null;
    View tipContainer;
    TextView redPoint = null;

    int selectedColor = 0xff258bfd;
    int normalColor = 0xff44484d;
    final int kind = 1;

    /**
     * The layout must be inflated before initPanel(), because hideBoard() looks up its views in
     * panelView. setupViews(0, 0) opens tab 0. Divider colors are applied only when a theme
     * exists.
     */
    public PhrasePanel(ToolboardManager boardListener, SkinComponents skinHost) {
        // Field initializers such as redPointDrawable have run by the time super() returns, so
        // setupViews() below can use them.
        super(3, boardListener, skinHost);
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_phrase, null);
        initPanel();
        setupViews(0,0);
        if (theme != null)
            showBoard();
    }

    @Override
    public void initPanel() {
        super.initPanel();
        hideBoard();
    }

    private void hideBoard() {
        // Flag 18 is set by the close button. Once it is set, the tip bar is left as the layout
        // has it, and no listeners or colors are applied.
        if (SettingsManager.getInstance().isFlagSet(18)) {
            return;
        }
        ImageView closeBtn = (ImageView) panelView.findViewById(R.id.close_btn);
        closeBtn.setColorFilter(NightModeFilter.getColorFilter());
        TextView tipText = (TextView) panelView.findViewById(R.id.tip_text);
        TextView quickEntryText = (TextView) panelView.findViewById(R.id.go_to_quick_phrase_board);
        tipContainer = panelView.findViewById(R.id.tip_container);
        tipContainer.setVisibility(View.VISIBLE);
        quickEntryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boardListener.dismissBoard();
                QuickPhraseManager.getInstance().setSelectedIndex(3);
                boardListener.openBoard(21, false, false);

                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b819");
                com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c14"});

            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisting flag 18 keeps the tip hidden for every later panel, not only this
                // one.
                SettingsManager.getInstance().setFlag(18, true);
                tipContainer.setVisibility(View.GONE);

                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b818");
            }
        });

        int tipColor;
        int quickEntryColor;
        int quickEntryBgColor;
        int quickEntryPressedColor;
        // The corner radius scales with the screen and is truncated to an int. For example, it is
        // 24 at scale 1.0 and 30 at 1.25.
        int corner = (int) (24 * ScreenScaler.getMinScale());

        // Default skin: a fixed blue palette passed through the night-mode tint. While pressed,
        // the fill turns a darker blue and the text turns half-transparent white.
        if (BoardSwitches.isDefaultSkinActive()) {
            tipColor = 0x1A3399FF;
            quickEntryColor = NightModeFilter.tintColor(0xffffffff);
            quickEntryPressedColor = NightModeFilter.tintColor(0x7fffffff);
            quickEntryBgColor = NightModeFilter.tintColor(0xff3399ff);
            int quickEntryBgPressedColor = NightModeFilter.tintColor(0xff2e89e5);
            quickEntryText.setTextColor(ColorBlendUtils.createPressedColorStateList(quickEntryColor, quickEntryPressedColor));
            StateListDrawable quickEntryBg = DrawableFactory.createPressedSelectedCheckedSelector(
                    DrawableFactory.createRoundedRect(quickEntryBgColor, corner),
                    DrawableFactory.createRoundedRect(quickEntryBgPressedColor, corner)
            );
            DeprecatedViewHelper.setBackground(quickEntryText, quickEntryBg);
        } else {
            // Other skins derive every color from the theme's base color, so this branch needs a
            // non-null theme.
            int baseColor;
            if (theme.isCustomSkin()) {
                baseColor = theme.getBaseColor();
                quickEntryColor = theme.getTextColor();
            } else if (theme.isRemoteSkin()) {
                baseColor = theme.getBaseColor();
                // Remote skins get white text when the base color is more than 60 away from white,
                // and translucent black otherwise, so the label stays readable on light bases.
                quickEntryColor = NightModeFilter.tintColor(ColorBlendUtils.colorDistance(baseColor, 0xffffffff) > 60 ? 0xffffffff : 0xb2000000);
            } else {
                baseColor = theme.getBaseColor();
                quickEntryColor = SkinManager.getInstance().getSkinConfig().getNormalColor();
            }
            quickEntryBgColor = baseColor;
            quickEntryPressedColor = baseColor;
            // The tip background uses the base color with its alpha scaled by 0.15. The pressed
            // fill below scales it by 0.5.
            tipColor = ColorBlendUtils.multiplyAlpha(baseColor, 0.15f);
            quickEntryText.setTextColor(quickEntryColor);
            StateListDrawable quickEntryBg = DrawableFactory.createPressedSelectedCheckedSelector(
                    DrawableFactory.createRoundedRect(quickEntryBgColor, corner),
                    DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(quickEntryPressedColor, 0.5f), corner)
            );
            DeprecatedViewHelper.setBackground(quickEntryText, quickEntryBg);
        }
        tipContainer.setBackgroundColor(tipColor);
        // The tip text and the close icon take the button fill color, so the whole bar matches.
        tipText.setTextColor(quickEntryBgColor);
        closeBtn.setImageDrawable(BitmapHelper.createResourceDrawable(context, R.drawable.phrase_tip_close, quickEntryBgColor));
    }

    @Override
    protected void applyBackground(Drawable drawable) {
        // Guards against a call that comes before the constructor has inflated panelView.
        if (panelView != null) {
            DeprecatedViewHelper.setBackground(
                    panelView.findViewById(R.id.v_phrease_board_bg), drawable);
        }
    }

    private void showBoard() {
        setDividerColor(theme.getDividerColor());
    }

    private void setDividerColor(int color) {
        View divider = panelView.findViewById(R.id.my_tv_line);
        divider.setBackgroundColor(color);
        divider = panelView.findViewById(R.id.devide_line);
        divider.setBackgroundColor(color);
    }

    private ColorStateList initTitleBar() {
        int color[] = getTitle();
        // ColorStateList uses the first row that matches: pressed or selected gives the active
        // color, otherwise the inactive one. Example: a selected tab that is not pressed matches
        // row 2 and is drawn active, even though it would also match row 3.
        int[][] states = new int[][]{
                new int[] {android.R.attr.state_pressed},    // pressed
                new int[] {android.R.attr.state_selected},   // selected
                new int[] {-android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_selected},
        };
        ColorStateList textc = new ColorStateList(states, new int[]{
                color[0],
                color[0],
                color[1],
                color[1],
        });

        return textc;
    }

    private int[] getTitle() {
        // Without a theme both entries stay 0, which is fully transparent, so the tab labels draw
        // invisible.
        int[] color = new int[2];
        if (theme != null) {
            color[0] = theme.getActiveColor();
            color[1] = theme.getInactiveColor();
        }
        return color;
    }

    private void isSupportedType() {
        // Opens tab 1: hides the category list and the red point, selects the second tab and shows
        // the recommended texts.
        currentTab = 1;
        phraseFlipper.setVisibility(View.GONE);
        phraseList.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
        tabViews[0].setSelected(false);
        tabViews[1].setSelected(true);
        festivalFlipper.setVisibility(View.VISIBLE);
        festivalPhrases = phraseTask.getRecommendTexts();
        // With no texts the method stops after the tab switch, and festivalList keeps whatever
        // adapter it already had.
        if (festivalPhrases == null || festivalPhrases.size() == 0) {
            return;
        }
        if (this.currentIndex >= festivalPhrases.size()) {
            this.currentIndex = 0;
        }

        // The adapter takes an array, so the texts are copied in order. Its last two arguments
        // (false, 2) differ from the category tab's (true, 1).
        String[] list = new String[festivalPhrases.size()];

        for (int i = 0; i < festivalPhrases.size(); i++) {
            list[i] = festivalPhrases.get(i);
        }
        festivalAdapter = new PanelPhraseAdapter(theme, skinHost,
                list, boardListener, false, 2);
        festivalList.setAdapter(festivalAdapter);
    }

    private void showCategory(int index) {
        // When the task finds its recommendation flag file, it loads the recommendations and shows
        // the red point. The point is hidden again whenever tab 1 is opened.
        if (phraseTask.hasRecFlagFile()) {
            phraseTask.loadRecommend();
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
        // index selects both a category and a tab, so it must be valid for categories and for
        // tabViews (0 or 1).
        int cid = categories.get(index).getInt("cid");
        phrases = (ArrayList<Bundle>) phraseTask.getContentsBundle(cid).get("list");
        String[] list = new String[phrases.size()];

        for (int i = 0; i < phrases.size(); i++) {
            list[i] = phrases.get(i).getString("content");
        }

        phraseAdapter = new PanelPhraseAdapter(theme, skinHost, list,
                boardListener, true, 1);
        phraseList.setAdapter(phraseAdapter);
        phraseAdapter.notifyDataSetChanged();

        // Exactly one tab ends up selected: the one at index.
        for (int i = 0; i < tabViews.length; i++) {
            if (index == i) {
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setSelected(false);
            }
        }
        currentTab = index;
        // Showing phraseFlipper and hiding festivalFlipper undoes what isSupportedType() set.
        phraseList.setVisibility(View.VISIBLE);
        festivalFlipper.setVisibility(View.GONE);
        phraseFlipper.setVisibility(View.VISIBLE);
    }

    private void setupViews(int defaultPage, int secondDefault) {
        // Both start values are saved before any view lookup. currentTab decides at the end which
        // tab opens, and currentIndex is clamped later by isSupportedType().
        currentTab = defaultPage;
        currentIndex = secondDefault;

        festivalList = (ListView) panelView.findViewById(R.id.phrase_festival_content);
        festivalFlipper = panelView.findViewById(R.id.viewflipper_festival);
        phraseFlipper = panelView.findViewById(R.id.viewflipper_ph);
        tabViews = new TextView[2];
        tabViews[0] = (TextView) panelView.findViewById(R.id.usual);
        tabViews[1] = (TextView) panelView.findViewById(R.id.bless);

        // Both tabs share one ColorStateList, so selection alone decides their colors.
        ColorStateList colorList = initTitleBar();
        tabViews[0].setTextColor(colorList);
        tabViews[1].setTextColor(colorList);

        phraseList = (ListView) panelView.findViewById(R.id.list_ph1);

        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory(0);
                sendSkinCommand(null);
            }
        });

        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSupportedType();
                sendSkinCommand(null);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b79");
            }
        });
        // The task is created once and kept across setupViews() calls.
        if (phraseTask == null) {
            phraseTask = new UsefulExpressionTask(skinHost.getContext(), null);
        }
        redPoint = (TextView) panelView.findViewById(R.id.phrase_red_point);
        redPointDrawable.setColorFilter(NightModeFilter.getColorFilter());
        DeprecatedViewHelper.setBackground(redPoint, redPointDrawable);
        // Categories must load before a tab opens, because showCategory() reads their cid.
        loadCategories();
        // A currentTab of 1 opens the recommended texts; any other value opens that category.
        if (currentTab == 1) {
            isSupportedType();
        } else {
            showCategory(currentTab);
        }
    }

    private void loadCategories() {
        // The task's bundle must hold a non-empty "list". The first category names tab 0, while
        // tab 1 keeps its layout text.
        categories = (ArrayList<Bundle>) phraseTask.getCategoriesBundle()
                .get("list");
        tabViews[0].setText(categories.get(0).getString("cname"));
        tabViews[0].setVisibility(View.VISIBLE);
        tabViews[1].setVisibility(View.VISIBLE);
    }

    /**
     * Red dot drawn behind the red point view: a filled circle at the center of the bounds with a
     * radius of 6 times the min scale (9 px at 1.5). Alpha and color filters passed in are not
     * kept; draw() applies the current night-mode filter itself each time.
     */
    private Drawable redPointDrawable = new Drawable() {

        private Paint paint = new Paint();

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void draw(Canvas canvas) {
            float radius = ScreenScaler.getMinScale() * 6;
            float centerX = getBounds().exactCenterX();
            float centerY = getBounds().exactCenterY();


            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColorFilter(NightModeFilter.getColorFilter());

            // Both gradient stops use the same color, so the circle is a flat fill.
            Shader shader = new RadialGradient(centerX, centerY, radius,
                    new int[] { 0xfffe3d3d,
                            0xfffe3d3d }, new float[] { 0, 1 },
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);

            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    };

}
