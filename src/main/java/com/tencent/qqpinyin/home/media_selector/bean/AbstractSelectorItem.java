/*
 * Holds the state shared by the selectable media entries: an id taken from the uri, a second
 * string handed back as the mime type, a selected flag, a timestamp, a selection index and an
 * order. Subclasses add the type code and Parcel support.
 */
package com.tencent.qqpinyin.home.media_selector.bean;

public abstract class AbstractSelectorItem implements ISelectorItem {

    private String uri;
    private String displayName;
    /**
     * Starts unselected; ImageSelectorItemView reads this through the interface when it draws the
     * mask and selector.
     */
    private boolean selected = false;
    private long timestamp;
    private int selectedIndex;
    private int order;

    public AbstractSelectorItem(String uri, String displayName) {
        this.uri = uri;
        this.displayName = displayName;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getId() {
        return uri;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the second constructor argument, so callers get whatever was passed as displayName.
     */
    @Override
    public String getMimeType() {
        return displayName;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
