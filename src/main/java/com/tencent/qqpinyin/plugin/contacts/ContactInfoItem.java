package com.tencent.qqpinyin.plugin.contacts;

/**
 * One key/value entry of a contact: a contact's name with its id, or a label with its number.
 */
public class ContactInfoItem {

    private final String infoKey;
    private final String infoValue;

    public ContactInfoItem(String infoKey, String infoValue) {
        this.infoKey = infoKey;
        this.infoValue = infoValue;
    }

    public String getInfoKey() {
        return infoKey;
    }

    public String getInfoValue() {
        return infoValue;
    }
}
