/*
 * Lists lexicon nodes of two kinds in one list: category nodes show just a name, and file nodes
 * show the file name, a word count and a download button. getItemViewType maps categories to type
 * 0 and every other node to type 1, so the list recycles a row only into a view inflated from the
 * matching layout. getItem returns the display name for either kind.
 */
package com.tencent.qqpinyin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.LexiconNode;

import java.util.List;

public class DictCataAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private View.OnClickListener mDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private List<LexiconNode> mCatalogs;

    public DictCataAdapter(Context context, List<LexiconNode> cataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mCatalogs = cataList;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
        return mCatalogs != null ? mCatalogs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the empty literal for a null list, or for a node that is neither a category nor
        // a file.
        Object object = "";

        if (mCatalogs != null) {
            if (mCatalogs.get(position).type == LexiconManager.TYPE_CATEGORY) {
                object = mCatalogs.get(position).name;
            } else if (mCatalogs.get(position).type == LexiconManager.TYPE_FILE) {
                object = mCatalogs.get(position).file.name;
            }
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_CATEGORY counts as a file row, matching the else branch in
        // getView.
        return mCatalogs.get(position).type == LexiconManager.TYPE_CATEGORY ? 0 : 1;
    }

    /**
     * Relies on recycling by view type: a convertView passed here was built for the same row type,
     * so the name, citiao and download ids it looks up are present.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCatalogs.get(position).type == LexiconManager.TYPE_CATEGORY) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cate_dict_cata_row, null);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.name);

            tvName.setText(mCatalogs.get(position).name);
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cate_dict_row, null);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            TextView tvCount = (TextView) convertView.findViewById(R.id.citiao);
            Button buttonDown = (Button) convertView.findViewById(R.id.download);
            buttonDown.setOnClickListener(mDownloadListener);

            tvName.setText(mCatalogs.get(position).file.name);
            // The count text is the cate_total_title string with the number appended directly; for
            // example, a file of 120 words shows the title followed by 120.
            tvCount.setText(mContext.getString(R.string.cate_total_title)
                    + String.valueOf(mCatalogs.get(position).file.wordCount));
        }

        return convertView;
    }
}
