/*
 * Holds the state of one toolbar item (selected, pressed, enabled, active, label and size) and
 * turns it into pixel sizes and an icon bitmap. Widths come from fixed base units chosen by item
 * count, selection, tablet and fold-screen layout, multiplied by a UiUtils keyboard factor. Icons
 * are loaded from the current skin's board folder with a bundled-asset fallback, or scaled from a
 * bitmap set directly. The tablet flag is static, so any constructor given a tablet value changes
 * it for every instance.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.toolbar.ad.ToolBarAdManager;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;

public class ToolbarItemConfig {

    private boolean selected=false;

    private boolean active=false;

    private boolean highlighted=false;

    private Bitmap bitmap;
    private String label="";

    private boolean enabled=false;

    private boolean pressed=false;

    private boolean checked=false;

    private int height=0;
    private int width;
    private static boolean tablet;
    private boolean landscape;
    private String iconNames[];

    public ToolbarItemConfig() {
        this.selected=false;
        this.pressed=false;
        landscape=false;
    }

    /**
     * Only this constructor and the single-flag one write the shared tablet flag; the no-argument
     * one leaves it unchanged.
     */
    public ToolbarItemConfig(boolean landscape,final boolean tablet){
        this.landscape=landscape;
        ToolbarItemConfig.tablet=tablet;
        this.selected=false;
        this.pressed=false;
    }
    public ToolbarItemConfig(boolean tablet){
        ToolbarItemConfig.tablet=tablet;
        this.pressed=false;
        this.selected=false;
        landscape=false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean getHighlighted() {
        return this.highlighted;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Both setters parse through UiUtils.parseIntOrDefault with 0 as the fallback. The width also
     * decides which icon name createBitmap picks.
     */
    public void setHeight(String height) {
        this.height = UiUtils.parseIntOrDefault(height, 0);
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(String width) {
        this.width = UiUtils.parseIntOrDefault(width, 0);
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * A stored bitmap is returned as it is. Otherwise a new one is built on every call and is not
     * stored.
     */
    public Bitmap getBitmap( int iconOrientation ) {
        return bitmap == null
                ? createBitmap(QQPYInputMethodApplication.getApplictionContext(),iconOrientation)
                : bitmap;
    }

    public Bitmap getStoredBitmap(){
        return bitmap;
    }

    public void setStoredBitmap(Bitmap pBitmap){
        bitmap = pBitmap;
    }

    public int getItemWidth(){
        return getWidthForCount(ToolbarViewNew.getToolbarItemCount());
    }

    /**
     * Exactly four items use the wider base units; any other count uses the normal ones.
     */
    public int getWidthForCount(int count) {
        if (count == 4) {
            return computeWideWidth();
        } else {
            return computeWidth();
        }
    }

    /**
     * Both heights are base units times the UiUtils keyboard-width factor, truncated. For example,
     * a factor of 1.5 gives a panel of 132 and a row of 69.
     */
    public int getPanelHeight(){
        return (int) (88* UiUtils.getKeyboardWidth(QQPYInputMethodApplication.getApplictionContext()));
    }

    public int getRowHeight(){
            return (int) (46*UiUtils.getKeyboardWidth(QQPYInputMethodApplication.getApplictionContext()));
    }

    public void setSelected( boolean selected ) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean getSelected() {
        return this.selected;
    }

    /**
     * Selected items on a phone shift their text by 14; tablets and unselected items shift by 0.
     */
    public int getTextOffset(){
        return (selected && !tablet)?14:0;
    }

    /**
     * Base units are 101 on a phone or 97 on a tablet, raised to 115 or 134 when selected. A fold
     * layout replaces these with 268 or 188 in landscape and 238 or 166 in portrait, for selected
     * and unselected. The result is multiplied by the keyboard-height factor, so a selected phone
     * item at 1.5 gives 172.5, truncated to 172.
     */
    private int computeWidth(){
        int export_val = tablet ? 97 : 101;

        if(selected){
            if( tablet )
                export_val =134;
            else
                export_val = 115;
        }
        //折叠屏布局
        if(DisplayModeHelper.shouldUseFoldLayoutNow())
        {
            if(DisplayModeHelper.isLandscape()) {
                if(selected)
                    export_val = 268;
                else
                    export_val = 188;
            }
            else {
                if(selected)
                    export_val = 238;
                else
                    export_val = 166;
            }

        }

        return (int) (export_val* UiUtils.getKeyboardHeight(QQPYInputMethodApplication.getApplictionContext()));
    }

    private int computeWideWidth(){

        // Outside a fold layout, every item is 124 units whatever its selection or tablet state.
        // Fold layouts use 268 or 234 in landscape and 238 or 208 in portrait.
        int export_val = 124;
        //折叠屏布局
        if(DisplayModeHelper.shouldUseFoldLayoutNow())
        {
            if(DisplayModeHelper.isLandscape()) {
                if(selected)
                    export_val = 268;
                else
                    export_val = 234;
            }
            else {
                if(selected)
                    export_val = 238;
                else
                    export_val = 208;
            }

        }
        return (int) (export_val*UiUtils.getKeyboardHeight(QQPYInputMethodApplication.getApplictionContext()));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean getPressed() {
        return this.pressed;
    }

    /**
     * A checked item only takes the new night-mode filter; its icon is not rebuilt.
     */
    public boolean getChecked() {
        return this.checked;
    }

    public boolean getTablet() {
        return tablet;
    }

    public boolean getLandscape() {
        return this.landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public Bitmap createBitmap(Context context, int iconOrientation){
        float scale = UiUtils.getScreenStyleScale(context);
        // The icon edge is the base size times the screen style scale, truncated; for example,
        // 54.4 × 2.0 gives 108. Enabled items are drawn 1.29 times wider, which makes 139 by 108
        // here.
        int size = (int)(getBaseSize() * scale);
        Bitmap bitmap = null;

        if(iconNames != null && iconNames.length > 0){
            // The icon name is picked from the list using the configured width.
            String res = (String) UiUtils.selectByConfig(getWidth(), iconNames, context);
            if( !TextUtils.isEmpty(res)){
                try{
                    String strPath = UiUtils.getSkinBoardFolder(context) + File.separator + res;
                    // Default-skin items in landscape load without rotation, and all others are
                    // rotated by iconOrientation. A load error is printed and leaves the bitmap
                    // null.
                    if (BoardSwitches.isDefaultSkinActive() && landscape) {
                        bitmap = getEnabled() ? BitmapLoader.loadFileSampled(strPath, (int) (size * 1.29), size) : BitmapLoader.loadFileSampled(strPath, size,size);
                    } else {
                        bitmap = getEnabled() ? BitmapLoader.loadFileRotated(strPath, (int) (size * 1.29), size, iconOrientation) : BitmapLoader.loadFileRotated(strPath, size, size, iconOrientation);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // When the skin folder yields nothing, the same name is tried from the bundled
                // xxdpi assets.
                if(bitmap == null){
                    StringBuilder desktopDirectory = new StringBuilder();
                    desktopDirectory.append("skin_configer/board/xxdpi/");
                    desktopDirectory.append(res);
                    bitmap = (BoardSwitches.isDefaultSkinActive() && landscape) ? BitmapLoader.loadAsset(QQPYInputMethodApplication.getApplictionContext(), desktopDirectory.toString(), size, size) : BitmapLoader.loadAssetRotated(QQPYInputMethodApplication.getApplictionContext(), desktopDirectory.toString(), size, size, iconOrientation);

                }


            }
            // The result is scaled to its final size: 1.29 times size by size when enabled, and
            // square otherwise.
            bitmap =  getEnabled()?BitmapLoader.scale(bitmap, (int) (size * 1.29), size):BitmapLoader.scale(bitmap, size, size);

        }
        else if(this.bitmap!= null){
            // An active item whose stored bitmap was recycled reloads it from ToolBarAdManager,
            // replacing the stored one.
            if(getActive() && this.bitmap.isRecycled()){
                this.bitmap = ToolBarAdManager.getInstance(QQPYInputMethodApplication.getApplictionContext()).loadAdBitmap();
            }
            // 按原图宽高比缩放到指定尺寸内
            int w;
            int h = size ;
            // The bitmap is scaled to fit a size-by-size square, keeping its aspect ratio with
            // integer division. For example, at size 108 a 200×100 bitmap becomes 108×54 and a
            // 100×200 one becomes 54×108.
            if(this.bitmap.getWidth() > this.bitmap.getHeight() ){
                w = size;
                h = size * this.bitmap.getHeight() / this.bitmap.getWidth();
            } else {
                w = size * this.bitmap.getWidth() / this.bitmap.getHeight();
            }
            bitmap = BitmapLoader.scale(this.bitmap, w, h);
        }
        return bitmap;
    }

    public void setIconNames( String[] name ) {
        this.iconNames = name;
    }

    /**
     * Active items use a smaller base of 44 units, against 54.4 for the rest.
     */
    private float getBaseSize(){

        return getActive()?44:54.4f;
    }
}
