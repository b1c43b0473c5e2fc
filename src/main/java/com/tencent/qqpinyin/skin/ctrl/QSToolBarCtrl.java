/*
 * Runs a toolbar panel with an up button, a grid and a down button. The children are either built
 * by create or found by loadFromBuf, and the toolbar observes each of them. It keeps a growing
 * array of unit entries, added by ctrlProc 1035, and a window m_nFirstUnit..m_nLastUnit of units
 * filled into the grid. Message 1002 turns a child's commit string into a key: codes 33 and 34
 * page the window back and forward, and 55 jumps to the next page with wraparound. Message 1025
 * focuses a unit found by its text, and 1037 empties everything.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.msghandler.QSKeyConverter;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class QSToolBarCtrl extends QSPanelCtrl {
	public final static int QS_TOOLBAR_NUM_INIT = 10;
	public final static int QS_TOOLBAR_NUM_INTERVAL = 4;

	/**
	 * The first m_nUnitNum slots are used. Capacity m_nArraySize starts at 10 and grows by 4.
	 */
	protected QSCtrl$QSGridUnitInfo[] m_pGridUintInfor;
	protected QSGridCtrl m_pGridCtrl;
	protected int m_nFirstUnit;
	protected int m_nFocusUnit = 0;
	protected int m_nUnitNum;
	protected int m_nArraySize = QS_TOOLBAR_NUM_INIT;
	// 其初始值应该是个用不到的值
	protected int m_nLastUnit = -1;
	protected int m_nProp;

	public QSToolBarCtrl(QSCtrl pparent, IQSParam qsparam) {
		super(pparent, qsparam);
		m_pGridUintInfor = new QSCtrl$QSGridUnitInfo[QS_TOOLBAR_NUM_INIT];
	}

	public void adjustScreenRect() {
		super.adjustScreenRect();
		return;
	}

	public void create(FloatRect rectSrc) {
		super.create(rectSrc, 0xFFFFFF);
		// Buttons 20 wide sit at both ends and the grid takes the rest. For example, width 200
		// places the grid at x=20 with width 160 and the down button at x=180.
		FloatRect rectSingle = new FloatRect(0.0f, 0.0f, 20.0f, rectSrc.height);
		QSSingleButtonCtrl singleUpCtrl = new QSSingleButtonCtrl(this,
				m_pQSParam);// 上键控件
		singleUpCtrl.create(0, rectSingle, 75);

		FloatRect rectGrid = new FloatRect(20.0f, 0.0f, rectSrc.width - 40.0f,
				rectSrc.height);
		m_pGridCtrl = new QSGridCtrl(this, m_pQSParam);
		m_pGridCtrl.create(rectGrid);

		FloatRect rectDown = new FloatRect(rectSrc.width - 20.0f, 0.0f, 20.0f,
				rectSrc.height);
		QSSingleButtonCtrl singleDownCtrl = new QSSingleButtonCtrl(this,
				m_pQSParam);// 下键控件
		singleDownCtrl.create(0, rectDown, 76);

		addCtrl(singleUpCtrl);
		addCtrl(m_pGridCtrl);
		addCtrl(singleDownCtrl);

		// With the toolbar as observer, presses on these children reach msgProc below.
		singleUpCtrl.setObserver(this);
		m_pGridCtrl.setObserver(this);
		singleDownCtrl.setObserver(this);
	}

	@Override
	public int ctrlProc(int param1, int param2, int param3, Object param4) {
		int nMsgRst = 0;
		switch (param2) {
		case 1023:
			nMsgRst = m_pGridCtrl.ctrlProc(0, 1023, 0, 0);
			break;
		case 1035:// 添加数据// param4为QSUnitInfor指针
			// addData always returns true, so this case always yields 1.
			if (addData(param4)) {
				nMsgRst = 1;
			}
			break;
		default:
			nMsgRst = super.ctrlProc(param1, param2, param3, param4);
			break;
		}
		return nMsgRst;
	}

	// 将数据添加到数组末尾
	public boolean addData(Object param4) {
		//判决是否需要扩展控件数目
		if (m_nArraySize <= m_nUnitNum) {
			// When the array is full, capacity grows by 4 and the old entries are copied over; the
			// eleventh add grows 10 to 14. Only the text id and string items are copied into a new
			// unit, and the caller's object is not kept.
			m_nArraySize += QS_TOOLBAR_NUM_INTERVAL;
			QSCtrl$QSGridUnitInfo[] tmpInfor = new QSCtrl$QSGridUnitInfo[m_nArraySize];
			for (int i = 0; i < m_pGridUintInfor.length; ++i) {
				tmpInfor[i] = m_pGridUintInfor[i];
			}
			m_pGridUintInfor = tmpInfor;
		}

		QSCtrl$QSGridUnitInfo tmpUnit = new QSCtrl$QSGridUnitInfo(this);// 新的控件信息,此指针的QSSingleCtrl变量不会被用到
		QSCtrl$QSGridUnitInfo param = (QSCtrl$QSGridUnitInfo) param4;
		tmpUnit.nDisplayTxtId = param.nDisplayTxtId;// 新控件的DisplayTxt字符串地址
		tmpUnit.nStringItemNum = param.nStringItemNum;
		tmpUnit.pStringItemArray = param.pStringItemArray;
		m_pGridUintInfor[m_nUnitNum] = tmpUnit;// 将新单元置入数组末尾
		m_nUnitNum++;

		return true;
	}

	public QSGridCtrl getGridCtrl() {
		return m_pGridCtrl;
	}

	public int loadFromBuf(byte[] buf, int nBufSize, int nOffset) {
		int nSize =  super.loadFromBuf(buf, nBufSize, nOffset);

		int nChildCount = getChildCount();
		// 找出网格控件并将所有子控件的观察者设为自己
		for (int i = 0; i < nChildCount; ++i) {
			// If several children are grids, the last one found becomes m_pGridCtrl. Every
			// non-null child gets this toolbar as observer.
			QSCtrl child = getChildByIndex(i);
			if (child != null) {
				if (child.getType() == QSCtrlType.QS_CTRL_GRID.value) {
					m_pGridCtrl = (QSGridCtrl) child;
				}
				child.setObserver(this);
			}
		}
		return nSize;
	}

	public int msgProc(int param1, Object param2, Object param3) {
		
		int nMsgRst = 1;
		switch (param1) {
		case 1002:// param2为什么控件
		{
			// Commit string 1 of the pressing child is looked up in the string pool and converted
			// to a key type and code.
			int nKey = ((QSCtrl) param2).getCommitString(1);
			String cmd = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(nKey);
			QSKeyConverter.KeyTypeValue keyTypeValue = m_pQSParam.getKeyConverter().convertToKey(cmd);
			int keyCode = keyTypeValue.value;
			int keyType = keyTypeValue.type;

			
			int longTap = 0;
			// param3 is either a QSPoint or a boxed int long-tap flag. Only a non-long tap with
			// key type 1 pages the grid.
			if (!(param3 instanceof QSPoint)) {
				longTap = (int) (param3);
			}
			
			if (longTap == 0 && 1 == keyType) {

				switch (keyCode) {
				case 34:
				case 33:
				{

					//在数组末尾
					if ((34 == keyCode && m_nLastUnit >= m_nUnitNum - 1)
							 || (33 == keyCode && m_nFirstUnit == 0)) {
						return nMsgRst;
					}

					m_pGridCtrl.ctrlProc(0, 1028, 0, null);

					int i;
					if (34 == keyCode) {
						// Each pass moves the start one unit further and fills until the grid
						// refuses a unit (1020 returns 0). Passes repeat while the fill stops at
						// or before the old last unit. For example, if the grid holds four units
						// and shows 0..3, one pass fills 1..4, stops at 5, and sets last to 4.
						do {	// 从第一个单元开始,循环,直到GRID控件无空间为止
							m_nFirstUnit++;
							i = m_nFirstUnit;
							boolean bHasSpace = true;				
							for (; i < m_nUnitNum && bHasSpace; ++i) {								
								// bHasSpace 表示控件是否有空间容纳此单元
								bHasSpace = m_pGridCtrl.ctrlProc(0, 1020, 1, m_pGridUintInfor[i]) != 0;								
								if (!bHasSpace) break;
							}
						}while(i <= m_nLastUnit);

						// 记录控件显示的最后一个单元 == i -1;
						m_nLastUnit = i - 1;

					} else {
						// Page-up steps the start back by one and refills forward. The last unit
						// becomes the one before the first that did not fit.
						m_nFirstUnit--;
					
						i = m_nFirstUnit;
						boolean bHasSpace = true;						
						for (; i < m_nUnitNum && bHasSpace; ++i) {
								// bHasSpace 表示控件是否有空间容纳此单元
								bHasSpace = m_pGridCtrl.ctrlProc(0, 1020, 1, m_pGridUintInfor[i]) != 0;
								if (!bHasSpace) break;
						}

						m_nLastUnit = i - 1;
					}
					m_pGridCtrl.ctrlProc(0, 1022, 0, null);
					break;
				}

				case 55: {	//space
					// With no units, the space key changes nothing and goes on to super.msgProc.
					if (m_nUnitNum == 0)
						break;
					//1	清空原控件
					m_pGridCtrl.ctrlProc(0, 1021, 0, null);
					//2	从上次显示的最后一个单元之后开始重新填充
					
					m_nFirstUnit = ++m_nLastUnit;
					// The start wraps to the array head. For example, with 5 units and last=4 the
					// start becomes 5, then 0.
					if (m_nFirstUnit == m_nUnitNum)
						m_nFirstUnit = 0;
										
					// 到达数组末尾后回到第一个单元,直到控件无空间为止
					int i = m_nFirstUnit;
					boolean bHasSpace = true;
					// The fill wraps past the end and stops only when the grid refuses a unit. A
					// refusal at index 0 sets m_nLastUnit to -1, which the next press turns back
					// into start 0.
					do {
						if (i == m_nUnitNum)
							i = 0;
						// bHasSpace 表示控件是否有空间容纳此单元
						bHasSpace = m_pGridCtrl.ctrlProc(0, 1020, 1, m_pGridUintInfor[i]) != 0;
						if (bHasSpace == false) {
							m_nLastUnit = i -1 ;	// 记录控件显示的最后一个单元 == i -1;
						}
						++i;
					} while (bHasSpace);

					m_pGridCtrl.ctrlProc(0, 1022, 0, null);
					//	3 通知首个显示单元的字符串
					m_pNotify.msgProc(5001, m_pGridUintInfor[m_nFirstUnit].nDisplayTxtId, 0);
					break;
				}
				}
			}
		}
			// After the key handling, including the inner breaks, message 1002 still goes on to
			// the parent panel.
			nMsgRst = super.msgProc(param1, param2, param3);
			break;

		case 1025:
		{
			// A linear search finds the unit whose display text matches. If none matches, i ends
			// at m_nUnitNum. The grid is then refilled from m_nFirstUnit before the index goes to
			// the grid.
			if (param2 != null && param2 instanceof String) {
				int i = 0;
				for (; i < m_nUnitNum; ++i) {
					String cmdString = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(m_pGridUintInfor[i].nDisplayTxtId);
					if(((String)param2).equals(cmdString)) {
						break;
					}
				}
				
				// 将控件的焦点设置到要求的位置
				boolean bHasSpace = true;				
				for (int j = m_nFirstUnit; j != m_nUnitNum && bHasSpace; ++j) {
						// bHasSpace 表示控件是否有空间容纳此单元
						bHasSpace = m_pGridCtrl.ctrlProc(0, 1020, 1, m_pGridUintInfor[j]) != 0;
						if (bHasSpace == false) {
							m_nLastUnit = j -1;
						}
				}
				nMsgRst = m_pGridCtrl.msgProc(1025, null, i);
			} else {
				nMsgRst = m_pGridCtrl.msgProc(1025, param2, 0);
			}
		}
			
			break;

		case 1037: {	//清空
			// The count and window reset to empty. Old array entries and capacity remain and are
			// overwritten by later adds.
			m_pGridCtrl.ctrlProc(0, 1021, 0, null);
			m_nLastUnit = -1; 	//清空末尾单元的显示单元位置
			m_nFirstUnit = 0;	//清空首个常量单元的显示单元位置
			m_nUnitNum = 0;
		}
		break;
	
		// 屏蔽这些所有按键
		case 1041:
		case 1042:
		case 1043:
		case 1044:
		case 1045:
			break;
			
		default:
			nMsgRst = super.msgProc(param1, param2, param3);
			break;
		}
		return nMsgRst;
	}


}
