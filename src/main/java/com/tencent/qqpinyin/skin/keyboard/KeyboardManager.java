/*
 * Manages skin keyboard panels and the list of keyboard style entries built from settings. init
 * sets the fixed lookup tables and attach sets the SkinLoader and an empty panel cache. reload
 * then rebuilds the style entries from settings and picks the normal and shift entries, so the
 * calls must come in that order. createPanel returns a cached panel or loads and caches one. The
 * style getters fall back to the first enabled entry in entries 0–6 (normal) or 7–8 (shift).
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.data.api.SkinLoader;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FlagBits;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class KeyboardManager
implements PanelManager
{

    public KeyboardManager()
    {
        cache = new HashMap();
        entries = new ArrayList();
        currentIndex = -1;
        shiftIndex = -1;
        scaleX = 1.0F;
        scaleY = 1.0F;
        listener = null;
    }

    public boolean init(SkinComponents skinComponents)
    {
        skinContext = skinComponents;
        // Parallel tables: entry i built by reload takes keyCodes[i] and keyTypes[i], so (2,1) is
        // entry 0, (2,2) entry 1 and (14,1)/(14,2) entries 7 and 8. modeValues maps
        // hardware-switch flag positions to mode values.
        keyCodes = (new int[] { 2, 2, 4, 31, 5, 30, 34, 14, 14 });
        keyTypes = (new int[] { 1, 2, 2, 2, 1, 16, 16, 1, 2 });
        modeValues = (new int[] { 2, 5, 4, 10, 31 });
        enabled = true;
        // The tables are set whatever happens; the result is true only if the context and its
        // key-value store, font manager and item list are all present.
        return skinContext != null && skinContext.getComponentRegistry().getKeyValueStore() != null && skinContext.getComponentRegistry().getFontManager() != null && skinContext.getComponentRegistry().getItemList() != null;
    }

    @Override
    public SkinPanelBase createPanel(int i, int j, int k)
    {
        SkinPanelBase skinPanelBase;
        // A cached panel matches when its type equals i, every bit of j is in its mode, and its
        // flag equals KeyboardUtils.getKeyboardFlag(i, j). For example, j=2 against mode 6 passes
        // because 2 & 6 == 2.
        if (CollectionUtils.isNotEmpty(keyboards)) {
            for (Iterator iter = keyboards.iterator(); iter.hasNext();)
            {
                skinPanelBase = (SkinPanelBase) iter.next();
                if ((skinPanelBase != null
                        && i == skinPanelBase.getKeyboardType())
                        && (j & skinPanelBase.getKeyboardMode()) == j)
                {
                    int l = KeyboardUtils.getKeyboardFlag(i, j);
                    if (skinPanelBase.getKeyboardFlag() == l)
                        return skinPanelBase;
                }
            }

        }
        // On a cache miss the loader is asked for the page; parse or IO failures are printed and
        // give null. keyboards is created by attach, so attach must come first.
        try
        {
            skinPanelBase = loadKeyboard(i, j);
        } catch (IOException ioexception)
        {
            skinPanelBase = null;
            ioexception.printStackTrace();
        } catch (XmlPullParserException xmlpullparserexception)
        {
            skinPanelBase = null;
            xmlpullparserexception.printStackTrace();
        }

        return skinPanelBase;
    }

    private SkinPanelBase loadKeyboard(int i, int j)
            throws IOException, XmlPullParserException
    {
        // The page is laid out and then positioned with the current scale before it is cached. A
        // null page is not cached, so the next request tries to load again.
        SkinPanelBase skinPanelBase = reader.loadPage(i, j);
        if (skinPanelBase != null)
        {
            skinPanelBase.layout();
            skinPanelBase.setPosition(scaleX, scaleY);
            keyboards.add(skinPanelBase);
        }
        return skinPanelBase;
    }

    public void removeKeyboard(int i)
    {
        SkinPanelBase skinPanelBase;
        Iterator iter = keyboards.iterator();
        SkinPanelBase skinPanelBase1;
        // Stops at the first panel of type i or when the iterator runs out, so only one matching
        // panel is removed per call.
        do
        {
            skinPanelBase1 = null;
            if (!iter.hasNext())
                break;
            skinPanelBase = (SkinPanelBase) iter.next();
            if (skinPanelBase != null && i == skinPanelBase.getKeyboardType())
            {
                skinPanelBase1 = skinPanelBase;
            }
        }
        while (skinPanelBase1 == null);
        if (skinPanelBase1 != null)
            keyboards.remove(skinPanelBase1);
    }

    /**
     * The scale is kept for panels loaded later and applied now to loaded panels whose mode shares
     * at least one bit with i.
     */
    public void setScale(int i, float f, float f1)
    {
        scaleX = f;
        scaleY = f1;
        Iterator iter = null;
        if (keyboards != null)
        {
            for (iter = keyboards.iterator(); iter.hasNext();)
            {
                SkinPanelBase skinPanelBase = (SkinPanelBase) iter.next();
                if (skinPanelBase != null && (i & skinPanelBase.getKeyboardMode()) > 0)
                    skinPanelBase.setPosition(scaleX, scaleY);
            }

        }
    }

    public void attach(SkinLoader skinLoader)
    {
        // Replaces the panel list, so panels cached before this call are no longer found by
        // createPanel.
        reader = skinLoader;
        count = reader.getCount();
        keyboards = new ArrayList();
    }

    public void reload()
    {
        com.tencent.qqpinyin.settings.SettingsManager settingsmanager = SettingsManager.getInstance();
        // One entry is built per flag unpacked from the default soft keyboard setting. The names
        // array and keyCodes/keyTypes (nine items) are indexed with the same i, so the flag count
        // must not exceed their lengths.
        keyEnabled = FlagBits.unpackIntFlags(settingsmanager.getDefaultSoftKeyboard());
        modeEnabled = FlagBits.unpackSmallIntFlags(settingsmanager.getHardKeyboardSwitch());
        entries.clear();
        String as[] = skinContext.getContext().getResources().getStringArray(R.array.soft_keyboard_type_array);
        for (int i = 0; i < keyEnabled.length;)
        {
            KeyboardEntry keyboardentry = new KeyboardEntry();
            keyboardentry.name = as[i];
            keyboardentry.keyCode = keyCodes[i];
            keyboardentry.keyType = keyTypes[i];
            keyboardentry.enabled = keyEnabled[i];
            entries.add(keyboardentry);
            i++;
        }

        KeyLayoutSize q1 = KeyLayoutSize.fromSettingsType(settingsmanager, 1);
        // Settings type 1 picks the normal entry (currentIndex) and type 2 the shift entry
        // (shiftIndex) by matching key code and type.
        resizePanel(q1.getPrimary(), q1.getSecondary());

        KeyLayoutSize q2 = KeyLayoutSize.fromSettingsType(settingsmanager, 2);
        setPanelPosition(q2.getPrimary(), q2.getSecondary());

        // Clears CandidateController's static arrays, so they must be rebuilt after a settings
        // reload.
        CandidateController.symbolsJsonArray = null;
        CandidateController.phraseJsonArray = null;
        CandidateController.wordJsonArray = null;
    }

    public int getEnabledMode()
    {
        // Flags are reread from settings on every call. The first enabled position selects its
        // mode value, e.g. flags [false, true, ...] give 5; with none enabled it returns
        // modeValues[0], which is 2.
        modeEnabled = FlagBits.unpackSmallIntFlags(SettingsManager.getInstance().getHardKeyboardSwitch());
        int i;
        for (i = 0; i < modeEnabled.length; i++)
            if (modeEnabled[i])
                return modeValues[i];

        i = modeValues[0];
        return i;
    }

    public boolean isModeEnabled(int i)
    {
        // True only when some enabled flag position maps to the requested mode value.
        modeEnabled = FlagBits.unpackSmallIntFlags(SettingsManager.getInstance().getHardKeyboardSwitch());
        for (int j = 0; j < modeEnabled.length; j++)
        {
            if (!modeEnabled[j] || modeValues[j] != i)
                continue;
            return true;
        }

        return false;
    }

    @Override
    public int getPanelCount(int i)
    {
        KeyLayoutSize.fromSettings(SettingsManager.getInstance()).getPrimary();
        KeyboardEntry keyboardentry = getDefaultStyle();
        // A missing default style is treated as key code 0, which falls to the plain return of 2
        // below.
        int keyCode = keyboardentry != null ? keyboardentry.keyCode : 0;
        switch (i)
        {
        case 0: // '\0'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 12: // '\f'
        case 30: // '\036'
        case 31: // '\037'
            return 14;

        case 14: // '\016'
            // For type 14 the default style's key code is returned when it is 31 or 4, e.g. 4
            // gives 4; keyboardentry is non-null here because keyCode is nonzero.
            if (keyCode == 31 || keyCode == 4)
                return keyboardentry.keyCode;
            return 2;

        default:
            return 2;
        }
    }

    public void release()
    {
        // Each cached panel releases its layout before the list is cleared. The entries and the
        // init tables stay, so the style getters keep working.
        if (keyboards != null)
        {
            for (Iterator iter = keyboards.iterator(); iter.hasNext();)
            {
                SkinPanelBase skinPanelBase = (SkinPanelBase) iter.next();
                if (skinPanelBase != null)
                    skinPanelBase.releaseLayout();
            }

            keyboards.clear();
        }
        keyEnabled = null;
        modeEnabled = null;
        data = null;
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    @Override
    public void resizePanel(int i, int j)
    {
        // Takes the first entry matching both key code and type, e.g. (4,2) gives index 2. With no
        // match, currentIndex keeps its previous value.
        for (int k = 0; k < entries.size(); k++)
        {
            KeyboardEntry keyboardentry = (KeyboardEntry) entries.get(k);
            if (keyboardentry.keyCode != i || keyboardentry.keyType != j)
                continue;
            currentIndex = k;
            break;
        }

    }

    public boolean isNormalOn()
    {
        // -1 means no normal entry has been matched yet.
        if (currentIndex == -1)
            return false;
        else
            return ((KeyboardEntry) entries.get(currentIndex)).enabled;
    }

    @Override
    public void setPanelPosition(int i, int j)
    {
        // Same search as resizePanel but stores shiftIndex, e.g. (14,2) gives 8.
        for (int k = 0; k < entries.size(); k++)
        {
            KeyboardEntry keyboardentry = (KeyboardEntry) entries.get(k);
            if (keyboardentry.keyCode != i || keyboardentry.keyType != j)
                continue;
            shiftIndex = k;
            break;
        }

    }

    public boolean isShiftOn()
    {
        if (shiftIndex == -1)
            return false;
        else
            return ((KeyboardEntry) entries.get(shiftIndex)).enabled;
    }

    @Override
    public KeyboardEntry getDefaultStyle()
    {
        int i = 0;
        // Returns the chosen normal entry if it is enabled, otherwise the first enabled entry
        // among indices 0–6, otherwise null. At least seven entries must exist.
        if (isNormalOn())
            return (KeyboardEntry) entries.get(currentIndex);
        KeyboardEntry keyboardEntry = null;
        for (i = 0; i < 7; i++)
        {
            keyboardEntry = (KeyboardEntry) entries.get(i);
            if (keyboardEntry.enabled)
                return keyboardEntry;
        }

        keyboardEntry = null;
        return keyboardEntry;
    }

    @Override
    public KeyboardEntry getCurrentStyle()
    {
        int i = 0;
        // Returns the shift entry if enabled, else an enabled entry 7 or 8. Failing both it
        // returns entry 7 even when disabled. The loop reads index 8 before the size check, so
        // nine entries are needed.
        if (isShiftOn())
            return (KeyboardEntry) entries.get(shiftIndex);
        KeyboardEntry keyboardentry = null;
        for (i = 7; i < 9; i++)
        {
            keyboardentry = (KeyboardEntry) entries.get(i);
            if (keyboardentry.enabled)
                return keyboardentry;
        }

        if (entries.size() > 7)
        {
            keyboardentry = (KeyboardEntry) entries.get(7);
            return keyboardentry;
        } else
        {
            keyboardentry = null;
            return keyboardentry;
        }
    }

    @Override
    public void addPanel(SkinPanelBase skinPanelBase)
    {
        // Only one panel is kept; each call replaces the one getCurrentPanel returns.
        listener = skinPanelBase;
    }

    @Override
    public SkinPanelBase getCurrentPanel()
    {
        return listener;
    }
    private HashMap cache;
    /**
     * Rebuilt by reload, one KeyboardEntry per soft-keyboard flag; indices 0–6 are normal styles
     * and 7–8 shift styles.
     */
    private List entries;
    /**
     * Indices into entries chosen by resizePanel and setPanelPosition; -1 until a match is found.
     */
    private int currentIndex;
    private int shiftIndex;
    private SkinComponents skinContext;
    private float scaleX;
    private float scaleY;
    private boolean enabled;
    private List keyboards;
    /**
     * Package-private; set by addPanel and returned by getCurrentPanel.
     */
    SkinPanelBase listener;
    private SkinLoader reader;
    private int count;
    private byte data[];
    private int keyCodes[];
    private int keyTypes[];
    private boolean keyEnabled[];
    private boolean modeEnabled[];
    private int modeValues[];

    /**
     * One selectable keyboard style: a display name from the soft_keyboard_type_array resource,
     * its key code and type pair, and whether settings enable it.
     */
    public class KeyboardEntry
    {

        public String name;
        public int keyCode;
        public int keyType;
        public boolean enabled;

        public KeyboardEntry()
        {
        }
    }

}
