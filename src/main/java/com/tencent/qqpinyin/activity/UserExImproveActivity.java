/*
 * Shows one checkbox for taking part in the user-experience plan and saves its state to
 * SettingsManager. The starting value comes from the "isParticipate" intent extra when any extras
 * exist, and otherwise from the stored setting. Tapping the row flips the participate field and
 * the checkbox together, and onResume puts the checkbox back to that field. onPause,
 * onSaveInstanceState and onDestroy each save the checkbox's checked state.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * 用户体验改进计划界面
 *
 */
public class UserExImproveActivity extends CustomTitleBarActivity {
    
    private CheckBox participateCheckBox = null;
    private View participateLayout = null;
    
    private boolean participate = false;
    private SettingsManager settings = SettingsManager.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_user_experience_improve_plan_title);
        setContentView(R.layout.user_experience);
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the checkbox from participate, the value set in initViews and flipped by row
        // clicks.
        if (null != participateCheckBox) {
            participateCheckBox.setChecked(participate);
        }
    }
    
    @Override
    protected void onPause() {
        // The checkbox's state is saved, not the participate field.
        settings.setParticipateUserExperience(participateCheckBox.isChecked());
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        settings.setParticipateUserExperience(participateCheckBox.isChecked());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        settings.setParticipateUserExperience(participateCheckBox.isChecked());
        super.onDestroy();
    }
    
    private void initViews() {
        final Bundle extras = getIntent().getExtras();
        // If extras exist but hold no "isParticipate" key, getBoolean returns false and the stored
        // setting is not consulted.
        if (null != extras) {
            participate = extras.getBoolean("isParticipate");
        } else {
            participate = settings.isParticipateUserExperience();
        }
        
        participateCheckBox = (CheckBox)findViewById(R.id.participateCb);
        participateLayout = findViewById(R.id.participateLl);
        // Clicks on the enclosing layout drive the toggle and keep participate and the checkbox in
        // step.
        participateLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                participate = !participate;
                if (null != participateCheckBox) {
                    participateCheckBox.setChecked(participate);
                }
            }
        });
        
    }
    
    @Override
    public void onUserInteraction() {
    	SilentCallMonitor.onUserInteraction();
    	super.onUserInteraction();
    }
}
