/*
 * Imports the phone's contacts into the input engine as learnt words. run() reads every contact
 * through QContact, turns each contact name into candidate words with getSpliteContactName, and
 * sums per-length word counts into wordsNum to fill an IMDictInfo. It then clears the engine's
 * contact words and the ContactManager pool, learns each word of eight characters or fewer, maps
 * each learnt word to its contact's value, and stores a 1 or 0 result per contact in QContact.
 * Finally it builds a summary text, saves the user dictionary, ends the import, and sends the
 * inherited message with the contact total in arg1 and the success count in arg2.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.plugin.contacts.ContactInfoItem;
import com.tencent.qqpinyin.plugin.contacts.ContactManager;
import com.tencent.qqpinyin.server.IMDictInfo;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.QContact;
import com.tencent.qqpinyin.util.QStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: ImportContactDictTask
 * @Description: 导入词库任务
 */
public class ImportContactDictTask extends BaseTask {

    /**
     * Taken once in the constructor and used for every engine call in run(), except the
     * phonic-count lookup, which fetches the instance again.
     */
    private IMProxy mProxy;

    /**
     * Each entry holds an opening and a closing character, and removePairSymbol checks them in
     * this order; both ASCII and full-width brackets are listed.
     */
    private final String[] pairSymbol = {
            "()", "{}", "[]", "<>", "（）", "｛｝", "【】", "〖〗", "『』", "「」"
    };

    public ImportContactDictTask(Context context, Handler handler) {
        super(context, handler);
        mProxy = IMProxy.GetInstance();
    }

    /**
     * 按规则生成需要导入词库的名称列表
     * 
     * @param contactName
     * @return 需要导入的名称列表，出错时为null
     */
    private List getSpliteContactName(String contactName) {
        // A name that QStringUtil.isAllChinese accepts is returned unchanged as a one-element
        // list. Otherwise brackets are stripped, then non-Chinese ends, then the rest is split
        // into words. Example: "张三(公司)" loses "(公司)", stays "张三" after trimming, and comes back as
        // ["张三"]. The do/while(false) only gives the first case a break target.
        List contactNames = null;
        try {
            do {
                if (QStringUtil.isAllChinese(contactName)) {
                    contactNames = new ArrayList(1);
                    contactNames.add(contactName);
                    break;
                }

                // 去除括号及括号内的内容
                contactName = removePairSymbol(contactName);
                // 去除头部和尾部的非中文符号
                contactName = removeHeadAndEndNotChinese(contactName);
                // 按照符号的列表返回有效的结果，为单个名字或有效的别名列表
                contactNames = getVaildContactNames(contactName);
            } while (false);
        } catch (Exception e) {
            // Any exception gives null, which run() treats like an empty list, falling back to the
            // raw name.
            e.printStackTrace();
            contactNames = null;
        }
        return contactNames;
    }

    /**
     * 去除头部和尾部的非中文符号
     * 
     * @param contactName
     * @return
     */
    private String removeHeadAndEndNotChinese(String contactName) {
        // offset ends at the first Chinese character and length at the last, so the kept range
        // includes both. Example: "--李四**" gives offset 2 and length 3, and substring(2, 4) is
        // "李四".
        int offset = 0;
        int length = contactName.length() - 1;
        char tempChar = 0;

        // 查找第一个中文字符
        for (offset = 0; offset < contactName.length(); offset++) {
            tempChar = contactName.charAt(offset);
            if (QStringUtil.isChineseChar(tempChar)) {
                break;
            }
        }
        // 全部字符为非中文时保留原文本
        if (offset >= contactName.length())
            offset = 0;
        // The backward search stops at offset, so length stays at or above offset whenever a
        // Chinese character was found. For an empty name neither loop runs and the result is "".
        length = contactName.length() - 1;
        for (; length >= offset; length--) {
            tempChar = contactName.charAt(length);
            if (QStringUtil.isChineseChar(tempChar))
                break;
        }
        // Reached only when the text has no Chinese character; with offset reset to 0 the whole
        // text is returned.
        if (length < offset)
            length = contactName.length() - 1;

        return contactName.substring(offset, length + 1);
    }

    /**
     * 按规则剔除成对符号及其内容
     * 
     * @param contactName
     * @return
     */
    private String removePairSymbol(String contactName) {
        // For each pair in turn, the span from the first opening symbol to the last closing symbol
        // is cut, so several groups and the text between them go at once. Example: "赵六(甲)老(乙)" has
        // '(' at 2 and the last ')' at 7, so "(甲)老(乙)" is removed and "赵六" is left.
        int left = 0;
        int right = 0;
        String subString = null;

        for (int i = 0; i < pairSymbol.length; i++) {
            // 取成对符号中的左侧符号在文本中的位置
            left = contactName.indexOf(pairSymbol[i].charAt(0));

            if (left >= 0) {
                // 取成对符号中的右侧符号在文本中的位置
                right = contactName.lastIndexOf(pairSymbol[i].charAt(1), contactName.length() - 1);
            } else {
                continue;
            }

            // When the closing symbol appears only before the opening one, this pair leaves the
            // text unchanged.
            if (right >= 0 && right > left) {
                // 如果能取到成对的符号，则去除符号及其内容
                subString = contactName.substring(left, right + 1);
                // replace drops every copy of the exact span text, not only the one that was
                // found.
                contactName = contactName.replace(subString, "");
            }
        }
        return contactName;
    }

    /**
     * 按规则进行别名的拆分，然后将有效的名称取出，若有效则返回
     * 
     * @param contactName 待拆分的别名
     * @return
     */
    private List getVaildContactNames(String contactName) {
        // Words come from runs of characters in U+4E00 to U+9FA5. Each run longer than one
        // character is a word, and all runs joined make one more word when they total two to four
        // characters. Example: "张a三" gives runs "张" and "三", neither kept alone, so the joined
        // "张三" is the only result; "张三 Tom 李四" gives "张三", "李四" and "张三李四". Text with no Chinese
        // run gives an empty list.
        List contactNames = new ArrayList();
        // 若存在全汉字的常用语，且长度大于1个汉字，则直接用该常用语词组做联系人这的学习
        if (QStringUtil.isAllChinese(contactName) && contactName.length() > 1) {
            contactNames.add(contactName);
        }
        else {
            // 可能合法的字符串串联，用于构建可能合法的别名
            String vaildNames = "";
            // 创建汉字字符串的正则表达式
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
            Matcher m = p.matcher(contactName);

            String temp = "";
            while (m.find()) {
                // 将符合汉字正则表达式的字符串分割出来
                temp = m.group();
                if (temp.length() > 1) {
                    // 长度大于1的名称在私有词库中直接形成新的字符串
                    contactNames.add(temp);
                }
                // 串联所有汉字片段
                vaildNames += temp;
            }
            // Joined text of five or more characters is dropped, but long single runs added above
            // are kept.
            if (vaildNames.length() > 1 && vaildNames.length() <= 4) {
                // 别名不能超过4个汉字，构建有效的别名字符串
                contactNames.add(vaildNames);
            }
        }
        return contactNames;
    }

    @Override
    public void run() {
        // finished stays false after a read failure or a cancel. It is set true only where a finished
        // result message is sent.
        finished = false;
        message = newMessage();

        // 读取全部的联系人到内存
        if (QContact.readAllContact(context, handler) < 0) {
            // 读取联系人信息失败
            message.arg1 = -3;
            handler.sendMessage(message);
        }
        else {
            // 获得联系人总数
            int contactTotal = QContact.getContactTotal();

            // With no contacts the engine is never touched; the result text is empty and both
            // counts are 0.
            if (0 == contactTotal) {
                // 如果联系人为0则直接发送消息。
                message.arg1 = contactTotal;
                message.arg2 = contactTotal;
                Bundle data = new Bundle();
                data.putString("result", "");
                message.setData(data);
                finished = true;
                handler.sendMessage(message);
            }
            else {
                int len = 0;
                int wordsCount = 0;
                // 生成词库的统计信息
                IMDictInfo dictInfo = new IMDictInfo();
                // 生成词库结构的参数计数
                int[] wordsNum = QContact.getWordsNum();
                // 用于保存需要导入的联系人列表，该列表仍然需要视别名的结果将一个联系人拆入若干个列表
                List<List<String>> allContactInfoKey = new ArrayList<List<String>>(
                        contactTotal + 1);
                List vaildContactNames = null;

                // 按照生成词库的参数格式，统计有效联系人个数
                for (int i = 0; i < contactTotal; i++) {
                    // A cancel here comes before the engine's contact words are cleared, so the
                    // run returns with no SET_PARAMETER_CONTACT call and sends nothing.
                    if (cancelled) {
                        return;
                    }
                    ContactInfoItem item = QContact.getContactItem(i);
                    if (item != null) {
                        vaildContactNames = getSpliteContactName(item.getInfoKey());
                        // Fallback names are queued to be learnt but are not counted in wordsNum,
                        // because the continue skips the counting loop.
                        if (null == vaildContactNames || vaildContactNames.size() <= 0) {
                            // 若返回空，则直接将联系人名称作为填入联系人列表
                            vaildContactNames = new ArrayList(1);
                            vaildContactNames.add(item.getInfoKey());
                            allContactInfoKey.add(vaildContactNames);
                            continue;
                        }

                        // wordsNum is indexed by word length minus one, so only words of one to
                        // eight characters are counted. Each word adds the engine's phonic total
                        // k, or 1 when k is 0 or less; for example a two-character word with k = 2
                        // adds 2 to wordsNum[1].
                        for (int j = 0, size = vaildContactNames.size(); j < size; j++) {
                            len = ((String)vaildContactNames.get(j)).length();
                            if (len <= 8) {
                                int k = IMProxy.GetInstance().IMGetDictItemPhonicTotal(
                                        (String)vaildContactNames.get(j));
                                if (k <= 0) {
                                    wordsNum[len - 1]++;
                                }
                                else {
                                    wordsNum[len - 1] += k;
                                }
                            }
                        }
                        allContactInfoKey.add(vaildContactNames);
                    }
                }

                // The sum of all buckets; wordsCount then fills all three capacity fields below.
                for (int i = 0; wordsNum != null && i < wordsNum.length; i++) {
                    wordsCount += wordsNum[i];
                }
                // 设置联系人词库统计信息
                dictInfo.mDictType = 0x01030003;// 词库类型
                dictInfo.mUpdateTime = String.valueOf(System.currentTimeMillis());
                dictInfo.mDictName = "qqpy_contact.dic";
                dictInfo.mPhraseMaxLen = 8;
                dictInfo.mPhraseBytes = 2;
                // 词量
                dictInfo.mPhraseCapability = wordsCount;
                dictInfo.mUnigramBySegCapability = wordsCount;
                dictInfo.mUnigramCapability = wordsCount;
                // The engine keeps the contact words itself: the old ones are cleared here, and
                // every later exit ends the import (SET_PARAMETER_CONTACT). The cancel paths end
                // it without saving.
                // 生成基本词库
                mProxy.callCoreFromDiffThread(IMProxy.CLEAR_PARAMETER_CONTACT, null, null, null, -1, false);
                // 清空联系人与常用语别名的对应表
                ContactManager.getInstance().clear();
                // 遍历联系人，并按规则导入到词库中
                int len2 = allContactInfoKey.size();
                // Index i is used for the word lists and also for QContact's item and result slot.
                for (int i = 0; i < len2; i++) {
                    if (cancelled) {
                        // 用户取消了操作，则直接关闭并退出
                        mProxy.callCoreFromDiffThread(IMProxy.SET_PARAMETER_CONTACT, null, null, null, -1, false);
                        return;
                    }
                    // item is read only when a word is learnt, to map that word to the contact's
                    // info value in the ContactManager pool.
                    ContactInfoItem item = QContact.getContactItem(i);
                    // 添加结果标示
                    int flag = 0;
                    vaildContactNames = allContactInfoKey.get(i);
                    if (vaildContactNames != null && vaildContactNames.size() != 0) {
                        int result = 0;
                        // Each learnt word adds 1 to flag. Words longer than eight characters are
                        // skipped, so a contact whose only words are that long ends with flag 0.
                        for (int j = 0, size = vaildContactNames.size(); j < size; j++) {
                            len = ((String)vaildContactNames.get(j)).length();
                            if (len <= 8) {
                                // The engine answers 0 or more for a word it learnt (as
                                // ContactImportTask reads it), and that counts as 1 here.
                                result = mProxy.callCoreFromDiffThread(IMProxy.LEARN_WORD_CONTACT_HOTWORDS, null,
                                        (String)vaildContactNames.get(j), null, 767, false) >= 0 ? 1 : 0;
                                if (result > 0) {
                                    ContactManager.getInstance().addToPool(
                                            (String)vaildContactNames.get(j), item.getInfoValue());
                                }
                                flag += result;
                            }
                        }
                        // 只要成功加入了一个名称，即认为导入成功
                        if (flag > 0)
                            flag = 1;
                        else
                            flag = 0;
                    }
                    // 记录添加结果
                    QContact.setAddResult(i, flag);
                }

                // 生成结果数据
                message.arg1 = contactTotal;
                int resultNumber = 0;
                String failResultInfo = "";
                String successResultInfo = "";
                int addFail = 0;
                int addSuccess = 0;
                // 计算出添加结果和生成显示的结果信息
                for (int i = 0; i < contactTotal; i++) {
                    if (cancelled) {
                        // 用户取消了操作，则直接关闭并退出
                        mProxy.callCoreFromDiffThread(IMProxy.SET_PARAMETER_CONTACT, null, null, null, -1, false);
                        return;
                    }
                    if (QContact.addResults[i] > 0) {
                        // 仅生成20个成功显示信息，以下同理
                        if (resultNumber < 20)
                            successResultInfo = successResultInfo + QContact.getContactItem(i).getInfoKey() + "\n";
                        // 添加联系人时的成功计数
                        resultNumber++;
                    }
                    else {
                        if (0 == QContact.addResults[i]) {
                            if (addFail < 20)
                                failResultInfo = failResultInfo + QContact.getContactItem(i).getInfoKey() + "\n";
                            addFail++;
                        }
                    }
                }

                message.arg2 = resultNumber;
                // The text is a heading, the total, and the failure and success counts each
                // followed by the Contact_Group string, then a blank line. The failure list and
                // the success list follow, each framed by dashed lines and present only when its
                // count is above 0.
                String title = "";// 结果中的标识文字仅显示一次
                // 生成显示结果的最终内容
                {
                    title += context.getString(R.string.Contact_Result_Info) + "\n";
                    title += context.getString(R.string.Contact_Total_Info) + ": "
                            + String.valueOf(contactTotal)
                            + context.getString(R.string.Contact_Group) + "\n";
                    title += context.getString(R.string.Contact_Fail) + ": "
                            + String.valueOf(addFail) + context.getString(R.string.Contact_Group)
                            + "\n";
                    title += context.getString(R.string.Contact_Success) + ": "
                            + String.valueOf(resultNumber)
                            + context.getString(R.string.Contact_Group) + "\n\n";

                    String fail = "";
                    String success = "";
                    if (addFail > 0) {
                        fail += context.getString(R.string.Contact_FailList) + "\n";
                        fail += "---------------------\n";
                        fail += failResultInfo;
                        fail += "---------------------\n";
                    }
                    if (resultNumber > 0) {
                        success += context.getString(R.string.Contact_SuccessList) + "\n";
                        success += "---------------------\n";
                        success += successResultInfo;
                        success += "---------------------\n";
                    }
                    title += fail;
                    title += success;
                }
                // 设置结果数据到消息
                Bundle dataResult = new Bundle();
                dataResult.putString("result", title);
                message.setData(dataResult);
                // Saving must come before the import is ended.
                String strDict = context.getString(R.string.cdef_contactdicttitle);
                // 保存词库内容
                mProxy.SaveUserDict("ContactsDictionary:" + strDict, false);
                // 关闭词库
                mProxy.callCoreFromDiffThread(IMProxy.SET_PARAMETER_CONTACT, null, null, null, -1, false);
                // finished is set before the send, so a handler that reads it already sees true.
                finished = true;
                // 发送导入完成消息
                handler.sendMessage(message);
            }
        }
    }

}
