/*
 * Turns a JSON recognition response into lists of candidate strings, with confidences, positions
 * and nmod values. The constructor's amount sets how many candidate groups can be kept, and each
 * group holds at most 5 entries. parse fills the instance from one response and returns it, so
 * calls can be chained after the constructor. Until parse runs, status is -65 and num is -10.
 */
package com.evrovan.speech.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecognitionResult {

    /**
     * Capacity of nums and confidences. parse caps the response's amount to this value.
     */
    int maxAmount;
    private int num;
    private String text;
    private int status;
    private String message;
    private int amount;
    private int[] nums;
    private double[][] confidences;

    private List<List<String>> results = new ArrayList<List<String>>();

    private ArrayList<Integer> positions;
    private ArrayList<Integer> nmods;
    private boolean cached;

    public RecognitionResult(int amount) {
        super();
        this.nums = new int[amount];
        // The second dimension is 5 because parse caps each group's entry count at 5.
        this.confidences = new double[amount][5];
        this.maxAmount = amount;
        this.status = -65;
        this.message = "";
        this.amount = 0;
        this.text = "";
        this.num = -10;
        this.cached = false;
        this.results = new ArrayList<List<String>>();
        this.positions = new ArrayList<Integer>();
        this.nmods = new ArrayList<Integer>();
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getAmount() {
        return amount;
    }

    public List<List<String>> getResults() {
        return results;
    }

    public String getText() {
        return text;
    }

    public int getNum() {
        return num;
    }

    public ArrayList<Integer> getPositions() {
        return positions;
    }

    public ArrayList<Integer> getNmods() {
        return nmods;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * status, message and amount must be present, or getInt/getString throws JSONException. text
     * and num are optional. A non-numeric num makes Integer.valueOf throw NumberFormatException
     * rather than JSONException.
     */
    public RecognitionResult parse(String result, boolean cached) throws JSONException {
        JSONObject resultJson = new JSONObject(result);
        status = resultJson.getInt("status");
        message = resultJson.getString("message");
        amount = resultJson.getInt("amount");
        text = resultJson.optString("text");
        String numStr = resultJson.optString("num");
        if (!TextUtils.isEmpty(numStr)) {
            num = Integer.valueOf(numStr);
        }
        this.cached = cached;
        StringBuilder builderLog = new StringBuilder();
        if (status > 0) {
            if (amount > 0) {
                // Content is read only when both status and amount are positive. Example: amount 3
                // with maxAmount 2 reads only the first two groups.
                JSONArray json = resultJson.getJSONArray("content");
                if (amount > maxAmount) {
                    amount = maxAmount;
                }
                try {
                    // throws when the content holds plain strings instead of objects
                    json.getJSONObject(0);
                    List<String> list = null;
                    for (int i = 0; i < amount; i++) {

                        list = new ArrayList<String>();
                        nums[i] = json.getJSONObject(i).getInt("num");

                        // Keeps j within the 5 confidence slots per group. Example: num 7 reads
                        // res and con indices 0 to 4 only.
                        if (nums[i] > 5) {
                            nums[i] = 5;
                        }
                        builderLog.append("\r\n" + i + " num:" + nums[i]);

                        for (int j = 0; j < nums[i]; j++) {
                            list.add(json.getJSONObject(i).getJSONArray("res").getString(j));
                            confidences[i][j] = json.getJSONObject(i).getJSONArray("con").getDouble(j);
                            builderLog.append("\r\n" + i + " " + j + " ==== res:" + json.getJSONObject(i).getJSONArray("res").getString(j) + "con:" + confidences[i][j]);
                        }
                        results.add(list);
                    }

                } catch (JSONException e) {
                    // Flat-string form: up to 5 strings become one group, amount becomes 1, and
                    // nums[0] is the count taken. Example: 8 strings give one group of 5.
                    List<String> list = new ArrayList<String>();
                    int j = 0;
                    int len = json.length();
                    int max = 5;
                    if (len <= max) {
                        max = len;
                    }
                    for (j = 0; j < max; j++) {
                        list.add(json.getString(j));
                        builderLog.append("\r\n" + j + " ==== " + json.getString(j));
                    }
                    results.add(list);
                    amount = 1;
                    nums[0] = max;
                }

            }
        }

        // pos and nmod are needed only when status exceeds 1 and num was given as zero or more.
        // optInt yields 0 for any index past an array's end. Example: num 3 with pos [4,9] stores
        // positions [4,9,0].
        if (status > 1) {
            if (num >= 0) {
                JSONArray posJson = resultJson.getJSONArray("pos");
                JSONArray nmodsJson = resultJson.getJSONArray("nmod");
                for (int i = 0; i < num; i++) {
                    positions.add(posJson.optInt(i));
                    nmods.add(nmodsJson.optInt(i));
                }

            }

        }

        return this;

    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();
        result.append("status:" + this.status + ","
                + "message:" + this.message + ","
                + "amount:" + this.amount + ","
                + "content:[");
        // Shows only the first candidate of each group.
        for (int i = 0; i < results.size(); i++) {

            List<String> list = results.get(i);
            if (list != null) {
                result.append(list.get(0) + " ");

            }
        }

        result.append("],"
                + "text:" + this.text + ","
                + "num:" + this.num + ","
                + "pos:[");

        if (this.positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                result.append(positions.get(i) + " ");
            }
        }

        result.append("],"
                + "nmod:[");

        if (this.nmods != null) {
            for (int i = 0; i < nmods.size(); i++) {
                result.append(nmods.get(i) + " ");
            }

        }
        result.append("]");
        return result.toString();
    }
}
