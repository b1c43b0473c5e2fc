/*
 * Shows a list of words taken from the fragment arguments and marks at most one of them with a
 * check image. Taps are passed to the host activity through WordPickListener. onCreate reads the
 * comma-separated word string and the preselected word, and onActivityCreated turns them into the
 * adapter's list and the starting selectedIndex. onItemClick and selectWord both change
 * selectedIndex and then refresh the adapter, so bindItem redraws the mark.
 */
package com.tencent.qqpinyin.activity.exp.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionWordFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private WordPickListener listener;
    private String allWords;
    private String selectedWord;

    private ListView wordList;
    private QuickAdapter<String> wordAdapter; // 关键词列表数据适配器
    /**
     * -1 means no row shows the check mark.
     */
    private int selectedIndex; // 选中item下标

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement WordPickListener.
        listener = (WordPickListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments bundle, so the fragment must be created with
        // arguments set.
        allWords = getArguments().getString("words");
        selectedWord = getArguments().getString("word");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion_word, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wordList = $(view, R.id.lv_word_content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 根据传过来的词构建 List 集合
        FragmentActivity activity = getActivity();
        List<String> words = new ArrayList<>();
        if (!TextUtils.isEmpty(allWords)) {
            if (allWords.contains(",")) {
                // Example: "a,b,c" gives [a, b, c]. split drops trailing empty strings, so "a,b,"
                // gives [a, b]. The list from Arrays.asList is fixed-size.
                words = Arrays.asList(allWords.split(",")); // 逗号分隔的词转化为List集合
            } else {
                words.add(allWords);
            }
            if (TextUtils.isEmpty(selectedWord)) { // 未指定选中词时不选中任何一项
                selectedIndex = -1;
            } else {
                // indexOf returns -1 when the word is not in the list, so no row is marked. With
                // "a,b,c" and "b" the index is 1.
                selectedIndex = words.indexOf(selectedWord); // 对应词在集合里的下标
            }
        }

        // 注意这里的 context 是适配器自身的 context
        wordAdapter = new QuickAdapter<String>(activity, R.layout.item_emotion_text, words) {
            @Override
            protected void convert(AdapterHelper helper, String item, int position) {
                bindItem(helper, item, position);
            }

            // 使用 AdapterHelper 辅助类设置 item 的文字和选中标记
            protected void bindItem(AdapterHelper helper, String item, int position) {
                helper.setText(R.id.tv_emtion_text, item);
                // Only the row whose position equals selectedIndex gets the tinted check drawable.
                // Every other row gets null, which clears a mark left over from an earlier
                // selection.
                helper.setImageDrawable(R.id.iv_emotion_checked, selectedIndex == helper.getPosition() ? BitmapHelper.createResourceDrawable(context, R.drawable.ic_face_checked_mark, Color.parseColor("#ff6a92f4")) : null);
            }
        };
        wordList.setAdapter(wordAdapter);
        wordList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While offline, or while the host reports a picture is still generating, a tap only shows
        // a toast and the selection stays as it is.
        if (!DictConfigClient.isNetworkAvailable(getActivity())) {
            showToast(R.string.exp_search_net_error);
            return;
        }
        if (listener.isPicGenerating()) { // 表情正在生成中
            showToast(R.string.exp_pic_generate_tips);
            return;
        }
        final String item = (String)parent.getAdapter().getItem(position);
        if (item != null) {
            // The selection is updated and redrawn before the listener calls, and onSelectionReset
            // runs before onWordClicked receives the tapped text.
            selectedIndex = position;
            wordAdapter.notifyDataSetChanged();
            listener.onSelectionReset();
            listener.onWordClicked(item);
        }
    }

    // 根据词选中对应的 item，找不到时取消选中
    public void selectWord(String word) {
        // A null, empty or whitespace-only word leaves the current selection unchanged.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))
            return;

        // wordAdapter is created in onActivityCreated, so calls made before that do nothing.
        if (wordAdapter != null) {
            final List<String> list = wordAdapter.getData();
            if (CollectionUtils.isEmpty(list)) return;

            int j = 0;
            // Linear search where the first match wins: "b" in [a, b, b] selects index 1.
            for (final String item : list) {
                if (word.equals(item)) {
                    selectedIndex = j;
                    wordAdapter.notifyDataSetChanged();
                    return;
                }
                ++j;
            }
            // When nothing matches, the mark is cleared rather than left on the old row.
            selectedIndex = -1;
            wordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks the host activity provides. This fragment calls isPicGenerating, onSelectionReset
     * and onWordClicked.
     */
    public interface WordPickListener {

        void onSelectionReset();

        void onExpressionShown(int count);

        void onWordClicked(String word);

        void onIndexSelected(int index);

        boolean isPicGenerating();
    }

}
