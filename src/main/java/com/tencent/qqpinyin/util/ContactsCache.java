/*
 * Loads the device contacts into static fields and serves them by index, alongside a parallel int
 * array of per-contact flags. loadContacts must run first: it replaces contacts and resizes
 * contactFlags to the kept count, so an index into either array refers to the same contact.
 * Entries with a null or empty name are dropped, so the kept count can be lower than the query
 * size.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.plugin.contacts.ContactInfo;
import com.tencent.qqpinyin.plugin.contacts.ContactsQuery;

import java.util.ArrayList;
import java.util.List;

public class ContactsCache {
    public static ArrayList<ContactInfo> contacts;
    public static int[] contactFlags;

    private static int contactCount;
    private static int[] reservedBuffer;

    /**
     * Returns the number of kept contacts, or -1 when the query returns null or anything throws. A
     * null query result leaves the previous cache untouched.
     */
    public static int loadContacts(Context context, Handler handler) {
        try {
            List<ContactInfo> contactList = ContactsQuery.queryAllContacts(context);
            if (contactList == null) {
                return -1;
            }
            contactCount = contactList.size();
            contacts = new ArrayList<>(contactCount);

            reservedBuffer = new int[8];

            for (int i = 0; i < contactCount; ++i) {
                ContactInfo person = contactList.get(i);
                String name = person.getName();
                if (name != null && name.length() > 0) {
                    contacts.add(person);
                }
            }

            // Flags are sized after filtering so each slot lines up with the contact at the same
            // index; all slots start at 0.
            contactFlags = new int[contacts.size()];
            return contacts.size();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getContactCount() {
        return contacts == null ? 0 : contacts.size();
    }

    public static ContactInfo getContact(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < contacts.size()) {
            return contacts.get(index);
        }
        return null;
    }

    public static void setContactFlag(int index, int flag) {
        // An index outside the flag array is ignored without error.
        if (index >= 0 && index < contactFlags.length) {
            contactFlags[index] = flag;
        }
    }
}
