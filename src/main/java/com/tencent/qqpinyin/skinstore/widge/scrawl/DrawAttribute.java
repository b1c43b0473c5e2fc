/*
 * Stroke modes, where PEN_ERASER selects the eraser paint and every other value the pen paint,
 * plus a corner enum.
 */
package com.tencent.qqpinyin.skinstore.widge.scrawl;

    public class DrawAttribute {
    	public enum DrawStatus //绘制的状态
        {
            PEN_NORMAL,//普通笔
            PEN_WATER,//水彩笔
            PEN_CRAYON,//蜡笔
            PEN_COLOR_BIG,//粗彩笔
            PEN_ERASER;//橡皮擦
        }    
    	
        public enum Corner {
            LEFTTOP, RIGHTTOP, LEFTBOTTOM, RIGHTBOTTOM, ERROR        
        }
}
