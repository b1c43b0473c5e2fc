/*
 * Shares one PcmPlayer across the app so that only one voice clip plays at a time. play stops the
 * current clip before starting another, and stopPlaying stops only when the path matches the clip
 * playing now.
 */
package com.tencent.qqpinyin.home.module;

import android.text.TextUtils;

import com.tencent.qqpinyin.home.view.VoiceView;

public class VoicePlayerManager {
    private static volatile VoicePlayerManager instance = new VoicePlayerManager();
    private PcmPlayer player;

    private VoicePlayerManager() {
    }

    public static VoicePlayerManager getInstance() {
        return instance;
    }

    public void play(String path, VoiceView.OnPlayFinishListener callback) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        // The player is created once and reused. Stopping it first fires the old clip's callback
        // before the new callback replaces it.
        if(player != null) {
            player.stop();
        }else {
            player = new PcmPlayer();
        }
        player.setCallback(callback);
        player.play(path);
    }

    public boolean stopPlaying(String path) {
        if(TextUtils.isEmpty(path)) {
            // An empty path counts as stopped and returns true without touching the player.
            return true;
        }
        if(player != null) {
            return player.stopIfPlaying(path);
        }
        return false;
    }

}
