/*
 * RadioGroup for custom-skin tabs that registers itself as its own checked-change listener after
 * inflation and again whenever a tab listener is supplied. It also keeps an optional
 * OnCustomSkinTabSelectedListener reference.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CustomSkinTabGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private int mCheckedViewId;
    private static final String TAG = "CustomSkinTabGroup";
    private OnCustomSkinTabSelectedListener mListener;

    public CustomSkinTabGroup(Context context) {
        super(context , null);
    }

    public CustomSkinTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        this.setOnCheckedChangeListener(this);
        super.onFinishInflate();
    }

    public void setOnTabSelectedListener(OnCustomSkinTabSelectedListener listener) {
        this.mListener = listener;
        // RadioGroup holds a single OnCheckedChangeListener. Registering this group again replaces
        // any other listener installed since inflation.
        this.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 选中变化时不通知监听器
    }

    public interface OnCustomSkinTabSelectedListener {

        void onTabSelected(int checkedId);
    }
}
