/*
 * Holds one contact's display name and the list of labelled numbers found for it; ContactsQuery
 * builds it and ContactPickerDialog flattens it into rows.
 */
package com.tencent.qqpinyin.plugin.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup {

    private String name = null;
    private List<ContactInfo> contacts = null;

    public ContactGroup() {
        contacts = new ArrayList<ContactInfo>(); // 存储对应的联系人信息
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getContactCount() - 1.
     */
    public ContactInfo getContact(int index) {
        return contacts.get(index);
    }

    public void addContact(ContactInfo contactInfo) {
        contacts.add(contactInfo);
    }

    public List<ContactInfo> getContacts() {
        return contacts;
    }

    public int getContactCount() {
        return contacts.size();
    }
}
