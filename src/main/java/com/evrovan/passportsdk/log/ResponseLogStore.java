package com.evrovan.passportsdk.log;

import android.content.Context;

/**
 * Passport server answers: interface, timing and codes of each request.
 */
public class ResponseLogStore extends LogStore {

    public ResponseLogStore(Context context) {
        super(context, "response_log");
    }
}
