/*
 * Mutable record for one font: file locations on storage, display metadata, size settings and a
 * version range, filled field by field by callers. copy() builds a field-for-field duplicate, and
 * clone() returns it. Equality and hashing look only at fileName and index, so two items with the
 * same file and index are interchangeable in sets and maps even when every other field differs.
 */
package com.tencent.qqpinyin.thirdfont;

/**
 * 字体实例
 */
public class FontItem{

    /**
     * Carried by copy() but ignored by equals() and hashCode().
     */
    public boolean selected;

    public String fileName = "";               //如wqy-sn64.ttf(原名)
    public String fontName = "";               //如wqy-sn64
    public String filePath = "";               //字体文件的绝对路径
    public String zipName = "";                //如wqy-sn64-skin.zip
    public String dirPath = "";                //含皮肤图片的目录(绝对路径,末尾有/)
    /**
     * Part of the item's identity together with fileName.
     */
    public int index;                          //序号

    public int size = 0;                       //字体文件大小(字节)
    public int normalSize = 0;
    public int maxSize = 0;
    public int minSize = 0;

    public String description = "";            //描述
    public boolean containsChinese = true;     //含中文标识
    public boolean containsEnglish = true;     //含英文标识
    public float price = 0.0f;                 //价格
    public String author = "";                 //作者
    public String updateTime = "";             //更新日期
    public String contact = "";                //联系方式
    public String twoCode = "";                //二维码
    public String preDownloadUrl = "";         //下载地址
    public String parentName = "";             //所属组名

    public int type = 0;                       //类型
    public int startVersion = 0;               //起始版本
    /**
     * With startVersion defaulting to 0, an item whose range is never set spans every non-negative
     * version number.
     */
    public int endVersion = Integer.MAX_VALUE; //结束版本
    public int downloadNum = 0;                //下载量
    
    /**
     * Delegates to copy() instead of super.clone(), so it does not throw even though the class
     * does not implement Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    
    /**
     * Copies all 25 fields, selected included; strings are shared references, which is fine
     * because String is immutable. A new field must also be added here or copies will silently
     * reset it to its default.
     */
    public FontItem copy(){

        FontItem item = new FontItem();
        item.fileName = fileName;
        item.fontName = fontName;
        item.filePath = filePath;
        item.zipName = zipName;
        item.dirPath = dirPath;
        item.index = index;
        item.selected = selected;
        item.size = size;
        item.normalSize = normalSize;
        item.maxSize = maxSize;
        item.minSize = minSize;
        item.description = description;
        item.containsChinese = containsChinese;
        item.containsEnglish = containsEnglish;
        item.price = price;
        item.author = author;
        item.updateTime = updateTime;
        item.contact = contact;
        item.twoCode = twoCode;
        item.preDownloadUrl = preDownloadUrl;
        item.parentName = parentName;
        item.type = type;
        item.startVersion = startVersion;
        item.endVersion = endVersion;
        item.downloadNum = downloadNum;

        return item;
        
    }
    
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // A null fileName contributes 0, e.g. a null name with index 2 gives 31 * (31 * 1 + 0) + 2
        // = 963.
        result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result + index;
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a plain FontItem.
        if (getClass() != obj.getClass())
            return false;
        FontItem other = (FontItem) obj;
        // Null-safe fileName comparison: two null names count as equal.
        if (fileName == null) {
            if (other.fileName != null)
                return false;
        } else if (!fileName.equals(other.fileName))
            return false;
        if (index != other.index)
            return false;
        return true;
    }

    
}
