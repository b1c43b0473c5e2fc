/*
 * Owns the skin's component objects and hands them out through its getters. initialize builds each
 * component, passes the host to most of them and passes itself to the drawable manager. It must
 * run before any getter or applyConfig, because the fields stay null until then. release tears the
 * components down in a fixed order and sets each field to null, so the getters return null
 * afterwards until initialize runs again.
 */
package com.tencent.qqpinyin.skin.impl;

import android.content.Context;

import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.interfaces.ComponentRegistry;
import com.tencent.qqpinyin.skin.interfaces.Disposable;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.FontManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinRenderer;

/**
 * 皮肤管理器, 统一管理和访问皮肤相关资源 and 配置策略
 */
public class SkinManager implements ComponentRegistry {
	// field
	private SkinComponents host;
	public FontManager imageCache;
	public KeyValueStore stringTable;
	public ImageManager textures;
	public Disposable settings;
	public ElementRegistry elementRegistry;
	public ItemList scalableItems;
	public SkinRenderer renderItems;
	public SkinBitmapCache mappings;


	/**
	 * Description: 写一些皮肤管理的前管理操作 初始化资源
	 * @param host 皮肤组件宿主
	 * @param context 用来加载图片 加载字库
	 * @return 是否全部创建成功
	 */
	public boolean initialize(SkinComponents host, Context context) {
		this.host = host;
		// The context goes only to the typeface and drawable managers; the other components get
		// the host.
		imageCache = new TypefaceManager(this.host, context);
		stringTable = new ResourceIndexTable();
		textures = new DrawableManager(this, context);
		elementRegistry = new ElementRegistryImpl(this.host);
		settings = new ObjectList();
		scalableItems = new ScalableItemList(host);
		renderItems = new RenderItemList(host);
		mappings = new SkinBitmapCache(host);
		// Reports whether every field was assigned; if a constructor throws, the exception
		// propagates instead of this returning false.
		return (imageCache != null && stringTable != null && textures != null
				&& elementRegistry != null && settings != null && scalableItems != null
				&& renderItems != null && mappings != null);
	}

	
	
	/*
	 * 释放全部资源
	 */
	public void release() {
		// Each component gets its own cleanup call (clear, recycle, dispose, relayout, clearCache
		// or prepare) before its field is set to null; mappings is only dropped.
		if (stringTable != null) {
			stringTable.clear();
			stringTable = null;
		}

		if (textures != null) {
			textures.recycle();
			textures = null;
		}

		if (settings != null) {
			settings.dispose();
			settings = null;
		}
		if (elementRegistry != null) {
			elementRegistry.clear();
			elementRegistry = null;
		}

		if (scalableItems != null) {
			scalableItems.relayout();
			scalableItems = null;
		}
		if (imageCache != null) {
			imageCache.clearCache();
			imageCache = null;
		}
		if (renderItems != null) {
			renderItems.prepare();
			renderItems = null;
		}
		if (mappings != null) {
			mappings = null;
		}

	}

	/**
	 * Description: 配置文件 动作
	 * @param classInstance
	 */
	public void applyConfig(SkinControlFactory classInstance) {
		((ElementRegistryImpl) elementRegistry).setRegionMap(classInstance);
	}

	/*
	 * 对外读取资源的路由
	 */
	@Override
	public FontManager getFontManager() {
		// Returns the imageCache field, which holds the TypefaceManager created in initialize.
		return imageCache;
	}

	@Override
	public ImageManager getImageManager() {
		return textures;
	}

	@Override
	public ItemList getItemList() {
		return scalableItems;
	}

	@Override
	public KeyValueStore getKeyValueStore() {
		return stringTable;
	}

	@Override
	public com.tencent.qqpinyin.skin.interfaces.ElementRegistry getElementRegistry() {
		return elementRegistry;
	}

	@Override
	public SkinRenderer getFontHelper() {
		// Hands out the RenderItemList through the font helper getter.
		return renderItems;
	}

	@Override
	public SkinBitmapCache getBitmapCache() {
		return mappings;
	}

}
