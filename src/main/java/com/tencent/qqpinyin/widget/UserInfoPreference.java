package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpinyin.R;

/**
 * The user entry of the personal-centre settings: shows the saved user portrait as its icon.
 * {@link #clear()} frees the portrait when the screen goes away.
 */
public class UserInfoPreference extends Preference {

    private Bitmap portrait;

    public UserInfoPreference(Context context) {
        super(context);
    }

    public UserInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        if (portrait == null || portrait.isRecycled()) {
            Context context = getContext();
            portrait = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir
                    + context.getString(R.string.user_face_path));
            if (portrait != null) {
                setIcon(new BitmapDrawable(context.getResources(), portrait));
            }
        }
        super.onBindView(view);
    }

    /** Drops the portrait icon and recycles its bitmap. */
    public void clear() {
        setIcon(null);
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }
        portrait = null;
    }
}
