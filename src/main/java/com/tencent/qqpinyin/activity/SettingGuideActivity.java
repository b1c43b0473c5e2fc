/*
 * Shows the setting guide screen and, when it is created, wires its three buttons to click
 * listeners that are each built with this activity.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.tencent.qqpinyin.R;

public class SettingGuideActivity extends Activity {

    private Button knowButton = null;
    private Button selectButton = null;
    private Button changeButton = null;

    /**
     * Set to this activity in onCreate, so it stays null until then.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingguide);

        context = this;

        knowButton = (Button) findViewById(R.id.btn_know);
        selectButton = (Button) findViewById(R.id.btn_select);
        changeButton = (Button) findViewById(R.id.btn_change);

        // A button missing from the layout comes back null from findViewById and is skipped
        // without a listener.
        if (selectButton != null) {
            selectButton.setOnClickListener(new SelectClickListener(this));
        }

        if (changeButton != null) {
            changeButton.setOnClickListener(new ChangeClickListener(this));
        }
        if (knowButton != null) {
            knowButton.setOnClickListener(new KnowClickListener(this));
        }
    }
}
