/*
 * A category of the user's recorded items whose cateId is fixed to VoiceConstants.myVoiceCateId at
 * construction; only the name varies.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.tencent.qqpinyin.voice.api.VoiceConstants;

import java.util.List;

public class MyVoiceCategory extends VoiceCategoryBase {

    public List<MyVoiceItem> items;

    public MyVoiceCategory(String catename) {
        cateId = VoiceConstants.myVoiceCateId;
        cateName = catename;
    }

}
