/*
 * Builds the query string sent to the cloud word server and packs the cloud candidate words held
 * by IMProxy into a Bundle for the caller. buildQueryParams gets the device id through
 * getDeviceId, which reads the IMEI from DeviceProfile and falls back to an empty string when a
 * SecurityException is thrown. collectCloudWords reads two lists that run side by side, the words
 * and their correction flags. It reports its result under the keys "o", "ret" and "ori".
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.DeviceProfile;

import java.util.List;

public class CloudWordFetcher {
    public final String cloudUrl = "https://cloud.ime.example/cloud_android.php";  // cloud word server

    private final String hKey = "h";
    private final String vKey = "v";

    private static String cachedDeviceId = null;

    private Context context = null;

    public CloudWordFetcher(Context context)
    {
        this.context = context;
    }

    public String buildQueryParams()
    {
        String params = "";

        String imei = getDeviceId();
        String version = SettingsManager.getInstance().getSoftVersionName();

        // The result has the form "h=<imei>&v=<version>", for example "h=123&v=8.0". Both values
        // are appended as they are.
        params += hKey + "=" + imei;
        params += "&";
        params += vKey + "=" + version;

        return params;
    }

    public Bundle collectCloudWords(String originWord) {
        Bundle result = new Bundle();

        try {
            List<CharSequence> cloudWord = IMProxy.GetInstance().getCloudWord();
            List<Boolean> cloudCorrect= IMProxy.GetInstance().getCloudCorrect();
            int count = cloudWord.size();
            int correctSize = cloudCorrect.size();
            if (count > 0) {
                String[] cloudWords = new String[count];

                for (int i = 0; i < count; ++i) {
                    String word = cloudWord.get(i).toString();
                    // Flags are matched to words by index, so a word past the end of the flag list
                    // is kept unchanged. For example, with 3 words and 2 flags the third word is
                    // not passed to removeMispronounceTips.
                    if (correctSize > i && cloudCorrect.get(i)) {
                        word = IMAdaptSogou.getInstance().removeMispronounceTips(word);
                    }
                    cloudWords[i] = word;
                }

                // "ret" is 0 only when at least one word was read. An empty list or any exception
                // gives "ret" -1, with no "o" or "ori" entries.
                result.putStringArray("o", cloudWords);
                result.putInt("ret", 0);
                result.putString("ori", originWord);
            } else {
                result.putInt("ret", -1);
            }
        } catch (Exception e) {
            result.putInt("ret", -1);
            e.printStackTrace();
        }

        return result;
    }

    private String getDeviceId() {
        String deviceId;

        try {
            // String concatenation turns a null IMEI into the text "null" rather than an empty
            // string.
            deviceId = "" + DeviceProfile.Holder.get(context).getImei();
        } catch (SecurityException e) {
            e.printStackTrace();
            deviceId = "";
        }

        return deviceId;
    }
}
