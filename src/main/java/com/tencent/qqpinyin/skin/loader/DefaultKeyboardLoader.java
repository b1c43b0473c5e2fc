/*
 * Resolves the three file kinds BaseKeyboardLoader asks for by delegating to KeyboardUtils:
 * keyboard paths for the land side, the candidate assembly file for the base, and settings files
 * for the portrait side.
 */
package com.tencent.qqpinyin.skin.loader;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DefaultKeyboardLoader extends BaseKeyboardLoader {

    public DefaultKeyboardLoader(SkinComponents context) throws IOException, XmlPullParserException {
        super(context);
    }

    @Override
    public String getLandPath(String path, boolean full) {
        // The full flag is passed through as getKeyboardPath's landscape argument.
        return KeyboardUtils.getKeyboardPath(path, full);
    }

    @Override
    public String getBasePath() {
        return KeyboardUtils.getCandidatePath();
    }

    @Override
    public String getPortraitPath(String path, boolean full) {
        // A settings file is used only when the soft keyboard switch reads 0; any other value
        // yields null.
        if (SettingsManager.getInstance().getSoftKeyboardSwitch() == 0) {
            return KeyboardUtils.getSettingsPath(path, full);
        }
        return null;
    }
}
