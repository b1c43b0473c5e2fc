package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Invisible trampoline: the keyboard, which runs outside any task, starts this activity in a
 * new task, and it opens the given link (another app's deep link or a web page) from there and
 * closes.
 */
public class EmptyActivity extends Activity {

    private static final String EXTRA_URI = "uri";

    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, uri);
            view.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
