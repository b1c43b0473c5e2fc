/*
 * Sends key events straight to a collection server. Each log call is queued on TaskExecutor, keys
 * in the static block set are dropped, and the rest are joined as "&key=value" pairs. The shared
 * head is put in front and HttpSender posts the result. Nothing is stored or retried, and the
 * result of the send is not checked, so a failed send is lost. The head is only added, and the
 * request only made, once the privacy agreement check passes, and that check needs initContext to
 * have set the context first.
 */
package com.tencent.qqpinyin.pingback.cclass;

import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.app.api.pingback.PingbackInterface;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.pingback.http.HttpSender;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.util.HashSet;
import java.util.Map;

/**
 * Registered under the router path that CClassPingbackLoggerHolder builds, so every caller shares one
 * instance once initContext has run.
 */
@RouterSchema(value = {"pingback/ICClassLogger"})
public class CClassLogger implements CClassPingbackLogger {




    // Keys that are never sent. The set is filled once in the static block and only read
    // afterwards. Matching is by exact string, so "C1" or " c1" would still be sent.
    private static HashSet<String> mBlackSet;

    // Set by initContext and read by getContent on executor threads; it stays null until
    // initContext runs.
    private Context mContext;

    static {
        // Lookups are exact and case-sensitive. Numbers skipped in this list, such as c2 or c84,
        // are keys that are still allowed.
        mBlackSet = new HashSet<String>();

        mBlackSet.add("c1");
        mBlackSet.add("c3");
        mBlackSet.add("c5");
        mBlackSet.add("c6");
        mBlackSet.add("c8");
        mBlackSet.add("c9");
        mBlackSet.add("c10");
        mBlackSet.add("c12");
        mBlackSet.add("c14");
        mBlackSet.add("c15");
        mBlackSet.add("c16");
        mBlackSet.add("c17");
        mBlackSet.add("c18");
        mBlackSet.add("c19");
        mBlackSet.add("c20");
        mBlackSet.add("c21");
        mBlackSet.add("c22");
        mBlackSet.add("c23");
        mBlackSet.add("c24");
        mBlackSet.add("c25");
        mBlackSet.add("c26");
        mBlackSet.add("c27");
        mBlackSet.add("c28");
        mBlackSet.add("c29");
        mBlackSet.add("c30");
        mBlackSet.add("c31");
        mBlackSet.add("c32");
        mBlackSet.add("c33");
        mBlackSet.add("c34");
        mBlackSet.add("c35");
        mBlackSet.add("c36");
        mBlackSet.add("c37");
        mBlackSet.add("c38");
        mBlackSet.add("c39");
        mBlackSet.add("c40");
        mBlackSet.add("c41");
        mBlackSet.add("c42");
        mBlackSet.add("c43");
        mBlackSet.add("c44");
        mBlackSet.add("c45");
        mBlackSet.add("c46");
        mBlackSet.add("c47");
        mBlackSet.add("c48");
        mBlackSet.add("c49");
        mBlackSet.add("c50");
        mBlackSet.add("c51");
        mBlackSet.add("c52");
        mBlackSet.add("c53");
        mBlackSet.add("c54");
        mBlackSet.add("c55");
        mBlackSet.add("c56");
        mBlackSet.add("c57");
        mBlackSet.add("c58");
        mBlackSet.add("c59");
        mBlackSet.add("c60");
        mBlackSet.add("c61");
        mBlackSet.add("c62");
        mBlackSet.add("c63");
        mBlackSet.add("c64");
        mBlackSet.add("c65");
        mBlackSet.add("c66");
        mBlackSet.add("c67");
        mBlackSet.add("c68");
        mBlackSet.add("c69");
        mBlackSet.add("c70");
        mBlackSet.add("c71");
        mBlackSet.add("c72");
        mBlackSet.add("c73");
        mBlackSet.add("c74");
        mBlackSet.add("c75");
        mBlackSet.add("c76");
        mBlackSet.add("c77");
        mBlackSet.add("c78");
        mBlackSet.add("c79");
        mBlackSet.add("c80");
        mBlackSet.add("c81");
        mBlackSet.add("c82");
        mBlackSet.add("c83");
        mBlackSet.add("c86");
        mBlackSet.add("c87");
        mBlackSet.add("c88");
        mBlackSet.add("c89");
        mBlackSet.add("c90");
        mBlackSet.add("c91");
        mBlackSet.add("c92");
        mBlackSet.add("c93");
        mBlackSet.add("c94");
        mBlackSet.add("c95");
        mBlackSet.add("c96");
        mBlackSet.add("c97");
        mBlackSet.add("c98");
        mBlackSet.add("c99");
        mBlackSet.add("c100");
        mBlackSet.add("c101");
        mBlackSet.add("c102");
        mBlackSet.add("c103");
        mBlackSet.add("c104");
        mBlackSet.add("c105");
        mBlackSet.add("c109");
        mBlackSet.add("c110");
        mBlackSet.add("c113");
        mBlackSet.add("c114");
        mBlackSet.add("c115");
        mBlackSet.add("c116");
        mBlackSet.add("c117");
        mBlackSet.add("c118");
        mBlackSet.add("c119");
        mBlackSet.add("c120");
        mBlackSet.add("c121");
        mBlackSet.add("c122");
        mBlackSet.add("c123");
        mBlackSet.add("c124");
        mBlackSet.add("c125");
        mBlackSet.add("c126");
        mBlackSet.add("c127");
        mBlackSet.add("c130");
        mBlackSet.add("c131");
        mBlackSet.add("c132");
        mBlackSet.add("c133");
        mBlackSet.add("c134");
        mBlackSet.add("c135");
        mBlackSet.add("c145");
        mBlackSet.add("c146");
        mBlackSet.add("c147");
        mBlackSet.add("c148");
        mBlackSet.add("c149");
        mBlackSet.add("c156");
        mBlackSet.add("c157");
        mBlackSet.add("c158");
        mBlackSet.add("c159");
        mBlackSet.add("c160");
        mBlackSet.add("c161");
        mBlackSet.add("c166");
        mBlackSet.add("c167");
        mBlackSet.add("c168");
        mBlackSet.add("c171");
        mBlackSet.add("c172");
        mBlackSet.add("c174");
        mBlackSet.add("c176");
        mBlackSet.add("c177");
        mBlackSet.add("c178");
        mBlackSet.add("c179");
        mBlackSet.add("c180");
        mBlackSet.add("c183");
        mBlackSet.add("c262");
        mBlackSet.add("c263");
        mBlackSet.add("c264");
        mBlackSet.add("c269");
        mBlackSet.add("c270");
        mBlackSet.add("c271");
        mBlackSet.add("c272");
        mBlackSet.add("c273");
        mBlackSet.add("c282");
        mBlackSet.add("c283");
        mBlackSet.add("c291");
        mBlackSet.add("c292");
    }

    // The query is built on a TaskExecutor thread, so the caller returns at once and never waits
    // for the network.
    @Override
    public void log(final String... keys) {

        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder content = new StringBuilder();

                int keysLen = keys.length;

                for (int i = 0; i < keysLen; i++) {
                    // Each allowed key becomes a flag with value 1. For log("c1", "c2"), c1 is in
                    // the set, so the content is "&c2=1".
                    if (!mBlackSet.contains(keys[i])) {
                        content.append("&" + keys[i] + "=1");
                    }
                }


                // If every key was blocked, or no key was passed, content stays empty and no
                // request is made.
                if (content.length() > 0) {
                    // The second argument reaches ReportEncoder through HttpSender.sendBytes. The
                    // POST itself goes to HttpSender's fixed endpoint, and the boolean result is
                    // ignored.
                    HttpSender.sendString(getContent(content), "https://ping.example");
                }
            }
        });
    }

    // Returns null when the privacy agreement check fails. HttpSender.sendString treats null as
    // empty and returns false without sending, so the event is dropped.
    private String getContent(StringBuilder content) {


        if (!PrivacyStateUtils.checkAndReportAgreement(mContext)) {
            return null;
        }

        // The shared head comes first, and the pairs follow, each already starting with '&'.
        return PingbackInterface.InstanceHolder.getInstance(mContext).getHead() + content.toString();
    }

    // Sends one pair, with the value appended as is. A blocked key sends nothing.
    @Override
    public void logWithKeyValue(final String key, final String value) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!mBlackSet.contains(key)) {
                    // This builder is never empty, so unlike the other two methods no length check
                    // is needed before sending.
                    StringBuilder builder = new StringBuilder("&" + key + "=" + value);
                    HttpSender.sendString(getContent(builder), "https://ping.example");
                }
            }
        });
    }

    // Pairs are appended in the map's iteration order. As with log, a map whose keys are all
    // blocked sends nothing.
    @Override
    public void logWithKeyValue(final Map<String, String> keyValue) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder content = new StringBuilder();

                for (String key : keyValue.keySet()) {
                    if (!mBlackSet.contains(key)) {
                        content.append("&" + key + "=" + keyValue.get(key));
                    }
                }

                if (content.length() > 0) {
                    HttpSender.sendString(getContent(content), "https://ping.example");
                }
            }
        });
    }

    // Must run before any queued task reaches getContent; the holder calls it right after building
    // the instance.
    @Override
    public void initContext(Context applicationContext) {
        mContext = applicationContext;
    }
}
