/*
 * Builds AlertDialog variants through the builder-style methods of BaseCustomDialog: a wrapper
 * around a caller's view, a checkbox list for multiple choice, a single-choice list and a plain
 * message. A type code decides which OK and Cancel buttons appear. The dialog itself listens to
 * buttons and list choices, recording the last click in mSingleChoise and checkbox states in
 * mMultiChoises, which callers read back with GetChoise and GetMultiChoise. show either defers to
 * the base class or, after setPareView, creates the dialog once and ties its window to that view's
 * window token.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

public class QAlertDialog extends BaseCustomDialog implements DialogInterface.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener, AdapterView.OnItemSelectedListener {
    private Context mContext;
    private View mInsertView;
    /**
     * Written by every onClick and onItemSelected call, so it holds whichever came last: a list
     * position, or a negative DialogInterface button constant from OK or Cancel.
     */
    private int mSingleChoise;
    /**
     * Holds the caller's own array, not a copy, so checkbox changes are visible in the array the
     * caller passed in.
     */
    private boolean[] mMultiChoises;
    private CheckBox[] mCheckBoxs;
    private SettingsManager mConfigSetting;
    private AlertDialog alertDialog;
    private View mPareView = null;

    public QAlertDialog(Context context) {
        super(context);
    }

    /**
     * type 1 adds OK, type 2 adds OK and Cancel, type 3 adds Cancel only; any other value adds no
     * buttons. Only this constructor sets mInsertView, which the input-text methods cast to
     * TextView.
     */
    public QAlertDialog(Context context, String title, View insertView, int type) {
        super(context);
        this.mContext = context;
        this.mInsertView = insertView;
        setView(this.mInsertView);
        if (title != null) {
            setTitle(title);
        }
        if (type == 1)    //have ok button
        {
            setPositiveButton(this.mContext.getString(R.string.ok), this);
        }
        if (type == 2)    //have ok cancel button
        {
            setPositiveButton(mContext.getString(R.string.ok), this);
            setNegativeButton(mContext.getString(R.string.cancel), this);
        }
        if (type == 3) {
            setNegativeButton(mContext.getString(R.string.cancel), this);
        }
    }

    /**
     * selectItem is a string-array resource id; one checkbox is built per label, so multiChoise
     * needs at least as many entries as the array has labels.
     */
    public QAlertDialog(Context context, String title, int selectItem, boolean[] multiChoise,
                        boolean isCanEmpty) {
        super(context);
        this.mConfigSetting = SettingsManager.getInstance();
        this.mContext = context;
        setTitle(title);

        this.mMultiChoises = multiChoise;
        LinearLayout.LayoutParams fillParent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        LayoutInflater inf = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView scrollView = (ScrollView) inf.inflate(R.layout.scroll_linear, null);
        LinearLayout layout = (LinearLayout) scrollView.findViewById(R.id.container);

        String[] labels = context.getResources().getStringArray(selectItem);
        int size = labels.length;
        mCheckBoxs = new CheckBox[size];
        for (int i = 0; i < size; i++) {
            mCheckBoxs[i] = new CheckBox(context);
            mCheckBoxs[i].setText(labels[i]);
            mCheckBoxs[i].setChecked(multiChoise[i]);
            mCheckBoxs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts the boxes still checked and finds the index of the box that changed.
                    CheckBox box = (CheckBox) buttonView;
                    int size = mCheckBoxs.length;
                    int index = -1;
                    int cur = 0;
                    for (int i = 0; i < size; i++) {
                        if (mCheckBoxs[i].isChecked()) {
                            cur++;
                        }
                        if (mCheckBoxs[i].equals(box))
                            index = i;
                    }
                    if (index >= 0) {
                        mMultiChoises[index] = isChecked;
                    }

                    // When the list may not be empty and this change left no box checked, the box
                    // just cleared is checked again. That setChecked call re-enters this listener,
                    // which then counts one checked box and records true.
                    if (!isCanEmpty && cur == 0) {
                        mMultiChoises[index] = true;
                        mCheckBoxs[index].setChecked(true);
                    }
                }
            });
            layout.addView(mCheckBoxs[i], fillParent);
        }

        setView(scrollView);
        setPositiveButton(this.mContext.getString(R.string.ok), this);
        setNegativeButton(mContext.getString(R.string.cancel), this);
    }

    public QAlertDialog(Context context, String title, int selectItem) {
        super(context);
        this.mContext = context;
        setTitle(title);
        // Item 0 starts checked, and item clicks go to onClick, which stores the position in
        // mSingleChoise.
        setSingleChoiceItems(selectItem, 0, this);
        setPositiveButton(this.mContext.getString(R.string.ok), this);
        setNegativeButton(this.mContext.getString(R.string.cancel), this);
    }

    public QAlertDialog(Context context, String title, String message, int type) {
        super(context);
        this.mContext = context;
        this.mSingleChoise = 0;
        setTitle(title);
        setMessage(message);
        if (type == 1)    //have ok button
        {
            setPositiveButton(this.mContext.getString(R.string.ok), this);
        }
        if (type == 2)    //have ok cancel button
        {
            setPositiveButton(mContext.getString(R.string.ok), this);
            setNegativeButton(mContext.getString(R.string.cancel), this);
        }
    }

    /**
     * Shared by list items and buttons, since every constructor registers this dialog as the
     * listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        mSingleChoise = which;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        mSingleChoise = arg2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    //return the choise selected
    public int GetChoise() {
        return mSingleChoise;
    }

    /**
     * The listener argument is not passed on; clicks go to this dialog's onClick, as in the other
     * constructors.
     */
    public AlertDialog.Builder setSuperSingleChoiceItems(CharSequence[] items, int checkedItem,
                                                         DialogInterface.OnClickListener listener) {
        return super.setSingleChoiceItems(items, checkedItem, this);
    }

    //return the text of the inserted view, which must be a TextView
    public String GetInputText() {
        TextView view = (TextView) mInsertView;
        return view.getText().toString();
    }

    public void setInputText(String text) {
        TextView view = (TextView) mInsertView;
        view.setText(text);
    }

    public void setInputTextSelected(boolean selected) {
        TextView view = (TextView) mInsertView;
        view.setSelectAllOnFocus(selected);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        mMultiChoises[which] = isChecked;
    }

    public boolean[] GetMultiChoise() {
        return mMultiChoises;
    }

    /**
     * Creates the AlertDialog at most once and returns the cached instance on later calls; show
     * reuses the same cache.
     */
    public AlertDialog createAlertDialog() {
        if (null == alertDialog) {
            alertDialog = create();
        }
        return alertDialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog alertDialog = null;
        try {
            if (mPareView == null) {
                return super.show();
            } else {
                if (null == this.alertDialog) {
                    this.alertDialog = create();
                }
                alertDialog = this.alertDialog;
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The token comes from the parent view, so the dialog window is attached to the
                // window that view belongs to.
                lp.token = mPareView.getWindowToken();
                lp.type = 1003;
                window.setAttributes(lp);
                window.addFlags(131072);
                alertDialog.show();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void setPareView(View view) {
        mPareView = view;
    }

}
