/*
 * Value holder for a candidate skin entry: equals and hashCode compare mMethodId, mCategory and
 * mCandType, and toString joins the same three, while mFlag is carried but ignored by all three
 * methods.
 */
package com.tencent.qqpinyin.skin.cand;

public class QSCandNameMap$CandDataItem
{
    public int mMethodId;
    public int mCategory;
    public int mCandType;
    public int mFlag;
    
    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        QSCandNameMap$CandDataItem other = (QSCandNameMap$CandDataItem) obj;
        if (mCandType != other.mCandType)
        {
            return false;
        }
        if (mCategory != other.mCategory)
        {
            return false;
        }          
        if (mMethodId != other.mMethodId)
        {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields that equals compares, so equal items always hash alike.
        result = prime * result + mCandType;
        result = prime * result + mCategory;
        result = prime * result + mMethodId;    
        
        return result;
    }
    
    @Override
    public String toString()
    {
        String name;
        
        // Fields go in method, category, candidate-type order, the same layout as mCandNameMap
        // keys: 2, 65537 and 0 give "2_65537_0".
        name =  String.valueOf(mMethodId) + "_" + 
                String.valueOf(mCategory) + "_" +
                String.valueOf(mCandType);
        
        return name;
    }
}
