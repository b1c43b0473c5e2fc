/*
 * Keeps per-page counters and a first and last timestamp in a static map keyed by the current page
 * name. setPageName chooses the page. recordStat then creates or fetches that page's StatItem,
 * stretches its time span to the given timestamp and bumps the counter chosen by type. Nothing is
 * recorded while the page name is null or empty.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class SessionStats {

    private final String separator = " ";

    /**
     * 页面统计项：三类计数及起止时间
     */
    private final class StatItem {

        /**
         * Counters for types 1, 2 and 3. StatItem is a non-static inner class, which lets update
         * set the enclosing instance's hasChanges.
         */
        private int typeOneCount;
        private int typeTwoCount;
        private int typeThreeCount;

        private long startTime;
        private long endTime;

        /**
         * @param type 统计类型
         * @param timeStamp 时间标签
         */
        public void update(int type, long timeStamp) {
            // Types 1 to 3 increment a counter, 4 and 5 overwrite a timestamp, and any other value
            // changes nothing. Only type 1 sets hasChanges.
            switch(type) {
            case 1:
                hasChanges = true;
                typeOneCount++;
                break;

            case 2:
                typeTwoCount++;
                break;

            case 3:
                typeThreeCount++;
                break;

            case 4:
                startTime = timeStamp;
                break;

            case 5:
                endTime = timeStamp;
                break;
            }
        }

        private StatItem() {
            typeOneCount = 0;
            typeTwoCount = 0;
            typeThreeCount = 0;

            startTime = 0;
            endTime = 0;
        }
    }

    private static SessionStats instance = null;

    public static SessionStats getInstance() {
        if(instance == null) instance = new SessionStats();
        return instance;
    }

    /**
     * Static, so it is shared by all SessionStats objects, and entries for earlier pages stay
     * after the page name changes.
     */
    private static Map<String, StatItem> statItems = new HashMap<String, StatItem>();
    private String pageName;
    private boolean hasChanges = false;

    /**
     * 频度计数
     * @param type 统计类型
     * @param timeStamp 用于起止时间的时间标签
     */
    public final void recordStat(int type, long timeStamp) {
        if(pageName != null && !TextUtils.isEmpty(pageName)) {

            StatItem item;
            // Example: the first record for page A at time 100 with type 2 gives start 100, end
            // 100 and typeTwoCount 1. A later record at 250 with type 1 moves end to 250, sets
            // typeOneCount to 1 and sets hasChanges.
            if(statItems.get(pageName) == null) {
                item = new StatItem();

                // 首次记录时初始化 起始时间
                item.update(4, timeStamp);

                // 同时更新 结束时间
                item.update(5, timeStamp);
            } else {

                item = statItems.get(pageName);

                // 更新 结束时间
                item.update(5, timeStamp);
            }

            // Passing type 4 or 5 here writes the same timestamp into start or end again, so type
            // 4 on a later call resets the start of the span.
            item.update(type, timeStamp);
            statItems.put(pageName, item);
        }
    }

    public final String getPageName() {
        return pageName;
    }

    public final void setPageName(String s) {
        this.pageName = s;
    }

}
