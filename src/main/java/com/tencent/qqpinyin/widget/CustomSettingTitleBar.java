/*
 * Builds a settings title bar from an inflated layout holding a back icon, a title, an inner root
 * view and a bottom divider. The constructor reads the title and a hide-back flag from XML
 * attributes before calling initView, so initView sees both values. bindScorllView links a
 * ListView's scroll position to the divider, hiding it only while the list rests at its very top,
 * and showDividedLine does the switch.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class CustomSettingTitleBar extends RelativeLayout {
    private TextView mTvTitle;
    private ImageView mIvBack;
    /**
     * 标题
     */
    private String mTitleStr;
    /**
     * 是否删除返回键
     */
    private boolean mDeleteLeftBackButton;
    private Context mContext;
    private View mRootView;
    private View mDiviedLine;

    public CustomSettingTitleBar(Context context) {
        this(context, null);
    }

    public CustomSettingTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are read by raw index, 0 for the hide-back flag and 1 for the title, so they
        // depend on the declaration order in the custom_setting_title_bar styleable.
        TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.custom_setting_title_bar);
        if(typeArr != null) {
            mTitleStr = typeArr.getString(1);
            mDeleteLeftBackButton = typeArr.getBoolean(0, false);
            typeArr.recycle();
        }
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Passing this as root attaches the layout to the bar itself, so the returned view is this
        // and the lookups below search its children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_setting_titlebar,
                this);
        mIvBack = view.findViewById(R.id.iv_titlebar_back);
        if (mDeleteLeftBackButton) {
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
            mIvBack.setVisibility(View.INVISIBLE);
        }
        mTvTitle = view.findViewById(R.id.tv_titlebar_title);
        mRootView = view.findViewById(R.id.root);
        mDiviedLine= view.findViewById(R.id.titlebar_divider_line);
        mTvTitle.setText(mTitleStr);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public ImageView getIvBack() {
        return mIvBack;
    }

    /**
     * Only a ListView is handled; any other view is ignored, and the listener set here takes the
     * list's single scroll listener slot.
     */
    public void bindScorllView(final View v) {
        if(v instanceof ListView) {
            ((ListView)(v)).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean iNeedShowDivideLine = true;
                    // The divider hides only when item 0 is first and its top edge sits at 0, that
                    // is, the list is fully at its start; any scroll away shows it.
                    if (0 == firstVisibleItem) {
                        final View firstChildView = ((ListView) (v)).getChildAt(0);
                        if (firstChildView != null && firstChildView.getTop() == 0) {
                            iNeedShowDivideLine = false;
                        }
                    }
                    showDividedLine(iNeedShowDivideLine);
                }
            });
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inflated root child, not the bar view itself.
        mRootView.setBackgroundColor(color);
    }

    public void showDividedLine(boolean iShow) {
        int targetVisivility = iShow? View.VISIBLE: View.GONE;
        // onScroll fires often, so visibility is changed only when it differs.
        if(mDiviedLine.getVisibility() != targetVisivility) {
            mDiviedLine.setVisibility(targetVisivility);
        }
    }
}
