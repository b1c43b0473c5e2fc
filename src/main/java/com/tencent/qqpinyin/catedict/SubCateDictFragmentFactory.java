/*
 * Lazily created singleton that builds one SubCateDictFragment per header DictCatalog, giving each
 * fragment its header entry and that entry's mSubCates. setHeaderDictList must be called before
 * createFragment; until then getFragmentNum is 0 and every index gives null.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;

import com.tencent.qqpinyin.dict.DictCatalog;

import java.util.List;

public class SubCateDictFragmentFactory {
    
    private static SubCateDictFragmentFactory mInstance = null;
    private Context mContext = null;
    private List mHeaderDictList = null;

    protected SubCateDictFragmentFactory(Context context) {
    }
    
    public static SubCateDictFragmentFactory getInstance(Context context) {
        if(null == mInstance) {
            mInstance = new SubCateDictFragmentFactory(context);
        }
        else if(null != context) {
            mInstance.mContext = context;
        }
        
        return mInstance;
    }
    
    /**
     * An index out of range, including any index when no list has been set, returns null instead
     * of throwing.
     */
    public SubCateDictFragment createFragment(int index) {
        SubCateDictFragment ret = null;
        
        if((index >= 0) &&
            (index < getFragmentNum())) {
            ret = new SubCateDictFragment();
            ret.setCateDictList((DictCatalog)mHeaderDictList.get(index), 
                    ((DictCatalog)mHeaderDictList.get(index)).mSubCates);   
        }
        
        return ret;
    }
    
    public int getFragmentNum() {
        int ret = 0;
        
        if(null != mHeaderDictList) {
            ret = mHeaderDictList.size();
        }
        
        return ret;
    }
    
    /**
     * The list is kept by reference, so later changes to it change the fragment count and the
     * contents.
     */
    public void setHeaderDictList(List headerDictList) {
        mHeaderDictList = headerDictList;
    }
}
