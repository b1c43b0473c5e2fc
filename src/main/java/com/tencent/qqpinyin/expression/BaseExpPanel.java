/*
 * Base class for expression panels. It keeps the skin host, the application context, a sound
 * manager from the client package, the panel's views and its status flags. Subclasses override the
 * empty lifecycle hooks: update, show, hide, select, refresh and info change. The constructor
 * reads the application context first because the sound manager is obtained with that context. The
 * public state field is only compared, against 2, 5 and 6, by the final query methods, and this
 * class never assigns it.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.util.List;
import java.util.Observable;

public class BaseExpPanel extends Observable {
	protected SkinHost skin;
	protected Context context;

	protected com.tencent.qqpinyin.client.SoundManager clientManager;

	protected List<View> views;

	protected boolean selected;
	protected boolean visible;
	protected boolean loaded;

	/**
	 * -1 means no item is selected yet.
	 */
	protected int selectedIndex = -1;

	protected Typeface iconTypeface;

	private ExpRange listener;

	public int state;

	public BaseExpPanel(SkinHost skin) {
		context = QQPYInputMethodApplication.getAppContext();
		this.skin = skin;
		clientManager = com.tencent.qqpinyin.client.SoundManager
				.getInstance(context);
	}

	/**
	 * Reuses a typeface already registered under "QSIcon" and only loads it from the context when
	 * that lookup returns null.
	 */
	protected void loadIconTypeface() {
		iconTypeface = TypefaceManager.getTypeface("QSIcon");
		if (null == iconTypeface) {
			iconTypeface = TypefaceManager.loadTypeface("QSIcon", context);
		}
	}

	public void onUpdate() {

	}

	public void onShow() {
	}

	public void onHide() {

	}

	public void onSelect(int index) {
	}

	public void onRefresh() {

	}

	public void onInfoChanged(ExpInfo info) {
	}

	public final List<View> getViews() {
		return views;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setListener(ExpRange listener) {
		this.listener = listener;
	}

	public final boolean isStateTwo() {
		return state == 2;
	}

	public final boolean isStateFive() {
		return state == 5;
	}

	public final boolean isStateSix() {
		return state == 6;
	}
	
	
}
