package com.evrovan.passportsdk.log;

import android.content.Context;

/**
 * Product events: the page and event id of each SDK screen step.
 */
public class ProductLogStore extends LogStore {

    public ProductLogStore(Context context) {
        super(context, "product_log");
    }
}
