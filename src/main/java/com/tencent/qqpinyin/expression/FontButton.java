/*
 * A soundless Button that shows a glyph built from a hexadecimal code point in a given typeface,
 * and also stores a second hex code, a category text and an integer id. Its layout is wrap-content
 * until updateHeight sets a fixed size and text size from one height. setColors installs a rounded
 * background that is drawn only while the button is pressed.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class FontButton extends Button
{
    private String normalTxt;
    private int mOrgColor;
    private String selTxt;
    private Context context;
    private int mId;
    private String cateTxt;
    private int bg;
    /**
     * Static and shared by all instances; 0 is fully transparent, so new buttons start with no
     * visible background.
     */
    private static int mBgColor = 0;
    private int mHeight;
    /**
     * Index 0 matches the pressed state. setColors adds only that entry, so the button has no
     * background when it is not pressed.
     */
    private static final int[][] state = { { android.R.attr.state_pressed },
            { -android.R.attr.state_pressed } };
    private static final int ROUND_RECT_RADII = 5;

    public FontButton(Context context, String normalTxt, String selTxt, String cateTxt,
            Typeface typeface, int id)
    {
        super(context);

        this.context = context;
        mId = id;
        this.normalTxt = normalTxt;
        this.selTxt = selTxt;
        this.cateTxt = cateTxt;

        setText(getNormalTxt());
        setTypeface(typeface);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(mBgColor);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setSoundEffectsEnabled(false);
    }

    public FontButton(Context context, String normalTxt, String selTxt, String cateTxt,
            Typeface typeface, int backGoundId, int id)
    {
        this(context, normalTxt, selTxt, cateTxt, typeface, id);
        // The background id is stored after the main constructor has run; nothing in this class
        // applies it.
        this.bg = backGoundId;
    }

    public int getButtonHeight()
    {
        return mHeight;
    }

    public String getCateTxt()
    {
        return cateTxt;
    }

    public int getDataId()
    {
        return mId;
    }

    public String getFontTypeText(String str)
    {
        // Parses str as a hex code point, for example "41" gives "A". Non-hex input throws
        // NumberFormatException, so the constructor fails if normalTxt is not hex.
        char res[] = Character.toChars(Integer.parseInt(str, 16));
        String reStr = new String(res);
        return reStr;
    }

    public String getNormalTxt()
    {
        return getFontTypeText(normalTxt);
    }

    public String getSelTxt()
    {
        return getFontTypeText(selTxt);
    }

    public void setColors(int fontColor, int bgColor, int selBgColor)
    {
        setTextColor(fontColor);
        StateListDrawable bg = new StateListDrawable();
        ShapeDrawable shape_pressed = new ShapeDrawable(new RoundRectShape(new float[] {
                ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII,
                ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII }, null,
                null));
        shape_pressed.getPaint().setColor(selBgColor);
        bg.addState(state[0], shape_pressed);

        setBackgroundDrawable(bg);
    }

    public void setNormalTxt(String normalTxt)
    {
        this.normalTxt = normalTxt;
    }

    public void setSelTxt(String selTxt)
    {
        this.selTxt = selTxt;
    }

    public void updateHeight(int height)
    {
        mHeight = height;
        // The text size is half the height in pixels, for example height 60 gives 30 px text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight * 1 / 2);
        setGravity(Gravity.CENTER);

        // The width is 19/20 of the height in integer math, for example 60 gives 57; id 100 gets a
        // width equal to its height instead.
        int width = (int) (mHeight * 19 / 20);

        if (mId == 100)
            width = mHeight;

        setLayoutParams(new LinearLayout.LayoutParams(width, mHeight));
        invalidate();
    }

}
