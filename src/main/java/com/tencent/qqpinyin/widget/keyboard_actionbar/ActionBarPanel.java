/*
 * Defines the contract for a panel shown in the keyboard's action bar area. attach binds it to
 * skin components and a parent container, and tryShow and dismiss control showing it, with a lock
 * that can block showing it again. The remaining callbacks cover resume, skin and theme changes,
 * rebuild, destroy and new input sessions, while accepts and getType identify the panel against
 * board types.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public interface ActionBarPanel {

    /**
     * 绑定组件
     */
    public void attach(SkinComponents skin, ViewGroup parent);

    /**
     * @param locked      锁定状态则二次唤醒无效
     */
    public void dismiss(boolean locked);

    public boolean accepts(int boardType);

    public void onResume();

    public boolean tryShow();

    public boolean isPanelShowing();

    public void onSkinChanged();
    /**
     * 换肤和夜间模式UI调整
     */
    public void onThemeChanged();

    public void onDestroy();

    /**
     * 键盘重建
     */
    public void onRebuild();

    public int getType();

   void onStartInput(EditorInfo attribute);
}
