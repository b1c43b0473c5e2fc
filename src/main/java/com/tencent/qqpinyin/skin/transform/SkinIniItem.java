/*
 * Holds the skin settings resolved for one style: section keys, margins, background style and
 * colour, text colour, and a parsed background-image spec. IniImageItem turns a comma-separated
 * image string into a file name, stretch flags and a rectangle.
 */
package com.tencent.qqpinyin.skin.transform;

import android.graphics.Rect;

public class SkinIniItem {
    public String styleName = null;             //style名称
    public String skinIniViewSectionKey = null; //view SectionKey值--即phoneSkin.ini中标签值
    public String skinIniTextSectionKey = null; //文本标签值
    public String margins = null;               //margins
    /**
     * -1 means no bg_style entry was found.
     */
    public int byStyle = -1;                    //bg_style
    public String imageIniSectionKey = null;    //背景图片标签
    /**
     * Defaults to an empty item, so the field is non-null even when no image entry exists.
     */
    public IniImageItem imageIniValue = new IniImageItem();
    public String bgColorValue = null;          //bg_color
    public String colorValue = null;            //文本颜色

    public static final class IniImageItem {
        private final static String TAG = "IniImageItem";
        public String imageFileValue = null;    //图片文件值
        public int styleVerticalValue = -1;     //垂直标志
        public int styleHorizontalValue = -1;   //水平标志
        public Rect imageRectValue = new Rect();    //图片区域
        /**
         * Number of comma-separated fields in the source string. It is set even when the count is
         * neither 5 nor 7 and only the file name was kept.
         */
        public int paramsLength = 0;            //标识参数的数量
        public String colorValue = null;        //存储颜色value
        
        public IniImageItem() {
            
        }

        /**
         * The first field is always the file name. Seven fields are read as file, vertical flag,
         * left, right, horizontal flag, top, bottom; "a.png,1,2,3,0,4,5" gives vertical 1, rect
         * (2,4,3,5) and horizontal 0. Five fields are file, left, right, top, bottom. Fields are
         * not trimmed, so " 2" throws NumberFormatException.
         */
        public IniImageItem(String iniStr) {
            if (iniStr != null) {
                String[] strArray = iniStr.split(",");
                if (strArray.length > 0) {
                    imageFileValue = strArray[0];
                }
                
                paramsLength = strArray.length;
                
                if (strArray.length == 7) {
                    if (strArray.length > 1) {
                        styleVerticalValue = Integer.parseInt(strArray[1]);
                    }
                    
                    if (strArray.length > 2) {
                        imageRectValue.left = Integer.parseInt(strArray[2]);
                    }
                    
                    if (strArray.length > 3) {
                        imageRectValue.right = Integer.parseInt(strArray[3]);
                    }
                    
                    if (strArray.length > 4) {
                        styleHorizontalValue = Integer.parseInt(strArray[4]);
                    }
                    
                    if (strArray.length > 5) {
                        imageRectValue.top = Integer.parseInt(strArray[5]);
                    }
                    
                    if (strArray.length > 6) {
                        imageRectValue.bottom = Integer.parseInt(strArray[6]);
                    }
                } else if (strArray.length == 5) {
                    imageRectValue.left = Integer.parseInt(strArray[1]);
                    imageRectValue.right = Integer.parseInt(strArray[2]);
                    imageRectValue.top = Integer.parseInt(strArray[3]);
                    imageRectValue.bottom = Integer.parseInt(strArray[4]);
                }
            }
        }
    }
}
