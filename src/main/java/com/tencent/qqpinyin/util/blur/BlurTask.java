package com.tencent.qqpinyin.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Loads the image file given to {@link #execute} and blurs it off the UI thread; the result is in
 * {@link #resultBitmap} when the callback runs on the UI thread (null if the file could not be
 * decoded).
 */
public class BlurTask extends AsyncTask<String, Void, Bitmap> {

    private static final int RADIUS = 12;
    private static final int SCALE = 4;

    public interface Callback {
        void onBlurComplete(BlurTask task);
    }

    private final Context context;
    private final Callback callback;
    public Bitmap resultBitmap;

    public BlurTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        if (paths == null || paths.length == 0 || paths[0] == null) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeFile(paths[0]);
        if (source == null) {
            return null;
        }
        Bitmap blurred = EasyBlur.with(context).bitmap(source).radius(RADIUS).scale(SCALE).blur();
        source.recycle();
        return blurred;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        resultBitmap = bitmap;
        if (callback != null) {
            callback.onBlurComplete(this);
        }
    }
}
