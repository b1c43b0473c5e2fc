/*
 * Holds the category dictionaries in memory as two lists: the default dictionaries, built from
 * resources at construction, and the dictionaries added later through add. Callers see both lists
 * as one indexed sequence, with the defaults first and the added ones after them. Header details
 * such as the display name come from IMProxy.IMGetDictInfo. Adds, enable changes and removals set
 * a shared change flag, which callers read with isChange and clear with setIsChange.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.io.File;
import java.util.ArrayList;

public class CateDictManager {
    private Context mContext;
    private IMProxy mProxy;
    private static CateDictManager mInstance = null;
    /**
     * Dictionaries from add that match no default entry; get places them after the defaults.
     */
    private ArrayList mCateDictList = null;
    /**
     * Filled once by initDefDictList with def_dict_number entries. After that, add and
     * setDefDictList only replace entries in place, so its size does not change.
     */
    private ArrayList mDefDictList = null;
    /**
     * Set by add (for a new default match or an append), setEnable and remove, and cleared only
     * through setIsChange. Replacing an existing category entry by name does not set it.
     */
    private boolean mIsChange = false;
    
    /**
     * Creates the shared manager on the first call. On later calls the context argument is ignored
     * and the first instance is returned.
     */
    public static CateDictManager getInstance(Context context)
    {
        if (mInstance == null)
        {
           mInstance = new CateDictManager(context);  
        }
        return mInstance;
    }
    
    protected CateDictManager(Context context)
    {
        mContext = context;
        mCateDictList = new ArrayList();
        mDefDictList = new ArrayList();
        mProxy = IMProxy.GetInstance();
        initDefDictList();
    }
    
    /**
     * Returns true only when the file existed and was deleted. Any exception, including one from a
     * null path, is printed and gives false.
     */
    private boolean deleteFile(String dest) {
        boolean flag = false;     
        File file = null;     
        try {         
            file = new File(dest);           
            if (file.exists() && file.delete()) {                    
                flag = true;              
            }         
        } 
        catch (Exception e) {  
            e.printStackTrace();     
        }     
        return flag; 
    }
    
    public void clear()
    {
        mCateDictList.clear();
    }
    
    /**
     * Builds an IMDict and fills its header from the file. A match against a default entry, by
     * display name or by file path, replaces that entry but keeps the default's type, delable and
     * enabled flags. Otherwise the method replaces a category entry with the same name, or appends
     * a new one.
     */
    public boolean add(String item, boolean enable, boolean delable, int type)
    {
        IMDict newDict  = new IMDict(item, enable, delable, type);
        getDictInfo(item, newDict);
        
        // An empty name means no usable header was read, so nothing is added.
        if (newDict.dictName.equals(""))
        {
            return false;
        }
        
        int defaultDictNum = mDefDictList.size();
        
        for (int i = 0; i < defaultDictNum; i++)
        {
            if (((IMDict)mDefDictList.get(i)).dictName.equals(newDict.dictName) || ((IMDict)mDefDictList.get(i)).fileName.equals(item))
            {
                newDict.type = ((IMDict)mDefDictList.get(i)).type;
                newDict.delabled = ((IMDict)mDefDictList.get(i)).delabled;
                newDict.enabled = ((IMDict)mDefDictList.get(i)).enabled;
                mDefDictList.set(i, newDict);
                mIsChange = true;
                return true;
            }
        }
        
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(newDict.dictName))
            {
                // Replacing an entry with the same name keeps its position in the list and leaves
                // mIsChange untouched.
                mCateDictList.set(i, newDict);
                return true;
            }
        }
        mCateDictList.add(newDict);
        mIsChange = true;
        return true;
    }
    
    public int size()
    {
        return mCateDictList.size() + mDefDictList.size();
    }
    
	/**
	 * Collects the file paths of the added dictionaries by reading get(i + defaultDictNum), which
	 * maps onto mCateDictList. Array slots past the last collected path stay null, and deleteFile
	 * turns each null into false.
	 */
	public void deleteAllCateFile() 
	{
        int defaultDictNum = mDefDictList.size();
        int cateDictNum = mCateDictList.size();
        int cateDictArrayNum = mContext.getResources().getInteger( R.integer.cate_max_dict_num );
        String[] cateDictArrayFileName = new String[cateDictArrayNum];
        int index = 0;
        for ( int i = 0; i < cateDictNum; i++ )
        {
            IMDict dict = get( i + defaultDictNum );
            cateDictArrayFileName[index] = dict.fileName;
            index++;
        }
        
        // With no added dictionaries, nothing is deleted and the list is left as it is.
        if ( index > 0 )
        {
            for ( int i = 0; i < cateDictArrayFileName.length; i++ )
            {
                deleteFile( cateDictArrayFileName[i] );
            }
            mCateDictList.clear();
        }
    }
	
	/**
	 * Deletes every file named by ConfigSetting rather than the files in the list. The list is
	 * cleared only when ConfigSetting returns a non-null array.
	 */
	public void deleteAllFile()
	{
		String[] fileNames = ConfigSetting.getInstance( mContext ).getAllCateDictName();
		if( fileNames != null )
		{
			for( int i = 0; i < fileNames.length; i++ )
			{
				deleteFile( fileNames[i] );
			}
			mCateDictList.clear();
		}
	}
    
    /**
     * Resolves one combined index. With 2 defaults and 3 added dictionaries, index 1 gives
     * mDefDictList[1], index 3 gives mCateDictList[1], and index 5 or -1 gives null.
     */
    public IMDict get(int index)
    {
        int defaultDictNum = mDefDictList.size();
        int cateDictNum = mCateDictList.size();
        
        if ((index >= 0) && (index < defaultDictNum))
        {
            return ((IMDict)mDefDictList.get(index));
        }
        
        if (((index - defaultDictNum) >= 0) && ((index - defaultDictNum) < cateDictNum))
        {
            return ((IMDict)mCateDictList.get(index-defaultDictNum));
        }
        return null;
    }
    
    /**
     * The paths come back in default-list order, so index 0 is the default category dictionary.
     */
    public String[] getDefDictListDictFileName() 
	{
        int size = mDefDictList.size();
        String[] items = new String[size];
        for (int i = 0; i < size; i++) 
        {
            items[i] = ((IMDict) mDefDictList.get(i)).fileName;
        }
        return items;
    }
    
    /**
     * Calls DictManager before reading dictionary info, so the default category dictionary is
     * created before its header is read.
     */
    private void initDefDictList()
    {
		DictManager.getInstance( mContext );
		DictManager.createDefaultCateDict();
		
        int defDictNum = mContext.getResources().getInteger(R.integer.def_dict_number);
        for (int i = 0; i < defDictNum; i++)
        {
            int type = 1;
            String fn = "";
            boolean delable = true;
            
            // Index 0 is the deletable default category dictionary (type 3), and index 1 is the
            // system dictionary, which cannot be deleted (type 2). Any index from 2 upward gets an
            // empty file name, type 1 and the deletable flag.
            switch (i)
            {
                case 0:{
                   fn = mContext.getString(R.string.cate_default_dict_name);
                   type = 3;
                   delable = true;
                   break;
               }
               
               case 1:{
                   fn = mContext.getString(R.string.cate_system_dict);
                   type = 2;
                   delable = false;
                   break;
               }
            }
            IMDict node = new IMDict(fn, true, delable, type);
            // The result of IMGetDictInfo is ignored, so the node is added even if its info could
            // not be read.
            mProxy.IMGetDictInfo(fn, node);
            mDefDictList.add(node);
        }       
    }
    
    /**
     * Searches the defaults first, so a default wins when a name appears in both lists. Unknown
     * names give false.
     */
    public boolean isDelable(String name)
    {
        int defaultDictNum = mDefDictList.size();
        
        for (int i = 0; i < defaultDictNum; i++)
        {
            if (((IMDict)mDefDictList.get(i)).dictName.equals(name))
            {
                return ((IMDict)mDefDictList.get(i)).delabled;
            }
        }
        
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                return ((IMDict)mCateDictList.get(i)).delabled;
            }
        }
        return false;
    }
    
    /**
     * Unlike isDelable, this updates every entry with a matching name in both lists, and it does
     * not touch mIsChange.
     */
    public void setDelable(String name, boolean delable)
    {
        int defaultDictNum = mDefDictList.size();
        
        for (int i = 0; i < defaultDictNum; i++)
        {
            if (((IMDict)mDefDictList.get(i)).dictName.equals(name))
            {
                ((IMDict)mDefDictList.get(i)).delabled = delable;
            }
        }
                
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                ((IMDict)mCateDictList.get(i)).delabled = delable;
            }
        }
    }
    
    public boolean isEnable(String name)
    {
        int defaultDictNum = mDefDictList.size();
        
        for (int i = 0; i < defaultDictNum; i++)
        {
            if (((IMDict)mDefDictList.get(i)).dictName.equals(name))
            {
                return ((IMDict)mDefDictList.get(i)).enabled;
            }
        }
        
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                return ((IMDict)mCateDictList.get(i)).enabled;
            }
        }
        return false;
    }
    
    /**
     * Returns true only when the first entry with a matching name actually changes state, and only
     * then sets mIsChange. Unknown names, or a flag that already matches, give false.
     */
    public boolean setEnable(String name, boolean enable)
    {
        int defaultDictNum = mDefDictList.size();
        for (int i = 0; i < defaultDictNum; i++)
        {
            if (((IMDict)mDefDictList.get(i)).dictName.equals(name))
            {
                if (((IMDict)mDefDictList.get(i)).enabled == enable)
                {
                    return false;
                }
                else
                {
                    ((IMDict)mDefDictList.get(i)).enabled = enable;
                    mIsChange = true;
                    return true;
                }
            }
        }
        
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                if (((IMDict)mCateDictList.get(i)).enabled == enable)
                {
                    return false;
                }
                else
                {
                    ((IMDict)mCateDictList.get(i)).enabled = enable;
                    mIsChange = true;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns null for an index outside the default list.
     */
    public String getDefaultDictFileName(int index)
    {
        if ((index >= 0) && (index < mDefDictList.size()))
        {
            return ((IMDict)mDefDictList.get(index)).fileName;
        }
        
        return null;
    }
    
    /**
     * Returns the same resource string that initDefDictList uses as the file name for default
     * entry 0.
     */
    public String getUpdateDictPath()
    {
        return mContext.getString(R.string.cate_default_dict_name);
    }
    
    /**
     * Checks only the added dictionaries; a name that matches only a default entry gives false.
     */
    public boolean isExist(String name)
    {
        int cateDictNum = mCateDictList.size();
        for (int i = 0; i < cateDictNum; i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * mIsChange is set before the search, so even a name that is not found marks the manager as
     * changed. The entry's file is deleted before the entry is removed, and only the first match
     * is handled. Default entries cannot be removed here.
     */
    public boolean remove(String name)
    {
        boolean flag = false;
        mIsChange = true;    
        for (int i = 0; i < mCateDictList.size(); i++)
        {
            if (((IMDict)mCateDictList.get(i)).dictName.equals(name))
            {
                deleteFile(((IMDict)mCateDictList.get(i)).fileName);
                mCateDictList.remove(i);
                flag = true;
                break;
            }
        }       
        return flag;
    }
    
    /**
     * When the file does not exist, the proxy is not called and the dict is left unfilled.
     */
    public boolean getDictInfo(String fileName, IMDict dict)
    {
        if (new File(fileName).exists())
            return mProxy.IMGetDictInfo(fileName, dict);
        else
            return false;
    }
    
    /**
     * Rebuilds each default entry the same way initDefDictList does, but only when the list
     * already holds def_dict_number or more entries. This discards headers replaced by add and
     * resets every default to enabled, without setting mIsChange.
     */
    public void setDefDictList()
    {
		DictManager.getInstance( mContext );
		DictManager.createDefaultCateDict();
		
        int defDictNum = mContext.getResources().getInteger(R.integer.def_dict_number);
        if (mDefDictList.size() >= defDictNum)
        {
            for (int i = 0; i < defDictNum; i++)
            {
                int type = 1;
                String fn = "";
                boolean delable = true;
                
                switch (i)
                {
                    case 0:{
                       fn = mContext.getString(R.string.cate_default_dict_name);
                       type = 3;
                       delable = true;
                       break;
                   }
                   
                   case 1:{
                       fn = mContext.getString(R.string.cate_system_dict);
                       type = 2;
                       delable = false;
                       break;
                   }
                }
                IMDict node = new IMDict(fn, true, delable, type);
                mProxy.IMGetDictInfo(fn, node);
                mDefDictList.set(i, node);
            } 
        }       
    }
    
    public boolean isChange()
    {
        return mIsChange;
    }
    
    public void setIsChange(boolean isChange)
    {
        mIsChange = isChange;
    }
}
