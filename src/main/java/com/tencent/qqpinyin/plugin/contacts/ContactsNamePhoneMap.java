/*
 * Carries a map from a name to a list of strings across a Parcel, writing it with writeMap and
 * reading it back with readHashMap. CREATOR builds a new instance from the parcel, while
 * readFromParcel refills an existing one; both pass HashMap's class loader for the entries.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsNamePhoneMap implements Parcelable {
    HashMap<String, ArrayList<String>> mContactMap;

    public HashMap<String, ArrayList<String>> getContactMap() {
        return mContactMap;
    }

    public void setContactMap(HashMap<String, ArrayList<String>> contactMap) {
        this.mContactMap = contactMap;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only the map and no file descriptors, so there are no
        // content flags to report.
        return 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null map is written as a null marker and reads back as null.
        dest.writeMap(mContactMap);
    }

    public void readFromParcel(Parcel in) {
        this.mContactMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<ContactsNamePhoneMap> CREATOR = new Creator<ContactsNamePhoneMap>() {
        public ContactsNamePhoneMap createFromParcel(Parcel in) {
            return readContactMap(in);
        }

        public ContactsNamePhoneMap[] newArray(int size) {
            return createArray(size);
        }

        public ContactsNamePhoneMap[] createArray(int size) {
            return new ContactsNamePhoneMap[size];
        }


        @SuppressWarnings("unchecked")
        public ContactsNamePhoneMap readContactMap(Parcel in) {
            HashMap<String, ArrayList<String>> mmap = in.readHashMap(HashMap.class.getClassLoader());
            ContactsNamePhoneMap contactsNamePhoneMap = new ContactsNamePhoneMap();
            contactsNamePhoneMap.setContactMap(mmap);
            return contactsNamePhoneMap;
        }
    };

}
