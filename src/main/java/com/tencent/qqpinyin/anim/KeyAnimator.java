package com.tencent.qqpinyin.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.anim.property.AnimPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Plays the skin's key animation (the script in its key_anim folder) where a key is pressed and
 * draws it over the attached view.
 */
public class KeyAnimator {
    private AnimPlayer player;
    private View target;

    /**
     * Uses the key_anim folder of the current skin.
     */
    public KeyAnimator() {
        this(getSkinFolder() + File.separator + "key_anim" + File.separator);
    }

    /**
     * Loads the first .ini script found in the folder; without one the animator is unavailable.
     */
    public KeyAnimator(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".ini")) {
                try {
                    player = new AnimPlayer(file.getPath());
                } catch (IOException e) {
                    player = null;
                }
                break;
            }
        }
    }

    public void attach(View view) {
        this.target = view;
    }

    public boolean isAvailable() {
        return player != null && target != null;
    }

    /**
     * Touches start the animation only once a view is attached to draw it.
     */
    public boolean isTouchEnabled() {
        return target != null && target.isShown();
    }

    public void play(int x, int y) {
        if (isAvailable()) {
            player.play(target, x, y);
        }
    }

    public void draw(Canvas canvas) {
        if (player != null) {
            player.draw(canvas);
        }
    }

    private static String getSkinFolder() {
        Context context = QQPYInputMethodApplication.getContext();
        return context.getApplicationInfo().dataDir + context.getString(R.string.skin_file_folder);
    }
}
