/*
 * Shows the chosen report reason above a text box, counts the characters typed and returns the
 * reason, its id and the text as a Bundle. The id and reason name come from the fragment arguments
 * in onCreate. Views are found in onViewCreated, and the text watcher and keyboard setup run later
 * in onActivityCreated, so descInput already exists when they use it. Every length change goes to
 * the host activity, which must implement ReportActionListener. The keyboard is hidden whenever
 * the fragment pauses.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class SkinDIYReportContentFragment extends BaseFragment {

    /**
     * The host activity is cast to this type in onAttach, so a host that does not implement the
     * interface throws ClassCastException there.
     */
    private SkinDIYReportListFragment.ReportActionListener listener;

    /**
     * Without arguments the id stays 0 and reasonName stays null.
     */
    private int id;
    private String reasonName;


    private EditText descInput;

    private TextView numberView;

    private InputMethodManager inputMethodManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SkinDIYReportListFragment.ReportActionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
            reasonName = bundle.getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_diy_report_content, container, false);
        AutoLayoutResolver.applyScaled(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView reportReasonView = $(view, R.id.tv_skin_diy_report_reason);
        reportReasonView.setText(reasonName);
        descInput = $(view, R.id.et_skin_diy_report_content);
        numberView = $(view, R.id.tv_skin_report_number);
    }


    /**
     * Reads descInput, so call it only after onViewCreated. The reason arrives under the key
     * "name" but is returned under "reason".
     */
    public Bundle collectData() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("reason", reasonName);
        String desc = descInput.getText().toString();
        bundle.putString("desc", desc);
        return bundle;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (listener != null) {
            // Reports an empty text first, so the host starts from length 0 before any typing.
            listener.onTextLengthChanged(0);
        }

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                int length = s.length();
                // Above 300 characters the count turns red, otherwise it is grey. For example, 301
                // characters shows "301" in red and 300 shows "300" in grey.
                int color = length > 300 ? 0xFFF03939 : 0xFF969CA6;
                numberView.setTextColor(color);
                // An empty box shows no count at all rather than "0".
                if (length == 0) {
                    numberView.setText("");
                } else {
                    numberView.setText(String.valueOf(length));
                }
                if (listener != null) {
                    listener.onTextLengthChanged(length);
                }
            }
        };
        descInput.addTextChangedListener(watcher);

        descInput.setFocusable(true);
        descInput.requestFocus();
        Runnable showSoftRunnable = new Runnable() {

            @Override
            public void run() {
                inputMethodManager.showSoftInput(descInput, 0);
            }
        };
        // The keyboard request runs 200 ms later on descInput's handler, after focus has already
        // been requested.
        descInput.postDelayed(showSoftRunnable, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground.
        hideKeyboard();
    }

    /**
     * Needs descInput's window token and the manager set in onActivityCreated, so it works only
     * after both exist.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(descInput.getWindowToken(), 0);
    }

}
