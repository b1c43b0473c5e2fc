/*
 * Manages the keyboards read from a binary skin buffer and picks which one to show for an input
 * method id and a category bit mask. loadFromBuf either builds every keyboard at once (preload) or
 * copies the raw block, so that getKeyboardItem can build a matching keyboard on first request.
 * clearKeyboard drops built keyboards so later lookups rebuild them. Parallel tables of soft and
 * hard method ids and kinds, combined with on/off switches read from ConfigSetting, drive cycling
 * to the next enabled keyboard. updateSoftKeyboardSetting or updateSetting must run before the
 * current CN and EN info getters, because those getters index the info list these methods fill.
 */
package com.tencent.qqpinyin.skin.keyboard;

import android.graphics.Color;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.SoftMethodData;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.QConfigSettingConvert;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSKeyboardMgr implements IQSKeyboardMgr
{
  /**
   * Keyboards in their order in the skin buffer; an entry stays null until it is built, and
   * clearKeyboard nulls it again.
   */
  private IQSKeyboard[] m_pKbList;
  /**
   * Keyboard count read from the buffer header; it bounds every loop over m_pKbList.
   */
  private int m_nKbTotal;
  private IQSParam m_pQSParam;
  /**
   * Raw copy of the keyboard block (count plus each size-prefixed record), kept only when
   * preloading is off.
   */
  private byte[] m_pDataBuf;
  /**
   * True builds all keyboards inside loadFromBuf; false defers building. init resets it to true,
   * so setPreload(false) must come after init and before loadFromBuf.
   */
  private boolean m_bPreLoad;
  /**
   * Per-slot on/off flags for the soft table, re-read from ConfigSetting in each method that uses
   * them.
   */
  private boolean[] mSoftSwitchKeyboardentry; 
  /**
   * Slot i of this array and of mSoftKeyboardKinds together describe one soft keyboard: a method
   * id and a kind bit mask matched against keyboard categories.
   */
  private int[] mSoftKeyboardInputMethodIds;
  private int[] mSoftKeyboardKinds;

  /**
   * Same per-slot layout as the soft arrays, for hardware keyboard methods; the hard table has no
   * kinds.
   */
  private boolean[] mHardSwitchKeyboardentry;
  private int[] mHardKeyboardInputMethodIds;
  /**
   * One KeyboardInfo per soft slot, in slot order; the first CHNUM entries are scanned as CN
   * keyboards and the two after them as EN.
   */
  private List mKBLists = new ArrayList();
  /**
   * Index into mKBLists; it stays -1 until setCurrentCNKeyboard finds a match.
   */
  private int mCurrentCNKeyboardIndex = -1;
  private int mCurrentENKeyboardIndex = -1;
  
  /**
   * Number of leading CN slots in mKBLists; the EN fallback scan starts at this index.
   */
  private static final int CHNUM = 7;
  private static final int ENNUM = 2;
  /**
   * Last factors passed to resize, also applied to keyboards built lazily later so they match
   * those already built.
   */
  private float mAbsFactorX = 1f;
  private float mAbsFactorY = 1f;

  @Override
  public boolean init(IQSParam pQSParam)
  {
    m_pQSParam = pQSParam;
    
    //初始化软件支持的键盘的inputMethodId
    mSoftKeyboardInputMethodIds = new int[] { 2, 2, 4, 31, 5, 30, 34, 14, 14 };
    //初始化软件支持的键盘的种类
    mSoftKeyboardKinds = new int[] { 1, 2, 2, 2, 1, 16, 16, 1, 2 };
    //初始化硬件支持的输入法
    mHardKeyboardInputMethodIds = new int[] { 2, 5, 4, 10, 31 };
    
    // Preloading is on by default; the result only reports whether the param and its string, style
    // and render pools exist.
    m_bPreLoad = true;
    if (m_pQSParam == null || m_pQSParam.getPoolMgr().getStringPool() == null
        || m_pQSParam.getPoolMgr().getStylePool() == null
        || m_pQSParam.getPoolMgr().getRenderPool() == null)
    {
      return false;
    }
    return true;
  }

  public void terminate()
  {
    // Each built keyboard releases its own resources; the tables are dropped too, so they must be
    // rebuilt before further lookups.
    if (m_pKbList != null)
    {
      for (int i = 0; i < m_nKbTotal; i++)
      {
        if (m_pKbList[i] != null)
        {
          m_pKbList[i].terminate();
        }
      }
    }
    mSoftSwitchKeyboardentry = null;
    mHardSwitchKeyboardentry = null;
    mSoftKeyboardInputMethodIds = null;
    mSoftKeyboardKinds = null;
    mHardKeyboardInputMethodIds = null;
    
    m_pKbList = null;
    m_pDataBuf = null;
  }

  @Override
  public boolean createSampleKeyboard(FloatRect screenRect)
  {
    // Replaces any loaded set with a single preview keyboard at index 0 that has a light blue
    // sample panel; m_nKbTotal becomes 1, so every loop sees only this keyboard.
    m_pKbList = new IQSKeyboard[1];
    m_pKbList[0] = new QSKeyboard(m_pQSParam);
    m_pKbList[0].create(screenRect, 0);
    m_pKbList[0].createSamplePanel(screenRect, Color.rgb(0x99, 0xcc, 0xff));
    m_nKbTotal = 1;
    return true;
  }

  @Override
  public int loadFromBuf(final byte[] bytBuf, int nTotal, int nOffset)
  {
    // Returns the bytes consumed from nOffset. The layout is an int count, then for each keyboard
    // an int size followed by its record.
    int nPos = nOffset;
    // 检查长度
    if (nTotal < TranslateFactory.getIntOrBoolLen())
    {
      // The buffer is too short to hold the count: nothing is consumed and the current list is
      // left in place.
      return 0;
    }
    // 读入画板总数
    m_nKbTotal = TranslateFactory.byteArrayToInt(bytBuf, nPos);
    m_pKbList = new IQSKeyboard[m_nKbTotal];
    if (!m_bPreLoad)
    {
      // 保存包括总数在内的原始数据, 用到时再加载
      final int nLength = calcSizeFromBuf(bytBuf, nTotal, nOffset);
      m_pDataBuf = new byte[nLength];
      System.arraycopy(bytBuf, nOffset, m_pDataBuf, 0, nLength);
      nPos += nLength;
    }
    else
    {
      // Step past the count that was already read.
      nPos += TranslateFactory.getIntOrBoolLen();
      for (int i = 0; i < m_nKbTotal; i++)
      {
        // 跳过Size
        nPos += TranslateFactory.getIntOrBoolLen();

        // Type
        if (TranslateFactory.byteArrayToShort(bytBuf, nPos) == QSCtrlType.QS_CTRL_KEYBOARD.value)
        {
          m_pKbList[i] = new QSKeyboard(m_pQSParam);
        }
        // The keyboard reads its record starting at its type field and returns how many bytes it
        // used; the length it gets is nTotal minus what has been consumed since nOffset.
        nPos += m_pKbList[i].loadFromBuf(bytBuf, nTotal - (nPos - nOffset), nPos);
        m_pKbList[i].adjustScreenRect();
      }
    }
    return nPos - nOffset;
  }

  @Override
  public int calcSize()
  {
    // The count field plus each keyboard's own size; every slot below m_nKbTotal is expected to be
    // built.
    int nSize = 0;
    nSize += TranslateFactory.getIntOrBoolLen();
    for (int i = 0; i < m_nKbTotal; i++)
    {
      nSize += m_pKbList[i].calcSize();
    }
    return nSize;
  }

  @Override
  public List getEnableKeyboardInfos()
  {
    return null;
  }

  @Override
  public int getFirstOpenHardKeyboardMethod()
  {
    mHardSwitchKeyboardentry = QConfigSettingConvert.SwitchHardKeyboardIntToBoolean(ConfigSetting.getInstance().getHardSwitchKeyboardOpen());
  
    // Returns the method id of the first switched-on hard slot, or slot 0's id (2) when no slot is
    // on.
    for(int i=0;i<mHardSwitchKeyboardentry.length;i++)
    {
      if(mHardSwitchKeyboardentry[i])
      {
    	return mHardKeyboardInputMethodIds[i];
      }
    }
    
    return mHardKeyboardInputMethodIds[0];
  }
  
  @Override
  public IQSKeyboard getKeyboardByIndex(int i)
  {
    // 取第i个打开的软键盘, 找不到时取第一个
    
    mSoftSwitchKeyboardentry = QConfigSettingConvert.SwitchSoftKeyboardIntToBoolean(ConfigSetting.getInstance().getSoftSwitchKeyboardOpen());
    // j walks the soft slots while n counts the enabled ones, stopping at the enabled slot whose
    // ordinal equals i. Example: with switches on at slots 1 and 4 and i=1, the loop stops at j=4,
    // giving method 5 and kind 1.
    int j=0, n=0;
    for(j=0; j<mSoftSwitchKeyboardentry.length; j++)
    {
      if(!mSoftSwitchKeyboardentry[j]) continue;
      if(n++==i) break;
    }
    // There is no i-th enabled slot, so fall back to slot 0.
    if(j >= mSoftSwitchKeyboardentry.length) j=0;
    // The screen orientation bits are ORed into the kind, so the lookup needs a keyboard whose
    // category has both sets of bits.
    return getKeyboardItem(mSoftKeyboardInputMethodIds[j], mSoftKeyboardKinds[j] |
                           m_pQSParam.getPlatform().getScreenOrientation(),0);
  }
  
  @Override
  public int getKeybaordTotal()
  {
    return m_nKbTotal;
  }

  @Override
  public QSKeyboardMgr$KeyboardInfo getCurrentCNKeyboard() {
    QSKeyboardMgr$KeyboardInfo info;
    // Without a valid current choice, fall back to the first enabled entry among the first CHNUM,
    // or null; mKBLists must already hold at least CHNUM entries.
    if(!this.isCurrentCNKeyboardValid()) {
      for(int i = 0;i<CHNUM;i++) {
        info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(i);
        if(info.isEnable) {
          return info;
        }
      }
      return null;
    }
    info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(mCurrentCNKeyboardIndex);
    return info;
  }

  @Override
  public IQSKeyboard getCurrentKeyboard()
  {
    return mCurrentKeyboard;
  }
  
  @Override
  public QSKeyboardMgr$KeyboardInfo getCurrentENKeyboard() {
    QSKeyboardMgr$KeyboardInfo info;
    // The fallback scans entries CHNUM through 8 for an enabled one, then returns entry CHNUM even
    // if it is disabled, or null if the list is shorter.
    if (!this.isCurrentENKeyboardValid()) {
      for (int i = CHNUM; i < 9; i++) {
        info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(i);
        if (info.isEnable) {
          return info;
        }
      }
      if (mKBLists.size() > CHNUM) {
        return (QSKeyboardMgr$KeyboardInfo) mKBLists.get(CHNUM);
      } else {
        return null;
      }
    }
    info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(mCurrentENKeyboardIndex);
    return info;
  }

  @Override
  public List getKeyboardInfos() {
    return mKBLists;
  }

  IQSKeyboard mCurrentKeyboard = null;

  @Override
  public IQSKeyboard getKeyboardItem(int i)
  {
    // Direct slot access; the result is null for a keyboard not yet built on demand or one that
    // was cleared.
    return m_pKbList[i];
  }


  @Override
  public boolean isHardKeyboardMethodIdOpen(int methodId) {
    boolean isCurrent = false;
    // True only when a switched-on hard slot carries methodId; the switches are re-read on each
    // call.
    mHardSwitchKeyboardentry = QConfigSettingConvert.SwitchHardKeyboardIntToBoolean(ConfigSetting.getInstance().getHardSwitchKeyboardOpen());
  
    for(int i=0;i<mHardSwitchKeyboardentry.length;i++)
    {
      if(mHardSwitchKeyboardentry[i] && mHardKeyboardInputMethodIds[i]==methodId)
      {
        isCurrent = true;
        break;
      }
    }
    
    return isCurrent;
  }

  
  /**
   * Walks the raw block for the first record whose method id equals methodId and whose category
   * has every bit of type, then builds and caches that keyboard in m_pKbList on first use. Each
   * record header is read in place as typeId, styleId, a rect, panel count, category and method
   * id. One QSKeyboardData is reused as scratch for all records.
   */
  private IQSKeyboard getKeyboardItemFormBuf(byte[] buf, int methodId, int type, int offset) {
    QSKeyboardData data = new QSKeyboardData();
  
    int pos = offset;
    // pos1 points at a record's size field; the first one sits just after the count at offset.
    int pos1 = offset + TranslateFactory.getIntOrBoolLen();
    for (int i = 0; i < m_nKbTotal; i++) {
      // 每个键盘数据块: 长度 + 内容
      int nTotal = TranslateFactory.byteArrayToInt(buf, pos1);
      pos = pos1 + TranslateFactory.getIntOrBoolLen();
  
      data.nTypeId = TranslateFactory.byteArrayToInt(buf, pos + 0);
      data.nStyleId = TranslateFactory.byteArrayToInt(buf, pos + 0
          + TranslateFactory.getIntOrBoolLen());
      FloatRect rect = TranslateFactory.byteArrayToQSRect(buf, pos + 0
          + 2
          * TranslateFactory.getIntOrBoolLen());
      if (data.rect == null) {
        data.rect = new FloatRect(rect);
      } else {
        FloatRect.copy(data.rect, rect);
      }
  
      data.nPanelTotal = TranslateFactory.byteArrayToInt(buf, pos + 0
          + 2
          * TranslateFactory.getIntOrBoolLen()
          + TranslateFactory.getQSRectLen());
      data.nCategory = TranslateFactory.byteArrayToInt(buf, pos + 0
          + 3
          * TranslateFactory.getIntOrBoolLen()
          + TranslateFactory.getQSRectLen());
      data.nMethodId = TranslateFactory.byteArrayToInt(buf, pos + 0
          + 4
          * TranslateFactory.getIntOrBoolLen()
          + TranslateFactory.getQSRectLen());
  
      // Example: type 0x12 needs category bits 0x10 and 0x02 both set, so category 0x13 matches
      // and 0x10 does not.
      if (methodId == data.nMethodId && (data.nCategory & type) == type)
      {
        if (m_pKbList[i] == null) {
          m_pKbList[i] = new QSKeyboard(m_pQSParam);
          m_pKbList[i].loadFromBuf(buf, nTotal, pos);
          m_pKbList[i].adjustScreenRect();
        }
        // Cached keyboards are resized as well, so each one returned reflects the latest factors.
        m_pKbList[i].resize(mAbsFactorX, mAbsFactorY);
        return m_pKbList[i];
      }
      // Move to the next record's size field.
      pos1 = pos + nTotal;
    }
    // No record matched.
    return null;
  }


  @Override
  public IQSKeyboard getKeyboardItem(int methodId, int type, int offset)
  {
    // Built keyboards are checked first. With no keyboard list the lookup gives up, and with no
    // raw block a missing keyboard cannot be built.
    if (m_pKbList != null)
    {
      for (int i = 0; i < m_nKbTotal; i++)
      {
        if (m_pKbList[i] != null && methodId == m_pKbList[i].getMethodId() &&
            (m_pKbList[i].getCategory() & type) == type)
        {
          return m_pKbList[i];
        }
      }
    }
    else
    {
      return null;
    }
    
    if (m_pDataBuf == null)
    {
      return null;
    }
    return getKeyboardItemFormBuf(m_pDataBuf, methodId, type, 0);
  }

  @Override
  public void clearKeyboard(int methodId) {
  
    // Nulls every built keyboard that has methodId, in all categories; later lookups rebuild it
    // from m_pDataBuf when that block exists.
    for (int i = 0; m_pKbList!=null && i < m_nKbTotal; i++) {
      if (m_pKbList[i]!= null && methodId == m_pKbList[i].getMethodId()) {
        m_pKbList[i]=null;
      }
    }
  }

  @Override
  public int getNextHardKeyboardMethodId(int methodId) {
    mHardSwitchKeyboardentry = QConfigSettingConvert.SwitchHardKeyboardIntToBoolean(ConfigSetting.getInstance().getHardSwitchKeyboardOpen());
  
    if (mHardKeyboardInputMethodIds == null) {
      return 0;
    }
    
    // First find methodId among the switched-on hard slots, otherwise among all hard slots, then
    // scan forward in a circle from the slot after it for the next switched-on slot.
    int nextIndex = -1, destIndex = -1;
  
    for (int i = 0; i < mHardSwitchKeyboardentry.length; i++) {
      if (mHardSwitchKeyboardentry[i] && mHardKeyboardInputMethodIds[i] == methodId) {
        destIndex = i;
        break;
      }
    }
    
    if (destIndex == -1) {
      for (int i = 0; i < mHardSwitchKeyboardentry.length; i++) {
        if (mHardKeyboardInputMethodIds[i] == methodId) {
          destIndex = i;
          break;
        }
      }
    }
  
    ConfigSetting.getInstance(m_pQSParam.getPlatform().getService());
  
    for (int i = 0; i < mHardSwitchKeyboardentry.length; i++) {
      // Example: methodId 4 sits at slot 2, with slots 0 and 4 on; slot 3 is checked, then slot 4,
      // which returns 31. For an unknown methodId, destIndex stays -1 and the scan starts at slot
      // 0.
      nextIndex = (destIndex + i + 1) % mHardSwitchKeyboardentry.length;
      if (mHardSwitchKeyboardentry[nextIndex]) {
        return mHardKeyboardInputMethodIds[nextIndex];
      }
    }
    // Reached only when no hard slot is on; a single enabled slot returns its own id after the
    // full cycle.
    return 0;
  }

  @Override
  public IQSKeyboard getNextKeyboardItem(int methodId, int type) {

    mSoftSwitchKeyboardentry = QConfigSettingConvert.SwitchSoftKeyboardIntToBoolean(ConfigSetting.getInstance().getSoftSwitchKeyboardOpen());
    if (mSoftKeyboardInputMethodIds == null || mSoftKeyboardKinds == null) {
      return null;
    }
  
    // Same circular search as the hard version, but a slot matches only when its kind shares at
    // least one bit with type.
    int nextIndex = -1, destIndex = -1;
  
    for (int i = 0; i < mSoftSwitchKeyboardentry.length; i++) {
      if (mSoftSwitchKeyboardentry[i] && (mSoftKeyboardKinds[i]&type)!=0 
          && mSoftKeyboardInputMethodIds[i] == methodId) {
        destIndex = i;
        break;
      }
    }
    
    if (destIndex == -1) {
      for (int i = 0; i < mSoftSwitchKeyboardentry.length; i++) {
        if ((mSoftKeyboardKinds[i]&type)!=0 && mSoftKeyboardInputMethodIds[i] == methodId) {
          destIndex = i;
          break;
        }
      }
    }
  
    ConfigSetting setting = ConfigSetting.getInstance(m_pQSParam.getPlatform().getService());
  
    for (int i = 0; i < mSoftSwitchKeyboardentry.length; i++) {
      // Example: current method 4 with type 2 matches slot 2; if slot 3 is off and slot 4 is on,
      // the next keyboard is method 5 kind 1, even though kind 1 lacks bit 2.
      int index = (destIndex + i + 1) % mSoftSwitchKeyboardentry.length;
      if (mSoftSwitchKeyboardentry[index]) {
        // 设置了双拼方案时改用31号键盘
        if (setting.getShuangpinMethod() != 0
            && 2 == mSoftKeyboardInputMethodIds[index]
            && (mSoftKeyboardKinds[index] & 2) != 0) {
          return getKeyboardItem(31,
              mSoftKeyboardKinds[index] | m_pQSParam.getPlatform().getScreenOrientation(), 0);
        }
        nextIndex = index;
        break;
      }
    }
    // Orientation bits are added as in getKeyboardByIndex before the lookup.
    return getKeyboardItem(mSoftKeyboardInputMethodIds[nextIndex],
        mSoftKeyboardKinds[nextIndex] | m_pQSParam.getPlatform().getScreenOrientation(), 0);
  }

  @Override
  public void resize(int category, float factorX, float factorY)
  {
    // The factors are stored before the loop so keyboards built later also use them; only built
    // keyboards that share a bit with category are resized now.
    this.mAbsFactorX = factorX;
    this.mAbsFactorY = factorY;
    if (m_pKbList != null)
    {
      for (int i = 0; i < m_nKbTotal; i++)
      {
        if (m_pKbList[i] != null && (m_pKbList[i].getCategory() & category) > 0)
        {
          m_pKbList[i].resize(mAbsFactorX, mAbsFactorY);
        }
      }
    }
  }

  @Override
  public void setCurrentCNKeyboard(int methodId, int type)
  {
    // Matches on both the method id and the exact kind; with no match the previous index is kept.
    for (int i = 0; i < mKBLists.size(); i++) {
      QSKeyboardMgr$KeyboardInfo info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(i);
      if (info.methodId == methodId && info.kind == type) {
        mCurrentCNKeyboardIndex = i;
        break;
      }
    }
  }

  @Override
  public void setCurrentENKeyboard(int methodId, int type)
  {
    // Same match as setCurrentCNKeyboard, searching the whole list rather than only the EN
    // entries.
    for (int i = 0; i < mKBLists.size(); i++) {
      QSKeyboardMgr$KeyboardInfo info = (QSKeyboardMgr$KeyboardInfo) mKBLists.get(i);
      if (info.methodId == methodId && info.kind == type) {
        mCurrentENKeyboardIndex = i;
        break;
      }
    }
  }

  @Override
  public void setCurrentKeyboard(IQSKeyboard keyboard)
  {
    mCurrentKeyboard = keyboard;
  }

  @Override
  public void setPreload(boolean bPreload)
  {
    m_bPreLoad = bPreload;
  }

  @Override
  public boolean isCurrentKeyboardOpen(int methodId, int type, boolean bIsHard)
  {
    return true;
  }

  private int calcSizeFromBuf(byte[] buf, int nTotal, int pos) {
    // Adds up the count field plus every size field and record body, jumping from record to record
    // by each stored size without parsing the bodies. It also overwrites m_nKbTotal and reuses
    // nTotal as the current record size.
    int nLen = 0;
    if (buf == null) {
      return 0;
    }
    m_nKbTotal = TranslateFactory.byteArrayToInt(buf, pos);
    pos += TranslateFactory.getIntOrBoolLen();
    nLen += TranslateFactory.getIntOrBoolLen();
    for (int i = 0; i < m_nKbTotal; i++) {
      nTotal = TranslateFactory.byteArrayToInt(buf, pos);
      pos += TranslateFactory.getIntOrBoolLen() + nTotal;
      nLen += TranslateFactory.getIntOrBoolLen() + nTotal;
    }
  
    return nLen;
  }

  @Override
  public boolean isCurrentCNKeyboardValid() {
    // Valid means a current entry was chosen and that entry is still enabled in the most recently
    // rebuilt list.
    if (mCurrentCNKeyboardIndex == -1) return false;
    return ((QSKeyboardMgr$KeyboardInfo) mKBLists.get(mCurrentCNKeyboardIndex)).isEnable;
  }

  @Override
  public boolean isCurrentENKeyboardValid() {
    if (mCurrentENKeyboardIndex == -1) return false;
    return ((QSKeyboardMgr$KeyboardInfo) mKBLists.get(mCurrentENKeyboardIndex)).isEnable;
  }

  @Override
  public IQSParam getParam() {
    return m_pQSParam;
  }
  
  @Override
  public void updateSoftKeyboardSetting()
  {
   // Restores the soft tables if terminate cleared them, so this method can follow terminate.
   if(mSoftKeyboardInputMethodIds==null || mSoftKeyboardKinds==null)
   {
     //初始化软件支持的键盘的inputMethodId
     mSoftKeyboardInputMethodIds = new int[] { 2, 2, 4, 31, 5, 30, 34, 14, 14 };
    //初始化软件支持的键盘的种类
    mSoftKeyboardKinds = new int[] { 1, 2, 2, 2, 1, 16, 16, 1, 2 };
   };
  
    //更新软件支持键盘的开关设置
    mSoftSwitchKeyboardentry = QConfigSettingConvert.SwitchSoftKeyboardIntToBoolean(ConfigSetting.getInstance().getSoftSwitchKeyboardOpen());
    mHardSwitchKeyboardentry = QConfigSettingConvert.SwitchHardKeyboardIntToBoolean(ConfigSetting.getInstance().getHardSwitchKeyboardOpen());

    // The list is rebuilt in slot order, so info i lines up with table slot i; the stored CN and
    // EN indices are not reset and still point by position.
    mKBLists.clear();
    
    // The resource string array gives one display name per soft slot, by position; it needs at
    // least as many entries as there are switch flags.
    String[] keyboardNames = this.m_pQSParam.getPlatform().getService().getResources().getStringArray(2131230751);

    for (int i = 0; i < mSoftSwitchKeyboardentry.length; i++)
    {
      QSKeyboardMgr$KeyboardInfo keyboardInfo = newKeyboardInfo();
      keyboardInfo.keyboardName = keyboardNames[i];
      keyboardInfo.methodId = mSoftKeyboardInputMethodIds[i];
      keyboardInfo.kind = mSoftKeyboardKinds[i];
      keyboardInfo.isEnable = mSoftSwitchKeyboardentry[i];
      mKBLists.add(keyboardInfo);
    }
  }

 
public void updateSetting() {
  // Performs the same rebuild as updateSoftKeyboardSetting without restoring the tables, then
  // re-selects the current CN and EN keyboards from the method id and type stored in settings.
  ConfigSetting setting = ConfigSetting.getInstance();
  mSoftSwitchKeyboardentry = QConfigSettingConvert.SwitchSoftKeyboardIntToBoolean(setting.getSoftSwitchKeyboardOpen());
  mHardSwitchKeyboardentry = QConfigSettingConvert.SwitchHardKeyboardIntToBoolean(setting.getHardSwitchKeyboardOpen());
  mKBLists.clear();
  
  String[] keyboardNames = this.m_pQSParam.getPlatform().getService().getResources().getStringArray(2131230751);

  for (int i = 0; i < mSoftSwitchKeyboardentry.length; i++) {
    QSKeyboardMgr$KeyboardInfo keyboardInfo = newKeyboardInfo();
    keyboardInfo.keyboardName = keyboardNames[i];
    keyboardInfo.methodId = mSoftKeyboardInputMethodIds[i];
    keyboardInfo.kind = mSoftKeyboardKinds[i];
    keyboardInfo.isEnable = mSoftSwitchKeyboardentry[i];
    mKBLists.add(keyboardInfo);
  }
  
  SoftMethodData chnData = SoftMethodData.getData(setting, 1);
  this.setCurrentCNKeyboard(chnData.getMethodId(), chnData.getMethodType());
  
  SoftMethodData engData = SoftMethodData.getData(setting, 2);
  this.setCurrentENKeyboard(engData.getMethodId(), engData.getMethodType());
  
  //清空候选栏的默认数据
  QSCandCtrl.sDefaultChineseJSONArray = null;
  QSCandCtrl.sDefaultEnglishSymbolJSONArray = null;
  QSCandCtrl.sDefaultNumberSymbolJSONArray = null;
}
/**
 * Creates an info bound to this manager; the caller fills in its fields.
 */
public QSKeyboardMgr$KeyboardInfo newKeyboardInfo() {
    return new QSKeyboardMgr$KeyboardInfo(this);
  }
  
  
}
