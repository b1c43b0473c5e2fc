/*
 * Shows the end screen of a report, with one button back to the skin store. The root layout is
 * scaled and the button gets a rounded, two-colour blue background in onViewCreated. Its click
 * listener is attached in onActivityCreated. Clicking the button calls onBackToStore on the host
 * activity.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class SkinDIYReportResultFragment extends BaseFragment implements View.OnClickListener {


    private SkinDIYReportListFragment.ReportActionListener reportListener;

    private TextView backButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reportListener = (SkinDIYReportListFragment.ReportActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Scaling is not applied here but to the root layout in onViewCreated.
        return inflater.inflate(R.layout.fragment_skin_diy_report_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = $(view, R.id.ll_skin_report_result_root);
        AutoLayoutResolver.applyScaled(rootView);

        backButton = $(view, R.id.tv_back_skin_store);
        // The corner radius follows the scaled height of 6, so the rounding scales with the rest
        // of the layout.
        float radius = AutoLayoutResolver.scaleHeight(6.0F);
        // Builds the selector from two rounded rectangles with the same radius, the lighter blue
        // given first and the darker second.
        StateListDrawable drawable = DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRect(0xFF3399FF, radius),
                DrawableFactory.createRoundedRect(0xFF2E89E5, radius));
        DeprecatedViewHelper.setBackground(backButton, drawable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and the id check keeps any other
        // view from triggering the callback.
        if (v.getId() == R.id.tv_back_skin_store) {
            if (reportListener != null) {
                reportListener.onBackToStore();
            }
        }
    }

}
