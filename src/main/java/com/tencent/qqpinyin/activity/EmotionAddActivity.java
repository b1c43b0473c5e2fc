/*
 * Provides a screen for writing a short text emotion and saving it to the favourites provider. A
 * text watcher recomputes the remaining count on every edit, recolours the counter and turns the
 * save action on or off, so the save handler can rely on the text being 1 to 140 characters long.
 * Save inserts one row through the content resolver and closes the screen, while cancel just
 * closes it. The soft keyboard is requested with a short delay after creation.
 */
package com.tencent.qqpinyin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.YanFavoriteProvider;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

public class EmotionAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Accent colour for an enabled save action; the three colours below serve the disabled save
     * action, a normal counter and an over-limit counter.
     */
    private static final int colorAccent = Color.parseColor("#3399ff"); //#ff3399ff
    private static final int colorDisabled = Color.parseColor("#d3d3d3"); //#ffd3d3d3
    private static final int colorCount = Color.parseColor("#b3b3b3"); //#ffb3b3b3
    private static final int colorOverLimit = Color.parseColor("#ff5e5e");//#ffff5e5e

    private EditText editContent;
    private TextView countView;
    private TextView cancelView;
    private TextView saveView;
    private TextWatcher textWatcher;
    /**
     * Set by the text watcher to 140 minus the current length, so it goes negative once the text
     * is too long.
     */
    private int remainingCount;

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_add);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        editContent = (EditText) $(R.id.et_content);
        countView = (TextView) $(R.id.tv_count);
        cancelView = (TextView) $(R.id.tv_cancel);
        saveView = (TextView) $(R.id.tv_save);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // Save starts disabled because no text has been entered and the watcher has not yet run.
        saveView.setEnabled(false);
        saveView.setTextColor(colorDisabled);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxCount = 140;

                // Example: 150 characters give -10, which shows in the over-limit colour and
                // disables save; an empty field gives 140.
                remainingCount = maxCount - s.length();

                boolean canCount = remainingCount >= 0;
                int color = canCount ? colorCount : colorOverLimit;
                countView.setText(String.valueOf(remainingCount));
                countView.setTextColor(color);

                // Save is enabled only for 1 to 140 characters; an empty field (140 remaining) and
                // over-long text (negative) both disable it, while whitespace-only text still
                // counts.
                boolean canSave = remainingCount >= 0 && remainingCount < 140;
                color = canSave ? colorAccent : colorDisabled;
                saveView.setEnabled(canSave);
                saveView.setTextColor(color);
            }
        };
        editContent.addTextChangedListener(textWatcher);

        // The keyboard request waits 200 ms instead of running straight away in onCreate, giving
        // the edit field time to be laid out and able to take input.
        editContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editContent, 0);
            }
        },200);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                // The text is stored exactly as typed, without trimming, before the screen closes.
                saveEmotion(editContent.getText().toString());
                finish();
                break;

            default:
                break;
        }
    }

    private void saveEmotion(String content) {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The column name must match the one the favourites provider expects for the emotion text.
        contentValues.put("yan_content",content);
        resolver.insert(YanFavoriteProvider.CONTENT_URI,contentValues);
    }

    @Override
    protected void onDestroy() {
        // The watcher is detached before the base class tears the activity down.
        if (textWatcher != null)
            editContent.removeTextChangedListener(textWatcher);

        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, EmotionAddActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context; CLEAR_TOP reuses an
        // existing instance in the task and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
