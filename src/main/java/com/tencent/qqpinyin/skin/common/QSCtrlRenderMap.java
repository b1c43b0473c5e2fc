/*
 * Caches image renders made by drawing an existing render into an off-screen bitmap at a given
 * size plus margins. getImageRenderId packs the render id, width, height and margin sum into one
 * long key. On a miss it calls createImageRender, which draws into an ARGB_8888 bitmap, adds it to
 * the image pool under a name built from the same four numbers, wraps it in a QSImage and
 * registers that in the render pool. OnImageRecycled parses such a name back into the key and
 * drops the entry, so the next request rebuilds it. All pools are reached through the IQSParam
 * given to the constructor.
 */
package com.tencent.qqpinyin.skin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.render.QSImage;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * png图片的单例pool。<br>
 * 以renderId-宽-高-边距之和 4个数字为键值来保证创建的render唯一，
 * 每个数字只取低16 bit (最大值65535)。<br>
 *
 */
public class QSCtrlRenderMap {

    /**
     * Maps the boxed long key to the render id returned for it; a -1 result is stored too.
     */
    private Map mMapCache = new HashMap();

    private IQSParam mIQsParam;

    public QSCtrlRenderMap(IQSParam tIQsParam){
        mIQsParam = tIQsParam;
    }

    /**
     * Returns -1 when the render pool has no render with nMethodId, the same id for a render of
     * type 6, and otherwise the id of a newly added QSImage render.
     */
    private int createImageRender(int nMethodId, float fWidth, float fHeight, int nLeftMargin, int nTopMargin, int nRightMargin, int nBottomMargin) {
        int rReturn = -1;

        IQSRender tRender = mIQsParam.getPoolMgr().getRenderPool().getRenderById(nMethodId);
        if (tRender == null){
            rReturn = -1;
        }
        else if(tRender.getRenderType() == 6)
        {
            // 类型为6的render直接使用原id
            rReturn = nMethodId;
        }
        else
        {
            // compute the bitmap size.
            int nWidth = ((int)fWidth) + nLeftMargin + nRightMargin;
            // Bitmap size is the truncated size plus both margins, e.g. width 40.7 with left and
            // right margins 2 and 3 gives 45.
            int nHeight = ((int)fHeight) + nTopMargin + nBottomMargin;

            Bitmap tBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas =  new Canvas(tBitmap);
            QSCanvas tQSCanvas = new QSCanvas(tmpCanvas);

            // Draws at the left and top margin offsets, so the margin bands of the bitmap are left
            // undrawn.
            tRender.render(tQSCanvas, new FloatRect(nLeftMargin, nTopMargin, fWidth, fHeight), mIQsParam.getPoolMgr().getRenderPool());

            // using the name, insert this into the png pool
            String tImgName = String.format("%d_%d_%d_%d", nMethodId, (int)fWidth, (int)fHeight, nLeftMargin+nTopMargin+nRightMargin+nBottomMargin);
            // The name carries the same four numbers as the cache key, which lets OnImageRecycled
            // rebuild the key from it.
            int nImageId = mIQsParam.getPoolMgr().getImagePool().addBitmap(tImgName, tBitmap);

            // create image render.
            QSImage tImage = new QSImage(mIQsParam);
            tImage.create(nImageId, false);
            // The image rect spans the whole bitmap, margins included.
            tImage.setImgRect(new FloatRect(0.0f, 0.0f, (float)(nLeftMargin+fWidth+nRightMargin), (float)(nTopMargin+fHeight+nBottomMargin)));
            rReturn = mIQsParam.getPoolMgr().getRenderPool().addRender(tImage);
        }

        return rReturn;
    }

    /*
    * 回收图片的时候，顺带也要回收map中的的当前纪录。
    * 形如(0_0_0_0)这样的键值均包含在内。
    *
    */
    public boolean OnImageRecycled(String strKey) {
        boolean rReturn = false;
        long lKey = 0;
        String tOrgKey = strKey;

        Scanner tScanner = new Scanner(tOrgKey);
        tScanner.useDelimiter("_");


        // For "12_40_30_8" the key becomes 12<<48 | 40<<32 | 30<<16 | 8, matching
        // getImageRenderId; fewer than four integers returns false without touching the map.
        for(int i = 0; i<4; i++){
            if (tScanner.hasNextInt()){
                lKey <<= 16;
                lKey |=(tScanner.nextInt() & 0xFFFF);
            }
            else {
              return rReturn;
            }
        }

        // remove the record from the map
        if (mMapCache.containsKey(lKey)){
            mMapCache.remove(lKey);
            rReturn = true;
        }

        return rReturn;
    }

    public Integer getImageRenderId(int nMethodId, FloatRect tDestRect, int nLeftMargin, int nTopMargin, int nRightMargin, int nBottomMargin) {
        int rReturn = -1;

        // Width is the difference of the truncated edges, not the truncated width: x 10.6 with
        // width 20.8 gives 31 - 10 = 21.
        int nRectWidth = (int)(tDestRect.x + tDestRect.width) - (int)tDestRect.x;
        int nRectHeight = (int)(tDestRect.y + tDestRect.height) - (int)tDestRect.y;

        long lKey = 0;

        // Each field keeps only its low 16 bits, so values above 65535 share keys with smaller
        // ones; the render id ends up in the top 16 bits.
        lKey = (nMethodId & 0xFFFF);
        lKey <<= 16;
        lKey |= (nRectWidth & 0xFFFF);
        lKey <<= 16;
        lKey |= (nRectHeight & 0xFFFF);
        lKey <<= 16;
        lKey |= ((nLeftMargin+nTopMargin+nRightMargin+nBottomMargin) & 0xFFFF);


        Integer tImageId = (Integer)mMapCache.get(lKey);
        if(tImageId == null)
        {
            tImageId = createImageRender(nMethodId, nRectWidth, nRectHeight, nLeftMargin, nTopMargin, nRightMargin, nBottomMargin);
            // The result is cached even when it is -1, so a missing render is not looked up again
            // until its entry is removed.
            mMapCache.put(lKey, tImageId);
        }

        rReturn = tImageId;

        return rReturn;
    }
}
