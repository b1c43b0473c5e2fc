/*
 * Loads two key/value maps from INI files in a skin folder, the head map from phoneTheme.ini and
 * the skin map from phoneSkin.ini, and answers lookups against them. IniFileParser parses each map
 * the first time it is needed and caches the result in a field until reset(). The folder path must
 * be set through setEnableSkinFolder() before any lookup; otherwise the init and get methods
 * return false or null. parser() builds a SkinIniItem by reading "section#key" entries from the
 * skin map, and getScreenSupports() picks a screen-size folder from the head map's
 * supports-screens entry.
 */
package com.tencent.qqpinyin.skin.transform;

import android.util.DisplayMetrics;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.util.QFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class IniFileParserMgr {
    
    private final static String TAG = "IniFileParserMgr";
    
    /**
     * Parsed phoneTheme.ini. Null means it is not loaded yet; values are cast to String when read.
     */
    private Map headIniMap = null;
    
    /**
     * Parsed phoneSkin.ini. Whichever init path loads it first (skin folder or res subfolder)
     * keeps it until reset(), because every loader skips loading once this is non-null.
     */
    private Map skinIniMap = null;
    
    private String enableSkinFolderPath = null;
    
    private String enableSkinResFolderPath = null;
    
    /**
     * Returns true only when the file exists and the parse returns a non-null map. An IOException
     * is printed and reported as false, and the field then keeps its earlier value.
     */
    private boolean initHeadMap(String path) {
        boolean state = false;
        if (QFile.exists(path)) {
            IniFileParser fileParser = new IniFileParser();
            try {
                headIniMap = fileParser.parse(path);
                if (headIniMap != null) {
                    state = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return state;
    }
    
    private boolean initSkinMap(String path) {
        boolean state = false;
        if (QFile.exists(path)) {
            IniFileParser fileParser = new IniFileParser();
            try {
                skinIniMap = fileParser.parse(path);
                if (skinIniMap != null) {
                    state = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return state;
    }
    
    /**
     * The key is lower-cased before lookup, so callers may pass any case. The key must be non-null
     * once the map is loaded.
     */
    public boolean containsKey(String key) {
        if (skinIniMap != null) {
            return skinIniMap.containsKey(key.toLowerCase());
        }
        
        return false;
    }
    
    /**
     * Unlike initSkinMap(), this reads phoneSkin.ini straight from the skin folder rather than
     * from the res subfolder, and it does not check the folder path for null.
     */
    public boolean initEnableSkinMap() {
        boolean state = false;
        if (skinIniMap == null) {
            state = initSkinMap(enableSkinFolderPath + File.separator + "phoneSkin.ini");
        } else {
            state = true;
        }
        
        return state;
    }
    
    public boolean initHeadMap() {
        boolean state = false;
        if (enableSkinFolderPath == null) {
           return state;
        }
        
        if (headIniMap == null) {
            state = initHeadMap(enableSkinFolderPath + File.separator + "phoneTheme.ini");
        } else {
            state = true;
        }
        
        return state;
    }
    
    /**
     * Needs both paths. For example, folder "/a" and res "b" give "/a/b/phoneSkin.ini".
     */
    public boolean initSkinMap() {
        boolean state = false;
        if (enableSkinFolderPath == null) {
            return state;
        }
        
        if (enableSkinResFolderPath == null) {
            return state;
        }
        
        if (skinIniMap == null) {
            state = initSkinMap(enableSkinFolderPath + File.separator + enableSkinResFolderPath + File.separator + "phoneSkin.ini");
        } else {
            state = true;
        }
        
        return state;
    }
    
    public void setEnableSkinFolder(String path) {
        enableSkinFolderPath = path;
    }
    
    public void setEnableSkinResFolder(String path) {
        enableSkinResFolderPath = path;
    }
    
    /**
     * Loads the head map on first use. Returns null when the folder is unset, the file cannot be
     * loaded, or the section is absent.
     */
    public String getHeadInfo(String headSection) {
        if (enableSkinFolderPath != null) {
            if (headIniMap == null) {
                if (initHeadMap(enableSkinFolderPath + File.separator + "phoneTheme.ini")) {
                    return (String) headIniMap.get(headSection);
                }
            } else {
                return (String) headIniMap.get(headSection);
            }
        }
        
        return null;
    }
    
    /**
     * Uses the shorter screen side, so the result is the same in portrait and landscape. The head
     * map must hold general#supports-screens. Example: 1080x1920 with supports "480,640,720,1080"
     * and a 640 subfolder present keeps width 1080 and ends at "1080". If the 640 subfolder is
     * missing, width drops to 480 and the result stays "640".
     */
    public String getScreenSupports(String path) {
        DisplayMetrics dm = QQPYInputMethodApplication.getApplictionContext().getResources().getDisplayMetrics();
        int width = 0;
        if (dm.widthPixels < dm.heightPixels) {
            width = dm.widthPixels;
        } else {
            width = dm.heightPixels;
        }
        
        String screenType = "";
        String supportScreen = this.getHeadInfo("general#supports-screens");
        if (width <= 480 && supportScreen.contains("480")) {
            screenType = "480";
            QFile.exists(path + File.separator + screenType);
        }
        
        if (width > 480 && supportScreen.contains("640")) {
            String temp = "640";
            if (QFile.exists(path + File.separator + temp)) {
                screenType = temp;
            } else {
                screenType = "640";
                // Lowering width to 480 stops the 720 and 1080 steps, so a missing 640 folder caps
                // the result at "640".
                width = 480;
            }
        }
        
        if (width > 640 && supportScreen.contains("720")) {
            String temp = "720";
            if (QFile.exists(path + File.separator + temp)) {
                screenType = temp;
            } else {
                screenType = "720";
                // A width of 481 is above 480 but not above 720, so the 1080 step is skipped and
                // the result stays "720".
                width = 481;
            }
        }
        
        if (width > 720 && supportScreen.contains("1080")) {
            String temp = "1080";
            QFile.exists(path + File.separator + temp);
            screenType = temp;
        }
        
        return screenType;
    }
    
    /**
     * Same lazy load as getHeadInfo(), using phoneSkin.ini directly under the skin folder.
     */
    public String getSkinInfo(String itemSection) {
        if (enableSkinFolderPath != null) {
            if (skinIniMap == null) {
                if (initSkinMap(enableSkinFolderPath + File.separator + "phoneSkin.ini")) {
                    return (String) skinIniMap.get(itemSection);
                }
            } else {
                return (String) skinIniMap.get(itemSection);
            }
        }
        
        return null;
    }
    
    /**
     * Either half is skipped when its key or state is null, and the item then keeps its defaults
     * for that half. Keys and states are lower-cased so lookups such as "key#bg_style" match
     * regardless of input case. A non-numeric bg_style throws NumberFormatException.
     */
    public SkinIniItem parser(String viewSectionKey, String textSectionKey, String viewState, String textState) {
        SkinIniItem skinIniItem = new SkinIniItem();
        if (viewSectionKey != null && viewState != null) {
            viewSectionKey = viewSectionKey.toLowerCase();
            viewState = viewState.toLowerCase();
            skinIniItem.skinIniViewSectionKey = viewSectionKey;
            skinIniItem.margins = getSkinInfo(viewSectionKey + "#" + "margins");
            String value = getSkinInfo(viewSectionKey + "#" + "bg_style");
            if (value != null) {
                skinIniItem.byStyle = Integer.parseInt(value);
            }
            skinIniItem.bgColorValue = getSkinInfo(viewSectionKey + "#" + "bg_color");
            skinIniItem.imageIniSectionKey = getSkinInfo(viewSectionKey + "#" + "bg_image");
            // With no bg_image, the view section itself is the image section, and its entry for
            // the state (e.g. "key#pressed") is parsed. If that entry is missing, imageIniValue
            // stays the default empty item.
            if (skinIniItem.imageIniSectionKey == null) {
                skinIniItem.imageIniSectionKey = viewSectionKey.toLowerCase();
                value = getSkinInfo(skinIniItem.imageIniSectionKey + "#" + viewState);
                if (value != null) {
                    skinIniItem.imageIniValue = new SkinIniItem.IniImageItem(value);
                }
                
            } else {
                // With bg_image = "keybg", the entry "keybg#normal" is tried first. If it is
                // absent, the bg_image value itself is parsed as the image spec.
                String temp = skinIniItem.imageIniSectionKey;
                value = getSkinInfo(skinIniItem.imageIniSectionKey.toLowerCase() + "#" + viewState);
                if (value == null) {
                    value = temp;
                }
                skinIniItem.imageIniValue = new SkinIniItem.IniImageItem(value);
            }
        }
            
        // The text colour is the entry for the text state in the text section, e.g.
        // "label#normal".
        if (textSectionKey != null && textState != null) {
            textSectionKey = textSectionKey.toLowerCase();
            textState = textState.toLowerCase();
            skinIniItem.skinIniTextSectionKey = textSectionKey;
            skinIniItem.colorValue = getSkinInfo(skinIniItem.skinIniTextSectionKey + "#" + textState);
        }
        
        return skinIniItem;
    }
    
    /**
     * After this, the next lookup reparses both files. The res subfolder path is kept, while the
     * skin folder path must be set again.
     */
    public void reset() {
        if (headIniMap != null) {
            headIniMap.clear();
        }
        
        headIniMap = null;
        
        if (skinIniMap != null) {
            skinIniMap.clear();
        }
        
        skinIniMap = null;
        
        enableSkinFolderPath = null;
    }

}
