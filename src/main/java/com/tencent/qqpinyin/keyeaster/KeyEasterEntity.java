/*
 * Holds one parsed picture and key-tone record, which KeyEasterBean.add turns into a PicInfo filed
 * by scope and after flag.
 */
package com.tencent.qqpinyin.keyeaster;

public class KeyEasterEntity {
    private int id = 0;
    private String pic_url = null;
    private String pic_type = null;
    private String keytone_url = null;
    private String scope = null;
    /**
     * When true, KeyEasterBean.add puts the picture in its single after slot instead of the
     * picture list.
     */
    private boolean isAfter = false;

    public int getId() {
        return id;
    }

    public String getKeytone_url() {
        return keytone_url;
    }

    public String getPic_type() {
        return pic_type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getScope() {
        return scope;
    }
    
    public boolean isAfter() {
        return isAfter;
    }

    public void setAfter(boolean isAfter) {
        this.isAfter = isAfter;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The String setters ignore an empty string and keep the previous value, null by default; a
     * null argument is stored.
     */
    public void setKeytone_url(String keytone_url) {
        if (!"".equals(keytone_url)) {
            this.keytone_url = keytone_url;
        }
    }

    public void setPic_type(String pic_type) {
        if (!"".equals(pic_type)) {
            this.pic_type = pic_type;
        }
    }

    public void setPic_url(String pic_url) {
        if (!"".equals(pic_url)) {
            this.pic_url = pic_url;
        }
    }

    public void setScope(String scope) {
        if (!"".equals(scope)) {
            this.scope = scope;
        }
    }

}
