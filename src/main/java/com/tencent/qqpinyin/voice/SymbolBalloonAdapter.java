/*
 * Builds the cells of a symbol balloon: six slots from the most recent expression history, padded
 * with empty slots, then a "more" cell. The constructor fills mList with the raw entries and
 * mDisplayList with what is drawn, turning entries that map to an emoji into an image span. It
 * also works out cell sizes from the skin scale and the screen orientation. getView inflates one
 * of two layouts by view type and marks the selected slot by enabling its TextView. commitItem
 * sends the raw entry of a slot either to the expression panel as an emoji or to the input
 * controller as text.
 */
package com.tencent.qqpinyin.voice;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.ExpressionHistory;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SymbolBalloonAdapter extends BaseAdapter {

    /**
     * Raw entries: six symbol slots plus a trailing null for the "more" cell, so the list always
     * holds seven items.
     */
    private List<CharSequence> mList;
    /**
     * Display text for the six symbol slots only; it is one item shorter than mList and is never
     * read at the last index.
     */
    private List<CharSequence> mDisplayList;
    SkinComponents mParam;
    ToolboardSkin mColorConfig;
    float scale;
    /**
     * Index of the highlighted cell, 0 by default.
     */
    int selectPosition = 0;
    int width;
    int width2;
    int height;
    private static final int ITEM_WIDTH = 60;
    private static final int ITEM_HEIGHT = 76;

    public SymbolBalloonAdapter(SkinComponents skinComponents) {
        mParam = skinComponents;
        mColorConfig = SkinManager.getInstance().getToolboardConfig();
        // Smaller of the two skin scales, used for the corner radius of the cell background.
        scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);

        List<CharSequence> recent = ExpressionHistory.getInstance(QQPYInputMethodApplication.getApplictionContext()).getRecent();
        mList = new ArrayList<CharSequence>();
        mDisplayList = new ArrayList<>();
        // At most six recent entries are taken; with ten entries in history only indices 0 to 5
        // are used.
        for (int i = 0; i < recent.size() && i < 6; i++) {
            mList.add(recent.get(i));
            mDisplayList.add(getEmojiDisplayText(recent.get(i)));
        }
        // Pad to six symbol slots; the trailing null slot is the "more" item
        while (mList.size() < 6) {
            mList.add("");
            mDisplayList.add("");
        }
        mList.add(null);
        boolean isPortrait = mParam.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        // In landscape the width and height scales swap unless the keyboard floats. Example:
        // portrait with scaleWidth 1.5 and scaleHeight 2 gives width 90, width2 144 and height
        // 152.
        float scaleX = isPortrait || isFloating ? ImeSkinController.scaleWidth : ImeSkinController
                .scaleHeight;
        float scaleY = isPortrait || isFloating ? ImeSkinController.scaleHeight : ImeSkinController
                .scaleWidth;
        height = (int) (ITEM_HEIGHT * scaleY);
        width = (int) (ITEM_WIDTH * scaleX);
        width2 = (int) (96 * scaleX);
    }

    /**
     * Looks up the skin string for the entry; if it names an emoji, returns a span showing that
     * emoji's bundled PNG, otherwise the entry unchanged. A failed asset read or decode is printed
     * and also falls back to the entry.
     */
    private CharSequence getEmojiDisplayText(CharSequence path) {

        List<PhraseItem> list = EmojiRepository.getEmojiListByName(mParam.getSkinDrawer().getStringValue(path.toString()));
        // Bitmap scale factor is the smaller skin scale divided by 1.5, so a scale of 1.5 keeps
        // the PNG's size and 3.0 doubles it.
        double f = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) / 1.5f;
        if (CollectionUtils.isNotEmpty(list)) {
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString str = new SpannableString(list.get(0).text);
                String emojiPath = "expression/emoji/" + list.get(0).text + ".png";
                Bitmap bitmap = BitmapFactory.decodeStream(mParam.getContext().getAssets().open(emojiPath));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * f), (int) (bitmap.getHeight() * f), false);
                bitmap = NightModeFilter.tintBitmap(bitmap);
                ImageSpan span = new ImageSpan(mParam.getContext(), bitmap, ImageSpan.ALIGN_BOTTOM);
                // The image span covers the whole emoji text, so the picture is drawn in place of
                // those characters.
                str.setSpan(span, 0, list.get(0).text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(str);
                return ssb;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Position must be a symbol slot (0 to 5); the last slot holds null and would throw on
     * toString. An entry that maps to an emoji is logged and committed as an expression; any other
     * entry is committed as plain text.
     */
    public void commitItem(int position) {
        CharSequence item = mList.get(position);
        String original = item.toString();
        List<PhraseItem> list = EmojiRepository.getEmojiListByName(mParam.getSkinDrawer().getStringValue(original));
        if (!list.isEmpty()) {
            EmojiManager.logEmojiShow();
            mParam.getExpressionPanel().commitExp(list.get(0));
        } else {
            mParam.getInputController().commitText(original, 1);
        }
    }

    /**
     * Redraws the list so getView moves the enabled state to the new cell.
     */
    public void setSelect(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelect() {
        return selectPosition;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Two view types keep the "more" layout and the symbol layout from being recycled into each
     * other, which getView's set-once-on-inflate setup relies on.
     */
    @Override
    public int getItemViewType(int i) {
        return i == mList.size() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BalloonViewHolder viewHolder = null;
        // Typeface, width and background are set only when a view is inflated. A recycled view
        // of the same type keeps them; a symbol slot's text and the enabled state are set below.
        if (convertView == null) {
            if (i == mList.size() - 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .voice_balloon_last_item_layout, parent, false);
                viewHolder = new BalloonViewHolder(convertView);
                // The label, colour and width of the "more" cell never change, so they are set
                // only on inflation.
                viewHolder.textView.setText("更多");
                viewHolder.textView.setTextColor(mColorConfig.getBalloonMoreTextColor());
                viewHolder.rootView.getLayoutParams().width = width2;
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .voice_balloon_item_layout, parent, false);
                viewHolder = new BalloonViewHolder(convertView);
                Typeface type = TypefaceManager.getTypeface("QSIndicator");
                if (type == null) {
                     type = TypefaceManager.loadTypeface("QSIndicator", mParam
                                            .getContext());
                }
                viewHolder.textView.setTypeface(type);
                viewHolder.textView.setText(mDisplayList.get(i));
                viewHolder.textView.setTextColor(mColorConfig.getBalloonTextColor());

                viewHolder.rootView.getLayoutParams().width = width;
            }
            // Corner radius grows with the skin scale, e.g. 8 × 1.5 = 12 px.
            GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(mColorConfig
                    .getBalloonSelectedBgColor(), 8f * scale);

            // The background follows the TextView's state, so the setEnabled call below decides
            // whether a cell shows the rounded rectangle or the transparent drawable.
            StateListDrawable sListDrawable = DrawableFactory.createPressedEnabledSelector
                    (normalDrawable, normalDrawable, new ColorDrawable(Color.TRANSPARENT));
            DeprecatedViewHelper.setBackground(viewHolder.textView, sListDrawable);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BalloonViewHolder) convertView.getTag();
            if (i != mList.size() - 1) {
                // The "more" cell's text is fixed, so only symbol slots need their text rebound.
                viewHolder.textView.setText(mDisplayList.get(i));
            }
        }
        // Selection is shown only through the enabled state; every other cell is disabled.
        if (selectPosition == i) {
            viewHolder.textView.setEnabled(true);
        } else {
            viewHolder.textView.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Holds the views of one cell and is stored as the convertView tag, so recycled views skip
     * findViewById.
     */
    public class BalloonViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textView;
        View splitLine;

        public BalloonViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            textView = (TextView) itemView.findViewById(R.id.text);
            splitLine = itemView.findViewById(R.id.split_line);
        }
    }
}
