/*
 * Base data shared by the control data classes: an id, a style, a name, a visibility flag and
 * float bounds, filled by setters during parsing and read through SkinComponent getters.
 * Subclasses supply layout to build the matching control.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.layout.grid.SkinComponent;

public abstract class CtrlData implements SkinComponent {

	private String id;
	private String style;
	private String name;
	private boolean visible = true;
	private FloatRect bounds;

	public final boolean isVisible() {
		return visible;
	}

	public final void hide() {
		visible = false;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("QSCtrlData =================== \n");
		strBuilder.append(" ### ctrlId >> " + id);
		strBuilder.append(" ### ctrlName >> " + name);
		strBuilder.append(" ### bounds >> " + bounds);
		strBuilder.append(" ### visible >> " + visible);
		strBuilder.append(" ### style >> " + style);
		return strBuilder.toString();
	}

	@Override
	public final String getName() {
		// The name reported to layout code is the lowercased id from setId, not the value given to
		// setName.
		return this.id;
	}

	public final void setId(String id) {
		// Null or empty ids become "", so getName never returns null once setId has run;
		// lowercasing uses the default locale.
		this.id = TextUtils.isEmpty(id) ? "" : id.toLowerCase();
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final FloatRect getColor() {
		return new FloatRect(this.bounds);
	}

	public final void setBounds(String top, String right, String bottom,
			String left) {
		// Values go to FloatRect in top, right, bottom, left order; Float.parseFloat throws on
		// null or non-numeric text.
		this.bounds = new FloatRect(Float.parseFloat(top),
				Float.parseFloat(right), Float.parseFloat(bottom),
				Float.parseFloat(left));
	}

	@Override
	public final String getText() {
		// getText reports the style string.
		return style;
	}

	public final void setStyle(String style) {
		this.style = style;
	}

}
