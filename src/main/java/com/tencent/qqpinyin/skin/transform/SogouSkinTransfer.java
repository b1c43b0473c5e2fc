/*
 * Adapts a skin described by ini files and a style-mapping XML onto the app's existing styles,
 * which are passed in as a map keyed by style name. The public transfer(Map) first prepares the
 * ini parser manager and loads the mapping list of SkinIniItem records. preProcess then adjusts
 * those records, and each record is dispatched by style type to a type-specific method. Those
 * methods reuse transferBackground to swap or recolor render-pool backgrounds, and the names of
 * styles that report success are collected in styleSet. afterProcess runs last and rebuilds the
 * compose background image, writing a new PNG into the skin folder.
 */
package com.tencent.qqpinyin.skin.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.common.QSImagePool;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSPanelStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSImage;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.ColorUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SogouSkinTransfer implements IQSTransfer {
    private Context mContext = null;
    /**
     * Supplies the render, image and string pools; every render or image created here is
     * registered through it, and the int ids passed around index into these pools.
     */
    private IQSPoolMgr m_pPoolMgr = null;
    private IQSParam m_pQSParam = null;
    private IniFileParserMgr mIniFileParserMgr = null;
    //搜狗皮肤适配过程中，记录qs样式名称到ini文件节名和节类型的映射
    private List skinStyleMappingList = new ArrayList();
    private static final String TAG = "SogouSkinTransfer";
    /**
     * Names of styles whose transfer returned true; it is only added to here, so it accumulates
     * across calls, and a repeated name is stored once.
     */
    public HashSet styleSet = new HashSet();

    /**
     * The skin folder comes from a string resource, and transferComposeBG reads the same resource,
     * so ini parsing and the written PNG use one folder.
     */
    public SogouSkinTransfer(IQSParam param){
        this.mContext = param.getContext();
        this.m_pPoolMgr = param.getPoolMgr();
        this.m_pQSParam = param;
        this.mIniFileParserMgr = new IniFileParserMgr();
        this.mIniFileParserMgr.setEnableSkinFolder(this.mContext.getString(2131165524));
    }

    /**
     * Only the compose-focus static text record is acted on, and the style found under its name is
     * cast to QSStaticTextStyle inside transferComposeBG; if the mapping holds that name twice,
     * the image is rebuilt twice.
     */
    private void afterProcess(Map styleMap) {
        for(int index = 0; index < this.skinStyleMappingList.size(); ++index) {
            SkinIniItem item = (SkinIniItem)this.skinStyleMappingList.get(index);
            if(item.styleName.equalsIgnoreCase("staticTextStyle#compose_focus#normalState#up")) {
                IQSStyle style = (IQSStyle)styleMap.get(item.styleName);
                this.transferComposeBG(item.imageIniValue, style);
            }
        }

    }

    /**
     * The parsed list replaces the whole mapping list. The parser is handed the ini manager so
     * each record carries its ini values. On any exception the previous list stays and false is
     * returned, which makes transfer skip all work.
     */
    private boolean loadStyleMapFromIni(InputStream stream) {
        SkinMapXmlFileParser parser = new SkinMapXmlFileParser();

        try {
            this.skinStyleMappingList = parser.parse(stream, this.mIniFileParserMgr);
            return true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * Both loops edit the mapping records in place, so they must run after loading and before the
     * dispatch loop in transfer.
     */
    private void preProcess() {
        int index;
        if(!this.mIniFileParserMgr.containsKey("candidateimefunctionview#icon_color")) {
            for(index = 0; index < this.skinStyleMappingList.size(); ++index) {
                SkinIniItem item = (SkinIniItem)this.skinStyleMappingList.get(index);
                SkinIniItem textItem;
                // When the ini has no icon color key, the toolbar up and down records trade style
                // names and take their text color from the candidate or highlighted candidate text
                // section. Each index is visited once, so a record renamed by one branch is not
                // matched again by the other.
                if(item.styleName.equalsIgnoreCase("singleTextBtnStyle#toolbar#normalState#up")) {
                    item.skinIniTextSectionKey = "textstyle_candidate";
                    textItem = this.mIniFileParserMgr.parser((String)null, item.skinIniTextSectionKey, (SkinIniItem)null, "text_color");
                    item.styleName = "singleTextBtnStyle#toolbar#normalState#down";
                    item.colorValue = textItem.colorValue;
                } else if(item.styleName.equalsIgnoreCase("singleTextBtnStyle#toolbar#normalState#down")) {
                    item.skinIniTextSectionKey = "textstyle_candidate_highlight";
                    textItem = this.mIniFileParserMgr.parser((String)null, item.skinIniTextSectionKey, (SkinIniItem)null, "text_color");
                    item.styleName = "singleTextBtnStyle#toolbar#normalState#up";
                    item.colorValue = textItem.colorValue;
                }
            }
        }

        // Clearing the image makes transferPanelStyle return false for both toolbar panels, so
        // their backgrounds stay as they were and their names never enter styleSet.
        for(index = 0; index < this.skinStyleMappingList.size(); ++index) {
            SkinIniItem item = (SkinIniItem)this.skinStyleMappingList.get(index);
            if(item.styleName.equalsIgnoreCase("panelStyle#toolbar_portrait#normalState#up") || item.styleName.equalsIgnoreCase("panelStyle#toolbar_landscape#normalState#up")) {
                item.imageIniValue = null;
            }
        }

    }


   /**
    * Margins are applied before dispatch, so they stick even when no branch matches or the
    * type-specific method throws and false is returned. Only the first matching instanceof branch
    * runs.
    */
   private  boolean transfer(IQSStyle style, SkinIniItem item) {
        boolean result = false;
        if(style != null && item != null) {
            style.setSogouMargins(item.margins);

            try {
                if(style instanceof QSDualButtonStyle) {
                    result = this.transferDualBtnStyle((QSDualButtonStyle)style, item);
                } else if(style instanceof QSSingleButtonStyle) {
                    result = this.transferSingleBtnStyle((QSSingleButtonStyle)style, item);
                } else if(style instanceof QSMultiButtonStyle) {
                    result = this.transferMultiBtnStyle((QSMultiButtonStyle)style, item);
                } else if(style instanceof QSPanelStyle) {
                    result = this.transferPanelStyle((QSPanelStyle)style, item);
                } else if(style instanceof QSStaticTextStyle) {
                    result = this.transferStaticTextStyle((QSStaticTextStyle)style, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Returns the render id the style should use; returning the input id means nothing needs
     * recreating. Only QSRoundRect backgrounds are handled, and any other render type returns the
     * input id unchanged.
     */
    private int transferBackground(int renderId, SkinIniItem item) {
        IQSRender render = this.m_pPoolMgr.getRenderPool().getRenderById(renderId);
        if(render instanceof QSRoundRect) {
            QSRoundRect roundRect = (QSRoundRect)render;
            if(roundRect.hasImageRender() && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
                QSImage oldImage = (QSImage)this.m_pPoolMgr.getRenderPool().getRenderById(roundRect.getImageId());
                String imageFileValue = item.imageIniValue.imageFileValue;
                String oldImageName = this.m_pPoolMgr.getStringPool().getStringPtr(this.m_pPoolMgr.getImagePool().getImageNameById(oldImage.getImgId()));
                // A matching file name means the image is already in place, so the input id is
                // returned and the caller skips create. Otherwise the new id refers to a bare
                // QSImage render rather than a round rect.
                if(!oldImageName.equals(imageFileValue)) {
                    QSImagePool.ImageItem imageItem = new QSImagePool.ImageItem();
                    imageItem.setnPathId(this.m_pPoolMgr.getStringPool().addString(imageFileValue));
                    imageItem.setScaledRect(item.imageIniValue.imageRectValue);
                    imageItem.setType(item.imageIniValue.styleHorizontalValue);
                    imageItem.setHorizontalType(item.imageIniValue.styleHorizontalValue);
                    imageItem.setVerticalType(item.imageIniValue.styleVerticalValue);
                    imageItem.setParamsLength(item.imageIniValue.paramsLength);
                    int imageItemId = this.m_pPoolMgr.getImagePool().addImageItem(imageItem);
                    QSImage image = new QSImage(this.m_pQSParam);
                    image.create(imageItemId, false);
                    renderId = this.m_pPoolMgr.getRenderPool().addRender(image);
                }
            } else {
                // This brush path edits the existing brush object in place, so every render
                // sharing that brush id changes color. The two equal color stops at 0 and 1 make
                // the gradient a flat fill.
                render = this.m_pPoolMgr.getRenderPool().getRenderById(roundRect.getBrushId());
                if(!TextUtils.isEmpty(item.bgColorValue) && render != null && render.getRenderType() == 1) {
                    QSGradientBrush brush = (QSGradientBrush)render;
                    if(item.bgColorValue != null) {
                        int color = ColorUtil.parserHex(item.bgColorValue);
                        brush.create(new int[]{color, color}, new float[]{0.0F, 1.0F});
                        if(roundRect.hasImageRender()) {
                            // replace with a brush-only round rect so the solid color shows
                            QSRoundRect brushRect = new QSRoundRect(this.m_pQSParam);
                            brushRect.create(-1, roundRect.getBrushId());
                            renderId = this.m_pPoolMgr.getRenderPool().addRender(brushRect);
                        }
                    }
                }
            }
        }

        return renderId;
    }

    /**
     * Rewrites the record's image to a copy of the source drawn onto a bitmap of adjusted width,
     * saved as compose_edit_bg.png. It also changes the record's file name and rect in place
     * before registering a new image render as the style background.
     */
    private void transferComposeBG(SkinIniItem.IniImageItem imageIniItem, IQSStyle style) {
        if(imageIniItem != null && imageIniItem.imageFileValue != null) {
            String skinFolder = this.mContext.getString(2131165524);
            Bitmap srcBitmap = BitmapFactory.decodeFile(skinFolder + File.separator + imageIniItem.imageFileValue);
            // If decoding fails, nothing is written and the style keeps its current background.
            if(srcBitmap != null) {
                Rect imageRect = imageIniItem.imageRectValue;
                int height = srcBitmap.getHeight();
                int width = srcBitmap.getWidth();
                // imageRect is the same object as imageRectValue, so width must read right before
                // right is overwritten. For example, with width 120, left 10 and right 30: 7
                // params give width 90 and right 10; 5 params give width 30 and right 20.
                if(imageIniItem.paramsLength == 7) {
                    width -= imageRect.right;
                    imageIniItem.imageRectValue.right = imageRect.left;
                } else if(imageIniItem.paramsLength == 5) {
                    width = imageRect.right;
                    imageIniItem.imageRectValue.right -= imageRect.left;
                }

                Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedBitmap);
                // The source is drawn at the origin, so any pixels beyond the new width are
                // dropped.
                canvas.drawBitmap(srcBitmap, 0.0F, 0.0F, null);
                canvas.save(31);
                canvas.restore();
                SogouSkinResource skinResource = new SogouSkinResource();
                skinResource.saveBitmapToFile(croppedBitmap, skinFolder + File.separator + "compose_edit_bg.png", true);
                imageIniItem.imageFileValue = "compose_edit_bg.png";
                QSImagePool.ImageItem imageItem = new QSImagePool.ImageItem();
                imageItem.setnPathId(this.m_pPoolMgr.getStringPool().addString("compose_edit_bg.png"));
                imageItem.setScaledRect(imageIniItem.imageRectValue);
                imageItem.setType(imageIniItem.styleHorizontalValue);
                imageItem.setHorizontalType(imageIniItem.styleHorizontalValue);
                imageItem.setVerticalType(imageIniItem.styleVerticalValue);
                imageItem.setParamsLength(imageIniItem.paramsLength);
                int imageItemId = this.m_pPoolMgr.getImagePool().addImageItem(imageItem);
                QSImage image = new QSImage(this.m_pQSParam);
                image.create(imageItemId, false);
                IQSRender imageRender = image;
                int renderId = this.m_pPoolMgr.getRenderPool().addRender(imageRender);
                ((QSStaticTextStyle)style).create(renderId);
            }
        }

    }

    /**
     * Returns true only when a text color was applied; swapping the background alone still returns
     * false. The same color goes to both the left and the right text.
     */
    private boolean transferDualBtnStyle(QSDualButtonStyle style, SkinIniItem item) {
        boolean result = false;
        if(item != null) {
            if(item.imageIniValue != null && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
                int bkgId = style.getBkgId();
                int newBkgId = this.transferBackground(bkgId, item);
                if(newBkgId != bkgId) {
                    style.create(newBkgId, -1);
                }
            }

            if(!TextUtils.isEmpty(item.colorValue)) {
                int color = ColorUtil.parserHex(item.colorValue);
                style.setLeftTextColor(color);
                style.setRightTextColor(color);
                result = true;
            }
        }

        return result;
    }



    /**
     * Same pattern as the dual button, except that the single parsed color is handed to
     * fillColorArray.
     */
    private boolean transferMultiBtnStyle(QSMultiButtonStyle style, SkinIniItem item) {
        boolean result = false;
        if(item != null) {
            if(item.imageIniValue != null && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
                int bkgId = style.getBkgId();
                int newBkgId = this.transferBackground(bkgId, item);
                if(newBkgId != bkgId) {
                    style.create(newBkgId, -1);
                }
            }

            if(!TextUtils.isEmpty(item.colorValue)) {
                int color = ColorUtil.parserHex(item.colorValue);
                style.fillColorArray(color);
                result = true;
            }
        }

        return result;
    }



    /**
     * Reports success whenever an image file is named, even when transferBackground returns the
     * same id and nothing changes.
     */
    private boolean transferPanelStyle(QSPanelStyle style, SkinIniItem item) {
        boolean result = false;
        if(item != null && item.imageIniValue != null && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
            int bkgId = style.getBkgId();
            int newBkgId = this.transferBackground(bkgId, item);
            if(newBkgId != bkgId) {
                style.create(newBkgId);
            }

            result = true;
        }

        return result;
    }



   /**
    * Same flow as the dual button: an optional background swap, then success only if a text color
    * is set.
    */
   private boolean transferSingleBtnStyle(QSSingleButtonStyle style, SkinIniItem item) {
        boolean result = false;
        if(item != null) {
            if(item.imageIniValue != null && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
                int bkgId = style.getBkgId();
                int newBkgId = this.transferBackground(bkgId, item);
                if(newBkgId != bkgId) {
                    style.create(newBkgId, -1);
                }
            }

            if(!TextUtils.isEmpty(item.colorValue)) {
                int color = ColorUtil.parserHex(item.colorValue);
                style.setTextColor(color);
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the one-argument create, like the panel, but success depends on the text color, as with
     * the buttons.
     */
    private boolean transferStaticTextStyle(QSStaticTextStyle style, SkinIniItem item) {
        boolean result = false;
        if(item != null) {
            if(item.imageIniValue != null && !TextUtils.isEmpty(item.imageIniValue.imageFileValue)) {
                int bkgId = style.getBkgId();
                int newBkgId = this.transferBackground(bkgId, item);
                if(newBkgId != bkgId) {
                    style.create(newBkgId);
                }
            }

            if(!TextUtils.isEmpty(item.colorValue)) {
                int color = ColorUtil.parserHex(item.colorValue);
                style.setTextColor(color);
                result = true;
            }
        }

        return result;
    }

    @Override
    public void transfer(Map styleMap) {
        // A null or empty map leaves the method without parsing anything.
        if(styleMap != null && styleMap.size() != 0) {
            // Both setup steps run before the check, so the ini map is initialized even when the
            // XML fails to load.
            boolean skinMapReady = this.mIniFileParserMgr.initEnableSkinMap();
            //parse the style mapping xml from the raw resource
            boolean styleMapLoaded = this.loadStyleMapFromIni(this.mContext.getResources().openRawResource(2131099663));
            if(skinMapReady && styleMapLoaded) {
                this.preProcess();
                int count = this.skinStyleMappingList == null?0:this.skinStyleMappingList.size();
                for(int index = 0; index < count; ++index) {
                    SkinIniItem item = (SkinIniItem)this.skinStyleMappingList.get(index);
                    // A record whose name is absent from the map yields a null style, and transfer
                    // returns false for it.
                    IQSStyle style = (IQSStyle)styleMap.get(item.styleName);
                    boolean transferred = this.transfer(style, item);
                    if(transferred) {
                        this.styleSet.add(item.styleName);
                    }
                }

                // Runs after the loop, so the compose background it sets overrides whatever the
                // loop assigned to that style.
                this.afterProcess(styleMap);
            }

        }
    }
}
