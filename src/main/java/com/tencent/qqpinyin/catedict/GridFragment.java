/*
 * Fragment that builds its view in code: a ScrollView holding a TextView with fixed placeholder
 * text and 4 dp padding on each side. With no container it returns null and shows nothing; the
 * resume and pause overrides only call the superclass.
 */
package com.tencent.qqpinyin.catedict;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class GridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without a container the fragment has no UI and returns null.
        if (container != null) {
            ScrollView scrollContainer = new ScrollView(getActivity());
            TextView textView = new TextView(getActivity());
            // applyDimension turns 4 dp into pixels for the screen density, e.g. 8 px at a density
            // of 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity()
                    .getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            view = scrollContainer;
            scrollContainer.addView(textView);
            textView.setText("to be integrated with other component");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
