/*
 * Holds a text string, an extra string and a list of item strings, with plain getters and setters.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public final class TextPayload 
{
	String text= "";
	String extra = "";
	List<String> items = null;

	public TextPayload()
	{
        // items is always null at this point, so each instance starts with an empty list; setItems
        // can still replace it with null.
        if(items == null)
        {
        	items = new ArrayList<String>();
        }
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final List<String> getItems() {
		return items;
	}

	public final void setItems(List<String> items) {
		this.items = items;
	}
}
