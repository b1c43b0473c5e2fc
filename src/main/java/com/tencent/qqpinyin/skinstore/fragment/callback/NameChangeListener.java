/*
 * Declares separate callbacks for a changed name and a changed path.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface NameChangeListener {
	void onNameChanged(String name);

	void onPathChanged(String path);
}
