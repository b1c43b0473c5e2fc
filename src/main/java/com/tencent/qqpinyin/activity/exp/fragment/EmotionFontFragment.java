/*
 * Shows a grid of word-cloud fonts supplied in the "fonts" argument, marks the current one and
 * reports a newly picked font id to the host activity. onCreate reads the list and "fontId".
 * onActivityCreated sets each item's selected flag and binds its image, background and title.
 * onItemClick moves the selection and calls onExpressionShown with the font's id. The host must
 * implement EmotionWordFragment.WordPickListener.
 */
package com.tencent.qqpinyin.activity.exp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class EmotionFontFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Taken from the arguments; the items' selected flags are changed in place.
     */
    private ArrayList<DouTuManager.WordCloudFontItem> fonts;
    private GridView gridView;
    /**
     * -1 means no font is chosen yet, in which case the first font is selected.
     */
    private int fontId;
    private EmotionWordFragment.WordPickListener listener;
    private QuickAdapter<DouTuManager.WordCloudFontItem> adapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // WordPickListener.
        listener = (EmotionWordFragment.WordPickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fonts = getArguments().getParcelableArrayList("fonts");
        fontId = getArguments().getInt("fontId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_font, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = $(view, R.id.gv_content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        int index = 0;
        for (DouTuManager.WordCloudFontItem item : fonts) {
            // With fontId -1, only index 0 is selected. Otherwise every item whose id equals
            // fontId is selected, and if none match, nothing is.
            if (fontId == -1) {
                item.selected = index == 0;
            } else {
                item.selected = item.id == fontId;
            }
            index++;
        }
        adapter = new QuickAdapter<DouTuManager.WordCloudFontItem>(activity, R.layout.item_emotion_font, fonts) {
            @Override
            protected void convert(AdapterHelper helper, DouTuManager.WordCloudFontItem item, int position) {
                bindItem(helper, item, position);
            }

            protected void bindItem(AdapterHelper holder, DouTuManager.WordCloudFontItem item, int position) {
                holder.loadImage(
                        R.id.iv_font_img,
                        item.picUrl,
                        R.drawable.picture_loading_word_cloud,
                        R.drawable.picture_loading_word_cloud
                );
                // Selection is shown through the image background: the checked frame for the
                // selected font and a plain spacer for the others.
                holder.setBackgroundRes(R.id.iv_font_img, item.selected ? R.drawable.ic_emotion_font_checked : R.drawable.ic_font_space);
                holder.setText(R.id.tv_font_title, item.name);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is ignored with a toast when the network is down or the host is still generating
        // a picture.
        if (!DictConfigClient.isNetworkAvailable(getActivity())) {
            showToast(R.string.exp_search_net_error);
            return;
        }
        if (listener.isPicGenerating()) {
            showToast(R.string.exp_pic_generate_tips);
            return;
        }
        DouTuManager.WordCloudFontItem item = (DouTuManager.WordCloudFontItem) parent.getAdapter().getItem(position);
        if (item != null) {
            int index = 0;
            List<DouTuManager.WordCloudFontItem> data = adapter.getData();
            // Leaves only the clicked position selected.
            for (DouTuManager.WordCloudFontItem cloudFontItem : data) {
                cloudFontItem.selected = index == position;
                index++;
            }
            // Reports the font's id, not its grid position.
            listener.onExpressionShown(item.id);
            adapter.notifyDataSetChanged();
        }
    }
}
