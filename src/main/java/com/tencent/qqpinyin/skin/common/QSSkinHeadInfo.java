/*
 * Parses a skin file's header block: the fixed integer header through QSSkinHeadInfo$QSDataHead,
 * then eight strings packed back to back whose byte lengths come from that header's Begin/End
 * pairs. getSkinHeadInfoFromSkinData reads the size-prefixed block from disk and hands it to
 * loadFromBuf, which fills the public string fields in a fixed order. readString checks each slice
 * against the buffer before decoding it.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.util.TranslateFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QSSkinHeadInfo extends QSSerialize
{
	/**
	 * Created eagerly, but because the field is public, loadFromBuf recreates it if it has been
	 * set to null.
	 */
	public QSSkinHeadInfo$QSDataHead m_dataHead = new QSSkinHeadInfo$QSDataHead(this);
	public String m_dataName = null;
	public String m_dataDate = null;
	public String m_dataInstruction = null;
	public String m_dataGUID = null;
	public String m_authorName = null;
	public String m_authorQQ = null;
	public String m_authorEmail = null;
	public String m_authorBlog = null;

	public QSSkinHeadInfo()
	{
	}

	/**
	 * Returns null when the path is not a regular file, the stated size is below 4 or above the
	 * file length, the second read returns fewer bytes than requested, or opening or reading the
	 * file throws.
	 */
	public static QSSkinHeadInfo getSkinHeadInfoFromSkinData(String skinPath)
	{
		QSSkinHeadInfo skinHeadInfo = null;
		File skinFile = new File(skinPath);
		if(skinFile.isFile())
		{
			FileInputStream inputStream = null;
			try
			{
				// the first four bytes hold the size of the whole header block
				byte[] byteFileSize = new byte[4];
				inputStream = new FileInputStream(skinFile);

				int nRead = 0;
				nRead = inputStream.read(byteFileSize);
				if(nRead == -1)
					return null;
				int nFileSize = TranslateFactory.byteArrayToInt(byteFileSize, 0);
				// Bounding by skinFile.length() keeps a corrupt prefix from sizing a huge array; a
				// 100-byte file whose prefix says 5000 is rejected here.
				if(nFileSize < byteFileSize.length || nFileSize > skinFile.length())
					return null;
				byte[] skinData = new byte[nFileSize];
				// The prefix is copied in so skinData starts at the header's first field, matching
				// nBegin 0 below; the header's nSize is read from these same four bytes.
				for(int i = 0; i < byteFileSize.length; i++)
					skinData[i] = byteFileSize[i];
				nRead = inputStream.read(skinData, 4, nFileSize - 4);
				// A single read may return fewer bytes than asked for; then no object is built and
				// null is returned.
				if(nRead == nFileSize - 4)
				{
					skinHeadInfo = new QSSkinHeadInfo();
					skinHeadInfo.loadFromBuf(skinData, nFileSize, 0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return skinHeadInfo;
	}

	@Override
	public int loadFromBuf(byte[] buf, int bufSize, int nBegin)
	{
		if(m_dataHead == null)
			m_dataHead = new QSSkinHeadInfo$QSDataHead(this);
		// The returned header length is relative to nBegin, so each string offset below is
		// nCurStart plus nBegin.
		int nCurStart = m_dataHead.loadFromBuf(buf, bufSize, nBegin);

		// The strings are read back to back right after the header, each starting where the
		// previous one ended, with length End minus Begin from the matching pair.
		int nStringLen = m_dataHead.nDataNameEnd - m_dataHead.nDataNameBegin;
		m_dataName = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nDataDateEnd - m_dataHead.nDataDateBegin;
		m_dataDate = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nDataInstructionEnd - m_dataHead.nDataInstructionBegin;
		m_dataInstruction = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nDataGUIDEnd - m_dataHead.nDataGUIDBegin;
		m_dataGUID = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nAuthorNameEnd - m_dataHead.nAuthorNameBegin;
		m_authorName = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nAuthorQQEnd - m_dataHead.nAuthorQQBegin;
		m_authorQQ = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nAuthorEmailEnd - m_dataHead.nAuthorEmailBegin;
		m_authorEmail = readString(buf, bufSize, nCurStart + nBegin, nStringLen);
		nCurStart += nStringLen;

		nStringLen = m_dataHead.nAuthorBlogEnd - m_dataHead.nAuthorBlogBegin;
		// There is no advance after the last string, and the value returned is nSize from the
		// data, not the count of bytes consumed.
		m_authorBlog = readString(buf, bufSize, nCurStart + nBegin, nStringLen);

		return m_dataHead.nSize;
	}

	private static String readString(byte[] buf, int bufSize, int nOffset, int nLen)
	{
		// Taking the smaller of bufSize and the array length keeps a too-large bufSize from
		// allowing reads past the array.
		int nLimit = Math.min(bufSize, buf.length);
		// Testing nOffset > nLimit - nLen instead of nOffset + nLen > nLimit avoids int overflow
		// on large lengths; with nLimit 200, nOffset 180 and nLen 30 it throws, since 180 > 170.
		if(nLen < 0 || nOffset < 0 || nOffset > nLimit - nLen)
			throw new IndexOutOfBoundsException("string range " + nOffset + "+" + nLen + " exceeds " + nLimit);
		return TranslateFactory.byteArrayToStrringByByteLen(buf, nOffset, nLen);
	}

	@Override
	public int calcSize()
	{
		// Reports the size recorded in the loaded header, which is 0 before any loadFromBuf call
		// because int fields default to 0.
		return m_dataHead.nSize;
	}
}
