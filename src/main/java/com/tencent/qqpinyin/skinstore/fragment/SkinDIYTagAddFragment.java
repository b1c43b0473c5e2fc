/*
 * Shows a small dialog where the user types a name for a custom skin tag and saves it. The host
 * activity must implement ItemUpdateListener and receives the saved name. The fragment's tag must
 * hold the parent tag id as a number, and its arguments supply the current name for the title and
 * the skin category. Two input filters on the edit box reject invalid input and cap the text at
 * six display units. Saving goes through SkinTagDao.resolveTagType, whose result code picks
 * between notifying the listener and one of three error toasts.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.database.SkinTagDao;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.callback.ItemUpdateListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class SkinDIYTagAddFragment extends BaseDialogFragment implements View.OnClickListener {

    private EditText contentEdit;
    private TextView customTitleView;
    private ItemUpdateListener listener;
    private Runnable showKeyboardTask;
    private InputMethodManager inputMethodManager;
    /**
     * Stays 1 only when the fragment has no arguments; once arguments exist, a missing
     * skin_category key gives 0.
     */
    private int skinCategory = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ItemUpdateListener.
        listener = (ItemUpdateListener) activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        Bundle args = getArguments();
        if (args != null) {
            skinCategory = args.getInt("skin_category", 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A transparent window background means only the rounded backgrounds set on the views in
        // onViewCreated are seen around the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_diy_tag_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView cancelView = $(view, R.id.tv_cancel);
        TextView saveView = $(view, R.id.tv_save);
        View topBarView = $(view, R.id.ll_tag_top_bar);

        // One radius, scaled from screen height, is shared by the top bar and both buttons.
        float radiusSize = AutoLayoutResolver.scaleHeight(10F);
        Drawable topDrawable = DrawableFactory.createRoundedRect(Color.WHITE, radiusSize);
        DeprecatedViewHelper.setBackground(topBarView, topDrawable);

        // Each array holds four x/y radius pairs; in Android's corner order (top-left, top-right,
        // bottom-right, bottom-left) the first rounds only the bottom-left corner and the second
        // only the bottom-right.
        float[] radiusLeftBottom = new float[]{0F, 0F, 0F, 0F, 0F, 0F, radiusSize, radiusSize};
        float[] radiusRightBottom = new float[]{0F, 0F, 0F, 0F, radiusSize, radiusSize, 0F, 0F};
        DeprecatedViewHelper.setBackground(cancelView, buildRoundedDrawable(radiusLeftBottom));
        DeprecatedViewHelper.setBackground(saveView, buildRoundedDrawable(radiusRightBottom));

        customTitleView = $(view, R.id.tv_tag_custom_title);
        contentEdit = $(view, R.id.et_content);
        // Android runs the filters in array order and feeds each one's output to the next, so the
        // length cap only sees text that passed the name check.
        contentEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string drops the whole inserted chunk, not just its bad
                // characters; null keeps the input as typed.
                if (!StringHelper.isValidName(source)) {
                    return "";
                }
                return null;
            }
        }, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int MAX = 6;
                // Room left once the replaced range is removed. Example: current text of display
                // length 4, pasting "abcd" with nothing selected gives keep = 6 - 4 = 2, so only
                // "ab" goes in. The current text is measured by getDisplayLength while the
                // inserted text is counted in chars.
                int keep = MAX - ((int) StringHelper.getDisplayLength(dest.toString()) - (dend - dstart));
                // No room left: reject the input, and show the limit hint only when the rejected
                // text is itself a valid name.
                if (keep <= 0) {
                    if (StringHelper.isValidName(source)) {
                        SkinDIYTagAddFragment.this.showToast(R.string.skin_diy_tag_add_hint);
                    }
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    // keep turns from a count into an end index inside source.
                    keep += start;
                    // do not cut a surrogate pair in half
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        // Stepping back one char keeps the surrogate pair whole; if that leaves
                        // nothing to insert, it is handled like a full box.
                        --keep;
                        if (keep == start) {
                            if (StringHelper.isValidName(source)) {
                                SkinDIYTagAddFragment.this.showToast(R.string.skin_diy_tag_add_hint);
                            }
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }});
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    private Drawable buildRoundedDrawable(float[] radius) {
        Drawable roundedRectDrawable = DrawableFactory.createRoundedRectRadii(Color.WHITE, radius);
        Drawable roundedRectPressed = DrawableFactory.createRoundedRectRadii(0xFFDDDDDD, radius);
        return DrawableFactory.createPressedSelector(roundedRectDrawable, roundedRectPressed);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = this.getArguments();
        // Arguments must be present here; the name fills the title format string and is later
        // passed to the listener as the old name.
        String name = arguments.getString("name");
        String customTitle = getResources().getString(R.string.skin_diy_tag_custom_title, name);
        customTitleView.setText(customTitle);

        // The Runnable is built once and reused on every resume.
        if (showKeyboardTask == null) {
            showKeyboardTask = new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(contentEdit, 0);
                }
            };
        }

        // Posting runs the keyboard request on a later pass of the UI thread, after the view is
        // attached, rather than inside onResume itself.
        contentEdit.post(showKeyboardTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                this.dismiss();
                break;
            }
            case R.id.tv_save: {
                CharSequence content = contentEdit.getText();
                String textValue = content.toString();
                Integer tagParentId = null;
                try {
                    // The fragment's tag carries the parent tag id as text; a tag that is not a
                    // number, or a null tag, throws NumberFormatException and closes the dialog
                    // without saving.
                    tagParentId = Integer.valueOf(this.getTag());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.dismiss();
                    return;
                }
                // Whitespace-only names are rejected the same as empty ones.
                if (TextUtils.isEmpty(textValue) || TextUtils.isEmpty(textValue.trim())) {
                    this.showToast(R.string.skin_diy_tag_custom_not_null);
                    return;
                }
                // The first value of the pair picks the outcome: 0 notifies the listener and
                // closes, 1 shows the limit toast, 2 shows a toast naming pair.second, and -1
                // shows the save-failure toast. Any other code does nothing and leaves the dialog
                // open.
                Pair<Integer, String> pair = SkinTagDao.getInstance(getContext()).resolveTagType(textValue, tagParentId, skinCategory);
                switch (pair.first) {
                    case 0: {
                        if (listener != null) {
                            Bundle bundle = this.getArguments();
                            String oldText = bundle.getString("name");
                            // The listener gets the new text, the parent id and the name the
                            // dialog was opened with.
                            listener.onItemUpdated(textValue, tagParentId, oldText);
                        }
                        contentEdit.setText("");
                        this.dismiss();
                        break;
                    }
                    case 1: {
                        this.showToast(R.string.skin_diy_tag_limit_error);
                        break;
                    }
                    case 2: {
                        String sameName = pair.second;
                        this.showToast(mContext.getResources().getString(R.string.skin_diy_tag_is_same, sameName));
                        break;
                    }
                    case -1: {
                        this.showToast(R.string.skin_diy_tag_save_fail);
                        break;
                    }
                }
                break;
            }
        }
    }
}
