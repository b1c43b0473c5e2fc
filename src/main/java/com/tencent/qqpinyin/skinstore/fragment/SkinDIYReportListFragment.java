/*
 * Builds the list of report reasons from a string array and lets the user pick one. Each entry
 * becomes a Pair of a style code and its text. The style code is also the RecyclerView view type,
 * which chooses either a selectable row layout or a title layout. Only selectable rows carry their
 * Pair as a tag and get a click listener, and a click passes that Pair to the host activity
 * through ReportActionListener. The content and result fragments call back into the same
 * interface.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinDIYReportListFragment extends BaseFragment {

    /**
     * Implemented by the host activity; each report fragment casts its activity to it in onAttach.
     */
    public interface ReportActionListener {
        /**
         * first is the style code, which is 0 for every clickable row, and second is the reason
         * text.
         */
        void onReasonSelected(Pair<Integer, String> reason);

        void onBackToStore();

        /**
         * Receives the description length from the content fragment, starting at 0.
         */
        void onTextLengthChanged(int length);

    }

    private RecyclerView recyclerView;

    private View.OnClickListener itemClickListener;

    private ReportActionListener reportListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reportListener = (ReportActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_diy_report_list, container, false);
        AutoLayoutResolver.applyScaled(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = $(view, R.id.rv_skin_diy_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // convert sets the tag only on style 0 rows, so a view without a tag does nothing.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                Pair<Integer, String> pair = (Pair<Integer, String>) v.getTag();
                if (pair != null) {
                    reportListener.onReasonSelected(pair);
                }
            }
        };

        BaseRecyclerAdapter<Pair<Integer, String>> adapter = new BaseRecyclerAdapter<Pair<Integer, String>>() {

            @Override
            public int getLayoutId(int viewType) {
                // View type 0 uses the row layout; types 1 and 2 both use the title layout.
                return viewType == 0 ? R.layout.item_skin_diy_report_content : R.layout.item_skin_diy_report_title;
            }

            @Override
            public int getItemViewType(int position) {
                Pair<Integer, String> pair = getItem(position);
                // The style code is returned unchanged as the view type.
                return pair.first;
            }

            @Override
            public void convert(CommonViewHolder holder, Pair<Integer, String> item, int position) {
                AutoLayoutResolver.applyScaled(holder.getItemView());
                if (item.first == 0) {
                    TextView reportNameView = (TextView) holder.findView(R.id.tv_skin_diy_report_name);
                    // The background is a selector built from plain white and from black at alpha
                    // 0x1A composited over white.
                    DeprecatedViewHelper.setBackground(reportNameView, ColorBlendUtils.createSelectorFromColors(0xFFFFFFFF,
                            ColorBlendUtils.compositeOver(0xFFFFFFFF, 0x1A000000)));

                    // Hides the divider on the last selectable row, which sits just before the
                    // closing title. With five entries the rows are positions 1 to 3, and position
                    // 3 equals 5 - 2, so it loses its line.
                    holder.setVisible(R.id.v_skin_diy_report_line, position != getItemCount() - 2);
                    reportNameView.setTag(item);
                    reportNameView.setOnClickListener(itemClickListener);
                }
                // Runs for every view type, so titles also get their text through the same view
                // id.
                holder.setText(R.id.tv_skin_diy_report_name, item.second);
            }
        };
        recyclerView.setAdapter(adapter);
        String[] reasons = getResources().getStringArray(R.array.skin_diy_report_list);
        List<Pair<Integer, String>> reasonList = new ArrayList<>();
        // An empty or missing array leaves the list empty.
        if (reasons != null && reasons.length > 0) {
            int index = 0;
            for (String str : reasons) {
                // the first and last entries use the title layout, the others are selectable reasons
                int style;
                if (index == 0) {
                    style = 1;
                } else if (index == reasons.length - 1) {
                    style = 2;
                } else {
                    style = 0;
                }
                // Each entry is stored with its style code, in array order.
                reasonList.add(Pair.create(style, str));
                index++;
            }
        }
        adapter.setData(reasonList);
    }

}
