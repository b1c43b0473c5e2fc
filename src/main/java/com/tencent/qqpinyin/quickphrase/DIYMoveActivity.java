/*
 * Lets the user pick a destination in the phrase tree for items selected in a calling screen. The
 * walk goes down from the root list (step 0) into a category (step 1) and, when needed, into a
 * theme (step 2). The "level" extra sets the depth the destination must have, and OK is enabled
 * only when the shown step equals it. On OK the items get the destination's id as parent and are
 * appended there, and their sorts are renumbered. RESULT_OK returns with isMoveToSelf, which says
 * whether the destination was the items' own container, in which case nothing is changed here.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class DIYMoveActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    ImageView leftButton;
    TextView okButton;

    DIYAdapter adapter;
    //listview视图
    DragSortListView listView;
    //被选择的分类
    ArrayList<PhraseData> selectedData;

    private Context context;

    /**
     * Depth the destination must have (1 = category, 2 = theme); -1 closes the screen.
     */
    int level;
    //当前显示的层级
    int step = 0;

    PhraseData rootData;
    /**
     * List positions tapped at steps 0 and 1; they stay -1 until a tap sets them.
     */
    int firstIndex = -1;
    int secondIndex = -1;

    /**
     * Index of the source container: the category index at level 1, or the theme index inside
     * category parentId at level 2.
     */
    int positionInParent = -1;
    int parentId = -1;
    /**
     * Copy of the source container from the extra, with the selected items removed in onCreate.
     */
    PhraseData parentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_phrase_move_layout);

        context = this;

        DensityUtils.adaptView(findViewById(R.id.container));

        //意图
        Intent intent = getIntent();
        selectedData = intent.getParcelableArrayListExtra("selectData");
        parentData = intent.getParcelableExtra("Data");

        // removeAll compares by equals, so the source, when shown as a destination, lists only the
        // items that stay behind.
        parentData.getChildren().removeAll(selectedData);

        positionInParent = intent.getIntExtra("position", -1);
        parentId = intent.getIntExtra("parentId", -1);
        level = intent.getIntExtra("level", -1);

        // Without a level no destination depth is known, so the screen closes and no view is set
        // up.
        if (level == -1) {
            finish();
        } else {
            /*根数据为空则退出*/
            rootData = PhraseManager.getInstance().getRootData();
            if (rootData == null) {
                finish();
            } else {
                leftButton = (ImageView) findViewById(R.id.left_btn);
                titleText = (TextView) findViewById(R.id.title);
                TextView rightButton = (TextView) findViewById(R.id.right_btn);
                listView = (DragSortListView) findViewById(R.id.drag_list);
                okButton = (TextView) findViewById(R.id.ok_btn);

                listView.setOnItemClickListener(itemClickListener);

                leftButton.setOnClickListener(this);
                okButton.setOnClickListener(this);
                rightButton.setOnClickListener(this);

                Drawable backDrawable = BitmapUtil.createTintDrawable(context, R.drawable.button_back, -16777216, Integer.MIN_VALUE);
                leftButton.setImageDrawable(backDrawable);

                // The OK label carries the selection size, e.g. three selected items give the move
                // string followed by "(3)".
                String mvString = context.getResources().getString(R.string.move);
                StringBuilder sb = new StringBuilder();
                sb.append(mvString);
                sb.append("(");
                sb.append(selectedData.size());
                sb.append(")");

                okButton.setText(sb.toString());
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setText(R.string.cancel);

                // The walk always starts at the root list.
                showLevel(step);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**暂停函数*/
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**显示指定层级的列表*/
    public void showLevel(int level) {
        // The parameter is the step being shown and shadows the field; this.level still means the
        // required destination depth.
        if (level == 0) {
            leftButton.setVisibility(View.INVISIBLE);
            titleText.setText("我的萌语库");
            adapter = new DIYAdapter(context, rootData,
                    R.layout.diy_phrase_cate_item_layout, level, true);
        }


        else if(level == 1) {
            // When the category opened is the source itself, parentData is shown instead of the
            // root's child, so the selected items do not appear as neighbours of themselves.
            if (this.level == 1 && positionInParent != -1
                    && positionInParent == firstIndex) {
                titleText.setText(parentData.getName());
                adapter = new DIYAdapter(context, parentData,
                        R.layout.diy_phrase_theme_item_layout, level);
            } else {
                titleText.setText(rootData.getChild(firstIndex)
                        .getName());
                adapter = new DIYAdapter(context,
                        rootData.getChild(firstIndex), R.layout.diy_phrase_theme_item_layout,
                        level);
            }
            leftButton.setVisibility(View.VISIBLE);

    }
    else if(level == 2){
        // Same rule one level down: the source theme is recognised only when both its category
        // index and its theme index match the taps.
        if (this.level == 2 && parentId != -1
                && positionInParent != -1
                && parentId == firstIndex
                && positionInParent == secondIndex) {
            titleText.setText(parentData.getName());
            adapter = new DIYAdapter(context, parentData,
                    R.layout.diy_phrase_item_layout, level);
        } else {
            titleText.setText(rootData.getChild(firstIndex)
                    .getChild(secondIndex).getName());
            adapter = new DIYAdapter(context,
                    rootData.getChild(firstIndex).getChild(
                            secondIndex),
                    R.layout.diy_phrase_item_layout, level);
        }
        leftButton.setVisibility(View.VISIBLE);
    }
        // A new adapter is built for each step and put in move mode.
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        adapter.setIsMoveMode(true);
        // For example, a level-2 move keeps OK disabled at steps 0 and 1 and enables it at step 2.
        if (this.level == level) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
}

    @Override
    public void onClick(View v) {
        // Stays true only if the chosen destination is the source container itself.
        boolean isMoveToSelf = true;
        switch (v.getId()) {
            case R.id.left_btn:
                // Back goes up one step; leaving step 1 clears secondIndex, while firstIndex is
                // simply overwritten by the next tap.
                if (step != 0) {
                    if (step == 1) {
                        secondIndex = -1;
                        step = 0;
                    } else if (step == 2) {
                        step = 1;
                    }
                    showLevel(step);
                }
                break;
            case R.id.right_btn:
                finish();
                break;
            case R.id.ok_btn:
                if (level == 1) {
                    // The destination differs from the source when no source index was passed or
                    // the tapped category is another one.
                    if (positionInParent == -1
                            || positionInParent != firstIndex) {
                        String categoryString = rootData.getChild(
                                firstIndex).getId();
                        for (PhraseData d : selectedData) {
                            d.setParentId(categoryString);
                        }

                        rootData.getChild(firstIndex).addChildren(selectedData);
                        rootData.getChild(firstIndex).markChanged();
                        rootData.markChanged();

                        updateOrderAndToast(rootData.getChild(firstIndex), level);
                        isMoveToSelf = false;
                    }
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b842");
                } else if (level == 2) {
                    // Any missing source index or mismatch in either tap counts as a different
                    // destination.
                    if (parentId == -1
                            || positionInParent == -1
                            || parentId != firstIndex
                            || positionInParent != secondIndex) {
                        String categoryString = rootData.getChild(
                                firstIndex).getChild(
                                secondIndex).getId();
                        for (PhraseData d : selectedData) {
                            d.setParentId(categoryString);
                        }

                        rootData.getChild(firstIndex).getChild(
                                secondIndex).addChildren(selectedData);
                        rootData.getChild(firstIndex).getChild(
                                secondIndex).markChanged();
                        rootData.getChild(firstIndex).markChanged();
                        rootData.markChanged();

                        updateOrderAndToast(
                                rootData.getChild(firstIndex).getChild(
                                        secondIndex), level);
                        isMoveToSelf = false;
                    }
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b843");
                } else {
                    isMoveToSelf = false;
                }
                // RESULT_OK is returned on every OK press; the calling screen then removes the
                // selected items from its own list.
                Intent res = new Intent();
                res.putExtra("isMoveToSelf", isMoveToSelf);
                setResult(RESULT_OK, res);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Every child's sort is set to its index and every child is marked changed, so appended items
     * follow the existing ones. For example, 2 existing plus 3 moved get sorts 0 to 4.
     */
    private void updateOrderAndToast(PhraseData data, int level) {
        int count = data.getChildren().size();
        for (int i = 0; i < count; i++) {
            PhraseData temp = data.getChild(i);
            if (temp.getSort() != i) {
                temp.setSort(i);
            }
            temp.markChanged();
        }
        if (level == 1) {
            ToastUtil.makeText(context, "分类已成功添加到" + data.getName(),
                    Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeText(context, "句子已成功添加到" + data.getName(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Step 2 is the deepest list, so taps there are ignored; taps at steps 0 and 1
                    // record the category and theme and go one step deeper.
                    if (step != 2) {
                        if (step == 1) {
                            secondIndex = position;
                            step = 2;
                        } else if (step == 0) {
                            firstIndex = position;
                            step = 1;
                        }
                        showLevel(step);
                    }
                }
            };

}
