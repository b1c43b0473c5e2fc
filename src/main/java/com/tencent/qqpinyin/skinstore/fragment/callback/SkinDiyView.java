/*
 * Declares the view side of a skin DIY editor. Key, background, key animation, sound and font each
 * get a set-info method, a reset method and a loading-flag setter. The other members set the color
 * styles, switch the background path and return a key preview bitmap.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;

public interface SkinDiyView {

	void setKeyInfo(int keypop_id, String keypop_des, String path, boolean isFont);
	void resetKey();
	void setIsKeyLoadding(boolean isBgLoading);

	void setBgInfo(int bg_id, String bg_name, String path);
	void resetBg();
	/**
	 * The color is handed back through the callback rather than returned.
	 */
	void getMainColor(SkinDIYActivity.ColorCallback callback);
	void setBgSource(int bg_source);
	void setIsBgLoadding(boolean isBgLoading);

	void setDiyColorBgStyle(int style);
	void setDiyColorKeyStyle(int style);

	void setKeyAnimInfo(int key_anim_id, String anim_name, String path);
	void resetKeyAnim();
	void setIsKeyAnimLoadding(boolean isKeyAnimLoading);

	void setSoundInfo(int sound_id, String sound_name, String path);
	void resetSound();
	void setIsSoundLoadding(boolean isSoundLoading);

	void setFontInfo(int font_id, String font_name, String path);
	void resetFont();
	void setIsFontLoadding(boolean isFontLoading);

	void setIsChangeBg(boolean isChangeBg);

	void changeBgPath(String path, int bgType, int bgId, String sid, boolean isSetLogo);
	Bitmap getKeyPreview();
}
