/*
 * Plain record of one soft keyboard's display name, method id, kind and enabled flag, bound to its
 * manager.
 */
package com.tencent.qqpinyin.skin.keyboard;

/**
 * 键盘信息，包含名字，methodId,kind.
 *
 */
public class QSKeyboardMgr$KeyboardInfo {
  final QSKeyboardMgr mgr;
  /** 键盘名称 */
  public String keyboardName;

  /** 键盘iD */
  public int methodId;

  /** 类型 */
  public int kind;
  
  public QSKeyboardMgr$KeyboardInfo(QSKeyboardMgr mgr) {
	this.mgr = mgr;
  }

  public boolean isEnable;
}
