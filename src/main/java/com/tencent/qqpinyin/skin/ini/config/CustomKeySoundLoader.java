/*
 * Builds a key-to-sound map from the KeySound section of a skin's ini file for the inherited
 * SogouSoundMapper logic, which also uses the bundled asset map named here.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.transform.sound.SogouSoundMapper;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CustomKeySoundLoader extends SogouSoundMapper {

	public CustomKeySoundLoader(Context context, String skinFolder) {
		super(context, skinFolder);
	}

	@Override
	protected HashMap<String, String> readIniFile(File skinFile) throws IOException {
		HashMap<String, String> soundMap = new HashMap<String, String>();
		IniEditor editor = new IniEditor(true);
		editor.loadFile(skinFile, "UTF-8");

		List<String> entryList = editor.optionNames("KeySound");
		for (String entry : entryList) {
			String value = editor.get("KeySound", entry);
			if (!TextUtils.isEmpty(value)) {
				// Option names are lowercased, so two entries differing only in case collide and
				// the later one wins; empty values are skipped.
				soundMap.put(entry.toLowerCase(), toKey(value));
			}
		}
		return soundMap;
	}

	@Override
	protected String getAssetMapPath() {
		return "sogou_sound_map/custom_skin_sound_v2.ini";
	}

}
