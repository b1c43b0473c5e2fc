/*
 * Collects the pictures and key tones for one key marker, built one KeyEasterEntity at a time
 * through add(). Each entity becomes a PicInfo, and its tone URL joins a deduplicated sound list
 * even when the entity has no picture URL. A pictured entity can also become the Chinese or
 * English picture by its scope. It then goes either into the single after-picture slot or onto the
 * end of the ordered picture list.
 */
package com.tencent.qqpinyin.keyeaster;

import java.util.ArrayList;
import java.util.List;

public class KeyEasterBean {
    private int id = -1;
    private int picNum = 0;
    private int soundNum = 0;
    private int loop = 0;
    private String keyMarker;

    private List picArray = null;
    private List soundArray = null;

    private PicInfo chinesePic = null;
    private PicInfo englishPic = null;
    private PicInfo afterPic = null;
    
    private String festivalInfoUrl = null;

    public KeyEasterBean() {
        picArray = new ArrayList();
        soundArray = new ArrayList();
    }

    /**
     * Tone URLs are recorded before the picture check, so they are kept even when the entity is
     * then dropped for lacking a picture URL.
     */
    public void add(KeyEasterEntity entity) {
        PicInfo picInfo = new PicInfo();
        String url = entity.getPic_url();
        if (url != null && !"".equals(url)) {
            picInfo.setPicUrl(url);
        }
        String type = entity.getPic_type();
        if (type != null) {
            picInfo.setType(type);
        }

        String soundUrl = entity.getKeytone_url();
        if (soundUrl != null && !"".equals(soundUrl)) {
            picInfo.setKyeToneUrl(soundUrl);
            // contains compares with String.equals, so three entities sharing one tone URL leave
            // one entry.
            if(!soundArray.contains(soundUrl)){
            	soundArray.add(soundUrl);
            }
        }
        if (picInfo.getPicUrl() == null) {
            return;
        }
        
        String scope = entity.getScope();
		// A later entity with the same scope replaces the earlier picture; scopes other than these
		// two set neither.
		if ("chinese".equals(scope)) {
			chinesePic = picInfo;
		} else if ("english".equals(scope)) {
			englishPic = picInfo;
		}
		
		// The after flag also overwrites earlier after-entities; only non-after pictures
		// accumulate in picArray.
		if (entity.isAfter()) {
			afterPic = picInfo;
		} else {
			picArray.add(picInfo);
		}
    }

    public PicInfo getAfter() {
		return afterPic;
	}
    
    public PicInfo getChinesePic() {
        return chinesePic;
    }
    
    public PicInfo getEnglishPic() {
        return englishPic;
    }
    
    public String getFestivalInfoUrl() {
        return festivalInfoUrl;
    }

    public int getId() {
        return id;
    }

    public String getKeyMarker() {
        return keyMarker;
    }

    public int getLoop() {
        return loop;
    }

    public List getPicArray() {
        return picArray;
    }

    public int getPicNum() {
        return picNum;
    }

    /**
     * Returns null when the list is empty; otherwise position must be within the list's bounds.
     */
    public String getPicUrl(int position) {
        if (!picArray.isEmpty()) {
            PicInfo picInfo = (PicInfo) picArray.get(position);
            if (picInfo != null) {
                return picInfo.getPicUrl();
            }
        }
        return null;
    }

    public List getSoundArray() {
        return soundArray;
    }

    public int getSoundNum() {
        return soundNum;
    }

    public String getSoundUrl(int position) {
        if (!soundArray.isEmpty()) {
            return (String) soundArray.get(position);
        }
        return null;
    }

    /**
     * True when any added picture was scoped chinese or english, whatever picArray holds.
     */
    public boolean isChineseMode() {
        return (chinesePic != null || englishPic != null);
    }
    
    public boolean isPicEmpty() {
        return picArray.isEmpty();
    }

    public boolean isSoundEmpty() {
        return soundArray.isEmpty();
    }

    /**
     * An empty string is ignored and the previous value kept, while null is stored.
     */
    public void setFestivalInfoUrl(String festivalInfoUrl) {
        if (!"".equals(festivalInfoUrl)) {
            this.festivalInfoUrl = festivalInfoUrl;
        }
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setKeyMarker(String keyMarker) {
        if (!"".equals(keyMarker)) {
            this.keyMarker = keyMarker;
        }
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public void setSoundNum(int soundNum) {
        this.soundNum = soundNum;
    }
}
