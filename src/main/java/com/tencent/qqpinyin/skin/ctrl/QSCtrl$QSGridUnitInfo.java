/*
 * Data for one grid cell: its display text, its string pool id and its string items with their
 * count.
 */
package com.tencent.qqpinyin.skin.ctrl;

// 格控件的单元内容
public class QSCtrl$QSGridUnitInfo {
	public String displayText; // 显示文字
	public int nDisplayTxtId;	//显示文字在字符串池中Id
	
	public int nStringItemNum; // 串列单元个数
	public QSCtrl$QSStringItem[] pStringItemArray; // 串列单元数组
	
	final QSCtrl mOwnerCtrl;
	
	public QSCtrl$QSGridUnitInfo(QSCtrl ownerCtrl){
		this.mOwnerCtrl = ownerCtrl;
	}
}
