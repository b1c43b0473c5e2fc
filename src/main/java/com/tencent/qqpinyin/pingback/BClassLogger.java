/*
 * Records pingback action counts by forwarding them to a LoggerFileContentProvider, whose public
 * methods go through the ContentResolver so the serving provider does the counting, reporting and
 * saving. init must run first, because every other call uses the provider and context it sets.
 * Candidate-commit events are first tallied in in-memory fields by logClickCand and reach the
 * provider only when logClickData flushes them. Key-value events skip the provider and go to the
 * CClassPingbackLogger singleton, and saving is throttled by the timestamp kept in logTime.
 */
package com.tencent.qqpinyin.pingback;

import android.content.Context;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.pingback.action.ActionCodes;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.task.TaskExecutor;

import java.util.Map;

@RouterSchema("pingback/BClassLogger")
public class BClassLogger extends ActionCodes implements PingbackLogger {
    private Context mContext;
    private LoggerFileContentProvider mProvider;

    // 全键盘上屏
    private int 		m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT = 0;
    private int 		m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT = 0;
    private int 		m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT = 0;
    private int 		m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = 0;
    private int 		m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;

    // 九键上屏
    private int 		m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT = 0;
    private int 		m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT = 0;
    private int 		m_nPY_NUM_FIRST_CAND_COMMIT_COUNT = 0;
    private int 		m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = 0;
    private int 		m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;

    //保存日志的最近时间
    private long    logTime = 0;

    @Override
    public void init(Context context) {
        mContext = context;
        mProvider = new LoggerFileContentProvider(context);
    }

    @Override
    public void reset() {
        // Same effect as clear: the provider's delete zeroes every known key and rewrites the log
        // file.
        mProvider.clearData();
    }

    /**
     * 按键日志记录
     */
    @Override
    public void log(String code, int nCount) {
        // Becomes a resolver update that adds nCount to the key's in-memory total; nothing reaches
        // the file until saveLog or a report query.
        mProvider.incrementCount(code, nCount);
    }

    @Override
    public void log(String code) {
        log(code, 1);
    }

    @Override
    public void logWithKeyValue(String key, String value) {
        CClassPingbackLogger.getInstance(mContext).logWithKeyValue(key, value);
    }

    @Override
    public void logWithKeyValue(Map<String, String> keyValue) {
        CClassPingbackLogger.getInstance(mContext).logWithKeyValue(keyValue);
    }

    @Override
    public void clear() {
        mProvider.clearData();
    }

    /**
     * Codes b36 to b40 are full-keyboard events and b42 to b46 are nine-key events; any other
     * code, including b41, is ignored. Only the matching field moves, so the provider sees nothing
     * until logClickData.
     */
    @Override
    public void logClickCand(String code) {
        // 全键盘上屏相关日志
        if (code.equals("b36")) {		// 全键盘第一屏选候选词总次数
            m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT++;
        } else if (code.equals("b37")) {	// 全键盘第一页选候选词总次数
            m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT++;
        } else if (code.equals("b38")) {	// 全键盘第一个候选词上屏总次数
            m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT++;
        } else if (code.equals("b39")) {	// 全键盘联想词上屏总次数
            m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT++;
        } else if (code.equals("b40")) {// 全键盘联想词第一个候选词上屏总次数
            m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT++;
        }
        // 九键上屏相关日志
        else if (code.equals("b42")) {	// 九键第一屏选候选词总次数
            m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT++;
        } else if (code.equals("b43")) {	// 九键第一页选候选词总次数
            m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT++;
        } else if (code.equals("b44")) {	// 九键第一个候选词上屏总次数
            m_nPY_NUM_FIRST_CAND_COMMIT_COUNT++;
        } else if (code.equals("b45")) {// 九键联想词上屏总次数
            m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT++;
        } else if (code.equals("b46")) {// 九键联想词第一个候选词上屏总次数
            m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT++;
        }
    }

    /**
     * Each nonzero counter adds exactly one to its code, however large it is, so a counter at 5
     * still logs b36 once; all counters are then zeroed, so a repeat call with no new clicks logs
     * nothing.
     */
    @Override
    public void logClickData() {
        // 全键盘相关
        // 全键盘第一屏选候选词总次数
        if (m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT > 0) {
            log("b36");
        }
        // 全键盘第一页选候选词总次数
        if (m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT > 0) {
            log("b37");
        }
        // 全键盘第一个候选词上屏总次数
        if (m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT > 0) {
            log("b38");
        }
        // 全键盘联想词上屏总次数
        if (m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT > 0) {
            log("b39");
        }
        // 全键盘联想词第一个候选词上屏总次数
        if (m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT > 0) {
            log("b40");
        }

        // 九键相关
        // 九键第一屏选候选词总次数
        if (m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT > 0) {
            log("b42");
        }
        // 九键第一页选候选词总次数
        if (m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT > 0) {
            log("b43");
        }
        // 九键第一个候选词上屏总次数
        if (m_nPY_NUM_FIRST_CAND_COMMIT_COUNT > 0) {
            log("b44");
        }
        // 九键联想词上屏总次数
        if (m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT > 0) {
            log("b45");
        }
        // 九键联想词第一个候选词上屏总次数
        if (m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT > 0) {
            log("b46");
        }
        resetClickData();
    }

    @Override
    public void resetClickData() {
        // 全键盘相关
        // 全键盘第一屏选候选词总次数
        m_nPY_QWERT_FIRST_SCREEN_COMMIT_COUNT = 0;
        // 全键盘第一页选候选词总次数
        m_nPY_QWERT_FIRST_PAGE_COMMIT_COUNT = 0;
        // 全键盘第一个候选词上屏总次数
        m_nPY_QWERT_FIRST_CAND_COMMIT_COUNT = 0;
        // 全键盘联想词上屏总次数
        m_nPY_QWERT_NON_ASSOCIATIVE_COMMIT_COUNT = 0;
        // 全键盘联想词第一个候选词上屏总次数
        m_nPY_QWERT_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;

        // 九键相关
        // 九键第一屏选候选词总次数
        m_nPY_NUM_FIRST_SCREEN_COMMIT_COUNT = 0;
        // 九键第一页选候选词总次数
        m_nPY_NUM_FIRST_PAGE_COMMIT_COUNT = 0;
        // 九键第一个候选词上屏总次数
        m_nPY_NUM_FIRST_CAND_COMMIT_COUNT = 0;
        // 九键联想词上屏总次数
        m_nPY_NUM_NON_ASSOCIATIVE_COMMIT_COUNT = 0;
        // 九键联想词第一个候选词上屏总次数
        m_nPY_NUM_NON_ASSOCIATIVE_FIRST_CAND_COMMIT_COUNT = 0;
    }

    @Override
    public String getReportContext() {
        // The provider's query also writes the current counts to the file, and returns text such
        // as &b36=3&b37=0.
        return mProvider.queryData();
    }

    @Override
    public boolean saveLogSyncIntervalTime(long t) {
        // logTime starts at 0, so the first call passes. After that, with t = 60000, a call 49000
        // ms after the last accepted one returns false and one 61000 ms after returns true;
        // stamping before queueing keeps calls made during a slow save throttled.
        if(System.currentTimeMillis()-logTime >= t){
            logTime = System.currentTimeMillis();
            // True means a save was queued on TaskExecutor, not that it finished.
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    saveLog();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean saveLog() {
        // triggerSave returns true whenever the resolver insert returns, so this carries no write
        // result.
        return mProvider.triggerSave();
    }
}
