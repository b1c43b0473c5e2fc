/*
 * Groups the KeyEasterBean entries of one named period by key marker, with start and end times
 * kept as raw strings. add keeps the first bean for each marker and ignores duplicates and beans
 * with no marker; get looks one up by marker.
 */
package com.tencent.qqpinyin.keyeaster;

import java.util.HashMap;
import java.util.Map;

public class KeyEasterFestival {
    private String name = null;
    private String startTime = null;
    private String endTime = null;

    /**
     * Maps a key marker String to its KeyEasterBean; getKeyEasters returns this same map object.
     */
    private Map beanMap = new HashMap();

    public void add(KeyEasterBean bean) {
        // 加入map
        if (bean != null) {
            // The first bean wins: a second bean with the same marker is dropped rather than
            // replacing the first.
            if (bean.getKeyMarker() != null && !beanMap.containsKey(bean.getKeyMarker())) {
                beanMap.put(bean.getKeyMarker(), bean);
            }
        }
    }

    /**
     * Returns null for a null marker or one that was never added.
     */
    public KeyEasterBean get(String keyMarker) {
        KeyEasterBean keyEasterBean = null;
        if (keyMarker != null) {
            keyEasterBean = (KeyEasterBean) beanMap.get(keyMarker);
        }

        return keyEasterBean;
    }

    public String getEndTime() {
        return endTime;
    }

    public Map getKeyEasters() {
        return beanMap;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isEmpty() {
        return beanMap.isEmpty();
    }

    /**
     * Null is ignored and the earlier value stays; unlike the bean setters, an empty string is
     * stored.
     */
    public void setEndTime(String endTime) {
        if(endTime != null){
            this.endTime = endTime;
        }
    }

    public void setName(String name) {
        if(name != null){
            this.name = name;
        }
    }

    public void setStartTime(String startTime) {
        if(startTime != null){
            this.startTime = startTime;
        }
    }

}
