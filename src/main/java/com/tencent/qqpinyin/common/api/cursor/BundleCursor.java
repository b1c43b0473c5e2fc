package com.tencent.qqpinyin.common.api.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * A row-less cursor that carries a content provider's answer in its extras Bundle.
 */
public class BundleCursor extends MatrixCursor {

    private Bundle mBundle;

    public BundleCursor(Bundle bundle) {
        super(new String[0], 0);
        mBundle = bundle;
    }

    @Override
    public Bundle getExtras() {
        return mBundle;
    }

    /** Replaces the extras with the given Bundle and hands it back. */
    @Override
    public Bundle respond(Bundle extras) {
        mBundle = extras;
        return mBundle;
    }
}
