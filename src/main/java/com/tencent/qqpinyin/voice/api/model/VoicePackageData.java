/*
 * Bundle delivered by loadPackageDataFromDb: categories, current tab id, recorded items, and keyed
 * red-dot and package-info maps.
 */
package com.tencent.qqpinyin.voice.api.model;

import java.util.HashMap;
import java.util.List;

public class VoicePackageData {

    public List<VoiceCategory> categories;
    public String currentTabId;
    public List<MyVoiceItem> myVoiceItems;
    public HashMap<String, VoiceFileInfo> redDotInfos;
    public HashMap<String, VoiceExtraInfo> packageInfos;
}
