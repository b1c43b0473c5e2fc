/*
 * Keeps one built control tree per candidate or panel layout name, built from the layers of the
 * SkinRepository given to applySkinMap and stored in a name-keyed map. getCandidate and
 * getCtrlByName return a stored tree, or build one through loadCandidate, scale it with
 * ImeSkinController's factors and store it. setupCandidates evicts one entry so the next lookup
 * rebuilds it, and rescale rescales every stored tree against factors kept in static fields shared
 * by all instances. loadCandidate reads the repository set by applySkinMap, and release destroys
 * all trees and leaves the map null until refresh.
 */
package com.tencent.qqpinyin.skin.cache;

import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateConfig;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;
import com.tencent.qqpinyin.skin.layout.grid.SkinRepository;
import com.tencent.qqpinyin.skin.xml.RenderFactory;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CandidateCacheImpl implements CandidateCache {
    /**
     * Factors last applied by rescale, starting at 1.0; being static, every instance compares
     * against and updates the same pair.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;
    private static ArrayList<String> singleCandKeys = new ArrayList<>();
    private SkinRepository skinMap;
    /**
     * Set to null by release, after which getCandidate and setupCandidates do nothing and return
     * null until refresh installs a new map.
     */
    private Map<String, PanelCtrl> candCache = new HashMap();
    /**
     * When false, applySkinMap only empties the map and trees are built lazily on lookup; when
     * true it builds a tree for every layer up front.
     */
    private boolean cacheEnabled = false;
    private SkinHost skinHost;

    static {
        singleCandKeys.add("q_p_english_singleCand1");
        singleCandKeys.add("q|hq_l_english_singleCand1");
    }

    public CandidateCacheImpl(SkinHost skinHost) {
        this.skinHost = skinHost;
    }

    public final void disableLoading() {
        this.cacheEnabled = false;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.CandidateCache
    public final void refresh() {
        this.candCache = new HashMap();
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.CandidateCache
    public final void setupCandidates(int config, int size, int scheme) {
        if (this.candCache != null) {
            // Dropping the entry makes the next getCandidate with the same arguments rebuild the
            // tree; an empty name removes nothing.
            String candLayoutName = CandidateConfig.lookupName(config, size, scheme);
            if (!TextUtils.isEmpty(candLayoutName)) {
                this.candCache.remove(candLayoutName);
            }
        }
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.CandidateCache
    public final CandidateController getCandidate(int config, int size, int scheme) {
        PanelCtrl root;
        PanelCtrl root2;
        PanelCtrl root3;
        if (this.candCache != null) {
            String candLayoutName = CandidateConfig.lookupName(config, size, scheme);
            // A stored entry that is not a CandidateController yields null, with no rebuild and no
            // fallback.
            if (!TextUtils.isEmpty(candLayoutName) && (root3 = this.candCache.get(candLayoutName)) != null) {
                if (root3 instanceof CandidateController) {
                    return (CandidateController) root3;
                }
                return null;
            }
            if (!TextUtils.isEmpty(candLayoutName) && (root2 = loadCandidate(candLayoutName)) != null && (root2 instanceof CandidateController)) {
                CandidateController ctrl = (CandidateController) root2;
                // Bit 65536 of the candidate index sets the argument order: set passes scaleWidth
                // then scaleHeight, clear passes them swapped.
                if ((ctrl.getCandIndex() & 65536) > 0) {
                    ctrl.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
                } else {
                    ctrl.setPosition(ImeSkinController.scaleHeight, ImeSkinController.scaleWidth);
                }
                this.candCache.put(candLayoutName, ctrl);
                return ctrl;
            }
            // Fall back to the single-candidate layout when the scheme asks for it
            if (!TextUtils.isEmpty(candLayoutName) && (scheme & 8) != 0) {
                // Same map-then-load sequence for the name of scheme 131080; if that also fails
                // the method returns null.
                String candLayoutName2 = CandidateConfig.lookupName(config, size, 131080);
                if (!TextUtils.isEmpty(candLayoutName2) && (root = this.candCache.get(candLayoutName2)) != null) {
                    if (root instanceof CandidateController) {
                        return (CandidateController) root;
                    }
                    return null;
                }
                if (!TextUtils.isEmpty(candLayoutName2) && (root2 = loadCandidate(candLayoutName2)) != null && (root2 instanceof CandidateController)) {
                    CandidateController ctrl2 = (CandidateController) root2;
                    if ((ctrl2.getCandIndex() & 65536) > 0) {
                        ctrl2.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
                    } else {
                        ctrl2.setPosition(ImeSkinController.scaleHeight, ImeSkinController.scaleWidth);
                    }
                    this.candCache.put(candLayoutName2, ctrl2);
                    return ctrl2;
                }
            }
        }
        return null;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.CandidateCache
    public final PanelCtrl getCtrlByName(String layerName) {
        PanelCtrl root;
        if (!TextUtils.isEmpty(layerName)) {
            // Keys are used exactly as given, unlike applySkinMap's lowercased keys, and nothing
            // is built while no repository is set; trees built here always get scaleWidth then
            // scaleHeight.
            root = this.candCache.get(layerName);
            if (root == null && this.skinMap != null) {
                root = loadCandidate(layerName);
                if (root != null) {
                    root.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
                    this.candCache.put(layerName, root);
                }
            }
        } else {
            root = null;
        }
        return root;
    }

    /**
     * Names that CandidateConfig.parseKey recognises become a CandidateController with the key's
     * style and layout; other names a plain PanelCtrl.
     */
    private PanelCtrl loadCandidate(String layerName) {
        SkinLayer layer = this.skinMap.getLayer(layerName);
        CandidateConfig.CandidateKey candKey = CandidateConfig.parseKey(layerName);
        PanelCtrl root;
        if (candKey != null) {
            layerName.toLowerCase();
            root = new CandidateController(this.skinHost, candKey.style, candKey.layout);
        } else {
            root = new PanelCtrl(null, this.skinHost);
        }
        // Candidate styles 1 and 5 keep their own origin; every other tree is pinned to 0,0 before
        // loading.
        if (candKey == null || (candKey.style != 1 && candKey.style != 5)) {
            root.setOrigin(0, 0);
        }
        root.load(layer);
        // Style 0 candidates with SkinManager.isQisSkin set are fitted to their left background
        // bounds, and shifted down one font size when that rectangle's top is not 0.
        if (SkinManager.isQisSkin && candKey != null && candKey.style == 0) {
            Rect rect = getCandidateBounds(root);
            if (rect.top != 0) {
                root.getBounds().offsetY += SkinManager.getInstance().getSkinStyle().getFontSize();
            }
            root.applyRect(root, rect);
        }
        root.updateLayout();
        return root;
    }

    /**
     * Finds the draw-map rule registered under the tree's name and returns the bounds of the item
     * in its KEY_BG_LEFT slot; with no rule the empty rectangle has top 0, so loadCandidate adds
     * no shift.
     */
    private Rect getCandidateBounds(PanelCtrl root) {
        SkinTable.MaskRule mask = this.skinHost.getCtrlManager().getLayoutManager().getItemByName(root.getName());
        if (mask == null) {
            return new Rect();
        }
        return this.skinHost.getCtrlManager().getLayoutManager().getItemAt(mask.matchValue(RenderFactory.KEY_BG_LEFT)).getBounds();
    }

    public final void rescale(int scaleFlag, float basicScaleX, float basicScaleY) {
        // Ratios of new to stored factors: stored 1.0 and new 1.2 give 1.2, while 1.0 to 1.005 on
        // both axes is under 1% and returns early, keeping the old factors.
        float hscale = basicScaleX / scaleX;
        float vscale = basicScaleY / scaleY;
        // Skip when neither axis changed noticeably
        if (Math.abs(hscale - 1.0f) < 0.01d && Math.abs(vscale - 1.0f) < 0.01d) {
            return;
        }
        // Stored factors change before the loop, so candidates whose index shares a bit with
        // scaleFlag get the new absolute factors, plain panels get the ratios, and other
        // candidates are untouched.
        scaleX = basicScaleX;
        scaleY = basicScaleY;
        for (Map.Entry<String, PanelCtrl> entry : this.candCache.entrySet()) {
            PanelCtrl root = entry.getValue();
            if (root != null) {
                if (root instanceof CandidateController) {
                    CandidateController ctrl2 = (CandidateController) root;
                    if ((ctrl2.getCandIndex() & scaleFlag) > 0) {
                        ctrl2.setPosition(scaleX, scaleY);
                    }
                } else {
                    root.setPosition(hscale, vscale);
                }
            }
        }
    }

    public final void applySkinMap(SkinRepository nm) {
        this.skinMap = nm;
        if (!this.cacheEnabled) {
            this.candCache = new HashMap();
            return;
        }
        // Same steps as loadCandidate, except that with isQisSkin set every tree is fitted to its
        // bounds with no font-size shift.
        for (Map.Entry<String, SkinLayer> entry : this.skinMap.getLayers().entrySet()) {
            String layerName = entry.getKey();
            SkinLayer layer = entry.getValue();
            PanelCtrl root;
            CandidateConfig.CandidateKey candKey = CandidateConfig.parseKey(layerName);
            if (candKey != null) {
                layerName = layerName.toLowerCase();
                root = new CandidateController(this.skinHost, candKey.style, candKey.layout);
            } else {
                root = new PanelCtrl(null, this.skinHost);
            }
            if (candKey == null || (candKey.style != 1 && candKey.style != 5)) {
                root.setOrigin(0, 0);
            }
            root.load(layer);
            if (SkinManager.isQisSkin) {
                Rect rect = getCandidateBounds(root);
                root.applyRect(root, rect);
            }
            root.updateLayout();
            if (root instanceof CandidateController) {
                CandidateController ctrl = (CandidateController) root;
                if ((ctrl.getCandIndex() & 65536) > 0) {
                    ctrl.setPosition(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
                } else {
                    ctrl.setPosition(ImeSkinController.scaleHeight, ImeSkinController.scaleWidth);
                }
            }
            // Lowercased keys mean a mixed-case getCtrlByName name misses these entries and builds
            // its own tree.
            this.candCache.put(layerName.toLowerCase(), root);
        }
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.CandidateCache
    public final void release() {
        // Every stored tree is destroyed, including any already returned to callers, before the
        // map is dropped.
        if (this.candCache != null) {
            for (Map.Entry<String, PanelCtrl> entry : this.candCache.entrySet()) {
                entry.getValue().destroy();
            }
            this.candCache.clear();
            this.candCache = null;
        }
    }
}
