/*
 * Draws a rectangle from other renders held in a render pool: an image, a brush as fallback fill
 * and a pen outline, after setting an optional shadow. loadFromBuf supplies the shadow, brush, pen
 * and image ids. render resolves the brush, pen and image ids through the render pool passed as
 * param, so each of those ids refers to another entry in that same pool.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSRenderPool;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSNormalRect implements IQSRender {
    protected int m_nTypeId;
    protected IQSParam m_pQSParam;
    protected int m_nPenId;
    protected int m_nBrushId;

    protected int m_nShadowId;
    protected int m_nImageId;


    public QSNormalRect(IQSParam QSParam) {
        this.m_pQSParam = QSParam;
        // Type id 5 matches getRenderType; brush and pen stay at id 0 until create or loadFromBuf
        // sets them.
        this.m_nTypeId = 5;
        m_nBrushId = 0;
        m_nPenId = 0;
    }

    @Override
    public int getShadowId() {
        return m_nShadowId;
    }

    @Override
    public int getRenderType() {
        return 5;
    }

    @Override
    public int calcSize() {

        // Four int-sized slots, which loadFromBuf fills with two short ids followed by three int
        // ids; it returns this size as the bytes consumed.
        return TranslateFactory.getIntOrBoolLen() * 4;
    }

    @Override
    public int loadFromBuf(byte[] buffer, int nSize, int offset) {
        int nSizeRoundRect = calcSize();
        // A null buffer, or an nSize below the record size, loads nothing and returns 0; offset is
        // not subtracted from nSize.
        if (null == buffer || nSize < nSizeRoundRect){
            return 0;
        }

        int nOffset = offset;
        // 数据解析： 类型id + shadow id + brush id + pen id + image id
        m_nTypeId = TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nShadowId = TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nBrushId = TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        m_nPenId = TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        m_nImageId = TranslateFactory.byteArrayToInt(buffer, nOffset);

        return nSizeRoundRect;
    }

    @Override
    public boolean render(IQSCanvas canvas, FloatRect renderRect, Object param) {
        IQSShadow shadow = m_pQSParam.getPoolMgr().getShadowPool().getShadowById((short) m_nShadowId);
        if (null != shadow) {
            canvas.setShadow(
                    (float) shadow.getDisplacementX(),
                    (float) shadow.getDisplacementY(),
                    shadow.getColor(),
                    (float) shadow.getEquivocation());
        }
        // param must be the render pool. The image render receives the pool manager's image pool
        // instead, while the brush render receives this same render pool.
        IQSRenderPool QSRenderPool = (IQSRenderPool) param;

        IQSRender pRender = QSRenderPool.getRenderById(m_nImageId);
        //image 类需要图片池作为参数；图片未绘制成功时再用画刷填充
        if (null == pRender || !pRender.render(canvas, renderRect, m_pQSParam.getPoolMgr().getImagePool())) {
            // The brush fills only when there is no image render or the image render returns
            // false, as a QSImage does when its path is null.
            pRender = QSRenderPool.getRenderById(m_nBrushId);
            if (null != pRender) {
                pRender.render(canvas, renderRect, param);
            }
        }

        pRender = QSRenderPool.getRenderById(m_nPenId);
        // The outline is drawn only for a pen whose render type is 2; a QSShadowPen under the pen
        // id reports type 3 and so draws no border.
        if (null != pRender && pRender.getRenderType() == 2) {
            QSPen renew = (QSPen) pRender;
            if (null != renew) {
                canvas.setPen(renew.getStyle(), renew.getColor(), renew.getWidth());
                canvas.drawRect(renderRect);
            }
        }
        // Returns true whether or not anything was drawn.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bRtn = true;
        if (this != obj) {
            if (!(obj instanceof QSNormalRect)) {
                bRtn = false;
            } else {
                QSNormalRect temp = (QSNormalRect) obj;
                // Compares brush, pen, type and image ids and the param object; the shadow id
                // plays no part in equality.
                if (m_nBrushId != temp.m_nBrushId ||
                        m_nPenId != temp.m_nPenId ||
                        m_nTypeId != temp.m_nTypeId ||
                        m_nImageId != temp.m_nImageId ||
                        !m_pQSParam.equals(temp.m_pQSParam)) {
                    bRtn = false;
                }
            }
        }
        return bRtn;
    }

    @Override
    public void resize(float widthRatio, float heightRatio) {

    }

    /**
     * Sets only the pen and brush ids; the image and shadow ids keep their current values.
     */
    public void create(int pennId, int brushId) {
        m_nPenId = pennId;
        m_nBrushId = brushId;
    }

    public int getBrushId() {
        return m_nBrushId;
    }

    public int getPenId() {
        return m_nPenId;
    }
}
