package com.tencent.qqpinyin.plugin.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact lookups for the contact-name dictionary import.
 */
public class ContactUtil {

    /**
     * Every contact as (display name, contact id); the id later finds the contact's phones through
     * ContactsQuery.queryGroups. Returns null when the contacts cannot be read.
     */
    public static List<ContactInfoItem> getContactsNameMap(Context context) {
        try {
            List<ContactInfo> contacts = ContactsQuery.queryAllContacts(context);
            List<ContactInfoItem> items = new ArrayList<ContactInfoItem>(contacts.size());
            for (ContactInfo contact : contacts) {
                items.add(new ContactInfoItem(contact.getName(), contact.getPhone()));
            }
            return items;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
