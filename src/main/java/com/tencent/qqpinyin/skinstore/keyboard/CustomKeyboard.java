/*
 * Builds an Android Keyboard whose rows and keys take extra attributes from a custom styleable and
 * scale their sizes with AutoLayoutResolver. The base Keyboard constructor parses the layout and
 * calls the overridden factory methods, so CustomRow and CustomKey read their own attributes as
 * each row and key is created. Afterwards a second pass over the same XML reads one flag from the
 * root Keyboard tag. A CustomKey can report presses to an OnKeyPressListener, except for a few key
 * types.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.Xml;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;

/**
 * Keyboard whose rows and keys read extra attributes from R.styleable.CustomerKeyboard.
 * Their sizes are scaled through AutoLayoutResolver.
 */
public class CustomKeyboard extends Keyboard {
    /**
     * Set from attribute index 0 of the root Keyboard tag after the base layout is built; stays
     * false if that tag lacks it or parsing fails.
     */
    public boolean isCustomerKeyboard;

    public CustomKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        parseKeyboardAttributes(context, xmlLayoutResId);
    }


    /**
     * Re-reads the whole layout XML from the start, since the base constructor's parser has
     * already been consumed; only the Keyboard start tag is inspected and any exception is printed
     * and swallowed.
     */
    private void parseKeyboardAttributes(final Context ctx, int xmlLayoutResId) {
        XmlResourceParser parser = ctx.getResources().getXml(xmlLayoutResId);
        final Resources res = ctx.getResources();
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.CustomerKeyboard);

                        isCustomerKeyboard =  a.getBoolean(0, false);
                        a.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Row createRowFromXml(Resources res, XmlResourceParser parser) {
        return new CustomRow(res, this, parser);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new CustomKey(res, parent, x, y, parser);
    }

    /**
     * Receives a CustomKey when it becomes pressed, for key types not excluded in onPressed.
     */
    public interface OnKeyPressListener {
        void onKeyPressed(CustomKey key);
    }

    public static class CustomRow extends Keyboard.Row {
        public String layoutName;

        public CustomRow(Resources res, Keyboard parent, XmlResourceParser parser) {
            super(res, parent, parser);
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.CustomerKeyboard);
            // Row height, width and vertical gap come from indices 17, 18 and 19, each 0 when
            // absent; index 6 picks width-based scaling for the height.
            int v = (int) a.getDimensionPixelSize(17, 0);
            int w = (int) a.getDimensionPixelSize(18, 0);
            int g = (int) a.getDimensionPixelSize(19, 0);
            boolean scaled = a.getBoolean(6, false);

            layoutName = a.getString(16);
            a.recycle();

            // The vertical gap is always replaced by the scaled value, even when the attribute is
            // absent and g is 0.
            verticalGap = AutoLayoutResolver.scaleHeight(g);
            // The base row defaults are only replaced for positive sizes; when the scaled flag is
            // set, height follows the width ratio instead of the height ratio.
            if (v > 0) {
                defaultHeight = scaled ? AutoLayoutResolver.scaleWidth((float) v) : AutoLayoutResolver.scaleHeight(v);
            }
            if (w > 0) {
                defaultWidth = AutoLayoutResolver.scaleHeight(w);
            }
        }
    }

    public static class CustomKey extends Keyboard.Key {
        public String keyName;

        public int keyType;

        public Drawable normalIcon;
        public Drawable pressedIcon;
        public Drawable icon;

        public String hintText;
        public String subLabel;
        public String altLabel;
        public String secondLabel;
        public String tag;

        public Rect hitPadding = new Rect();

        private OnKeyPressListener listener;
        public Drawable disabledIcon;
        /** The skin background of a key of type 0 to 5, set by the view from the key skin. */
        public Drawable background;

        /**
         * After the base Key constructor, re-reads the key's attributes from the custom styleable
         * and overrides gap, width, height and x with scaled values.
         */
        public CustomKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.CustomerKeyboard);

            keyName = a.getString(5);
            keyType = a.getInt(15, 0);
            normalIcon = a.getDrawable(4);
            pressedIcon = a.getDrawable(3);

            hintText = a.getString(13);
            subLabel = a.getString(10);
            altLabel = a.getString(11);
            secondLabel = a.getString(12);
            tag = a.getString(9);
            disabledIcon = a.getDrawable(2);

            float keyHeight = a.getDimension(7, 0);
            float keyWidth = a.getDimension(8, 0);
            float keyLeftGap = a.getDimension(1, 0);
            String gapWidths = a.getString(14);
            boolean scaled = a.getBoolean(6, false);

            a.recycle();

            // A dimension of 0 means absent, so gap, width and height fall back to the parent
            // row's defaults; note width is scaled with scaleHeight, like the row width.
            gap = keyLeftGap == 0 ? parent.defaultHorizontalGap : AutoLayoutResolver.scaleHeight(keyLeftGap);
            width = keyWidth == 0 ? parent.defaultWidth : AutoLayoutResolver.scaleHeight(keyWidth);
            height = keyHeight == 0 ? parent.defaultHeight : (scaled ? AutoLayoutResolver.scaleWidth(keyHeight) : AutoLayoutResolver.scaleHeight(keyHeight));

            // centre the listed widths horizontally on the screen
            if(!TextUtils.isEmpty(gapWidths)) {
                // Each comma-separated token must be an integer or parseInt throws; e.g. widths
                // scaling to 100 and 200 on a 1080-pixel screen give gap (1080 - 300) / 2 = 390,
                // and a sum wider than the screen clamps the gap to 0.
                String [] tokens = gapWidths.split(",");
                int paddingWidth = 0;
                for(String widthStr : tokens){
                    int pw = AutoLayoutResolver.scaleHeight(Integer.parseInt(widthStr));
                    paddingWidth += pw;
                }
                gap = Math.max(0, (ScreenInfo.getInstance().getScreenWidth() - paddingWidth)/2);
            }

            // The base Key constructor placed the key using the gap from the XML, so x is
            // recomputed from the row origin with the scaled or centring gap.
            this.x = x + gap;
        }

        /**
         * Creates a key without reading any custom attributes, so names, labels and icons stay
         * null and keyType stays 0.
         */
        public CustomKey(Keyboard.Row parent) {
            super(parent);
        }

        public void setListener(OnKeyPressListener listener) {
            this.listener = listener;
        }

        /**
         * Keyboard.Key.onPressed toggles pressed, so the listener fires only when the key turns
         * pressed; types 6, 7, 8 and 11 never notify.
         */
        @Override
        public void onPressed() {
            super.onPressed();
            switch (keyType) {
                case 6:
                case 7:
                case 8:
                case 11:
                    break;
                default:
                    if (listener != null && pressed) {
                        listener.onKeyPressed(this);
                    }
                    break;
            }

        }
    }
}
