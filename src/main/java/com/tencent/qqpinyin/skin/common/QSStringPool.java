/*
 * Keeps the keyboard's strings in several lists and hands out integer IDs whose range shows which
 * list a string lives in. Static strings use their bare index below 30000, and each other list
 * adds its base: 30000 for dynamic and symbol strings, 60000 and 70000 for the two candidate
 * lists, 80000 for cloud, 90000 for keyboard, 100000 for superscript and 110000 for association
 * contacts. The add methods return such IDs, and getStringPtr and getStringLen decode them by
 * testing the bases from highest to lowest. loadFromBuf replaces the static list from a byte
 * buffer whose size calcSize reproduces, and initialize appends a fixed set of built-in strings.
 * clearString and terminate empty lists, after which IDs handed out earlier for those lists no
 * longer name the same strings.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSStringPool implements IQSStringPool {
    /**
     * Each base is the lowest ID of its list, so an ID decodes back to its own list only while
     * that list holds fewer entries than the gap to the next base: 10000 here, and 30000 for the
     * dynamic list.
     */
    public static final int BASE_ASSOCIATION_CONTACT = 110000;
    public static final int BASE_CAND1_INDEX = 60000;
    public static final int BASE_CAND2_INDEX = 70000;
    public static final int BASE_CLOUDPY_INDEX = 80000;
    public static final int BASE_KEYBOARD_INDEX = 90000;
    public static final int BASE_SUPERSCRIPT_INDEX = 100000;
    private static final int INIT_DYNAMIC_ARRAY_SIZE = 128;
    public static final int QS_STATIC_STRING_BASE = 30000;
    /**
     * Type codes accepted by addString(String, int) and clearString; association contacts have no
     * type code and are selected by passing BASE_ASSOCIATION_CONTACT itself as the type.
     */
    public static final int STRING_TYPE_CAND1 = 2;
    public static final int STRING_TYPE_CAND2 = 3;
    public static final int STRING_TYPE_CLOUDPY = 5;
    public static final int STRING_TYPE_KEYBOARD = 6;
    public static final int STRING_TYPE_SUPERSCRIPT = 7;
    public static final int STRING_TYPE_SYMBOL = 4;
    public static final int STRING_TYPE_SYSTEM = 1;
    /**
     * Number of strings read by the last loadFromBuf; calcSize sizes only these strings, not any
     * added later.
     */
    private int m_nStaticStrNum;
    private int m_nStrArraySize;
    private int m_nStrDynamicNum;
    private int m_nStrDynamicSize;
    private List m_vCand1String = new ArrayList();
    private List m_vCand2String = new ArrayList();
    private List m_vCloudString = new ArrayList();
    private List m_vAssociationContactString = new ArrayList(2);
    private List m_vSuperScriptString = new ArrayList();
    private List m_vKeyboardString = new ArrayList();
    /**
     * Static strings addressed by their bare index; loadFromBuf, initialize and both addString
     * forms all write to this list.
     */
    private List m_pStringArray = new ArrayList();
    /**
     * Lengths in characters of the loaded static strings, in the same order; only loadFromBuf
     * fills it and only calcSize reads it.
     */
    private List m_pStringLenArray = new ArrayList();
    private QSResPoolData m_stData = new QSResPoolData();
    /**
     * Holds both dynamic strings and type-4 symbol strings, so the two share the 30000 ID range
     * and one index sequence.
     */
    private List m_pDynamicStringArray = new ArrayList();
    private List m_pDynamicStringLenArray = new ArrayList();

    /**
     * Appends without looking for duplicates and returns the new entry's index within vString,
     * which callers offset by that list's base.
     */
    private int addStr(List vString, String name) {
        vString.add(name);
        return vString.size() - 1;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int addDynamicString(String string) {
        this.m_pDynamicStringArray.add(string);
        return (this.m_pDynamicStringArray.size() - 1) + QS_STATIC_STRING_BASE;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int addString(String pString) {
        // The scan is linear, so its cost grows with the pool; an equal string found at index 7
        // returns 7 and leaves the list unchanged.
        int iSize = this.m_pStringArray.size();
        // Reuse the index of an equal string if one is already pooled
        for (int i = 0; i < iSize; i++) {
            if (((String) this.m_pStringArray.get(i)).equals(pString)) {
                return i;
            }
        }
        this.m_pStringArray.add(pString);
        return this.m_pStringArray.size() - 1;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int addString(String pString, int nType) {
        // Only type 1 deduplicates, and every other accepted type appends. The first type-2 string
        // on an empty candidate list returns 0 + 60000 = 60000, and the next returns 60001. Any
        // unlisted type returns -1 and stores nothing.
        switch (nType) {
            // 110000 is compared as a type value; it matches BASE_ASSOCIATION_CONTACT rather than
            // any STRING_TYPE constant.
            case 110000:
                return addStr(this.m_vAssociationContactString, pString) + BASE_ASSOCIATION_CONTACT;
            default:
                return -1;
            case 1:
                return addString(pString);
            case 2:
                return addStr(this.m_vCand1String, pString) + BASE_CAND1_INDEX;
            case 3:
                return addStr(this.m_vCand2String, pString) + BASE_CAND2_INDEX;
            // Symbol strings go into the dynamic list, so they are numbered alongside
            // addDynamicString results and are cleared with them by clearString(4).
            case 4:
                return addStr(this.m_pDynamicStringArray, pString) + QS_STATIC_STRING_BASE;
            case 5:
                return addStr(this.m_vCloudString, pString) + BASE_CLOUDPY_INDEX;
            case 6:
                return addStr(this.m_vKeyboardString, pString) + BASE_KEYBOARD_INDEX;
            case 7:
                return addStr(this.m_vSuperScriptString, pString) + BASE_SUPERSCRIPT_INDEX;
        }
    }

    /**
     * Unlike addString, this keeps duplicates and gives each call its own index; initialize relies
     * on this to place repeated digit strings at fixed positions.
     */
    public int addStringDirect(String pString) {
        this.m_pStringArray.add(pString);
        return this.m_pStringArray.size() - 1;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int calcSize() {
        // The sum is one int-sized slot for the count plus one per string length, then each
        // string's characters at getCharLen bytes apiece, matching the layout loadFromBuf reads.
        // With an int size of 4, a char size of 2 and lengths 3 and 5, this gives 4 * 3 + (3 + 5)
        // * 2 = 28.
        int nTotalSize = (TranslateFactory.getIntOrBoolLen() * (this.m_nStaticStrNum + 1)) + 0;
        if (this.m_nStaticStrNum != 0) {
            for (int i = 0; i < this.m_nStaticStrNum; i++) {
                nTotalSize += ((Integer) this.m_pStringLenArray.get(i)).intValue() * TranslateFactory.getCharLen();
            }
        }
        return nTotalSize;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public void clearString(int nType) {
        // Type 1 and association contacts are not cleared here. Emptying a list restarts its
        // indices, so a new string can receive an ID that a caller still holds for an older one.
        switch (nType) {
            default:
                return;
            case 2:
                this.m_vCand1String.clear();
                return;
            case 3:
                this.m_vCand2String.clear();
                return;
            case 4:
                this.m_pDynamicStringArray.clear();
                return;
            case 5:
                this.m_vCloudString.clear();
                return;
            case 6:
                this.m_vKeyboardString.clear();
                return;
            case 7:
                this.m_vSuperScriptString.clear();
                return;
        }
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public boolean delDynamicString(int nID) {
        // Only IDs in the dynamic range are accepted; anything below 30000 or past the end of the
        // list returns false and changes nothing.
        int nIndex = nID - QS_STATIC_STRING_BASE;
        if (nIndex < 0 || nIndex >= this.m_pDynamicStringArray.size()) {
            return false;
        }
        // The slot is blanked instead of removed so that later dynamic IDs keep their indices; the
        // ID then reads back as an empty string of length 0.
        this.m_pDynamicStringArray.set(nIndex, "");
        return true;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int getStringLen(int nID) {
        int nLen = 0;
        // Bases are tested from highest to lowest so that each ID lands in the one range it falls
        // in. An ID past the end of its list, or a negative one, leaves the length at 0.
        if (nID >= BASE_ASSOCIATION_CONTACT) {
            int index = nID - BASE_ASSOCIATION_CONTACT;
            if (index < this.m_vAssociationContactString.size()) {
                nLen = ((String) this.m_vAssociationContactString.get(index)).length();
            }
        } else if (nID >= 100000) {
            int index = nID - 100000;
            if (index < this.m_vSuperScriptString.size()) {
                nLen = ((String) this.m_vSuperScriptString.get(index)).length();
            }
        } else if (nID >= BASE_KEYBOARD_INDEX) {
            int index = nID - BASE_KEYBOARD_INDEX;
            if (index < this.m_vKeyboardString.size()) {
                nLen = ((String) this.m_vKeyboardString.get(index)).length();
            }
        } else if (nID >= BASE_CLOUDPY_INDEX) {
            int index = nID - BASE_CLOUDPY_INDEX;
            if (index < this.m_vCloudString.size()) {
                nLen = ((String) this.m_vCloudString.get(index)).length();
            }
        } else if (nID >= BASE_CAND2_INDEX) {
            int index = nID - BASE_CAND2_INDEX;
            if (index < this.m_vCand2String.size()) {
                nLen = ((String) this.m_vCand2String.get(index)).length();
            }
        } else if (nID >= BASE_CAND1_INDEX) {
            int index = nID - BASE_CAND1_INDEX;
            if (index < this.m_vCand1String.size()) {
                nLen = ((String) this.m_vCand1String.get(index)).length();
            }
        } else if (nID >= 30000) {
            int index = nID - 30000;
            if (index < this.m_pDynamicStringArray.size()) {
                nLen = ((String) this.m_pDynamicStringArray.get(index)).length();
            }
        } else if (nID < this.m_pStringArray.size() && nID >= 0) {
            nLen = ((String) this.m_pStringArray.get(nID)).length();
        }
        return nLen;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public String getStringPtr(int nID) {
        String buff = null;
        // Negative IDs and IDs past the end of their list return null, so callers must handle that
        // case; otherwise decoding mirrors getStringLen.
        if (nID >= 0) {
            if (nID >= BASE_ASSOCIATION_CONTACT) {
                int index = nID - BASE_ASSOCIATION_CONTACT;
                if (index < this.m_vAssociationContactString.size()) {
                    buff = (String) this.m_vAssociationContactString.get(index);
                }
            } else if (nID >= 100000) {
                int index = nID - 100000;
                if (index < this.m_vSuperScriptString.size()) {
                    buff = (String) this.m_vSuperScriptString.get(index);
                }
            } else if (nID >= BASE_KEYBOARD_INDEX) {
                int index = nID - BASE_KEYBOARD_INDEX;
                if (index < this.m_vKeyboardString.size()) {
                    buff = (String) this.m_vKeyboardString.get(index);
                }
            } else if (nID >= BASE_CLOUDPY_INDEX) {
                int index = nID - BASE_CLOUDPY_INDEX;
                if (index < this.m_vCloudString.size()) {
                    buff = (String) this.m_vCloudString.get(index);
                }
            } else if (nID >= BASE_CAND2_INDEX) {
                int index = nID - BASE_CAND2_INDEX;
                if (index < this.m_vCand2String.size()) {
                    buff = (String) this.m_vCand2String.get(index);
                }
            } else if (nID >= BASE_CAND1_INDEX) {
                int index = nID - BASE_CAND1_INDEX;
                if (index < this.m_vCand1String.size()) {
                    buff = (String) this.m_vCand1String.get(index);
                }
            } else if (nID >= 30000) {
                int index = nID - 30000;
                if (index < this.m_pDynamicStringArray.size()) {
                    buff = (String) this.m_pDynamicStringArray.get(index);
                }
            } else if (nID < this.m_pStringArray.size()) {
                buff = (String) this.m_pStringArray.get(nID);
            }
        }
        return buff;
    }

    public boolean initialize() {
        // Each pass appends a letter and then a digit. After this loop on an empty pool, index 2i
        // holds the character 65 + i and index 2i + 1 holds i % 10: index 0 is "A", index 1 is
        // "0", and index 21 is "0" again.
        for (int i = 0; i < 30; i++) {
            this.m_pStringArray.add(String.valueOf((char) ((char) (i + 65))));
            this.m_pStringArray.add(String.valueOf(i % 10));
        }
        // These names are appended to whatever the list already holds and are never deduplicated,
        // so they take indices 60 to 93 only when the pool starts empty.
        addStringDirect("\\enter");
        addStringDirect("\\backspace");
        addStringDirect("\\delete");
        addStringDirect("\\method_symbol");
        addStringDirect("\\method_digit");
        addStringDirect("\\method_pinyin");
        addStringDirect("\\method_wubi");
        addStringDirect("\\method_stroke");
        addStringDirect("\\method_english");
        addStringDirect("\\method_hw");
        addStringDirect("\\method_next");
        addStringDirect("\\switch_system");
        addStringDirect("\\space");
        addStringDirect("\\shrink");
        addStringDirect("\\expand");
        addStringDirect("\\key_pageup");
        addStringDirect("\\key_pagedown");
        addStringDirect("\\top");
        addStringDirect("\\bottom");
        addStringDirect("\\left");
        addStringDirect("\\right");
        addStringDirect("\\shift");
        addStringDirect("\\fn");
        addStringDirect("\\ctrl");
        addStringDirect("\\alt");
        addStringDirect("\\cap");
        addStringDirect("\\insert");
        addStringDirect("\\home");
        addStringDirect("\\selectall");
        addStringDirect("\\copy");
        addStringDirect("\\paste");
        addStringDirect("\\cut");
        addStringDirect("\\hide");
        addStringDirect("symbol");
        return true;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public int loadFromBuf(byte[] ptr, int szLen, int offset) {
        // Layout: string count, then one length per string, then the string data
        int nIntLen = TranslateFactory.getIntOrBoolLen();
        int nCharLen = TranslateFactory.getCharLen();
        // Rejects a null buffer, or an offset with no room for the count, before anything is read.
        if (ptr == null || offset < 0 || offset > ptr.length - nIntLen) {
            throw new IllegalArgumentException("Invalid string pool offset");
        }
        int nCount = TranslateFactory.byteArrayToInt(ptr, offset);
        int offset2 = offset + nIntLen;
        // Capping the count at the remaining bytes divided by the int size guarantees the whole
        // length table fits before it is read.
        if (nCount < 0 || nCount > (ptr.length - offset2) / nIntLen) {
            throw new IllegalArgumentException("Invalid string pool count");
        }
        int nInitializedLen = nIntLen;
        List lenArray = new ArrayList();
        long nDataLen = 0;
        for (int i = 0; i < nCount; i++) {
            int nLen = TranslateFactory.byteArrayToInt(ptr, offset2);
            if (nLen < 0) {
                throw new IllegalArgumentException("Invalid string length");
            }
            lenArray.add(Integer.valueOf(nLen));
            // The total is kept as a long so that large lengths multiplied by the char size cannot
            // overflow before the bounds check below.
            nDataLen += ((long) nLen) * nCharLen;
            offset2 += nIntLen;
            nInitializedLen += nIntLen;
        }
        // This check runs before any field is changed, so a bad buffer throws and leaves the
        // previous pool intact.
        if (nDataLen > ptr.length - offset2) {
            throw new IllegalArgumentException("String data exceeds buffer");
        }
        this.m_nStaticStrNum = nCount;
        this.m_nStrArraySize = this.m_nStaticStrNum + 128;
        this.m_pStringLenArray = lenArray;
        if (this.m_pStringArray != null) {
            this.m_pStringArray.clear();
            this.m_pStringArray = null;
        }
        // The previous static strings, including any from initialize or addString, are discarded,
        // so static IDs handed out before this call no longer name the same strings.
        this.m_pStringArray = new ArrayList();
        for (int i = 0; i < this.m_nStaticStrNum; i++) {
            int nStrLen = ((Integer) this.m_pStringLenArray.get(i)).intValue();
            String buff = TranslateFactory.byteArrayToString(ptr, offset2, nStrLen);
            this.m_pStringArray.add(buff);
            // The offset advances by the string's length in characters times the char size. With
            // offset 0, an int size of 4, a char size of 2 and lengths 3 and 1, the table ends at
            // 12 and the strings occupy bytes 12 to 17 and 18 to 19.
            int offset3 = offset2 + (nStrLen * TranslateFactory.getCharLen());
            nInitializedLen += nStrLen * TranslateFactory.getCharLen();
            offset2 = offset3;
        }
        // Returns the bytes consumed from offset, which equals what calcSize returns for the same
        // data: 20 in the example above.
        return nInitializedLen;
    }

    @Override // com.tencent.qqpinyin.skin.interfaces.IQSStringPool
    public void terminate() {
        // Empties every list except the association-contact list and drops m_stData, while
        // m_nStaticStrNum keeps its last value.
        if (this.m_vCand1String != null) {
            this.m_vCand1String.clear();
        }
        if (this.m_vCand2String != null) {
            this.m_vCand2String.clear();
        }
        if (this.m_vKeyboardString != null) {
            this.m_vKeyboardString.clear();
        }
        if (this.m_vCloudString != null) {
            this.m_vCloudString.clear();
        }
        if (this.m_vSuperScriptString != null) {
            this.m_vSuperScriptString.clear();
        }
        if (this.m_pStringArray != null) {
            this.m_pStringArray.clear();
        }
        if (this.m_pStringLenArray != null) {
            this.m_pStringLenArray.clear();
        }
        this.m_stData = null;
        if (this.m_pDynamicStringArray != null) {
            this.m_pDynamicStringArray.clear();
        }
        if (this.m_pDynamicStringLenArray != null) {
            this.m_pDynamicStringLenArray.clear();
        }
    }

    class QSStringDataHead {
        int nLength;
        int nOffset;

        private QSStringDataHead() {
        }
    }

    /**
     * One instance is created with each pool, and terminate sets the pool's reference to it to
     * null.
     */
    public class QSResPoolData {
        int nFontOffset;
        int nStringOffset;
        int nTypeId;

        public QSResPoolData() {
        }
    }
}
