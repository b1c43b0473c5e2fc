/*
 * Holds the fixed-size header of a skin data block as public int fields and fills them by decoding
 * consecutive integers from a byte array. loadFromBuf moves a cursor forward one integer width at
 * a time, so the order of its reads is the serialized layout, and size() reports the byte length
 * that walk covers. The owning QSSkinHeadInfo calls loadFromBuf first, then uses the returned
 * length and the Begin/End pairs to find the variable-length strings that follow the header.
 */
package com.tencent.qqpinyin.skin.common;

import com.tencent.qqpinyin.util.TranslateFactory;

public class QSSkinHeadInfo$QSDataHead
{
    /**
     * Each Begin/End pair is stored as two raw ints; QSSkinHeadInfo uses only End minus Begin, as
     * a string's byte length, and never uses Begin as a position.
     */
    public int nAuthorBlogBegin;
    public int nAuthorBlogEnd;
    public int nAuthorEmailBegin;
    public int nAuthorEmailEnd;
    public int nAuthorNameBegin;
    public int nAuthorNameEnd;
    public int nAuthorQQBegin;
    public int nAuthorQQEnd;
    public int nBuildVersion;
    public int nCRC32;
    public int nDataDateBegin;
    public int nDataDateEnd;
    public int nDataGUIDBegin;
    public int nDataGUIDEnd;
    public int nDataInstructionBegin;
    public int nDataInstructionEnd;
    public int nDataMark;
    public int nDataNameBegin;
    public int nDataNameEnd;
    public int nHeight;
    public int nLSCandidateHeight;
    public int nLSCandidateWidth;
    public int nLSKeyboardHeight;
    public int nLSKeyboardWidth;
    public int nMainVersion;
    public int nPSCandidateHeight;
    public int nPSCandidateWidth;
    public int nPSKeyboardHeight;
    public int nPSKeyboardWidth;
    public int nReservedBegin;
    public int nReservedEnd;
    /**
     * Total block size as recorded in the data; QSSkinHeadInfo returns it from loadFromBuf and
     * calcSize, whereas size() below is only the fixed header length.
     */
    public int nSize;
    public int nSubVersion;
    public int nWidth;
    /**
     * Back-reference to the owning header info, set once by the constructor; loadFromBuf does not
     * read it.
     */
    final QSSkinHeadInfo skinHeadInfo;

    public QSSkinHeadInfo$QSDataHead(QSSkinHeadInfo skinHeadInfo)
    {
        this.skinHeadInfo = skinHeadInfo;
    }

    // reads 34 consecutive int fields starting at nBegin
    public int loadFromBuf(byte[] buf, int bufSize, int nBegin)
    {
        // nCurStart is an absolute index into buf that begins at nBegin; bufSize is not checked
        // here, so the caller must supply a buf holding 34 integers from nBegin on.
        int nCurStart = nBegin;

        // The reads below follow the serialized order and must stay in this order: moving one read
        // shifts every later field by one integer.
        this.nSize = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataMark = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nCRC32 = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nWidth = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nHeight = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nMainVersion = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nSubVersion = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nBuildVersion = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nLSKeyboardWidth = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nLSKeyboardHeight = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nLSCandidateWidth = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nLSCandidateHeight = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nPSKeyboardWidth = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nPSKeyboardHeight = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nPSCandidateWidth = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nPSCandidateHeight = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        // The eight string pairs arrive as name, instruction, date, GUID, author name, QQ, email,
        // blog, while QSSkinHeadInfo reads the string bodies as name, date, instruction, then the
        // rest in the same order.
        this.nDataNameBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataNameEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataInstructionBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataInstructionEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataDateBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataDateEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataGUIDBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nDataGUIDEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorNameBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorNameEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorQQBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorQQEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorEmailBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorEmailEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorBlogBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nAuthorBlogEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        // The reserved pair is the last integer pair of the header; QSSkinHeadInfo reads no string
        // for it.
        this.nReservedBegin = TranslateFactory.byteArrayToInt(buf, nCurStart);

        nCurStart += TranslateFactory.getIntOrBoolLen();

        this.nReservedEnd = TranslateFactory.byteArrayToInt(buf, nCurStart);

        // The value returned is size(), a length relative to nBegin, not the cursor's absolute
        // position: with nBegin 10 and 4-byte ints the cursor ends at 146 but 136 is returned.
        nCurStart += TranslateFactory.getIntOrBoolLen();

        return size();
    }

    public int size()
    {
        int nHeadSize = 0;

        // 34 is the number of int fields read in loadFromBuf; if getIntOrBoolLen returns 4 the
        // header is 136 bytes, and adding a field means updating both places.
        nHeadSize += TranslateFactory.getIntOrBoolLen() * 34;

        return nHeadSize;
    }
}
