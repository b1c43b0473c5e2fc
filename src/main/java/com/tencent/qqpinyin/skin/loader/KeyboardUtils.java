/*
 * Static helpers that turn skin XML attribute strings into numeric flags and values, and that map
 * a keyboard index plus flag bits to the XML file and asset path to load. Path and file choices
 * read global state at each call: the keyboard mode from SettingsManager, the custom and mask skin
 * flags from SkinManager, and whether DisplayModeHelper wants a fold layout for the active
 * context. When a fold layout applies, getKeyboardFile prefers getFoldFile's name, and the fold
 * name arrays are indexed by DisplayModeHelper.getDisplayModeValue.
 */
package com.tencent.qqpinyin.skin.loader;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.impl.ControlItemData;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyboardUtils implements FileNames {
    /**
     * ORs the value of each '|'-separated token. For example "normalClick|shiftTop" gives 0x0001 |
     * 0x2000 = 0x2001, and a repeated token changes nothing.
     */
    public static int countKeyFlags(String flag) {
        int result = 0;
        for (String val : flag.split("\\|")) {
            result |= keyFlagValue(val);
        }
        return result;
    }

    /**
     * Maps one token to its bit. The match is exact and case sensitive, and an unknown or empty
     * token falls through to 0x0001, the same bit as normalClick.
     */
    private static int keyFlagValue(String val) {
        if ("normalClick".equals(val)) {
            return 0x0001;
        } else if ("shiftClick".equals(val)) {
            return 0x0002;
        } else if ("fnClick".equals(val)) {
            return 0x0004;
        } else if ("capClick".equals(val)) {
            return 0x0008;

        } else if ("normalTop".equals(val)) {
            return 0x1000;
        } else if ("shiftTop".equals(val)) {
            return 0x2000;
        } else if ("fnTop".equals(val)) {
            return 0x4000;
        } else if ("capTop".equals(val)) {
            return 0x8000;

        } else if ("shiftBottom".equals(val)) {
            return 0x20000;
        } else if ("fnBottom".equals(val)) {
            return 0x40000;
        } else if ("normalBottom".equals(val)) {
            return 0x10000;
        } else if ("capBottom".equals(val)) {
            return 0x80000;

        } else if ("normalLeft".equals(val)) {
            return 0x0010;
        } else if ("fnLeft".equals(val)) {
            return 0x0040;
        } else if ("shiftLeft".equals(val)) {
            return 0x0020;
        } else if ("capLeft".equals(val)) {
            return 0x0080;

        } else if ("normalRight".equals(val)) {
            return 0x0100;
        } else if ("fnRight".equals(val)) {
            return 0x0400;
        } else if ("shiftRight".equals(val)) {
            return 0x0200;
        } else if ("capRight".equals(val)) {
            return 0x0800;
        }
        return 0x0001;
    }

    /**
     * A null array gives a default CellSize. Otherwise the first two entries are passed in order
     * through parseIntOrZero, so a non-numeric entry becomes 0.
     */
    public static CellSize parseCellSize(String[] args) {
        if (args == null) {
            return new CellSize();
        } else {
            return new CellSize(UiUtils.parseIntOrZero(args[0]), UiUtils.parseIntOrZero(args[1]));
        }
    }

    /**
     * Unknown names, and null, fall back to 0, the same as "auto".
     */
    public static int layoutValue(String name) {
        if ("auto".equals(name)) {
            return 0;
        } else if ("fixedVertical".equals(name)) {
            return 0x03;
        } else if ("8421".equals(name)) {
            return 0x01;
        } else if ("width".equals(name)) {
            return 0x04;
        } else {
            return 0;
        }
    }

    /**
     * Rewrites the key's text in place when it starts with the three-character prefix backslash,
     * c, underscore. The remainder is decoded by decodeIntOrDefault (0 on failure), and the text
     * becomes the single char of that value, keeping only its low 16 bits.
     */
    public static void toPoints(ControlItemData.TextRectItem key) {
        if (!TextUtils.isEmpty(key.text)) {
            String text = key.text;
            if (text.startsWith("\\c_")) {
                int val = UiUtils.decodeIntOrDefault(text.substring(3), 0);
                key.text = String.valueOf((char)val);
            }
        }
    }

    /**
     * The full flag picks the landSettings directory, otherwise portraitSettings; the file name is
     * appended unchanged.
     */
    public static String getSettingsPath(String file, boolean full) {
        if (full) {
            return "skin_configer/config_qqxml/landSettings/" + file;
        } else {
            return "skin_configer/config_qqxml/portraitSettings/" + file;
        }
    }

    /**
     * Landscape requests always resolve to the land directory, and the mode checks only change the
     * portrait result. In keyboard mode 1 an English 26 file, and in mode 0 any file accepted by
     * isFoldFile, goes to the digit directory instead of portrait. For example, in mode 0
     * "wubi.xml" in portrait gives getDigitPath("wubi.xml"), while "bh.xml" gives portrait/bh.xml.
     */
    public static String getKeyboardPath(String keyboard, boolean landscape) {
        if (SettingsManager.getInstance().getKeyboardMode() == 1 && isEnFile(keyboard)) {
            if (landscape) {
                return "skin_configer/config_qqxml/land/" + keyboard;
            } else {
                return getDigitPath(keyboard);
            }
        } else if (SettingsManager.getInstance().getKeyboardMode() == 0 && isFoldFile(keyboard)) {
            if (landscape) {
                return "skin_configer/config_qqxml/land/" + keyboard;
            } else {
                return getDigitPath(keyboard);
            }
        } else if (landscape) {
            return "skin_configer/config_qqxml/land/" + keyboard;
        } else {
            return "skin_configer/config_qqxml/portrait/" + keyboard;
        }
    }

    private static boolean isEnFile(String file) {
        return "en_26.xml".equals(file)
                || "en_26_fold_merge.xml".equals(file)
                || "en_26_fold_split.xml".equals(file);
    }

    /**
     * Base files that isFoldFile accepts besides the fold variants; the list is filled once by the
     * static initializer below.
     */
    private static List<String> defaultFiles = new ArrayList<String>();
        static{
        defaultFiles.add("en_26.xml");
        defaultFiles.add("py_26.xml");
        defaultFiles.add("shuangpin.xml");
        defaultFiles.add("wubi.xml");
    }


    private static boolean isFoldFile(String file) {
        return defaultFiles.contains(file)
                || "en_26_fold_merge.xml".equals(file)
                || "en_26_fold_split.xml".equals(file)
                || "py_26_fold_merge.xml".equals(file)
                || "py_26_fold_split.xml".equals(file)
                || "shuangpin_fold_merge.xml".equals(file)
                || "shuangpin_fold_split.xml".equals(file)
                || "wubi_fold_merge.xml".equals(file)
                || "wubi_fold_split.xml".equals(file);
    }

    /**
     * Custom or mask skins read digit layouts from portrait_custom, and all others from
     * digit/portrait.
     */
    private static String getDigitPath(String keyboard) {
        StringBuilder builder = new StringBuilder();
        if (SkinManager.isCustomSkin || SkinManager.isMaskSkin) {
            builder.append("skin_configer/config_qqxml/digit/portrait_custom/");
        } else {
            builder.append("skin_configer/config_qqxml/digit/portrait/");
        }
        builder.append(keyboard);

        return builder.toString();
    }

    public static String getCandidatePath() {
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            return "skin_configer/config_qqxml/assembly/cand_fold.xml";
        } else {
            return "skin_configer/config_qqxml/assembly/cand.xml";
        }
    }

    /**
     * Returns true only when bit 0x2 of flag is set and either the keyboard mode is 0, or the mode
     * is 1 with index 14. This is checked only when floating is enabled or the active
     * configuration is portrait; any other orientation returns false. For example, index 2 with
     * flag 2 in mode 1 gives false.
     */
    public static boolean isLandscapeMode(int index, int flag) {
        if (FloatingKeyboardController.isFloatingEnabled()) {
            switch (SettingsManager.getInstance().getKeyboardMode()) {
                case 0:
                    if ((flag & 2) != 0) {
                        return true;
                    }
                    break;
                case 1:
                    if (index == 14 && (flag & 2) != 0) {
                        return true;
                    }
                    break;
            }

        } else if (AppContext.getActiveContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (SettingsManager.getInstance().getKeyboardMode()) {
                case 0:
                    if ((flag & 2) != 0) {
                        return true;
                    }
                    break;
                case 1:
                    if (index == 14 && (flag & 2) != 0) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * The first matching branch wins, so index 2 with both bits 0x1 and 0x2 set gets py_9.xml.
     * Pairs that match no branch give null unless getFoldFile supplies a name. For example, index
     * 5 with flag 1 gives bh.xml without a fold layout; with a fold layout and display mode value
     * 2 it gives bh_fold_split_char_digit.xml.
     */
    public static String getKeyboardFile(int index, int flag) {
        String keyboard = null;

        if (index == 2 && (flag & 1) != 0) {
            keyboard = "py_9.xml";
        } else if (index == 2 && (flag & 2) != 0) {
            keyboard = "py_26.xml";
        } else if (index == 4 && (flag & 2) != 0) {
            keyboard = "wubi.xml";
        } else if (index == 31 && (flag & 2) != 0) {
            keyboard = "shuangpin.xml";
        } else if (index == 5 && (flag & 1) != 0) {
            keyboard = "bh.xml";
        } else if (index == 30 && (flag & 0x10) != 0) {
            // Bit 0x20000 chooses the full handwriting file over the half one.
            keyboard = hasFoldFlag(flag) ? "hw_full.xml" : "hw_half.xml";
        } else if (index == 34 && (flag & 0x10) != 0) {
            keyboard = "hw_full.xml";
        } else if (index == 14 && (flag & 1) != 0) {
            keyboard = "en_9.xml";
        } else if (index == 14 && (flag & 2) != 0) {
            keyboard = "en_26.xml";
        } else if (index == 12) {
            keyboard = "d9.xml";
        } else if (index == 1000) {
            keyboard = "symbol.xml";
        } else if (index == 1001) {
            keyboard = "symbol_hw.xml";
        } else if (index == 1003) {
            keyboard = "symbol_digit.xml";
        }

        // a fold layout file, when there is one, takes precedence
        String fold = getFoldFile(index, flag);
        if (!TextUtils.isEmpty(fold)) return fold;

        return keyboard;
    }

    /**
     * Returns the second slot key from StyleResolver when bit 0x20000 is set, otherwise the first,
     * so the array must hold two entries for flags with that bit. BaseKeyboardLoader uses the
     * result as both its cache key and the spec name it looks up.
     */
    public static String getFileForMode(int index, int flag) {
        String[] files = StyleResolver.getSlotKeys(index, flag);
        String def = files[0];

        if (hasFoldFlag(flag)) {
            return files[1];
        } else {
            return def;
        }
    }

    /**
     * Outside fold layout this returns -1. Inside it, bit 0x1 keyboards for indexes 14, 2 and 5
     * take getDisplayModeValue(true), bit 0x2 keyboards for indexes 14, 2, 4 and 31 take
     * getDisplayModeValue(false), and every other case, index 30 included, leaves 0.
     */
    public static int getKeyboardFlag(int index, int flag) {
        boolean fold = DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext());
        int ret = 0;
        if (fold) {
            if (index == 14 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            } else if (index == 2 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            } else if (index == 5 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            } else if (index == 14 && (flag & 2) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(false);
            } else if (index == 2 && (flag & 2) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(false);
            } else if (index == 4 && (flag & 2) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(false);
            } else if (index == 31 && (flag & 2) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(false);
            } else if (index == 30 && (flag & 0x10) != 0) {
                hasFoldFlag(flag);
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * True only for type 1 in fold layout when one of the bit 0x1 keyboards for index 14, 2 or 5
     * has a positive getDisplayModeValue(true); a mode value of 0 therefore gives false.
     */
    public static boolean needsCandidate(int index, int flag, int type) {
        if (type != 1) return false;
        boolean fold = DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext());
        int ret = -1;
        if (fold) {
            if (index == 14 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            } else if (index == 2 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            } else if (index == 5 && (flag & 1) != 0) {
                ret = DisplayModeHelper.getDisplayModeValue(true);
            }
        }
        return (ret > 0);
    }

    /**
     * Returns "" when no fold layout is wanted or no branch matches, which getKeyboardFile treats
     * as absent. The mode value indexes the FileNames arrays, so it must be 0..2 for the first
     * three lists and 0..1 for the rest. For example, in fold layout index 31 with flag 2 and mode
     * 1 yields shuangpin_fold_split.xml.
     */
    private static String getFoldFile(int index, int flag) {
        String ret = "";
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            if (index == 14 && (flag & 1) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(true);
                ret = enFoldMerge[mode];
            } else if (index == 2 && (flag & 1) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(true);
                ret = pyFoldMerge[mode];
            } else if (index == 5 && (flag & 1) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(true);
                ret = bhFoldMerge[mode];
            } else if (index == 14 && (flag & 2) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(false);
                ret = en26FoldMerge[mode];
            } else if (index == 2 && (flag & 2) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(false);
                ret = py26FoldMerge[mode];
            } else if (index == 4 && (flag & 2) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(false);
                ret = wubiFoldMerge[mode];
            } else if (index == 31 && (flag & 2) != 0) {
                int mode = DisplayModeHelper.getDisplayModeValue(false);
                ret = shuangpinFoldMerge[mode];
            } else if (index == 30 && (flag & 0x10) != 0) {
                ret = hasFoldFlag(flag) ? "hw_full_fold.xml" : "hw_half_fold.xml";
            } else if (index == 34 && (flag & 0x10) != 0) {
                ret = "hw_full_fold.xml";
            } else if (index == 12) {
                ret = "d9_fold.xml";
            } else if (index == 1000) {
                ret = "symbol_fold.xml";
            } else if (index == 1001) {
                ret = "symbol_hw_fold.xml";
            } else if (index == 1003) {
                ret = "symbol_digit_fold.xml";
            }
        }
        return ret;
    }

    /**
     * Tests bit 0x20000, which selects the full or second variant in getFileForMode,
     * getKeyboardFile, getFoldFile and createKeyboard's path choice.
     */
    public static boolean hasFoldFlag(int flag) {
        return (flag & 0x20000) != 0;
    }

}
