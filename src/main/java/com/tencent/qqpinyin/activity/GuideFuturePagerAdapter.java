/*
 * Feeds the guide's Gallery from the activity's guideImages resource array, one full-size
 * ImageView per entry, reusing recycled views. Count, items and ids all come straight from that
 * array, so it must be set before the Gallery asks for pages.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One page per guide image. A tap on the last page imports the contacts, which is what the
 * guide ends with.
 */
final class GuideFuturePagerAdapter extends BaseAdapter {
    private final GuideFutureActivity activity;
    private final Context context;

    GuideFuturePagerAdapter(GuideFutureActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.guideImages.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.guideImages[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the view the Gallery passes back when it is an ImageView; otherwise a new one is
        // made.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                : new ImageView(context);
        image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(activity.guideImages[position]);
        // Only the last page gets a click handler; with three images, that is position 2.
        if (position == getCount() - 1) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideFutureActivity.startImportContact(activity);
                }
            });
        } else {
            // Clearing the listener matters because a recycled view may come from the last page
            // and would otherwise still start the import.
            image.setOnClickListener(null);
        }
        return image;
    }
}
