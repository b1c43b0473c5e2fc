/*
 * Keeps panel controls built from skin layer nodes in a map keyed by style name and hands them to
 * the panel host. loadStyles stores the style loader and either empties the map or, with caching
 * enabled, builds every element up front. Otherwise createCandidate and findControl build misses
 * on demand through the private createCandidate(String), which needs that loader, so loadStyles
 * must be called first. rescale updates cached controls for a new scale, and release frees every
 * layout and leaves the map null.
 */
package com.tencent.qqpinyin.skin.cache;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.CandidateSkinKeys;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.data.api.SkinLoader;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CandidateCacheManager implements SkinPanelHost {
	private SkinComponents host;
	private SkinLoader styleSet;
	//控件缓存，key为样式名称
	private Map<String, PanelCtrl> cache = new HashMap<String, PanelCtrl>();
	/**
	 * Read only by loadStyles: false means controls are built lazily, and true means every element
	 * of the loader is built at once.
	 */
	private boolean cacheEnabled = false;
	
	/**
	 * These are static, so the last scale stored by rescale is shared by all instances and is the
	 * base that later scales are divided by.
	 */
	private static float scaleX = 1, scaleY = 1;

	public CandidateCacheManager(SkinComponents comps) {
		this.host = comps;
	}
	
	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	@Override
	public void refresh() {
		// Drops the old entries without calling releaseLayout on them.
		cache = new HashMap<String, PanelCtrl>();
	}
	
	@Override
	public void setLayoutSize(int input, int theme, int position) {
		if (cache == null) {
			return;
		}
		String key = CandidateSkinKeys.getSkinName(input, theme, position);
		if (!TextUtils.isEmpty(key)) {
			cache.remove(key);
		}
	}

	@Override
	public CandidateController createCandidate(int input, int theme, int position) {
		if (cache == null) {
			return null;
		}
		String key = CandidateSkinKeys.getSkinName(input, theme, position);
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		PanelCtrl view = cache.get(key);
		if (view != null) {
			if (view instanceof CandidateController) {
				return (CandidateController) view;
			}
			return null;
		}

		PanelCtrl builder = createCandidate(key);
		if (builder == null || !(builder instanceof CandidateController)) {
			// When the primary key does not yield a CandidateController, a retry with the fixed
			// position 131080 happens only if bit 8 of position is set: position 9 retries, while
			// position 2 returns null.
			if (TextUtils.isEmpty(key) || (position & 8) == 0) {
				return null;
			}
			position = 131080;
			key = CandidateSkinKeys.getSkinName(input, theme, position);
			if (TextUtils.isEmpty(key)) {
				return null;
			}

			view = cache.get(key);
			if (view != null) {
				if (view instanceof CandidateController) {
					return (CandidateController) view;
				}
				return null;
			}
			builder = createCandidate(key);
			if (builder == null || !(builder instanceof CandidateController)) {
				return null;
			}
		}

		CandidateController c = (CandidateController) builder;
		// Bit 0x10000 of the view type decides the argument order; when it is clear, the width and
		// height scales are passed swapped.
		if ((c.getViewType() & 0x10000) > 0) {
			c.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		} else {
			c.setPosition(ImeSkinController.scaleHeight, ImeSkinController.scaleWidth);
		}
		
		// The control is stored under the key that produced it, which is the fallback key after a
		// retry, so the original key still misses on the next call.
		cache.put(key, c);

		return c;
	}

	private static ArrayList<String> singleCandKeys = new ArrayList<String>();	
	static {
		singleCandKeys.add("q_p_english_singleCand1");
		singleCandKeys.add("q|hq_l_english_singleCand1");
	}
	
	/**
	 * Looks up the exact name. A miss is built only when a loader is set, always with width before
	 * height whatever the view type, and is cached under the name as given.
	 */
	@Override
	public PanelCtrl findControl(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		PanelCtrl v = cache.get(name);
		if (v != null) {
			return v;
		}

		if (styleSet != null) { 
			v = createCandidate(name);
			if (v != null) {
				v.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
				cache.put(name, v);
			}
		}
		return v;
	}

	/**
	 * Parsed candidate keys get a CandidateController with the key's style and screen flag, and
	 * other names get a plain PanelCtrl. All but candidate styles 1 and 5 then have their range
	 * reset to 0, 0.
	 */
	private PanelCtrl createCandidate(String key) {
		LayerNode layer = styleSet.getElementByName(key);

		CandidateSkinKeys.CandKey ck = CandidateSkinKeys.parseKey(key);
		PanelCtrl ctrl ;
		if (ck != null) {
			String lknm = key.toLowerCase();
			ctrl = new CandidateController(null, host, ck.candStyle, ck.screenFlag);
		} else {
			ctrl = new PanelCtrl(null, host);
		}
		if (ck == null || ((ck.candStyle != 1) && (ck.candStyle != 5))) {
			ctrl.setRange(0, 0);
		}
		ctrl.load(layer);
		
		// 简易皮肤
        if (SkinManager.isSimpleSkin && ck != null && ck.candStyle == 0) {
			// 布局区域顶部不为0时调整控件边界
			Rect r = computeBounds(ctrl);
        	// This applies to simple skins with candidate style 0 only: a first-slot rect that
        	// does not start at the top makes the control taller by the skin font size before the
        	// rect is propagated, and layout runs afterwards so it sees the new size.
        	if (r.top != 0) {
				ctrl.getBounds().height += (float)SkinManager.getInstance().getSkinStyle().getFontSize();
			}
        
			ctrl.propagateRect(ctrl, r);
        }
		ctrl.layout();
		
		return ctrl;
	}

	private Rect computeBounds(PanelCtrl ctrl) {
		ElementRegistryImpl.Bitmask mask = host.getComponentRegistry().getElementRegistry().lookup(ctrl.getName());
		if (mask != null) {
			return host.getComponentRegistry().getElementRegistry().get(mask.findValue(StyleResolver.firstSlotKey)).getBounds();
		} else {
			return new Rect();
		}
	}

	/**
	 * Works from the ratio to the stored scale, so going from 1 to 1.5 gives 1.5; a change under
	 * 1% on both axes is ignored and not stored. Candidate controls whose view type shares a bit
	 * with type get the absolute scale, other candidate controls are skipped, and plain controls
	 * get the ratio.
	 */
	public void rescale(int type, float sx, float sy) {
		float dsx = sx / scaleX, dsy = sy / scaleY;
		if (Math.abs(dsx - 1) < 0.01 && Math.abs(dsy - 1) < 0.01)	{
			return;	// 没有变化
		}

		scaleX = sx;
		scaleY = sy;
		
		for (Map.Entry<String, PanelCtrl> entry : cache.entrySet()) {
			PanelCtrl builder = entry.getValue();
			if (builder == null) {
				continue;
			}
			if (builder instanceof CandidateController) {
				CandidateController c = (CandidateController) builder;
				if ((c.getViewType() & type) > 0) {
					c.setPosition(scaleX, scaleY);
				}
			} else {
				builder.setPosition(dsx, dsy);
			}
		}
	}

	/**
	 * In eager mode old entries are not removed, only overwritten by equal keys. Simple-skin
	 * bounds are propagated for every control without the font-size adjustment, and keys are
	 * stored lowercased, so lookups must use lowercase names to hit them.
	 */
	public void loadStyles(SkinLoader skin) {
		this.styleSet = skin;
		if (!cacheEnabled) {
			cache = new HashMap<String, PanelCtrl>();
		} else {
			for (Map.Entry<String, LayerNode> entry : skin.getElements().entrySet()) {
				String key = entry.getKey();
				LayerNode layer = entry.getValue();
	
				CandidateSkinKeys.CandKey ck = CandidateSkinKeys.parseKey(key);
				PanelCtrl v;
				if (ck != null) {
					key = key.toLowerCase();
					v = new CandidateController(null, host, ck.candStyle, ck.screenFlag);
				} else {
					v = new PanelCtrl(null, host);
				}
				if (ck == null || ((ck.candStyle != 1) && (ck.candStyle != 5))) {
					v.setRange(0, 0);
				}
				v.load(layer);
				if (SkinManager.isSimpleSkin) {
					v.propagateRect(v, computeBounds(v));
				}
				v.layout();
				if (v instanceof CandidateController) {
					CandidateController c = (CandidateController) v;
					if ((c.getViewType() & 0x10000) > 0) {
						c.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
					} else {
						c.setPosition(ImeSkinController.scaleHeight, ImeSkinController.scaleWidth);
					}
				}
				cache.put(key.toLowerCase(), v);
			}
		}
	}

	@Override
	public void release() {
		if (cache != null) {
			for (Map.Entry<String, PanelCtrl> entry : cache.entrySet()) {
				PanelCtrl ctrl = entry.getValue();
				ctrl.releaseLayout();
			}
			cache.clear();
			cache = null;
		}
	}

}
