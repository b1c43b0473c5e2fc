/*
 * Translates skin key names such as "\key_enter" into a type code plus values, using name tables
 * built in the constructor. convertToKey lowercases the name, takes the type from its backslash
 * prefix, then binary-searches the rest in the matching table through findStrId. Type codes are 1
 * key, 2 switch, 3 method, 4 symbol or any name without a leading backslash, and 0 for an unknown
 * prefix. loadFromBuf and calcSize report the same byte span for a serialized key count, and
 * terminate drops every table.
 */
package com.tencent.qqpinyin.msghandler;

import com.tencent.qqpinyin.skin.interfaces.IQSKeyConverter;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSKeyConverter
  implements IQSKeyConverter
{
  protected QSKeyConverter$StrKeyItem[] g_strKeyItemArray;
  protected QSKeyConverter$StrKeyItem[] g_strKeyTypeArray;
  protected QSKeyConverter$StrKeyItem[] g_strKeyboardTypeItemArray;
  protected QSKeyConverter$StrKeyItem[] g_strMethodItemArray;
  protected QSKeyConverter$StrKeyItem[] g_strSwitchItemArray;
  /**
   * Record count read by loadFromBuf; calcSize multiplies it by the record size.
   */
  protected int m_nKeyNum;
  protected IQSParam m_pQSParam;
  protected QSKeyConverter$StrKeyItem[] m_pStrKeyArray;
  
  public QSKeyConverter(IQSParam param)
  {
    this.m_pQSParam = param;
    // Several names share one code and act as aliases, for example "next" and "pagedown" both give
    // 34, "split" and "digitsplit" 230, "audio" and "showvoice" 4353.
    this.g_strKeyItemArray = new QSKeyConverter$StrKeyItem[] { new QSKeyConverter$StrKeyItem("abc", 237), new QSKeyConverter$StrKeyItem("alt", 0), new QSKeyConverter$StrKeyItem("audio", 4353), new QSKeyConverter$StrKeyItem("backspace", 8), new QSKeyConverter$StrKeyItem("bottom", 40), new QSKeyConverter$StrKeyItem("cap", 20), new QSKeyConverter$StrKeyItem("character", 236), new QSKeyConverter$StrKeyItem("clear", 12), new QSKeyConverter$StrKeyItem("clearall", 4105), new QSKeyConverter$StrKeyItem("copy", 48), new QSKeyConverter$StrKeyItem("ctrl", 17), new QSKeyConverter$StrKeyItem("cut", 49), new QSKeyConverter$StrKeyItem("delete", 46), new QSKeyConverter$StrKeyItem("digitsplit", 230), new QSKeyConverter$StrKeyItem("end", 35), new QSKeyConverter$StrKeyItem("enter", 13), new QSKeyConverter$StrKeyItem("expand", 226), new QSKeyConverter$StrKeyItem("firstupper", 235), new QSKeyConverter$StrKeyItem("fn", 224), new QSKeyConverter$StrKeyItem("hide", 227), new QSKeyConverter$StrKeyItem("home", 36), new QSKeyConverter$StrKeyItem("insert", 45), new QSKeyConverter$StrKeyItem("left", 37), new QSKeyConverter$StrKeyItem("lock", 254), new QSKeyConverter$StrKeyItem("lower", 233), new QSKeyConverter$StrKeyItem("next", 34), new QSKeyConverter$StrKeyItem("nextitem", 53), new QSKeyConverter$StrKeyItem("notselect", 54), new QSKeyConverter$StrKeyItem("pagecycle", 55), new QSKeyConverter$StrKeyItem("pagedown", 34), new QSKeyConverter$StrKeyItem("pageup", 33), new QSKeyConverter$StrKeyItem("paste", 50), new QSKeyConverter$StrKeyItem("personal_center", 4610), new QSKeyConverter$StrKeyItem("phraseword", 232), new QSKeyConverter$StrKeyItem("previous", 33), new QSKeyConverter$StrKeyItem("previtem", 52), new QSKeyConverter$StrKeyItem("quickface", 4107), new QSKeyConverter$StrKeyItem("quicksymbol", 4098), new QSKeyConverter$StrKeyItem("right", 39), new QSKeyConverter$StrKeyItem("select", 41), new QSKeyConverter$StrKeyItem("selectall", 51), new QSKeyConverter$StrKeyItem("shift", 16), new QSKeyConverter$StrKeyItem("showmenu", 4099), new QSKeyConverter$StrKeyItem("showphrases", 4106), new QSKeyConverter$StrKeyItem("showsetting", 4101), new QSKeyConverter$StrKeyItem("showskin", 4100), new QSKeyConverter$StrKeyItem("showtoolkit", 4103), new QSKeyConverter$StrKeyItem("showutility", 4104), new QSKeyConverter$StrKeyItem("showvoice", 4353), new QSKeyConverter$StrKeyItem("shrink", 225), new QSKeyConverter$StrKeyItem("singleword", 231), new QSKeyConverter$StrKeyItem("space", 32), new QSKeyConverter$StrKeyItem("split", 230), new QSKeyConverter$StrKeyItem("symbol", 56), new QSKeyConverter$StrKeyItem("tab", 9), new QSKeyConverter$StrKeyItem("top", 38), new QSKeyConverter$StrKeyItem("unlock", 255), new QSKeyConverter$StrKeyItem("upper", 234), new QSKeyConverter$StrKeyItem("urlmanage", 4102) };
    this.g_strMethodItemArray = new QSKeyConverter$StrKeyItem[] { new QSKeyConverter$StrKeyItem("digit", 12), new QSKeyConverter$StrKeyItem("english", 14), new QSKeyConverter$StrKeyItem("fullhandwrite", 34), new QSKeyConverter$StrKeyItem("handwrite", 30), new QSKeyConverter$StrKeyItem("lower", 10), new QSKeyConverter$StrKeyItem("pinyin", 2), new QSKeyConverter$StrKeyItem("shuangpin", 31), new QSKeyConverter$StrKeyItem("stroke", 5), new QSKeyConverter$StrKeyItem("symbol", 1000), new QSKeyConverter$StrKeyItem("utility", 29), new QSKeyConverter$StrKeyItem("voice", 32), new QSKeyConverter$StrKeyItem("wubi", 4), new QSKeyConverter$StrKeyItem("zhuyin", 6) };
    this.g_strKeyboardTypeItemArray = new QSKeyConverter$StrKeyItem[] { new QSKeyConverter$StrKeyItem("digit", 1), new QSKeyConverter$StrKeyItem("none", 16), new QSKeyConverter$StrKeyItem("qwerty", 2) };
    this.g_strSwitchItemArray = new QSKeyConverter$StrKeyItem[] { new QSKeyConverter$StrKeyItem("digit", 4), new QSKeyConverter$StrKeyItem("expand", 8), new QSKeyConverter$StrKeyItem("last", 7), new QSKeyConverter$StrKeyItem("next", 2), new QSKeyConverter$StrKeyItem("previous", 3), new QSKeyConverter$StrKeyItem("qwerty", 5), new QSKeyConverter$StrKeyItem("symbol", 6), new QSKeyConverter$StrKeyItem("system", 1) };
    // Scanned in order rather than binary-searched; each prefix ends in '_', so the looked-up part
    // starts right after it.
    this.g_strKeyTypeArray = new QSKeyConverter$StrKeyItem[] { new QSKeyConverter$StrKeyItem("\\key_", 1), new QSKeyConverter$StrKeyItem("\\method_", 3), new QSKeyConverter$StrKeyItem("\\switch_", 2), new QSKeyConverter$StrKeyItem("\\symbol_", 4) };
  }
  
  public int calcSize()
  {
    // Equals loadFromBuf's return whenever m_nKeyNum is zero or positive: one int header plus one
    // record per key.
    return TranslateFactory.getIntOrBoolLen() + this.m_nKeyNum * QSKeyConverter$StrKeyItem.calcSize();
  }
  
  public QSKeyConverter$KeyTypeValue convertToKey(String keyName)
  {
    String str = keyName;
    // Null becomes an empty name, which has no backslash and so comes back as type 4 with value
    // -1.
    if (keyName == null) {
      str = "";
    }
    str = str.toLowerCase();
    QSKeyConverter$KeyTypeValue keyTypeValue = new QSKeyConverter$KeyTypeValue(this);
    // A lone backslash, even with surrounding spaces, is treated as a literal symbol and not as a
    // command.
    if ((str.startsWith("\\")) && (!str.trim().equals("\\")))
    {
      int prefixLength = 0;
      int k;
      for (k = 0; k < this.g_strKeyTypeArray.length; k++)
      {
        // Assigned before the test so that, after the break, it holds the length of the prefix
        // that matched.
        prefixLength = this.g_strKeyTypeArray[k].keyStr.length();
        if (str.startsWith(this.g_strKeyTypeArray[k].keyStr))
        {
          keyTypeValue.type = this.g_strKeyTypeArray[k].keyValue;
          break;
        }
      }
      // No prefix matched: type 0, with value left at 0 and value2 null.
      if (k == this.g_strKeyTypeArray.length)
      {
        keyTypeValue.type = 0;
        return keyTypeValue;
      }
      int separator;
      switch (keyTypeValue.type)
      {
      case 1: 
        // "\key_enter" gives 13; a name missing from the table gives -1.
        keyTypeValue.value = findStrId(str.substring(prefixLength), this.g_strKeyItemArray);
        break;
      case 2: 
        // "\switch_next" has its last '_' at 7, below the prefix length 8, so the whole "next" is
        // looked up and gives 2. "\switch_symbol_abc" splits at 14 into "symbol", which gives 6,
        // and value2 holds the String "abc".
        separator = str.lastIndexOf('_');
        if (separator < prefixLength)
        {
          keyTypeValue.value = findStrId(str.substring(prefixLength), this.g_strSwitchItemArray);
        }
        else
        {
          keyTypeValue.value = findStrId(str.substring(prefixLength, separator), this.g_strSwitchItemArray);
          keyTypeValue.value2 = str.substring(separator + 1);
        }
        break;
      case 3: 
        // The name must hold a second '_' after the prefix, because substring(prefixLength,
        // separator) needs separator >= prefixLength. "\method_qwerty_pinyin" splits at 14:
        // "qwerty" gives keyboard type 2, and value2 holds the boxed method code 2 for "pinyin".
        separator = str.lastIndexOf('_');
        keyTypeValue.value = findStrId(str.substring(prefixLength, separator), this.g_strKeyboardTypeItemArray);
        keyTypeValue.value2 = findStrId(str.substring(separator + 1), this.g_strMethodItemArray);
        break;
      // Type 4 from a "\symbol_" prefix keeps value 0 and value2 null; the text after the prefix
      // is not looked up.
      default: 
        break;
      }
      return keyTypeValue;
    }
    // Names without a leading backslash are literal symbols; every table code is zero or more, so
    // -1 cannot be confused with a real code.
    keyTypeValue.type = 4;
    keyTypeValue.value = -1;
    return keyTypeValue;
  }
  
  // Binary search; the item tables must stay sorted by keyStr.
  protected int findStrId(String key, QSKeyConverter$StrKeyItem[] items)
  {
    if ((key == null) || (items == null)) {
      return -1;
    }
    int low = 0;
    // high is exclusive. For "qwerty" in the keyboard-type table, mid 1 ("none") sends low to 2,
    // then mid 2 matches and returns 2.
    int high = items.length;
    do
    {
      int mid = (low + high) / 2;
      int cmp = key.compareTo(items[mid].keyStr);
      if (cmp < 0) {
        high = mid;
      } else if (cmp > 0) {
        low = mid + 1;
      } else {
        return items[mid].keyValue;
      }
    } while (low != high);
    return -1;
  }
  
  public int loadFromBuf(byte[] buffer, int length, int offset)
  {
    // Reads the count at offset and returns how many bytes the block spans, so the caller can step
    // past it; with a 4-byte int and 3 keys that is 4 + 3*8 = 28.
    this.m_nKeyNum = TranslateFactory.byteArrayToInt(buffer, offset);
    int intLen = TranslateFactory.getIntOrBoolLen();
    // A zero or negative count spans only the header int.
    if (this.m_nKeyNum > 0) {
      return intLen + this.m_nKeyNum * QSKeyConverter$StrKeyItem.calcSize();
    }
    return intLen;
  }
  
  public void terminate()
  {
    // After this, convertToKey must not be called with a backslash name, since it reads
    // g_strKeyTypeArray.
    this.m_pStrKeyArray = null;
    this.g_strKeyItemArray = null;
    this.g_strMethodItemArray = null;
    this.g_strKeyboardTypeItemArray = null;
    this.g_strSwitchItemArray = null;
    this.g_strKeyTypeArray = null;
  }
}
