/*
 * Adapts a list of ExpInfo packages into rows of a reorderable list, each showing an icon, name,
 * description, GIF tag and drag handle. The constructor sizes the text from the preview dimensions
 * and loads a fallback icon from assets. getView then binds each row through a ViewHolder and
 * loads images with Glide. remove and insert edit the same list object passed to the constructor,
 * so the caller's list reflects the new order. Neither notifies observers, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExpSortListAdapter extends BaseAdapter {
    private List<ExpInfo> list = new ArrayList();
    private LayoutInflater mInflater;
    private Context mContext;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Base text sizes in pixels before scaling; nameTv and disTv hold the scaled values that
     * getView applies.
     */
    private float NAMESIZE = 36.0f;
    private float DISSIZE = 28.0f;
    private float nameTv = NAMESIZE;
    private float disTv = DISSIZE;
    private int colorName = -14277082;
    private int colorDis = -8750470;
    private BitmapDrawable mDefaultDrawable;
    private int maxLength;
    private float scale = 1.0f;   //缩放比例
    public boolean isHidden;

    public ExpSortListAdapter(Context context, List<ExpInfo> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int[] spec = ExpressionBitmapCache.getPreviewSize(mContext);
        screenWidth = spec[0];
        screenHeight = spec[1];
        this.list = list;
        // Scale is the smaller of the two preview-to-design ratios, so text fits both dimensions.
        // For example, ratios of 0.8 and 0.5 give 0.5, which makes an 18px name and a 14px
        // description.
        scale = Math.min(screenWidth / ImeSkinController.designHeight, screenHeight / ImeSkinController.designWidth);
        nameTv = nameTv * scale;
        disTv = disTv * scale;
        // Width cap for the name, read from a dimension resource and applied with setMaxWidth to
        // every row.
        maxLength = mContext.getResources().getDimensionPixelSize(R.dimen.exp_tag_big);
        InputStream is = null;
        try {
            is = mContext.getAssets().open("custom_exps/icon_default.png");
            mDefaultDrawable = new BitmapDrawable(mContext.getResources(), is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it is moved.
        return position;
    }


    public void remove(ExpInfo object) {
        list.remove(object);
    }

    public void insert(ExpInfo object, int index) {
        list.add(index, object);
    }

    public List<ExpInfo> getList() {
        return list;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        View view = null;
        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            holder=new ViewHolder();
            // 通过LayoutInflater实例化布局
            view = mInflater.inflate(R.layout.exp_sort_list_item, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.exp_sort_icon);
            holder.name = (TextView) view.findViewById(R.id.exp_sort_name);
            holder.dis= (TextView) view.findViewById(R.id.exp_sort_dis);
            holder.drag=(ImageView) view.findViewById(R.id.exp_sort_drag);
            holder.gifTag = (TextView) view.findViewById(R.id.tv_exp_gif);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 通过ViewHolder设置布局的内容
        final ExpInfo info = (ExpInfo) getItem(position);
        // Every view is set on each call, including GONE for non-GIF items, because a recycled row
        // still shows the previous item's state.
        holder.gifTag.setVisibility(info.isGif ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load("file:///android_asset/custom_exps/sort_button.png").dontAnimate().into(holder.drag);
        // iconUrl2 is read as a local file path. The default asset icon shows while the image
        // loads and stays if the load fails.
        Glide.with(mContext).load(new File(info.iconUrl2)).placeholder(mDefaultDrawable).error(mDefaultDrawable).dontAnimate().into(holder.icon);

        holder.name.setMaxWidth(maxLength);
        // 设置名称
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTv);
        holder.name.setTextColor(colorName);
        holder.name.setText(info.expName);
        // 设置简介
        holder.dis.setTextSize(TypedValue.COMPLEX_UNIT_PX, disTv);
        holder.dis.setTextColor(colorDis);
        holder.dis.setText(ExpressionBitmapCache.getDescription(info));
        return view;
    }
    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView dis;
        public ImageView drag;
        public TextView gifTag;
    }
}
