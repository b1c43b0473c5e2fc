/*
 * Reads contacts from the Android contacts provider. queryGroupsByKeys turns each contact id into
 * a ContactGroup named by the display name, holding one ContactInfo per phone row whose name is
 * the phone type label and whose phone is the number without whitespace. The static phoneColumns
 * map decides which table and columns to read for each key, and it registers only the "qpy_phone"
 * key, for the phone data kind. queryAllContacts lists every contact with a non-blank display
 * name, storing the contact id in the phone field.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsQuery {
    /**
     * Describes where one kind of number is stored: its content URI; its number, type and label
     * columns; the type whose label text is kept in the row itself; and the fallback label.
     */
    public static class PhoneColumns {
        public Uri contentUri = null;
        public String numberColumn = null;
        public String typeColumn = null;
        public String labelColumn = null;
        public int defaultType;
        public String defaultLabel = null;
    }

    private static Map<String, PhoneColumns> phoneColumns = new HashMap<String, PhoneColumns>(4);

    static {
        PhoneColumns defaultColumns = new PhoneColumns();
        defaultColumns.contentUri = Phone.CONTENT_URI;
        defaultColumns.numberColumn = Phone.NUMBER;
        defaultColumns.typeColumn = Phone.TYPE;
        defaultColumns.defaultType = Phone.TYPE_CUSTOM;
        defaultColumns.labelColumn = Phone.LABEL;
        defaultColumns.defaultLabel = "\u951f\u754c\u8bdd\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
        phoneColumns.put(
                "qpy_phone",
                defaultColumns);
    }

    /**
     * Shortcut for the single registered key.
     */
    public static List<ContactGroup> queryGroups(Context context, String[] ids) {
        return queryGroupsByKeys(context, ids, new String[]{"qpy_phone"});
    }

    /**
     * Ids that match no contact are skipped, and a null context, id array or key array gives an
     * empty list. Any exception, such as a key with no registered columns, is printed and ends the
     * loop, and the groups built so far are returned.
     */
    public static List<ContactGroup> queryGroupsByKeys(Context context, String[] ids, String[] keys) {
        List<ContactGroup> contactGroups = new ArrayList<ContactGroup>();
        if (keys == null || ids == null || context == null)
            return contactGroups;
        try {
            String[] args = null;
            ContactGroup cGroup = null;
            Cursor cursor = null;
            Cursor phoneCursor = null;
            PhoneColumns columns = null;
            for (String id : ids) {
                args = new String[]{id};
                cursor = ContactsMonitor
                        .query(
                                context.getContentResolver(),
                                Contacts.CONTENT_URI,
                                null,
                                Contacts._ID + "=?",
                                args,
                                null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first row is read, since the query matches a single _ID.
                    if (cursor.moveToNext()) {
                        cGroup = new ContactGroup();
                        cGroup.setName(cursor.getString(cursor
                                .getColumnIndex(Contacts.DISPLAY_NAME)));
                        String number = null;
                        String label = null;
                        int phoneType;
                        for (String mimeType : keys) {
                            columns = phoneColumns.get(mimeType);
                            phoneCursor = ContactsMonitor.query(
                                    context.getContentResolver(),
                                    columns.contentUri,
                                    null,
                                    Phone.CONTACT_ID + " = ?",
                                    args,
                                    null);
                            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                do {
                                    number = phoneCursor
                                            .getString(phoneCursor
                                                    .getColumnIndex(columns.numberColumn));
                                    phoneType = phoneCursor
                                            .getInt(phoneCursor
                                                    .getColumnIndex(columns.typeColumn));
                                    // A custom type keeps its text in the label column; every
                                    // other type gets the platform's localized label resource.
                                    if (phoneType == columns.defaultType) {
                                        label = phoneCursor
                                                .getString(phoneCursor
                                                        .getColumnIndex(columns.labelColumn));
                                    } else {
                                        label = context.getString(getPhoneLabelResource(mimeType, phoneType));
                                    }
                                    // An empty label from either path falls back to defaultLabel.
                                    if (TextUtils.isEmpty(label)) {
                                        label = columns.defaultLabel;
                                    }
                                    // Strips every whitespace character, so "010 1234 5678"
                                    // becomes "01012345678".
                                    number = number.replaceAll("\\s*", "");
                                    cGroup.addContact(new ContactInfo(label, number));
                                } while (phoneCursor.moveToNext());
                            }
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                        contactGroups.add(cGroup);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactGroups;
    }

    /**
     * Both branches return the platform label resource for the phone type, whatever the key.
     */
    private static int getPhoneLabelResource(String mimeType, int type) {
        if ("qpy_phone".equals(mimeType))
            return Phone.getTypeLabelResource(type);
        return Phone.getTypeLabelResource(type);
    }

    /**
     * Queries every contact with no selection. Each ContactInfo holds the display name as name and
     * the contact _ID as phone, and blank names are skipped.
     */
    public static List<ContactInfo> queryAllContacts(Context context) {
        Cursor cursor = ContactsMonitor.query(context.getContentResolver(),
                Contacts.CONTENT_URI, null, null, null, null);
        List<ContactInfo> cInfos = new ArrayList<ContactInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor
                        .getColumnIndex(Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(Contacts._ID));

                if (displayName != null && displayName.trim().length() > 0) {
                    if (!cInfos.contains(displayName)) {
                        ContactInfo temp = new ContactInfo(displayName, contactId);
                        cInfos.add(temp);
                    }
                }
            }
            cursor.close();
        }
        return cInfos;
    }
}
