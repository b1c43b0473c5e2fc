/*
 * Turns the device contacts into user-dictionary words and reports the outcome to a Handler. run
 * clears the cached contact phones and the existing contact entries, then loads the contacts and
 * splits each name into candidate words. Each word is submitted to the core, each contact is
 * flagged by success, and the dictionary is saved before a summary text is built. The message's
 * arg1 carries the contact count (or -3 when loading fails), arg2 carries the success count, and
 * the "result" string carries the report. The static running flag is cleared on every exit,
 * including cancellation, which is checked at the start of each loop pass.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.plugin.contacts.ContactInfo;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.ContactsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactImportTask extends BaseTask{
	/**
	 * Shared by all instances, so it only tells whether some import is in progress, not which one.
	 */
	public static boolean running = false;
	
	/**
	 * Each entry holds an opening and a closing character, in both ASCII and full-width forms.
	 */
	private final String[] bracketPairs = { "()", "{}", "[]", "<>", "（）", "｛｝", "【】", "〖〗", "『』", "「」" };
	
	private IMProxy	imProxy;
	
	public ContactImportTask(Context context, Handler handler){
		
		super(context, handler);
		
		imProxy = IMProxy.GetInstance();
	}
	
	@Override
	public void run() {
		running = true;
		
		finished = false;
		
		message = newMessage();
	
		//将缓存中的常用联系人数据清空
		ContactCacheStore.getInstance().clear();
		//删除原有联系人词条
		imProxy.callCoreFromDiffThread(8, null, null, null, -1, false);
		//读取联系人
		int ret = ContactsCache.loadContacts(context, handler);
		if(ret < 0){
			message.arg1 = -3;
			handler.sendMessage(message);
			running = false;
			return;
		}
		
		final int size = ContactsCache.getContactCount();
		// With no contacts, arg1 and arg2 are 0, the result is empty, and finished is set before
		// sending.
		if(size == 0){
			message.arg1 = size;
			message.arg2 = size;
			
			Bundle bundle = new Bundle();
			bundle.putString("result", "");//未生成
			message.setData(bundle);
			
	        finished = true;
	        handler.sendMessage(message);
			
			running = false;
			return;
		}
		
		List<List<String>> nameSearchs = new ArrayList<List<String>>(size + 1);
		
		//返回非零结果数量
        int r = 0;
        ContactInfo info;
        String name;
        
        //对联系人姓名进行拆分
        
        for(int i = 0; i < size; i++){
        	if(cancelled){
        		running = false;
				return;
			}
        	info = ContactsCache.getContact(i);
        	if(info != null){
        		name = info.getName();
        		List<String> list = extractWords(name);
        		
        		// A name that yields no words falls back to the whole name as its only entry, so
        		// every non-null contact gets a non-empty list.
        		if(list != null && list.size() > 0){
        			nameSearchs.add(list);
        		}else{
        			list = new ArrayList<String>(1);
        			list.add(info.getName());
        			nameSearchs.add(list);
        		}
        	}
        }
        
        //依据拆分得到的词组进行词条生成
        
        int j, c;
        List<String> list;
        int sum = nameSearchs.size();
        for(int i = 0; i < sum; i++){
        	if(cancelled){
        		running = false;
				return;
			}
        	
        	info = ContactsCache.getContact(i);
        	
        	list = nameSearchs.get(i);
        	
        	if(list == null || list.size() == 0){
        		//没有拆结果的联系人
        		ContactsCache.setContactFlag(i, 0);
        	}else{
        		r = 0;
        		
        		int count = list.size();
        		for(j = 0; j < count; j++){
        			// Words longer than 10 characters are skipped and add nothing to r.
        			if(list.get(j).length() > 10){
        				continue;
        			}
        			if (list.get(j) != null){
	        		// The core returns a result per word. A 0 is raised to 1 so it still counts as
	        		// success, while a negative result lowers r and caches no phone.
	        		c = imProxy.callCoreFromDiffThread(4, null, list.get(j), null,767,false);
	        		if(c == 0){
	        			c++;
	        		}
	        		//缓存词组对应的联系人电话
	        		if (c > 0 && info != null && info.getPhone() != null) {
	        			ContactCacheStore.getInstance().addValue(list.get(j), info.getPhone());
					}
	        		r += c;
        			}
        		}
        		// The flag is 1 only when the summed results are positive; for example, results 0
        		// and -1 give 1 + (-1) = 0 and flag 0.
        		ContactsCache.setContactFlag(i, r >  0  ? 1 : 0);
        	}
        }
        
        // Saving and core call 5 run once, after all words are submitted and before the report is
        // built.
        imProxy.SaveUserDict("ContactsDictionary:onQueryComplete",false);
        
		imProxy.callCoreFromDiffThread(5, null, null, null, -1, false);
        
        //生成结果字符串
        name = "";
        String successPhrases = "";
        int succSum = 0, failSum = 0;
        message.arg1 = size;
        // Each list shows at most the first 20 names, while succSum and failSum count every
        // flagged contact.
        for(int i = 0; i < size; i++){
        	if(cancelled){
        		running = false;
				return;
			}
        	info = ContactsCache.getContact(i);
        	if(info != null){
        		if(ContactsCache.contactFlags[i] > 0){
        			if(succSum < 20){
        				successPhrases = successPhrases + info.getName() + "\n";
        			}
	                ++succSum;
	            }else if(ContactsCache.contactFlags[i] == 0){
	            	if(failSum < 20){
	            		name = name + info.getName() + "\n";
		            }
	            	++failSum;
	            }
        	}
        }
        
        message.arg2 = succSum;
        
        // The report contains a heading, then the total, fail and success counts, then the fail
        // list and the success list, each list framed by dashed lines and shown only when
        // non-empty.
        String resultStr = context.getString(R.string.import_contact_more_info) + "\n";
        resultStr += context.getString(R.string.total) + ": " + String.valueOf(size) + context.getString(R.string.tiao) + "\n";
        resultStr += context.getString(R.string.fail) + ": " + String.valueOf(failSum) + context.getString(R.string.tiao) + "\n";
        resultStr += context.getString(R.string.succ) + ": " +String.valueOf(succSum) + context.getString(R.string.tiao) + "\n\n";
        if(failSum > 0){
        	resultStr = resultStr + context.getString(R.string.import_contact_fail_list) + "\n---------------------\n";
        	resultStr += name + "---------------------\n";
        }
        if(succSum > 0){
        	resultStr = resultStr + context.getString(R.string.import_contact_succ_list) + "\n---------------------\n";
        	resultStr += successPhrases + "---------------------\n";	
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("result", resultStr);
        message.setData(bundle);
        
        finished = true;
        
        handler.sendMessage(message);
        
        running = false;
	}
	
	 // 拆分联系人姓名
    private List<String> extractWords(String name)
    {
    	// Any exception is printed and becomes null, which run treats like an empty list.
    	try{
			//纯中文姓名直接使用，其他姓名先清理再拆分
			if(ChineseUtil.isAllChinese(name)){
				List<String> list = new ArrayList<String>(1);
				list.add(name);
				return list;
			}else{
				// Brackets are removed before trimming, so Chinese text inside brackets cannot
				// widen the range that is kept.
				name = removeBrackets(name);
				name = trimToChineseRange(name);
				List<String> list = splitChineseWords(name);
				return list;
			}
    	}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * 清理括号及括号内的信息
     */
    private String removeBrackets(String str){
    	// For each pair, the span from the first opening character to the last closing character
    	// is cut, together with every identical copy of that span. For example, "a(b)c(d)" becomes
    	// "a" because the span runs from index 1 to 7. A closing character that appears only
    	// before the opening one leaves the string unchanged.
    	int idx1 = -1, idx2 = -1;
		for(int i = 0; i < bracketPairs.length; i++){
			idx1 = str.indexOf(bracketPairs[i].charAt(0));
			if(idx1 >= 0){
				idx2 = str.lastIndexOf(bracketPairs[i].charAt(1), str.length() - 1);
				if(idx2 >= 0 && idx2 > idx1){
					CharSequence rep = str.substring(idx1, idx2 + 1);
					str = str.replace(rep, "");
				}
			}
		}
		
		return str;
    }
    
    private String trimToChineseRange(final String str)
    {
        // Without any Chinese character, start stays 0 and end stays at the last index, so the
        // whole string is returned; an empty string gives end -1 and an empty result.
        int start = 0, end = str.length() - 1;
        
        //用来找到中文词的头和屁股
        for(int i = 0; i < str.length(); i++){
        	if(ChineseUtil.isChineseChar(str.charAt(i))){
        		start = i;
        		break;
        	}
        }
        
        for(int i = str.length() - 1; i >= start; i--){
        	if(ChineseUtil.isChineseChar(str.charAt(i))){
        		end = i;
        		break;
        	}
        }

        // For example, "ab张三cd" gives start 2 and end 3 and returns "张三".
        return str.substring(start, end + 1);
    }
    
    private List<String> splitChineseWords(String content)
    {
    	List<String>list = new ArrayList<String>();
    	
    	if(ChineseUtil.isAllChinese(content) && content.length() > 1){
    		list.add(content);
    		return list;
    	}
    	
        String word = "";
        
        // Each run of characters from U+4E00 to U+9FA5 that is longer than one character becomes a
        // word. All runs joined together form one more word when 2 to 4 characters long; for
        // example, "张A三丰" yields "三丰" and then "张三丰".
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
        Matcher match = p.matcher(content);
        String chinese;
        while(match.find()){
        	chinese = match.group();
        	if(chinese.length() > 1){
        		list.add(chinese);
        	}
        	word += chinese;
        }
        
        if(word.length() > 1 && word.length() <= 4){
        	list.add(word);
        }
        
        return list;
    }
}
