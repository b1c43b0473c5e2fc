package com.evrovan.passportsdk.log;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's network traffic, for the netflow log.
 */
public class NetFlowManager {

    private static NetFlowManager instance;

    private NetFlowManager() {
    }

    public static synchronized NetFlowManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetFlowManager();
        }
        return instance;
    }

    /**
     * Bytes received ("rx") and sent ("tx") by this app since boot; -1 where the device does not
     * count them.
     */
    public JSONObject getNetFlow() {
        JSONObject flow = new JSONObject();
        int uid = Process.myUid();
        try {
            flow.put("rx", TrafficStats.getUidRxBytes(uid));
            flow.put("tx", TrafficStats.getUidTxBytes(uid));
        } catch (JSONException ignored) {
        }
        return flow;
    }
}
