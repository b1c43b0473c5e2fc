package com.tencent.qqpinyin.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.qqpinyin.share.api.ShareApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareMgrImplTest {

    /** A text-only QQ share through the router's share api reaches QQ, here missing, and the caller hears so. */
    @Test
    public void textShareToQQReportsTheMissingApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle text = new Bundle();
        text.putInt("req_type", 1);
        text.putString("title", "Weekend plans");
        text.putString("summary", "Weekend plans");
        text.putString("targetUrl", "https://share.example/p");
        final List<Integer> failures = new ArrayList<>();
        ShareApi.ShareManager.getInstance().shareToQQ(activity, text, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                failures.add(errCode);
            }
        });
        assertEquals(1, failures.size());
    }
}
