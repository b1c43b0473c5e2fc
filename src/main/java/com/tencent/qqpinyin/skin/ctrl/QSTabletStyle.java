/*
 * Holds a style record of two ints, a type id and a background id, read in that order; calcSize
 * gives their byte count. getType returns the constant 0x0100 whatever m_nTypeId holds. The
 * margins string is kept only through its setter and getter.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSTabletStyle implements IQSStyle {
	private String mSogouMargins;

	protected int m_nBkgId;
	protected IQSParam m_pQSParam;
	protected int m_nTypeId;

	public QSTabletStyle(IQSParam param) {
		m_pQSParam = param;
	}

	@Override
	public int calcSize() {
		int nSize = 0;
		nSize += TranslateFactory.getIntOrBoolLen();// int m_nTypeId
		nSize += TranslateFactory.getIntOrBoolLen();// int m_nBkgId
		return nSize;
	}

	@Override
	public int getBkgId() {
		return m_nBkgId;
	}

	public String getName() {
		return null;
	}

	@Override
	public int getType() {
		return 0x0100;
	}

	@Override
	public int loadFromBuf(byte[] buf, int nBufSize, int nOffset) {
		int nSize = calcSize();
		// On a null or short buffer both fields keep their old values and 0 is returned, so the
		// caller can spot the failure.
		if (buf != null && nBufSize >= nSize) {
			int readOffset = nOffset;
			m_nTypeId = TranslateFactory.byteArrayToInt(buf, readOffset);
			readOffset += TranslateFactory.getIntOrBoolLen();

			m_nBkgId = TranslateFactory.byteArrayToInt(buf, readOffset);
			readOffset += TranslateFactory.getIntOrBoolLen();
		} else {
			nSize = 0;
		}
		return nSize;
	}

	@Override
	public String getSogouMargins() {
		return mSogouMargins;
	}

	public void setSogouMargins(String mSogouMargins) {
		this.mSogouMargins = mSogouMargins;
	}

}
