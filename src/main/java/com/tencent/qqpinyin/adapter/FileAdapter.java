/*
 * Shows a file browser list built from two parallel lists: items holds row markers and paths holds
 * the path for the same position. A row whose item is "b1" is a back row with a fixed label and
 * back icon. Every other row shows the file name from its path, with a folder or document icon
 * depending on whether the path is a directory. The three icons are decoded once in the
 * constructor and shared by all rows.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Both lists must be the same length, since getCount counts items while getView also indexes
     * paths at the same position.
     */
    private List<String> items, paths;

    private Bitmap mFolderIcon, mDocIcon, mBackIcon;

    public FileAdapter(Context context, List<String> it, List<String> pa) {
        mInflater = LayoutInflater.from(context);
        items = it;
        paths = pa;
        mBackIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.back01);
        mFolderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
        mDocIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.doc);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_row, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The File is built before the back-row check, so paths needs an entry even at a "b1"
        // position.
        File file = new File(paths.get(position).toString());
        if (items.get(position).toString().equals("b1")) {
            holder.nameView.setText("返回");
            holder.iconView.setImageBitmap(mBackIcon);
        } else {
            holder.nameView.setText(file.getName());
            // isDirectory checks the file system on every bind; a path that does not exist reports
            // false and gets the document icon.
            holder.iconView.setImageBitmap((file.isDirectory()) ? mFolderIcon : mDocIcon);
        }
        
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;

        ImageView iconView;
    }

}
