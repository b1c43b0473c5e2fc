/*
 * Builds a readable summary of a dictionary update from the Bundle's Content, which BytesUtil
 * decodes and which is then read as GBK text split on CRLF. The first line is skipped, and each
 * later line of the form "+ word" counts as one added word, with the first 10 words listed. The
 * summary, Version and ModifyTime go into message with what 1, while an unsupported encoding gives
 * what 2. The message is sent only when a handler is set.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.BytesUtil;

import java.io.UnsupportedEncodingException;

public class UpdateDetailsTask extends BaseTask{
	
	// 词库更新信息
	private Bundle updateInfo;

	public UpdateDetailsTask(Context context, Handler handler, Bundle updateInfo) {
		super(context, handler);
		
		this.updateInfo = updateInfo;
	}

	@Override
	public void run() {
		finished = false;
		
		try {
			String s = new String(BytesUtil.decodeBytes(updateInfo.getString("Content")), "gbk");
			String[] sa = s.split("\r\n");
			int count = 0;
			String newStr = context.getString(R.string.check_update_details) + "\n";
			String addCount;
			String preStr = "";
			
			for(int i = 1; i < sa.length; i++){
				addCount = sa[i];
				
				// Lines are split on single spaces, so "+ 张三" counts and lists 张三, while "+张三" has
				// one part and is skipped.
				String[] sa2 = addCount.split(" ");

				if(sa2.length >= 2 && sa2[0].equals("+")){
					count ++;
					
					if(count <= 10){
						preStr = preStr + sa2[1] + "\n";
					}
					
				}

			}

			// For example, 15 added lines give a count of 15 in the heading but list only the
			// first 10 words below it.
			newStr = newStr + context.getString(R.string.check_update_add) + String.valueOf(count) + context.getString(R.string.tiao) + " \n\n";
			newStr = newStr + context.getString(R.string.check_update_add_content) + "\n";
			newStr = newStr + "-------------------------\n";
			newStr = newStr + preStr;
			
			message.what = 1;
			Bundle bundle = new Bundle();
			
			bundle.putString("result", newStr);
			bundle.putInt("Version", updateInfo.getInt("Version"));
			bundle.putString("ModifyTime", updateInfo.getString("ModifyTime"));
			
			message.setData(bundle);
		} catch (UnsupportedEncodingException e) {
			message.what = 2;
			e.printStackTrace();
		}
		
		if(handler != null){
			handler.sendMessage(message);
		}
		
		finished = true;
	}
}
