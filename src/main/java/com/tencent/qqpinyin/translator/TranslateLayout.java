/*
 * Lays out an input row made of an edit field, a language button, an OK button, a clear image, a
 * loading view and three divider lines. Child sizes come from fixed base values multiplied by the
 * screen scale factors. onFinishInflate looks the children up by id, so scaleChildren, which
 * refresh also calls, works only after inflation, once those fields are set.
 */
package com.tencent.qqpinyin.translator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.translator.LoadingView;
import com.tencent.qqpinyin.widget.NoMenuEditText;

public class TranslateLayout extends QQRelativeLayout {
    QQRelativeLayout rootLayout;

    NoMenuEditText editText;
    TextView languageButton;
    TextView okButton;
    View editContainer;
    ImageView clearImage;
    LoadingView loadingView;

    View topDivideLine;
    View leftDivideLine;
    View rightDivideLine;

    Context context;

    public TranslateLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TranslateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        rootLayout = this;

        editText = (NoMenuEditText) findViewById(R.id.edit_text);
        languageButton = (TextView) findViewById(R.id.language_btn);
        okButton = (TextView) findViewById(R.id.ok_btn);
        editContainer = findViewById(R.id.edit_container);
        clearImage = (ImageView) findViewById(R.id.clear_img);
        // loadingView, leftDivideLine and rightDivideLine are found through rootLayout, which is
        // this view, so those lookups are the same as calling findViewById directly.
        loadingView = (LoadingView) rootLayout.findViewById(R.id.loading);

        topDivideLine = findViewById(R.id.top_divide_line);
        leftDivideLine = rootLayout.findViewById(R.id.left_divide_line);
        rightDivideLine = rootLayout.findViewById(R.id.right_divide_line);
    }

    public void refresh() {
        scaleChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scaleChildren() {
        // The left and right divider lines are shown only when the floating keyboard is enabled.
        boolean isFloatingKeyboardEnabled=FloatingKeyboardController.isFloatingEnabled();
        if(isFloatingKeyboardEnabled){
            leftDivideLine.setVisibility(VISIBLE);
            rightDivideLine.setVisibility(VISIBLE);
        }else{
            leftDivideLine.setVisibility(GONE);
            rightDivideLine.setVisibility(GONE);
        }

        PointF scale = ScreenScaler.getScreenScale();
        // The smaller of the two scale factors sets every text size, so text never grows faster
        // than the narrower direction.
        float base=Math.min(scale.x,scale.y);
        float wScale;
        float hScale;
        // In landscape without the floating keyboard, the axes swap: widths use scale.y and
        // heights use scale.x. Example: with scale (1.5, 0.8) in that case, wScale is 0.8 and
        // hScale is 1.5, so the root height becomes 132 px and the language button width 91 px.
        if (isFloatingKeyboardEnabled||AppContext.getActiveContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            wScale=scale.x;
            hScale=scale.y;
        }else{
            hScale=scale.x;
            wScale=scale.y;
        }

        // Root
        ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
        // The int casts truncate, so each size is rounded down to a whole pixel.
        rootLayoutParams.height = (int) (hScale * 88);


        // Language Button
        RelativeLayout.LayoutParams languageLayoutParams = (RelativeLayout.LayoutParams) languageButton.getLayoutParams();
        languageLayoutParams.width = (int) (wScale * 114);
        languageLayoutParams.height = (int) (hScale * 62);
        languageLayoutParams.leftMargin = (int) (wScale * 10);
        languageLayoutParams.rightMargin = (int) (wScale * 8);


        // Text sizes are set in pixels from the base factor: 28, 32 and 30 for the language
        // button, OK button and edit field. For example, a base of 0.8 gives 22.4 px for the
        // language button.
        languageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,base*28);

        // Ok Button
        RelativeLayout.LayoutParams okLayoutParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
        okLayoutParams.width = (int) (wScale * 120);

        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,base*32);

        // Edit Container
        RelativeLayout.LayoutParams editContainerLayoutParams = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
        editContainerLayoutParams.topMargin = (int) (hScale * 12);
        editContainerLayoutParams.bottomMargin = (int) (hScale * 14);


        // Edit Text
        RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        // The edit field copies the language button's height, and both its left and right margins
        // take the language button's left margin. This only works because the language values are
        // computed above first.
        editLayoutParams.height = languageLayoutParams.height;
        editLayoutParams.leftMargin = languageLayoutParams.leftMargin;
        editLayoutParams.rightMargin = languageLayoutParams.leftMargin;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, base*30);

        // 清除键
        RelativeLayout.LayoutParams clearImageLayoutParams = (RelativeLayout.LayoutParams) clearImage.getLayoutParams();
        clearImageLayoutParams.width = (int) (wScale * 60);
        clearImageLayoutParams.height = (int) (hScale * 60);

        // The loading view is a square sized from wScale on both sides, and its right margin also
        // uses wScale.
        RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        loadingLayoutParams.width = loadingLayoutParams.height = (int) (wScale * 36);
        loadingLayoutParams.rightMargin = (int) (wScale * 42);
    }
}
