/*
 * A screen for tuning the night-mode color matrix. It shows the 20 entries of the current
 * NightModeFilter matrix in a 4x5 grid of text fields. Four seek bars set the red, green, blue and
 * overall scales as progress/100. A fifth seek bar writes one value into the three channel-offset
 * entries. Every change calls applyNightMode, which updates settings, reloads the grid from
 * getMatrix and clears the cached filter, so the next getColorFilter builds from the new values.
 */
package com.tencent.qqpinyin.night;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * The TextWatcher callbacks for the grid fields are all empty. The class's own seek-bar callbacks
 * serve only seekBar1; the four scale bars use their own anonymous listeners.
 */
public class NightModeSettingsActivity extends Activity implements TextWatcher, OnSeekBarChangeListener {
    private CheckBox firstCheckBox;
    private EditText firstEdit;
    private Button applyButton;
    private SeekBar seekBar;
    private EditText secondEdit;
    private CheckBox secondCheckBox;
    private CheckBox thirdCheckBox;

    private float[] matrixValues = null;
    private EditText thirdEdit;

    /**
     * Entries 4, 9 and 14 are the offset column of the red, green and blue rows.
     */
    private int[] sliderRows;

    /**
     * A slider value is progress - 150: progress 120 gives -30, the default offset, and progress 0
     * gives -150.
     */
    private int sliderOffset;

    private EditText[] lineEdits;

    public NightModeSettingsActivity() {
        // There are 20 fields, one for each entry of the 4 rows x 5 columns of the color matrix.
        this.lineEdits = new EditText[20];
        this.sliderRows = new int[]{4, 9, 14};
        this.sliderOffset = -150;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night_mode_settings_layout);
        // The order matters: initLineEdits must fill lineEdits before loadMatrixValues writes text
        // into them, or every element is still null.
        initLineEdits();
        loadMatrixValues();
        initCheckBoxesAndButton();
        initSeekBars();
    }

    private void initSeekBars() {
        SeekBar seekBar_r = (SeekBar) findViewById(R.id.seekBar_r);
        // toProgress maps a scale to a position, so 0.85 shows as 85. Setting progress from code
        // reports fromUser as false, so these calls do not trigger applyNightMode.
        seekBar_r.setProgress(toProgress(NightModeFilter.redScale));
        SeekBar seekBar_g = (SeekBar) findViewById(R.id.seekBar_g);
        seekBar_g.setProgress(toProgress(NightModeFilter.greenScale));
        SeekBar seekBar_b = (SeekBar) findViewById(R.id.seekBar_b);
        seekBar_b.setProgress(toProgress(NightModeFilter.blueScale));
        SeekBar seekBar_rgb = (SeekBar) findViewById(R.id.seekBar_rgb);
        seekBar_rgb.setProgress(toProgress(NightModeFilter.rgbScale));
        seekBar_r.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 85 becomes a scale of 0.85. The change takes effect because
                    // applyNightMode clears the cached filter.
                    NightModeFilter.redScale = ((float) progress) / 100.0f;
                    NightModeSettingsActivity.this.applyNightMode();
                }
            }
        });
        seekBar_g.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    NightModeFilter.greenScale = ((float) progress) / 100.0f;
                    NightModeSettingsActivity.this.applyNightMode();
                }
            }
        });
        seekBar_b.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    NightModeFilter.blueScale = ((float) progress) / 100.0f;
                    NightModeSettingsActivity.this.applyNightMode();
                }
            }
        });
        seekBar_rgb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // This follows the same pattern as the channel bars but sets the overall
                    // rgbScale.
                    NightModeFilter.rgbScale = ((float) progress) / 100.0f;
                    NightModeSettingsActivity.this.applyNightMode();
                }
            }
        });
    }

    private void initCheckBoxesAndButton() {
        this.firstEdit = (EditText) findViewById(R.id.editText2);
        this.firstCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        this.secondEdit = (EditText) findViewById(R.id.editText3);
        this.secondCheckBox = (CheckBox) findViewById(R.id.checkBox2);
        this.thirdEdit = (EditText) findViewById(R.id.editText4);
        this.thirdCheckBox = (CheckBox) findViewById(R.id.checkBox3);
        this.applyButton = (Button) findViewById(R.id.button4);
        this.firstCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        this.secondCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        this.thirdCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                parseFloatValue(NightModeSettingsActivity.this.firstEdit.getText());
                parseFloatValue(NightModeSettingsActivity.this.secondEdit.getText());
                parseFloatValue(NightModeSettingsActivity.this.thirdEdit.getText());
            }

            // Empty or non-numeric text prints a stack trace and gives 0.0 instead of throwing.
            private float parseFloatValue(Editable text) {
                try {
                    return Float.parseFloat(text.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return 0.0f;
                }
            }
        });
    }

    private void loadMatrixValues() {
        // getMatrix returns one of NightModeFilter's shared static arrays, not a copy, so
        // matrixValues is that array itself. Writing to it changes the live matrix.
        this.matrixValues = NightModeFilter.getMatrix();
        for (int i = 0; i < 20; i++) {
            // setText fires this activity's TextWatcher callbacks, but they do nothing.
            this.lineEdits[i].setText(String.valueOf(this.matrixValues[i]));
        }
    }

    private void initLineEdits() {
        this.lineEdits[0] = (EditText) findViewById(R.id.line1_editText1);
        this.lineEdits[1] = (EditText) findViewById(R.id.line1_editText2);
        this.lineEdits[2] = (EditText) findViewById(R.id.line1_editText3);
        this.lineEdits[3] = (EditText) findViewById(R.id.line1_editText4);
        this.lineEdits[4] = (EditText) findViewById(R.id.line1_editText5);
        this.lineEdits[5] = (EditText) findViewById(R.id.line2_editText1);
        this.lineEdits[6] = (EditText) findViewById(R.id.line2_editText2);
        this.lineEdits[7] = (EditText) findViewById(R.id.line2_editText3);
        this.lineEdits[8] = (EditText) findViewById(R.id.line2_editText4);
        this.lineEdits[9] = (EditText) findViewById(R.id.line2_editText5);
        this.lineEdits[10] = (EditText) findViewById(R.id.line3_editText1);
        this.lineEdits[11] = (EditText) findViewById(R.id.line3_editText2);
        this.lineEdits[12] = (EditText) findViewById(R.id.line3_editText3);
        this.lineEdits[13] = (EditText) findViewById(R.id.line3_editText4);
        this.lineEdits[14] = (EditText) findViewById(R.id.line3_editText5);
        this.lineEdits[15] = (EditText) findViewById(R.id.line4_editText1);
        this.lineEdits[16] = (EditText) findViewById(R.id.line4_editText2);
        this.lineEdits[17] = (EditText) findViewById(R.id.line4_editText3);
        this.lineEdits[18] = (EditText) findViewById(R.id.line4_editText4);
        this.lineEdits[19] = (EditText) findViewById(R.id.line4_editText5);

        for (EditText editText : this.lineEdits) {
            editText.addTextChangedListener(this);
        }

        this.seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // The offset slider reports to this activity's onProgressChanged, unlike the four scale
        // bars.
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    public void afterTextChanged(Editable s) {
    }

    /**
     * After updating the settings flags, it re-reads the matrix so the fields show whichever array
     * getMatrix now returns, and drops the cached filter so the keyboard tints with it.
     */
    public void applyNightMode() {
        // The settings calls run before the grid reload and the filter reset.
        SettingsManager.getInstance().setLFlag(true);
        SettingsManager.getInstance().markHandwritingActive();
        SettingsManager.getInstance().resetKeyboardState();
        loadMatrixValues();
        NightModeFilter.resetColorFilter();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // For example, progress 150 gives an offset of 0. The value goes both into the fields and
        // into matrixValues, which is the shared matrix array, so the filter rebuilt after
        // applyNightMode uses it. This callback does not check fromUser.
        int value = this.sliderOffset + progress;

        for (int rowIndex : this.sliderRows) {
            this.lineEdits[rowIndex].setText(String.valueOf(value));
            this.matrixValues[rowIndex] = (float) value;
        }

        applyNightMode();
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private int toProgress(float value) {
        // The cast truncates toward zero, so a scale of 0.855 gives progress 85.
        return (int) (100.0f * value);
    }
}
