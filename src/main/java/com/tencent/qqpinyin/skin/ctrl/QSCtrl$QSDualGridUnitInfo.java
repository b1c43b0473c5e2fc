/*
 * Grid cell for a two-content control, adding a tip id, source text id, custom key text id and
 * flags.
 */
package com.tencent.qqpinyin.skin.ctrl;

// 双内容控件的单元内容
public class QSCtrl$QSDualGridUnitInfo extends QSCtrl$QSGridUnitInfo {
	public int nDisplayTipId; // 显示文字在字串池中的字串ID
	public int nSourceTextId; // 显示文字对应原始文字在字串池中的ID
	public int nCustomKeyTextId; 
	public int nExFlag;
	final QSCtrl mOwnerCtrl;
	
	public QSCtrl$QSDualGridUnitInfo(QSCtrl ownerCtrl){
		super(ownerCtrl);
		this.mOwnerCtrl = ownerCtrl;
	}
}
