package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.settings.ConfigSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's typing figures: today's words (the account's figure plus the words typed
 * here since it was fetched, as the keyboard's "my" board counts them), the totals on the phone
 * and on the PC, and the words of each of the last days that this device kept.
 */
@RouterSchema("user://StatisticsWordsActivity")
public class StatisticsWordsActivity extends CustomTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_words);
        setTitle(R.string.statistics_words_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WordStatistics statistics = WordStatistics.getInstance();
        // In a process where the keyboard has not counted yet, the counts come from its file.
        if (statistics.isCountEmpty()) {
            statistics.loadFromFile();
        }
        User user = ConfigSetting.getInstance().getUser();
        int today = statistics.getTodayCount() + (user == null ? 0 : parseCount(user.getTodayInputWords()));
        ((TextView) findViewById(R.id.tv_statistics_today)).setText(
                getString(R.string.mine_my_words, String.valueOf(today)));
        ((TextView) findViewById(R.id.tv_statistics_total)).setText(getString(R.string.statistics_words_total,
                String.valueOf(user == null ? 0 : parseCount(user.getTotalInputWords()))));
        ((TextView) findViewById(R.id.tv_statistics_pc)).setText(getString(R.string.statistics_words_pc,
                String.valueOf(user == null ? 0 : parseCount(user.getTodayPcInputWords())),
                String.valueOf(user == null ? 0 : parseCount(user.getTotalPcInputWords()))));
        ((ListView) findViewById(R.id.lv_statistics_days)).setAdapter(new SimpleAdapter(this,
                days(statistics.toJsonString()), android.R.layout.simple_list_item_2,
                new String[]{"date", "words"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** The kept days, newest first, from WordStatistics' [{"date","words"}] list. */
    static List<Map<String, String>> days(String json) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject day = array.getJSONObject(i);
                Map<String, String> row = new HashMap<String, String>();
                row.put("date", day.optString("date"));
                row.put("words", String.valueOf(day.optInt("words")));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /** The account keeps its figures as text; an empty or non-numeric one counts as 0. */
    static int parseCount(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
