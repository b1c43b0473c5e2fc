/*
 * Backs a single-choice list in which each row shows a name, a swatch painted with that row's
 * color and a radio button. The adapter keeps the checked position itself and, when a new row is
 * checked, unchecks the previous one through the list. Row 0 shows no swatch.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class HwColorAdapter  extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the position of the checked row, or -1 for none; it is also the view id looked up on
     * the list.
     */
    private int mCheckedId = -1;
    private int[] mColors;
    private String[] mNames;
    private ListView mListView;

    public HwColorAdapter(ListView listView, Context context, int defId, int[] colors, String[] names) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mCheckedId = defId;
        mColors = colors;
        mNames = names;
        mListView = listView;
    }

    public int getCheckedId() {
        return mCheckedId;
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int position) {

        // The color int is returned autoboxed as an Integer.
        return mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hw_color_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.preview = convertView.findViewById(R.id.preview);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(mNames[position]);
        // The first entry's color is never shown, because its swatch is hidden.
        if (position == 0) {
            holder.preview.setVisibility(View.INVISIBLE);
        } else {
            holder.preview.setVisibility(View.VISIBLE);
            // mutate keeps this recoloring from changing a background state shared by other rows.
            GradientDrawable sd = (GradientDrawable) holder.preview.getBackground().mutate();
            sd.setColor(mColors[position]);
        }
        // Setting the id to the position lets the listener find the earlier checked button with
        // findViewById. If that row is off-screen, the lookup can return null, and nothing is
        // unchecked.
        holder.radioButton.setId(position);
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A new check is always recorded. The previously held id, if any, is unchecked first.
                if (isChecked) {
                    if (mCheckedId != -1) {
                        RadioButton button = (RadioButton) mListView.findViewById(mCheckedId);
                        if (button != null) {
                            button.setChecked(false);
                        }
                    }
                    mCheckedId = buttonView.getId();
                }

            }
        });

        // The listener is attached above, so setting the checked state here also runs it.
        if (mCheckedId == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView text;
        public View preview;
        public RadioButton radioButton;
    }
}
