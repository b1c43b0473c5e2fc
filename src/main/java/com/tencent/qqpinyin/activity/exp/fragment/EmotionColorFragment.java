/*
 * Shows a grid of 50 color palettes and reports the user's pick to the host activity as a 1-based
 * index. onCreate turns the 1-based "color" argument into a 0-based selected position.
 * onActivityCreated builds one ColorItem per position with its palette and checked flag.
 * onItemClick moves the check mark and calls the listener with position + 1. The host activity
 * must implement EmotionWordFragment.WordPickListener, whose isPicGenerating also blocks clicks
 * while a picture is being made.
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
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.widget.ColorView;

import java.util.ArrayList;
import java.util.List;

public class EmotionColorFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * 0-based grid position of the checked palette, kept in step with the checked flags on the
     * items.
     */
    private int selectedIndex;
    /**
     * The host activity, set in onAttach; it receives the picked index and is asked whether a
     * picture is still generating.
     */
    private EmotionWordFragment.WordPickListener listener;
    private QuickAdapter<ColorItem> adapter;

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
        Bundle arguments = getArguments();
        int color = arguments.getInt("color");
        // Converts the 1-based argument to a position and clamps it at 0. Color 3 gives 2, while
        // 1, 0 or a negative value all give 0. A value above 50 yields a position with no item, so
        // nothing is checked.
        selectedIndex = Math.max(color - 1, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the font fragment's layout; only its gv_content grid is used here.
        return inflater.inflate(R.layout.fragment_emotion_font, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid is looked up here but only filled once the activity exists, in
        // onActivityCreated.
        gridView = $(view, R.id.gv_content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        List<ColorItem> colorItems = new ArrayList<>();
        // Positions 0 to 49 map one-to-one onto the cases of paletteColors, with position 0 taking
        // the default palette.
        for (int i = 0; i < 50; i++) {
            ColorItem item = new ColorItem();
            // At most one item starts checked, and exactly one when selectedIndex is within 0 to
            // 49.
            item.checked = i == selectedIndex;
            item.colors = paletteColors(i);
            colorItems.add(item);
        }
        adapter = new QuickAdapter<ColorItem>(activity, R.layout.item_emotion_color, colorItems) {
            @Override
            protected void convert(AdapterHelper helper, ColorItem item, int position) {
                bindItem(helper, item, position);
            }

            // Each cell draws its palette through ColorView and shows the check overlay only on
            // the checked item.
            protected void bindItem(AdapterHelper colorItemHolder, EmotionColorFragment.ColorItem colorItem, int position) {
                ColorView colorView = (ColorView) colorItemHolder.getView(R.id.v_color_view);
                colorView.setColors(colorItem.colors);
                colorItemHolder.setVisible(R.id.v_checked_view, colorItem.checked);
            }
        };
        gridView.setAdapter(adapter);
        // The fragment handles its own grid clicks through onItemClick.
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is ignored with a toast when the network is down or the host is still generating
        // a picture. The selection stays unchanged in both cases.
        if (!DictConfigClient.isNetworkAvailable(getActivity())) {
            showToast(R.string.exp_search_net_error);
            return;
        }
        if (listener.isPicGenerating()) {
            showToast(R.string.exp_pic_generate_tips);
            return;
        }
        // Takes the item from the clicked grid's adapter; a null item leaves everything unchanged.
        ColorItem item = (ColorItem) parent.getAdapter().getItem(position);
        if (item != null) {
            List<ColorItem> colorItems = adapter.getData();
            int index = 0;
            // Clears every flag except the clicked position, so only one palette stays checked.
            // For example, clicking position 4 unchecks the old item and checks item 4.
            for (ColorItem colorItem : colorItems) {
                colorItem.checked = index == position;
                index++;
            }
            selectedIndex = position;
            // Rebinds every cell so the old check overlay disappears and the new one shows.
            adapter.notifyDataSetChanged();
            // Reports position + 1 to keep the 1-based numbering of the "color" argument. Clicking
            // position 4 reports 5, and reopening with color 5 checks position 4 again.
            listener.onIndexSelected(position + 1);
        }
    }

    /**
     * Returns the colors for grid position i, with palettes shrinking along the grid. Cases 1–12
     * hold four colors, 13–25 three, 26–37 two and 38–49 one, while 0 and any other value get the
     * four-color default. Each call builds a new array, so no two items share one.
     */
    private int[] paletteColors(int i) {
        int[] colors;
        switch (i) {
            // Four-color palettes run from here through case 12.
            case 1:
                colors = new int[]{0xff493c59, 0xff82606c, 0xffb3a597, 0xff777f73};
                break;
            case 2:
                colors = new int[]{0xff7fc8dc, 0xffbecedc, 0xffffe100, 0xff82c8bc};
                break;
            case 3:
                colors = new int[]{0xffcccccc, 0xff999999, 0xff666666, 0xff333333};
                break;
            case 4:
                colors = new int[]{0xff34b6b4, 0xfff8e5c6, 0xffefc273, 0xffe42f3d};
                break;
            case 5:
                colors = new int[]{0xffeaac49, 0xffaf7949, 0xfff9efd8, 0xffc3a87d};
                break;
            case 6:
                colors = new int[]{0xff61bfbc, 0xffebc754, 0xff133d83, 0xffbeb11a};
                break;
            case 7:
                colors = new int[]{0xff005abc, 0xffebe274, 0xfff4b6ce, 0xff009743};
                break;
            case 8:
                colors = new int[]{0xff5eb588, 0xffc9e4d6, 0xffeecc63, 0xff001f50};
                break;
            case 9:
                colors = new int[]{0xff001f50, 0xffebbccb, 0xff004f9d, 0xff3271a5};
                break;
            case 10:
                colors = new int[]{0xff8e3f5f, 0xffd76394, 0xffebbccb, 0xffd4397e};
                break;
            case 11:
                colors = new int[]{0xff74c7cb, 0xff38b9bb, 0xff2d9898, 0xff0d7171};
                break;
            case 12:
                colors = new int[]{0xff005a5c, 0xff128888, 0xffd1c973, 0xff816790};
                break;
            // Three-color palettes run from case 13 through case 25.
            case 13:
                colors = new int[]{0xffe6e6e6, 0xff999999, 0xff4d4d4d};
                break;
            case 14:
                colors = new int[]{0xff79151a, 0xffbd402c, 0xffe50011};
                break;
            case 15:
                colors = new int[]{0xfff8b500, 0xffa574b0, 0xffffea00};
                break;
            case 16:
                colors = new int[]{0xffb5924e, 0xff838b54, 0xff68a46d};
                break;
            case 17:
                colors = new int[]{0xff0076b8, 0xff7abed3, 0xff8164a8};
                break;
            case 18:
                colors = new int[]{0xff647db4, 0xff73c3a3, 0xff68b273};
                break;
            case 19:
                colors = new int[]{0xffb6be2c, 0xff006745, 0xff68b273};
                break;
            case 20:
                colors = new int[]{0xff004f9d, 0xffbecedc, 0xffd3371b};
                break;
            case 21:
                colors = new int[]{0xfff3d68f, 0xffecbe6f, 0xfff8e5c6};
                break;
            case 22:
                colors = new int[]{0xff8892a4, 0xff766e7a, 0xffc1a4a4};
                break;
            case 23:
                colors = new int[]{0xffb6a8b7, 0xfff5e256, 0xff6f6694};
                break;
            case 24:
                colors = new int[]{0xff0076b8, 0xff7aa9c5, 0xff224f94};
                break;
            case 25:
                colors = new int[]{0xff956b2b, 0xffc7b06f, 0xff59ab5e};
                break;
            // Two-color palettes run from case 26 through case 37.
            case 26:
                colors = new int[]{0xfff3e8a8, 0xff7987b0};
                break;
            case 27:
                colors = new int[]{0xff958c86, 0xff7d6c45};
                break;
            case 28:
                colors = new int[]{0xff004f9d, 0xffd3371b};
                break;
            case 29:
                colors = new int[]{0xff892727, 0xffd3371b};
                break;
            case 30:
                colors = new int[]{0xff9a5ea3, 0xff5d1d7f};
                break;
            case 31:
                colors = new int[]{0xff6c93c6, 0xfff4c532};
                break;
            case 32:
                colors = new int[]{0xff6990cb, 0xffef8662};
                break;
            case 33:
                colors = new int[]{0xffe0c7bf, 0xffbfa3b2};
                break;
            case 34:
                colors = new int[]{0xffccd1ab, 0xff75976b};
                break;
            case 35:
                colors = new int[]{0xff7e7d73, 0xff49444b};
                break;
            case 36:
                colors = new int[]{0xff2e3e82, 0xff6daca7};
                break;
            case 37:
                colors = new int[]{0xff7fc8db, 0xffffea00};
                break;
            // Single-color palettes run from case 38 through case 49.
            case 38:
                colors = new int[]{0xff513f2a};
                break;
            case 39:
                colors = new int[]{0xff2e3e82};
                break;
            case 40:
                colors = new int[]{0xfff39700};
                break;
            case 41:
                colors = new int[]{0xffe42f3d};
                break;
            case 42:
                colors = new int[]{0xff8c91c7};
                break;
            case 43:
                colors = new int[]{0xff49444b};
                break;
            case 44:
                colors = new int[]{0xffbb9186};
                break;
            case 45:
                colors = new int[]{0xff8fc025};
                break;
            case 46:
                colors = new int[]{0xffa89aac};
                break;
            case 47:
                colors = new int[]{0xffea607c};
                break;
            case 48:
                colors = new int[]{0xff7fc8db};
                break;
            case 49:
                colors = new int[]{0xffffea00};
                break;
            // Position 0, the first grid cell, lands here along with any value outside 1 to 49.
            default:
                colors = new int[]{0xffb6cd41, 0xff66be97, 0xffffe100, 0xffe26615};
        }
        return colors;
    }

    /**
     * Plain holder for one grid cell; the adapter reads both fields when binding it.
     */
    public static class ColorItem {
        /**
         * Drives the check overlay; onItemClick leaves it true on the clicked item only.
         */
        public boolean checked;
        /**
         * Colors handed to ColorView, from one to four ARGB ints depending on the position.
         */
        public int[] colors;
    }
}
