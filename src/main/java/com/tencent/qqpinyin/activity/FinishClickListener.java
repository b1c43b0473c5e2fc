package com.tencent.qqpinyin.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes each newly cropped background next to the skin file (p_kb_bkg.jpg for portrait,
 * l_kb_bkg.jpg for landscape), marks the skin as having it, tells the keyboard that the
 * background changed and closes the screen.
 */
final class FinishClickListener implements View.OnClickListener {
    private final SkinChangeBackgroundActivity activity;

    FinishClickListener(SkinChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SkinInfo skinInfo = activity.skinManager.getSkinById(activity.skinId);
        if (skinInfo == null || activity.backgroundItems == null) {
            activity.finish();
            return;
        }
        String dir = SkinChangeBackgroundActivity.skinDir(skinInfo);
        for (int i = 0; i < activity.backgroundItems.size(); i++) {
            Map item = (Map) activity.backgroundItems.get(i);
            Bitmap bitmap = (Bitmap) item.get("photo");
            if (!Boolean.TRUE.equals(item.get("change")) || bitmap == null) {
                continue;
            }
            File file = new File(dir + (i == 0 ? "p_kb_bkg.jpg" : "l_kb_bkg.jpg"));
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                Toast.makeText(activity, R.string.skin_file_damage, Toast.LENGTH_LONG).show();
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The screen reads isTransparent as "has its own portrait background" and
            // isAnimated as "has its own landscape background".
            if (i == 0) {
                skinInfo.isTransparent = true;
            } else {
                skinInfo.isAnimated = true;
            }
        }
        activity.saveBackgroundChange(skinInfo);
        activity.finish();
    }
}
