/*
 * Applies an incremental update to the category dictionary. The "Content" entry of the given
 * bundle is Base64-decoded, read as GBK text and split into CRLF lines. Each line after the first
 * that starts with "-" or "+" deletes or adds its second field through IMProxy, between the
 * initialize call and SaveToFile. The handler then gets what = 1 with the result text, plus the
 * bundle's version and modify time passed on unchanged.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: ImportIncrementUpdateDictTask
 * @Description: 导入增量更新词库任务
 * 
 */
public class ImportIncrementUpdateDictTask extends BaseTask {

    /**
     * Supplies the fields read in run(): "Content", "Version" and "ModifyTime".
     */
    private Bundle mBundle;
    private IMProxy mProxy;

    public ImportIncrementUpdateDictTask(Context context, Handler handler, Bundle bundle) {
        super(context, handler);
        mBundle = bundle;
        mProxy = IMProxy.GetInstance();
    }

    @Override
    public void run() {
        finished = false;
        try {
            // Initialization with the local path resource comes before any delete or add call; the
            // save at the end writes what changed between them.
            mProxy.IMCateDictIncrementUpdateInitialize(context
                    .getString(R.string.DictLocalPriPath_incremental_update));

            // 将文本内容解码
            {
                String originalContent = new String(Base64.decode(mBundle.getString("Content")),
                        "gbk");
                String[] contents = originalContent.split("\r\n");

                // 从第2行开始表示词组条目，跳过第1行
                int started = 1;
                String temp[] = null;
                int success = 0;
                String showResult = "";
                // 循环添加
                for (int i = started; i < contents.length; i++) {
                    // 增量更新仅一种类型的mContent内容，只需要按空格分为两个字符串即可
                    temp = contents[i].split(" ");
                    if (temp.length >= 2) {
                        if (temp[0].equals("-")) {
                            mProxy.IMCateDictIncrementUpdateDeletePhrase(temp[1], "");
                        }
                        else if (temp[0].equals("+")) {
                            mProxy.IMCateDictIncrementUpdateAddPhrase(temp[1], "", 0);
                            // success counts only additions; deletions are not reported. Only the
                            // first 10 added words are listed, so 15 additions report 15 but list
                            // 10.
                            success++;
                            if (success <= 10)
                                showResult += temp[1] + "\n";
                        }
                    }
                }

                String showResultTitle = "";
                showResultTitle += context.getString(R.string.DictIncrementUpdate_Title) + "\n";
                // The text is the title, the addition count followed by the Contact_Group string,
                // a second heading, a dashed line and then the listed words.
                showResultTitle += context.getString(R.string.DictIncrementUpdate_Info) + String.valueOf(success)
                        + context.getString(R.string.Contact_Group) + " \n\n";
                showResultTitle += context.getString(R.string.DictIncrementUpdate_Info2) + "\n";
                showResultTitle += "-------------------------\n";
                showResultTitle += showResult;

                mProxy.IMCateDictIncrementUpdateSaveToFile();
                // 生成结果显示窗口的消息
                message.what = 1;

                Bundle bd = new Bundle();
                // 结果显示内容
                bd.putString("result", showResultTitle);
                // 增量更新数据的版本号
                bd.putInt("Version", mBundle.getInt("Version"));
                // 增量更新数据的时间
                bd.putString("ModifyTime", mBundle.getString("ModifyTime"));
                message.setData(bd);
            }
        } catch (UnsupportedEncodingException e) {
            // what = 2 marks a decode failure; the message then carries no result data, and finished
            // is still set true below.
            message.what = 2;
            e.printStackTrace();
        }
        // 通知
        if (handler != null)
            handler.sendMessage(message);
        finished = true;
    }

}
