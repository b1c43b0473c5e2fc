/*
 * Runs when a clip started from a cached file ends or is cancelled: gives back audio focus, clears
 * playingIndex only if this row still owns it, and refreshes the row.
 */
package com.tencent.qqpinyin.home.fragment;

class VoicePackageWordRunnable implements Runnable {
    final VoicePackageWordClickListener listener;
    final int position;

    VoicePackageWordRunnable(VoicePackageWordClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        listener.adapter.fragment.releaseAudioFocus();
        if (position == listener.adapter.fragment.playingIndex) {
            listener.adapter.fragment.playingIndex = -1;
        }
        listener.adapter.notifyItemChanged(position);
    }
}
