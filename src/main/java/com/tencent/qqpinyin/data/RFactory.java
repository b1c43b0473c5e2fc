/*
 * Reads a binary skin resource into memory and decodes its fixed-size records into keyboard,
 * button, candidate-bar, color, image and font data. LoadSkin must succeed first: it loads the
 * whole resource into rsData, PaseSkinData reads the header's per-table counts and start offsets,
 * and font and image names are registered in the RPool. After that, CreateKeyboard and CreateCand
 * find each record at its table offset plus index times record size, then follow the indices
 * stored inside it into the button, style, function, rect, color and image tables. The Get...Index
 * methods scan the keyboard table's input-method and category fields to choose a keyboard.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.graphics.Rect;

import com.tencent.qqpinyin.client.RPool;
import com.tencent.qqpinyin.util.Syslog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * create single button and keyboard
 */
public class RFactory {
    /**
     * Log tag passed to Syslog.debug by LoadSkin and LoadSkinData.
     */
    private String TAG = "QQPY::" + RFactory.class.getSimpleName();

    private Context mContext;
    
    /**
     * Record sizes in bytes for each table in rsData; each reader steps to record n as table
     * offset plus n times one of these sizes, so they must match the resource layout exactly.
     */
    final int SIP_RECT_BYTE_NUM = 16;
    final int SIP_FONT_NAME_BYTE_NUM = 80;
    /**
     * A font record is the 80-byte name followed by 8 more bytes, of which LoadSkin reads only the
     * first short.
     */
    final int SIP_FONT_BYTE_NUM = SIP_FONT_NAME_BYTE_NUM + 8;
    final int SIP_IMAGE_NAME_BYTE_NUM = 80;
    final int SIP_IMAGE_BYTE_NUM = 16;
    final int SIP_BUTTON_BYTE_NUM = 16;
    final int SIP_BUTTON_STYLE_BYTE_NUM = 20;
    final int SIP_KB_BYTE_NUM = 32;//32
    final int SIP_CANDIDATE_BYTE_NUM = 36;
    final int SIP_FUNCTION_BYTE_NUM = 8;
    /**
     * ORed into every decoded color so the alpha byte is always 0xff, whatever alpha the resource
     * stores.
     */
    final int SIP_COLOR_CONVERT = 0xff000000;//alpha 0xff<<24|rgb
    
    
    /**
     * Per-table record counts read from the header by PaseSkinData; they stay 0 until a skin is
     * parsed, so before that every index range check fails.
     */
    private short mFontTotal;
    private short mColorTotal;
    private short mStrTotal;
    private short mImageTotal;
    private short mImageNameTotal;
    private short mRectTotal;
    private short mBtnStyleTotal;
    private short mBtnTotal;
    private short mCandTotal;
    private short mKbTotal;
    private short mFuncTotal;
    
    /**
     * Byte offsets into rsData where each table starts, also read from the header by PaseSkinData.
     */
    private int mFontOffset;
    private int mImageOffset;
    private int mImageNameOffset;
    private int mStrOffset;
    /**
     * Byte offset of each string in rsData, indexed by string number; filled from the table at
     * mStrOffset.
     */
    private int[] mStrIndexOffset;
    private int mColorOffset;
    private int mRectOffset;
    private int mBtnStyleOffset;
    private int mBtnOffset;
    private int mCandOffset;
    private int mKbOffset;
    private int mFuncOffset;
    
    
    /**
     * Nothing in this class assigns this field, so GetDefaultThemeIndex returns 0.
     */
    private short mDefaultTheme;
    private short mDefaultKbIndex;
     
    private int mSkinResId;
    
    /**
     * Whole skin resource as raw bytes; every reader in this class indexes into it, and it is
     * replaced each time LoadSkinData succeeds.
     */
    private byte[] rsData;
    
    
    /**
     * construct function
     * 
     */
    public RFactory(Context context){
        mContext = context;
        mDefaultKbIndex = 0;
    }
    
    /**
     * Always returns 0 regardless of the loaded skin.
     */
    int GetDefaultKeyboardID() {
        return 0;
    }
    
    /*
     * read data from raw file,and create keyboard object.
     */
    public boolean CreateKeyboard(short KeyboardId, RKeyboard rKeyboard, RCandidate rCandidate){
        
        // Rejects indices outside the keyboard table; before any skin is loaded mKbTotal is 0, so
        // every id is rejected.
        if(KeyboardId >= mKbTotal || KeyboardId<0){
            return false;
        }
        
        // Example: with mKbOffset 1000 and KeyboardId 3, the 32-byte record starts at 1000 + 3*32
        // = 1096.
        int nOffset = mKbOffset + KeyboardId * SIP_KB_BYTE_NUM;
        
        rKeyboard.ResetData();
        
        //get keyboard info
        short nUpKeyboardImgIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nDownKeyboardImgIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nUpBrushIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nDownBrushIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nWidth = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nHeight = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nCaculatedIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nPinyinIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nComposingIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        
        short nBtnTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nSwitchIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nInputMethod = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        int nCategory = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        
        // Last int of the 32-byte record (bytes 28..31): the offset of this keyboard's list of
        // 2-byte button indices, not of the buttons themselves.
        int nBtnOffset = GetIntBigEndByByte(rsData, nOffset);
        
        //save to rKeyboard
        rKeyboard.mBtnTotal = nBtnTotal;
        rKeyboard.mWidth = nWidth;
        rKeyboard.mHeight = nHeight;
        rKeyboard.mSwitchSceneKbIndex = nSwitchIndex;
        rKeyboard.mInputMethod = nInputMethod;
        rKeyboard.mKbCategory = nCategory;
        
        //get background
        rKeyboard.mUpImgInfo = GetImageInfo(nUpKeyboardImgIndex);
        rKeyboard.mDownImgInfo = GetImageInfo(nDownKeyboardImgIndex);
        rKeyboard.mUpBrushColor = GetColorInfo(nUpBrushIndex);
        rKeyboard.mDownBrushColor = GetColorInfo(nDownBrushIndex);
        
        //get button
        rKeyboard.mButtonList = new RButton[nBtnTotal];
        // Each entry in the index list is a short that points into the global button table, so
        // buttons can be shared between keyboards.
        for (int i=0; i<nBtnTotal; i++) {
            int ButtonIndex = GetShortBigEndByByte(rsData, nBtnOffset);
            rKeyboard.mButtonList[i] = GetBtnInfo(ButtonIndex);
         
            
            //设置候选栏上下页按钮
            if(rKeyboard.mButtonList[i].mFunctionDown == 11){
                rCandidate.mNextButton = rKeyboard.mButtonList[i];
            }
            if(rKeyboard.mButtonList[i].mFunctionDown == 12){
                rCandidate.mPreButton = rKeyboard.mButtonList[i];
            }
            nBtnOffset += 2;
        }
        
        //get caculated string
        rKeyboard.mCand1Index = nCaculatedIndex;
        
        //get pinyin string
        rKeyboard.mCand2Index = nPinyinIndex;
        
        //get composing string
        rKeyboard.mCompIndex = nComposingIndex;        
        // The three string indices above are stored as-is, without being resolved to text here.
        rKeyboard.mKbIndex = KeyboardId;
        
        rKeyboard.GenerateBtnDisableData();
                
        return true;
    }
    
    /**
     * Fills rCand from a 36-byte candidate-bar record: 16 shorts (nine color and image indices,
     * then line style, font, size, position and item limit) followed by a 4-byte docked flag.
     */
    public boolean CreateCand(short index, RCandidate rCand){
        //中文候选栏背景图 索引
        if(index >= mCandTotal || index < 0){
            return false;
        }
        // Example: index 2 with mCandOffset 500 reads bytes 536..571.
        int nOffset = mCandOffset +  index*SIP_CANDIDATE_BYTE_NUM;
        
        short nUpImgIndex  = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        //中文候选栏中央图 索引
        short nDownImgIndex  = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        //中文候选字颜色
        short nUpTextYesColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        //中文候选栏浮动显示颜色
        short nDownTextYesColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nUpTextNoColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nDownTextNoColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nUpBkColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nDownBkColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        short nLineColorIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mLineStyle = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mFontIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mWidth = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mHeight = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mx = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.my = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        rCand.mItemMaxNum = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        
        // The int at bytes 32..35 of the record; any nonzero value means docked.
        if (GetIntBigEndByByte(rsData, nOffset)!=0) {
            rCand.mDocked = true;
            
        } else {
            rCand.mDocked = false;
        }
        // Indices are resolved only after all raw fields are read; an index of -1 or beyond the
        // table gives a null image or a color of 0.
        rCand.mUpImage = GetImageInfo(nUpImgIndex);
        rCand.mDownImage = GetImageInfo(nDownImgIndex);
        
        rCand.mUpTextColor = GetColorInfo(nUpTextYesColorIndex);
        rCand.mDownTextColor = GetColorInfo(nDownTextYesColorIndex);
        rCand.mUpDisTextColor = GetColorInfo(nUpTextNoColorIndex);
        rCand.mDownDisTextColor = GetColorInfo(nDownTextNoColorIndex);
        
        rCand.mUpBackgroundColor = GetColorInfo(nUpBkColorIndex);
        rCand.mDownBackgroundColor = GetColorInfo(nDownBkColorIndex);
        rCand.mLineColor = GetColorInfo(nLineColorIndex);

        nOffset += 2;
        
        return true;
    }
    
    /**
     * Returns true only when the resource is read in full; on that path the pool is cleared and
     * refilled, so a failed load leaves the previous pool contents in place.
     */
    public boolean LoadSkin(int skinID, RPool resPool) {
        Syslog.debug(TAG,"LoadSkin");
       //import skin data
        if(LoadSkinData(skinID))
        {
            resPool.Clear();
            // Recorded before parsing so GetSkinResId reports the resource whose bytes are now in
            // rsData.
            mSkinResId = skinID;
          //pase skin data
            if(PaseSkinData())
            {
                //parse font
                int nOffset = mFontOffset;
                // One scratch buffer reused for every font name; each name is at most 40 two-byte
                // characters, ending early at a zero character.
                byte[] cName = new byte[SIP_FONT_NAME_BYTE_NUM];
                for(int i =0;i<mFontTotal;i++)
                {
                    System.arraycopy(rsData, nOffset, cName, 0, SIP_FONT_NAME_BYTE_NUM);
                    // The short right after the 80-byte name; the remaining 6 bytes of the 88-byte
                    // record are skipped by the step below.
                    short nArray = GetShortBigEndByByte(rsData, (nOffset + SIP_FONT_NAME_BYTE_NUM));
                    String strName = GetStringBigEndByByte(cName,0);
                    // Fonts are registered under their table position i, the same number buttons
                    // and candidate bars store as mFontIndex.
                    resPool.AddFont(i,strName,nArray);
                    nOffset += SIP_FONT_BYTE_NUM;
                }
              //parse image
                nOffset = mImageNameOffset;
                byte[] cImage = new byte[SIP_IMAGE_NAME_BYTE_NUM];
                for(int i =0;i<mImageNameTotal;i++)
                {
                    System.arraycopy(rsData, nOffset, cImage, 0, SIP_IMAGE_NAME_BYTE_NUM);
                    String strName = GetStringBigEndByByte(cImage,0);
                    // Registered under position i; image records refer to images by number through
                    // RImageInfo.mIndex.
                    resPool.AddImage(i,strName);
                    nOffset += SIP_IMAGE_NAME_BYTE_NUM;
                }
                return true;
                }
            }
            else
            {
            Syslog.debug(TAG,"load skin data fail");
        }
        return false;
    }
    
    /*
     * Import skin data from specified file
     */
    private boolean LoadSkinData(int skinID) {

        // Takes the stream's available() count as the resource size and reads it in a single call;
        // a short read counts as failure even though rsData has already been replaced.
        InputStream inputStream = mContext.getResources().openRawResource(
                skinID);
        BufferedInputStream bufferedInputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(inputStream);

            //read data from rawPath
            int totalBytes = inputStream.available();
            rsData = new byte[totalBytes];
            int nReadByte = bufferedInputStream.read(rsData, 0, totalBytes);
            
            bufferedInputStream.close();
            inputStream.close();
            
            // Only a complete read is accepted, since every table offset assumes the full byte
            // layout.
            if (nReadByte == totalBytes) {
                return true;
            }
            
        } catch (IOException e) {
            Syslog.debug(TAG,e.getMessage());            
        }

        return false;
    }
    
    /**
     * Header layout: 16 leading bytes skipped, then 11 shorts of counts plus 2 unused bytes (bytes
     * 16..39), then 11 int offsets plus 4 unused bytes (bytes 40..87). Counts and offsets follow
     * different orders (image name and image count order differs from their offset order), so each
     * field must be read at its own position.
     */
    private boolean PaseSkinData(){
        int nOffset = SIP_RECT_BYTE_NUM;
        mFontTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mColorTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2; 
        mStrTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        // Count of image-name records, used by LoadSkin; the next value counts image records used
        // by GetImageInfo.
        mImageNameTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mImageTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mRectTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mBtnStyleTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mBtnTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mCandTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mKbTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        mFuncTotal = GetShortBigEndByByte(rsData, nOffset);
        nOffset += (2+2);
        
        mFontOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mColorOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mStrOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mImageOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mImageNameOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mRectOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mBtnStyleOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mBtnOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mCandOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mKbOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += 4;
        mFuncOffset = GetIntBigEndByByte(rsData, nOffset);
        nOffset += (4+4);
        
        //readstring index
        int nStrIndexOffset = mStrOffset;
        // String table: mStrTotal ints at mStrOffset, each the byte offset of one zero-terminated
        // two-byte string.
        mStrIndexOffset = new int [mStrTotal];
        for (int i=0; i<mStrTotal; i++) {
            mStrIndexOffset[i] = GetIntBigEndByByte(rsData, nStrIndexOffset);
            nStrIndexOffset +=4;
        }
                
        // Always returns true; header values are not checked against the data length.
        return true;    
    }
    

    /*
     * read button data from raw file by index
     */
    private RButton GetBtnInfo(int index){
        
        int nOffset = 0;
        RButton btnInfo = null;  
        
        if (index >= mBtnTotal || index==-1) {
            return null;
        } else {
            btnInfo = new RButton();
            if (btnInfo==null) {
                return null;
            }
            
            nOffset = mBtnOffset + index*SIP_BUTTON_BYTE_NUM;
                       
        }

        short nRectIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nStyleIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        short nStringIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        btnInfo.mKeyCode = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;

        short nFuncIndex = GetShortBigEndByByte(rsData, nOffset);
        nOffset += 2;
        nOffset += 2;
        btnInfo.mMode = GetIntBigEndByByte(rsData, nOffset);
        
        if (nStringIndex != -1){
            // String indices of 20480 (20*1024) or more are not looked up; they are kept as
            // owner-draw indices. Example: 20500 goes to mOwnerDrawStrIndex, 7 reads string 7 from
            // the table.
            if (nStringIndex>=20*1024) {
                btnInfo.mOwnerDrawStrIndex = nStringIndex;
            } else {
                // Indices between the table size and 20480 leave mDisplayStr unset.
                if (nStringIndex<mStrTotal) {
                    int nStrOffset = mStrIndexOffset[nStringIndex];
                    btnInfo.mDisplayStr = GetStringBigEndByByte(rsData, nStrOffset);
                }  
            }        
        }
                
        //read rect
        btnInfo.mRect = GetRectInfo(nRectIndex);
        
        //read button style
        GetStyleInfo(btnInfo, nStyleIndex);
        //read button function
        GetFunctionInfo(btnInfo, nFuncIndex);
       
        return btnInfo;
    }
    
    private boolean GetStyleInfo(RButton btnInfo,int index){
        if (index >= mBtnStyleTotal || index==-1) {
            return false;
        } else {
            // A 20-byte style record: nine shorts (five color indices, four image indices) and a
            // font index at bytes 18..19.
            int nOffset = mBtnStyleOffset + index*SIP_BUTTON_STYLE_BYTE_NUM;
            short nUpTextColorIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nDownTextColorIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nDisableTextColorIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nUpBrushColorIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;            
            short nDownBrushColorIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nUpImageIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nDownImageIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nUpTextImageIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            short nDownTextImageIndex = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;            
            short nStyleFontIndex = GetShortBigEndByByte(rsData, nOffset);
            
            btnInfo.mUpTextColor = GetColorInfo(nUpTextColorIndex);
            btnInfo.mDownTextColor = GetColorInfo(nDownTextColorIndex);
            btnInfo.mDisableTextColor = GetColorInfo(nDisableTextColorIndex);
            btnInfo.mUpBrushColor = GetColorInfo(nUpBrushColorIndex);
            btnInfo.mDownBrushColor = GetColorInfo(nDownBrushColorIndex);
            btnInfo.mUpImageInfo = GetImageInfo(nUpImageIndex);
            btnInfo.mDownImageInfo = GetImageInfo(nDownImageIndex);
            btnInfo.mUpTextImageInfo = GetImageInfo(nUpTextImageIndex);
            btnInfo.mDownTextImageInfo = GetImageInfo(nDownTextImageIndex);
            btnInfo.mFontIndex = nStyleFontIndex;
        }
        
        return true;
    }
    
    /**
     * Reads the 8-byte function record: down, up and hold function codes as shorts; the last 2
     * bytes are unused. CreateKeyboard later compares mFunctionDown against 11 and 12.
     */
    private boolean GetFunctionInfo(RButton btnInfo,int index){
        if (index >= mFuncTotal || index==-1) {
            return false;
        } else {
            int nOffset = mFuncOffset + index*SIP_FUNCTION_BYTE_NUM;
            btnInfo.mFunctionDown = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            btnInfo.mFunctionUp = GetShortBigEndByByte(rsData, nOffset);
            nOffset += 2;
            btnInfo.mFunctionHold = GetShortBigEndByByte(rsData, nOffset);
        }
        
        return true;
    }
    
    private Rect GetRectInfo(int index){
        Rect rect = null;
        if (index >= mRectTotal || index==-1) {
            return null;
        } else {
            // Four ints in the order left, top, right, bottom; right and bottom are absolute
            // edges, unlike image records, which store width and height.
            int nOffset = mRectOffset + index*SIP_RECT_BYTE_NUM;
            rect = new Rect();
            int left = GetIntBigEndByByte(rsData, nOffset);
            nOffset += 4;
            int top = GetIntBigEndByByte(rsData, nOffset);
            nOffset += 4;
            int right = GetIntBigEndByByte(rsData, nOffset);
            nOffset += 4;
            int bottom = GetIntBigEndByByte(rsData, nOffset);
            nOffset += 4;
            
            rect.set(left, top, right, bottom);
        }
        
        return rect;
    }
    
    /*
     * read color from raw file
     */
    private int GetColorInfo(int index){
        int nColor = 0;
        if (index >= mColorTotal || index==-1) {
            return 0;
        } else {
            // Each color entry is 4 bytes.
            int nOffset = mColorOffset + index*4;
            
            if (index<mColorTotal) {
 
                //不透明 alpha = 255
                nColor = (rsData[nOffset+2]&0x000000ff);
                
                nColor |= ((rsData[nOffset+1]<<8)&0x0000ff00);
                nColor |= ((rsData[nOffset]<<16)&0x00ff0000);
                
                // Whatever the fourth byte puts in the alpha bits is overwritten by the OR with
                // SIP_COLOR_CONVERT on the next line.
                nColor |= ((rsData[nOffset+3]<<24)&0xff000000);                
                nColor |= SIP_COLOR_CONVERT;
           }
        
        } 
        
        return nColor;
    }
    
    /*
     * read image info
     */
    private RImageInfo GetImageInfo(int index){
        RImageInfo ImgInfo = null;
        if (index >= mImageTotal || index==-1) {
            return null;
        }

            ImgInfo = new RImageInfo();
            int nOffsetImage = mImageOffset + index * SIP_IMAGE_BYTE_NUM;
            
                ImgInfo.mIndex = GetIntBigEndByByte(rsData, nOffsetImage);
                nOffsetImage += 4;
                // read ROI info
                short left = GetShortBigEndByByte(rsData, nOffsetImage);
                nOffsetImage += 2;
                short top = GetShortBigEndByByte(rsData, nOffsetImage);
                nOffsetImage += 2;
                short width = GetShortBigEndByByte(rsData, nOffsetImage);
                nOffsetImage += 2;
                short height = GetShortBigEndByByte(rsData, nOffsetImage);
                nOffsetImage += 2;

                // read alpha
                int nAlpha = GetShortBigEndByByte(rsData, nOffsetImage);

                ImgInfo.mConstantAlpha = nAlpha;
                ImgInfo.mRect = new Rect();
                // Converts width and height to edges. Example: left 10, top 4, width 20, height 8
                // gives Rect(10, 4, 30, 12).
                ImgInfo.mRect.set(left, top, left + width, top + height);
 
        return ImgInfo;
        
    }
    /*
     * read string from bytearray
     */
    private String GetStringBigEndByByte(byte[] data, int offsetStar){
        // Reads two-byte characters from offsetStar onward and stops at the first zero character;
        // the loop bound is data.length counted from offsetStar, not the end of the array.
        String strOut = new String("");
        
        int i = 0;

        for ( i = 0; i < data.length; i=i+2) {
            char ch = (char)GetShortBigEndByByte(data,offsetStar+i);
            if (ch == 0) {
                break;
            }
            else {
                // Each character is appended by string concatenation, so a string of n characters
                // builds n intermediate strings.
                strOut=strOut+ch;
            }
        }
        return strOut;
        
    }
    
    /*
     * read short from bytearray
     */
    private short GetShortBigEndByByte(byte[] data, int ofssetStar){
     
        // Assembles the first byte as the low half and the second as the high half; masking stops
        // sign extension. Example: 0x34 0x12 gives 0x1234, and 0xFF 0xFF gives -1, the "no entry"
        // value the lookups test for.
        int nDate = (int) (data[ofssetStar]&0xff);
        nDate |= ((data[ofssetStar+1]<<8)&0xff00);
        short nShort = (short) nDate;
        return nShort;
    }
    
    /*
     * read int from bytearray
     */
    private int GetIntBigEndByByte(byte[] data, int ofssetStar){
        // Same low-byte-first order across four bytes. Example: 0x10 0x00 0x00 0x00 gives 16; the
        // mask on the first byte keeps a byte such as 0xF0 at 240 rather than -16.
        int nDate = (int) (data[ofssetStar]&0xff);
        nDate |= ((data[ofssetStar+1]<<8)&0xff00);
        nDate |= ((data[ofssetStar+2]<<16)&0xff0000);
        nDate |= ((data[ofssetStar+3]<<24)&0xff000000);
        return nDate;
    }
    
    public short GetDefaultThemeIndex() {
        return mDefaultTheme;
    }
    
    public int GetSkinResId() {
        return mSkinResId;
    }
    
    public short GetDefaultKeyboardIndex() {
        return mDefaultKbIndex;
    }
    
    /**
     * Looks for keyboards with category bit 1. It returns the first such keyboard whose input
     * method is 1; otherwise the last keyboard with bit 1 set, or 0 if none has it.
     */
    public short GetDefaultDigitKeyboardIndex() {
        short KeyboardIndex = 0;
        for (short i = 0; i < mKbTotal; i++)	
        {
            if ((GetKeyboardCategory(i) & 1) != 0) {
                KeyboardIndex = i;
                if (GetKeyboardInputMethodId(i) == 1)
                    return i;
            }
        }
        
        return KeyboardIndex;
    }
    
    /**
     * Same search as the digit variant, using category bit 2 and input method 1.
     */
    public short GetDefaultQwertyKeyboardIndex() {
        short KeyboardIndex = 0;
        for (short i = 0; i < mKbTotal; i++)	
        {
            if ((GetKeyboardCategory(i) & 2) != 0) {
                KeyboardIndex = i;
                if (GetKeyboardInputMethodId(i) == 1)
                    return i;
            }
        }
        
        return KeyboardIndex;
    }
    
    /**
     * Same search using category bit 4, but the preferred input method is 32.
     */
    public short GetDefaultHWKeyboardIndex() 
	{
        short KeyboardIndex = 0;
        for (short i = 0; i < mKbTotal; i++)	
        {
            if ((GetKeyboardCategory(i) & 4) != 0) {
                KeyboardIndex = i;
                if (GetKeyboardInputMethodId(i) == 32)
                    return i;
            }
        }
        
        return KeyboardIndex;
    }
    
    /**
     * Returns the first keyboard whose category shares a bit with both arg_Category and arg_scene
     * and whose input method equals arg_InputMethod. With no match it returns 0, which cannot be
     * told apart from a real match on keyboard 0.
     */
    public short GetKeyboardIndex(int arg_InputMethod, int arg_Category, int arg_scene)
    {
	    short KeyboardIndex = 0;
	    for (short i = 0; i < mKbTotal; i++)
			
	    {
	        if ((GetKeyboardCategory(i) & arg_Category) != 0 && (GetKeyboardCategory(i) & arg_scene) != 0)
	        {
	            if (GetKeyboardInputMethodId(i) == arg_InputMethod )
	            {
	                return i;
	            }
	        }
	    }
	    
	    return KeyboardIndex;
    }

    /**
     * First keyboard with input method 10, or 0 when none has it.
     */
    public short GetNumberKeyboardIndex(){
        for (short i = 0; i < mKbTotal; i++)	
        {
            if (this.GetKeyboardInputMethodId(i) == 10) {
                return i;
            }
        }
        
        return 0;
    }
    
    /**
     * First keyboard with input method 8, or 0 when none has it.
     */
    public short GetLetterKeyboardIndex(){
        for (short i = 0; i < mKbTotal; i++)	
        {
            if (this.GetKeyboardInputMethodId(i) == 8) {
                return i;
            }
        }
        
        return 0;
    } 
    
    public short GetKeyboardInputMethodId(short keyboardIndex) {

        if (keyboardIndex < mKbTotal && keyboardIndex >= 0) {
            int nOffset = mKbOffset + keyboardIndex * SIP_KB_BYTE_NUM;
            // Skips 11 shorts to reach the 12th short of the keyboard record, the same field
            // CreateKeyboard stores as mInputMethod. Example: a record at 1096 is read at 1118.
            nOffset += (11 * 2);
            return GetShortBigEndByByte(rsData, nOffset);                    
        } else {
            return 0;
        }
    }
    
    public int GetKeyboardCategory(short keyboardIndex) {
        
        if (keyboardIndex < mKbTotal && keyboardIndex >= 0) {
            int nOffset = mKbOffset + keyboardIndex * SIP_KB_BYTE_NUM;
            // Skips 12 shorts (10*2 + 4 = 24 bytes) to the category int that CreateKeyboard stores
            // as mKbCategory.
            nOffset += (10 * 2 + 4);
            return GetIntBigEndByByte(rsData, nOffset);
        } else {
            return 0;
        }
    }
    
    public short GetCompatibleScreenIndex(short keyboardIndex) {
        
        short nStringIndex = 0;
        if (keyboardIndex<mKbTotal) {
            int nOffset = mKbOffset + keyboardIndex*SIP_KB_BYTE_NUM;
            // Reads the 11th short (byte 20) of the record, the field CreateKeyboard stores as
            // mSwitchSceneKbIndex.
            nOffset+=(10*2);
            nStringIndex = GetShortBigEndByByte(rsData, nOffset);
        }
        return nStringIndex;        
    }
    
    /**
     * Builds each keyboard whose input method is 23 into a scratch keyboard and candidate, so the
     * caller's objects are not touched. It returns that keyboard's index when it has a button
     * whose function is 9, whose switch id points back to the same keyboard, and whose display
     * string equals keyName; otherwise it returns -1.
     */
    public short GetSymbolKeyboardIndexByName(String keyName) 
    {
    	short nRet=-1;
    	RKeyboard mKeyboard = new RKeyboard(mContext);
    	RCandidate mCandidate = new RCandidate();
    	if(keyName==null)
    	{
    		return nRet;
    	}
		for(short i=0;i<mKbTotal;i++)
		{
			if(GetKeyboardInputMethodId(i)==23)
			{
				// The return value is ignored; i is always within range here because the loop is
				// bounded by mKbTotal.
				CreateKeyboard(i,mKeyboard,mCandidate);
				if(mKeyboard!=null)
				{
					for(short j=0;j<mKeyboard.mBtnTotal;j++)
					{
						int nFunction=mKeyboard.GetBtnFunction(j, (short)0);
						int nSwitchid=mKeyboard.GetSwitchId(j);
						// Function 9 together with a switch id equal to i picks a button that
						// refers to its own keyboard; only such buttons are compared against
						// keyName.
						if(nFunction==9&&nSwitchid==i)
						{
							//keyname 
							String strDispalyStr=mKeyboard.GetDisPlayString(j);
							if(strDispalyStr!=null&&strDispalyStr.equals(keyName))
							{
								return i;
							}
						}
					}
				}	
			}
		}
		return -1;
	}
}
