/*
 * Keeps styles and style sets in two lists whose positions serve as their ids, plus a map from
 * style name to style. loadFromBuf fills them from a byte buffer in this order: a style count,
 * then each style (created from a leading type code, which then reads its own bytes), then a set
 * count, then each set as a length followed by that many (mask, style id) int pairs. calcSize
 * totals the same layout, and initialize builds a fixed default pool instead. Every lookup is
 * checked against m_nStyleCount and m_nStyleSetCount, so those counters must match the list sizes.
 */
package com.tencent.qqpinyin.skin.common;

import android.graphics.Color;

import com.tencent.qqpinyin.compose.QSComposeStyle;
import com.tencent.qqpinyin.skin.cand.QSCandStyle;
import com.tencent.qqpinyin.skin.ctrl.QSCustomButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSLineStyle;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSPanelStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSStaticTextStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSStylePool;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QSStylePool implements IQSStylePool {
  /**
   * 外部参数表
   */
  private IQSParam m_pQSParam;
  /**
   * 界面样式列表
   */
  private List mStyleList = new ArrayList();
  /**
   * 命名样式列表
   */
  private Map mNamedStyleList = new HashMap();
  /**
   * 样式集列表
   */
  private List mStyleSetList = new ArrayList();
  /**
   * 界面样式个数
   */
  private int m_nStyleCount;
  /**
   * 样式集个数
   */
  private int m_nStyleSetCount;

  public QSStylePool(IQSParam pQSParam) {
    this.m_pQSParam = pQSParam;
  }

  /**
   * The returned id is the new style's list position, which holds only while m_nStyleCount equals
   * the list size.
   */
  public int addStyle(IQSStyle pNewStyle) {
    mStyleList.add(pNewStyle);
    m_nStyleCount++;
    return (m_nStyleCount - 1);
  }

  /**
   * Same id scheme as addStyle, applied to the style set list.
   */
  public int addStyleSet(QSStylePool$StyleSet pNewStyleSet) {
    mStyleSetList.add(pNewStyleSet);
    m_nStyleSetCount++;
    return (m_nStyleSetCount - 1);
  }

  /**
   * Sums one int for the style count, then one int plus the style's own size for each style, then
   * one int for the set count, then one int plus two ints per row for each set. With 4-byte ints,
   * no styles and one set of nLen 2, the total is 4 + 4 + (4 + 16) = 28.
   */
  public int calcSize() {
    int nLen;
    int nTotalLen = 0;

    nLen = TranslateFactory.getIntOrBoolLen();
    nTotalLen += nLen;

    for (int i = 0; i < m_nStyleCount; i++) {
      nLen = TranslateFactory.getIntOrBoolLen();
      nTotalLen += nLen;

      nLen = ((IQSStyle) mStyleList.get(i)).calcSize();
      nTotalLen += nLen;
    }

    nLen = TranslateFactory.getIntOrBoolLen();
    nTotalLen += nLen;

    QSStylePool$StyleSet pStyleSet;
    for (int i = 0; i < m_nStyleSetCount; i++) {
      nLen = TranslateFactory.getIntOrBoolLen();
      nTotalLen += nLen;

      pStyleSet = (QSStylePool$StyleSet) mStyleSetList.get(i);
      // Sized from the stored nLen, not from pArray.length.
      nLen = TranslateFactory.getIntOrBoolLen() * 2 * pStyleSet.nLen;
      nTotalLen += nLen;
    }

    return nTotalLen;
  }

  /**
   * Makes a deep copy, so every row is a new array and edits to the clone leave the source
   * untouched. The source's pArray must be non-null, and nLen is taken from the row count rather
   * than from the source.
   */
  public QSStylePool$StyleSet cloneStyleSet(QSStylePool$StyleSet pSrcStyleSet) {
    QSStylePool$StyleSet pNewStyleSet = new QSStylePool$StyleSet(this);

    pNewStyleSet.pArray = new int[pSrcStyleSet.pArray.length][];
    for (int i = 0; i < pSrcStyleSet.pArray.length; i++) {
      pNewStyleSet.pArray[i] = new int[pSrcStyleSet.pArray[i].length];
      for (int j = 0; j < pSrcStyleSet.pArray[i].length; j++) {
        pNewStyleSet.pArray[i][j] = pSrcStyleSet.pArray[i][j];
      }
    }

    pNewStyleSet.nLen = pNewStyleSet.pArray.length;

    return pNewStyleSet;
  }

  /**
   * Returns null for -1, for ids at or past m_nStyleCount, and for an empty pool. The entry found
   * can still be null if its type code was unknown when loading.
   */
  public IQSStyle getStyleById(int nStyleId) {
    if (nStyleId == -1
        || nStyleId >= m_nStyleCount
        || m_nStyleCount == 0) {
      return null;
    }

    return (IQSStyle) mStyleList.get(nStyleId);
  }

  /**
   * Only loadFromBuf fills this map; addStyle and initialize do not add to it. When names repeat,
   * the style loaded last wins.
   */
  public IQSStyle getStyleByName(String name) {
    return (IQSStyle) mNamedStyleList.get(name);
  }

  public int getStyleCount() {
    return m_nStyleCount;
  }

  /**
   * Returns the live map rather than a copy, so changes made through it show up in getStyleByName.
   */
  public Map getStyleMap() {
    return mNamedStyleList;
  }

  /**
   * Uses the same bounds rules as getStyleById, applied to the style sets.
   */
  public QSStylePool$StyleSet getStyleSetById(int nStyleSetId) {
    if (nStyleSetId == -1
        || nStyleSetId >= m_nStyleSetCount
        || m_nStyleSetCount == 0) {
      return null;
    }

    return (QSStylePool$StyleSet) mStyleSetList.get(nStyleSetId);
  }

  /**
   * Adds eight dual-button styles, each given two consecutive numbers and two colours, and two
   * style sets. It appends without clearing and sets the counters directly, so it expects an empty
   * pool.
   */
  public boolean initialize() {
    m_nStyleCount = 8;

    QSDualButtonStyle pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(0, 1, Color.rgb(255, 255, 255), Color.rgb(200, 200, 200));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(2, 3, Color.rgb(0, 255, 0), Color.rgb(155, 0, 0));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(4, 5, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(6, 7, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(8, 9, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(10, 11, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(12, 13, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    pButton = new QSDualButtonStyle(m_pQSParam);
    pButton.create(14, 15, Color.rgb(255, 255, 0), Color.rgb(0, 0, 255));
    mStyleList.add(pButton);

    m_nStyleSetCount = 2;

    QSStylePool$StyleSet pStyleSet = new QSStylePool$StyleSet(this);
    // Eight rows are allocated but only two are filled, so the other six stay {0, 0}. A zero mask
    // never matches in getStyleIdByState, but calcSize still counts all eight rows.
    pStyleSet.nLen = 8;
    pStyleSet.pArray = new int[8][2];
    pStyleSet.pArray[0][0] = 16777216;
    pStyleSet.pArray[0][1] = 0;

    pStyleSet.pArray[1][0] = 33554432;
    pStyleSet.pArray[1][1] = 1;
    mStyleSetList.add(pStyleSet);

    QSStylePool$StyleSet pStyleSet1 = new QSStylePool$StyleSet(this);
    pStyleSet1.nLen = 2;
    pStyleSet1.pArray = new int[2][2];
    pStyleSet1.pArray[0][0] = 16777216;
    pStyleSet1.pArray[0][1] = 0;

    pStyleSet1.pArray[1][0] = 33554432;
    pStyleSet1.pArray[1][1] = 1;
    mStyleSetList.add(pStyleSet1);

    return true;
  }

  /**
   * Reads from ptr and returns the bytes counted as consumed. The second argument passed to each
   * style starts at nBufLen minus one int and drops by what each style consumes.
   */
  public int loadFromBuf(byte[] buffer, int nBufLen, int ptr) {
    int nLen;
    int ptrStart;
    int nTotalLen = 0;

    nLen = TranslateFactory.getIntOrBoolLen();
    m_nStyleCount = TranslateFactory.byteArrayToInt(buffer, ptr);
    nTotalLen += nLen;
    if (m_nStyleCount > 0) {
      ptr += nLen;
      ptrStart = nBufLen - nLen;

      // The old lists are cleared only when the buffer holds at least one style.
      if (mStyleList != null) {
        mStyleList.clear();
      }

      if (mStyleSetList != null) {
        mStyleSetList.clear();
      }

      for (int i = 0; i < m_nStyleCount; i++) {
        // 根据样式类型标识创建对应的样式
        switch (TranslateFactory.byteArrayToInt(buffer, ptr)) {
          case 256:
            mStyleList.add(new QSPanelStyle(m_pQSParam));
            break;
          case 272:
            mStyleList.add(new QSCandStyle(m_pQSParam));
            break;
          case 288:
            mStyleList.add(new QSComposeStyle(m_pQSParam));
            break;
          case 528:
            mStyleList.add(new QSSingleButtonStyle(m_pQSParam));
            break;
          case 544:
            mStyleList.add(new QSDualButtonStyle(m_pQSParam));
            break;
          case 560:
            mStyleList.add(new QSMultiButtonStyle(m_pQSParam));
            break;
          case 561:
            mStyleList.add(new QSCustomButtonStyle(m_pQSParam));
            break;
          case 768:
            mStyleList.add(new QSStaticTextStyle(m_pQSParam));
            break;
          case 1280:
            mStyleList.add(new QSLineStyle(m_pQSParam));
            break;
          // A null is stored for an unknown code so that later styles keep positions equal to
          // their ids; no bytes are read for it.
          default:
            mStyleList.add(null);
            break;
        }
        // Each style reads its own bytes at ptr and reports how many it took, and ptr advances by
        // that amount. A style with a non-null name is also stored in the name map.
        if (mStyleList.get(i) != null) {
          nLen = ((IQSStyle) mStyleList.get(i)).loadFromBuf(buffer, ptrStart, ptr);
          ptr += nLen;
          ptrStart -= nLen;
          nTotalLen += nLen;

          String strStyleName = ((IQSStyle) mStyleList.get(i)).getName();
          if (strStyleName != null) {
            mNamedStyleList.put(strStyleName, mStyleList.get(i));
          }
        }
      }
    }

    nLen = TranslateFactory.getIntOrBoolLen();
    m_nStyleSetCount = TranslateFactory.byteArrayToInt(buffer, ptr);
    nTotalLen += nLen;
    if (m_nStyleSetCount > 0) {
      ptr += nLen;

      QSStylePool$StyleSet pStyleSet;
      // Each row is read as a mask followed by a style id. A length of zero or less leaves pArray
      // null, which getStyleIdByState treats as no match.
      for (int i = 0; i < m_nStyleSetCount; i++) {
        pStyleSet = new QSStylePool$StyleSet(this);
        pStyleSet.nLen = TranslateFactory.byteArrayToInt(buffer, ptr);

        nLen = TranslateFactory.getIntOrBoolLen();
        ptr += nLen;
        nTotalLen += nLen;

        if (pStyleSet.nLen > 0) {
          pStyleSet.pArray = new int[pStyleSet.nLen][2];
          // The pairs are counted once per set; with 4-byte ints, 3 pairs add 24 bytes after the
          // set's 4-byte length.
          nLen = TranslateFactory.getIntOrBoolLen() * 2 * pStyleSet.nLen;
          for (int j = 0; j < pStyleSet.nLen; j++) {
            pStyleSet.pArray[j][0] = TranslateFactory.byteArrayToInt(buffer, ptr);
            ptr += TranslateFactory.getIntOrBoolLen();
            pStyleSet.pArray[j][1] = TranslateFactory.byteArrayToInt(buffer, ptr);
            ptr += TranslateFactory.getIntOrBoolLen();
          }
          nTotalLen += nLen;
        }
        // Empty sets are still added so that set ids stay equal to list positions.
        mStyleSetList.add(pStyleSet);
      }
    }

    return nTotalLen;
  }

  /**
   * Clears both lists and zeroes the counters, so id lookups return null afterwards. The name map
   * is left as it is.
   */
  public void terminate() {
    if (mStyleList != null) {
      mStyleList.clear();
    }

    if (mStyleSetList != null) {
      mStyleSetList.clear();
    }

    m_nStyleCount = 0;
    m_nStyleSetCount = 0;
  }

  /**
   * Unlike terminate, this leaves the counters and the name map unchanged.
   */
  public boolean uninitialize() {
    if (mStyleSetList != null) {
      mStyleSetList.clear();
    }

    if (mStyleList != null) {
      mStyleList.clear();
    }

    return true;
  }
}
