/*
 * Parses the keyword details of one quick-phrase category: the owning user, the type, a share flag
 * and the word list. readFromJson copies the string fields, then builds each element of wordList
 * with QuickPhraseCategoryWord.readFromJson. Only words with a non-empty wordId are kept.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短语分类的关键字详细数据
 * 
 */
public class QuickPhraseWordDetail implements IEntity
{
    /** 用户ID */
    public String userId;

    /** 用户名*/
    public String userName;

    /** 用户图片地址*/
    public String userLogo;
    
    /** 类型ID*/
    public String typeId;

    /** 类型名称*/
    public String typeName;

    /** 分享标志 */
    public String needShare;
    
    /** 词列表 */
    public List<QuickPhraseCategoryWord> words;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        if (jsonObject == null)
        {
            return;
        }
        userId = jsonObject.optString("userId");

        userName = jsonObject.optString("userName");

        userLogo = jsonObject.optString("userLogo");
        
        typeId = jsonObject.optString("typeId");
        
        typeName = jsonObject.optString("typeName");
        
        // needShare is kept as the raw string rather than converted to a boolean, so callers
        // compare it as text. A missing key gives an empty string.
        needShare = jsonObject.optString("needShare");
        
        // 词列表
        JSONArray wordJSONArray = jsonObject.optJSONArray("wordList");
        // words stays null when wordList is missing or empty. It becomes an empty list when the
        // array has elements but none of them ends up with a wordId.
        if (wordJSONArray != null && wordJSONArray.length() > 0)
        {
            words = new ArrayList<QuickPhraseCategoryWord>();
            int wordSize = wordJSONArray.length();
            for (int i = 0; i < wordSize; i++)
            {
                JSONObject wordJSONObject = wordJSONArray.optJSONObject(i);
                QuickPhraseCategoryWord word = new QuickPhraseCategoryWord();
                word.readFromJson(wordJSONObject);

                // 只保留有wordId的词
                if (!TextUtils.isEmpty(word.wordId))
                {
                    words.add(word);
                }
            }
        }
    }
}
