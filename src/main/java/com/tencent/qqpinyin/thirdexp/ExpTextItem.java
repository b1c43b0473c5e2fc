/*
 * Carries one text-expression item's layout, styling and source fields between components as a
 * Parcelable, and resolves the item's image file from imageName and fromType. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, because a Parcel
 * stores values without names. The first group of fields serves text expressions read from table
 * or file, and the second group serves template and DIY layouts. Both groups travel together in
 * one parcel.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpinyin.expression.db.ExpTextManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字表情项: the text layer of a text expression (文字魔法), a crazy doutu template, or a DIY item.
 * Items from the exp_text table or file have fromType 1 or 0 and their image under
 * ExpTextManager.getExpDir; DIY items have fromType 2 and their image under CrazyDouTuCache.getDiyDir.
 */
public class ExpTextItem implements Parcelable {

    public int id;
    public int x;
    public int y;
    public int x1;
    public int y1;
    public int textSize;
    public int maxSize;
    public int maxLength;
    public int minLength;
    public int gravity;
    public int inputType;
    public int vertical;
    public int expOrder;
    public int shadowSize;
    public int fromType;
    public int expState;
    public int fileFlag;
    public int sourceType;
    public int itemType;

    public String text;
    public String content;
    public String imageName;
    public String name;
    public String hint;
    public String textColor;
    public String shadowColor;
    public String strokeColor;
    public String keyword;
    /**
     * Starts as an empty list so that the Parcel constructor has a list to fill through
     * readStringList.
     */
    public List<String> contents = new ArrayList<String>();

    // 模板文字区域 (crazy doutu templates and DIY items)
    public int left;
    public int top;
    public int textWidth;
    public int textHeight;
    public int imageWidth;
    public int imageHeight;
    public int textLeft;
    public int textTop;
    public int maxTextSize;
    public int minTextSize;
    public String color;
    public String borderColor;
    public String valign;
    public String style;
    public String colorProgress;
    public String cropRect;

    public ExpTextItem() {
    }

    /** The image of a DIY item. */
    public String getDiyPath(Context context) {
        // Built by plain concatenation, so an imageName of "a.png" gives the DIY folder, the
        // platform separator and then "a.png".
        return CrazyDouTuCache.getDiyDir(context) + File.separator + imageName;
    }

    /** The item's image file: DIY items (fromType 2) live in the DIY folder, the others in the text folder. */
    public String getImagePath(Context context) {
        // The DIY check runs before the empty-name test, so a fromType 2 item always gets a
        // DIY-folder path, even when imageName is empty.
        if (fromType == 2) {
            return getDiyPath(context);
        }
        // Other items with a null or empty imageName get "" rather than the bare folder path, so
        // callers can test the result with TextUtils.isEmpty.
        if (TextUtils.isEmpty(imageName)) {
            return "";
        }
        return ExpTextManager.getExpDir(context) + File.separator + imageName;
    }

    /**
     * Reads 19 ints, then 9 strings, the contents list, 10 ints and 6 strings, which is exactly
     * the order writeToParcel uses. Reading one field out of place would shift every later value.
     */
    protected ExpTextItem(Parcel in) {
        id = in.readInt();
        x = in.readInt();
        y = in.readInt();
        x1 = in.readInt();
        y1 = in.readInt();
        textSize = in.readInt();
        maxSize = in.readInt();
        maxLength = in.readInt();
        minLength = in.readInt();
        gravity = in.readInt();
        inputType = in.readInt();
        vertical = in.readInt();
        expOrder = in.readInt();
        shadowSize = in.readInt();
        fromType = in.readInt();
        expState = in.readInt();
        fileFlag = in.readInt();
        sourceType = in.readInt();
        itemType = in.readInt();
        text = in.readString();
        content = in.readString();
        imageName = in.readString();
        name = in.readString();
        hint = in.readString();
        textColor = in.readString();
        shadowColor = in.readString();
        strokeColor = in.readString();
        keyword = in.readString();
        // Fills the list made at the field declaration instead of assigning a new list.
        in.readStringList(contents);
        left = in.readInt();
        top = in.readInt();
        textWidth = in.readInt();
        textHeight = in.readInt();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        textLeft = in.readInt();
        textTop = in.readInt();
        maxTextSize = in.readInt();
        minTextSize = in.readInt();
        color = in.readString();
        borderColor = in.readString();
        valign = in.readString();
        style = in.readString();
        colorProgress = in.readString();
        cropRect = in.readString();
    }

    /**
     * Any new field must be written here and read at the same position in the Parcel constructor.
     * Otherwise items that are parcelled and rebuilt will come back with misplaced values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(textSize);
        dest.writeInt(maxSize);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeInt(gravity);
        dest.writeInt(inputType);
        dest.writeInt(vertical);
        dest.writeInt(expOrder);
        dest.writeInt(shadowSize);
        dest.writeInt(fromType);
        dest.writeInt(expState);
        dest.writeInt(fileFlag);
        dest.writeInt(sourceType);
        dest.writeInt(itemType);
        dest.writeString(text);
        dest.writeString(content);
        dest.writeString(imageName);
        dest.writeString(name);
        dest.writeString(hint);
        dest.writeString(textColor);
        dest.writeString(shadowColor);
        dest.writeString(strokeColor);
        dest.writeString(keyword);
        dest.writeStringList(contents);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(textWidth);
        dest.writeInt(textHeight);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(textLeft);
        dest.writeInt(textTop);
        dest.writeInt(maxTextSize);
        dest.writeInt(minTextSize);
        dest.writeString(color);
        dest.writeString(borderColor);
        dest.writeString(valign);
        dest.writeString(style);
        dest.writeString(colorProgress);
        dest.writeString(cropRect);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild items, and createFromParcel
     * delegates to the protected constructor.
     */
    public static final Creator<ExpTextItem> CREATOR = new Creator<ExpTextItem>() {
        @Override
        public ExpTextItem createFromParcel(Parcel in) {
            return new ExpTextItem(in);
        }

        @Override
        public ExpTextItem[] newArray(int size) {
            return new ExpTextItem[size];
        }
    };
}
