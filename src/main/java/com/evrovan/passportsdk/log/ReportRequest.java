package com.evrovan.passportsdk.log;

import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.http.HttpRequest;

/**
 * A log upload to the passport server's report address; isPost sends it as a POST.
 */
public class ReportRequest extends HttpRequest {

    public boolean isPost;

    public ReportRequest(Context context, String url, IResponseUIListener listener) {
        super(context, url, METHOD_POST, 0, listener);
    }
}
