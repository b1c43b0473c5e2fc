/*
 * Describes one keyboard as public mutable fields with accessors: category, method id, rectangle,
 * style, type, name string id and panel total. Every int starts at zero and rect starts as a new
 * FloatRect, so a new instance describes an empty keyboard until its fields are set.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class QSKeyboardData {
    public int nCategory = 0;
    public int nMethodId = 0;
    /**
     * Each instance gets its own FloatRect, so getRect returns non-null unless setRect was given
     * null.
     */
    public FloatRect rect = new FloatRect();
    public int nStyleId = 0;
    public int nTypeId = 0;
    public int nNameStrId = 0;
    public int nPanelTotal = 0;
    
    /**
     * Returns the stored reference itself, so changes made through it alter this object's rect.
     */
    public FloatRect getRect() {
        return rect;
    }
    public int getnCategory() {
        return nCategory;
    }
    public int getnMethodId() {
        return nMethodId;
    }
    public int getnPanelTotal() {
        return nPanelTotal;
    }
    
    public int getnStyleId() {
        return nStyleId;
    }
    public int getnTypeId() {
        return nTypeId;
    }
    public void setRect(FloatRect rect) {
        // Keeps the caller's reference, so later changes to that FloatRect show through here.
        this.rect = rect;
    }
    public void setnCategory(int nCategory) {
        this.nCategory = nCategory;
    }
    public void setnMethodId(int nMethodId) {
        this.nMethodId = nMethodId;
    }
    public void setnPanelTotal(int nPanelTotal) {
        this.nPanelTotal = nPanelTotal;
    }
    public void setnStyleId(int nStyleId) {
        this.nStyleId = nStyleId;
    }
    public void setnTypeId(int nTypeId) {
        this.nTypeId = nTypeId;
    }
}
