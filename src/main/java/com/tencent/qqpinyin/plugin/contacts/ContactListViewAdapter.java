/*
 * Binds a flat list of ContactInfo rows to a ListView, inflating one contact_info_item per row,
 * with a checkbox whose changes go to the listener passed in. Rows reuse recycled views through a
 * ViewHolder kept as the view tag, which is also how ContactPickerDialog later reads the checked
 * rows back.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.List;

public class ContactListViewAdapter extends BaseAdapter {
    private List<ContactInfo> mContactInfo = null;
    private Context mContext = null;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
    private LayoutInflater inflater = null;
    /**
     * Holds the holder of the row most recently bound; each getView call reassigns it before use.
     */
    private ViewHolder holder = null;
    private boolean defaultSelectFirst = false;

    public ContactListViewAdapter(List<ContactInfo> contactInfo, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, Context context) {
        mContactInfo = contactInfo;
        this.onCheckedChangeListener = onCheckedChangeListener;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public boolean isDefaultSelectFirst() {
        return defaultSelectFirst;
    }

    public void setDefaultSelectFirst(boolean defaultSelectFirst) {
        this.defaultSelectFirst = defaultSelectFirst;
    }

    public int getCount() {
        return mContactInfo.size();
    }

    public Object getItem(int position) {
        return mContactInfo.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Views are looked up once per inflated row and cached in the tag, so recycled rows
            // skip findViewById.
            convertView = inflater.inflate(R.layout.contact_info_item, parent, false);
            holder = new ViewHolder();
            holder.keyView = (TextView) convertView.findViewById(R.id.textViewContactKey);
            holder.valueView = (TextView) convertView.findViewById(R.id.textViewContactValue);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxContactSelect);
            holder.multiNameView = (TextView) convertView.findViewById(R.id.multiContactName);
            holder.multiContainer = (LinearLayout) convertView.findViewById(R.id.multiContact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactInfo info = mContactInfo.get(position);
        holder.keyView.setText(info.getName());
        holder.valueView.setText(info.getPhone());
        // Only position 0 is checked here. The listener is attached afterwards, so on a newly
        // inflated row this default check does not reach the listener, which is why
        // ContactPickerDialog starts its count at 1.
        if (defaultSelectFirst && position == 0) {
            holder.checkBox.setChecked(true);
        }

        holder.multiNameView.setText(info.getGroupName());
        // The group header with the group name shows only for rows that ContactPickerDialog
        // flagged: the first contact of each group, and only when there is more than one group.
        if (info.isShowHeader()) {
            holder.multiContainer.setVisibility(View.VISIBLE);
        } else {
            holder.multiContainer.setVisibility(View.GONE);
        }

        holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        return convertView;
    }

    public final class ViewHolder {
        public TextView keyView = null;
        public TextView valueView = null;
        public CheckBox checkBox = null;
        public LinearLayout multiContainer = null;
        public TextView multiNameView = null;
    }
}
