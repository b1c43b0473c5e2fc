/*
 * A keyword list under the reserved unclassified category id, which the constructor always
 * assigns.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.tencent.qqpinyin.voice.api.VoiceConstants;

import java.util.List;

public class VoiceKeywordCategory extends VoiceCategoryBase {

	public List<String> keywords;

	public VoiceKeywordCategory() {
	    cateId = VoiceConstants.unclassifiedCateId;
	}
}
