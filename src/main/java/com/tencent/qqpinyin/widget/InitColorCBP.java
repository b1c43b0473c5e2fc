/*
 * A Preference that records, once per process, the default text colour of the title view it is
 * first bound to, and exposes it through a static getter. Until the first bind, the getter returns
 * white.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class InitColorCBP extends Preference {

    /**
     * Shared by every instance, so only the first bound preference sets the colour; later bindings
     * never change it.
     */
    public static boolean sInitialized = false;

    public static int sSummaryColor = Color.WHITE;

    public InitColorCBP(Context context) {
        super(context);
    }

    public InitColorCBP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitColorCBP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        if (!sInitialized) {
            sSummaryColor = getSummaryColor(view);
            sInitialized = true;
        }
    }

    /**
     * 获取默认的SummaryColor
     */
    private int getSummaryColor(View view) {
        // The colour comes from the title view; when that view or its colour list is absent, white
        // is returned.
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        if (tv != null) {
            ColorStateList csl = tv.getTextColors();
            if (csl != null) {
                return csl.getDefaultColor();
            }
        }
        return Color.WHITE;
    }


    public static int getSummaryColor() {
        return sSummaryColor;
    }

}
