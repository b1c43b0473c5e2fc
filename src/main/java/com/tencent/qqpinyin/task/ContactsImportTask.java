/*
 * Imports phone contact names as words into the input core's user dictionary and reports the
 * result through a handler message. run loads contacts into ContactsCache and turns each name into
 * candidate words with extractNames. It passes each word to the core through IMProxy, records
 * per-contact success in ContactsCache.contactFlags, saves the user dictionary and builds a
 * summary text. The static importing flag is true while run is active. Each loop checks canceled
 * and, if set, returns without sending a message. On success, arg1 holds the contact count, arg2
 * the success count and the "result" bundle entry the summary.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.plugin.contacts.ContactInfo;
import com.tencent.qqpinyin.plugin.contacts.ContactPhoneStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.ContactsCache;
import com.tencent.qqpinyin.util.ChineseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactsImportTask extends MessageTask {
    /**
     * Each entry holds an opening character at index 0 and a closing one at index 1, and
     * stripBrackets removes text enclosed by them.
     */
    private final String[] bracketPairs = new String[]{"()", "{}", "[]", "<>", "（）", "｛｝", "【】", "〖〗", "『』", "「」"};
    private IMProxy imProxy = IMProxy.GetInstance();

    public ContactsImportTask(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Every return path of run sets this back to false.
     */
    public static boolean importing = false;

    @Override
    public final void run() {
        importing = true;
        this.finished = false;
        this.message = obtainMessage();
        ContactPhoneStore.getInstance().clear();
        // Core code 8 is sent before any word is added, and code 5 follows after the dictionary is
        // saved.
        this.imProxy.callCoreFromDiffThread(8, null, null, null, -1, false);
        // A negative load result ends the run with arg1 -3 and no result bundle, leaving finished
        // false.
        if(ContactsCache.loadContacts(this.context, null) < 0) {
            this.message.arg1 = -3;
            this.handler.sendMessage(this.message);
            importing = false;
            return;
        }
        int length;
        length = ContactsCache.contacts == null ? 0 : ContactsCache.contacts.size();

        // With no contacts, the message reports 0 and 0 with an empty result.
        if(length == 0) {
            this.message.arg1 = length;
            this.message.arg2 = length;
            Bundle bundle = new Bundle();
            bundle.putString("result", "");
            this.message.setData(bundle);
            this.finished = true;
            this.handler.sendMessage(this.message);
            importing = false;
            return;
        }

        // Holds one word list per non-null contact; when a name yields no words, the full name
        // becomes its only word.
        List newNames = new ArrayList(length + 1);

        for(int i = 0; i < length; i ++) {
            if(this.canceled) {
                importing = false;
                return;
            }

            ContactInfo contactInfo = ContactsCache.getContact(i);
            if(null != contactInfo) {
                List names = this.extractNames(contactInfo.getName());
                if(names != null && names.size() > 0) {
                    newNames.add(names);
                } else {
                    List oneName = new ArrayList(1);
                    oneName.add(contactInfo.getName());
                    newNames.add(oneName);
                }
            }
        }

        int listCount = newNames.size();

        for (int i = 0; i < listCount; i++) {
            if(this.canceled) {
                importing = false;
                return;
            }

            int j;
            int k;
            ContactInfo contactInfo;
            List names;
            int imported;
            contactInfo = ContactsCache.getContact(i);
            names = (List)newNames.get(i);
            imported = 0;

            if(names != null && names.size() != 0) {
                k = 0;
                int nameCount = names.size();

                for(j = 0; j < nameCount; j ++) {
                    // Words longer than 10 characters are skipped and add nothing to k.
                    if(((String)names.get(j)).length() > 10) {
                        continue;
                    }
                    if(names.get(j) == null) {
                        continue;
                    }
                    // A zero result counts as 1, so only negative results count against the
                    // contact. A positive result also records a word-to-phone mapping when the
                    // contact has a phone.
                    int o = this.imProxy.callCoreFromDiffThread(4, null, (String)names.get(j), null, 767, false);
                    if (o == 0) {
                        o = 1;
                    }
                    if (o > 0 && contactInfo != null && contactInfo.getPhone() != null) {
                        ContactPhoneStore.getInstance().addMapping((String)names.get(j), contactInfo.getPhone());
                    }
                    k += o;
                }
                // k sums the per-word results; for example, results 1 and -1 give 0, so the
                // contact is flagged 0 (failed).
                if (k > 0) {
                    imported = 1;
                } else {
                    imported = 0;
                }
            }

            // The bounds check keeps the write within contactFlags.
            if(i >= 0 && i < ContactsCache.contactFlags.length) {
                ContactsCache.contactFlags[i] = imported;
            }
        }

        this.imProxy.SaveUserDict("ContactsDictionary:onQueryComplete", false);
        this.imProxy.callCoreFromDiffThread(5, null, null, null, -1, false);
        this.message.arg1 = length;

        int j = 0;
        int k = 0;
        String failList = "";
        String succList = "";

        // j counts flagged successes and k failures, and negative flags count as neither. Only the
        // first 20 names of each go into the lists, but the counts continue.
        for(int i = 0; i < length; i ++) {
            if(this.canceled) {
                importing = false;
                return;
            }

            ContactInfo ci = ContactsCache.getContact(i);
            if(null == ci) {
                continue;
            }

            if(ContactsCache.contactFlags[i] > 0) {
                if(j < 20) {
                    succList = succList + ci.getName() + "\n";
                }
                j++;
            } else if(ContactsCache.contactFlags[i] == 0) {
                if(k < 20) {
                    failList = failList + ci.getName() + "\n";
                }
                k++;
            }
        }

        this.message.arg2 = j;
        String result = this.context.getString(R.string.import_contact_more_info) + "\n" +
            this.context.getString(R.string.total) + ": " + String.valueOf(length) + this.context.getString(R.string.tiao) + "\n" +
            this.context.getString(R.string.fail) + ": " + String.valueOf(k) + this.context.getString(R.string.tiao) + "\n" +
            this.context.getString(R.string.succ) + ": " + String.valueOf(j) + this.context.getString(R.string.tiao) + "\n\n";

        // Each list section is added only when it has at least one name.
        if(k > 0) {
            result = result + this.context.getString(R.string.import_contact_fail_list) + "\n---------------------\n" + failList + "---------------------\n";
        }
        if(j > 0) {
            result = result + this.context.getString(R.string.import_contact_succ_list) + "\n---------------------\n" + succList + "---------------------\n";
        }

        Bundle data = new Bundle();
        data.putString("result", result);
        this.message.setData(data);
        this.finished = true;
        this.handler.sendMessage(this.message);
        importing = false;
    }

    /**
     * A name that ChineseUtil judges Chinese is kept whole. Any other name has its brackets
     * removed, is cut to its first and last Chinese characters, and is split into runs. An
     * exception returns null, which run treats as no words.
     */
    private List<String> extractNames(String name) {
        try {
            List<String> nameList;
            if (ChineseUtil.isChinese(name)) {
                nameList = new ArrayList(1);
                nameList.add(name);
                return nameList;
            }
            nameList = splitChineseWords(trimToText(stripBrackets(name)));
            return nameList;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * For each pair in array order, removes the text from the first opening character to the last
     * closing character after it. Example: "张三(工作)" becomes "张三". replace removes every copy of
     * that span.
     */
    private String stripBrackets(String content) {
        for (int i = 0; i < this.bracketPairs.length; i++) {
            int start = content.indexOf(this.bracketPairs[i].charAt(0));
            if (start >= 0) {
                int end = content.lastIndexOf(this.bracketPairs[i].charAt(1), content.length() - 1);
                if (end >= 0 && end > start) {
                    content = content.replace(content.substring(start, end + 1), "");
                }
            }
        }
        return content;
    }

    /**
     * Example: "Tom张三Li" gives i 3 and k 4, returning "张三". With no Chinese character, i resets to
     * 0 and k falls below it and resets to the last index, so the whole string is returned. An
     * empty string returns "".
     */
    private static String trimToText(String s1) {
        char c;
        int i;
        int j;
        int k;
        j = s1.length() - 1;
        i = 0;
        while (true) {
            if (i >= s1.length()) {
                i = 0;
                break;
            }
            c = s1.charAt(i);

            if(ChineseUtil.isChinese(c)) {
                break;
            }

            ++i;
        }

        k = s1.length() - 1;
        for(;;) {
            if (k < i) {
                k = j;
                break;
            }

            c = s1.charAt(k);

            if(ChineseUtil.isChinese(c)) {
                break;
            }

            k--;
        }
        j = k + 1;
        return s1.substring(i, j);
    }

    /**
     * Text that is all Chinese and longer than one character is kept as one word. Otherwise, each
     * run in the range U+4E00 to U+9FA5 that is longer than one character is added, plus all runs
     * joined together if that totals 2 to 4 characters. Example: "张三 李" adds "张三" and "张三李". "张"
     * alone yields an empty list.
     */
    private static java.util.List<String> splitChineseWords(String text) {
        List<String> ret = new ArrayList();

        if(ChineseUtil.isChinese(text) && text.length() > 1) {
            ret.add(text);
        } else {
            String words = "";
            Matcher matcher = Pattern.compile("[一-龥]+").matcher(text);
            while (matcher.find()) {
                String word = matcher.group();
                if (word.length() > 1) {
                    ret.add(word);
                }
                words = words + word;
            }
            if (words.length() > 1 && words.length() <= 4) {
                ret.add(words);
            }
        }
        return ret;
    }
}
