/*
 * Holds one picker row: a name and a phone, plus the group name and header flag that
 * ContactPickerDialog sets before the row is shown. queryGroupsByKeys fills name with a phone type
 * label and phone with the number, while queryAllContacts stores the contact id in phone.
 */
package com.tencent.qqpinyin.plugin.contacts;

public class ContactInfo {

    private String name = null;
    private String phone = null;
    private String groupName = null;
    private boolean showHeader = false;

    public ContactInfo() {
    }

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    public boolean isShowHeader() {
        return showHeader;
    }
}
