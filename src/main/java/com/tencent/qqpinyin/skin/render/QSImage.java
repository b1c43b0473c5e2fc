/*
 * Draws one skin image into a target rectangle and decodes that image's description from a byte
 * buffer. loadFromBuf fills the shadow id, image id, colorize flag, draw type and source
 * rectangle. render first sets the shadow from the shadow pool. It then resolves the image id to a
 * file path through the image pool passed as param and the string pool, and draws either a
 * Drawable or a Bitmap. A 0x0 source rectangle fits the whole image to the target; otherwise the
 * source rectangle picks the part of the bitmap to draw, and for some skin modes adjustSrcRect
 * first rewrites it from the screen size.
 */
package com.tencent.qqpinyin.skin.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.common.QSImagePool;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSImagePool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.SkinUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSImage implements IQSRender {
    private static final String TAG = "QSImage";
    protected IQSParam m_pQSParam;
    protected int m_nTypeId;
    protected int m_nDrawType;
    protected int m_nMaskColor;
    protected int m_nShadowId;
    protected int m_nImgId;
    protected int m_nNameId;
    protected boolean m_bColorize;
    /**
     * Source rectangle within the bitmap. It is null until create, setImgRect or loadFromBuf sets
     * it, and render reads its fields with no null check, so one of those must run first.
     */
    private FloatRect m_rcSrc;

    public QSImage(IQSParam QSParam) {
        this.m_pQSParam = QSParam;
        // Type id 6 matches getRenderType; loadFromBuf overwrites it with the id stored in the
        // buffer.
        this.m_nTypeId = 6;
    }

    @Override
    public int calcSize() {
        int nImageSize = 0;

        // Fixed record size of one serialized rectangle plus four int-sized slots. loadFromBuf
        // uses it both as the minimum nSize and as its return value, so callers advance by this
        // amount.
        nImageSize += TranslateFactory.getQSRectLen();
        nImageSize +=  TranslateFactory.getIntOrBoolLen() * 4;

        return nImageSize;
    }

    @Override
    public int getShadowId() {
        return m_nShadowId;
    }

    @Override
    public int getRenderType() {
        return 6;
    }

    public void create(int nId, boolean bColorize) {
        // Any source rectangle set earlier is replaced by a new FloatRect.
        m_rcSrc = new FloatRect();
        m_nImgId = nId;
        m_bColorize = bColorize;
    }

    public FloatRect getImgRect() {
        return m_rcSrc;
    }
    public int getImgId() {
        return m_nImgId;
    }
    public int getNameId(){
        return m_nNameId;
    }
    public boolean getColorize(){
        return m_bColorize;
    }

    public void setImgRect(FloatRect imgRect) {
        m_rcSrc = imgRect;
    }

    @Override
    public boolean render(IQSCanvas canvas, FloatRect renderRect, Object param) {

        // A null target rectangle draws nothing and returns false before any shadow is set on the
        // canvas.
        if (null == renderRect) {
            return false;
        }

        boolean bRtn = false;

        // 先设置阴影
        IQSShadow shadow = m_pQSParam.getPoolMgr().getShadowPool().getShadowById((short) m_nShadowId);
        // The shadow id is narrowed to short for the pool lookup; when the pool has no shadow for
        // that id, setShadow is not called.
        if (null != shadow) {
            canvas.setShadow(
                (float) shadow.getDisplacementX(),
                (float) shadow.getDisplacementY(),
                shadow.getColor(),
                (float) shadow.getEquivocation());
        }


        // param must be the image pool; any other type throws ClassCastException here.
        IQSImagePool imagePool = (IQSImagePool) param;

        QSImagePool.ImageItem imageItem = imagePool.getImageItem(m_nImgId);
        // The image item holds a string-pool id rather than the path itself. A null path skips all
        // drawing, and render returns false.
        String szFilePath = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(imageItem.getnPathId());

        if (null != szFilePath) {
            // 源矩形宽高都为0时，优先使用 Drawble 的方式绘图
            if (0 == m_rcSrc.width && 0 == m_rcSrc.height ) {
                // A Drawable from the pool is preferred. Only if none is returned is the bitmap
                // loaded by path and scaled into the same renderRect.
                Drawable drawable = imagePool.getDrawble(imageItem, renderRect);

                if (null != drawable) {
                    canvas.drawDrawble(
                            renderRect.x, renderRect.y, renderRect.width, renderRect.height,
                            drawable);
                    bRtn = true;
                }
                else{
                    Bitmap bmp = imagePool.getImageByName(szFilePath);
                    if( null != bmp)
                        bRtn = canvas.drawImage(renderRect.x, renderRect.y, renderRect.width, renderRect.height, bmp) ;
                }
            }
            else {
                // With a non-empty source rect the bitmap is cropped; if the bitmap cannot be
                // loaded, nothing is drawn and false is returned.
                Bitmap bmp = imagePool.getImageByName(szFilePath);
                if( null != bmp) {
                    // The suffix test runs on the full path string. For .png and .jpg, the cropped
                    // region is stretched to renderRect, with every coordinate truncated to int
                    // and m_nDrawType passed through to the canvas.
                    if (szFilePath.endsWith(".png") || szFilePath.endsWith(".jpg")) {
                        // Sogou skins take the whole source rect from adjustSrcRect. Custom skins
                        // do too, but then replace the width with the bitmap's own width, so a
                        // 720-pixel-wide bitmap uses width 720 whatever adjustSrcRect computed.
                        // Because these writes go into m_rcSrc, they persist for later renders.
                        if(SkinManager.isSogouSkin)
                            adjustSrcRect(szFilePath);
                        else if(SkinManager.isCustomSkin){
                            adjustSrcRect(szFilePath);
                            m_rcSrc.width = bmp.getWidth();
                        }
                            boolean test = canvas.stretchImage(
                                    (int) (renderRect.x), (int) (renderRect.y),
                                    (int) (renderRect.width), (int) (renderRect.height),
                                    (Bitmap) bmp,
                                    (int) (m_rcSrc.x), (int) (m_rcSrc.y),
                                    (int) (m_rcSrc.width), (int) (m_rcSrc.height),
                                    m_nDrawType);
                            bRtn = test;

                    } else {
                        // Other file types are drawn unscaled: the destination size is the source
                        // rect's own width and height, and the origin is renderRect's corner moved
                        // 0.49 left and up.
                        bRtn = canvas.stretchImage(
                                renderRect.x - 0.49f, renderRect.y - 0.49f,
                                (int) (m_rcSrc.width), (int) (m_rcSrc.height),
                                (Bitmap) bmp,
                                (int) (m_rcSrc.x), (int) (m_rcSrc.y),
                                (int) (m_rcSrc.width), (int) (m_rcSrc.height),
                                m_nDrawType);
                    }
                }
            }
        }


        return bRtn;
    }

    @Override
    public void resize(float widthRatio, float heightRatio) {

    }

    public boolean colorizeClr(IQSColorize pColorize) {
        return false;
    }

    /*
     * 比较两份 QSImage 数据是否相等
     *  */
    @Override
    public boolean equals(Object obj) {
        boolean bRtn = true;
        if (this != obj) {
            if (!(obj instanceof QSImage)) {
                bRtn = false;
            } else {
                QSImage temp = (QSImage) obj;
                // Equality uses only the colorize flag, image id, mask color, name id and type id,
                // so images that differ just in shadow, draw type or source rect compare equal.
                if (m_bColorize != temp.m_bColorize ||
                        m_nImgId != temp.m_nImgId ||
                        m_nMaskColor != temp.m_nMaskColor||
                        m_nNameId != temp.m_nNameId||
                        m_nTypeId != temp.m_nTypeId) {
                    bRtn = false;
                }
            }
        }
        return bRtn;
    }

    @Override
    public int loadFromBuf(byte[] buffer, int nSize, int offset) {
        int nImageSize = calcSize();
        // nSize is compared with the whole record size, not with the bytes left after offset. A
        // null or short buffer loads nothing and returns 0.
        if (null == buffer || nSize < nImageSize) {
            return 0;
        }

        int nOffset = offset;
        // Read order: type id and shadow id as shorts, then image id, colorize flag and draw type
        // as int-sized values, then the source rectangle. m_nNameId and m_nMaskColor are not read
        // here.
        m_nTypeId = TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nShadowId = TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nImgId = TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        m_bColorize = TranslateFactory.byteArrayToBoolean(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        m_nDrawType = TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        // The decoded rectangle replaces m_rcSrc, discarding any rect set by create.
        m_rcSrc = TranslateFactory.byteArrayToQSRect(buffer, nOffset);

        return nImageSize;
    }

    /**
     * Rewrites the source rect only when the path exactly equals one of four fixed file names; any
     * other path, including one with a directory prefix, leaves m_rcSrc as it was.
     */
    private void adjustSrcRect(String szFilePath){
        // Screen width and height are the only inputs passed to every SkinUtil size call below.
        int keyWidth = m_pQSParam.getPlatform().getScreenWidth();
        int keyHeight = m_pQSParam.getPlatform().getScreenHeight();

        // For one screen size, the background rect starts at y equal to the toolbar height and the
        // toolbar rect runs from y 0 to that same height, so the two regions stack without
        // overlap. For a toolbar height of 50, the toolbar covers rows 0 to 49 and the background
        // starts at row 50.
        if(szFilePath.equals("background_portrait.png")){
            m_rcSrc.x = 0;
            m_rcSrc.y = SkinUtil.getToolbarPortHeight(keyWidth, keyHeight);
            m_rcSrc.width = SkinUtil.getkeyboardPortWidth(keyWidth, keyHeight);
            m_rcSrc.height = SkinUtil.getkeyboardPortHeight(keyWidth, keyHeight);
        }else if(szFilePath.equals("toolbar_portrait.png")){
            m_rcSrc.x = 0;
            m_rcSrc.y = 0;
            m_rcSrc.width = SkinUtil.getkeyboardPortWidth(keyWidth, keyHeight);
            m_rcSrc.height = SkinUtil.getToolbarPortHeight(keyWidth, keyHeight);
        }else if(szFilePath.equals("background_landscape.png")){
            m_rcSrc.x = 0;
            m_rcSrc.y = SkinUtil.getToolbarLandHeight(keyWidth, keyHeight);
            m_rcSrc.width = SkinUtil.getkeyboardLandWidth(keyWidth, keyHeight);
            m_rcSrc.height = SkinUtil.getkeyboardLandHeight(keyWidth, keyHeight);
        }else if(szFilePath.equals("toolbar_landscape.png")){
            m_rcSrc.x = 0;
            m_rcSrc.y = 0;
            m_rcSrc.width =  SkinUtil.getkeyboardLandWidth(keyWidth, keyHeight);
            m_rcSrc.height = SkinUtil.getToolbarLandHeight(keyWidth, keyHeight);
        }

    }
}
