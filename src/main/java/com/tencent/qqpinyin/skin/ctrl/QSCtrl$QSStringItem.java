/*
 * One string item of a grid cell: a text id or index plus bit-stored flags.
 */
package com.tencent.qqpinyin.skin.ctrl;

public class QSCtrl$QSStringItem{	// 串列单元
			public int nTextId; // 1.候选字区域：存储候选字在字串池中的字串ID
						// 2.符号区域：存储UNICODE字串索引		
			public int nCharBits; // 按位存储
			final QSCtrl mOwnerCtrl;
			
			public QSCtrl$QSStringItem(QSCtrl ownerCtrl){
				this.mOwnerCtrl = ownerCtrl;
			}
		}
