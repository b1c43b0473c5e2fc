package com.tencent.qqpinyin.data;

import android.text.TextUtils;

/**
 * Equality and hash depend on text only; display, code, hint, order, kind and count are ignored.
 */
public class PhraseItem implements Cloneable{
    public String text;
    public String display;
    public String code;
    public String hint;
    public int order;
    public int kind;
    /** How many times the emoji is sent at once, as chosen in its count balloon. */
    public int count;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * display wins only when it is non-empty and contains "[": display "[a]" gives "[a]", display
     * "ab" gives text.
     */
    public String getDisplayText() {
    	return TextUtils.isEmpty(display) ? text : display.contains("[") ? display : text;
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhraseItem other = (PhraseItem) obj;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	/**
	 * Shallow field copy; super.clone succeeds because the class implements Cloneable, so null is
	 * not expected.
	 */
	public PhraseItem copy(){
        try {
            return (PhraseItem) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }
}
