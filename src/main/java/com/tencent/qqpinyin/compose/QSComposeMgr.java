/*
 * Owns the list of compose controls and tracks which one is active. init must run first, since it
 * creates the list and a first active control. loadFromBuf then rebuilds the list from a byte
 * buffer, calcSize reports the bytes that list takes, and resize passes scale changes on to every
 * control. terminate drops the list, so init is needed again before any further use.
 */
package com.tencent.qqpinyin.compose;

import com.tencent.qqpinyin.skin.interfaces.IQSCompose;
import com.tencent.qqpinyin.skin.interfaces.IQSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.ArrayList;
import java.util.List;

public class QSComposeMgr implements IQSComposeMgr{

	public class QSComposeUiControlParam
	{
		public boolean nVisible;
		public IQSCompose pComposeCtrl;
	}

	protected IQSParam m_pQSParam;
	protected List m_pComposeList;
	protected IQSCompose m_pActiveCompose;
	/**
	 * Holds the last absolute scale applied to the controls; resize divides by it to get the
	 * relative change.
	 */
	private float mAbsFactorX = 1;
	private float mAbsFactorY = 1;
	

	public QSComposeMgr( IQSParam pIQSParam ){
		m_pQSParam = pIQSParam;
	}

	@Override
	public int calcSize() {
		int nSize = 0;
		// One int slot for the count, then each control's own size. With int length L and controls
		// of 20 and 30 bytes, the result is L + 50.
		nSize += TranslateFactory.getIntOrBoolLen( );	// length
		int nChildSize = 0;
		int i;
		int nCount = m_pComposeList.size( );
		for ( i=0; i<nCount; i++ )
		{
			nChildSize = ( ( IQSCompose )m_pComposeList.get( i ) ).calcSize( );
			nSize += nChildSize;
		}
		return nSize;
	}

	@Override
	public IQSCompose createCompose() {
		QSComposeCtrl pQSComposeCtrl = new QSComposeCtrl( m_pQSParam );	
		// Every created control joins the list, so both init and loadFromBuf grow the list through
		// this method.
		m_pComposeList.add( pQSComposeCtrl );
		return pQSComposeCtrl;
	}

	@Override
	public IQSCompose getActiveCompose() {
		return m_pActiveCompose;
	}


	@Override
	public int loadFromBuf(byte[] pBuf, int nLength, int nOffset) {
		int nCompoSize = 0;	// 等用子成员长度
		int nRead = 0;	// 相对于nOffset的偏移量
		if ( pBuf != null )
		{
			// 清空列表
			m_pComposeList.clear( );
			if ( m_pActiveCompose != null )
			{
				m_pActiveCompose = null;
			}

			// 读compose个数
			int nComposeCount = TranslateFactory.byteArrayToInt( pBuf, nOffset );
			// nRead counts bytes from the caller's original offset. After the count it is one int
			// length, and nOffset moves past the count.
			nRead += TranslateFactory.getIntOrBoolLen( );
			nOffset += nRead;

			// 读compose 元素
			IQSCompose pIQSCompose = null;		// 期待是循环内最后一个,否则有问题好定位
			int i;
			for ( i=0; i<nComposeCount; i++ )
			{
				// Compose 的长度
				TranslateFactory.byteArrayToInt( pBuf, nOffset );
				// The per-compose length is read but discarded and nOffset is not advanced. Each
				// control's loadFromBuf is therefore handed the offset of its own length field.
				pIQSCompose = createCompose( );
				if ( pIQSCompose != null )
				{	
					// The remaining length passed on is nLength minus what is already read. The
					// returned size advances both nRead and nOffset to the next control.
					nCompoSize = pIQSCompose.loadFromBuf( pBuf, nLength-nRead, nOffset );
					pIQSCompose.init( m_pQSParam, null );
					nRead += nCompoSize;
					nOffset += nCompoSize;
				}
			}
			// The last control created becomes active, and with a count of zero the active control
			// is null.
			m_pActiveCompose = pIQSCompose;
		}
		// Returns 0 when pBuf is null, leaving the list and active control untouched.
		return nRead;
	}

	@Override
	public void resize(float fScaleX, float fScaleY) {
		// Controls receive the change relative to the last applied scale, so going from 1.5 to 3.0
		// passes 2.0.
		float fAbsChangeX = fScaleX / mAbsFactorX;
		float fAbsChangeY = fScaleY / mAbsFactorY;
		// Changes within 1% on both axes are skipped and the stored factor is kept. Going from 1.5
		// to 1.51 (ratio about 1.0067) does nothing.
		if( !((Math.abs(fAbsChangeX - 1.0f) < 0.01) && (Math.abs(fAbsChangeY - 1.0f) < 0.01)) ) {
			mAbsFactorX = fScaleX;
			mAbsFactorY = fScaleY;
			if (m_pComposeList != null && m_pComposeList.size() > 0) {
				int nSize = m_pComposeList.size();
				IQSCompose pCompose;
				for (int i = 0; i < nSize; i++) {
					pCompose = (IQSCompose) m_pComposeList.get(i);
					pCompose.resize(fAbsChangeX, fAbsChangeY);
				}
			}
		}
	}

	@Override
	public void init() {
		if ( m_pComposeList == null )
		{
			m_pComposeList = new ArrayList();
		}
		else
		{
			m_pComposeList.clear( );
		}
		IQSCompose pCompose;
		if ( m_pActiveCompose != null )
		{
			m_pActiveCompose = null;
		}
		// A fresh control is created and made active, so after init the manager always has one.
		m_pActiveCompose = createCompose( );
		if ( m_pActiveCompose != null )
		{
			pCompose = m_pActiveCompose;
			pCompose.init( m_pQSParam, null );
		}
		// The factors reset to 1, so the next resize is measured from unit scale.
		mAbsFactorX = 1;
		mAbsFactorY = 1;
	}

	@Override
	public void terminate() {
		if (m_pComposeList != null ) {
			m_pComposeList.clear();
			m_pComposeList = null;
		}
	}

}
