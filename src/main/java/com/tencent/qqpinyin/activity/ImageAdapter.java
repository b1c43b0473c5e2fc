/*
 * Feeds the preview gallery three pages, one new ImageView per position, each showing a remote
 * image whose address is the captured prefix, then the skin id, then one of three preview
 * suffixes. Each view is tagged with its address before AsyncImageLoader is asked for the bitmap.
 * A bitmap returned at once is shown directly; otherwise a loading picture is shown, and the
 * callback later finds the view in the gallery by that tag. The adapter has to be built after the
 * activity's prefix is known, because the constructor copies it.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.AsyncImageLoader;

import java.util.HashMap;
import java.util.Map;

class ImageAdapter extends BaseAdapter {
  SkinOnlinePreviewActivity activity;
  Context context;
  int mGalleryItemBackground;
  /**
   * Prefix copied once at construction; getView rebuilds every address from it, so overwriting the
   * activity's field never makes addresses grow on later calls.
   */
  String url;
  private Map itemCache;
  
  public ImageAdapter(SkinOnlinePreviewActivity activity, Context c) {
    this.activity = activity;
    url = activity.downloadPrePath;
    context = c;
    itemCache = new HashMap();
  }
  
  public int getCount() {
    // Fixed at three, matching the three cases in getView and the three pager dots the activity
    // draws.
    return 3;
  }
  
  public Object getItem(int position) {
    return position;
  }
  
  public long getItemId(int position) {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    
    final ImageView iv = new ImageView(context);
    View vv = (View) itemCache.get(position);
    
    switch (position) {
      case 0:
        // Example: prefix P and skin id 42 give P42_jiugong.jpg, which is also left in
        // activity.downloadPrePath.
        activity.downloadPrePath = url + this.activity.skinid + SkinOnlinePreviewActivity.JIUGONG;
        // The full address is the key the callback uses to find this view again; if the view is no
        // longer in the gallery the lookup gives null and the late bitmap is dropped.
        iv.setTag(activity.downloadPrePath);
        Bitmap cdr = AsyncImageLoader.loadDrawable(activity.downloadPrePath,
            new AsyncImageLoader.ImageCallback() {
              @Override
              public void imageLoaded(Bitmap bd, String imageUrl) {
                ImageView imageViewByTag = (ImageView) activity.gallery
                    .findViewWithTag(imageUrl);
                
                if (bd != null && imageViewByTag != null) {
                  imageViewByTag.setImageBitmap(bd);
                }
              }
            });
        if (cdr != null) {
          iv.setImageBitmap(cdr);
          vv = iv;
        } else {
          iv.setImageResource(R.drawable.skin_pic_loading);
          vv = iv;
          break;
        }
        break;
      case 1:
        activity.downloadPrePath = url + this.activity.skinid + SkinOnlinePreviewActivity.QUANJIANPAN;
        iv.setTag(activity.downloadPrePath);
        Bitmap cdr_sub = AsyncImageLoader.loadDrawable(activity.downloadPrePath,
            new AsyncImageLoader.ImageCallback() {
              @Override
              public void imageLoaded(Bitmap bd, String imageUrl) {
                ImageView iv_sub = (ImageView) activity.gallery
                    .findViewWithTag(imageUrl);
                
                if (bd != null && iv_sub != null) {
                  iv_sub.setImageBitmap(bd);
                }
              }
            });
        if (cdr_sub != null) {
          iv.setImageBitmap(cdr_sub);
          vv = iv;
        } else {
          iv.setImageResource(R.drawable.skin_pic_loading);
          vv = iv;
          break;
        }
        break;
      case 2:
        activity.downloadPrePath = url + this.activity.skinid + SkinOnlinePreviewActivity.SHOUXIE;
        iv.setTag(activity.downloadPrePath);
        Bitmap cdr_sub2 = AsyncImageLoader.loadDrawable(activity.downloadPrePath,
            new AsyncImageLoader.ImageCallback() {
              @Override
              public void imageLoaded(Bitmap bd, String imageUrl) {
                ImageView iv_sub2 = (ImageView) activity.gallery
                    .findViewWithTag(imageUrl);
                if (bd != null && iv_sub2 != null) {
                  iv_sub2.setImageBitmap(bd);
                }
              }
            });
        if (cdr_sub2 != null) {
          iv.setImageBitmap(cdr_sub2);
          vv = iv;
        } else {
          iv.setImageResource(R.drawable.skin_pic_loading);
          vv = iv;
          break;
        }
        break;
      
      default:
        break;
    }
    
    // For positions 0 to 2 vv is iv, so the returned view gets fill-parent gallery layout params
    // here.
    if (vv != null) {
      vv.setLayoutParams(new Gallery.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      itemCache.put(position, vv);
    }
    return iv;
  }
  
}
